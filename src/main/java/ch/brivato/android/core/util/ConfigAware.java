/*
 * Beans implementing this receive the creating Config after instantiation.
 */
package ch.brivato.android.core.util;

public interface ConfigAware {

	public Config getConfig();

	public void setConfig(Config config);

}
