/*
 * Builds a sample user together with its unit settings, one device, two locations with three sites
 * each, and a logbook of generated dives. With the no-argument constructor every object is built
 * in memory only. With the Config constructor, dbTest is on, so each piece is first looked up
 * through the master data, user and dive services and stored through them when missing. Dive
 * contents are random: site choice, day, duration, depths, temperatures and oxygen mix, with depth
 * and temperature trends sampled every 4000 ms between the dive's start and end.
 */
package ch.brivato.android.trak.service;

import ch.brivato.android.core.util.Config;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.AbstractMonitor;
import ch.brivato.cplib.persistence.entity.AirMonitor;
import ch.brivato.cplib.persistence.entity.DepthMonitor;
import ch.brivato.cplib.persistence.entity.DepthTrendParam;
import ch.brivato.cplib.persistence.entity.Device;
import ch.brivato.cplib.persistence.entity.DeviceType;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.DiveModeType;
import ch.brivato.cplib.persistence.entity.Location;
import ch.brivato.cplib.persistence.entity.Logbook;
import ch.brivato.cplib.persistence.entity.Person;
import ch.brivato.cplib.persistence.entity.Settings;
import ch.brivato.cplib.persistence.entity.Site;
import ch.brivato.cplib.persistence.entity.TempMonitor;
import ch.brivato.cplib.persistence.entity.TempTrendParam;
import ch.brivato.cplib.persistence.entity.Uom;
import ch.brivato.cplib.persistence.entity.User;
import ch.brivato.cplib.persistence.entity.UserLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MockDb {
	/**
	 * Static, so every MockDb instance shares one user; getUser builds it on first use and setUser
	 * replaces it.
	 */
	private static User user;
	private boolean dbTest = false;
	private MasterDataService masterDataService;
	private DiveService diveService;
	private UserService userService;

	public MockDb() {
	}

	/**
	 * Fetches the three services as beans by name and turns on dbTest, which switches every create
	 * method from plain objects to service lookups and saves.
	 */
	public MockDb(Config config) {
		masterDataService = (MasterDataService) config.getBean("masterDataService");
		diveService = (DiveService) config.getBean("diveService");
		userService = (UserService) config.getBean("userService");
		dbTest = true;
	}

	public User getUser() {
		if (user == null) {
			user = createUser();
		}
		return user;
	}

	public void setUser(User u) {
		user = u;
	}

	/**
	 * Creates a user.
	 * 
	 * @return the user.
	 */
	public User createUser() {
		User user = new User();

		Person person = new Person("Alex", "Sampleman");
		user.setPerson(person);

		Settings settings = new Settings();
		settings.setMetric(true);
		// In dbTest mode the units are read from master data by name and are null when no unit
		// with that name is stored; otherwise fresh in-memory Uom objects are built.
		settings.setDepthUom(dbTest ? masterDataService.getUom("Meter") : new Uom("Meter", "m"));
		settings.setPressureUom(dbTest ? masterDataService.getUom("Bar") : new Uom("Bar", "bar"));
		settings.setTemperatureUom(dbTest ? masterDataService.getUom("Degree Celsius") : new Uom("Degree Celsius", "\u00b0C"));
		settings.setVolumeUom(dbTest ? masterDataService.getUom("Liter") : new Uom("Liter", "l"));
		settings.setWeightUom(dbTest ? masterDataService.getUom("Kilogram") : new Uom("Kilogram", "kg"));

		user.setSettings(settings);

		// In dbTest mode the logbook is attached to the user returned by updateUser, while this
		// method still returns the local user object.
		createLogbook(dbTest ? userService.updateUser(user) : user);

		return user;
	}

	private Device createDevice(long deviceId) {
		Device device = null;
		if (dbTest) {
			device = masterDataService.getDevice(deviceId);
		}

		if (device == null) {
			device = new Device();
			device.setDeviceId(1);

			device.setType(null);
			if (dbTest) {
				// The sample device type is looked up by name first and created only if absent, so
				// repeated runs reuse a single stored type.
				device.setType(masterDataService.getDeviceType("Example only - Do not use"));
			}
			if (device.getType() == null) {
				if (dbTest) {
					device.setType(masterDataService.updateDeviceType(new DeviceType("Example only - Do not use")));
				} else {
					device.setType(new DeviceType("Example only - Do not use"));
				}
			}

			if (dbTest) {
				masterDataService.updateDevice(device);
			}
		}
		return device;
	}

	private AbstractMonitor createDepthMonitor(Date start, Date end) {
		DepthMonitor depthMonitor = new DepthMonitor();

		Uom uom = null;
		if (dbTest) {
			uom = masterDataService.getUom("Meter");
		}
		if (uom == null) {
			if (dbTest) {
				uom = masterDataService.updateUom(new Uom("Meter", "m"));
			} else {
				uom = new Uom("Meter", "m");
			}
		}
		// Maximum depth is a random value below 40, raised to at least 5 and truncated to an int,
		// so it lies in 5..39; the average is half of it, e.g. 30 gives 15.0.
		depthMonitor.setMaxDepth((int) Math.max(5D, Math.random() * 40D));
		depthMonitor.setMaxDepthUom(uom);
		depthMonitor.setAvgDepth(depthMonitor.getMaxDepth() / 2D);
		depthMonitor.setAvgDepthUom(uom);

		// The dive duration in milliseconds is cast to int; createDive keeps it under 45 minutes,
		// about 2,700,000 ms, which fits.
		int diffMs = (int) (end.getTime() - start.getTime());
		Date date = start;
		// One sample every 4000 ms starting at start, e.g. a 10-minute dive (600000 ms) gives 150
		// samples, each with a random depth below the maximum.
		for (int i = 0; i < diffMs; i += 4000) {
			DepthTrendParam dtp = new DepthTrendParam(date, depthMonitor.getMaxDepth() * Math.random(), uom);
			depthMonitor.addToDepthTrend(dtp);
			date = new Date(date.getTime() + 4000);
		}
		return depthMonitor;
	}

	private AbstractMonitor createTempMonitor(Date start, Date end) {
		TempMonitor tempMonitor = new TempMonitor();

		Uom uom = null;
		if (dbTest) {
			uom = masterDataService.getUom("Degree Celsius");
		}
		if (uom == null) {
			if (dbTest) {
				uom = masterDataService
				.updateUom(new Uom("Degree Celsius", "\u00b0C"));
			} else {
				uom = new Uom("Degree Celsius", "\u00b0C");
			}
		}

		// Air temperature lies in 5..35 and maximum water temperature in 12..35; the minimum is
		// drawn below the maximum and raised to at least 1.
		tempMonitor.setAirTemp((short) Math.max(5D, Math.random() * 36D));
		tempMonitor.setAirTempUom(uom);
		tempMonitor.setMaxTemp((short) Math.max(12D, Math.random() * 36D));
		tempMonitor.setMaxTempUom(uom);
		tempMonitor.setMinTemp((short) Math.max(1D, Math.random() * tempMonitor.getMaxTemp()));
		tempMonitor.setMinTempUom(uom);

		int diffMs = (int) (end.getTime() - start.getTime());
		Date date = start;
		for (int i = 0; i < diffMs; i += 4000) {
			TempTrendParam ttp = new TempTrendParam(date, tempMonitor.getMaxTemp() * Math.random(), uom);
			tempMonitor.addToWaterTempTrend(ttp);
			date = new Date(date.getTime() + 4000);
		}

		return tempMonitor;
	}

	private AbstractMonitor createAirMonitor(Date start, Date end) {
		AirMonitor airMonitor = new AirMonitor();

		// Oxygen mixture is a random value below 100, raised to at least 12 and truncated, so it
		// lies in 12..99.
		airMonitor.setO2mixture((int) Math.max(12D, Math.random() * 100D));

		return airMonitor;
	}

	private Location createLocation(String locationName, String siteName1, String siteName2, String siteName3) {
		Location location = null;
		if (dbTest) {
			location = masterDataService.getLocation(locationName);
		}
		if (location == null) {
			location = new Location();

			location.setName(locationName);

			Site site1 = new Site();
			site1.setName(siteName1);
			// Both GPS coordinates are the int sum of the location and site name hash codes, which
			// wraps on overflow and gives the same values for the same names on every run.
			site1.setGpsX(locationName.hashCode() + siteName1.hashCode());
			site1.setGpsY(locationName.hashCode() + siteName1.hashCode());
			location.addToSites(site1);

			Site site2 = new Site();
			site2.setName(siteName2);
			site2.setGpsX(locationName.hashCode() + siteName2.hashCode());
			site2.setGpsY(locationName.hashCode() + siteName2.hashCode());
			location.addToSites(site2);

			Site site3 = new Site();
			site3.setName(siteName3);
			site3.setGpsX(locationName.hashCode() + siteName3.hashCode());
			site3.setGpsY(locationName.hashCode() + siteName3.hashCode());
			location.addToSites(site3);

			if (dbTest) {
				// updateLocation saves the location and then each of its three sites.
				masterDataService.updateLocation(location);
			}
		}
		return location;
	}

	private Logbook createLogbook(User u) {
		Device device = createDevice(1);
		Location location1 = createLocation("Australia", "Cod Hole", "Flinders Reef", "Fish Rock Cave");
		Location location2 = createLocation("Maledives", "Banana Reef", "Broken Rock", "Cocoa Corner");

		u.addToLocations(dbTest ? userService.addUserLocation(u, location1) : new UserLocation(location1));
		u.addToLocations(dbTest ? userService.addUserLocation(u, location2) : new UserLocation(location2));

		Logbook logbook = new Logbook();

		List<Dive> dives = new ArrayList<Dive>();
		int month = 0;
		// The loop runs once, with i equal to 0, so month becomes 1 and the single dive gets month
		// 7, which is August because Calendar months start at 0.
		for (int i = 0; i < 1; i++) {
			if ((i % 10) == 0) {
				month++;
			}
			dives.add(createDive(i, month + 6, device, location1, location2));
		}
		logbook.setDives(dives);

		u.addToLogbooks(logbook);

		UserLocation userLocation = new UserLocation(location1);
		u.addToLocations(userLocation);
		userLocation = new UserLocation(location2);
		u.addToLocations(userLocation);

		// Only in dbTest mode is the logbook saved, through the dive service, and the saved
		// instance is returned.
		if (dbTest) {
			logbook = diveService.updateLogbook(logbook);
			return logbook;
		} else {
			return logbook;
		}
	}

	private Dive createDive(int id, int month, Device device, Location location1, Location location2) {

		Site site = null;
		// Rounding a random value in 0..1 picks location 0 or 1; rounding random times 2 picks a
		// site index in 0..2, which relies on createLocation always adding three sites.
		int locationIx = (int) Math.round(Math.random());
		switch (locationIx) {
		case 0:
			int siteIx = (int) Math.round(Math.random() * 2);
			// Sites are copied into an ArrayList because the collection from getSites is read by
			// position here.
			site = new ArrayList<Site>(location1.getSites()).get(siteIx);
			break;
		case 1:
			siteIx = (int) Math.round(Math.random() * 2);
			site = new ArrayList<Site>(location2.getSites()).get(siteIx);
			break;
		}

		Dive dive = new Dive();
		if (!dbTest) {
			dive.setId(id);
		}
		dive.setDevice(device);
		dive.setSite(site);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MONTH, month);
		// The day is drawn from 0..30; with the default lenient Calendar, day 0 rolls back to the
		// last day of the previous month.
		calendar.set(Calendar.DAY_OF_MONTH, (int) (Math.random() * 31));
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		dive.setStart(calendar.getTime());
		Calendar endCalendar = (Calendar) calendar.clone();
		// The end keeps the start's date and hour, and only minute (0..44) and second (0..59)
		// change; since the start is at minute 0, second 0, the end never falls before it.
		endCalendar.set(Calendar.MINUTE, (int) (Math.random() * 45L));
		endCalendar.set(Calendar.SECOND, (int) (Math.random() * 60L));
		dive.setEnd(endCalendar.getTime());

		// In dbTest mode the dive mode is read from master data and is null if no "Scuba" entry
		// exists.
		dive.setDiveMode(dbTest ? masterDataService.getDiveModeType("Scuba") : new DiveModeType(
				"Scuba"));
		dive.addToFeatures(createDepthMonitor(dive.getStart(), dive.getEnd()));
		dive.addToFeatures(createTempMonitor(dive.getStart(), dive.getEnd()));
		dive.addToFeatures(createAirMonitor(dive.getStart(), dive.getEnd()));

		return dive;
	}

}
