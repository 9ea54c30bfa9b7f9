/*
 * Scans a byte buffer for dive records and turns each one into a Dive. Each record starts with the
 * four-byte marker A5 A5 5A 5A, followed by a four-byte total length. parseDives finds a marker
 * with next, reads the length, rewinds, and hands the whole record, header included, to the
 * DiveFactory. Bytes outside records are skipped one at a time.
 */
package ch.brivato.cplib.com;

import android.util.Log;

import ch.brivato.cplib.divereaders.DiveFactory;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DiveParser extends ByteArrayInputStream {

	private DiveFactory factory;
	
	public DiveParser(byte[] buf) {
		super(buf);
	}
	
	
	public DiveParser(byte[] buf, DiveFactory factory) {
		super(buf);
		this.factory = factory;
	}
	
	public List<Dive> parseDives(byte transmitterType, long userSerial, long comDevSerial) {
		List<Dive> dives = new ArrayList<Dive>();
		byte[] bytes = new byte[4];
		try {
			while (available() > 0) {
				if(next()) {
					skip(4);
					read(bytes);
					long size = ByteUtils.ByteToU32(bytes);
					// Rewinds over the marker and the length so the record passed on starts at the
					// marker. For example, a marker at 10 with length 100 copies bytes 10 to 109.
					pos-=8;

					if (size < 1 || size > available()) {
						skip(1); // size does not fit the received data
						continue;
					}

					byte[] diveBytes = new byte[(int)size];
					for(int i = 0; i < diveBytes.length; i++)
						diveBytes[i] = (byte)read();

					Dive dive = null;
					try {
						if(factory !=null) {
							dive = factory.createDive(diveBytes);
							Log.d(getClass().getName(), "Dive created " + dive.getDiveTime());
						} else {
							dive = DiveFactory.createDive(transmitterType, userSerial, 0L, diveBytes);
						}
					} catch (Exception e) {
						Log.d(getClass().getName(), "Failed to create dive, length " + diveBytes.length);
						// A factory failure ends parsing and returns the dives found so far.
						return dives;
					}
					if(dive != null) {
						dives.add(dive);
					}
				} else {
					skip(1); // ignore unexpected garbage
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dives;
	}
	
	private boolean next() {
		
		if(available() < 8) {
			return false;
		}
		
		if((buf[pos] == (byte) 0xA5) && 
		   (buf[pos+1] == (byte) 0xA5) && 
		   (buf[pos+2] == (byte) 0x5A) &&
		   (buf[pos+3] == (byte) 0x5A)) {
			
			return true;
		}
		return false;
	}


}
