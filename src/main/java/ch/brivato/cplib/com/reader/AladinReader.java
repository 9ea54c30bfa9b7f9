/*
 * Reader that inherits every dive-computer command from GenericReader and adds no behaviour of its
 * own.
 */
package ch.brivato.cplib.com.reader;

import ch.brivato.cplib.Connection;

public class AladinReader extends GenericReader {

	public AladinReader(Connection devCon) {
		super(devCon);
	}
	
	/**
	 * Also stores both write delays on the shared connection before any command is sent.
	 */
	public AladinReader(Connection devCon, int txDelay, int txDelayMax) {
		super(devCon, txDelay, txDelayMax);
	}
}
