/*
 * Saves an edited dive on a loader thread, then collects the locations and sites known to the
 * current user. loadInBackground updates the dive, adds the dive's location to the user when there
 * is one, then gathers every user location with its sites into a Dto. Any Throwable is caught and
 * returned in the Dto instead of being thrown.
 */
package ch.brivato.android.trak.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import ch.brivato.android.trak.service.DiveService;
import ch.brivato.android.trak.service.UserService;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.Location;
import ch.brivato.cplib.persistence.entity.Site;
import ch.brivato.cplib.persistence.entity.User;
import ch.brivato.cplib.persistence.entity.UserLocation;

import java.util.ArrayList;
import java.util.Collection;

public class UpdateDiveLoader extends AsyncTaskLoader<UpdateDiveLoader.Dto> {

	public class Dto {
		Dive dive;
		Collection<Location> locations;
		Collection<Site> sites;
		/**
		 * Null on success; isSuccess tests only this field.
		 */
		Throwable error;

		public Dto(Dive dive, Collection<Location> locations, Collection<Site> sites) {
			this(dive, locations, sites, null);
		}

		public Dto(Dive dive, Collection<Location> locations, Collection<Site> sites, Throwable error) {
			this.dive = dive;
			this.error = error;
			this.locations = locations;
			this.sites = sites;
		}

		public Collection<Location> getLocations() {
			return locations;
		}

		public Collection<Site> getSites() {
			return sites;
		}

		public Dive getDive() {
			return dive;
		}

		public Throwable getError() {
			return error;
		}

		public boolean isSuccess() {
			return error == null;
		}
	}

	private DiveService diveService;
	private UserService userService;
	private Dive dive;

	public UpdateDiveLoader(Context context, DiveService diveService, UserService userService, Dive dive) {
		super(context);

		this.diveService = diveService;
		this.userService = userService;
		this.dive = dive;

		forceLoad();
	}

	@Override
	public Dto loadInBackground() {
		// These defaults keep the Dto usable on failure: the original dive and two empty, non-null
		// lists, which may be partly filled if the error came during the gathering loop.
		Dive result = dive;
		Collection<Location> locations = new ArrayList<Location>();
		Collection<Site> sites = new ArrayList<Site>();
		Throwable error = null;

		try {
			result = diveService.updateDive(dive, false);
			Log.d(getClass().getName(), "dive.getStart().getTime() " + dive.getStart().getTime());

			// A dive's location is added to the current user only when its site has one, and this
			// happens before the list is read, so the new location shows up in the result.
			if (result.getSite() != null && result.getSite().getLocation() != null) {
				Log.d(getClass().getName(), "dive.getSite() " + dive.getSite().getName());
				User currentUser = userService.getCurrent();
				userService.addUserLocation(currentUser, result.getSite().getLocation());
			}

			for (UserLocation loc : userService.getCurrent().getLocations()) {
				if (loc.getLocation() != null) {
					Location l = loc.getLocation();
					locations.add(l);
					// Sites of all user locations are merged into one collection; duplicates
					// across locations are not removed.
					sites.addAll(l.getSites());
				}
			}

		} catch (Throwable e) {
			error = e;
			Log.w(getClass().getName(), "Dive not updated", error);
		}

		return new Dto(result, locations, sites, error);
	}

}
