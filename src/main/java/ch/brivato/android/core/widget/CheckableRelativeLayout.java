/*
 * A RelativeLayout that implements Checkable by swapping its background: the theme's
 * activated-highlight colour while checked, and its own earlier background otherwise.
 */
package ch.brivato.android.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements
		Checkable {

	private boolean checked;
	private Drawable selectedBackground, unselectedBackground;

	public CheckableRelativeLayout(Context context) {
		super(context);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		Log.d(getClass().getName(), "setChecked: " + checked);
		// The background present at the first setChecked call is captured once as the unchecked
		// look; a layout with none gets a transparent drawable, so unchecking always has something
		// to restore.
		if (unselectedBackground==null) {
			unselectedBackground = getBackground();
			if (unselectedBackground==null) {
				unselectedBackground = new ColorDrawable(getResources().getColor(android.R.color.transparent));
			}
		}
		if (selectedBackground==null) {
			// Resolved once from the current theme; if the theme lacks colorActivatedHighlight,
			// the checked look falls back to transparent.
			TypedArray ta = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorActivatedHighlight});
			selectedBackground = new ColorDrawable(ta.getColor(0, Color.TRANSPARENT));
			ta.recycle();
		}
		this.checked = checked;
		if (checked) {
			setBackground(selectedBackground);
		} else {
			setBackground(unselectedBackground);
		}
	}

	public void toggle() {
		setChecked(!checked);
	}
}
