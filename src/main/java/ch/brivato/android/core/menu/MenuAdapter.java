package ch.brivato.android.core.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * The top-level items of the main menu, in the order they were added.
 */
public class MenuAdapter {

	private List<MenuItem> items = new ArrayList<MenuItem>();

	public void addItem(MenuItem item) {
		items.add(item);
	}

	public List<MenuItem> getItems() {
		return items;
	}
}
