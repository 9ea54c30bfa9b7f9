/*
 * Stands in for the user service with an in-memory MockDb that holds one user. Reads and login
 * return that user; updateUser stores its argument and returns what MockDb then gives back. The
 * other writes return their input unchanged or do nothing, createUser and addUserLocation return
 * null, and sync is never reported as pending. setOrmSpecification passes the same specification
 * on to the three default services it holds.
 */
package ch.brivato.android.trak.service;

import ch.brivato.android.core.database.OrmSpecification;
import ch.brivato.android.core.service.AbstractService;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.Address;
import ch.brivato.cplib.persistence.entity.Location;
import ch.brivato.cplib.persistence.entity.Person;
import ch.brivato.cplib.persistence.entity.Settings;
import ch.brivato.cplib.persistence.entity.User;
import ch.brivato.cplib.persistence.entity.UserLocation;

public class UserServiceMock extends AbstractService implements UserService {

	/**
	 * Default service instances held by the mock; each receives the ORM specification in
	 * setOrmSpecification.
	 */
	private MasterDataService masterDataService = new MasterDataServiceDefault();
	private DiveService diveService = new DiveServiceDefault();
	private UserService userService = new UserServiceDefault();

    MockDb mockDb = new MockDb();

    @Override
    public void setOrmSpecification(final OrmSpecification ormSpec) {
        // The base class gets the specification first, then each held service gets the same object
        // through a cast to AbstractService.
        super.setOrmSpecification(ormSpec);
        ((AbstractService) masterDataService).setOrmSpecification(ormSpec);
        ((AbstractService) diveService).setOrmSpecification(ormSpec);
        ((AbstractService) userService).setOrmSpecification(ormSpec);
    }

    @Override
    public User getCurrent() {
        return mockDb.getUser();
    }

    @Override
    public User refreshCurrent() {
        return mockDb.getUser();
    }

    @Override
    public User createUser(String firstName, String lastName) {
        return null;
    }

    @Override
    public User updateUser(final User user) {
        // Both updateUser overloads just replace the stored user; the logbook flag has no effect.
        mockDb.setUser(user);
        return mockDb.getUser();
    }

    @Override
    public User updateUser(final User user, final boolean updateUserLogbooks) {
        mockDb.setUser(user);
        return mockDb.getUser();
    }

    @Override
    public Address updateAddress(final Address address) {
        return address;
    }

    @Override
    public Person updatePerson(final Person person) {
        return person;
    }

    @Override
    public Settings updateSettings(final Settings settings) {
        return settings;
    }

    @Override
    public Settings updateSettings(final Settings settings, boolean metric) {
        // The metric flag is ignored and the settings come back unchanged.
        return updateSettings(settings);
    }

    @Override
    public void updateSyncUserData(final boolean data) {

    }

    @Override
    public boolean isSyncUserDataPending() {
        return false;
    }

    @Override
    public User loginUser(final String username, final String password) {
        return getCurrent();
    }

    @Override
    public void logoutUser() {
    }

    @Override
    public UserLocation addUserLocation(final User user, final Location location) {
        return null;
    }

}
