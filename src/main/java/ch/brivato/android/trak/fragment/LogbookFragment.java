/*
 * Shows the current user's dives as a grouped, sortable list and imports dive files the user
 * picks. A DiveLoader, built from the user service and the current grouping, delivers dives and
 * logbook to onDataLoaded. onUpdateView then wraps them in a new DiveAdapter, restores saved group
 * states and sorts with the nested comparators. Tapping a header toggles its group, and tapping a
 * dive hands its row to DiveFragment, which can step through rows with nextDive and previousDive.
 * An import runs from onActivityResult through a confirmation dialog into ImportLoaderCallback,
 * which calls forceLoad when it finishes.
 */
package ch.brivato.android.trak.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ch.brivato.android.core.adapter.AdapterGroup;
import ch.brivato.android.core.fragment.AbstractFragment;
import ch.brivato.android.core.util.FileUtils;
import ch.brivato.android.core.util.LoaderSupport;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.adapter.DiveAdapter;
import ch.brivato.android.trak.loader.DiveLoader;
import ch.brivato.android.trak.loader.ImportDiveLoader;
import ch.brivato.android.trak.service.DiveService;
import ch.brivato.cplib.persistence.entity.DepthMonitor;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.Logbook;
import ch.brivato.cplib.persistence.entity.User;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class LogbookFragment extends AbstractFragment implements LoaderSupport<DiveLoader.Dto> {

    private DiveService diveService;
    private ListView listView;
    private DiveFragment diveFragment;
    /**
     * Counter part of the loader id. forceLoad adds 10 to it, and each confirmed import uses its
     * current value as that loader's id and then adds 1.
     */
    private int loaderId;
    /**
     * Grouped dives from the last DiveLoader result. Null until onDataLoaded runs, and handed as
     * is to every new DiveAdapter.
     */
    private Collection<AdapterGroup<Dive>> dives;
    private Logbook logbook;
    private DiveAdapter listAdapter;

    /**
     * Passed to DiveLoader and picks the DiveComparator branch: 2 orders by start time, 3 by
     * maximum depth, 5 by site. Any other value makes all dives compare equal.
     */
    private int grouping = 2;
    private int sortDirection = SORT_DIRECTION_DESCENDING;
    private ProgressDialog importProgressDialog;

    /**
     * Metric setting last seen by getLoaderId, which forces a reload when the current setting
     * differs. Starts false.
     */
    private boolean metricUoms;

    /**
     * Bytes of the file picked for import, held from onActivityResult until the Yes click of the
     * confirmation dialog.
     */
    private byte[] diveFileBinary;

    /**
     * onUpdateView builds ascending comparators only for SORT_DIRECTION_ASCENDING, so any other
     * value sorts descending. Both values are also added into getLoaderId.
     */
    public static final int SORT_DIRECTION_ASCENDING = 7;
    public static final int SORT_DIRECTION_DESCENDING = 11;

    public DiveService getDiveService() {
        return diveService;
    }

    public void setDiveService(DiveService diveService) {
        this.diveService = diveService;
    }

    public DiveFragment getDiveFragment() {
        return diveFragment;
    }

    /**
     * Also registers this fragment as the dive fragment's parent, so the argument must not be
     * null.
     */
    public void setDiveFragment(DiveFragment diveFragment) {
        this.diveFragment = diveFragment;
        this.diveFragment.setParent(this);
    }

    public Logbook getLogbook() {
        return logbook;
    }

    /**
     * Both values feed getLoaderId as well as the comparators, so the id moves with them. With a
     * counter of 0, grouping 2 descending gives 13 and grouping 3 descending gives 14.
     */
    public void sortDives(int grouping, int sortDirection) {
        Log.d(getClass().getName(), "sortDives");
        this.grouping = grouping;
        this.sortDirection = sortDirection;
        invalidate();
    }

    /**
     * Needs the view to exist first, since listAdapter is only set in onUpdateView.
     */
    public void selectDives(boolean select) {
        Log.d(getClass().getName(), "selectDives");
        listAdapter.setSelect(select);
        listAdapter.invalidate();
    }

    /**
     * Passes every dive of the loaded logbook, so onDataLoaded must have run first; before that
     * getLogbook returns null.
     */
    public void selectAllDives() {
        Log.d(getClass().getName(), "selectAllDives");
        listAdapter.selectAllDives(getLogbook().getDives());
        listAdapter.invalidate();
    }

    /**
     * Counts adapter rows, and those rows include group headers as well as dives.
     */
    public int getDiveCount() {

        return listAdapter.getCount();
    }

    /**
     * Returns the row after offset, or -1 when offset is the last row or beyond. If that row is a
     * group header, the group is expanded when collapsed, and the row just after the header is
     * returned instead. So moving forward lands on a dive, not on a header.
     */
    public int nextDive(int offset) {

        // With 5 rows, offset 3 gives 4 and offset 4 gives -1. If row 4 is a header, the result
        // becomes 5 once its group is expanded.
        int result = offset + 1 < listAdapter.getCount() ? offset + 1 : -1;

        if (result != -1) {
            int viewType = listAdapter.getItemViewType(result);

            // view type 0 is a group header, 1 a dive
            switch (viewType) {
                case 0:
                    Log.d(getClass().getName(), "Group object detected for result: " + result);
                    if (!listAdapter.isExpanded(result)) {
                        listAdapter.expandGroup(result);
                        listAdapter.invalidate();
                    } else {
                        Log.d(getClass().getName(), "Group already expanded");
                    }
                    // The group is expanded before the step so that the row after the header
                    // belongs to it.
                    result += 1;
                    break;
                case 1:
                    Log.d(getClass().getName(), "Dive object detected for result: " + result);
                    break;
                default:
            }
        }

        Log.d(getClass().getName(), "nextDive Offset: " + offset + ", result: " + result);
        Log.d(getClass().getName(), "nextDive Object: " + listAdapter.getItem(result));

        return result;
    }

    /**
     * Returns the row before offset, or -1 at the top. If that row is a header, it steps over it
     * to the row above, and when that row is also a header, its group is expanded, so moving back
     * lands on a dive.
     */
    public int previousDive(int offset) {

        return previousDive(offset, 0);
    }

    /**
     * level 0 is the first step back and level 1 the step over a header. At level 1 a header is
     * expanded and the value expandGroup returns is added to its row. With rows H0, d1, H2, d3,
     * offset 3 finds header H2, recurses with offset 2 at level 1 and returns dive row 1. Offset 1
     * finds H0, recurses with offset 0 and returns -1.
     */
    private int previousDive(int offset, int level) {

        int result = offset > 0 ? offset - 1 : -1;

        if (offset > 0) {
            int viewType = listAdapter.getItemViewType(result);

            switch (viewType) {
                case 0:
                    if (level == 0) {
                        result = previousDive(result, level + 1);
                    } else {
                        int targetIndex = listAdapter.expandGroup(result);
                        listAdapter.invalidate();
                        result = result + targetIndex;
                        Log.d(getClass().getName(), "Target index: " + result + ", offset: " + targetIndex);
                    }
                    break;
                case 1:
                    break;
                default:
            }
        }

        Log.d(getClass().getName(), "previousDive Offset: " + offset + ", result: " + result + ", level: " + level);
        Log.d(getClass().getName(), "previousDive Object: " + listAdapter.getItem(result));

        return result;
    }

    public int getDivePosition(Dive dive) {

        return listAdapter.getViewIndex(dive);
    }

    public Collection<Dive> getSelectedDives() {

        return listAdapter.getSelectedDives();
    }

    /**
     * Returns null for group header rows, type 0.
     */
    public Dive getDive(int position) {

        return 1 == listAdapter.getItemViewType(position) ? (Dive)
                listAdapter.getItem(position) : null;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState, View view) {
        Log.d(getClass().getName(), "onCreateView");

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_logbook, container, false);
        }

        listView = (ListView) view.findViewById(R.id.fragment_logbook_list);
        listView.setOnItemClickListener(new ListOnClickListener());
        // Reads the same keys that onSaveInstanceState writes: "list" for the scroll state and
        // "list.adapter.states" for group states.
        if (getArguments() != null) {
            listView.onRestoreInstanceState(getArguments().getParcelable("list"));
        }

        // Must follow the listView lookup, because onUpdateView sets the adapter on it.
        onUpdateView(view);

        return view;
    }

    @Override
    public View onUpdateView(View view) {

        // A new adapter is built on every update from the current dives, with group states taken
        // from the arguments, or null when there are none.
        Map stateMap = getArguments() != null
                ? (Map) getArguments().get("list.adapter.states") : null;
        listAdapter = new DiveAdapter(getContext(), dives, stateMap);
        listAdapter.setViewHelper(getViewHelper());
        listView.setAdapter(listAdapter);
        // Ascending comparators are used only for SORT_DIRECTION_ASCENDING, and the first visible
        // row is passed along with them.
        listAdapter.sort(listView.getFirstVisiblePosition(),
                new DiveGroupComparator(sortDirection == SORT_DIRECTION_ASCENDING),
                new DiveComparator(sortDirection == SORT_DIRECTION_ASCENDING, grouping));

        return super.onUpdateView(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        /*List state*/
        outState.putSerializable("list.adapter.states",
                new HashMap<>(listAdapter.getStates()));
        outState.putParcelable("list", listView.onSaveInstanceState());
    }

    @Override
    protected View onCreateSubmenuBar(LayoutInflater inflater, ViewGroup container, View view) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_submenu, container, false);
        }

        User user = getUserService().getCurrent();
        TextView tv = (TextView) view.findViewById(R.id.fragment_common_user);
        // Shows the current user's name and surname, separated by a space.
        tv.setText(user.getName() + " " +user.getSurname());

        return view;
    }

    @Override
    public Loader<DiveLoader.Dto> getLoader() {
        // Takes the current grouping, so a new grouping needs a new loader id for the
        // LoaderManager to build a new loader.
        return new DiveLoader(getContext(), getUserService(), grouping);
    }

    @Override
    public int getLoaderId() {
        Log.d(getClass().getName(), "settings.isMetric: " +
                getCurrentUser().getSettings().isMetric());
        // When the metric setting differs from the last seen value, forceLoad bumps the counter
        // before the id is built, so this call already returns the new id. Because metricUoms
        // starts false, a metric user forces one reload on the first call.
        if (metricUoms != getCurrentUser().getSettings().isMetric()) {
            forceLoad();
            metricUoms = getCurrentUser().getSettings().isMetric();
        }
        // With a counter of 0, grouping 2 and descending 11, the id is 13. After one forceLoad the
        // counter is 10 and the id is 23.
        return loaderId + grouping + sortDirection;
    }

    /**
     * Adds 10 to the counter one step at a time. The new id only shows up the next time
     * getLoaderId is read.
     */
    public void forceLoad() {
        ++loaderId;
        ++loaderId;
        ++loaderId;
        ++loaderId;
        ++loaderId;
        ++loaderId;
        ++loaderId;
        ++loaderId;
        ++loaderId;
        ++loaderId;
    }

    @Override
    public void onDataLoaded(DiveLoader.Dto data) {
        // Only stores the result; the next onUpdateView wraps it in a new adapter.
        dives = data.dives;
        logbook = data.logbook;
    }

    @Override
    public void initLoader(int id, LoaderManager.LoaderCallbacks<?> callback) {
        super.initLoader(id, callback);
    }

    public ProgressDialog getImportProgressDialog() {
        // Created once on first use and reused for later imports. It cannot be cancelled with the
        // back key, and its OK button has no action of its own.
        if (importProgressDialog == null) {
            importProgressDialog = new ProgressDialog(getContext());
            importProgressDialog.setCancelable(false);

            importProgressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, getContext().getText(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            });

            importProgressDialog.setTitle(R.string.dialog_progress_title_download);
            importProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        // Set on every call, including when an existing dialog is reused.
        importProgressDialog.setMessage(getText(R.string.loader_dive_message));

        return importProgressDialog;
    }

    public void onListItemClicked(int position) {
        Log.d(getClass().getName(), "Clicked item at: " + position);
        // Type 0 is a group header row and type 1 a dive row.
        switch (listAdapter.getItemViewType(position)) {
            case 0:
                listAdapter.toggleGroup(position);
                listAdapter.invalidate();
                break;
            case 1:
                // Passes the list row position, headers included, to the dive fragment before
                // showing it.
                diveFragment.setSelected(position);
                showFragment(diveFragment, false);
                break;
            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results with request code 3 are handled here; everything else goes to
        // the superclass only.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    Uri uri = data.getData();
                    String fileName = FileUtils.getFileName(uri, getContext());

                    // The extension match ignores case, so "ASD" is accepted as well.
                    if (FileUtils.getExtension(fileName).equalsIgnoreCase("asd")) {

                        // The bytes are read and stored first, and the dialog is shown only when
                        // they could be read. The Yes handler reads them back through
                        // getDiveFileBinary.
                        byte[] diveFileBinary = FileUtils.getBytesFromFile(getContext(), uri,
                                FileUtils.getFileSize(uri, getContext()));

                        if (diveFileBinary != null) {
                            fileName = FileUtils
                                    .getFileName(uri, getContext());
                            setDiveFileBinary(diveFileBinary);
                            showImportFileConfirmationDialog(fileName);
                        } else {
                            showFileNotFoundMsg();
                        }
                    } else {
                        showNoTtceFileSelectedMsg();
                    }
                    break;
            }
        }
    }

    private void showImportFileConfirmationDialog(String fileName) {
        new AlertDialog.Builder(getContext())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.dialog_import_dives_title)
                .setMessage(Html.fromHtml(getContext().getText(R.string.dialog_import_dives_meassge) + fileName))
                .setPositiveButton(R.string.dialog_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // Parses the stored bytes against the loaded logbook first. The
                                // parsed dives then go, with the current user's logbook and the
                                // shared progress dialog, to ImportLoaderCallback.
                                Collection<Dive> dives = diveService.importTTCEFile(getLogbook(), getDiveFileBinary());
                                User currentUser = getUserService().getCurrent();

                                if (dives != null && dives.size() > 0 && currentUser != null) {
                                    Log.d(getClass().getName(), "dives.size(): " + dives.size());
                                    // Takes the counter's current value as this loader's id and
                                    // then adds 1 to the counter.
                                    initLoader(loaderId++, new ImportLoaderCallback(currentUser.getLogbook(),
                                            dives, getImportProgressDialog()));
                                } else {

                                    // Shown when parsing returns null or no dives, or when there
                                    // is no current user.
                                    showImportErrorDialog();
                                }
                            }

                        })
                .setNegativeButton(R.string.dialog_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    private void showImportErrorDialog() {

        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setTitle(getContext().getText(R.string.dialog_import_dive_failed_title));
        dialog.setMessage(Html.fromHtml(getContext().getText(R.string.dialog_import_dive_failed) +
                ""));
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getText(R.string.dialog_button_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        dialog.show();
    }

    private void showFileNotFoundMsg() {

        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setTitle((getContext().getText(R.string.fragment_connect_warning)));
        dialog.setMessage((getContext().getText(R.string.fragment_connect_cannot_open_file)));
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getText(R.string.dialog_button_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        dialog.show();
    }

    private void showNoTtceFileSelectedMsg() {

        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setTitle((getContext().getText(R.string.fragment_connect_warning)));
        dialog.setMessage((getContext().getText(R.string.dialog_import_no_asd_file)));
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getText(R.string.dialog_button_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        dialog.show();
    }

    /**
     * Builds an ImportDiveLoader for one parsed dive collection. When it finishes, it calls
     * forceLoad, so the next dive list id differs, and then calls showFragment.
     */
    class ImportLoaderCallback implements LoaderManager.LoaderCallbacks<Collection<Dive>> {

        Logbook logbook;
        Collection<Dive> dives;
        ProgressDialog progressDialog;

        public ImportLoaderCallback(Logbook logbook, Collection<Dive> dives, ProgressDialog
                progressDialog) {
            this.logbook = logbook;
            this.dives = dives;
            this.progressDialog = progressDialog;
        }

        @Override
        public Loader<Collection<Dive>> onCreateLoader(int id, Bundle args) {

            return new ImportDiveLoader(getContext(), getDiveService(), logbook, dives, progressDialog);
        }

        @Override
        public void onLoadFinished(Loader<Collection<Dive>> loader, Collection<Dive> imported) {

            // Both dives and imported are dereferenced here, so neither may be null when loading
            // finishes.
            Log.d(getClass().getName(), "this.dives: " + dives.size());
            Log.d(getClass().getName(), "ImportLoaderCallback arg1.size(): " + imported.size());

            forceLoad();
            showFragment();
        }

        @Override
        public void onLoaderReset(Loader<Collection<Dive>> loader) {
        }

    }

    /**
     * Orders groups by their own compareTo, with the arguments swapped for descending.
     */
    class DiveGroupComparator implements Comparator<AdapterGroup<Dive>> {

        boolean asc;

        public DiveGroupComparator(boolean asc) {
            this.asc = asc;
        }

        @Override
        public int compare(AdapterGroup<Dive> first, AdapterGroup<Dive> second) {

            Log.d(getClass().getName(), first + " <> " + second + " == " + first.compareTo(second));
            return asc ? first.compareTo(second) : second.compareTo(first);
        }
    }

    /**
     * Orders dives by the key that matches the grouping it was built with.
     */
    class DiveComparator implements Comparator<Dive> {

        boolean asc;
        int grouping;

        public DiveComparator(boolean asc, int grouping) {
            this.asc = asc;
            this.grouping = grouping;
        }

        @Override
        public int compare(Dive first, Dive second) {

            switch (grouping) {
                case 2:
                    // Compares start times as millisecond values with Long.compare.
                    return asc ? Long.compare(first.getStart().getTime(), second.getStart().getTime()) :
                            Long.compare(second.getStart().getTime(), first.getStart().getTime());
                case 3:
                    DepthMonitor firstDepth = (DepthMonitor) first.getFeature(DepthMonitor.class);
                    DepthMonitor secondDepth = (DepthMonitor) second.getFeature(DepthMonitor.class);
                    if (firstDepth != null && secondDepth != null) {
                        // Depths are scaled by 100 and the difference is cast to int: 12.5 and
                        // 12.25 give 1250 - 1225 = 25. A difference under 0.01 truncates to 0 and
                        // counts as equal.
                        return (int) (asc ? firstDepth.getMaxDepth() * 100.0 - secondDepth.getMaxDepth()
                                * 100.0 : secondDepth.getMaxDepth() * 100.0 - firstDepth.getMaxDepth() * 100.0);
                    }
                    // without depth data on both dives, fall back to the site order
                case 5:
                    String firstSite = String.valueOf(first.getSiteString());
                    String secondSite = String.valueOf(second.getSiteString());
                    // Sites compare as text in natural string order, reversed for descending.
                    return asc ? firstSite.compareTo(secondSite) : secondSite.compareTo(firstSite);
            }

            return 0;
        }

    }

    class ListOnClickListener implements AdapterView.OnItemClickListener {

        public ListOnClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Forwards the tapped row position, which may be a header or a dive.
            onListItemClicked(position);
        }
    }

    @Override
    public int getResourceId() {
        return R.string.fragment_logbook;
    }

    public byte[] getDiveFileBinary() {
        return diveFileBinary;
    }

    public void setDiveFileBinary(byte[] diveFileBinary) {
        this.diveFileBinary = diveFileBinary;
    }
}
