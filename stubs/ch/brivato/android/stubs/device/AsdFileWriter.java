package ch.brivato.android.stubs.device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;

/**
 * Stands in for the desktop logbook program that exports a logbook as an {@code .asd} file: writes
 * one in the TTCE layout as the app's TTCEReader decodes it (little-endian; strings as
 * {@code FF FE FF len UTF-16LE chars}; one entry per dive with the device word, the dive fields,
 * the profile and the trailing texts). The dives are of a 16-tissue computer (default type 50),
 * so TTCEReader rebuilds each as the record GalileoTmxFactory reads, led by its marker and size.
 */
public class AsdFileWriter {

	/**
	 * One dive of the file: start, maximum depth in cm, duration in minutes, and its dive settings
	 * word (0x1000 gauge, 0x80 apnea; 0 scuba).
	 */
	public static class AsdDive {
		final Date start;
		final int maxDepthCm;
		final int minutes;
		final long diveSettings;
		String location = "";
		String spot = "";

		public AsdDive(Date start, int maxDepthCm, int minutes) {
			this(start, maxDepthCm, minutes, 0);
		}

		public AsdDive(Date start, int maxDepthCm, int minutes, long diveSettings) {
			this.start = start;
			this.maxDepthCm = maxDepthCm;
			this.minutes = minutes;
			this.diveSettings = diveSettings;
		}

		/** Sets the dive's location and spot (its site); none by default. */
		public AsdDive at(String location, String spot) {
			this.location = location;
			this.spot = spot;
			return this;
		}
	}

	public static File write(File file, byte deviceType, long serial, AsdDive... dives) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes(deviceType, serial, dives));
		} finally {
			out.close();
		}
		return file;
	}

	public static byte[] bytes(byte deviceType, long serial, AsdDive... dives) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// file header: version, document class name, description, dive offset, 32 reserved bytes
		u16(out, 1);
		byte[] className = "CLogbookDoc".getBytes(Charset.forName("US-ASCII"));
		u16(out, className.length);
		out.write(className, 0, className.length);
		string(out, "Logbook");
		u32(out, 0);
		out.write(new byte[32], 0, 32);
		// suit, weather, water, surface, visibility texts: none
		for (int i = 0; i < 5; i++) {
			u16(out, 0);
		}
		out.write(new byte[4], 0, 4);
		u16(out, dives.length);
		for (int i = 0; i < dives.length; i++) {
			if (i == 0) {
				// first use of the entry class: FF FF, version, class name
				u16(out, 0xFFFF);
				u16(out, 1);
				byte[] entryName = "CLogEntry".getBytes(Charset.forName("US-ASCII"));
				u16(out, entryName.length);
				out.write(entryName, 0, entryName.length);
			} else {
				u16(out, 0x8001);
			}
			u32(out, deviceType & 0xFF);
			u32(out, 0);
			dive(out, serial, dives[i]);
		}
		return out.toByteArray();
	}

	private static void dive(ByteArrayOutputStream out, long serial, AsdDive dive) {
		byte[] profile = DiveComputerStandIn.profile(dive.maxDepthCm, dive.minutes);
		u32(out, serial);
		u32(out, 84 + profile.length);
		u32(out, DiveComputerStandIn.toDeviceTime(dive.start));
		u32(out, 0);
		u32(out, 0); // UTC difference, quarter hours
		u8(out, 1); // repetitive number
		u8(out, 0);
		u16(out, 250); // air temperature, 0.1 C
		u8(out, 0); // ascent speed
		u16(out, 0); // dive time limit
		u32(out, 0); // feature set
		u16(out, 0); // warnings
		u8(out, 0); // MB level
		u16(out, dive.maxDepthCm);
		u16(out, dive.minutes);
		u16(out, 180); // minimum temperature, 0.1 C
		u16(out, 21); // O2 mix
		u16(out, 0); // interval
		u16(out, 0); // CNS after
		u16(out, 0); // tank start pressure
		u16(out, 0); // tank end pressure
		u16(out, 0); // altitude class
		u16(out, 1400); // ppO2 limit
		for (int i = 0; i < 10; i++) {
			// depth limit, tank warning, tank reserve, work sensitivity, deco temperature,
			// desaturation, no fly, three variables
			u16(out, 0);
		}
		u32(out, dive.diveSettings); // dive settings 1
		for (int i = 0; i < 10; i++) {
			u32(out, 0); // variables 4..13
		}
		u8(out, 0); // safety stop timer
		u8(out, 0); // software version
		u8(out, 0);
		for (int i = 0; i < 14; i++) {
			// O2 mix 2/3, tank 2/3 pressures, ppO2 limits, user limits, pairing addresses
			u16(out, 0);
		}
		u8(out, 0); // final MB level
		u16(out, dive.maxDepthCm / 2); // average depth
		u16(out, 220); // maximum temperature, 0.1 C
		for (int i = 0; i < 5; i++) {
			u8(out, 0); // heart rates
		}
		u32(out, 0); // dive settings 2
		out.write(new byte[20], 0, 20);
		u32(out, profile.length);
		out.write(profile, 0, profile.length);
		// location, spot, gps (none)
		string(out, dive.location);
		string(out, dive.spot);
		string(out, "");
		u32(out, 0); // tank volume
		string(out, ""); // tank type
		string(out, ""); // suit
		u32(out, 0); // suit weight
		string(out, ""); // surface
		string(out, ""); // weather
		string(out, ""); // water type
		string(out, ""); // water visibility
		u16(out, 0); // visibility
		u16(out, 0); // buddies
		u16(out, 0); // equipment
		string(out, ""); // notes
		u32(out, 0); // tank volume 2
		u32(out, 0); // tank volume 3
		string(out, ""); // tank type 2
		string(out, ""); // tank type 3
		u16(out, 0); // markers
	}

	private static void string(ByteArrayOutputStream out, String s) {
		byte[] chars = s.getBytes(Charset.forName("UTF-16LE"));
		out.write(0xFF);
		out.write(0xFE);
		out.write(0xFF);
		u8(out, s.length());
		out.write(chars, 0, chars.length);
	}

	private static void u8(ByteArrayOutputStream out, int v) {
		out.write(v & 0xFF);
	}

	private static void u16(ByteArrayOutputStream out, long v) {
		out.write(DiveComputerStandIn.u16(v), 0, 2);
	}

	private static void u32(ByteArrayOutputStream out, long v) {
		out.write(DiveComputerStandIn.u32(v), 0, 4);
	}
}
