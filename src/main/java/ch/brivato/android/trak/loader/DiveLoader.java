/*
 * Loads the current user's logbook on a background thread and splits its dives into labelled
 * AdapterGroup buckets, by calendar month, by rounded maximum depth or by site. The grouping mode
 * is fixed at construction and chosen in loadInBackground, which passes the dives to one of three
 * private grouping helpers. Each helper builds a key-to-group map and returns its values. Loading
 * starts at once because the constructor calls forceLoad, and the lifecycle overrides only log
 * before delegating to AsyncTaskLoader.
 */
package ch.brivato.android.trak.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import ch.brivato.android.core.adapter.AdapterGroup;
import ch.brivato.android.core.util.Resource;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.service.UserService;
import ch.brivato.cplib.persistence.entity.DepthMonitor;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.Logbook;
import ch.brivato.cplib.persistence.entity.Uom;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DiveLoader extends AsyncTaskLoader<DiveLoader.Dto> implements Resource {

	/**
	 * Result pair; dives stays null when the logbook is null or when grouping matches none of the
	 * three constants.
	 */
	public class Dto {
		public Logbook logbook;
		public Collection<AdapterGroup<Dive>> dives;

		public Dto(Logbook logbook, Collection<AdapterGroup<Dive>> dives) {
			this.logbook = logbook;
			this.dives = dives;
		}
	}

	/**
	 * Accepted values for the grouping argument; any other value yields a Dto whose dives field is
	 * null.
	 */
	public static final int GROUP_BY_MONTH = 2;
	public static final int GROUP_BY_DEPTH = 3;
	public static final int GROUP_BY_LOCATION = 5;

	private UserService userService;
	private int grouping;
	private DateFormat monthFormat;

	public DiveLoader(Context context, UserService userService, int grouping) {
		super(context);

		this.userService = userService;
		// Full month name and four-digit year in the default locale, used as the label for month
		// groups, e.g. "March 2021".
		this.monthFormat = new SimpleDateFormat("MMMM yyyy");
		this.grouping = grouping;

		forceLoad();
	}

	@Override
	public int getResourceId() {
		return R.string.loader_dive_message;
	}

	@Override
	protected void onAbandon() {
		Log.d(getClass().getName(), "onAbandon");
		super.onAbandon();
	}

	@Override
	public void onCanceled(Dto dive) {
		Log.d(getClass().getName(), "onCanceled");
		super.onCanceled(dive);
	}

	@Override
	protected boolean onCancelLoad() {
		Log.d(getClass().getName(), "onCanceled");
		return super.onCancelLoad();
	}

	@Override
	protected void onStartLoading() {
		Log.d(getClass().getName(), "onStartLoading");
		super.onStartLoading();
	}

	@Override
	protected void onStopLoading() {
		Log.d(getClass().getName(), "onStopLoading");
		super.onStopLoading();
	}

	@Override
	protected void onForceLoad() {
		Log.d(getClass().getName(), "onForceLoad");
		super.onForceLoad();
	}

	@Override
	protected void onReset() {
		Log.d(getClass().getName(), "onReset");
		super.onReset();
	}

	@Override
	public Dto loadInBackground() {
		Log.d(getClass().getName(), "loadInBackground");

		Logbook result = null;
		Collection<AdapterGroup<Dive>> dives = null;

		// The logbook is read from the user service's current user at load time, not from
		// constructor state.
		result = userService.getCurrent().getLogbook();
		if (result != null) {
			switch (grouping) {
			case GROUP_BY_MONTH:
				Log.d(getClass().getName(), "Load dives grouped by date");
				dives = groupByMonth(result.getDives());
				break;
			case GROUP_BY_DEPTH:
				Log.d(getClass().getName(), "Load dives grouped by depth");
				dives = groupByDepth(result.getDives());
				break;
			case GROUP_BY_LOCATION:
				Log.d(getClass().getName(), "Load dives grouped by location");
				dives = groupByLocation(result.getDives());
				break;
			}
		}

		return new Dto(result, dives);
	}

	/**
	 * Groups by getSiteString; dives without a site, or whose site has no location, share the
	 * "???" group. The order of the returned groups follows HashMap iteration and is unspecified.
	 */
	private Collection<AdapterGroup<Dive>> groupByLocation(Collection<Dive> dives) {
		AdapterGroup<Dive> group;
		String key;
		Map<String, AdapterGroup<Dive>> groups = new HashMap<String, AdapterGroup<Dive>>();

		for (Dive dive : dives) {
			if (dive.getSite() != null && dive.getSite().getLocation() != null) {
				key = dive.getSiteString();
			} else {
				key = "???"; // TODO: Externalize text !!!
			}
			if (groups.get(key) == null) {
				groups.put(key, new AdapterGroup<Dive>(key));
			}
			group = groups.get(key);
			group.addChild(dive);
		}

		return groups.values();
	}

	/**
	 * Dives without a DepthMonitor feature are left out of every group. Each maximum depth is
	 * converted to the user's preferred unit and rounded up to the next multiple of ten.
	 */
	private Collection<AdapterGroup<Dive>> groupByDepth(Collection<Dive> dives) {
		int key;
		DepthMonitor feature;
		Uom depthUom = userService.getCurrent().getSettings().getDepthUom();
		AdapterGroup<Dive> group;
		Map<Integer, AdapterGroup<Dive>> groups = new HashMap<Integer, AdapterGroup<Dive>>();

		for (Dive dive : dives) {
			feature = (DepthMonitor) dive.getFeature(DepthMonitor.class);
			if (feature != null) {
				// divide with scale 0 and rounding mode 0 (BigDecimal.ROUND_UP, away from zero),
				// then multiply by 10: 23.4 gives 2.34, rounds to 3, key 30; exactly 20 stays 20,
				// so dives in (20, 30] share key 30.
				key = feature.getMaxDepthUom()
						.convert(new BigDecimal(feature.getMaxDepth()), depthUom).divide(new BigDecimal(10), 0, 0)
						.multiply(new BigDecimal(10)).intValue();
				if (groups.get(key) == null) {
					// The label is the localized prefix, a space, the key and the unit symbol,
					// e.g. prefix + " 30m"; the key is also passed as the group's number.
					groups.put(
							key,
							new AdapterGroup<Dive>(getContext().getResources().getString(
									R.string.fragment_logbook_depth_prefix)
									+ " " + key + depthUom.getSymbol(), key));
				}
				group = groups.get(key);
				group.addChild(dive);
			}
		}

		return groups.values();
	}

	/**
	 * One Calendar is reused for every dive; dives with no start date go to a "???" group with
	 * number 0.
	 */
	private Collection<AdapterGroup<Dive>> groupByMonth(Collection<Dive> dives) {
		String key;
		Calendar cal = Calendar.getInstance();
		AdapterGroup<Dive> group;
		Map<String, AdapterGroup<Dive>> groups = new HashMap<String, AdapterGroup<Dive>>();

		for (Dive dive : dives) {
			if (dive.getStart() != null) {
				cal.setTime(dive.getStart());
				// Calendar.MONTH is zero-based, so March 2021 gives "2021" + "0" + "2" = "202102";
				// months 10 and 11 are not padded and give "202110" and "202111", so every key has
				// six digits and sorts numerically.
				key = cal.get(Calendar.YEAR) + (cal.get(Calendar.MONTH) < 10 ? "0" : "") + cal.get(Calendar.MONTH);
				if (groups.get(key) == null) {
					// The label is formatted from the same calendar time, and parseInt turns the
					// key into the group's number, e.g. 202102.
					groups.put(key, new AdapterGroup<Dive>(monthFormat.format(cal.getTime()), Integer.parseInt(key)));
				}
				group = groups.get(key);
				group.addChild(dive);
			} else {
				if (groups.get("???") == null) {
					groups.put("???", new AdapterGroup<Dive>("???", 0));
				}
				group = groups.get("???");
				group.addChild(dive);
			}
		}

		return groups.values();
	}

}
