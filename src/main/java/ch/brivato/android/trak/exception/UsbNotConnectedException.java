package ch.brivato.android.trak.exception;

/**
 * Thrown when a dive computer call finds no connected device.
 */
public class UsbNotConnectedException extends Exception {

	private static final long serialVersionUID = 1L;

	public UsbNotConnectedException() {
		super();
	}
}
