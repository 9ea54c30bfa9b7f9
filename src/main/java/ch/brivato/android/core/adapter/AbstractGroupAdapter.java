package ch.brivato.android.core.adapter;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adapter over a flat list of groups, each followed by its children while it is expanded; the
 * filter decides what is visible.
 */
public abstract class AbstractGroupAdapter<T> extends AbstractAdapter {
	
	public static final int VIEW_TYPE_GROUP = 0;
	public static final int VIEW_TYPE_ITEM = 1;
	
	/**
	 * All list objects of the expanded groups, also those hidden by the filter
	 */
	List<Object> data;
	/**
	 * Visible subset of data after isShowValue, rebuilt by invalidate; every position-based method
	 * indexes this list.
	 */
	List<Object> toBeShown;
	
	protected List<AdapterGroup<T>> groups;
	/**
	 * Expansion state keyed by group hashCode, i.e. the name's hash, so groups with equal names
	 * share one state.
	 */
	Map<Integer, Boolean> states;
	
	public AbstractGroupAdapter(Context context, Collection<AdapterGroup<T>> pGroups, Map<Integer, Boolean> pStates) {
		super(context);
		
		groups = new ArrayList<AdapterGroup<T>>(pGroups);
		
		// With saved states, children of groups marked true are placed right after their group; a
		// group without an entry stays collapsed.
		if (pStates != null) {
			states = new HashMap<Integer, Boolean>(pStates);
			
			Log.d(getClass().getName(), "Restore states: " + pStates);
			
			data = new ArrayList<Object>();
			for (AdapterGroup<T> group : pGroups) {
				data.add(group);
				if (pStates.get(group.hashCode()) != null && pStates.get(group.hashCode()).booleanValue()) {
					Log.d(getClass().getName(), "Expand group: " + group);
					for(T i : group.getChildren()) {
						data.add(i);
					}
				}
			}
			
		} else {
			states = new HashMap<Integer, Boolean>();
			data = new ArrayList<Object>(pGroups);
		}
		
		// Separate copy, so the visible list matches the model until the first invalidate.
		toBeShown = new ArrayList<Object>(data);
	}
	
	/**
	 * Collapse the group which is displayed at the given position in the adapter view.
	 * @param index
	 */
	public void collapseGroup(int index) {
		
		// Only group rows act; a child row or an out-of-range position does nothing.
		Object group = getItem(index);
		if (group instanceof AdapterGroup) {
			collapseGroup((AdapterGroup) group);
		}
	}
	
	/**
	 * Expand the group which is displayed at the given position in the adapter view.
	 * @param index
	 */
	public int expandGroup(int index) {
		
		int size = 0;
		Object group = getItem(index);
		if (group instanceof AdapterGroup) {
			size = expandGroup((AdapterGroup<T>) group);
		}
		
		return size;
	}
	
	public boolean isExpanded(int adapterIndex) {
		AdapterGroup<T> group = (AdapterGroup<T>) getItem(adapterIndex);
		return isExpanded(group);
	}
	
	public boolean isExpanded(AdapterGroup<T> pGroup) {
		Log.d(getClass().getName(), "isExpanded: " + pGroup);
		return states.containsKey(pGroup.hashCode()) && states.get(pGroup.hashCode()).booleanValue();
	}
	
	public void collapseGroup(AdapterGroup<T> pGroup) {
		
		Log.d(getClass().getName(), "Collapse group: " + pGroup);
		// remove(Object) drops the first equal element from the model, one per child.
		Iterator<T> childIter = pGroup.getChildren().iterator();
		while (childIter.hasNext()) {
			T i = childIter.next();
			Log.d(getClass().getName(), "Remove child: " + i);
			data.remove(i);
		}

		
		states.put(pGroup.hashCode(), false);
	}
	
	public int expandGroup(AdapterGroup<T> pGroup) {
		Log.d(getClass().getName(), "Expand group: " + pGroup);
		
		// Children go directly after the group in child order; a group at 3 with two children puts
		// them at 4 and 5.
		int groupIndex = getModelIndex(pGroup);
		
		for(T i : pGroup.getChildren()) {
			Log.d(getClass().getName(), "Add child: " + i);
			data.add(++groupIndex, i);
		}
		
		states.put(pGroup.hashCode(), true);
		
		return pGroup.getChildCount();
	}
	
	public void toggleGroup(int adapterIndex) {
		Object group = getItem(adapterIndex);
		if (group instanceof AdapterGroup) {
			AdapterGroup<T> ag = (AdapterGroup<T>) group;
			// A missing entry counts as collapsed, so the first toggle expands.
			if (Boolean.TRUE.equals(states.get(ag.hashCode()))) {
				collapseGroup(ag);
			} else {
				expandGroup(ag);
			}
		}
	}
	
	public Map<Integer, Boolean> getStates() {
		return states;
	}
	
	/**
	 * Reorders groups, then children, and rebuilds the model from the stored states. Returns the
	 * new model index of the item at the given view position, or 0 if none was there.
	 */
	public int sort(int index, Comparator<AdapterGroup<T>> groupComparator, Comparator<T> comparator) {
		
		T firstVisible = (T) getItem(index);
		Log.d(getClass().getName(), "First visible item: " + firstVisible);
		
		List<Object> sorted = new ArrayList<Object>();

		// This sorts the adapter's own copy of the group list, not the caller's collection.
		Collections.sort(groups, groupComparator);
		
		Iterator<AdapterGroup<T>> iter = groups.iterator();
		while (iter.hasNext()) {
			AdapterGroup<T> group = iter.next();
			sorted.add(group);
			// Children are sorted in place inside each group, so collapsed groups are reordered
			// too.
			Collections.sort(group.getChildren(), comparator);
			if (states.get(group.hashCode()) != null && states.get(group.hashCode()).booleanValue()) {
				Iterator<T> iterAdapter = group.getChildren().iterator();
				while (iterAdapter.hasNext()) {
					sorted.add(iterAdapter.next());
				}
			}
		}
		
		data = sorted;

		// Rebuilds the visible list from the new model.
		invalidate();
		
		// The index is taken from the model list, which also holds items the filter hides.
		return firstVisible != null ? data.indexOf(firstVisible) : 0;
	}
	
	/**
	 * The number of items in the list is determined by the number of items
     * currently visible in the list.
     * 
	 * @return The total number of items in this list.
	 */
	public int getCount() {
		return toBeShown.size();
	}

    /**
     * Get the data item associated with the specified position in the data set.
     * 
     * @param position
     *            Position of the item whose data we want within the adapter's data set.
     * 
     * @return The data at the specified position.
     */
	public Object getItem(int position) {
		// An out-of-range position yields null instead of throwing.
		return position >= 0 && position < toBeShown.size() ? toBeShown.get(position) : null;
	}

	/**
	 * Must equal the number of VIEW_TYPE constants; Android requires every type to lie in 0 to
	 * count - 1.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		return getItem(position) instanceof AdapterGroup ? VIEW_TYPE_GROUP : VIEW_TYPE_ITEM;
	}

	
    public int getViewIndex(Object o) {
    	return toBeShown.indexOf(o);
    }
    
    public int getModelIndex(Object o) {
    	return data.indexOf(o);
    }
	
	/**
     * Notifies the attached View that the underlying data is no longer valid,
     * rebuilds the visible items through the filter and notifies it of the new items.
     */
	public void invalidate() {
        notifyDataSetInvalidated();
		
		// The cleared list is then replaced wholesale by filterItems.
		toBeShown.clear();
		filterItems();
		notifyDataSetChanged();
	}
	
	protected void filterItems() {
		List<Object> filtered = new ArrayList<Object>();
		Iterator<Object> iter = data.iterator();
		while (iter.hasNext()) {
			Object item = iter.next();
			if(isShowValue(item)) {
				filtered.add(item);
			}
		}
		toBeShown = filtered;
	}
	
	/**
	 * Hook for subclasses; by default every item is shown.
	 */
	protected boolean isShowValue(Object item) {
		return true;
	}

}
