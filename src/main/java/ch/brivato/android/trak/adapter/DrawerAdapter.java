package ch.brivato.android.trak.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.brivato.android.core.menu.AbstractMenuAdapter;
import ch.brivato.android.core.menu.MenuAdapter;
import ch.brivato.android.core.menu.MenuItem;
import ch.brivato.android.trak.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This adapter is used to display the main menu (all items)
 * in a scrolling list view. 
 */
public class DrawerAdapter extends AbstractMenuAdapter {

	/** View type for diviers (groups) */
	public static final int VIEW_TYPE_GROUP = 0;
	
	/** View type for items in a group */
	public static final int VIEW_TYPE_ITEM = 1;
	
	/**
	 * Constructor
	 * @param context
	 * @param parentAdapter
	 */
	public DrawerAdapter(Context context, MenuAdapter parentAdapter) {
		// Flattens one level: each top-level item is followed directly by its own children. Deeper
		// descendants are not added.
		super(context, parentAdapter);
		
		// Get all items sorted by groups
		final List<MenuItem>menuItems = new ArrayList<MenuItem>();
		for(MenuItem mi: parentAdapter.getItems()) {
			menuItems.add(mi);
			if(mi.hasChildren()) {
				menuItems.addAll(mi.getChildren());
			}
		}
		
		// Set flattened menu items
		this.setMenuItems(menuItems);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MenuItem mi = getItem(position);
		// Any item with children is drawn as a header. This matches getItemViewType, so a recycled
		// view always has the right layout.
		if(mi.hasChildren()) {
			// Get View (group)
			if(convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.drawer_list_group, parent, false);
			}
			// Set text
			TextView tv = (TextView) convertView.findViewById(R.id.drawer_list_group_text);
			// The header text is uppercased in the device's default locale.
			tv.setText(getContext().getResources().getString(mi.getResourceId()).toUpperCase(Locale.getDefault()));
		}
		else {
			// Get View (child)
			if(convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
			}
			// Set text
			TextView tv = (TextView) convertView.findViewById(R.id.drawer_list_item_text);
			// setText(int) resolves the string resource id.
			tv.setText(mi.getResourceId());
			// Set drawable
			if(mi.getDrawableId() != 0) {
				tv.setCompoundDrawablesWithIntrinsicBounds(mi.getDrawableId(), 0, 0, 0);
			} else {
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
		return convertView;
	}	
	
	@Override
	public int getItemViewType(int position) {
		final MenuItem mi = getItem(position);
		if(mi.hasChildren()) {
			return VIEW_TYPE_GROUP;
		} else {
			return VIEW_TYPE_ITEM;
		}
	}

	/**
	 * Must equal the number of distinct values getItemViewType returns, here 0 and 1.
	 */
	@Override
	public int getViewTypeCount() {
		// two views (diviers and childs)
		return 2;
	}
	
}
