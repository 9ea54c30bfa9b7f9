package ch.brivato.android.trak.service;

import ch.brivato.cplib.persistence.entity.Address;
import ch.brivato.cplib.persistence.entity.Location;
import ch.brivato.cplib.persistence.entity.Person;
import ch.brivato.cplib.persistence.entity.Settings;
import ch.brivato.cplib.persistence.entity.User;
import ch.brivato.cplib.persistence.entity.UserLocation;

/**
 * Service for handling user related tasks.
 */
public interface UserService {

	/**
	 * Get current user
	 * 
	 * @return the current user
	 */
	public User getCurrent();

	/**
	 * Create and add new user
	 * 
	 * @param username
	 * @param password
	 * @return new user
	 */
	public User createUser(String username, String password);

	/**
	 * Update the user
	 * 
	 * @param user
	 * @param validateEmail
	 * @return the updated user
	 */
	public User updateUser(User user, boolean validateEmail);

	/**
	 * Update the user to database
	 * 
	 * @param user
	 * @return the updated user
	 */
	public User updateUser(User user);

	/**
	 * Logout current user from this device.
	 */
	public void logoutUser();

	/**
	 * Login the user
	 * 
	 * @param username
	 * @param password
	 * @return the logged in user
	 */
	public User loginUser(String username, String password);

	/**
	 * Refresh current user from database
	 * 
	 * @return the refreshed user
	 */
	public User refreshCurrent();

	/**
	 * Update person to database
	 * 
	 * @param person
	 * @return the updated person
	 */
	public Person updatePerson(Person person);

	/**
	 * Update address to database
	 * 
	 * @param address
	 * @return the updated address
	 */
	public Address updateAddress(Address address);

	/**
	 * Update settings to database
	 * 
	 * @param settings
	 * @return the updated settings
	 */
	public Settings updateSettings(Settings settings);

	/**
	 * Update settings conditionally to database
	 * 
	 * @param settings
	 * @param syncUserData
	 * @return the updated settings
	 */
	public Settings updateSettings(Settings settings, boolean syncUserData);

	/**
	 * Update the status of sync user data
	 * 
	 * @param syncUserData
	 */
	public void updateSyncUserData(boolean syncUserData);

	/**
	 * Add a user location
	 * 
	 * @param user
	 * @param location
	 * @return the added user location
	 */
	public UserLocation addUserLocation(User user, Location location);

	/**
	 * Whether to sync user data or not
	 * 
	 * @return whether to sync user data or not
	 */
	public boolean isSyncUserDataPending();
}
