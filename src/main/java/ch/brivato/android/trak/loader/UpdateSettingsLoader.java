/*
 * Saves user settings through UserService on a loader thread as soon as the loader is constructed.
 * Any Throwable from the update is caught and returned in the Dto with the original settings, so
 * callers check isSuccess instead of catching exceptions.
 */
package ch.brivato.android.trak.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import ch.brivato.android.trak.service.UserService;
import ch.brivato.cplib.persistence.entity.Settings;

public class UpdateSettingsLoader extends AsyncTaskLoader<UpdateSettingsLoader.Dto> {

	public class Dto {
		Settings settings;
		Throwable error;

		public Dto(Settings settings) {
			this(settings, null);
		}

		public Dto(Settings settings, Throwable error) {
			this.settings = settings;
			this.error = error;
		}

		public Settings getSettings() {
			return settings;
		}

		public Throwable getError() {
			return error;
		}

		public boolean isSuccess() {
			return error == null;
		}
	}

	private UserService userService;
	private Settings settings;

	public UpdateSettingsLoader(Context context, UserService userService, Settings settings) {
		super(context);

		this.userService = userService;
		this.settings = settings;

		forceLoad();
	}

	@Override
	public Dto loadInBackground() {
		// Stays the settings that were passed in when updateSettings throws; otherwise it is
		// replaced by what updateSettings returns.
		Settings result = settings;
		Throwable error = null;

		try {
			result = userService.updateSettings(settings);

		} catch (Throwable e) {
			error = e;
			Log.w(getClass().getName(), "User not updated", error);
		}

		return new Dto(result, error);
	}

}
