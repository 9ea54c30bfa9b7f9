package ch.brivato.android.core.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.brivato.android.core.AbstractDrawerActivity;
import ch.brivato.android.core.action.ActionAdapter;
import ch.brivato.android.core.action.ActionManager;
import ch.brivato.android.core.util.ContextAware;
import ch.brivato.android.core.util.Resource;
import ch.brivato.android.trak.service.UserService;
import ch.brivato.android.trak.util.ViewHelper;
import ch.brivato.cplib.persistence.entity.User;

/**
 * Base of the screens shown in the content pane of an AbstractDrawerActivity. Its content view and
 * submenu bar are created once and handed back on every later creation, so a screen is inflated
 * only once. The config injects the activity as context, so getContext also works while the
 * fragment is not attached.
 */
public abstract class AbstractFragment extends Fragment implements Resource, ContextAware {

	private Context context;
	private AbstractFragment parent;
	private ActionManager actionManager = new ActionManager();
	private UserService userService;
	private ViewHelper viewHelper;
	private View view, submenuBar;

	@Override
	public Context getContext() {
		Context attached = super.getContext();
		return attached != null ? attached : context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = onCreateView(inflater, container, savedInstanceState, view);
		// The kept view may still hang in the container of its last display
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	/**
	 * @param view the view returned by the previous call, or null on the first one
	 */
	protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View view);

	public View onUpdateView() {
		return onUpdateView(getView());
	}

	public View onUpdateView(View view) {
		return view;
	}

	public View onCreateSubmenuBar(LayoutInflater inflater, ViewGroup container) {
		submenuBar = onCreateSubmenuBar(inflater, container, submenuBar);
		return submenuBar;
	}

	/**
	 * @param view the bar returned by the previous call, or null on the first one
	 * @return the bar to show, or null for none (the default)
	 */
	protected View onCreateSubmenuBar(LayoutInflater inflater, ViewGroup container, View view) {
		return view;
	}

	/**
	 * Called before another fragment replaces this one; the callback shows the other fragment.
	 */
	public void onBeforeHiding(Runnable callback) {
		callback.run();
	}

	public ActionManager getActionManager() {
		return actionManager;
	}

	public void addAction(ActionAdapter action) {
		actionManager.addAction(action);
	}

	public AbstractFragment getParent() {
		return parent;
	}

	public void setParent(AbstractFragment parent) {
		this.parent = parent;
	}

	public boolean hasParent() {
		return parent != null;
	}

	public UserService getUserService() {
		return userService;
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	public User getCurrentUser() {
		return getUserService().getCurrent();
	}

	public ViewHelper getViewHelper() {
		if (viewHelper == null) {
			viewHelper = new ViewHelper(getUserService());
		}
		return viewHelper;
	}

	/**
	 * Uses the fragment's own loader manager, so its ids do not clash with the ids the activity
	 * loads fragments with.
	 */
	public void initLoader(int id, LoaderManager.LoaderCallbacks<?> callback) {
		getLoaderManager().initLoader(id, null, callback);
	}

	/**
	 * Shows this fragment again, so the activity reloads and updates it. A fragment that is not
	 * displayed gets the current one recorded in the history.
	 */
	public void showFragment() {
		((AbstractDrawerActivity) getContext()).showFragment(this, !isAdded(), null);
	}

	/**
	 * Shows the given fragment and records this one in the history.
	 *
	 * @param setParent whether this fragment becomes the parent of the given one
	 */
	public void showFragment(AbstractFragment fragment, boolean setParent) {
		if (setParent) {
			fragment.setParent(this);
		}
		((AbstractDrawerActivity) getContext()).showFragment(fragment);
	}

	public void invalidate() {
		showFragment();
	}

	public void lockDrawerMenu(boolean lock) {
		((AbstractDrawerActivity) getContext()).lockDrawerMenu(lock);
	}
}
