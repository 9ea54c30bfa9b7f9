/*
 * Contract for objects bound to an Android resource id.
 */
package ch.brivato.android.core.util;

public interface Resource {

	public int getResourceId();
}
