/*
 * Shows and edits the current user's profile (name, surname, two address lines, birthday, sex,
 * body weight and height, metric or imperial units, and a logbook number offset) and writes
 * changes back through background loaders. onCreateView inflates the layout once, wires every
 * input to the one OnActionAdapter, and then fills the fields in onUpdateView from the cached
 * user, person and address. Edits are committed when a field loses focus, when a radio button or
 * date is chosen, and for all fields in onStop. Each commit goes through saveSettings(int), which
 * validates the input, updates the cached entities and, if anything changed, starts an
 * UpdateUserLoader. A unit switch instead starts an UpdateSettingsLoader, and a finished user
 * update refreshes the status line and the per-field check icons.
 */
package ch.brivato.android.trak.fragment;

import android.app.DatePickerDialog;
import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import ch.brivato.android.core.action.ActionAdapter;
import ch.brivato.android.core.fragment.AbstractFragment;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.action.ActionSyncUserData;
import ch.brivato.android.trak.loader.UpdateSettingsLoader;
import ch.brivato.android.trak.loader.UpdateUserLoader;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.Address;
import ch.brivato.cplib.persistence.entity.Person;
import ch.brivato.cplib.persistence.entity.Settings;
import ch.brivato.cplib.persistence.entity.Uom;
import ch.brivato.cplib.persistence.entity.User;
import ch.brivato.cplib.util.DateUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UserSettingsFragment extends AbstractFragment {

	/**
	 * Used to look up units by name ("Kilogram", "Pound", "Centimeter", "Feet Inch"). Without it,
	 * getWeightMetric and getHeightMetric fall back to freshly built Uom objects.
	 */
	private MasterDataService masterDataService;
	/**
	 * The user, person and address fields are lazily filled caches that every edit writes into.
	 * They are cleared at the start of onCreateView, and user and address are replaced when a user
	 * update succeeds.
	 */
	private User user;
	private Person person;
	private Address address;
	private OnActionAdapter actionAdapter;
	private DatePickerFragment dateFragment;
	/**
	 * The birthday currently being edited. It is created when the layout is first inflated, loaded
	 * from the person in onUpdateView, and replaced by onDateSet; saveSettings compares it against
	 * the stored birthday.
	 */
	private Calendar birthCal;
	/**
	 * Post-incremented on every update request, so the first request uses loader id 0, the next 1,
	 * and so on; no two requests from one fragment instance share an id.
	 */
	private int loaderId;
	/**
	 * The submenu view is kept after the first inflation so later status updates can reach its
	 * text view.
	 */
	private View submenu;
	private View userfragment;

	public UserSettingsFragment() {
		super();
		// A single adapter instance serves as click, focus, date and editor listener for all
		// inputs, and as the date picker callback.
		actionAdapter = new OnActionAdapter();
	}

	public void setMasterDataService(MasterDataService masterDataService) {
		this.masterDataService = masterDataService;
	}

	public MasterDataService getMasterDataService() {
		return masterDataService;
	}

	public int getResourceId() {
		return R.string.fragment_user_settings;
	}

	/**
	 * Returns the cached address, or else the current person's address. If neither exists, it
	 * returns a new empty Address that is not attached to the person; saveSettings attaches it
	 * only once both address lines are non-blank.
	 */
	public Address getAddress() {
		if (address == null) {
			address = getCurrentUser().getPerson().getAddress();
		}
		if (address == null) {
			address = new Address();
		}
		return address;
	}

	/**
	 * Falls back in order: the cached user, the base class's current user, then a new user from
	 * the user service created with null arguments. The result is cached, so later calls return
	 * the same instance until onCreateView clears it.
	 */
	public User getCurrentUser() {
		if (user == null) {
			user = super.getCurrentUser();
		}

		if (user == null) {
			user = getUserService().createUser(null, null);
		}

		return user;
	}

	/**
	 * Like getAddress, a new Person used as the fallback is not linked to the user. saveSettings
	 * links it only when both name and surname are non-blank.
	 */
	public Person getPerson() {
		if (person == null) {
			person = getCurrentUser().getPerson();
		}
		if (person == null) {
			person = new Person();
		}
		return person;
	}

	@Override
	protected View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState, View fragment) {
		// Each showing starts from the service's current user, which a reload elsewhere may have
		// replaced since the last one.
		user = null; person = null; address = null;
		// Listeners and birthCal are set up only when a new layout is inflated. A reused view
		// keeps its earlier listeners, and onUpdateView relies on birthCal already existing.
		if (fragment == null) {
			fragment = inflater.inflate(R.layout.fragment_user, container,
					false);
			
			((RadioButton) fragment
			.findViewById(R.id.fragment_user_metric))
			.setOnClickListener(actionAdapter);
	((RadioButton) fragment
			.findViewById(R.id.fragment_user_imperial))
			.setOnClickListener(actionAdapter);
	((RadioButton) fragment
			.findViewById(R.id.fragment_user_female))
			.setOnClickListener(actionAdapter);
	((RadioButton) fragment
			.findViewById(R.id.fragment_user_male))
			.setOnClickListener(actionAdapter);

	((EditText) fragment.findViewById(R.id.fragment_user_name))
			.setOnFocusChangeListener(actionAdapter);
	((EditText) fragment.findViewById(R.id.fragment_user_surname))
			.setOnFocusChangeListener(actionAdapter);
	((EditText) fragment.findViewById(R.id.fragment_user_address))
			.setOnFocusChangeListener(actionAdapter);
	((EditText) fragment.findViewById(R.id.fragment_user_address_city))
			.setOnFocusChangeListener(actionAdapter);
	((EditText) fragment.findViewById(R.id.fragment_user_weight))
			.setOnFocusChangeListener(actionAdapter);
	((EditText) fragment.findViewById(R.id.fragment_user_height))
			.setOnFocusChangeListener(actionAdapter);
	((EditText) fragment.findViewById(R.id.fragment_user_birthday))
			.setOnClickListener(actionAdapter);

	// The renumber field is saved on focus loss. Its editor listener only moves focus away on
	// Done, which triggers that focus-loss save.
	TextView tvEnter = ((EditText) fragment
			.findViewById(R.id.fragment_user_logbook_renumber));
	tvEnter.setOnFocusChangeListener(actionAdapter);
	tvEnter.setOnEditorActionListener(actionAdapter);

	birthCal = Calendar.getInstance();

	ImageButton cityButton = (ImageButton) fragment
			.findViewById(R.id.fragment_user_address_city_button);
	cityButton.setOnClickListener(actionAdapter);
		}

		// Only the first ActionSyncUserData action is touched. It is shown only while the user
		// service reports pending user data to sync, and the options menu is invalidated so the
		// change takes effect.
		for (ActionAdapter action : getActionManager().getActions()) {
			if (action instanceof ActionSyncUserData) {
				action.setVisible(getUserService().isSyncUserDataPending());
				getActivity().invalidateOptionsMenu();
				break;
			}
		}

		return onUpdateView(fragment);
	}

	@Override
	public View onUpdateView(View fragment) {
		// Fills every field from the current user; null strings become empty text so the EditTexts
		// never show "null".
		User user = getCurrentUser();
		TextView name = (EditText) fragment
				.findViewById(R.id.fragment_user_name);
		name.setText(user.getName() != null ? user.getName() : "");

		TextView surname = (EditText) fragment
				.findViewById(R.id.fragment_user_surname);
		surname.setText(user.getSurname() != null ? user.getSurname() : "");

		Settings settings = user.getSettings();

		RadioButton metric = (RadioButton) fragment
				.findViewById(R.id.fragment_user_metric);
		metric.setChecked(settings.isMetric());
		RadioButton imperial = (RadioButton) fragment
				.findViewById(R.id.fragment_user_imperial);
		imperial.setChecked(!settings.isMetric());

		Person person = user.getPerson();

		TextView birthday = (EditText) fragment
				.findViewById(R.id.fragment_user_birthday);
		// A stored birthday of 0 leaves the field empty, although birthCal is still set to that
		// instant.
		birthCal.setTimeInMillis(person.getBirthday());
		birthday.setText(person.getBirthday() != 0 ? getCalendarAsText(birthCal)
				: "");

		updateHintTexts(settings, fragment);
		TextView weight = (EditText) fragment
				.findViewById(R.id.fragment_user_weight);
		// A zero weight means not entered and shows as empty. A missing unit on the person
		// defaults to kilograms before formatting.
		if (person.getBodyWeight() != 0) {
			if (person.getBodyWeightUom() == null) {
				person.setBodyWeightUom(getWeightMetric());
			}
			weight.setText(getViewHelper().formatWeightValue(
					person.getBodyWeight(),
					settings.isMetric() ? settings.getWeightUom()
							: getWeightMetric(), settings));
		} else {
			weight.setText("");
		}

		updateHintTexts(settings, fragment);
		TextView height = (EditText) fragment
				.findViewById(R.id.fragment_user_height);
		// Height follows the same pattern as weight. In metric mode it formats with the person's
		// own height unit, otherwise with the centimeter unit, always passing the user settings to
		// the formatter.
		if (person.getBodyHeight() != 0) {
			if (person.getBodyHeightUom() == null) {
				person.setBodyHeightUom(getHeightMetric());
			}
			height.setText(getViewHelper()
					.formatHeightValue(
							person.getBodyHeight(),
							settings.isMetric() ? person.getBodyHeightUom()
									: getHeightMetric(), settings));
		} else {
			height.setText("");
		}

		RadioButton female = (RadioButton) fragment
				.findViewById(R.id.fragment_user_female);
		// Exactly one of the two sex radio buttons is checked: female whenever isMale is false.
		female.setChecked(!person.isMale());
		RadioButton male = (RadioButton) fragment
				.findViewById(R.id.fragment_user_male);
		male.setChecked(person.isMale());

		Address address = user.getPerson().getAddress();
		TextView tvAddress = (EditText) fragment
				.findViewById(R.id.fragment_user_address);
		tvAddress.setText(address != null && address.getAddressLine1() != null ? address
				.getAddressLine1() : "");

		TextView tvAddressCity = (EditText) fragment
				.findViewById(R.id.fragment_user_address_city);
		tvAddressCity.setText(address != null && address.getAddressLine2() != null ? address
				.getAddressLine2() : "");
		
		TextView renumber = (EditText) fragment
				.findViewById(R.id.fragment_user_logbook_renumber);
		// An offset of 0 or less is shown as an empty field, so the hint text is visible instead.
		renumber.setText(getCurrentUser().getSettings()
				.getDiveNumberOffset() > 0 ? ""
				+ getCurrentUser().getSettings().getDiveNumberOffset() : "");

		onUpdateFieldStates(fragment);

		return super.onUpdateView(fragment);
	}

	@Override
	public void onStop() {
		super.onStop();
		saveSettings();
	}

	@Override
	protected View onCreateSubmenuBar(LayoutInflater inflater,
			ViewGroup container, View submenu) {
		// The submenu is inflated at most once. A view passed in on the first call is adopted;
		// later calls reuse the stored one.
		if (this.submenu == null) {
			this.submenu = submenu != null ? submenu : inflater.inflate(
					R.layout.fragment_submenu, container, false);
		}

		onUpdateSubmenuBar();
		return this.submenu;
	}

	/**
	 * Builds the status line by checking, in order: both names present, then age, weight, height
	 * and dive number offset. The first missing item replaces the text, and the line turns white
	 * on red. When all are present, the line shows "surname name" in black. For example, with
	 * names and age set but weight 0, the line reads the weight hint followed by the etc string.
	 */
	private void onUpdateSubmenuBar() {
		boolean checked = true;
		User user = getCurrentUser();
		String name = "";

		// Both names must be non-null; if only one is set, the name stays empty and the
		// create-new-user prompt is shown.
		if (user.getSurname() != null && user.getName() != null) {
			name = user.getSurname() + " " + user.getName();
		}

		TextView tv = (TextView) submenu
				.findViewById(R.id.fragment_common_user);
		if (name.trim().length() < 1) {
			name = getContext().getString(
					R.string.fragment_user_create_new_user);
			checked = false;
		} else if (user.getPerson().getAge() < 1) {
			name = getContext().getString(R.string.fragment_user_birthday_hint)
					+ getContext().getString(R.string.etc);
			checked = false;
		} else if (user.getPerson().getBodyWeight() < 1) {
			name = getContext().getString(R.string.fragment_user_weight_hint)
					+ getContext().getString(R.string.etc);
			checked = false;
		} else if (user.getPerson().getBodyHeight() < 1) {
			name = getContext().getString(R.string.fragment_user_height_hint)
					+ getContext().getString(R.string.etc);
			checked = false;
		} else if (getCurrentUser().getSettings().getDiveNumberOffset() == 0) {
			name = getContext().getString(
					R.string.fragment_user_logbook_renumber_hint)
					+ getContext().getString(R.string.etc);
			checked = false;
		}

		if (checked) {
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.TRANSPARENT);
		} else {
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundColor(Color.RED);
		}
		tv.setText(name);

		// The drawer menu stays locked while the user service has no current user or any of
		// weight, height or age is below 1. The offset and the names do not affect the lock.
		boolean lockDrawer = getUserService().getCurrent() == null
				|| getCurrentUser().getPerson().getBodyWeight() < 1
				|| getCurrentUser().getPerson().getBodyHeight() < 1
				|| getCurrentUser().getPerson().getAge() < 1 ? true : false;

		lockDrawerMenu(lockDrawer);
	}

	/**
	 * Sets each field's button icon to a check mark when its value is present (non-null strings,
	 * non-zero age, positive weight and height, positive offset) and to an edit icon otherwise. It
	 * reads the cached entities, not the text fields.
	 */
	private void onUpdateFieldStates(View fragment) {
		User user = getCurrentUser();
		Address address = getAddress();
		Person person = getPerson();

		ImageButton btn = (ImageButton) fragment
				.findViewById(R.id.fragment_user_surname_button);
		if (user.getSurname() != null) {
			btn.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_checked));
		} else {
			btn.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_action_content_edit));
		}
		btn = (ImageButton) fragment
				.findViewById(R.id.fragment_user_name_button);
		if (user.getName() != null) {
			btn.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_checked));
		} else {
			btn.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_action_content_edit));
		}
		btn = (ImageButton) fragment
				.findViewById(R.id.fragment_user_birthday_button);
		if (person.getAge() != 0) {
			btn.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_checked));
		} else {
			btn.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_action_content_edit));
		}
		btn = (ImageButton) fragment
				.findViewById(R.id.fragment_user_weight_button);
		if (person.getBodyWeight() > 0) {
			btn.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_checked));
		} else {
			btn.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_action_content_edit));
		}
		btn = (ImageButton) fragment
				.findViewById(R.id.fragment_user_height_button);
		if (person.getBodyHeight() > 0) {
			btn.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_checked));
		} else {
			btn.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_action_content_edit));
		}
		btn = (ImageButton) fragment
				.findViewById(R.id.fragment_user_address_button);
		if (address.getAddressLine1() != null) {
			btn.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_checked));
		} else {
			btn.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_action_content_edit));
		}
		btn = (ImageButton) fragment
				.findViewById(R.id.fragment_user_address_city_button);
		if (address.getAddressLine2() != null) {
			btn.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_checked));
		} else {
			btn.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_action_content_edit));
		}
		
		btn = (ImageButton) fragment
                .findViewById(R.id.fragment_user_logbook_renumber_button);
		TextView tv = (EditText) fragment
                .findViewById(R.id.fragment_user_logbook_renumber);
		
		if (getCurrentUser().getSettings()
                .getDiveNumberOffset() > 0 || isDiveNumberEnteringValid(tv.getText().toString()))
		{
			btn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_checked));
		} else {
			btn.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_action_content_edit));
		}
	}

	/**
	 * Runs on loader completion, possibly after the view is gone, so the UI refresh is skipped
	 * when getView() is null. On success the returned user replaces the cache, and the address
	 * cache is replaced only if the returned person has an address.
	 */
	protected void onUserUpdateFinished(UpdateUserLoader.Dto result) {
		if (result.isSuccess()) {
			user = result.getUser();
			if (user.getPerson().getAddress() != null) {
				address = user.getPerson().getAddress();
			}
		}
		
		if (getView() != null) {
			onUpdateSubmenuBar();
			onUpdateFieldStates(getView());
		}
	}

	protected void onSettingsUpdateFinished(UpdateSettingsLoader.Dto result) {
		result.isSuccess();
	}

	/**
	 * Hands the settings object to a new UpdateSettingsLoader under the next free loader id.
	 */
	private void updateSettings(Settings settings) {
		Log.d(this.getClass().getName(), "settings.isMetric: " + settings.isMetric());
		
		initLoader(loaderId++, new UpdateSettingsLoaderCallback(settings));
	}

	/**
	 * Saves the whole user through an UpdateUserLoader. Its result comes back through
	 * onUserUpdateFinished.
	 */
	private void updateUser(User user) {
		initLoader(loaderId++, new UpdateUserLoaderCallback(user));
	}

	class OnActionAdapter implements View.OnClickListener,
			View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
			TextView.OnEditorActionListener {

		/**
		 * Unit radios change the settings only when the choice differs, then reformat the
		 * displayed values and persist the settings. Sex radios delegate to saveSettings only on
		 * an actual change, so clicking the already-checked option does nothing.
		 */
		@Override
		public void onClick(View v) {
			Settings settings = getCurrentUser().getSettings();

			Person person = getPerson();
			boolean update = false;

			switch (v.getId()) {
			case R.id.fragment_user_metric:
				if (!settings.isMetric()) {
					settings.setMetric(true);
					update = true;
				}
				break;
			case R.id.fragment_user_imperial:
				if (settings.isMetric()) {
					settings.setMetric(false);
					update = true;
				}
				break;

			case R.id.fragment_user_female:
				if (person.isMale()) {
					saveSettings(v.getId());
				}
				break;

			case R.id.fragment_user_male:
				if (!person.isMale()) {
					saveSettings(v.getId());
				}
				break;

			case R.id.fragment_user_birthday:
				birthDateClick();
				break;
				
			case R.id.fragment_user_logbook_renumber:
				saveSettings(v.getId());
				break;
			}

			if (update) {
				updateMetricImperial(settings);
				Log.d(getClass().getName(), "settings.isMetric: " + settings.isMetric());
				updateSettings(settings);
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only focus loss commits. This catches tabbing away, the Done action redirecting
			// focus, and leaving the field by touch.
			if (hasFocus == true) {
				return;
			}

			saveSettings(v.getId());
		}

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int day) {
			// Starts from the current instant and overwrites only day, month and year, so the time
			// of day is kept. DatePicker months are zero-based, matching Calendar.MONTH.
			Calendar cal = Calendar.getInstance();

			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.YEAR, year);
			birthCal = cal;
			saveSettings(R.id.fragment_user_birthday);
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Moving focus to the drawer list item makes the renumber field lose focus, which
			// saves it via onFocusChange. Returning false lets the default Done handling continue.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				LinearLayout focusTarget = (LinearLayout) getView().findViewById(
						R.id.drawer_list_item);
				focusTarget.requestFocus();
			}
			return false;
		}

		/**
		 * Converts each stored value from its own unit to kilogram or pound, and centimeter or
		 * "Feet Inch", depending on the new setting, and then updates the hints. A field is left
		 * untouched when its unit is null. A zero value sets null text, which shows as empty.
		 */
		public void updateMetricImperial(Settings settings) {
			Person person = getPerson();

			TextView weight = (TextView) getView().findViewById(
					R.id.fragment_user_weight);
			if (person.getBodyWeightUom() != null) {
				weight.setText(person.getBodyWeight() != 0 ? getViewHelper().formatMetricImperial(
						new BigDecimal(person.getBodyWeight()),
						person.getBodyWeightUom(),
						getMasterDataService().getUom(
								settings.isMetric() ? "Kilogram"
										: "Pound")) : null);
			}

			TextView height = (TextView) getView().findViewById(
					R.id.fragment_user_height);
			if (person.getBodyHeightUom() != null) {
				height.setText(person.getBodyHeight() != 0 ? getViewHelper().formatMetricImperial(
						new BigDecimal(person.getBodyHeight()),
						person.getBodyHeightUom(),
						getMasterDataService().getUom(
								settings.isMetric() ? "Centimeter"
										: "Feet Inch")) : null);
			}

			updateHintTexts(settings, getView());
		}
	}

	/**
	 * Carries the user to save into the loader it creates, and routes the loader's result to
	 * onUserUpdateFinished.
	 */
	class UpdateUserLoaderCallback implements
			LoaderManager.LoaderCallbacks<UpdateUserLoader.Dto> {
		User user;

		public UpdateUserLoaderCallback(User user) {
			super();
			this.user = user;
		}

		@Override
		public Loader<UpdateUserLoader.Dto> onCreateLoader(int id, Bundle args) {
			return new UpdateUserLoader(getContext(), getUserService(), user);
		}

		@Override
		public void onLoadFinished(Loader<UpdateUserLoader.Dto> loader,
				UpdateUserLoader.Dto data) {
			onUserUpdateFinished(data);
		}

		@Override
		public void onLoaderReset(Loader<UpdateUserLoader.Dto> loader) {

		}
	}

	/**
	 * Carries the settings object into an UpdateSettingsLoader and forwards the result to
	 * onSettingsUpdateFinished.
	 */
	class UpdateSettingsLoaderCallback implements
			LoaderManager.LoaderCallbacks<UpdateSettingsLoader.Dto> {

		Settings settings;

		public UpdateSettingsLoaderCallback(Settings settings) {
			super();
			
			Log.d(this.getClass().getName(), "settings.isMetric: " + settings.isMetric());
			this.settings = settings;
		}

		@Override
		public Loader<UpdateSettingsLoader.Dto> onCreateLoader(int id,
				Bundle args) {
			return new UpdateSettingsLoader(getContext(), getUserService(),
					settings);
		}

		@Override
		public void onLoadFinished(Loader<UpdateSettingsLoader.Dto> loader,
				UpdateSettingsLoader.Dto data) {
			onSettingsUpdateFinished(data);
		}

		@Override
		public void onLoaderReset(Loader<UpdateSettingsLoader.Dto> loader) {

		}
	}

	/**
	 * Commits every text and date field in turn. Each call may start its own user update if its
	 * field changed.
	 */
	private void saveSettings() {
		saveSettings(R.id.fragment_user_name);
		saveSettings(R.id.fragment_user_surname);
		saveSettings(R.id.fragment_user_address);
		saveSettings(R.id.fragment_user_address_city);
		saveSettings(R.id.fragment_user_birthday);
		saveSettings(R.id.fragment_user_weight);
		saveSettings(R.id.fragment_user_height);
		saveSettings(R.id.fragment_user_logbook_renumber);
	}

	/**
	 * Reads one field identified by its view id, compares it with the cached entities and updates
	 * them when different. Afterwards, if anything changed, it reattaches address and person and
	 * starts a user update. It needs a live view, because each case looks its field up through
	 * getView().
	 */
	private void saveSettings(int id) {
		User user = getCurrentUser();
		Address address = getAddress();
		Person person = getPerson();
		boolean update = false;

		switch (id) {
		case R.id.fragment_user_name:
			TextView tvname = (TextView) getView().findViewById(
					R.id.fragment_user_name);
			String name = "" + tvname.getText();
			// An empty field restores the stored name instead of clearing it. Whitespace-only
			// input such as "  " is saved as null.
			if (!name.equals(user.getName())) {
				if (name.equals("")){
					tvname.setText(user.getName());
					break;
				}
				person.setName(name.trim().length() > 0 ? name : null);
				update = true;
			}
			break;

		case R.id.fragment_user_surname:
			TextView tvsurname = (TextView) getView().findViewById(
					R.id.fragment_user_surname);
			String surname = "" + tvsurname.getText();
			if (!surname.equals(user.getSurname())) {
				if (surname.equals("")){
					tvsurname.setText(user.getSurname());
					break;
				}
				person.setSurname(surname.trim().length() > 0 ? surname : null);
				update = true;
			}
			break;

		case R.id.fragment_user_female:
			if (person.isMale()) {
				person.setMale(false);
				update = true;
			}
			break;

		case R.id.fragment_user_male:
			if (!person.isMale()) {
				person.setMale(true);
				update = true;
			}
			break;

		case R.id.fragment_user_address:
			String addr = "" + ((TextView) getView().findViewById(
					R.id.fragment_user_address)).getText();
			// Unlike the names, address lines may be cleared: empty or blank input stores null.
			if (!addr.equals(address.getAddressLine1())) {
				address.setAddressLine1(addr.trim().length() > 0 ? addr : null);
				update = true;
			}
			break;

		case R.id.fragment_user_address_city:
			String addrCity = "" + ((TextView) getView().findViewById(
					R.id.fragment_user_address_city)).getText();
			if (!addrCity.equals(address.getAddressLine2())) {
				address.setAddressLine2(addrCity.trim().length() > 0 ? addrCity
						: null);
				update = true;
			}
			break;

		case R.id.fragment_user_birthday:

			TextView tv = (TextView) getView().findViewById(
					R.id.fragment_user_birthday);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(person.getBirthday());

			// The final full Calendar equality test means a difference in time of day alone also
			// counts as a change. For example, a birthday picked today at a different hour than
			// the stored one is re-saved.
			if (birthCal.get(Calendar.YEAR) != cal.get(Calendar.YEAR)
					|| cal.get(Calendar.MONTH) != birthCal.get(Calendar.MONTH)
					|| cal.get(Calendar.DAY_OF_MONTH) != birthCal
							.get(Calendar.DAY_OF_MONTH) || !cal.equals(birthCal)) {
				person.setBirthday(birthCal.getTimeInMillis());
				tv.setText(getCalendarAsText(birthCal));
				update = true;
			}
			break;

		case R.id.fragment_user_weight:
			TextView weight = (TextView) getView().findViewById(
					R.id.fragment_user_weight);

			// Keeps only digits and dots, so "82.5 kg" becomes "82.5". In imperial mode the pound
			// value is converted to kilograms with one decimal before any checks.
			String newweight = "" + String.valueOf(weight.getText()).replaceAll("[^\\d.]","");
			try {
				if (!user.getSettings().isMetric()) {
					newweight = normalizeToMetric(newweight, "Pound",
							"Kilogram", 1);
				}

				if (!newweight.equals("" + person.getBodyWeight())) {
					// The rounded value must lie between 25 and 250. For example, 250.4 rounds to
					// 250 and is accepted, while 250.5 rounds to 251 and is rejected. A rejected
					// entry redisplays the stored weight, or an empty field when none is stored.
					if (newweight != "" && !newweight.equals("0") 
							&& !newweight.equals("0.0") 
							&& Math.round(Double.parseDouble(newweight)) <= 250
							&& Math.round(Double.parseDouble(newweight)) >= 25) {
						person.setBodyWeight(newweight.trim().length() > 0 ? Double
								.parseDouble(newweight) : 0);
						update = true;
						if (person.getBodyWeightUom() == null) {
							person.setBodyWeightUom(getWeightMetric());
						}
						weight.setText(newweight.trim().length() > 0 ? getViewHelper().formatWeightValue(person.getBodyWeight(), person.getBodyWeightUom(), user.getSettings()) : null);
					} else {
						if (person.getBodyWeight() > 0) {
							weight.setText(getViewHelper().formatWeightValue(
									person.getBodyWeight(),
									person.getBodyWeightUom(),
									user.getSettings()));
						} else {
							weight.setText("");
						}
					}
				}
			} catch (NumberFormatException nfe) {
				weight.setText(getViewHelper().formatWeightValue(
						person.getBodyWeight(), person.getBodyWeightUom(),
						user.getSettings()));
			}
			break;

		case R.id.fragment_user_height:
			TextView height = (TextView) getView().findViewById(
					R.id.fragment_user_height);

			// In imperial mode the value is converted from "Feet Inch" to centimeters with zero
			// decimals, so it is a whole number.
			String newheight = "" + String.valueOf(height.getText()).replaceAll("[^\\d.]","");
			try {
				if (!user.getSettings().isMetric()) {
					newheight = normalizeToMetric(newheight, "Feet Inch",
							"Centimeter", 0);
				}

				if (!newheight.equals("" + person.getBodyHeight())) {
					// Accepts rounded heights from 100 to 230. Short.parseShort needs a whole
					// number, so metric input such as "184.5" passes the range test but throws,
					// and the catch restores the stored height.
					if (newheight != "" 
							&& !newheight.equals("0") 
							&& !newheight.equals("0.0") 
							&& Math.round(Double.parseDouble(newheight)) <= 230
							&& Math.round(Double.parseDouble(newheight)) >= 100) {
						person.setBodyHeight(newheight.trim().length() > 0 ? Short.parseShort((newheight))	: 0);
						if (person.getBodyHeightUom() == null) {
							person.setBodyHeightUom(getHeightMetric());
						}
						update = true;
						height.setText(newheight.trim().length() > 0 ? getViewHelper().formatHeightValue(person.getBodyHeight(), person.getBodyHeightUom(), user.getSettings()) : null);
					} else {
						if (person.getBodyHeight() > 0) {
							height.setText(getViewHelper().formatHeightValue(
									person.getBodyHeight(),
									person.getBodyHeightUom(),
									user.getSettings()));
						} else {
							height.setText("");
						}
					}
				}
			} catch (NumberFormatException nfe) {
				height.setText(getViewHelper().formatHeightValue(
						person.getBodyHeight(), person.getBodyHeightUom(),
						user.getSettings()));
			}
			break;
			
			case R.id.fragment_user_logbook_renumber:
				TextView tvEnter = (TextView) getView().findViewById(
					R.id.fragment_user_logbook_renumber);
				String nr = "" + tvEnter.getText();
				try {
					// Values up to 99999 other than "0" become the dive number offset, redisplayed
					// in normalized form; for example, "00042" is shown as "42". Other input shows
					// "1" without changing the offset. Either way the user is saved.
					if (nr != "" && !nr.equals("0") && Integer.parseInt(nr) <= 99999) {
						getCurrentUser().getSettings().setDiveNumberOffset(Integer.parseInt(nr));
						tvEnter.setText("" + Integer.parseInt(nr));
					} else {
						tvEnter.setText("1");	
					}
				} catch (NumberFormatException nfe) {
					tvEnter.setText("1");
				}
				update = true;
				break;
		}

		if (update) {
			// The address is attached to the person only when both lines are non-blank; otherwise
			// it is removed from the person.
			if (address.getAddressLine1() != null
					&& address.getAddressLine1().trim().length() > 0
					&& address.getAddressLine2() != null
					&& address.getAddressLine2().trim().length() > 0) {
				user.getPerson().setAddress(address);
			} else {
				user.getPerson().setAddress(null);
			}

			// Without both names the person is not set on the user and a reminder toast is shown,
			// but updateUser still runs.
			if (person.getName() != null && person.getName().trim().length() > 0
					&& person.getSurname() != null
					&& person.getSurname().trim().length() > 0) {
				user.setPerson(person);
			} else {
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.fragment_user_complete), Toast.LENGTH_SHORT).show();
			}
			updateUser(user);
		}
	}

	private boolean isDiveNumberEnteringValid_(String number) {
		boolean valid = false;
		try {
			if (!number.equals("") && Integer.parseInt(number) > 0
					&& Integer.parseInt(number) < 1E06) {
				valid = true;
			}
		} catch (NumberFormatException nfe) {
			// not a number, stays invalid
		}
		return valid;
	}

	/**
	 * Parses s1, converts it from the unit named convert1 to the unit named convert2, and rounds
	 * half-up to the given number of decimals. For example, digits 1 yields text like "82.1" and
	 * digits 0 yields "185". An empty string is returned unchanged.
	 */
	private String normalizeToMetric(String s1, String convert1,
			String convert2, int digits) {
		return s1 != "" ? ""
				+ getMasterDataService()
						.getUom(convert1)
						.convert(new BigDecimal(Double.parseDouble(s1)),
								getMasterDataService().getUom(convert2))
						.setScale(digits,
								BigDecimal.ROUND_HALF_UP) : "";
	}

	public Uom getWeightMetric() {
		return masterDataService != null ? masterDataService
				.getUom("Kilogram") : new Uom("Kilogram", "kg");
	}

	public Uom getHeightMetric() {
		return masterDataService != null ? masterDataService
				.getUom("Centimeter") : new Uom("Centimeter", "cm");
	}

	/**
	 * Builds each hint as "<hint>, <example> <sample>", where the sample switches between "184
	 * cm"/"6 ft" and "82 kg"/"181 lbs" according to the unit setting.
	 */
	private void updateHintTexts(Settings settings, View fragment) {
		String example = getContext().getString(R.string.fragment_user_example);

		TextView height = (TextView) fragment
				.findViewById(R.id.fragment_user_height);
		String heightHint = getContext().getString(
				R.string.fragment_user_height_hint);
		height.setHint(heightHint
				+ ", "
				+ example
				+ " "
				+ (settings.isMetric() ? "184 cm" : "6 ft"));

		TextView weight = (TextView) fragment
				.findViewById(R.id.fragment_user_weight);
		String weightHint = getContext().getString(
				R.string.fragment_user_weight_hint);
		weight.setHint(weightHint
				+ ", "
				+ example
				+ " "
				+ (settings.isMetric() ? "82 kg" : "181 lbs"));
	}

	/**
	 * The picker fragment is created once and reused. Each call passes the day, month and year of
	 * birthCal as arguments before showing it, and the chosen date returns through the adapter's
	 * onDateSet.
	 */
	public void birthDateClick() {
		if (dateFragment == null) {
			dateFragment = new DatePickerFragment(actionAdapter);
		}
		Bundle args = new Bundle();
		args.putInt("day", birthCal.get(Calendar.DAY_OF_MONTH));
		args.putInt("month", birthCal.get(Calendar.MONTH));
		args.putInt("year", birthCal.get(Calendar.YEAR));
		dateFragment.setArguments(args);

		dateFragment.show(getActivity().getFragmentManager(), "datePicker");
	}

	/**
	 * A new formatter is built for each call, using the shared date pattern and the device's
	 * default locale.
	 */
	private String getCalendarAsText(Calendar cal) {
		SimpleDateFormat sdf = new SimpleDateFormat(DateUtils.DATE_FORMAT,
				Locale.getDefault());
		return sdf.format(cal.getTime());
	}
	
	private boolean isDiveNumberEnteringValid(String number) {
		return false;
	}
}
