/*
 * Builds, off the UI thread, the data a dive detail view needs: the user's locations and depth and
 * temperature plot series for the current dive and for its previous and next neighbours when they
 * are set. loadInBackground hands three tasks to TaskRunner.runAwait, and each task fills its own
 * collection, so no collection is written by two tasks. The results are wrapped in a Dto that
 * looks trends up by dive. The constructor calls forceLoad, and the neighbours that setNext and
 * setPrevious supply are read when the trend tasks run.
 */
package ch.brivato.android.trak.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import ch.brivato.android.core.util.Resource;
import ch.brivato.android.core.util.TaskRunner;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.util.XyPlotSeries;
import ch.brivato.cplib.persistence.entity.DepthMonitor;
import ch.brivato.cplib.persistence.entity.DepthTrendParam;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.HeartRateMonitor;
import ch.brivato.cplib.persistence.entity.Location;
import ch.brivato.cplib.persistence.entity.Settings;
import ch.brivato.cplib.persistence.entity.Site;
import ch.brivato.cplib.persistence.entity.TempMonitor;
import ch.brivato.cplib.persistence.entity.TempTrendParam;
import ch.brivato.cplib.persistence.entity.TrendParam;
import ch.brivato.cplib.persistence.entity.User;
import ch.brivato.cplib.persistence.entity.UserLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiveDetailLoader extends AsyncTaskLoader<DiveDetailLoader.Dto> implements Resource {

    /**
     * Source of the locations and sites; its getLocations must not return null, since both helpers
     * iterate it directly.
     */
    private User user;

    private Dive dive;
    /**
     * Optional neighbour; null leaves it out of the trend maps.
     */
    private Dive next;
    private Dive previous;
    /**
     * Supplies the depth and temperature units passed to the plot series.
     */
    private Settings settings;

    public DiveDetailLoader(Context context, User user, Dive dive, Settings settings) {
        super(context);

        this.user = user;
        this.dive = dive;
        this.settings = settings;

        // The load starts here, during construction.
        forceLoad();
    }

    public void setNext(Dive next) {
        this.next = next;
    }

    public void setPrevious(Dive previous) {
        this.previous = previous;
    }

    @Override
    public Dto loadInBackground() {

        // One map or list per task, so each is written by a single task only.
        Map<Dive, XyPlotSeries<DepthTrendParam>> depthTrends = new HashMap<Dive, XyPlotSeries<DepthTrendParam>>();
        Map<Dive, XyPlotSeries<TempTrendParam>> tempTrends = new HashMap<Dive, XyPlotSeries<TempTrendParam>>();
        List<Location> locations = new ArrayList<Location>();

        // The first lambda receives the executor and adjusts it before the three tasks, which are
        // passed in as the remaining arguments.
        TaskRunner
                .getDefault()
                .runAwait(
                        (e) -> {
                            e.purge();
                            e.setCorePoolSize(3);
                            e.setCorePoolSize(6);
                        },
                        () -> locations.addAll(getLocations()),
                        () -> depthTrends.putAll(createDepthTrends()),
                        () -> tempTrends.putAll(createTempTrends())
                        );

        // The trend maps hold the loaded dive and its neighbours, and a value is null when the dive
        // lacks that monitor.
        return new DiveDetailLoader.Dto(locations, depthTrends, tempTrends);
    }

    /**
     * Collects each user location's Location and skips entries whose location is null; duplicates
     * are kept.
     */
    private Collection<Location> getLocations() {
        Collection<Location> locations = new ArrayList<Location>();

        for (UserLocation userLocation : this.user.getLocations()) {
            if (userLocation.getLocation() != null)
                locations.add(userLocation.getLocation());
        }

        return locations;
    }

    /**
     * Flattens the sites of every non-null location into one collection.
     */
    private Collection<Site> getSites() {
        Collection<Site> sites = new ArrayList<Site>();

        for (UserLocation userLocation : this.user.getLocations()) {
            if (userLocation.getLocation() != null)
                sites.addAll(userLocation.getLocation().getSites());
        }

        return sites;
    }

    private Map<Dive, XyPlotSeries<TempTrendParam>> createTempTrends() {
        Map<Dive, XyPlotSeries<TempTrendParam>> result = new HashMap<Dive, XyPlotSeries<TempTrendParam>>();

        // Null neighbours are skipped, so the map holds between one and three entries.
        for (Dive d : new Dive[] { previous, dive, next })
            if (d != null)
                result.put(d, createTempTrend(d));

        return result;
    }

    /**
     * Covers only the current dive, not its neighbours.
     */
    private Map<Dive, XyPlotSeries<TrendParam>> createHeartRateTrends() {
        Map<Dive, XyPlotSeries<TrendParam>> result = new HashMap<Dive, XyPlotSeries<TrendParam>>();

        result.put(dive, createHeartRateTrend(dive));

        return result;
    }

    private Map<Dive, XyPlotSeries<DepthTrendParam>> createDepthTrends() {
        Map<Dive, XyPlotSeries<DepthTrendParam>> result = new HashMap<Dive, XyPlotSeries<DepthTrendParam>>();

        for (Dive d : new Dive[] { previous, dive, next })
            if (d != null)
                result.put(d, createDepthTrend(d));

        return result;
    }

    private XyPlotSeries<DepthTrendParam> createDepthTrend(Dive entity) {
        // getFeature yields the dive's depth monitor, and a null result turns into a null series
        // instead of an error.
        DepthMonitor depthMonitor = ((DepthMonitor) entity.getFeature(DepthMonitor.class));

        Log.d(this.getClass().getName(), "create DepthTrend begin: " + entity.getDiveTime());

        // The last argument is 4 when the dive mode name is exactly "Apnea" and 1 otherwise; the
        // mode and its name must be non-null.
        XyPlotSeries<DepthTrendParam> trend = depthMonitor != null ? new XyPlotSeries<DepthTrendParam>(depthMonitor.getDepthTrend(), true, 0, settings.getDepthUom(), entity.getDiveMode().getName().equals("Apnea") ? 4 : 1)
                : null;

        Log.d(this.getClass().getName(), "create DepthTrend end: " + (trend != null ? trend.size() : null));

        return trend;
    }

    private XyPlotSeries<TempTrendParam> createTempTrend(Dive entity) {
        TempMonitor tempMonitor = ((TempMonitor) entity.getFeature(TempMonitor.class));

        // Uses false and 5 where the depth series uses true and 0, and the temperature unit from
        // settings.
        XyPlotSeries<TempTrendParam> trend = tempMonitor != null ? new XyPlotSeries<TempTrendParam>(tempMonitor.getWaterTempTrend(), false, 5, settings.getTemperatureUom(), entity.getDiveMode().getName().equals("Apnea") ? 4 : 1)
                : null;

        return trend;
    }

    private XyPlotSeries<TrendParam> createHeartRateTrend(Dive entity) {
        // The monitor is read from the dive field, not from the entity argument.
        HeartRateMonitor heartRateMonitor = ((HeartRateMonitor) dive.getFeature(HeartRateMonitor.class));

        // The heart-rate trend is copied into a new ArrayList and passed with no unit.
        XyPlotSeries<TrendParam> trend = heartRateMonitor != null ? new XyPlotSeries<TrendParam>(new ArrayList<TrendParam>(heartRateMonitor.getHeartRateTrend()), false, 5, null, entity.getDiveMode().getName().equals("Apnea") ? 4 : 1)
                : null;

        return trend;
    }

    /**
     * Result of the load. Trends are keyed by dive, so any dive other than the loaded one and its
     * neighbours gives null.
     */
    public class Dto {
        @Deprecated
        Collection<Site> sites;
        Collection<Location> locations;
        Map<Dive, XyPlotSeries<DepthTrendParam>> depthTrends;
        Map<Dive, XyPlotSeries<TempTrendParam>> tempTrends;

        public Dto(Collection<Location> locations, Map<Dive, XyPlotSeries<DepthTrendParam>> depthTrends,
                Map<Dive, XyPlotSeries<TempTrendParam>> tempTrends) {
            super();
            this.locations = locations;
            this.depthTrends = depthTrends;
            this.tempTrends = tempTrends;
        }

        public Collection<Location> getLocations() {
            return locations;
        }

        @Deprecated
        public Collection<Site> getSites(Dive dive) {
            return sites;
        }

        public XyPlotSeries<DepthTrendParam> getDepthTrend(Dive dive) {
            return depthTrends.get(dive);
        }

        public XyPlotSeries<TempTrendParam> getTempTrend(Dive dive) {
            return tempTrends.get(dive);
        }

    }

    /**
     * Points to the message string for this loader, returned as a resource id rather than text.
     */
    @Override
    public int getResourceId() {
        return R.string.loader_load_message;
    }
}
