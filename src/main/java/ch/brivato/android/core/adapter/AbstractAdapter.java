/*
 * Base list adapter that keeps the Context given at construction and returns it to subclasses
 * through a getter.
 */
package ch.brivato.android.core.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class AbstractAdapter extends BaseAdapter {
	
	private Context context;
	
	public AbstractAdapter(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}

}
