/*
 * Renders a grouped, expandable list of dives with two row kinds chosen by getItemViewType. Type 0
 * is a group header showing its name, an expand or collapse icon and its child count. Type 1 is a
 * dive row showing site, number, date, time, maximum depth and duration. Dive rows format their
 * values through the ViewHelper, so setViewHelper must be called before the first dive row is
 * drawn. In select mode each dive row shows a checkbox tagged with its dive, and clicks pass
 * through the inner OnClickListener to onClick, which adds or removes that dive in the shared
 * selectedDives list.
 */
package ch.brivato.android.trak.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ch.brivato.android.core.adapter.AbstractGroupAdapter;
import ch.brivato.android.core.adapter.AdapterGroup;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.util.ViewHelper;
import ch.brivato.cplib.persistence.entity.DepthMonitor;
import ch.brivato.cplib.persistence.entity.Dive;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Dive Adapter
 * used to display a list of dives
 */
public class DiveAdapter extends AbstractGroupAdapter<Dive> {

	// Inner Fields
	private OnClickListener actionHandler;
	private DateFormat dateFormat;
	private DateFormat timeFormat;
	private ViewHelper viewHelper;
	
	// Select Fields
	private Collection<Dive>selectedDives;
	/**
	 * Read each time a dive row is bound, so a change only shows on rows drawn afterwards.
	 */
	private boolean select;
	
	/**
	 * Constructor
	 * @param context
	 * @param groups
	 * @param expandedMap
	 */
	public DiveAdapter(Context context, Collection<AdapterGroup<Dive>> groups, Map<Integer, Boolean> expandedMap) {
		super(context, groups, expandedMap);
		this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		this.timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		this.selectedDives = new ArrayList<Dive>();
		this.actionHandler = new OnClickListener();
	}

	public void setViewHelper(ViewHelper viewHelper) {
		this.viewHelper = viewHelper;
	}
	
	public ViewHelper getViewHelper() {
		return viewHelper;
	}
	
	/**
	 * Leaving select mode empties the selection, so entering it again starts with no dive checked.
	 */
	public void setSelect(boolean select) {
		this.select = select;
		if (!select) {
			selectedDives.clear();
		}
	}
	
	/**
	 * Adds each dive as given, without checking for entries already in the list.
	 */
	public void selectAllDives(Collection<Dive> dives) {
		for(Dive d : dives) {
			selectedDives.add(d);
		}
	}
	
	public boolean isSelect() {
		return select;
	}

	/*
	 * Render -> Item
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Group ids come from the group's hashCode and dive ids from the stored dive id; any other
		// view type keeps 0.
		long id = 0;
		// Get the current view type (0 = group, 1 = dive)
		final int viewType = this.getItemViewType(position);
		switch (viewType) {
		case 0:
			id = getItem(position).hashCode();
			break;
		case 1:
			final Dive dive = (Dive) getItem(position);
			id = dive.getId();
			break;
		}
		return id;
	}

	/*
	 * Render Item
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Get the current view type (0 = group, 1 = dive)
		final int viewType = this.getItemViewType(position);
		switch (viewType) {
		case 0: {

			// Get group item
			final AdapterGroup<Dive> group = (AdapterGroup<Dive>) this
					.getItem(position);

			// Set view (group layout)
			if (convertView == null) {
				// A recycled convertView is reused without checking its layout, which relies on
				// the list passing back only views of the same view type.
				LayoutInflater inflater = LayoutInflater.from(this.getContext());
				convertView = inflater.inflate(
						R.layout.fragment_logbook_list_group, parent, false);
			}

			// Set the group name
			TextView tv = (TextView) convertView
					.findViewById(R.id.fragment_logbook_list_group_title);
			tv.setText(group.getName());
			if(this.isExpanded(position)) {
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_collapse, 0, 0, 0);
			} else {
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_expand, 0, 0, 0);
			}

			// Set the group counter
			tv = (TextView) convertView
					.findViewById(R.id.fragment_logbook_list_group_count);
			tv.setText("(" + group.getChildCount() + ")");

		}
			break;
		case 1: {

			// Get the dive object
			final Dive dive = (Dive) this.getItem(position);

			// Set View (dive layout)
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(this.getContext());
				convertView = inflater.inflate(
						R.layout.fragment_logbook_list_item, parent, false);
			}

			// Select checkbox
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.fragment_logbook_list_item_check);
			// Listener and tag are set again on every bind because recycled rows may have shown
			// another dive. setChecked does not fire the click listener, so restoring the state
			// here leaves the selection unchanged.
			cb.setVisibility(select ? View.VISIBLE : View.GONE);
			cb.setOnClickListener(actionHandler);
			cb.setChecked(selectedDives.contains(dive));
			cb.setTag(dive);
			
			// Fill View with data (dive details)
			final String unKnownValue = this.getContext().getResources().getString(R.string.novalue);
			
			TextView tv = (TextView) convertView
					.findViewById(R.id.fragment_logbook_list_item_location);
			// Needs both the site and its location: a site "Reef" at location "Bay" gives "Reef,
			// Bay", and anything missing shows the novalue string.
			tv.setText(dive.getSite() != null
					&& dive.getSite().getLocation() != null ? dive.getSite().getName() + ", " + dive.getSite().getLocation().getName() : unKnownValue);

			tv = (TextView) convertView
					.findViewById(R.id.fragment_logbook_list_item_id);
			// Dive number 12 shows as "#12".
			tv.setText("#" + dive.getNumber());

			String date = dive.getStart() != null ? getViewHelper().formatDate(dive.getStart(), dive.getTimeZoneOffset()) : unKnownValue;
					
			tv = (TextView) convertView
					.findViewById(R.id.fragment_logbook_list_item_date);
			tv.setText(date);

			String time = dive.getStart() != null ? this.getViewHelper().formatTime(dive.getStart(), dive) : unKnownValue;
				
			tv = (TextView) convertView
					.findViewById(R.id.fragment_logbook_list_item_time);
			tv.setText(time);

			// A dive without a DepthMonitor feature shows the novalue string as its depth.
			final DepthMonitor dm = ((DepthMonitor) dive.getFeature(DepthMonitor.class));
			tv = (TextView) convertView
					.findViewById(R.id.fragment_logbook_list_item_depth);
			if(dm != null) {
				tv.setText(getViewHelper().formatDepthValue(dm.getMaxDepth(), dm.getMaxDepthUom()));
			} else {
				tv.setText(unKnownValue);
			}

			// Needs both start and end. getDiveTime is wrapped in a Date, which reads it as
			// milliseconds, and is shown in 24-hour time format.
			String duration = dive.getStart() != null && dive.getEnd() != null ? this.getViewHelper().formatTime24h(new Date(dive.getDiveTime()), dive) : unKnownValue;
			tv = (TextView) convertView
					.findViewById(R.id.fragment_logbook_list_item_duration);
			tv.setText(duration);
			
		}
			break;
		}

		return convertView;
	}
	
	/**
	 * Returns the live list rather than a copy, so changes by the caller change which checkboxes
	 * render checked.
	 */
	public Collection<Dive> getSelectedDives() {
		return this.selectedDives;
	}

	class OnClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Forwards to the outer adapter, so a subclass can override onClick.
			DiveAdapter.this.onClick(v);
		}
	}
	
	// Action Handler
	protected void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_logbook_list_item_check:
			// A CheckBox toggles before its click listener runs, so isChecked is already the new
			// state. The dive comes from the tag set in getView.
			if(((CheckBox)v).isChecked()) {
				Log.d(this.getClass().getName(), "Select dive: " + v.getTag());
				this.selectedDives.add((Dive) v.getTag());
			} else {
				Log.d(this.getClass().getName(), "Deselect dive: " + v.getTag());
				this.selectedDives.remove((Dive) v.getTag());
			}
			break;
		}
	}

}
