/*
 * Named group holding a mutable, ordered list of child items for grouped list adapters. Its hash
 * comes from the name alone. It orders by name or by a numeric sort key, depending on which
 * constructor created it.
 */
package ch.brivato.android.core.adapter;

import java.util.ArrayList;
import java.util.List;

public class AdapterGroup<T> implements Comparable<AdapterGroup<T>> {
	private String name;
	private int sort;
	private List<T> items;
	private boolean sortByName;

	public AdapterGroup(String name) {
		this(name, 0);
		this.sortByName = true;
	}

	public AdapterGroup(String name, int sort) {
		super();
		this.name = name;
		this.sort = sort;
		this.items = new ArrayList<T>();
		this.sortByName = false;
	}

	public List<T> getChildren() {
		return items;
	}
	
	public void addChild(T child) {
		items.add(child);
	}
	
	public void removeChild(T child) {
		items.remove(child);
	}

	public int getChildCount() {
		return items.size();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Groups with the same name hash alike, and renaming a group changes its hash.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name + " (" + this.hashCode() + ")";
	}

    @Override
    public int compareTo(AdapterGroup<T> another) {
    	int compare = 0;
    	
    	// Only the receiver's flag picks the mode, so a by-name group compared with a keyed group
    	// still compares names.
    	if (sortByName) {
    		compare = name.compareTo(another.name);
    	} else {
    		compare = sort - another.sort;
    	}
    	
    	// Any difference is reduced to -1, 0 or 1; for example, sort keys 7 and 2 give 1.
    	return compare < 0 ? -1 : (compare > 0 ? 1 : 0);
    }
}
