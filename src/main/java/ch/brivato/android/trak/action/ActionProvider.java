/*
 * Supplies a menu action view as a plain TextView labelled with the string resource reported by
 * the wrapped ActionAdapter. Both creation callbacks build a fresh view each time and take no
 * account of the menu item.
 */
package ch.brivato.android.trak.action;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ch.brivato.android.core.action.ActionAdapter;

public class ActionProvider extends android.view.ActionProvider {

	private Context context;
	private ActionAdapter adapter;

	public ActionProvider(Context context, ActionAdapter adapter) {
		super(context);
		this.context = context;
		this.adapter = adapter;
	}

	@Override
	public View onCreateActionView() {
		TextView textView = new TextView(context);
		// The adapter's resource id is used as a string resource here, so it must name a string or
		// setText throws.
		textView.setText(adapter.getResourceId());
		return textView;
	}

	@Override
	public View onCreateActionView(MenuItem forItem) {
		// Delegates so that the per-item callback gives the same label view as the no-argument
		// one.
		return onCreateActionView();
	}

}
