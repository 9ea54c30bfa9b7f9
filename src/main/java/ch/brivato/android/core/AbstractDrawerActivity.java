/*
 * Runs a navigation-drawer activity that hosts fragments in a single content pane. At creation an
 * AsyncTask shows a splash layout, builds a Config from an XML resource on a background thread,
 * then installs the main layout, the drawer adapter and toggle, and may jump to a drawer position
 * named in the intent. showFragment swaps fragments in, records the fragment being left in a
 * FragmentHistory used by back and home, and saves and restores per-fragment bundles keyed by
 * class name. Fragments implementing LoaderSupport are shown only after their Loader delivers
 * data, and any show requested while the activity is inactive is queued until it resumes.
 */
package ch.brivato.android.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import ch.brivato.android.core.action.ActionAdapter;
import ch.brivato.android.core.adapter.AbstractAdapter;
import ch.brivato.android.core.fragment.AbstractFragment;
import ch.brivato.android.core.fragment.FragmentHistory;
import ch.brivato.android.core.menu.AbstractMenuAdapter;
import ch.brivato.android.core.menu.MenuAdapter;
import ch.brivato.android.core.util.ActivityLifeCycleHelper;
import ch.brivato.android.core.util.Config;
import ch.brivato.android.core.util.IntentUtils;
import ch.brivato.android.core.util.LoaderSupport;
import ch.brivato.android.core.util.Resource;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.action.ActionProvider;

/**
 * Views are looked up by the ids given to the constructor only after onPostInitialize has set
 * mainLayout, so the drawer, list, content and submenu ids must exist in that layout.
 */
public abstract class AbstractDrawerActivity extends Activity {
    public static final String BEAN_MAIN_MENU = "mainMenu";
    /**
     * Minimum time in milliseconds the splash layout stays up; if building the Config takes 500
     * ms, onInitialize sleeps the remaining 1500 ms.
     */
    private long splashTimeOut = 2000;
    /**
     * selectedIndex is the drawer position of the fragment shown now and is stored with it when a
     * history entry is pushed; a submenuBarId of 0 turns off all submenu bar handling.
     */
    private int configXmlId, mainLayout, splashLayout, drawerId, drawerListId,
            contentPaneId, selectedIndex, submenuBarId;
    private Config config;
    private FragmentHistory fragmentHistory;
    public final static String EXTRA_MENU_ITEM = "ch.brivato.android.core.EXTRA_MENU_ITEM";
    private static final int MAX_MENU_HISTORY_SIZE = 10;
    /**
     * selected is the fragment last passed to showFragment, while currentFragment is the one
     * setFrameContent last placed in the pane; the two differ while a loader is still running.
     */
    private AbstractFragment selected, currentFragment;
    private ProgressDialog progressDialog;
    /**
     * Not the framework bundle as such but the store for per-fragment bundles keyed by fragment
     * class name; onCreate ensures it is never null.
     */
    private Bundle savedInstanceState;
    private ActivityLifeCycleHelper lifeCycleHelper;
    private ProgressDialog progressSpinner;
    private ActionBarDrawerToggle drawerToggle;
    private Handler handler;
    /**
     * Request code shared by the permission result and onActivityResult handling.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    public AbstractDrawerActivity(int configXmlId, int mainLayout,
                                  int splashLayout, int drawerId, int drawerListId, int contentPaneId) {
        // Passing 0 as submenuBarId makes setFrameHeader skip the submenu bar.
        this(configXmlId, mainLayout, splashLayout, drawerId, drawerListId, contentPaneId, 0);
    }
    
    public AbstractDrawerActivity(int configXmlId, int mainLayout,
            int splashLayout, int drawerId, int drawerListId, int contentPaneId, int submenuBarId) {
        this.configXmlId = configXmlId;
        this.mainLayout = mainLayout;
        this.splashLayout = splashLayout;
        this.drawerId = drawerId;
        this.drawerListId = drawerListId;
        this.contentPaneId = contentPaneId;
        this.submenuBarId = submenuBarId;
        // Handler is bound to the thread that builds the activity, the main thread, so
        // FragmentLoaderCallback posts land there.
        this.handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(getClass().getName(), "onCreate: " + getIntent());
        // Falls back to an empty bundle so setFrameContent can read and write fragment state
        // without null checks.
        this.savedInstanceState = savedInstanceState != null ? savedInstanceState : new Bundle();
        // The history is created before the async load starts so previousFragment works as soon as
        // fragments can be shown.
        this.fragmentHistory = new FragmentHistory(MAX_MENU_HISTORY_SIZE);
        this.lifeCycleHelper = new ActivityLifeCycleHelper(this);
        super.onCreate(savedInstanceState);
        // No follow-up command is passed; the splash is set in onPreExecute and the main layout
        // only once the background load returns.
        new AppLoader(null).execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(getClass().getName(), "onRequestPermissionsResult..." + requestCode);

        switch (requestCode) {

            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // An interrupted request delivers empty results
                if (grantResults.length == 0) {
                    return;
                }
                // Only the first result is looked at; a grant goes straight on to the location
                // settings screen with the same request code.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(getClass().getName(), "coarse location permission granted");
                    IntentUtils.showEnableLocationSettings(this, requestCode);
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.d(getClass().getName(), "coarse location permission denied");
                    // The explanation dialog appears only when the system reports that a rationale
                    // should be shown.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showPermissionExplanation();
                    }
                }
                return;
            }
        }
    }

    private void showPermissionExplanation() {

        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getText(R.string.permission_location_denied_title));
        b.setIcon(android.R.drawable.ic_dialog_alert);
        // Appending an empty string turns the CharSequence into a plain String, dropping any
        // styled spans, before it is parsed as HTML.
        b.setMessage(Html.fromHtml(getText(R.string.permission_location_denied_text) + ""));
        // A null listener means the button just closes the dialog.
        b.setPositiveButton(android.R.string.ok, null);
        b.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
        b.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(getClass().getName(), "onActivityResult...");

        // Results for this request code are only logged; other codes are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION:
                Log.d(getClass().getName(), "requestCode == PERMISSION_REQUEST_COARSE_LOCATION");
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(getClass().getName(), "onPrepareOptionsMenu");
        // *** Add action buttons ***
        if (selected != null && selected.getActionManager().hasActions()) {
            Log.d(getClass().getName(), "Add actions of: " + selected);
            invalidateOptionsMenu();

            for (ActionAdapter action : selected.getActionManager().getActions()) {

                Log.d(getClass().getName(), "Append action: " + action);

                if (action.isVisible()) {

                    Log.d(getClass().getName(), "isVisible: " + action.isVisible());

                    // The action's resource id serves as both item id and title string, which lets
                    // onOptionsItemSelected match the clicked id against the action manager.
                    MenuItem addMenuItem = menu.add(Menu.NONE,
                            action.getResourceId(), Menu.NONE,
                            action.getResourceId());

                    // A drawable id of 0 means the action has no icon.
                    if (action.getDrawableResourceId() != 0) {
                        addMenuItem.setIcon(action.getDrawableResourceId());
                    }
                    addMenuItem
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                                    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

                    addMenuItem.setEnabled(action.isEnabled());

                    Log.d(getClass().getName(), "isEnabled: " + action.isEnabled());

                    action.isEnabled();

                    // The provider may be null, in which case the item keeps its default view.
                    ActionProvider actionProvider = action.createActionProvider(this);

                    if (actionProvider != null) {
                        addMenuItem.setActionProvider(actionProvider);
                    }
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(getClass().getName(), "onOptionsItemSelected: " + item.getItemId());

        switch (item.getItemId()) {

            case android.R.id.home:
                // With no toggle, or with the indicator on (top-level fragment), home opens the
                // drawer; lockDrawerMenu turns the indicator off for child fragments, so home then
                // acts as back.
                if (drawerToggle == null || drawerToggle.isDrawerIndicatorEnabled()) {
                    DrawerLayout drawerLayout = (DrawerLayout) findViewById(drawerId);
                    ListView drawerList = (ListView) findViewById(drawerListId);
                    drawerLayout.openDrawer(drawerList);
                } else {
                    previousFragment();
                }
                return true;

            default:
                // Ids not handled here go to the selected fragment's action manager and fall back
                // to the superclass only if it has no such action.
                if (selected != null
                        && selected.getActionManager().hasAction(
                        item.getItemId())) {
                    return selected.getActionManager().callAction(item.getItemId());
                }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity directly; with empty history
        // previousFragment moves the task to the background.
        previousFragment();
    }

    @Override
    public void setTitle(CharSequence title) {
        if (getActionBar() != null) {
            // A null title hides the title area instead of showing empty text.
            getActionBar().setDisplayShowTitleEnabled(title != null);
            getActionBar().setTitle(title);
        }
    }

    public void showFragment(AbstractFragment fragment) {
        showFragment(fragment, true, null);
    }

    public void showFragment(AbstractFragment fragment, Runnable callback) {
        showFragment(fragment, true, callback);
    }

    /**
     * createHistoryEntry is false when going back, so returning to a fragment does not push a new
     * entry; callback runs once the fragment is on screen.
     */
    public void showFragment(final AbstractFragment fragment, boolean createHistoryEntry, Runnable callback) {
        Log.d(getClass().getName(), "showFragment: " + fragment);

        // While the activity is stopped no transaction is made; the request is saved with all its
        // arguments and replayed through OnLifeCycleResumed on resume.
        if (lifeCycleHelper.isInactive()) {

            Log.d(getClass().getName(), "Skip display fragment for activity stop state");

            lifeCycleHelper.pushCallback("onActivityResumed",
                    new OnLifeCycleResumed(fragment, createHistoryEntry, callback), true);

        } else {

            Log.d(getClass().getName(), "Display fragment");

            // The entry holds the fragment being left and its drawer position, not the new one;
            // nothing is pushed for the very first fragment.
            if (createHistoryEntry && selected != null) {
                fragmentHistory.pushEntry(selectedIndex, selected);

                Log.d(getClass().getName(), "Track menu history: " + fragmentHistory);
            }

            // *** Update header ***
            setTitle(getResources().getString(fragment.getResourceId()));

            // *** Display data ***
            final AbstractFragment old = selected;

            // Loader-backed fragments are shown asynchronously: header and content are set only in
            // FragmentLoaderCallback.run after the data arrives.
            if (fragment instanceof LoaderSupport<?>) {

                final FragmentLoaderCallback loaderCallback = new FragmentLoaderCallback(
                        fragment, old, callback);

                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        // Destroying first forces a fresh load, since initLoader would otherwise
                        // reuse a loader with the same id and redeliver its old data.
                        getLoaderManager().destroyLoader(loaderCallback.id);
                        getLoaderManager().initLoader(loaderCallback.id, null, loaderCallback);
                    }
                };

                if (old != null && old != fragment) {
                    // The outgoing fragment receives the runnable and decides when loading starts;
                    // showing the same fragment again, or a first fragment, loads at once.
                    old.onBeforeHiding(runnable);
                } else {
                    runnable.run();
                }

            } else {

                // Non-loader fragments get header then content at once, and the callback runs
                // right after.
                setFrameHeader(fragment, old);
                setFrameContent(fragment, old);

                if (callback != null) {
                    Log.d(getClass().getName(), "Perform callback: " + callback);
                    callback.run();
                }
            }
            // selected changes at once, even when the loader is still pending, so the menu and the
            // next history entry refer to the new fragment.
            selected = fragment;
            invalidateOptionsMenu();
        }
    }

    /**
     * Saves the outgoing fragment's state under its class name and hands the incoming one whatever
     * bundle is stored under its own class name. Two instances of one class therefore share a
     * bundle, and the first show of a class gets null arguments.
     */
    private void setFrameContent(AbstractFragment fragment, AbstractFragment old) {
        Log.d(getClass().getName(), "setFrameContent: " + fragment + ", old: " + old);

        if (old != null) {

            Bundle b = savedInstanceState.getBundle(old.getClass().getName());
            if (b == null) {
                b = new Bundle();
            }
            old.onSaveInstanceState(b);
            Log.d(getClass().getName(), "Store bundle of fragment: " + b);
            savedInstanceState.putBundle(old.getClass().getName(), b);
        }

        try {
            Bundle args = savedInstanceState.getBundle(fragment.getClass().getName());
            Log.d(getClass().getName(), "Restore bundle of fragment: " + args);
            // Fragment.setArguments throws IllegalStateException once the fragment is added and
            // its state saved; the fragment is still shown, just without the restored bundle.
            fragment.setArguments(args);
        } catch (IllegalStateException e) {
            Log.w(getClass().getName(), "Saved instance state could not be applied for reason: "
                    + e.getMessage());
        }

        // Re-showing the instance already in the pane with a live view only refreshes it, with no
        // transaction and no autoExecute.
        if (currentFragment == fragment && currentFragment.getView() != null) {

            fragment.onUpdateView();

        } else {
            
            // Automatic actions fire before the fragment is put into the pane.
            fragment.getActionManager().autoExecute();

            // commitAllowingStateLoss lets the replace go through even after the activity's state
            // has been saved.
            getFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(contentPaneId, fragment).commitAllowingStateLoss();
        }

        currentFragment = fragment;
    }

    private void setFrameHeader(final AbstractFragment fragment, AbstractFragment old) {
        // A fragment with a parent locks the drawer closed and hides the indicator, which turns
        // home into back.
        if (drawerToggle != null) lockDrawerMenu(fragment.hasParent());

        if (submenuBarId != 0) {

            ViewGroup viewGroup = (ViewGroup) findViewById(submenuBarId);

            // The container is cleared each time so bars from earlier fragments do not pile up.
            viewGroup.removeAllViews();

            View submenuBar = fragment.onCreateSubmenuBar(getLayoutInflater(),
                    (ViewGroup) findViewById(submenuBarId));

            // A null bar from the fragment collapses the container with GONE so it takes no space.
            if (submenuBar != null) {
                viewGroup.addView(submenuBar);
                viewGroup.setVisibility(View.VISIBLE);
                Log.d(getClass().getName(), "Show submenu bar.");
            } else {
                viewGroup.setVisibility(View.GONE);
                Log.d(getClass().getName(), "Hide submenu bar.");
            }
        }
    }

    /**
     * Expects drawerToggle to be set whenever the drawer layout is found, so callers must wait for
     * onPostInitialize and a non-null toggle.
     */
    public void lockDrawerMenu(boolean lock) {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(drawerId);
        if (drawerLayout != null) {
            if (lock) {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                drawerToggle.setDrawerIndicatorEnabled(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    /**
     * Pops the newest entry, shows it without making a new entry and re-checks its drawer row.
     */
    public void previousFragment() {
        if (fragmentHistory.hasEntry()) {
            FragmentHistory.Entry pullEntry = fragmentHistory.pullEntry();
            showFragment(pullEntry.fragment, false, null);
            setMenuItemChecked(pullEntry.position);
        } else {
            this.moveTaskToBack(true);
        }
    }

    public boolean isPreviousFragment() {
        return fragmentHistory.hasEntry();
    }

    /**
     * Marks the row checked first, so the drawer shows the choice even if the item turns out
     * disabled.
     */
    protected void onMenuItemClicked(final int position) {
        Log.d(getClass().getName(), "onMenuItemClicked: " + position);

        setMenuItemChecked(position);
        final ListView drawerList = (ListView) findViewById(drawerListId);
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(drawerId);

        // If the drawer is open, the fragment switch waits until the close animation ends, and the
        // listener removes itself so it fires once.
        if (drawerLayout.isDrawerOpen(drawerList)) {

            drawerLayout.closeDrawer(drawerList);
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerClosed(View drawerView) {
                    drawerLayout.removeDrawerListener(this);
                    ch.brivato.android.core.menu.MenuItem menuItem = ((AbstractMenuAdapter) drawerList.getAdapter())
                            .getItem(position);
                    if (menuItem != null && menuItem.isEnabled() && menuItem.getFragment() != null) {
                        showFragment(menuItem.getFragment(), true, null);
                    }
                }
            });

        } else {

            // Items that are disabled or have no fragment only change the checked row.
            ch.brivato.android.core.menu.MenuItem menuItem = ((AbstractMenuAdapter) drawerList.getAdapter())
                    .getItem(position);
            if (menuItem != null && menuItem.isEnabled() && menuItem.getFragment() != null) {
                showFragment(menuItem.getFragment(), true, null);
            }
        }
    }

    /**
     * The index is kept so the next history entry can restore the matching drawer row.
     */
    protected void setMenuItemChecked(int index) {
        ListView drawerList = (ListView) findViewById(drawerListId);
        drawerList.setItemChecked(index, true);
        this.selectedIndex = index;
    }

    /**
     * One dialog is created lazily and reused, with only its message updated per call; it cannot
     * be cancelled by the user.
     */
    public ProgressDialog getProgressDialog(int resourceId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(null);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        progressDialog.setMessage(getString(resourceId));
        return progressDialog;
    }

    public void showProgressDialog(int resourceId) {
        getProgressDialog(resourceId).show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            // hide keeps the instance for reuse; OnLifeCyclePaused dismisses it and drops the
            // reference when the activity pauses.
            progressDialog.hide();
        }
    }

    /**
     * A second, lazily built spinner with a transparent theme, no dimming and bottom gravity,
     * separate from the progress dialog.
     */
    public ProgressDialog getProgressSpinner() {
        if (progressSpinner == null) {
            progressSpinner = new ProgressDialog(this, R.style.TransparentTheme);
            progressSpinner.setTitle(null);
            progressSpinner.setIndeterminate(true);
            progressSpinner.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            progressSpinner.getWindow().setGravity(Gravity.BOTTOM);
            progressSpinner.setCancelable(false);
            progressSpinner.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        return progressSpinner;
    }

    /**
     * Initialize the application
     */
    protected Event onInitialize() {
        // Runs on the AsyncTask background thread, timing only the Config build so the splash
        // lasts at least splashTimeOut.
        long duration = System.currentTimeMillis();
        Event event = createEvent(new Config(configXmlId, this), null);
        duration = System.currentTimeMillis() - duration;

        if (duration < splashTimeOut) {
            try {
                Thread.sleep(splashTimeOut - duration);
            } catch (Exception e) {
            }
        }
        return event;
    }

    protected Event createEvent(Config config, Intent intent) {
        // The main menu is the Config bean named BEAN_MAIN_MENU; a null intent means the
        // activity's current one is used.
        return new Event((MenuAdapter) config.getBean(BEAN_MAIN_MENU), config, intent != null ? intent
                : getIntent());
    }

    protected void onPreInitialize() {
        Log.d(getClass().getName(), "onPreInitialize");
        // Runs on the UI thread before the background load: orientation is pinned to portrait and
        // the action bar hidden while the splash shows.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView(splashLayout);
    }

    /**
     * Called when initialization is ready
     */
    protected void onPostInitialize(Event event) {
        Log.d(getClass().getName(), "onPostInitialize: " + getIntent());

        // Config is kept so onNewIntent can build events later without reloading.
        this.config = event.config;

        setContentView(mainLayout);

        // Set the adapter for the list view
        final ListView drawerList = (ListView) findViewById(drawerListId);
        drawerList.setAdapter(onCreateDrawerAdapter(event.menu));
        drawerList.setOnItemClickListener(new MenuClickHandler());

        // Declare the drawer
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(drawerId);
        // The toggle may be null; the drawer then has no listener and home always opens it.
        drawerToggle = onCreateDrawerToogle(drawerLayout);

        if (drawerToggle != null) {
            drawerLayout.setDrawerListener(drawerToggle);
        }

        if (getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().show();
        }

        // Any redirect from the launching intent runs before orientation is unlocked.
        onRedirectToMenuItem(event);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // The resume callback carries no fragment, so its run does nothing; the pause callback
        // dismisses the progress dialog.
        lifeCycleHelper.pushCallback("onActivityResumed", new OnLifeCycleResumed());
        lifeCycleHelper.pushCallback("onActivityPaused", new OnLifeCyclePaused());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Builds an event from the stored config and the new intent, so a new intent can open
        // another drawer position.
        onRedirectToMenuItem(createEvent(config, intent));
    }

    protected void onRedirectToMenuItem(Event event) {
        // The extra gives a drawer position; its default of 0 is never used because presence is
        // checked first.
        if (event.intent != null && event.intent.hasExtra(EXTRA_MENU_ITEM)) {
            int position = event.intent.getIntExtra(EXTRA_MENU_ITEM, 0);

            onMenuItemClicked(position);
        }
    }

    /**
     * Create navigation drawer adapter
     *
     * @return AbstractAdapter
     */
    protected abstract AbstractAdapter onCreateDrawerAdapter(MenuAdapter menuAdapter);

    /**
     * May return null, which leaves the drawer without a toggle and skips lockDrawerMenu in
     * setFrameHeader.
     */
    protected abstract ActionBarDrawerToggle onCreateDrawerToogle(DrawerLayout drawerLayout);

    /**
     * Deferred call to showFragment; an instance made with the no-argument constructor has no
     * fragment and does nothing.
     */
    class OnLifeCycleResumed implements Runnable {

        AbstractFragment fragment;
        boolean createHistoryEntry;
        Runnable callback;

        public OnLifeCycleResumed() {
        }

        public OnLifeCycleResumed(AbstractFragment fragment, boolean createHistoryEntry,
                                  Runnable callback) {
            this.fragment = fragment;
            this.createHistoryEntry = createHistoryEntry;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (fragment != null) {
                showFragment(fragment, createHistoryEntry, callback);
            }
        }
    }

    class OnLifeCyclePaused implements Runnable {

        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Posts itself to the drawer layout so syncState runs after layout, matching the indicator to
     * the drawer's real state.
     */
    class DrawerStateHandler extends ActionBarDrawerToggle implements Runnable {

        public DrawerStateHandler(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
                                  int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes,
                    closeDrawerContentDescRes);
            drawerLayout.post(this);
        }

        @Override
        public void run() {
            syncState();
        }
    }

    /**
     * Forwards drawer row clicks, by position, to onMenuItemClicked.
     */
    public class MenuClickHandler implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onMenuItemClicked(position);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around the background onInitialize; the
     * optional command runs after the main layout is up.
     */
    public class AppLoader extends AsyncTask<Void, Void, Event> {

        Runnable command;

        AppLoader(Runnable command) {
            this.command = command;
        }

        @Override
        protected Event doInBackground(Void... params) {
            return onInitialize();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onPreInitialize();
        }

        @Override
        protected void onPostExecute(Event event) {
            super.onPostExecute(event);
            onPostInitialize(event);
            if (command != null) {
                command.run();
            }
        }
    }

    /**
     * One instance serves one showFragment call: it builds the loader, keeps the result and then
     * finishes the switch from old to fragment.
     */
    class FragmentLoaderCallback implements Runnable, LoaderManager.LoaderCallbacks<Object> {

        int id;
        Object data;
        AbstractFragment fragment, old;
        Runnable callback;
        LoaderSupport<Object> loaderSupport;

        public FragmentLoaderCallback(AbstractFragment fragment, AbstractFragment old, Runnable callback) {
            this.fragment = fragment;
            this.old = old;
            this.callback = callback;
            this.loaderSupport = (LoaderSupport<Object>) fragment;
            // The loader id comes from the fragment, so reshowing the same fragment reuses the id
            // that showFragment destroys first.
            id = loaderSupport.getLoaderId();
        }

        @Override
        public void run() {

            Log.d(getClass().getName(), "run");

            // Data reaches the fragment before it is put in the pane, and content is set before
            // header, the reverse of the non-loader path.
            loaderSupport.onDataLoaded(data);
            setFrameContent(fragment, old);
            setFrameHeader(fragment, old);

            if (callback != null) {
                callback.run();
            }
            // Hides the dialog that onCreateLoader may have shown, also when none was.
            hideProgressDialog();
        }

        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {

            Loader<Object> onCreateLoader = loaderSupport.getLoader();

            Log.d(getClass().getName(), "onCreateLoader: " + onCreateLoader);

            // A progress dialog appears only for loaders that implement Resource, using their
            // string id as the message.
            if (onCreateLoader instanceof Resource) {
                showProgressDialog(((Resource) onCreateLoader).getResourceId());
            }

            return onCreateLoader;
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {

            Log.d(getClass().getName(), "onLoaderReset: " + loader);

            // On reset the loader is flagged as having changed content.
            loader.onContentChanged();
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {

            Log.d(getClass().getName(), "onLoadFinished: " + loader);

            this.data = data;
            // Stores the data and posts itself, so fragment changes run in a later main-thread
            // message, outside the loader callback.
            handler.post(this);
        }
    }

    /**
     * Result of initialization or of a new intent: the main menu, the config and the intent to
     * check for a redirect.
     */
    public class Event {

        public MenuAdapter menu;
        public Config config;
        public Intent intent;

        public Event(MenuAdapter menu, Config config, Intent intent) {
            this.menu = menu;
            this.config = config;
            this.intent = intent;
        }
    }
}
