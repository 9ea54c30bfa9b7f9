package ch.brivato.android.core.menu;

import ch.brivato.android.core.fragment.AbstractFragment;
import ch.brivato.android.core.util.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An entry of the main menu: a title string, an optional drawable and the fragment it shows. An
 * item with children is shown as the header of a group.
 */
public class MenuItem implements Resource {

	private int resourceId;
	private int drawableId;
	private boolean enabled = true;
	private AbstractFragment fragment;
	private List<MenuItem> children = new ArrayList<MenuItem>();

	@Override
	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * @return the drawable resource id, or 0 for none
	 */
	public int getDrawableId() {
		return drawableId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public AbstractFragment getFragment() {
		return fragment;
	}

	public void setFragment(AbstractFragment fragment) {
		this.fragment = fragment;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public Collection<MenuItem> getChildren() {
		return children;
	}
}
