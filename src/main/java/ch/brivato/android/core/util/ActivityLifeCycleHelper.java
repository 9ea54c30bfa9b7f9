/*
 * Tracks the lifecycle of one Activity and runs queued Runnables when that activity reaches a
 * chosen state. The constructor registers with the Application, so events arrive for every
 * activity. shiftCallbacks ignores events for other activities, records the latest state name,
 * runs each callback queued under it and keeps only those not marked one-shot. The helper
 * unregisters itself once its activity is destroyed.
 */
package ch.brivato.android.core.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityLifeCycleHelper implements Application.ActivityLifecycleCallbacks {

	public final static String ON_ACTIVITY_CREATED = "onActivityCreated";

	public final static String ON_ACTIVITY_DESTROYED = "onActivityDestroyed";

	public final static String ON_ACTIVITY_PAUSED = "onActivityPaused";

	public final static String ON_ACTIVITY_RESUMED = "onActivityResumed";

	public final static String ON_ACTIVITY_SAVE_INSTANCE_STATE = "onActivitySaveInstanceState";

	public final static String ON_ACTIVITY_STARTED = "onActivityStarted";

	public final static String ON_ACTIVITY_STOPPED = "onActivityStopped";

	private Activity activity;

	/**
	 * Keyed by the ON_* constants; the constructor fills all seven keys so lookups for those names
	 * never return null.
	 */
	private Map<String, List<Callback>> callbacks;

	/**
	 * Name of the last lifecycle event seen for the tracked activity; null until the first one
	 * arrives.
	 */
	private String state;

	public ActivityLifeCycleHelper(Activity activity) {
		activity.getApplication().registerActivityLifecycleCallbacks(this);

		this.activity = activity;
		callbacks = new HashMap<String, List<Callback>>();
		callbacks.put(ON_ACTIVITY_CREATED, new ArrayList<Callback>());
		callbacks.put(ON_ACTIVITY_DESTROYED, new ArrayList<Callback>());
		callbacks.put(ON_ACTIVITY_PAUSED, new ArrayList<Callback>());
		callbacks.put(ON_ACTIVITY_RESUMED, new ArrayList<Callback>());
		callbacks.put(ON_ACTIVITY_SAVE_INSTANCE_STATE, new ArrayList<Callback>());
		callbacks.put(ON_ACTIVITY_STARTED, new ArrayList<Callback>());
		callbacks.put(ON_ACTIVITY_STOPPED, new ArrayList<Callback>());
	}

	public void pushCallback(String activityState, Runnable callback) {
		pushCallback(activityState, callback, false);
	}

	/**
	 * activityState must be one of the ON_* constants, since any other string makes callbacks.get
	 * return null and add throw NullPointerException. With oneShotRun true the callback is dropped
	 * after its first run.
	 */
	public void pushCallback(String activityState, Runnable callback, boolean oneShotRun) {
		callbacks.get(activityState).add(new Callback(callback, oneShotRun));
	}

	protected void shiftCallbacks(String activityState, Activity activity) {

		if (activity == this.activity) {

			Log.d(getClass().getName(), "shiftCallbacks for state: " + activityState);

			state = activityState;
			// Survivors go into a new list that replaces the old one after the loop, rather than
			// removing entries from the list being iterated.
			List<Callback> pendingCallbacks = new ArrayList<Callback>();

			for (Callback callback : callbacks.get(activityState)) {
				Log.d(getClass().getName(), "Perform callback: " + callback);

				callback.run();
				// Callbacks not marked temporary stay queued and run again each time this state
				// recurs.
				if (!callback.temporary)
					pendingCallbacks.add(callback);
			}

			callbacks.put(activityState, pendingCallbacks);
		} else
			Log.d(getClass().getName(), "Ignore state changed of: " + activity);
	}

	/**
	 * Only the created and resumed events count as active; after started or save-instance-state
	 * both isActive and isInactive return false.
	 */
	public boolean isActive() {
		return state != null && (state.equals(ON_ACTIVITY_CREATED) || state.equals(ON_ACTIVITY_RESUMED));
	}

	public boolean isInactive() {
		return state == null || state.equals(ON_ACTIVITY_DESTROYED) || state.equals(ON_ACTIVITY_PAUSED) || state.equals(ON_ACTIVITY_STOPPED);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		shiftCallbacks(ON_ACTIVITY_CREATED, activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		shiftCallbacks(ON_ACTIVITY_DESTROYED, activity);
		// Only the tracked activity's destruction unregisters, and the destroyed callbacks have
		// already run by this point.
		if (activity == this.activity)
			activity.getApplication().unregisterActivityLifecycleCallbacks(this);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		shiftCallbacks(ON_ACTIVITY_PAUSED, activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		shiftCallbacks(ON_ACTIVITY_RESUMED, activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		shiftCallbacks(ON_ACTIVITY_SAVE_INSTANCE_STATE, activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		shiftCallbacks(ON_ACTIVITY_STARTED, activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		shiftCallbacks(ON_ACTIVITY_STOPPED, activity);
	}

	/**
	 * Pairs a Runnable with its one-shot flag; temporary true makes shiftCallbacks drop it after
	 * one run.
	 */
	class Callback implements Runnable {

		boolean temporary;

		Runnable callback;

		public Callback(Runnable callback, boolean temporary) {
			this.callback = callback;
			this.temporary = temporary;
		}

		@Override
		public void run() {
			callback.run();
		}

		@Override
		public String toString() {
			return callback + " (" + temporary + ")";
		}

	}

}
