package ch.brivato.android.core.action;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Manager for the activity classes. This manager consists of all activities which are shown in the drawer.
 * @see ActionAdapter
 */
public class ActionManager {
	/**
	 * Keyed by resource id. A duplicate id replaces the map entry but appears twice in
	 * sortedActions. Adding ids 5, 7, 5 leaves entries with sort 2 and 1, while getActions returns
	 * three actions.
	 */
	private Map<Integer, Entry> actions = new HashMap<Integer, Entry>();
	private List<ActionAdapter> sortedActions = new ArrayList<ActionAdapter>();

	private UUID actionManagerId;

	public ActionManager() {
		actionManagerId = UUID.randomUUID();
	}

	public UUID getActionManagerId() {
		return actionManagerId;
	}

	/**
	 * Add an action to this manager
	 * @param action the action to add
	 */
	public void addAction(final ActionAdapter action) {
		this.actions.put(action.getResourceId(), new Entry(action, this.actions.size()));
		this.sortedActions.add(action);
	}

	public boolean hasActions() {
		return this.actions.size() > 0;
	}

	/**
	 * Return the actions added to this manager.
	 * @return the actions added to this manager
	 */
	public Collection<ActionAdapter> getActions() {
		// Returns the live list in insertion order, not a copy.
		return sortedActions;
	}

	/**
	 * Execute the action with the specified resourceId.
	 * @param resourceId the id of the action to execute.
	 */
	public boolean callAction(int resourceId) {
		return callAction(resourceId, null);
	}

	public boolean hasAction(int resourceId) {
		Log.d(getClass().getName(), "hasAction");
		return this.actions.get(resourceId) != null;
	}

	public void autoExecute() {
		// HashMap order is unspecified, so auto-executable actions run in no fixed order and get
		// null callbacks.
		for (final Entry e : this.actions.values()) {
			if (e.action.isEnabled() && e.action.isAutoExecutable()) {
				e.action.execute(null,null);
			}
		}
	}

	/**
	 * Execute the action with the specified resourceId.
	 * @param resourceId the id of the action to execute.
	 */
	public boolean callAction(int resourceId, Runnable callback) {
		return callAction(resourceId, callback, null);
	}

	public boolean callAction(int resourceId, Runnable callback, Runnable errorCallback) {
		Log.d(getClass().getName(), "callAction");
		Entry e = this.actions.get(resourceId);

		Log.d(getClass().getName(), "e != null " + (e != null));

		// An unknown id returns false without running either callback.
		if (e != null) {
			return e.action.execute(callback, errorCallback);
		}
		return false;
	}

	public boolean isEnabled(int resourceId) {
		Log.d(getClass().getName(), "isEnabled");
		Entry e = this.actions.get(resourceId);

		return ((e!=null) ? e.action.isEnabled() : false);
	}


	class Entry {
		ActionAdapter action;
		int sort;

		public Entry(ActionAdapter action, int sort) {
			this.action = action;
			this.sort = sort;
		}
	}
}
