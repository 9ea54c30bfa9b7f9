/*
 * Turns raw measurements into display strings. Each formatter wraps the double in a BigDecimal and
 * takes the target unit from Settings, either passed in or read from UserService's current user.
 * It converts with Uom.convert, rounds half-up to a scale, formats with the shared default-locale
 * NumberFormat and appends the unit symbol. Pressure can also be snapped to steps of 5 or 50. Date
 * and time helpers render instants in a fixed offset from GMT, and small helpers build hh:mm text
 * and a placeholder for unset tank counts.
 */
package ch.brivato.android.trak.util;

import android.content.Context;
import android.util.Log;

import ch.brivato.android.trak.R;
import ch.brivato.android.trak.service.UserService;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.Settings;
import ch.brivato.cplib.persistence.entity.Uom;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ViewHelper {
	/**
	 * A number instance shows at most three fraction digits by default, so any scale above three
	 * is cut to three in the output; NumberFormat is not synchronized, so this shared instance is
	 * not meant for concurrent calls.
	 */
	private NumberFormat nf;
	private UserService userService;

	/**
	 * Target unit kinds for formatNumericValue; each one chooses which Settings unit the value is
	 * converted to, and any other number keeps the source unit.
	 */
	public static final int UOM_DEPTH = 1;
	public static final int UOM_WEIGHT = 2;
	public static final int UOM_PRESSURE = 3;
	public static final int UOM_TEMPERATURE = 4;
	public static final int UOM_VOLUME = 5;
	public static final int UOM_HEIGHT = 6;

	public ViewHelper(UserService userService) {
		this.userService = userService;
		this.nf = NumberFormat.getNumberInstance();
	}

	/**
	 * Depth gets one decimal for metric users and none otherwise, e.g. 12.34 shows as 12.3 or 12.
	 */
	public String formatDepthValue(double value, Uom valueUom, Settings userSettings) {
		boolean metric = userSettings.isMetric();

		int scale = 0;
		if (metric)
			scale = 1;
		else
			scale = 0;

		return formatDepthValue(value, scale, valueUom, userSettings);
	}

	public String formatDepthValue(double value, int scale, Uom valueUom, Settings userSettings) {
		return formatNumericValue(new BigDecimal(value), scale, valueUom, UOM_DEPTH, userSettings);
	}

	public String formatPressureValue(double value, Uom valueUom, Settings userSettings, boolean addPrecision) {
		return formatNumericPressureValue(new BigDecimal(value), valueUom, userSettings, addPrecision);
	}

	/**
	 * Converts to the user's pressure unit, then rounds to the nearest step, 5 with addPrecision
	 * and 50 without; e.g. 212 with step 50 gives 212/50 = 4.24, rounded to 4, times 50 = 200,
	 * while step 5 gives 42.4, then 42, then 210.
	 */
	private String formatNumericPressureValue(BigDecimal value, Uom valueUom, Settings userSettings, boolean addPrecision) {
		Uom uom;
		first:
		{
			uom = null;
			BigDecimal converted = null;
			short step = 1;
			if (addPrecision) {
				step = 5;
			} else {
				step = 50;
			}
			uom = userSettings.getPressureUom();
			// valueUom is dereferenced directly here, so unlike formatNumericValue this path needs
			// a non-null source unit.
			converted = valueUom.convert(value, uom);

			Log.d(getClass().getName(), "converted " + converted.doubleValue());

			// scale step
			converted = converted.divide(new BigDecimal(step), 0, BigDecimal.ROUND_HALF_UP);
			Log.d(getClass().getName(), "rounded " + converted.doubleValue());
			converted = converted.multiply(new BigDecimal(step));
			Log.d(getClass().getName(), "multiply " + converted.doubleValue());
			value = converted;
		}

		return nf.format(value.divide(BigDecimal.ONE, 0, BigDecimal.ROUND_HALF_UP)) + (uom != null ? " " + uom.getSymbol() : "");
	}

	/**
	 * Reads settings from the current user, so UserService must have one or the chained call
	 * throws.
	 */
	public String formatDepthValue(double value, Uom valueUom) {

		Settings userSettings = userService.getCurrent().getSettings();
		boolean metric = userSettings.isMetric();

		int scale = 0;
		if (metric)
			scale = 1;
		else
			scale = 0;

		return formatDepthValue(value, scale, valueUom);
	}

	public String formatDepthValue(double value, int scale, Uom valueUom) {
		return formatNumericValue(new BigDecimal(value), scale, valueUom, UOM_DEPTH);
	}

	/**
	 * Unlike the Settings overload, this path does no step rounding; it uses one decimal for
	 * metric users and none otherwise.
	 */
	public String formatPressureValue(double value, Uom valueUom) {

		Settings userSettings = userService.getCurrent().getSettings();
		boolean metric = userSettings.isMetric();

		int scale = 0;
		if (metric)
			scale = 1;
		else
			scale = 0;

		return formatPressureValue(value, scale, valueUom);
	}

	public String formatPressureValue(double value, int scale, Uom valueUom) {
		return formatNumericValue(new BigDecimal(value), scale, valueUom, UOM_PRESSURE);
	}

	public String formatTemperatureValue(double value, Uom valueUom) {

		userService.getCurrent().getSettings();

		// Temperature always gets one decimal, whatever the metric flag.
		int scale = 1;

		return formatTemperatureValue(value, scale, valueUom);
	}

	public String formatTemperatureValue(double value, int scale, Uom valueUom) {
		return formatNumericValue(new BigDecimal(value), scale, valueUom, UOM_TEMPERATURE);
	}

	public String formatVolumeValue(double value, int scale, Uom valueUom) {
		return formatNumericValue(new BigDecimal(value), scale, valueUom, UOM_VOLUME);
	}

	public String formatWeightValue(double value, Uom valueUom, Settings userSettings) {
		// The current user's metric flag picks the scale, one decimal or none, while the passed
		// settings pick the unit; returns null when UserService has no current user.
		return userService.getCurrent() != null ? formatWeightValue(value, userService.getCurrent().getSettings().isMetric() ? 1 : 0, valueUom, userSettings) : null;
	}

	public String formatWeightValue(double value, int scale, Uom valueUom, Settings userSettings) {
		return formatNumericValue(new BigDecimal(value), scale, valueUom, UOM_WEIGHT, userSettings);
	}

	public String formatHeightValue(double value, Uom valueUom, Settings userSettings) {
		// Here the passed settings pick the scale, none for metric and two decimals otherwise; it
		// still returns null without a current user.
		return userService.getCurrent() != null ? formatHeightValue(value, userSettings.isMetric() ? 0 : 2, valueUom, userSettings) : null;
	}

	public String formatHeightValue(double value, int scale, Uom valueUom, Settings userSettings) {
		return formatNumericValue(new BigDecimal(value), scale, valueUom, UOM_HEIGHT, userSettings);
	}

	/**
	 * Heart rate is not converted, only rounded half-up to a whole number, and the given unit's
	 * symbol is appended when present.
	 */
	public String formatHeartRateValue(double value, Uom valueUom) {
		return nf.format(new BigDecimal(value).divide(BigDecimal.ONE, 0, BigDecimal.ROUND_HALF_UP)) + (valueUom != null ? " " + valueUom.getSymbol() : "");
	}

	public String formatCalorieValue(double value, Uom valueUom) {
		return nf.format(new BigDecimal(value).divide(BigDecimal.ONE, 0, BigDecimal.ROUND_HALF_UP)) + (valueUom != null ? " " + valueUom.getSymbol() : "");
	}

	/**
	 * Picks the target unit for targetUomType from the current user's settings. With a null
	 * valueUom no lookup, conversion or symbol happens, so the number is only rounded to scale.
	 */
	public String formatNumericValue(BigDecimal value, int scale, Uom valueUom, int targetUomType) {
		Uom uom = null;
		if (valueUom != null) {
			Settings userSettings = userService.getCurrent().getSettings();
			switch (targetUomType) {
				case UOM_DEPTH:
					uom = userSettings.getDepthUom();
					break;
				case UOM_WEIGHT:
					uom = userSettings.getWeightUom();
					break;
				case UOM_PRESSURE:
					uom = userSettings.getPressureUom();
					break;
				case UOM_TEMPERATURE:
					uom = userSettings.getTemperatureUom();
					break;
				case UOM_VOLUME:
					uom = userSettings.getVolumeUom();
					break;
				case UOM_HEIGHT:
					uom = userSettings.getHeightUom();
					break;
				default:
					uom = valueUom;
					break;
			}
			// Units are compared by name, so when source and target share a name the value passes
			// through unchanged.
			if (uom != null && !uom.getName().equals(valueUom.getName())) {
				value = valueUom.convert(value, uom);
			}
			// Non-metric users get a further mapping, times 1.8/33.8 plus 32, applied after
			// conversion; e.g. 10 becomes about 0.53 + 32 = 32.53.
			if (targetUomType == UOM_TEMPERATURE) {
				if (!userSettings.isMetric()) {
					value = value.multiply(new BigDecimal(1.8 / 33.8)).add(new BigDecimal(32));
				}
			}
		}
		// Dividing by one with a scale rounds half-up to that many decimals; e.g. 2.25 at scale 1
		// becomes 2.3, and at scale 0 becomes 2.
		return nf.format((value.divide(BigDecimal.ONE, scale, BigDecimal.ROUND_HALF_UP))) + (uom != null ? " " + uom.getSymbol() : "");
	}

	/**
	 * Same steps as the four-argument form, but the caller supplies the settings, so no current
	 * user is needed; it also logs the metric flag.
	 */
	public String formatNumericValue(BigDecimal value, int scale, Uom valueUom, int targetUomType, Settings userSettings) {
		Uom uom = null;
		if (valueUom != null) {

			Log.i(getClass().getName(), "isMetric " + userSettings.isMetric());

			switch (targetUomType) {
				case UOM_DEPTH:
					uom = userSettings.getDepthUom();
					break;
				case UOM_WEIGHT:
					uom = userSettings.getWeightUom();
					break;
				case UOM_PRESSURE:
					uom = userSettings.getPressureUom();
					break;
				case UOM_TEMPERATURE:
					uom = userSettings.getTemperatureUom();
					break;
				case UOM_VOLUME:
					uom = userSettings.getVolumeUom();
					break;
				case UOM_HEIGHT:
					uom = userSettings.getHeightUom();
					break;
				default:
					uom = valueUom;
					break;
			}
			if (uom != null && !uom.getName().equals(valueUom.getName())) {
				value = valueUom.convert(value, uom);
			}
			if (targetUomType == UOM_TEMPERATURE) {
				if (!userSettings.isMetric()) {
					value = value.multiply(new BigDecimal(1.8 / 33.8)).add(new BigDecimal(32));
				}
			}
		}
		return nf.format((value.divide(BigDecimal.ONE, scale, BigDecimal.ROUND_HALF_UP))) + (uom != null ? " " + uom.getSymbol() : "");
	}

	/**
	 * Converts only when a target unit is given and its name differs; valueUom must then be
	 * non-null. With a null target the value keeps its unit, gets no decimals and no symbol.
	 */
	public String formatMetricImperial(BigDecimal value, Uom valueUom, Uom uom) {
		if (uom != null && !uom.getName().equals(valueUom.getName())) {
			value = valueUom.convert(value, uom);
		}
		// Kilogram and feet/inch values keep two decimals
		return nf.format((value.divide(BigDecimal.ONE, uom != null && (uom.getName().equals("Kilogram") || uom.getName().equals("Feet Inch")) ? 2 : 0, BigDecimal.ROUND_HALF_UP))) + (uom != null ? " " + uom.getSymbol() : "");
	}

	/**
	 * A zero input returns 0.0 without looking up either unit; otherwise both units are fetched by
	 * name, the value is converted and rounded half-up to scale.
	 */
	public double normalizeToMetric(short value, MasterDataService mdService, String fromUom, String toUOm, int scale) {
		if (value == 0) {
			return 0.0;
		} else {
			Uom uom = mdService.getUom(fromUom);
			BigDecimal valueForUom = new BigDecimal(value);
			return uom.convert(valueForUom, mdService.getUom(toUOm)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
	}

	public String formatDate(Date date, int timezoneOffsetMinutes) {
		// A zone at the offset from GMT, so 330 shows the date at GMT+05:30.
		Calendar calendar = Calendar.getInstance(new SimpleTimeZone(timezoneOffsetMinutes * 60 * 1000, "GMT"));

		// SHORT style follows the default locale, and setting the calendar makes the formatter
		// render in the offset zone.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		dateFormat.setCalendar(calendar);

		return dateFormat.format(date);
	}

	/**
	 * Uses the same fixed-offset zone as formatDate, but takes the offset from the dive; the date
	 * argument supplies the instant.
	 */
	public String formatTime(Date date, Dive dive) {
		int timezoneOffsetMinutes = dive.getTimeZoneOffset();
		Calendar calendar = Calendar.getInstance(new SimpleTimeZone(timezoneOffsetMinutes * 60 * 1000, "GMT"));

		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		dateFormat.setCalendar(calendar);

		return dateFormat.format(date);
	}

	public String formatTime24h(Date date, Dive dive) {
		int timezoneOffsetMinutes = dive.getTimeZoneOffset();
		// Builds the zone ID from whole hours and leftover minutes, e.g. 330 minutes gives the
		// string GMT5:30 and 120 gives GMT2:0.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + timezoneOffsetMinutes / 60+ ":" + timezoneOffsetMinutes % 60));

		// HH:mm gives a 24-hour clock whatever the locale, unlike the SHORT style in formatTime.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		dateFormat.setCalendar(calendar);

		return dateFormat.format(date);
	}

	/**
	 * Zero-pads hours and minutes below ten, e.g. 125 gives 02:05; hours of 100 or more print in
	 * full.
	 */
	public String formatMinutesToHoursMinutes(int minutes) {
		int hours = minutes/60;
		int min = minutes%60;
		return (hours < 10 ? "0"+hours : hours) + ":" + (min < 10 ? "0"+min : min);
	}

	/**
	 * A positive count is shown as its number; zero and negative counts show the localized novalue
	 * string.
	 */
	public String checkTankEnabled(int tankEnabled, Context context) {
		String noVal = context.getResources().getString(R.string.novalue);
		String startString = "";
		if (tankEnabled > 0)
			startString = tankEnabled + "";
		else
			startString = noVal;

		return startString;
	}
}
