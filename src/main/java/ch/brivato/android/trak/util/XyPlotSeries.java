/*
 * Builds an androidplot XYSeries from trend samples. x is the time since the first sample in units
 * of timeInterval minutes, and y is each value converted to targetUom, optionally negated. The
 * constructor computes everything once: the points, min and max bounds with y padded by offset,
 * and tick increments of about a fifth of each range. The getters only read those fields.
 */
package ch.brivato.android.trak.util;

import android.util.Log;

import ch.brivato.cplib.persistence.entity.TrendParam;
import ch.brivato.cplib.persistence.entity.Uom;

import com.androidplot.xy.XYSeries;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class XyPlotSeries<T extends TrendParam> implements XYSeries {
	int size;

	List<Number> xValues;

	List<Number> yValues;

	double xMin;
	double xMax;

	double yMin;
	double yMax;
	int xIncrement;
	int yIncrement;

	public XyPlotSeries(
			Collection<T> params, boolean negate, int offset, Uom targetUom,
			int timeInterval) {

		this.size = params.size();

		this.xValues = new ArrayList<Number>();
		this.yValues = new ArrayList<Number>();

		// Sentinel starts that the first sample replaces; with no samples the bounds keep these
		// values and the increments are computed from them.
		this.xMin = Double.MAX_VALUE;
		this.xMax = Double.MIN_VALUE;
		this.yMin = Double.MAX_VALUE;
		this.yMax = Double.MIN_VALUE;

		// Zero means the first sample is not read yet; that sample gets x = 0.
		long firstDateTime = 0;
		Uom tmpUom = null;

		for (T trendParam : params) {

			// The source unit is re-read from each sample, so samples in one series may carry
			// different units.
			if (tmpUom == null || !tmpUom.equals(trendParam.getUom())) {
				tmpUom = trendParam.getUom();
			}

			double x_value = 0.0;
			if (firstDateTime == 0) {
				x_value = 0.0;
				firstDateTime = trendParam.getDateTime().getTime();
			} else {
				// For example, a sample 2 minutes after the first with timeInterval 1 gives x = 2.0.
				x_value = (double) (trendParam.getDateTime().getTime() - firstDateTime)
						/ (double) (60 * 1000 * timeInterval);
			}

			double convertedValue = tmpUom.convert(
					new BigDecimal(trendParam.getValue()), targetUom)
					.doubleValue();

			// Fahrenheit targets get a further mapping, divide by 33.8, times 1.8, plus 32, the
			// same one ViewHelper applies for non-metric temperatures.
			if (targetUom.getName()
					.contains("Degree Fahrenheit")) {
				convertedValue = convertedValue / 33.8 * 1.8 + 32.0;
			}

			// Negation comes after conversion, so the bounds and increments are computed on the
			// negated values.
			if (negate) {
				convertedValue *= -1;
			}

			this.xValues.add(x_value);
			this.yValues.add(convertedValue);

			this.xMin = Math.min(this.xMin, x_value);
			this.xMax = Math.max(this.xMax, x_value);

			this.yMin = Math.min(this.yMin, convertedValue);
			this.yMax = Math.max(this.yMax, convertedValue);
		}

		// The offset pads only the y bounds, e.g. data from 10 to 30 with offset 5 gives bounds 5
		// and 35.
		this.yMin = this.yMin - offset;
		this.yMax = this.yMax + offset;

		// Each increment is a fifth of its range, rounded and at least 1, e.g. y bounds 5 to 35
		// give 30/5 = 6, and an x span of 3 gives round(0.6) = 1, so 1.
		this.xIncrement = (int) Math.max(1,
				Math.round((this.xMax - this.xMin) / 5));
		this.yIncrement = (int) Math.max(1,
				Math.round((this.yMax - this.yMin) / 5));

		Log.d(this.getClass().getName(), "this.xIncrement: " + this.xIncrement);
		Log.d(this.getClass().getName(), "this.yIncrement: " + this.yIncrement);
	}

	@Override
	public String toString() {
		return "Size: " + size + " Xincrement: " + this.xIncrement
				+ " Yincrement: " + this.yIncrement + " Xmin: " + this.xMin
				+ " Xmax: " + this.xMax + " Ymin: " + this.yMin + " Ymax: "
				+ this.yMax;
	}

	public String getTitle() {
		return null;
	}

	public Number getX(int index) {
		return this.xValues.get(index);
	}

	public Number getY(int index) {
		return this.yValues.get(index);
	}

	public double getYMax() {
		return yMax;
	}

	public double getYMin() {
		return yMin;
	}

	public int getYIncrement() {
		return yIncrement;
	}

	public double getXMax() {
		return xMax;
	}

	public double getXMin() {
		return xMin;
	}

	public int getXIncrement() {
		return xIncrement;
	}

	/**
	 * The count is taken from params.size() at construction and matches the number of points
	 * added.
	 */
	public int size() {
		return size;
	}
}
