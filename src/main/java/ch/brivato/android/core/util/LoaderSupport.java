/*
 * Contract pairing a loader and its id with a callback that receives the loaded data.
 */
package ch.brivato.android.core.util;

import android.content.Loader;

public interface LoaderSupport<T> {

	public int getLoaderId();

	public Loader<T> getLoader();

	public void onDataLoaded(T data);
}
