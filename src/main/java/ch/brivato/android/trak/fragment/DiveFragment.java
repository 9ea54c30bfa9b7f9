/*
 * Shows one logbook dive as a swipeable page, with the previous and next dives prepared beside it
 * in a ViewFlipper. It also saves the site, notes and O2 mix the user edits back to the dive. Dive
 * data reaches it through onDataLoaded from the DiveDetailLoader built in getLoader, and
 * createDiveView reads that data to fill each page and its depth and temperature charts. Swipes
 * and submenu clicks go through ActionAdapter, which saves the current page and then flips to the
 * neighbour. Each save hands the edited dive to an UpdateDiveLoader under a fresh loader id, and
 * the result refreshes the location suggestions. All navigation works on a selected position that
 * the parent LogbookFragment resolves to dives.
 */
package ch.brivato.android.trak.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ch.brivato.android.core.fragment.AbstractFragment;
import ch.brivato.android.core.util.LoaderSupport;
import ch.brivato.android.core.util.PhoneModel;
import ch.brivato.android.core.widget.ViewFlipper;
import ch.brivato.android.trak.R;
import ch.brivato.android.trak.adapter.LocationAdapter;
import ch.brivato.android.trak.adapter.LocationSiteAdapter;
import ch.brivato.android.trak.loader.DiveDetailLoader;
import ch.brivato.android.trak.loader.UpdateDiveLoader;
import ch.brivato.android.trak.service.DiveService;
import ch.brivato.android.trak.util.InputFilterMinMaxPrecent;
import ch.brivato.android.trak.util.XyPlotSeries;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.AirMonitor;
import ch.brivato.cplib.persistence.entity.AltitudeType;
import ch.brivato.cplib.persistence.entity.DepthMonitor;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.FitnessMonitor;
import ch.brivato.cplib.persistence.entity.HeartRateMonitor;
import ch.brivato.cplib.persistence.entity.Location;
import ch.brivato.cplib.persistence.entity.Settings;
import ch.brivato.cplib.persistence.entity.Site;
import ch.brivato.cplib.persistence.entity.SystemMonitor;
import ch.brivato.cplib.persistence.entity.TempMonitor;

import com.androidplot.Plot;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.FillDirection;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class DiveFragment extends AbstractFragment implements LoaderSupport<DiveDetailLoader.Dto> {

	/**
	 * Offsets accepted by getDive(int); any other value makes it throw IllegalArgumentException.
	 */
	public static final int OFFSET_PREVIOUS = -1;
	public static final int OFFSET_CURRENT  = 0;
	public static final int OFFSET_NEXT     = 1;
	/**
	 * Passed to the flipper as its flip duration.
	 */
	private static final int FLIPPER_DURATION = 300;
	/**
	 * Swipe limits for onFling: the horizontal travel in pixels and the horizontal velocity in
	 * pixels per second must both exceed 200.
	 */
	private static final int SWIPE_MIN_DISTANCE = 200;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Position of the shown dive in the parent logbook list; getDive(int) resets it on every call.
	 */
	private int selected;
	/**
	 * Next id for an update loader; updateDive post-increments it, so every save starts its own
	 * loader instead of reusing an earlier one.
	 */
	private int loaderId;
	private ViewFlipper viewFlipper;
	/**
	 * Set to true while switching to another dive, so the focus loss caused by the switch does not
	 * trigger a second per-field save.
	 */
	private boolean otherDive;
	private DiveDetailLoader.Dto data;
	private Collection<Location> locations;
	private MasterDataService masterDataService;
	private DiveService diveService;
	
	private ActionAdapter actionAdapter = new ActionAdapter(this);
	/**
	 * Shared formatter whose pattern createDiveView sets again for each dive from the unit of its
	 * maximum depth.
	 */
	private NumberFormat numberFormat = NumberFormat.getNumberInstance();

	public DiveService getDiveService() {
		return diveService;
	}

	public void setDiveService(DiveService diveService) {
		this.diveService = diveService;
	}

	public void setMasterDataService(MasterDataService masterDataService) {
		this.masterDataService = masterDataService;
	}

	public MasterDataService getMasterDataService() {
		return masterDataService;
	}

	public int getSelected() {
		return selected;
	}

	/**
	 * Resolves the selected position through the parent each time, so it follows any change in the
	 * logbook list.
	 */
	public Dive getDive() {
		return getLogbookFragment().getDive(getSelected());
	}

	public boolean isOtherDive() {
		return otherDive;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public void setOtherDive(boolean otherDive) {
		this.otherDive = otherDive;
	}

	/**
	 * The cast assumes this fragment is always hosted under a LogbookFragment.
	 */
	public LogbookFragment getLogbookFragment() {
		return (LogbookFragment) getParent();
	}

	/**
	 * The neighbour position is computed from the current selection, and the selection is then
	 * reset to where the current dive now sits. For example, with selected 5 a previous offset
	 * asks the parent for previousDive(5), re-syncs selected to the position of the dive that was
	 * at 5, and returns the dive at the neighbour position. Callers treat a null result as no
	 * neighbour.
	 */
	public Dive getDive(int offset) {
		Dive currentDive = getLogbookFragment().getDive(getSelected());
		int position = 0;

		switch (offset) {
		case OFFSET_PREVIOUS:
			position = getLogbookFragment().previousDive(getSelected());
			break;
		case OFFSET_NEXT:
			position = getLogbookFragment().nextDive(getSelected());
			break;
		case OFFSET_CURRENT:
			position = getSelected();
			break;
		default:
			throw new IllegalArgumentException("Illegal offset given: " + offset);
		}

		setSelected(getLogbookFragment().getDivePosition(currentDive));

		return getLogbookFragment().getDive(position);
	}

	public int getDiveCount() {
		return getLogbookFragment().getDiveCount();
	}

	/**
	 * Moves the selection via the parent and calls invalidate() so the pages are built again
	 * around the new dive.
	 */
	public void nextDive() {
		setSelected(getLogbookFragment().nextDive(getSelected()));
		Log.d(getClass().getName(), "nextDive: " + getSelected());
		invalidate();
	}

	public void previousDive() {
		setSelected(getLogbookFragment().previousDive(getSelected()));
		Log.d(getClass().getName(), "previousDive: " + getSelected());
		invalidate();
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View view) {
		Log.d(getClass().getName(), "onCreateView");

		ViewFlipper cView = (ViewFlipper) view;

		if (cView == null) {
			Log.d(getClass().getName(), "Inflate fragment dive flipper layout");
			cView = (ViewFlipper) inflater.inflate(R.layout.fragment_dive_flipper, container, false);
			cView.setFlipDuration(FLIPPER_DURATION);

			actionAdapter.setViewFlipper(cView);
			viewFlipper = cView;
		}

		onUpdateView(cView);

		return cView;
	}

	/**
	 * When the model already starts with the maker name, only the model is returned, capitalised.
	 * For example, maker "maker" with model "maker X1" gives "Maker X1", while model "X1" gives
	 * "Maker X1". The startsWith test is case-sensitive.
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Null or empty input yields "", and only the first character is ever upper-cased.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Fills one dive page. A passed-in view is reused with the ViewHolder stored in its tag;
	 * otherwise the layout is inflated, given the swipe listener and tagged with a new holder. It
	 * relies on data having been set by onDataLoaded, and each missing feature monitor shows the
	 * novalue string in its fields.
	 */
	private View createDiveView(Dive currentDive, LayoutInflater inflater, ViewGroup container, View cView) {
		Log.d(getClass().getName(), "createDiveView: " + currentDive);

		ViewHolder viewHolder;

		if (cView != null) {
			// try to reuse view instance
			viewHolder = (ViewHolder) cView.getTag(R.id.tag_viewholder);
		} else {
			cView = inflater.inflate(R.layout.fragment_dive, container, false);

			cView.setOnTouchListener(new GestureAdapter(actionAdapter));

			viewHolder = new ViewHolder(cView, actionAdapter);
			cView.setTag(R.id.tag_viewholder, viewHolder);
		}

		Settings settings = getCurrentUser().getSettings();
		DepthMonitor depthValues = (DepthMonitor) currentDive.getFeature(DepthMonitor.class);
		TempMonitor tempValues = (TempMonitor) currentDive.getFeature(TempMonitor.class);
		SystemMonitor systemValues = (SystemMonitor) currentDive.getFeature(SystemMonitor.class);
		HeartRateMonitor heartRateMonitor = (HeartRateMonitor) currentDive.getFeature(HeartRateMonitor.class);
		FitnessMonitor fitnessMonitor = (FitnessMonitor) currentDive.getFeature(FitnessMonitor.class);

		// Both charts are shown only when the loaded data holds a depth trend for this dive. The
		// temperature plot is given a transparent background and compact axes, and it gets a
		// series only when a temperature trend exists.
		if (data.getDepthTrend(currentDive) != null) {
			viewHolder.depth.setVisibility(View.VISIBLE);
			viewHolder.temp.setVisibility(View.VISIBLE);

			configureXYPlot(viewHolder.depth, Color.WHITE, Color.parseColor("#619BCB"), false);
			configureXYPlot(viewHolder.temp, Color.TRANSPARENT, Color.parseColor("#FF8B02"), true);


			// trend left (depth)
			setBaseTrend(viewHolder.depth, data.getDepthTrend(currentDive));

			if(data.getTempTrend(currentDive) != null){
				setOverlayTrend(viewHolder.temp, data.getTempTrend(currentDive));
			}

			viewHolder.depthAxisLabel.setText(getContext().getResources().getString(R.string.depth_in) + " " + settings.getDepthUom().getSymbol());

			Log.d(getClass().getName(), "PhoneModel.getDeviceName(): " + PhoneModel.getDeviceName());

			// On the manufacturers listed here, at API levels 24 and 25 only, the temperature plot
			// is hidden and its axis label blanked. Every other device shows it with its unit
			// label.
			if (PhoneModel.getDeviceName().contains("Sony") || PhoneModel.getDeviceName().contains("Samsung") || PhoneModel.getDeviceName().contains("Aquaris") || PhoneModel.getDeviceName().contains("OnePlus") || PhoneModel.getDeviceName().contains("Nokia")|| PhoneModel.getDeviceName().contains("Xiaomi") || PhoneModel.getDeviceName().contains("LG") ) {

				if (Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25) {

					viewHolder.temp.setVisibility(View.GONE);
					viewHolder.tempAxisLabel.setText("");
				} else {
					viewHolder.temp.setVisibility(View.VISIBLE);
					viewHolder.tempAxisLabel.setText(getContext().getResources().getString(R.string.temp_in) + " " + settings.getTemperatureUom().getSymbol());

				}

			} else {
				viewHolder.temp.setVisibility(View.VISIBLE);
				viewHolder.tempAxisLabel.setText(getContext().getResources().getString(R.string.temp_in) + " " + settings.getTemperatureUom().getSymbol());
			}

			Log.d(getClass().getName(), "Build.VERSION.SDK_INT >= Build.VERSION_CODES: " + Build.VERSION.SDK_INT);

		} else {
			viewHolder.depth.setVisibility(View.GONE);
			viewHolder.temp.setVisibility(View.GONE);
		}

		// The mode name decides the row layout below: "Gauge" and "Apnea" are matched against this
		// displayed name.
		String diveMode = getResources().getString(R.string.novalue);
		diveMode = (currentDive.getDiveMode() != null) ? currentDive.getDiveMode().getName() : diveMode;

		viewHolder.diveMode.setText(diveMode);


		TableRow o2DiveMixRowScuba = (TableRow) cView.findViewById(R.id.fragment_dive_o2_mixture_scuba);
		TableRow o2DiveMixRowGauge = (TableRow) cView.findViewById(R.id.fragment_dive_o2_mixture_gauge);

		TableRow cnsO2Row = (TableRow) cView.findViewById(R.id.fragment_dive_cnsO2_row);
		TableRow mbLevelRow = (TableRow) cView.findViewById(R.id.fragment_dive_mblevel_row);


		// dive mix
		String o2Mix = getResources().getString(R.string.novalue);

		AirMonitor airValues = (AirMonitor) currentDive.getFeature(AirMonitor.class);

		if (airValues != null) {
			// A mixture of 0 or less counts as unknown, so for example 32 shows "32%" and 0 keeps
			// the novalue text.
			o2Mix = (airValues.getO2mixture() > 0) ? airValues.getO2mixture() + "%" : o2Mix;

			Log.d(getClass().getName(), "am.getEndPressure(): " + airValues.getEndPressure());
			Log.d(getClass().getName(), "am.getStartPressure(): " + airValues.getStartPressure());
		}


		// show the o2 mix row that fits the dive mode

		boolean gauge = "Gauge".equals(diveMode);
		boolean apnea = "Apnea".equals(diveMode);
		// Gauge dives get the editable mix row and lose the CNS and MB level rows. The novalue
		// text is replaced by the empty string so editing starts blank.
		if (gauge) {
			o2DiveMixRowGauge.setVisibility(View.VISIBLE);
			o2DiveMixRowScuba.setVisibility(View.GONE);
			cnsO2Row.setVisibility(View.GONE);
			mbLevelRow.setVisibility(View.GONE);

			if (o2Mix.equals(getResources().getString(R.string.novalue))) {
				viewHolder.mixtureEdit.setText(getResources().getString(R.string.empty));
			} else {
				viewHolder.mixtureEdit.setText(o2Mix);
			}

		} else if (apnea){
			o2DiveMixRowGauge.setVisibility(View.GONE);
			o2DiveMixRowScuba.setVisibility(View.VISIBLE);
			cnsO2Row.setVisibility(View.GONE);
			mbLevelRow.setVisibility(View.GONE);
			viewHolder.mixture.setText(getResources().getString(R.string.novalue));
		} else {
			o2DiveMixRowGauge.setVisibility(View.GONE);
			o2DiveMixRowScuba.setVisibility(View.VISIBLE);
			cnsO2Row.setVisibility(View.VISIBLE);
			mbLevelRow.setVisibility(View.VISIBLE);
			viewHolder.mixture.setText(o2Mix);
		}

		// depth
		if (depthValues != null) {
			((DecimalFormat) numberFormat).applyPattern(depthValues.getMaxDepthUom().getName().equals(getMasterDataService().getUom("Meter")) ? "##.#" : "###");

			String maxDepth = getViewHelper().formatDepthValue(depthValues.getMaxDepth(), depthValues.getMaxDepthUom());
			viewHolder.depthMax.setText(maxDepth);

			// An average depth of exactly 0 is treated as not recorded.
			if (depthValues.getAvgDepth() != 0) {
				String avgDepth = getViewHelper().formatDepthValue(depthValues.getAvgDepth(), depthValues.getAvgDepthUom());
				viewHolder.depthAvg.setText(avgDepth);
			} else {
				viewHolder.depthAvg.setText(getResources().getString(R.string.novalue));
			}

		} else {
			viewHolder.depthMax.setText(getResources().getString(R.string.novalue));
			viewHolder.depthAvg.setText(getResources().getString(R.string.novalue));
		}

		// time in
		String timeIn = getResources().getString(R.string.novalue);
		timeIn = (currentDive.getStart() != null) ? getViewHelper().formatTime(currentDive.getStart(), currentDive) : timeIn;
		viewHolder.timeIn.setText(timeIn);

		// time out
		String timeOut = getResources().getString(R.string.novalue);
		timeOut = (currentDive.getEnd() != null) ? getViewHelper().formatTime(currentDive.getEnd(), currentDive) : timeOut;
		viewHolder.timeOut.setText(timeOut);

		// duration
		String duration = getResources().getString(R.string.novalue);
		// Formats the dive time in milliseconds as a 24-hour clock value, and only when both start
		// and end exist.
		duration = (currentDive.getStart() != null && currentDive.getEnd() != null) ? getViewHelper().formatTime24h(new Date(currentDive.getDiveTime()), currentDive) : duration;
		viewHolder.duration.setText(duration);

		// interval
		String surfaceInterval = "00:00";
		// An interval of 0 minutes shows "00:00" instead of being formatted.
		surfaceInterval = (currentDive.getInterval() != 0) ? getViewHelper().formatMinutesToHoursMinutes(currentDive.getInterval()) : surfaceInterval;
		viewHolder.interval.setText(surfaceInterval);

		// location
		String location = "";
		location = (currentDive.getSite() != null && currentDive.getSite().getLocation() != null) ? currentDive.getSite().getLocation().getName() : location;
		// The location suggestions are rebound on every fill, so a reused page picks up the latest
		// locations list.
		viewHolder.bindLocations(locations);
		viewHolder.location.setText(location);

		// site
		String site = "";
		site = (currentDive.getSite() != null) ? currentDive.getSite().getName() : site;
		viewHolder.site.setText(site);

		// temperature
		String tempRange = getResources().getString(R.string.novalue);
		// The minimum is shown only when its unit is present, and the " .. max" part is added only
		// when the maximum is non-zero. For example, min 12 and max 18 give "<12> .. <18>" in the
		// helper's format, while a max of 0 leaves only the minimum.
		tempRange = (tempValues != null && tempValues.getMinTempUom() != null) ? getViewHelper().formatTemperatureValue(tempValues.getMinTemp(), tempValues.getMinTempUom()) : tempRange;

		if (tempValues != null && tempValues.getMaxTemp() != 0) {
			tempRange += " .. ";
			tempRange = (tempValues != null) ? tempRange + ((tempValues.getMaxTempUom() != null) ? getViewHelper().formatTemperatureValue(tempValues.getMaxTemp(), tempValues.getMaxTempUom()) : getResources().getString(R.string.novalue)) : getResources().getString(R.string.novalue);
		}
		viewHolder.tempRange.setText(tempRange);

		// notes
		String notes = "";
		notes = (currentDive.getComment() != null) ? currentDive.getComment() : notes;
		viewHolder.notes.setText(notes);

		// altitude
		String altitude = getResources().getString(R.string.novalue);
		if (currentDive.getAltitudeClass() != null) {

			AltitudeType altitudeClass = currentDive.getAltitudeClass();
			settings.getDepthUom();

			altitude = getViewHelper().formatDepthValue(altitudeClass.getMin(), 0, altitudeClass.getUom()) + " .. " + getViewHelper().formatDepthValue(altitudeClass.getMax(), 0, altitudeClass.getUom());
		}
		viewHolder.altitude.setText(altitude);


		if (systemValues != null) {

			// Apnea pages leave CNS and MB level untouched because their rows are hidden. Gauge
			// pages get an empty CNS text.
			if (!apnea) {
				String cns = "";
				cns = (gauge) ? "" : systemValues.getCnsAfter() + "%";
				viewHolder.cnsO2.setText(cns);

				// The level values are truncated to int. For example, levels 0 and 2 show "L0 →
				// L2", and equal levels show a single "L2".
				if (systemValues.getFinalMBLevel() != systemValues.getMbLevel()) {
					viewHolder.mblevel.setText("L" + (int) systemValues.getMbLevel() + " \u2192 L" + (int) systemValues.getFinalMBLevel());
				} else {
					viewHolder.mblevel.setText("L" + (int) systemValues.getFinalMBLevel());
				}
			}
		} else {
			viewHolder.cnsO2.setText(getResources().getString(R.string.novalue));
			viewHolder.mblevel.setText(getResources().getString(R.string.novalue));
		}

		String heartRange = getResources().getString(R.string.novalue);
		// The separator is always appended, so a missing minimum still yields "novalue .. max".
		// Without a monitor, the whole range becomes the novalue text.
		heartRange = (heartRateMonitor != null && heartRateMonitor.getUom() != null) ? getViewHelper().formatHeartRateValue(heartRateMonitor.getMinHeartRate(), null) : heartRange;
		heartRange += " .. ";
		heartRange = (heartRateMonitor != null) ? heartRange + ((heartRateMonitor.getMaxHeartRate() > 0) ? getViewHelper().formatHeartRateValue(heartRateMonitor.getMaxHeartRate(), heartRateMonitor.getUom()) : getResources().getString(R.string.novalue)) : getResources().getString(R.string.novalue);
		viewHolder.heartRange.setText(heartRange);

		if (heartRateMonitor != null) {
			String avgHeartRate = getResources().getString(R.string.novalue);
			avgHeartRate = (heartRateMonitor.getUom() != null && heartRateMonitor.getAvgHeartRate() > 0) ? getViewHelper().formatHeartRateValue(heartRateMonitor.getAvgHeartRate(), heartRateMonitor.getUom()) : avgHeartRate;
			viewHolder.heartAvg.setText(avgHeartRate);
		} else {
			viewHolder.heartAvg.setText(getResources().getString(R.string.novalue));
		}

		if (fitnessMonitor != null) {
			String calories = getResources().getString(R.string.novalue);
			calories = (fitnessMonitor.getCalorieUom() != null) ? getViewHelper().formatCalorieValue(fitnessMonitor.getCalorie(), fitnessMonitor.getCalorieUom()) : calories;
			viewHolder.calories.setText(calories);
		} else {
			viewHolder.calories.setText(getResources().getString(R.string.novalue));
		}

		return cView;
	}

	@Override
	public View onUpdateView(View view) {
		// Rebuilds the three flipper pages in order previous, current, next, reusing each page's
		// existing view. A missing neighbour clears that page. The current page is built even
		// without neighbours.
		ViewFlipper cView = (ViewFlipper) view;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Dive currentDive = null;

		// previous
		currentDive = getDive(OFFSET_PREVIOUS);
		if (currentDive != null) {
			cView.setPrevious(createDiveView(currentDive, inflater, cView, cView.getPrevious()));
			Log.d(getClass().getName(), "Added view  for previous dive id: " + (currentDive != null ? currentDive.getId() : null));
		} else {
			cView.setPrevious(null);
		}

		// current
		currentDive = getDive(OFFSET_CURRENT);
		cView.setCurrent(createDiveView(currentDive, inflater, cView, cView.getCurrent()));
		Log.d(getClass().getName(), "Added view for current dive id: " + (currentDive != null ? currentDive.getId() : null));

		// next
		currentDive = getDive(OFFSET_NEXT);
		if (currentDive != null) {
			cView.setNext(createDiveView(currentDive, inflater, cView, cView.getNext()));
			Log.d(getClass().getName(), "Added view for next dive id: " + (currentDive != null ? currentDive.getId() : null));
		} else {
			cView.setNext(null);

		}

		return super.onUpdateView(view);
	}

	@Override
	protected View onCreateSubmenuBar(LayoutInflater inflater, ViewGroup container, View cView) {
		Log.d(getClass().getName(), "onCreateSubmenuBar");

		if (cView == null) {
			cView = inflater.inflate(R.layout.fragment_dive_submenu, container, false);

			cView.findViewById(R.id.fragment_dive_submenu_previous).setOnClickListener(actionAdapter);
			cView.findViewById(R.id.fragment_dive_submenu_next).setOnClickListener(actionAdapter);
		}

		Log.d(getClass().getName(), "Create submenu bar view");
		Dive currentDive = getDive(DiveFragment.OFFSET_CURRENT);

		TextView number = (TextView) cView.findViewById(R.id.fragment_dive_submenu_title);
		number.setText("#" + currentDive.getNumber());

		TextView date = (TextView) cView.findViewById(R.id.fragment_dive_submenu_date);
		if (currentDive.getStart() != null) {
			date.setText(getViewHelper().formatDate(currentDive.getStart(), currentDive.getTimeZoneOffset()));
		} else {
			date.setText(R.string.novalue);
		}

		return cView;
	}

	/**
	 * Replaces any series on the plot with the temperature line alone. Its range is fixed to the
	 * series minimum and maximum, and both axis steps come from the series increments.
	 */
	public void setOverlayTrend(XYPlot plot, XyPlotSeries tempOverlay) {
		plot.clear();
		Log.d(getClass().getName(), "setOverlayTrend: " + tempOverlay);

		// assign format to array index 0
		plot.addSeries(tempOverlay,
				new LineAndPointFormatter(Color.parseColor("#FF8B02"), Color.TRANSPARENT, Color.TRANSPARENT, null));

		plot.setRangeBoundaries(tempOverlay.getYMin(), tempOverlay.getYMax(), BoundaryMode.FIXED);
		plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, tempOverlay.getYIncrement());
		plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, tempOverlay.getXIncrement());
	}

	/**
	 * Draws the depth series with a fill toward the top edge. The fill is a vertical gradient that
	 * is white at pixel row 0, blends to blue by row 250 and stays clamped beyond it. The range is
	 * fixed to the series bounds.
	 */
	public void setBaseTrend(XYPlot plot, XyPlotSeries depthBase) {
		Log.d(getClass().getName(), "setBaseTrend: " + depthBase);

		plot.clear();
		LineAndPointFormatter formatter = new LineAndPointFormatter(Color.parseColor("#619BCB"), Color.TRANSPARENT, Color.TRANSPARENT, null);

		Paint paintPointFade = new Paint();
		paintPointFade.setAlpha(200);
		paintPointFade.setShader(new LinearGradient(0, 0, 0, 250, Color.WHITE, Color.parseColor("#75A8D3"), Shader.TileMode.CLAMP));
		formatter.setFillPaint(paintPointFade);
		formatter.setFillDirection(FillDirection.TOP);

		// assign format to array index 0
		plot.addSeries(depthBase, formatter);

		plot.setRangeBoundaries(depthBase.getYMin(), depthBase.getYMax(), BoundaryMode.FIXED);
		plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, depthBase.getYIncrement());
		plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, depthBase.getXIncrement());
	}

	/**
	 * Draws depth and temperature on a single plot. The range bounds and steps are taken from the
	 * depth series alone, so the temperature line is scaled against depth values.
	 */
	public void setTrend(XYPlot plot, XyPlotSeries depthBase, XyPlotSeries tempOverlay) {
		Log.d(getClass().getName(), "setBaseTrend: " + depthBase);

		plot.clear();
		LineAndPointFormatter formatter = new LineAndPointFormatter(Color.parseColor("#619BCB"), Color.TRANSPARENT, Color.TRANSPARENT, null);

		Paint paintPointFade = new Paint();
		paintPointFade.setAlpha(200);
		paintPointFade.setShader(new LinearGradient(0, 0, 0, 250, Color.WHITE, Color.parseColor("#75A8D3"), Shader.TileMode.CLAMP));
		formatter.setFillPaint(paintPointFade);
		formatter.setFillDirection(FillDirection.TOP);

		// assign format to array index 0
		plot.addSeries(depthBase, formatter);

		// assign format to array index 1
		plot.addSeries(tempOverlay,
				new LineAndPointFormatter(Color.parseColor("#FF8B02"), Color.TRANSPARENT, Color.TRANSPARENT, null));

		plot.setRangeBoundaries(depthBase.getYMin(), depthBase.getYMax(), BoundaryMode.FIXED);
		plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, depthBase.getYIncrement());
		plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, depthBase.getXIncrement());
	}

	/**
	 * Strips legend, title, borders, margins and grid lines, and colours only the range labels
	 * with labelColor. The domain labels are black unless showZeroLines is set, in which case they
	 * are made transparent and the domain label widgets are removed so the overlay shows only its
	 * range axis.
	 */
	private void configureXYPlot(XYPlot plot, int backgroundColor, int labelColor, boolean showZeroLines) {

		// remove legend, title
		plot.getLayoutManager().remove(plot.getLegendWidget());
		plot.getLayoutManager().remove(plot.getTitleWidget());

		// remove border
		plot.setBorderStyle(Plot.BorderStyle.NONE, null, null);
		plot.setPlotMargins(0, 0, 0, 0);
		plot.setPlotPadding(0, 0, 0, 0);

		// background color
		plot.getGraphWidget().getBackgroundPaint().setColor(backgroundColor);
		plot.getGraphWidget().getGridBackgroundPaint().setColor(backgroundColor);

		// X axis config
		// grid color
		plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
		// label text color
		plot.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);
		// label origin
		plot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.BLACK);
		plot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);
		// value format
		plot.setDomainValueFormat(new DecimalFormat("#; #"));

		// Y axis config
		// grid color
		plot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
		// label text color
		plot.getGraphWidget().getRangeLabelPaint().setColor(labelColor);
		plot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.TRANSPARENT);
		plot.getGraphWidget().getRangeOriginLabelPaint().setColor(labelColor);
		plot.setRangeValueFormat(new DecimalFormat("#; #"));

		plot.getGraphWidget().setSize(new SizeMetrics(0, SizeLayoutType.FILL, 0, SizeLayoutType.FILL));

		// switch to software rendering
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			plot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Render compact chart view
		if (showZeroLines) {
			plot.getLayoutManager().remove(plot.getDomainLabelWidget());
			plot.getLayoutManager().remove(plot.getDomainOrigin());

			plot.getGraphWidget().setRangeAxisPosition(false, false, 1, "   ");
			plot.getGraphWidget().setRangeLabelVerticalOffset(plot.getGraphWidget().getRangeLabelVerticalOffset());

			plot.getGraphWidget().getDomainLabelPaint().setColor(Color.TRANSPARENT);
			plot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.TRANSPARENT);
		}
	}

	/**
	 * The runnable passed in runs from onLoadFinished of the new loader, after
	 * onDiveUpdateFinished.
	 */
	private void updateDive(Dive dive, Runnable runnable) {
		initLoader(loaderId++, new UpdateDiveLoaderCallback(dive, runnable));
	}

	/**
	 * With a null runnable, no counter is created and the three saves run without any completion
	 * notice.
	 */
	private void saveDive(final Runnable runnable) {
		// All three saves share one callback, and each either runs it or hands it to its own
		// update; the given runnable runs once, after all three have reported. The location field
		// is covered by the site save, which reads both texts.
		Runnable shared = (runnable == null) ? null : new Runnable() {
			private int pending = 3;

			public void run() {
				if (--pending == 0) {
					runnable.run();
				}
			}
		};
		saveDive(R.id.fragment_dive_site, shared);
		saveDive(R.id.fragment_dive_notes, shared);
		saveDive(R.id.fragment_dive_o2_mixture_edit, shared);
	}

	/**
	 * Saves one edited field of the page currently shown by the flipper into the selected dive.
	 * The runnable is either handed to updateDive when something changed, or run at once. The
	 * method returns early, without running the runnable, when the current page has no view
	 * holder.
	 */
	private void saveDive(int flag, Runnable runnable) {
		ViewHolder vHolder = (ViewHolder) viewFlipper.getCurrent().getTag(R.id.tag_viewholder);
		if (vHolder == null) {
			return;
		}

		boolean perform = false;
		final Dive dive = getDive();

		switch (flag) {
		case R.id.fragment_dive_location:
		case R.id.fragment_dive_site:


			// filter null values
			if (vHolder.site == null || vHolder.location == null) break;

			String sName = String.valueOf(vHolder.site.getText()).trim();
			String lName = String.valueOf(vHolder.location.getText()).trim();

			// Leaving the location field narrows the site suggestions to that location's sites
			// before any save.
			if (flag == R.id.fragment_dive_location) {
				// Filter sites by location
				Collection<Site> sites = getSitesOfLocation(lName);
				vHolder.bindSites(sites);
			}

			// save only if both site and location are given
			if (sName.length() > 0 && lName.length() > 0) {
				perform = true;

				Location location = null;
				Site site = null;

				if (lName.length() > 0) {
					location = getMasterDataService().getLocation(lName);
				}

				if (location != null) {
					site = getMasterDataService().getSite(sName, location.getName());
				}

				if (site == null) {
					site = new Site();
				}

				site.setName(sName);

				if (location == null) {
					location = new Location();
				}

				location.addToSites(site);
				location.setName(lName);

				dive.setSite(site);
			}

			if (!perform && (sName.length() > 0 || lName.length() > 0)) {
				Toast.makeText(getContext(), R.string.fragment_dive_location_complete, Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.fragment_dive_notes:
			if (vHolder.notes != null) {

				String comment = String.valueOf(vHolder.notes.getText());

				// An empty text is never saved, so clearing the notes keeps the old comment. Text
				// made only of whitespace that differs from the stored comment is saved as null.
				if (!comment.equals(dive.getComment()) && !comment.equals("")) {
					perform = true;

					dive.setComment(comment.trim().length() > 0 ? comment : null);
				}
			}
			break;
		case R.id.fragment_dive_o2_mixture_edit:
			if (isGaugeMode(getView())) {


				if (vHolder.mixtureEdit != null) {
					// The "%" is stripped before comparing with the stored integer. For example,
					// "32%" against a stored 32 saves nothing, while "36" is saved, shown again as
					// "36%" and written through updateFeature before the dive update. The edit
					// field is bound with an input filter given the bounds "1" and "100".
					String o2mix = String.valueOf(vHolder.mixtureEdit.getText()).replace("%", "");

					AirMonitor airValues = (AirMonitor) dive.getFeature(AirMonitor.class);
					if (airValues != null && !o2mix.equals(String.valueOf(airValues.getO2mixture())) && !o2mix.equals("")) {
						perform = true;
						vHolder.mixtureEdit.setText(o2mix + "%");

						airValues.setO2mixture(Integer.valueOf(o2mix));

						getDiveService().updateFeature(airValues);
					}
				}
			}
			break;
		}

		if (perform) {
			updateDive(dive, runnable);
		} else if (runnable != null) {
			runnable.run();
		}
	}

	/**
	 * Returns the sites of the first location whose name equals lName exactly, or an empty list
	 * when none matches.
	 */
	private Collection<Site> getSitesOfLocation(String lName) {
		Collection<Site> sitesFiltered = new ArrayList<Site>();
		for (Location l : locations) {
			if (l.getName().equals(lName) && l != null) {
				sitesFiltered = l.getSites();
				break;
			}
		}
		return sitesFiltered;
	}

	/**
	 * Checks the selected dive, not the page view, and returns false when the passed view is null.
	 */
	private boolean isGaugeMode(View cView) {
		Dive currentDive = getDive();

		return (cView != null && currentDive.getDiveMode().getName() != null) ? currentDive.getDiveMode().getName().equals("Gauge") : false;
	}

	/**
	 * Looks up a tank label in the lazily built table, so "12 l" gives 12000. An unknown label
	 * gives 0, and a null label throws from the String constructor.
	 */
	public Integer getTankVolumeMilliliter (String tankVolume) {

		if (htTankTable == null) {
			initTankTable();
		}

		Object result = htTankTable.get(new String(tankVolume));
		return (result != null) ? (Integer) result : 0;
	}

	/**
	 * Reverse lookup by linear scan over the table keys. For example, 12000 gives "12 l", and a
	 * value with no match gives the novalue text. Where two labels share a value, such as 9000,
	 * the label returned depends on the Hashtable enumeration order.
	 */
	public String getTankVolumeString (int volume) {

		String volString = getResources().getString(R.string.novalue);
		Integer myVal = new Integer(volume);

		if (htTankTable == null) {
			initTankTable();
		}

		Enumeration enum1 = htTankTable.keys();

		while(enum1.hasMoreElements()){
			Object key = enum1.nextElement(); 

			if (htTankTable.get(key).equals(myVal)) {
				volString = key.toString();
				break;
			}
		}

		return volString;
	}

	/**
	 * Static, so the table is built once by the first instance that needs it and then shared by
	 * all instances.
	 */
	private static Hashtable<String, Integer> htTankTable;

	private void initTankTable() {

		// The table maps SI and imperial tank labels to integer volumes, and both directions of
		// lookup use it.
		htTankTable = new Hashtable<String, Integer>();

		//Tank Table for SI Units

		htTankTable.put(new String("5 l"), new Integer("5000"));
		htTankTable.put(new String("8 l"), new Integer("8000"));
		htTankTable.put(new String("10 l"), new Integer("10000"));
		htTankTable.put(new String("11 l"), new Integer("11000"));
		htTankTable.put(new String("12 l"), new Integer("12000"));
		htTankTable.put(new String("13 l"), new Integer("13000"));
		htTankTable.put(new String("15 l"), new Integer("15000"));
		htTankTable.put(new String("18 l"), new Integer("18000"));

		htTankTable.put(new String("2*10 l"), new Integer("20000"));
		htTankTable.put(new String("2*12 l"), new Integer("24000"));
		htTankTable.put(new String("2*15 l"), new Integer("30000"));

		//Tank Table for Imperial Units

		htTankTable.put(new String("19 cft"), new Integer("3000"));
		htTankTable.put(new String("30 cft"), new Integer("4000"));
		htTankTable.put(new String("50 cft"), new Integer("7800"));
		htTankTable.put(new String("63 cft"), new Integer("9000"));
		htTankTable.put(new String("65 cft"), new Integer("10001"));
		htTankTable.put(new String("72 cft"), new Integer("9000"));
		htTankTable.put(new String("80 cft"), new Integer("9500"));
		htTankTable.put(new String("95 cft"), new Integer("15001"));
		htTankTable.put(new String("104 cft"), new Integer("16600"));
		htTankTable.put(new String("120 cft"), new Integer("19000"));

		htTankTable.put(new String("2*65 cft"), new Integer("20001"));
	}

	@Override
	public void onDataLoaded(DiveDetailLoader.Dto data) {
		Log.d(getClass().getName(), "Got data: " + data);
		this.locations = data.getLocations();
		this.data = data;
	}

	/**
	 * Caches the widgets of one dive page so a reused page skips the findViewById calls. It is
	 * stored in the page's tag under tag_viewholder.
	 */
	static class ViewHolder {
		XYPlot depth;
		XYPlot temp;
		TextView diveMode;
		TextView calories;
		TextView cnsO2;
		TextView mblevel;
		TextView mixture;
		TextView mixtureEdit;
		TextView depthAxisLabel;
		TextView tempAxisLabel;
		TextView depthMax;
		TextView depthAvg;
		TextView heartAvg;
		TextView heartMin;
		TextView heartMax;
		TextView timeIn;
		TextView timeOut;
		TextView duration;
		TextView interval;
		TextView heartRange;
		TextView tempRange;
		TextView location;
		TextView site;
		TextView notes;
		TextView altitude;
		View parent;

		/**
		 * The four editable fields go through bindAction so that losing focus saves them. All the
		 * others are display-only lookups.
		 */
		ViewHolder(View parent, ActionAdapter adapter) {
			this.parent = parent;
			location = bindAction((TextView) parent.findViewById(R.id.fragment_dive_location), adapter);
			site = bindAction((TextView) parent.findViewById(R.id.fragment_dive_site), adapter);
			notes = bindAction((TextView) parent.findViewById(R.id.fragment_dive_notes), adapter);
			mixtureEdit = bindAction((TextView) parent.findViewById(R.id.fragment_dive_o2_mixture_edit), adapter);
			mixture = (TextView) parent.findViewById(R.id.fragment_dive_o2_mixture);
			depthAxisLabel = (TextView) parent.findViewById(R.id.fragment_dive_yaxis_label_left);
			tempAxisLabel = (TextView) parent.findViewById(R.id.fragment_dive_yaxis_label_right);
			depthMax = (TextView) parent.findViewById(R.id.fragment_dive_depth_max);
			depthAvg = (TextView) parent.findViewById(R.id.fragment_dive_depth_avg);
			timeIn = (TextView) parent.findViewById(R.id.fragment_dive_time_in);
			timeOut = (TextView) parent.findViewById(R.id.fragment_dive_time_out);
			duration = (TextView) parent.findViewById(R.id.fragment_dive_duration);
			interval = (TextView) parent.findViewById(R.id.fragment_dive_surface_interval);
			depth = (XYPlot) parent.findViewById(R.id.fragment_dive_plot);
			temp = (XYPlot) parent.findViewById(R.id.fragment_dive_plot_overlay);
			diveMode = (TextView) parent.findViewById(R.id.fragment_dive_mode);
			tempRange = (TextView) parent.findViewById(R.id.fragment_dive_temperature);
			calories = (TextView) parent.findViewById(R.id.fragment_dive_calories);
			altitude = (TextView) parent.findViewById(R.id.fragment_dive_altitude);
			cnsO2 = (TextView) parent.findViewById(R.id.fragment_dive_cnsO2);
			mblevel = (TextView) parent.findViewById(R.id.fragment_dive_mblevel);
			heartAvg = (TextView) parent.findViewById(R.id.fragment_dive_heart_avg);
			heartRange = (TextView) parent.findViewById(R.id.fragment_dive_heart);
		}

		/**
		 * The location field must be an AutoCompleteTextView in the layout. A threshold of 1 shows
		 * suggestions from the first typed character.
		 */
		void bindLocations(Collection<Location> locations) {
			LocationAdapter lAdapter = new LocationAdapter(parent.getContext(), locations);

			AutoCompleteTextView lView = (AutoCompleteTextView) location;
			lView.setAdapter(lAdapter);
			lView.setThreshold(1);
		}

		void bindSites(Collection<Site> sites) {
			LocationSiteAdapter lAdapter = new LocationSiteAdapter(parent.getContext(), sites);

			AutoCompleteTextView lView = (AutoCompleteTextView) site;
			lView.setAdapter(lAdapter);
			lView.setThreshold(1);
		}

		/**
		 * Turning off saved state keeps the framework from storing and restoring these texts,
		 * since every page is inflated from the same layout with the same ids. Only the mix field
		 * gets the percent input filter.
		 */
		TextView bindAction(TextView view, ActionAdapter adapter) {
			view.setSaveEnabled(false);
			view.setOnFocusChangeListener(adapter);

			if (view.getId() == R.id.fragment_dive_o2_mixture_edit) {
				InputFilterMinMaxPrecent filter = new InputFilterMinMaxPrecent("1", "100");
				InputFilter[] filters = new InputFilter[1];
				filters[0] = filter;
				view.setFilters(filters);
			}

			return view;
		}
	}

	/**
	 * Handles submenu clicks, swipe gestures and focus changes for all pages, and drives both
	 * navigation and saving. The callbacks run once the flipper animation ends and check the
	 * neighbour again before moving the selection.
	 */
	class ActionAdapter implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnFocusChangeListener {
		DiveFragment diveFragment;
		ViewFlipper viewFlipper;
		Runnable nextCallback = new Runnable() {
			public void run() {
				Dive currentDive = diveFragment.getDive(OFFSET_NEXT);
				if (currentDive != null) {
					diveFragment.nextDive();
				}
			}
		};

		Runnable previousCallback = new Runnable() {
			public void run() {
				Dive currentDive = diveFragment.getDive(OFFSET_PREVIOUS);
				if (currentDive != null) {
					diveFragment.previousDive();
				}
			}
		};

		public ActionAdapter(DiveFragment diveFragment) {
			this.diveFragment = diveFragment;
		}

		public void setViewFlipper(ViewFlipper viewFlipper) {
			this.viewFlipper = viewFlipper;
		}

		public ViewFlipper getViewFlipper() {
			return viewFlipper;
		}

		/**
		 * Show next dive
		 */
		public boolean next() {
			Dive currentDive = diveFragment.getDive(OFFSET_NEXT);
			if (currentDive != null) {
				saveDive(null);

				setOtherDive(true);

				if (viewFlipper != null) {
					viewFlipper.showNext(nextCallback);
				} else {
					nextCallback.run();
				}

				return true;
			}

			return false;
		}

		/**
		 * Show previous dive
		 */
		public boolean previous() {
			Dive currentDive = diveFragment.getDive(OFFSET_PREVIOUS);
			if (currentDive != null) {
				saveDive(null);

				setOtherDive(true);

				if (viewFlipper != null) {
					viewFlipper.showPrevious(previousCallback);
				} else {
					previousCallback.run();
				}

				return true;
			}

			return false;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fragment_dive_submenu_next:
				next();
				break;
			case R.id.fragment_dive_submenu_previous:
				previous();
				break;
			}
		}

		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {
		}

		@Override
		public void onShowPress(MotionEvent event) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 != null && e2 != null) {
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					return next();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					return previous();
				}
			}

			return false;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// gaining the focus clears the dive-change flag; losing it saves
			// the field unless we are switching to another dive
			if (hasFocus) {
				setOtherDive(false);
			} else if (!isOtherDive()) {
				saveDive(v.getId(), null);
			}
		}
	}

	/**
	 * Forwards every touch on a page to a GestureDetector, so the flings reach ActionAdapter.
	 */
	class GestureAdapter implements View.OnTouchListener {
		GestureDetector gestureDetector;

		public GestureAdapter(GestureDetector.OnGestureListener listener) {
			gestureDetector = new GestureDetector(getContext(), listener);
		}

		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	}

	/**
	 * Carries the dive to save and the completion runnable into the loader callbacks. A new
	 * instance is made for each save.
	 */
	class UpdateDiveLoaderCallback implements LoaderManager.LoaderCallbacks<UpdateDiveLoader.Dto> {
		Dive dive;
		Runnable callback;

		public UpdateDiveLoaderCallback(Dive dive, Runnable callback) {
			this.dive = dive;
			this.callback = callback;
		}

		public Loader<UpdateDiveLoader.Dto> onCreateLoader(int id, Bundle args) {
			return new UpdateDiveLoader(getContext(), getDiveService(), getUserService(), dive);
		}

		/**
		 * Refreshes locations first and only then runs the callback, so the counter in saveDive
		 * only counts completed updates.
		 */
		public void onLoadFinished(Loader<UpdateDiveLoader.Dto> loader, UpdateDiveLoader.Dto data) {
			onDiveUpdateFinished(data);

			if (callback != null) {
				callback.run();
			}
		}

		public void onLoaderReset(Loader<UpdateDiveLoader.Dto> loader) {
		}
	}

	@Override
	public Loader<DiveDetailLoader.Dto> getLoader() {
		DiveDetailLoader loader = new DiveDetailLoader(getContext(), getUserService().getCurrent(), getDive(), getCurrentUser().getSettings());

		loader.setNext(getDive(OFFSET_NEXT));
		loader.setPrevious(getDive(OFFSET_PREVIOUS));
		// The constructor has already started a load that may have run without the neighbours.
		loader.forceLoad();

		return loader;
	}

	/**
	 * On success, replaces the cached locations and rebinds the suggestions of the visible page
	 * only. The other pages pick them up when they are next filled. A failed update changes
	 * nothing.
	 */
	protected void onDiveUpdateFinished(UpdateDiveLoader.Dto dto) {
		if (dto.isSuccess()) {
			this.locations = dto.getLocations();

			// refresh view of the current dive
			ViewHolder vHolder = (ViewHolder) viewFlipper.getCurrent().getTag(R.id.tag_viewholder);
			if (vHolder != null) {
				vHolder.bindLocations(locations);
			}
		}
	}

	@Override
	public void onBeforeHiding(Runnable callback) {
		saveDive(callback);

		Activity activity = getActivity();
		if (activity != null && activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public int getLoaderId() {
		return 0;
	}

	@Override
	public int getResourceId() {
		return R.string.fragment_dive;
	}
}
