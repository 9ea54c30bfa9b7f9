/*
 * Makes the shared USB connect action visible only while it is enabled.
 */
package ch.brivato.android.trak.action;

public class ActionUsbConnect extends
		ch.brivato.android.core.action.ActionUsbConnect {

	/* (non-Javadoc)
	 * @see ch.brivato.android.core.action.Action#isVisible()
	 */
	@Override
	public boolean isVisible() {
		return isEnabled();
	}

}
