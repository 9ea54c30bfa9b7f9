/*
 * Keeps the single current user in memory, loaded on demand from the first User row, and writes
 * users, persons, addresses, settings, locations and the system sync flag through the inherited
 * DAO helpers. getCurrent fills the volatile cache under a lock; refreshCurrent, logoutUser,
 * updateUser and every state-change callback clear it, so the next read goes back to the database.
 * While loading, each dive gets a LazyFeatureCollection bound to the dive service held at that
 * moment. Unit settings are filled from master-data lookups by unit name, as a metric or an
 * imperial set.
 */
package ch.brivato.android.trak.service;

import android.util.Log;

import ch.brivato.android.core.service.AbstractService;
import ch.brivato.android.trak.util.LazyFeatureCollection;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.Address;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.EntityObject;
import ch.brivato.cplib.persistence.entity.Location;
import ch.brivato.cplib.persistence.entity.Logbook;
import ch.brivato.cplib.persistence.entity.Person;
import ch.brivato.cplib.persistence.entity.Settings;
import ch.brivato.cplib.persistence.entity.User;
import ch.brivato.cplib.persistence.entity.UserLocation;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

public class UserServiceDefault extends EntityService implements UserService {

    /**
     * Cached current user; null means not loaded yet. It is volatile so the unlocked first read in
     * getCurrent sees a fully published reference.
     */
    private volatile User current;

    private MasterDataService masterDataService;
    private DiveService diveService;

    /**
     * Setter injection. Every unit lookup in createUser and updateSettings goes through this
     * service.
     */
    public void setMasterDataService(MasterDataService masterDataService) {
        this.masterDataService = masterDataService;
    }

    public MasterDataService getMasterDataService() {
        return masterDataService;
    }

    /**
     * Read by loadCurrent for the lazy feature collections and by updateUser to write the logbook.
     */
    public void setDiveService(DiveService diveService) {
        this.diveService = diveService;
    }

    public DiveService getDiveService() {
        return diveService;
    }

    @Override
    public User createUser(final String firstName, final String lastName) {

        // Builds an unsaved user with a person, one empty logbook and metric settings. No DAO call
        // happens here, so saving it is up to the caller, for example through updateUser. The six
        // unit lookups are the same as updateSettings(settings, true).
        final User user = new User();

        // person
        final Person person = new Person(firstName, lastName);
        user.setPerson(person);

        // create initially logbook
        user.addToLogbooks(new Logbook());

        // create initially settings
        final Settings settings = new Settings();
        settings.setMetric(true);
        settings.setDepthUom(this.getMasterDataService().getUom("Meter"));
        settings.setPressureUom(this.getMasterDataService().getUom("Bar"));
        settings.setTemperatureUom(this.getMasterDataService().getUom("Degree Celsius"));
        settings.setVolumeUom(this.getMasterDataService().getUom("Liter"));
        settings.setWeightUom(this.getMasterDataService().getUom("Kilogram"));
        settings.setHeightUom(this.getMasterDataService().getUom("Centimeter"));
        user.setSettings(settings);

        return user;
    }

    @Override
    public User getCurrent() {
        // Double-checked locking. The volatile field is read once into a local on the fast path,
        // then read again under the lock, so two threads arriving together load only once. If no
        // User row exists, loadCurrent returns null, the cache stays empty and every later call
        // queries again.
        User result = current;
        if (result == null) {
            synchronized (this) {
                result = current;
                if (result == null) {
                    result = loadCurrent();
                    current = result;
                }
            }
        }
        return result;
    }

    @Override
    public User refreshCurrent() {
        // Clearing first forces getCurrent to take the locked path and reload.
        current = null;
        return getCurrent();
    }

    /**
     * Takes whatever row queryForFirst returns, then replaces each logbook's dives and the user's
     * logbooks with plain ArrayList copies, and gives every dive a LazyFeatureCollection.
     * SQLException is rethrown unchecked.
     */
    private User loadCurrent() {
        try {
            final User user = (User) getDao(User.class).queryBuilder().queryForFirst();

            if (user != null) {
                final Collection<Logbook> logbooks = new ArrayList<Logbook>();
                for (final Logbook logbook : user.getLogbooks()) {
                    final Collection<Dive> dives = new ArrayList<Dive>();
                    for (Dive dive : logbook.getDives()) {
                        dive.setFeatures(new LazyFeatureCollection(dive, diveService));
                        dives.add(dive);
                    }
                    logbook.setDives(dives);
                    logbooks.add(logbook);
                }
                // A user with no logbooks gets one new, unsaved logbook, so a loaded user always
                // has at least one; it is written only when updateUser runs with logbooks enabled.
                if (logbooks.isEmpty()) {
                    user.addToLogbooks(new Logbook());
                }
                else {
                    user.setLogbooks(logbooks);
                }
            }

            return user;
        } catch(SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public User updateUser(final User user) {
        // Same as updateUser(user, true), so the current logbook is written too.
        return updateUser(user, true);
    }

    @Override
    public User updateUser(final User user, final boolean updateUserLogbooks) {
        // All writes run in one DAO batch call, in this order: person (with its address),
        // settings, the user row, then for each location the Location through master data and then
        // the UserLocation row. The logbook is written only when the flag is true and the user has
        // one. Listeners of UserService are notified before the batch returns.
        User saved = (User) getDao(User.class).callBatchTasks(new Callable<User>() {
            @Override
            public User call() throws SQLException {
                updatePerson(user.getPerson());
                updateSettings(user.getSettings());
                update(user);
                for(UserLocation location : user.getLocations()) {
                    getMasterDataService().updateLocation(location.getLocation());
                    update(location);
                }
                if (updateUserLogbooks) {
                    if (user.getLogbook() != null) {
                        getDiveService().updateLogbook(user.getLogbook());
                    }
                }
                notifyStateChanged(UserService.class);
                return user;
            }
        });
        // If the saved user equals the cached one, the reloaded instance is returned in its place.
        // Otherwise the caller's own object comes back and the cache is dropped, as the bridge
        // skips the sender, so the next read loads what was saved. This runs after the
        // transaction: a reload inside it, waiting for getCurrent's lock, could deadlock with a
        // getCurrent that holds the lock and waits for the database.
        if (saved.equals(current)) {
            return refreshCurrent();
        }
        current = null;
        return saved;
    }

    @Override
    public Address updateAddress(final Address address) {
        return (Address) update(address);
    }

    @Override
    public Person updatePerson(final Person person) {
        // The address is written before the person; a null address is skipped and only the person
        // is updated.
        if (person.getAddress() != null) {
            updateAddress(person.getAddress());
        }
        return (Person) update(person);
    }

    @Override
    public Settings updateSettings(final Settings settings, final boolean metric) {
        // The metric argument replaces the flag stored in the settings, and all six units are
        // overwritten by lookups by name. With false, for example, depth becomes "Feet" and
        // pressure "Pound-force per square inch". The settings are then persisted.
        Log.d(getClass().getName(), "metric: " + metric);
        settings.setMetric(metric);
        if (metric) {
            settings.setDepthUom(this.getMasterDataService().getUom("Meter"));
            settings.setPressureUom(this.getMasterDataService().getUom("Bar"));
            settings.setTemperatureUom(this.getMasterDataService().getUom("Degree Celsius"));
            settings.setVolumeUom(this.getMasterDataService().getUom("Liter"));
            settings.setWeightUom(this.getMasterDataService().getUom("Kilogram"));
            settings.setHeightUom(this.getMasterDataService().getUom("Centimeter"));
        }
        else {
            settings.setDepthUom(this.getMasterDataService().getUom("Feet"));
            settings.setPressureUom(this.getMasterDataService().getUom("Pound-force per square inch"));
            settings.setTemperatureUom(this.getMasterDataService().getUom("Degree Fahrenheit"));
            settings.setVolumeUom(this.getMasterDataService().getUom("Cubic Feet"));
            settings.setWeightUom(this.getMasterDataService().getUom("Pound"));
            settings.setHeightUom(this.getMasterDataService().getUom("Feet Inch"));
        }
        return (Settings) update(settings);
    }

    @Override
    public Settings updateSettings(final Settings settings) {
        // Reapplies the unit set that matches the stored flag, so any unit changed by hand is
        // reset to that set's default before saving.
        return updateSettings(settings, settings.isMetric());
    }

    @Override
    public void updateSyncUserData(boolean syncPending) {
        // Only the first System row is changed. If the query fails, the stack trace is printed and
        // nothing is written; if there is no row, nothing is written either.
        QueryBuilder<EntityObject, Integer> builder =
                getDao(ch.brivato.cplib.persistence.entity.System.class).queryBuilder();
        ch.brivato.cplib.persistence.entity.System system = null;
        try {
            system = (ch.brivato.cplib.persistence.entity.System) builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (system != null) {
            system.setSyncPending(syncPending);
            update(system);
        }
    }

    @Override
    public boolean isSyncUserDataPending() {
        QueryBuilder<EntityObject, Integer> builder =
                getDao(ch.brivato.cplib.persistence.entity.System.class).queryBuilder();
        ch.brivato.cplib.persistence.entity.System system = null;
        try {
            system = (ch.brivato.cplib.persistence.entity.System) builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reports false both when no System row exists and when the query failed.
        return system != null ? system.getSyncPending() : false;
    }

    @Override
    public User loginUser(final String username, final String password) {
        // Username and password are not used; the result is the same user getCurrent gives, loaded
        // on first use.
        return getCurrent();
    }

    @Override
    public void logoutUser() {
        // Only the cache is dropped; the next getCurrent loads the first User row again.
        current = null;
    }

    @Override
    public synchronized UserLocation addUserLocation(final User user, final Location location) {
        final Location storedLocation = masterDataService.updateLocation(location);
        final UserLocation userLocation = new UserLocation(storedLocation);
        user.addToLocations(userLocation);
        updateUser(user, false);
        return userLocation;
    }

    @Override
    protected void onStateChanged(final AbstractService service) {
        // After the base handling, the cached user is reloaded at once instead of waiting for the
        // next read.
        super.onStateChanged(service);
        refreshCurrent();
    }

}
