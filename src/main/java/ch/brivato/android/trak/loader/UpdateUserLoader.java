/*
 * Saves a user through UserService on a loader thread, starting as soon as the loader is
 * constructed. Failures are caught and carried in the Dto, whose user is then the one passed in.
 */
package ch.brivato.android.trak.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import ch.brivato.android.trak.service.UserService;
import ch.brivato.cplib.persistence.entity.User;

public class UpdateUserLoader extends AsyncTaskLoader<UpdateUserLoader.Dto> {

	public class Dto {
		User user;
		Throwable error;

		public Dto(User user) {
			this(user, null);
		}

		public Dto(User user, Throwable error) {
			this.user = user;
			this.error = error;
		}

		public User getUser() {
			return user;
		}

		public Throwable getError() {
			return error;
		}

		public boolean isSuccess() {
			return error == null;
		}
	}

	private UserService userService;
	private User user;

	public UpdateUserLoader(Context context, UserService userService, User user) {
		super(context);

		this.userService = userService;
		this.user = user;

		forceLoad();
	}

	@Override
	public Dto loadInBackground() {
		User result = user;
		Throwable error = null;

		try {
			// Whatever this call returns replaces the input user in the Dto; isSuccess is true
			// only when no Throwable was caught.
			result = userService.updateUser(user, false);

		} catch (Throwable e) {
			error = e;
			Log.w(getClass().getName(), "User not updated", error);
		}

		return new Dto(result, error);
	}

}
