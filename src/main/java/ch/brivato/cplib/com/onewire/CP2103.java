/*
 * Declares a OneWireDevice that also needs an init call and a baud rate, chosen from five fixed
 * rates that each carry their numeric value.
 */
package ch.brivato.cplib.com.onewire;

import ch.brivato.cplib.com.OneWireDevice;

public interface CP2103 extends OneWireDevice {

	public enum Baudrate {
		BR_9600(9600), BR_14400(14400), BR_19200(19200), BR_38400(38400), BR_57600(57600);

		private int value;

		Baudrate(int value) {
			setValue(value);
		}

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}
	}

	void init();
	
	void setBaudrate(Baudrate baudrate);
}
