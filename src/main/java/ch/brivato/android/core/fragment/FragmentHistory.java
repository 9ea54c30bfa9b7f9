package ch.brivato.android.core.fragment;

import java.util.LinkedList;

/**
 * Last in, first out history of displayed fragments with their menu positions. It keeps at most
 * max entries and drops the oldest one beyond that.
 */
public class FragmentHistory {

	private int max;
	private LinkedList<Entry> entries = new LinkedList<Entry>();

	public FragmentHistory(int max) {
		this.max = max;
	}

	public void pushEntry(int position, AbstractFragment fragment) {
		entries.addLast(new Entry(position, fragment));
		if (entries.size() > max) {
			entries.removeFirst();
		}
	}

	public boolean hasEntry() {
		return !entries.isEmpty();
	}

	public Entry pullEntry() {
		return entries.removeLast();
	}

	@Override
	public String toString() {
		return "FragmentHistory" + entries;
	}

	public static class Entry {
		public AbstractFragment fragment;
		public int position;

		public Entry(int position, AbstractFragment fragment) {
			this.position = position;
			this.fragment = fragment;
		}

		@Override
		public String toString() {
			return position + ":" + fragment;
		}
	}
}
