package ch.brivato.android.core.menu;

import android.content.Context;

import ch.brivato.android.core.adapter.AbstractAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over the rows of a menu. Subclasses decide how the items of the MenuAdapter become
 * rows and pass them to setMenuItems; a row's position is its index there.
 */
public abstract class AbstractMenuAdapter extends AbstractAdapter {

	private List<MenuItem> menuItems = new ArrayList<MenuItem>();

	public AbstractMenuAdapter(Context context, MenuAdapter menuAdapter) {
		super(context);
	}

	public void setMenuItems(List<MenuItem> menuItems) {
		this.menuItems = menuItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	/**
	 * An out-of-range position yields null instead of throwing.
	 */
	@Override
	public MenuItem getItem(int position) {
		return position >= 0 && position < menuItems.size() ? menuItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
