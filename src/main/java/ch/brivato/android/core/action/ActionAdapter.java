package ch.brivato.android.core.action;

import android.content.Context;
import android.util.Log;

import ch.brivato.android.trak.action.ActionProvider;

/**
 * An adapter used for activities which can be called by the drawer.
 * Each action adapter has an resource id which uniquely identifies the action in the drawer. A class inheriting from this action adapter has to implement the <code>execute(Runnable, Runnable)</code> method which
 * will be called on execution. In case the action is not able to be executed (for example, the current device is not connect the the Bluetooth device), the error callback must be called. After
 * the execution of the action, the callback or error callback is called.
 */
public class ActionAdapter {

	/**
	 * Key under which ActionManager stores and looks up this action, so it must differ between
	 * actions added to the same manager.
	 */
	private int resourceId;
	private int drawableResourceId;

	/**
	 * New actions are visible, and ActionManager.autoExecute does not run them until they are
	 * marked auto-executable.
	 */
	private boolean autoExecutable = false;
	private boolean visible = true;

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getDrawableResourceId() {
		return drawableResourceId;
	}

	public void setDrawableResourceId(int drawableResId) {
		this.drawableResourceId = drawableResId;
	}

	public boolean isAutoExecutable() {
		return autoExecutable;
	}

	public void setAutoExecutable(boolean autoExecutable) {
		this.autoExecutable = autoExecutable;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * The default only logs, returns true and runs neither callback. Overrides are expected to run
	 * callback or errorCallback themselves.
	 */
	public boolean execute(Runnable callback, Runnable errorCallback) {
		Log.w(getClass().getName(), "No action implementation");
		return true;
	}

	/**
	 * This method may be invoked for this action provider to generate an optional alternative menus or view for the main application
	 * menu/action bar menu. this method may return <code>null</code> (the default implementation), or a custom {@link ActionProvider} for
	 * a menu
	 * 
	 * @param context
	 * @return a {@link ActionProvider} to display on the application menu
	 */
	public ActionProvider createActionProvider(Context context) {
		return null;
	}

	/**
	 * Returns whether the action can be executed or not.
	 * 
	 * @return true if the action is able to be executed, false if not.
	 */
	public boolean isEnabled() {
		// The default is always enabled. ActionManager.autoExecute skips actions that report false
		// here.
		return true;
	}
}
