/*
 * Stores logbooks, dives, their attached files and monitor features through the DAOs of
 * EntityService, and keeps dive numbering and the site and location tables in step. Saving a dive
 * first saves its site and location through the master data service, then the dive, its files and
 * optionally its monitors, and finally removes sites no dive refers to and locations left without
 * sites. After each delete or import, updateLogbook renumbers the logbook's dives in
 * DiveComparator order. The merge overload adds only dives that match no stored dive by time and
 * depths. Dives read or renumbered here get a LazyFeatureCollection bound to this service.
 */
package ch.brivato.android.trak.service;

import android.util.Log;

import ch.brivato.android.core.util.FileUtils;
import ch.brivato.android.trak.util.DiveComparator;
import ch.brivato.android.trak.util.LazyFeatureCollection;
import ch.brivato.cplib.com.ttce.TTCEReader;
import ch.brivato.cplib.com.ttce.TTCEWriter8Tiss;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.AbstractMonitor;
import ch.brivato.cplib.persistence.entity.AirMonitor;
import ch.brivato.cplib.persistence.entity.DepthMonitor;
import ch.brivato.cplib.persistence.entity.DepthTrendParam;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.DiveFile;
import ch.brivato.cplib.persistence.entity.FitnessMonitor;
import ch.brivato.cplib.persistence.entity.HeartRateMonitor;
import ch.brivato.cplib.persistence.entity.HeartRateTrendParam;
import ch.brivato.cplib.persistence.entity.Location;
import ch.brivato.cplib.persistence.entity.Logbook;
import ch.brivato.cplib.persistence.entity.Site;
import ch.brivato.cplib.persistence.entity.SystemMonitor;
import ch.brivato.cplib.persistence.entity.TempMonitor;
import ch.brivato.cplib.persistence.entity.TempTrendParam;
import ch.brivato.cplib.persistence.entity.UserLocation;
import ch.brivato.cplib.util.TCUtils;

import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DiveServiceDefault extends EntityService implements DiveService {


    /**
     * Set through setUserService; importTTCEFile takes the current user's person from it.
     */
    private UserService userService;

    /**
     * Used by updateDive to look up and save locations and sites, and handed to the TTCE reader on
     * import.
     */
    private MasterDataService masterDataService;

    public void setMasterDataService(MasterDataService masterDataService) {
        this.masterDataService = masterDataService;
    }

    public MasterDataService getMasterDataService() {
        return masterDataService;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    /**
     * Orders the logbook's dives by the start column, newest first, and takes the first row, so a
     * logbook with no dives gives null. A SQLException is rethrown as a RuntimeException.
     */
    @Override
    public Dive getLatestDive(Logbook logbook) {
        try {
            QueryBuilder<Dive, Integer> builder = getDao(Dive.class).queryBuilder();
            builder.orderBy("start", false);
            builder.where().eq("logbook_id", logbook);

            Dive dive = builder.queryForFirst();
            if ( dive != null ) {
                // Replaces the dive's feature collection with a LazyFeatureCollection bound to
                // this dive and service.
                dive.setFeatures(new LazyFeatureCollection(dive, this));
            }
            return dive;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * For each dive, removes its .bin files, its row and its logbook link. The logbook is saved
     * and renumbered once at the end, so the remaining dives are numbered 1..n without gaps.
     */
    @Override
    public void deleteDives(Logbook logbook, Collection<Dive> dives) {
        for (Dive d : dives) {
            deleteBinaryFile(d.getFiles());
            delete(d);
            logbook.removeFromDives(d);
        }
        updateLogbook(logbook);
    }

    /**
     * Same steps as deleteDives for one dive, then a single renumbering of the logbook.
     */
    @Override
    public void deleteDive(Logbook logbook, Dive dive) {
        deleteBinaryFile(dive.getFiles());
        logbook.removeFromDives(dive);
        delete(dive);
        updateLogbook(logbook);
    }

    /**
     * Writes the dives with TTCEWriter8Tiss into FileUtils.TARGET, using a name built from the
     * logbook and the dives with FileUtils.ASD appended. A FileNotFoundException or
     * NullPointerException is only logged, and the File object is still returned once it has been
     * built. Null comes back only when building the name threw.
     */
    @Override
    public File exportTTCEFile(Logbook logbook,
                               Collection<Dive> filteredElements) {

        File f = null;

        try {
            f = new File(FileUtils.TARGET
                    + FileUtils.createFilenameExportedDives(logbook,
                    filteredElements) + FileUtils.ASD);

            new TTCEWriter8Tiss(filteredElements, f).write();

            Log.d(getClass().getName(), "File location " + f.getPath());
            Log.d(getClass().getName(), "File name " + f.getName());
            Log.d(getClass().getName(), "File size " + f.length());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.d(getClass().getName(), "exportTTCEFile NullPointerException ");
            e.printStackTrace();
        }

        return f;
    }

    /**
     * Parses the TTCE bytes with the master data service and the current user's person, and
     * returns the dives read. Nothing is saved here. If a NullPointerException is caught, the
     * result is null.
     */
    @Override
    public Collection<Dive> importTTCEFile(Logbook logbook, byte[] bytes) {
        List<Dive> importedDives = null;
        TTCEReader ttceReader;
        try {
            ttceReader = new TTCEReader(bytes, masterDataService, userService
                    .getCurrent().getPerson());
            importedDives = ttceReader.readTTCE();
            Log.d(getClass().getName(), "importedDives.size() "
                    + importedDives.size());

        } catch (NullPointerException e) {
            Log.d(getClass().getName(), "importTTCEFile NullPointerException "
                    + e.toString());
            e.printStackTrace();
        }
        return importedDives;
    }

    /**
     * Acts only on files whose type equals "Binary" exactly, deleting path/name + ".bin"; for
     * example name dive42 in /x gives /x/dive42.bin. A failed delete is logged and the loop goes
     * on.
     */
    private void deleteBinaryFile(Collection<DiveFile> files) {
        for (DiveFile file : files) {
            if (file.getFile().getType().equals("Binary")) {

                File showBinFile = new File(file.getFile().getPath(), file
                        .getFile().getName()
                        + ".bin");

                if (showBinFile.delete()) {
                    Log.d(getClass().getName(), "delete binary succcessful");
                } else {
                    Log.e(getClass().getName(), "delete binary FAILED");
                }
            }
        }
    }

    /**
     * Saves the logbook row, then sorts a copy of its dives with DiveComparator and numbers them
     * from 1 in that order. For example, three dives sorted as B, A, C get numbers 1, 2 and 3
     * respectively. A null or empty dive collection leaves the logbook's dives untouched.
     */
    @Override
    public Logbook updateLogbook(Logbook logbook) {
        update(logbook);
        if (logbook.getDives() != null && logbook.getDives().size() > 0) {
            List<Dive> sortedDives = new ArrayList<Dive>(logbook.getDives());
            Collections.sort(sortedDives, new DiveComparator());
            for (int i = 0; i < sortedDives.size(); i++) {
                Dive d = sortedDives.get(i);
                d.setNumber(i+1);
                // Passing false skips the monitor saves, since only the number changed; site, file
                // and cleanup steps still run.
                updateDive(d, false);
                // Reset internal feature list
                d.setFeatures(new LazyFeatureCollection(d, this));
            }
            // The sorted copy replaces the logbook's collection, so callers see the dives in
            // numbered order.
            logbook.setDives(sortedDives);
        }
        return logbook;
    }

    /**
     * Each dive is saved through updateDive(d), so its monitors are saved too.
     */
    @Override
    public void updateDives(Collection<Dive> dives) {
        for (Dive d : dives) {
            updateDive(d);
        }
    }

    @Override
    public Dive updateDive(Dive d) {
        return updateDive(d, true);
    }

    /**
     * Synchronized so that concurrent saves don't interleave the site, location and cleanup steps.
     * An empty location name skips the lookup, and when no stored location matches, a new Location
     * is created. The site is added to it and saved. Any exception in this part is caught and
     * triggers deletion of sites whose location_id is null; the dive, its files and monitors are
     * still saved afterwards.
     */
    @Override
    public synchronized Dive updateDive(Dive d, boolean updateAllMonitors) {

        try {
            boolean createLocation = false;
            if (d.getSite() != null) {
                Location location = null;
                String locationName = d.getSite().getLocation().getName();
                if (locationName.length() > 0) {

                    location = getMasterDataService().getLocation(locationName);
                }
                if (location == null) {
                    location = new Location();
                    createLocation = true;
                    Log.d(getClass().getName(),
                            "storeNewLocation " + location.getName());
                }

                location.addToSites(d.getSite());
                location.setName(locationName);
                getMasterDataService().updateSite(d.getSite());

                // The site's location is saved only when no stored location matched the name.
                if (createLocation && d.getSite().getLocation() != null) {
                    getMasterDataService().updateLocation(
                            d.getSite().getLocation());
                }
            }
            Log.d(getClass().getName(),
                    "updateSite succcessful " + d.getSite().getName());
        } catch (Exception e) {

            // Remove sites left without a location
            try {
                QueryBuilder<Site, Integer> builder = getDao(Site.class)
                        .queryBuilder();
                builder.distinct().selectColumns("location_id");
                builder.where().isNull("location_id");
                // countOf is logged before the matching sites are deleted.
                Log.d(getClass().getName(), "affected " + builder.countOf());
                deleteAll(builder.query());
            } catch (SQLException e1) {
                e1.printStackTrace();
                Log.e(getClass().getName(),
                        "updateSite failed " + e1.getMessage());
            }
        }

        update(d);

        for (DiveFile f : d.getFiles()) {
            // The file entity is saved before the DiveFile that links it to the dive, so the link
            // refers to a stored file.
            update(f.getFile());
            update(f);
        }

        if ( updateAllMonitors ) {
            updateFeatures(d.getFeatures());
        }

        // Runs after every save, including the monitor-less ones from renumbering, so site and
        // location tables are pruned each time.
        cleanUpUnboundSites(d.getLogbook());
        return d;
    }

    /**
     * Saves the monitor, and for depth, temperature and heart-rate monitors also each trend
     * sample. m.getClass().isAssignableFrom(X) is true when m's class is X or a supertype of X, so
     * each of these exact classes lands in its own branch. A monitor of any other class is
     * returned without being saved.
     */
    @Override
    public AbstractMonitor updateFeature(AbstractMonitor m) {

        if (m.getClass().isAssignableFrom(DepthMonitor.class)) {
            update(m);
            Collection<DepthTrendParam> trend = ((DepthMonitor)m).getDepthTrend();
            for (DepthTrendParam key : trend) {
                update(key);
            }
        } else if (m.getClass().isAssignableFrom(TempMonitor.class)) {
            update(m);
            Collection<TempTrendParam> trend = ((TempMonitor)m).getWaterTempTrend();
            for (TempTrendParam key : trend) {
                update(key);
            }
        } else if (m.getClass().isAssignableFrom(HeartRateMonitor.class)) {
            update(m);
            Collection<HeartRateTrendParam> trend = ((HeartRateMonitor)m).getHeartRateTrend();
            for (HeartRateTrendParam key : trend) {
                update(key);
            }
        } else if (m.getClass().isAssignableFrom(AirMonitor.class)) {
            update(m);
        } else if (m.getClass().isAssignableFrom(SystemMonitor.class)) {
            update(m);
        } else if (m.getClass().isAssignableFrom(FitnessMonitor.class)) {
            update(m);
        }

        return m;
    }

    /**
     * Saves each monitor in turn with updateFeature.
     */
    @Override
    public void updateFeatures(Collection<AbstractMonitor> features) {
        for (AbstractMonitor m : features) {
            updateFeature(m);
        }

    }

    /**
     * Runs one query per monitor type, six in all, and collects the monitors found in a fixed
     * order: depth, temperature, air, heart rate, system, fitness. A dive with none gives an empty
     * list, never null.
     */
    @Override
    public Collection<AbstractMonitor> getFeatures(Dive dive) {

        Collection<AbstractMonitor> features = new ArrayList<AbstractMonitor>();

        AbstractMonitor depthMonitor = null;
        depthMonitor = getFeature(dive, DepthMonitor.class);
        if (depthMonitor != null) {
            features.add(depthMonitor);
        }
        AbstractMonitor tempMonitor = null;
        tempMonitor = getFeature(dive, TempMonitor.class);
        if (tempMonitor != null) {
            features.add(tempMonitor);
        }
        AbstractMonitor airMonitor = null;
        airMonitor = getFeature(dive, AirMonitor.class);
        if (airMonitor != null) {
            features.add(airMonitor);
        }

        AbstractMonitor heartRateMonitor = null;
        heartRateMonitor = getFeature(dive, HeartRateMonitor.class);
        if (heartRateMonitor != null) {
            features.add(heartRateMonitor);
        }

        AbstractMonitor systemMonitor = null;
        systemMonitor = getFeature(dive, SystemMonitor.class);
        if (systemMonitor != null) {
            features.add(systemMonitor);
        }

        AbstractMonitor fitnessMonitor = null;
        fitnessMonitor = getFeature(dive, FitnessMonitor.class);
        if (fitnessMonitor != null) {
            features.add(fitnessMonitor);
        }
        return features;
    }

    /**
     * The raw cast lets one method query the DAO of whichever monitor class is passed. It takes
     * the first row whose dive_id equals the dive's id and points it back at the given dive
     * object. Returns null when no row exists; a SQLException becomes a RuntimeException.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public AbstractMonitor getFeature(Dive dive, Class<?> clazz) {
        try {
            QueryBuilder<? extends AbstractMonitor, Integer> builder = null;
            AbstractMonitor monitor = null;
            builder = getDao((Class) clazz).queryBuilder();
            builder.where().eq("dive_id", dive.getId());
            monitor = builder.queryForFirst();
            if (monitor != null) {
                monitor.setDive(dive);
            }
            return monitor;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds only incoming dives that DiveImportComparator finds equal to no dive already in the
     * logbook, and returns how many were added; null input gives 0. For example, if the logbook
     * holds a 3000 ms dive and the input has that dive with the same depths plus a 4000 ms dive,
     * only the second is added and 1 is returned. Incoming dives are not compared with each other,
     * so a dive repeated in the input is added each time.
     */
    @Override
    public int updateLogbook(Logbook l, Collection<Dive> dives) {
        if (dives == null) {
            return 0;
        }

        Collection<Dive> imports = new ArrayList<Dive>();
        DiveImportComparator c = new DiveImportComparator();
        // Snapshot of the stored dives taken before any import, so new dives are never matched
        // against one another.
        List<Dive> existing = new ArrayList<Dive>(l.getDives());
        for (Dive importD : dives) {

            // dive is new
            if (existing.size() == 0) {
                imports.add(importD);
                continue;
            }

            boolean match = false;
            for (Dive existingD : existing) {
                if (c.compare(importD, existingD) == 0) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                imports.add(importD);
            }
        }

        if (!imports.isEmpty()) {
            // The first pass saves each dive with its monitors so that it gets an id. The second
            // pass stores its binary files under that id and saves it again without monitors.
            for (Dive importD : imports) {
                importD.setLogbook(l);

                Log.d(getClass().getName(), "Pre updateDive(d) dive " + importD.getDiveTime() + "ms, id " + importD.getId());
                updateDive(importD);
                Log.d(getClass().getName(), "Post updateDive(d) dive " + importD.getDiveTime() + "ms, id " + importD.getId());

            }

            for (Dive d : imports) {
                for (DiveFile diveFile : d.getFiles()) {
                    FileUtils.persistBinaryFile(d.getId(), diveFile.getFile());
                }

                updateDive(d, false);
            }
            // Refreshes the logbook from the database before renumbering, so the renumbering works
            // on the stored dives.
            getDao(Logbook.class).refresh(l);
            updateLogbook(l);
            // Sent only when at least one dive was added.
            notifyStateChanged(UserService.class);
        }

        return imports.size();
    }

    @Override
    public boolean hasUsbDcTypeDive(Dive d) {
        boolean hasUsbDc = false;
        if (d != null) {
            if (TCUtils.getDeviceType(d.getDevice().getType().getName()) == 36 ||
                    TCUtils.getDeviceType(d.getDevice().getType().getName()) == 32 ||
                    TCUtils.getDeviceType(d.getDevice().getType().getName()) == 38) {
                hasUsbDc = true;
            }
            Log.d(getClass().getName(), "USB dive computer: " + hasUsbDc );
        }
        return hasUsbDc;
    }

    /**
     * Used only to test for 0, meaning the same dive. Dive time, average depth and maximum depth
     * are compared in turn, so only dives equal in all three give 0.
     */
    class DiveImportComparator implements Comparator<Dive> {

        @Override
        public int compare(Dive d1, Dive d2) {
            // A dive without a depth monitor uses Double.MIN_VALUE, the smallest positive double,
            // for both depths, so two such dives tie on depth.
            DepthMonitor dm1 = (DepthMonitor) d1.getFeature(DepthMonitor.class);
            DepthMonitor dm2 = (DepthMonitor) d2.getFeature(DepthMonitor.class);
            double max1 = dm1 != null ? dm1.getMaxDepth() : Double.MIN_VALUE;
            double max2 = dm2 != null ? dm2.getMaxDepth() : Double.MIN_VALUE;
            double avg1 = dm1 != null ? dm1.getAvgDepth() : Double.MIN_VALUE;
            double avg2 = dm2 != null ? dm2.getAvgDepth() : Double.MIN_VALUE;

            // For example, with equal dive times and average depths of 12.5 and 12.0, z = 0.5 and
            // the result is 1.
            double z = (d1.getDiveTime() - d2.getDiveTime());
            if (z == 0) {
                z = (avg1 - avg2);
            }
            if (z == 0) {
                z = (max1 - max2);
            }

            if (z < 0) {
                return -1;
            }
            if (z > 0) {
                return 1;
            }
            return 0;
        }

    }

    /**
     * First deletes every site whose id is not among the non-null site_id values of any dive. Then
     * it finds locations whose left join to sites has no site rows, deletes the user locations
     * pointing at them, and then deletes the locations themselves. Any SQLException is rethrown as
     * a RuntimeException.
     */
    private void cleanUpUnboundSites(Logbook l) {
        try {
            QueryBuilder<Site, Integer> siteBuilder = getDao(Site.class).queryBuilder();
            QueryBuilder<Dive, Integer> diveBuilder = getDao(Dive.class).queryBuilder();

            // Delete sites no dive refers to
            diveBuilder.distinct().selectColumns("site_id");
            diveBuilder.where().isNotNull("site_id");

            siteBuilder.where().not().in("id", diveBuilder);

            siteBuilder.prepareStatementString();
            deleteAll(siteBuilder.query());

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        try {
            // Delete locations without sites, together with their user locations
            QueryBuilder<Site, Integer> siteBuilder = getDao(Site.class).queryBuilder();
            QueryBuilder<Location, Integer> locBuilder = getDao(Location.class).queryBuilder();
            locBuilder.leftJoin(siteBuilder);
            locBuilder.groupBy("id");
            // count(site.id) counts only joined site rows, so a location with no sites gives 0
            // even though the left join keeps one row for it.
            locBuilder.having("count(site.id) = 0");
            List<Location> query = locBuilder.query();

            QueryBuilder<UserLocation, Integer> userLocBuilder = getDao(UserLocation.class).queryBuilder();
            userLocBuilder.where().in("location_id", query);
            // User locations are deleted first, before the locations they reference.
            deleteAll(userLocBuilder.query());
            deleteAll(query);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }
}
