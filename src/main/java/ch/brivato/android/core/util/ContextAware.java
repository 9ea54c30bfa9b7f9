/*
 * Beans implementing this get the Config's Context injected after creation.
 */
package ch.brivato.android.core.util;

import android.content.Context;

public interface ContextAware {

	public Context getContext();

	public void setContext(Context context);

}
