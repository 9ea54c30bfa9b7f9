/*
 * Applies a fixed look to an androidplot XYPlot. It removes the legend and title, drops the
 * border, margins and padding, sets steps of 5 on both axes, and makes grid and origin lines
 * transparent. It paints the background in the given plot colour and stretches the graph widget to
 * fill the plot. Domain labels are black and range labels use textColor; an overlaid plot also
 * drops its domain label and origin widgets and hides its domain labels, so it can sit over
 * another plot. getStyle reads the xyPlotStyle theme attribute into a per-instance map keyed by
 * attribute id.
 */
package ch.brivato.android.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import ch.brivato.android.trak.R;

import com.androidplot.Plot;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class XYPlotAttributes {

	private Map<Integer, Object> styles;
	private Context context;

	public XYPlotAttributes(Context context) {
		this.context = context;
		styles = new HashMap<Integer, Object>();
	}

	public XYPlot apply(XYPlot plot, int plotColor, int textColor,
			boolean overlaid) {

		// Its result is discarded here; the call only reads and logs the theme's xyPlotStyle
		// entries.
		getStyle(R.attr.xyPlotStyle, -1);

		plot.getLayoutManager().remove(plot.getLegendWidget());
		plot.getLayoutManager().remove(plot.getTitleWidget());

		plot.setBorderStyle(Plot.BorderStyle.NONE, null, null);
		 plot.setPlotMargins(0, 0, 0, 0);
		 plot.setPlotPadding(0, 0, 0, 0);

		plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 5f);
		plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 5f);

		plot.getGraphWidget().getBackgroundPaint().setColor(plotColor);
		plot.getGraphWidget().getGridBackgroundPaint().setColor(plotColor);
		
		plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
		plot.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);
		plot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.BLACK);
		plot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);
		// In the pattern "#; #" the part after the semicolon is the negative form, with a space as
		// prefix, so -5 is shown as " 5" and 5 as "5".
		plot.setDomainValueFormat(new DecimalFormat("#; #"));

		plot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
		plot.getGraphWidget().getRangeLabelPaint().setColor(textColor);
		plot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.TRANSPARENT);
		plot.getGraphWidget().getRangeOriginLabelPaint().setColor(textColor);
		plot.setRangeValueFormat(new DecimalFormat("#; #"));

		// Fill out entire XYPlot area.
		plot.getGraphWidget().setSize(new SizeMetrics(0, SizeLayoutType.FILL, 0, SizeLayoutType.FILL));

		// View.setLayerType exists only from API level 11, so older devices skip it; on newer ones
		// the plot is drawn in a software layer.
		if (Build.VERSION.SDK_INT >= 11) {
			plot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if (overlaid) {
			plot.getLayoutManager().remove(plot.getDomainLabelWidget());
			plot.getLayoutManager().remove(plot.getDomainOrigin());
			plot.getGraphWidget().setRangeAxisPosition(false, false, 1, "   ");
			plot.getGraphWidget().setRangeLabelVerticalOffset(plot.getGraphWidget().getRangeLabelVerticalOffset());

			plot.getGraphWidget().getDomainLabelPaint().setColor(Color.TRANSPARENT);
			plot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.TRANSPARENT);
		}

		return plot;
	}

	private Object getStyle(int id, int defaultValue) {
		Object result = styles.get(id);
		if (result == null) {
			TypedValue tv = new TypedValue();
			// Resolves xyPlotStyle in the current theme, following references, and reads the
			// resource it points to as a typed array, logging each entry's value type.
			if (context.getTheme().resolveAttribute(R.attr.xyPlotStyle, tv, true)) {
				Log.e(getClass().getName(), "Got theme value: " + tv + " " + tv.getClass().getName());
				TypedArray ta = context.getResources().obtainTypedArray(tv.resourceId);
				for (int i = 0; i < ta.length(); i++) {
					TypedValue value = new TypedValue();
					ta.getValue(i, value);
					Log.e(getClass().getName(), "VALUE: " + value.data);
					switch (value.type) {
					case TypedValue.TYPE_DIMENSION:
						value.getDimension(context.getResources().getDisplayMetrics());
						Log.e(getClass().getName(), "GOT DIM");
						break;
					case TypedValue.TYPE_INT_COLOR_ARGB4:
						Log.e(getClass().getName(), "GOT COLOR");
						break;
					default:
						Log.e(getClass().getName(), "GOT UNKNOWN");
						break;
					}
					styles.put(id, null);
				}
				ta.recycle();
			}
		}
		return styles.get(id);
	}
}
