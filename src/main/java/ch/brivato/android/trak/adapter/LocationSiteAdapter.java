/*
 * Shows each site's toString() in the simple list item's text view. The collection is copied into
 * a new ArrayList, so adding or removing through the adapter leaves the caller's collection
 * unchanged.
 */
package ch.brivato.android.trak.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import ch.brivato.android.trak.R;
import ch.brivato.cplib.persistence.entity.Site;

import java.util.ArrayList;
import java.util.Collection;

public class LocationSiteAdapter extends ArrayAdapter<Site> {

	public LocationSiteAdapter(Context context, Collection<Site> sites) {
		super(context, R.layout.fragment_dive_simple_list_item, R.id.fragment_dive_simple_list_item_text, new ArrayList<Site>(sites));
	}

}
