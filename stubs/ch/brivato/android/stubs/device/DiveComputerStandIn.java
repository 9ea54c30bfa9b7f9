package ch.brivato.android.stubs.device;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Stands in for the dive computer (the device itself, not rebuilt): a plain object that keeps the
 * device's state and computes every reply from the command it gets and that state, in the byte
 * protocol the app's own transports speak (ConnectionOneWire/CP2103Android over USB,
 * ConnectionBluetooth/BleAndroid over BLE). Only the commands the app's jobs send are known:
 * identify, read and write settings, delete a transmitter pairing, write a waypoint or owner data,
 * and the dive download. Unknown commands get a NACK over USB and no reply over BLE.
 * <p>
 * A command is the payload the app's GenericReader builds (e.g. {@code 10} read type,
 * {@code FF 54 +U32} write settings 1). A read is answered with the command's first byte followed
 * by the value, all little-endian; a write is stored and answered with no value.
 * ShadowDiveComputerUsbConnection and DiveComputerBleHost carry these bytes to the app.
 */
public class DiveComputerStandIn {

	/** Reference of the device clock and dive times: 2000-01-01 00:00 GMT, counted in half seconds. */
	public static final long TIME_REF_MILLIS = 946684800000L;

	private static final byte ACK = 0x11;
	private static final byte NACK = 0x66;
	private static final byte[] FRAME_HEADER = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xA6, 0x59, (byte) 0xBD, (byte) 0xC2 };
	/** Dive data bytes per download packet over USB. */
	private static final int USB_CHUNK = 128;

	// identity (read only)
	private final byte deviceType;
	private final String bleName;
	private final long serial;
	private final byte softwareVersion;
	private final byte galileoType = 0;
	private final long featureSet = 0;
	private final long constClrSettings1 = 0;
	private final int ambientPressure = 1013;

	// settings memory: a read returns what was written
	private byte[] mbLevel = { 0, 0 };
	private long settings1 = 0x40000L;
	private long settings2 = 0;
	private long settings3 = 0;
	private int ppO2MaxLimit = 1400;
	private long tankReserve = 50 * 128;
	private long brightness = 5;
	private long utcOffset = 60;
	private long internTimeCounter = (System.currentTimeMillis() - TIME_REF_MILLIS) / 500;
	private final byte[][] tanks = {
			tankRecord(21, 0, 180, 1400), tankRecord(0, 0, 180, 1400), tankRecord(0, 0, 180, 1400) };
	private final int[] pairings = { 0x1234, 0, 0 };
	private byte[] gasData = new byte[16];

	private final TreeMap<Integer, byte[]> waypoints = new TreeMap<Integer, byte[]>();
	private byte[] ownerInfo;
	private final List<byte[]> diveLog = new ArrayList<byte[]>();

	// USB line: bytes the device has sent and the host has not read yet
	private final ByteArrayOutputStream usbPending = new ByteArrayOutputStream();
	private byte[] lastUsbReply = new byte[0];

	/**
	 * Device type 50 under the BLE name "G2": a name ActionBleConnect accepts, a type
	 * ConnectServiceDefault waits for, and the dive record format GalileoTmxFactory reads.
	 */
	public DiveComputerStandIn() {
		this((byte) 50, "G2", 12345678L, (byte) 22);
	}

	public DiveComputerStandIn(byte deviceType, String bleName, long serial, byte softwareVersion) {
		this.deviceType = deviceType;
		this.bleName = bleName;
		this.serial = serial;
		this.softwareVersion = softwareVersion;
	}

	// ---- command handling ----

	/**
	 * Answers one command. Returns the reply value for a read, an empty array for a write that was
	 * stored, null for a command the device does not know.
	 */
	public synchronized byte[] answer(byte[] cmd) {
		if (cmd.length == 0) {
			return null;
		}
		int c0 = cmd[0] & 0xFF;
		if (c0 == 0xFF && cmd.length > 1) {
			return answerExtended(cmd);
		}
		switch (c0) {
		case 0x10:
			return new byte[] { deviceType };
		case 0x13:
			return new byte[] { softwareVersion };
		case 0x14:
			return u32(serial);
		case 0x1A:
			return u32(internTimeCounter);
		case 0x30:
			return u16(ppO2MaxLimit);
		case 0x33:
			return new byte[] { mbLevel[0] };
		case 0x3F:
			return u16(tankReserve);
		case 0xC6:
			return u32(diveLogBytes(u32At(cmd, 1)).length);
		case 0x2A:
			internTimeCounter = u32At(cmd, 1);
			return new byte[0];
		case 0x50:
			ppO2MaxLimit = (int) u16At(cmd, 1);
			return new byte[0];
		case 0x53:
			mbLevel = Arrays.copyOfRange(cmd, 1, 3);
			return new byte[0];
		case 0x5F:
			tankReserve = u32At(cmd, 1);
			return new byte[0];
		case 0xFE:
			// FE E4: the app tells the device the MTU changed; nothing to answer
			return new byte[0];
		default:
			return null;
		}
	}

	private byte[] answerExtended(byte[] cmd) {
		switch (cmd[1] & 0xFF) {
		case 0x10:
			return u32(featureSet);
		case 0x14:
			return u32(constClrSettings1);
		case 0x32:
			return Arrays.copyOf(u32(utcOffset), 2);
		case 0x34:
			return u32(settings1);
		case 0x3A:
			return gasData.clone();
		case 0x3B:
			return u32(settings2);
		case 0x4C: {
			int key = cmd.length > 2 ? cmd[2] & 0xFF : -1;
			if (key >= 32 && key < 35) {
				return u16(pairings[key - 32]);
			}
			return key >= 0 && key < 3 ? tanks[key].clone() : null;
		}
		case 0x4D:
			return u32(settings3);
		case 0x70:
			return new byte[] { (byte) brightness };
		case 0xF2:
			return u16(ambientPressure);
		case 0x52:
			utcOffset = u32At(cmd, 2);
			return new byte[0];
		case 0x54:
			settings1 = u32At(cmd, 2);
			return new byte[0];
		case 0x5A:
			gasData = Arrays.copyOfRange(cmd, 2, 18);
			return new byte[0];
		case 0x5B:
			settings2 = u32At(cmd, 2);
			return new byte[0];
		case 0x6C: {
			// FF 6C k +[00 O2 He minLo minHi maxLo maxHi]: tank record k; FF 6C k+32 +[lo hi]: pairing
			int key = cmd.length > 4 ? cmd[2] & 0xFF : -1;
			if (key >= 32 && key < 35) {
				pairings[key - 32] = (int) u16At(cmd, 3);
			} else if (key >= 0 && key < 3 && cmd.length >= 10) {
				tanks[key] = Arrays.copyOfRange(cmd, 4, 10);
			} else {
				return null;
			}
			return new byte[0];
		}
		case 0x6D:
			settings3 = u32At(cmd, 2);
			return new byte[0];
		case 0x90:
			brightness = u32At(cmd, 2);
			return new byte[0];
		case 0xD6:
			ownerInfo = Arrays.copyOfRange(cmd, 2, cmd.length);
			return new byte[0];
		case 0xDD: {
			byte[] record = Arrays.copyOfRange(cmd, 2, cmd.length);
			waypoints.put(record[0] & 0xFF, record);
			return new byte[0];
		}
		default:
			return null;
		}
	}

	private static boolean isDownload(byte[] cmd) {
		return cmd.length > 0 && (cmd[0] & 0xFF) == 0xC4;
	}

	// ---- USB (CP2103 one-wire line) ----

	/**
	 * The host's purge request (CP2103 vendor request 0x12): the bridge drops what it holds.
	 */
	public synchronized void usbPurge() {
		usbPending.reset();
	}

	/**
	 * A frame the host writes: {@code FF FF FF A6 59 BD C2 | n 00 00 00 | payload | crc}. The
	 * one-wire line echoes it, then the device answers {@code 11 | L0..L3 | p0 | value | crc}.
	 */
	public synchronized int usbOut(byte[] buffer, int length) {
		byte[] frame = Arrays.copyOf(buffer, length);
		usbPending.write(frame, 0, frame.length);
		if (length < 12 || !Arrays.equals(Arrays.copyOf(frame, 7), FRAME_HEADER)
				|| xor(frame, 7, length - 1) != frame[length - 1]) {
			usbSend(new byte[] { NACK });
			return length;
		}
		byte[] cmd = Arrays.copyOfRange(frame, 11, length - 1);
		if (cmd.length == 1 && cmd[0] == NACK) {
			// the host found a bad CRC: send the last reply again
			usbSend(lastUsbReply);
		} else if (isDownload(cmd)) {
			usbSend(usbDiveStream(diveLogBytes(u32At(cmd, 1))));
		} else {
			byte[] value = answer(cmd);
			usbSend(value == null ? new byte[] { NACK } : usbReply(cmd, value));
		}
		return length;
	}

	/**
	 * A bulk read by the host: up to length pending bytes, 0 when the device has nothing to say.
	 */
	public synchronized int usbIn(byte[] buffer, int length) {
		byte[] pending = usbPending.toByteArray();
		int n = Math.min(length, Math.min(buffer.length, pending.length));
		System.arraycopy(pending, 0, buffer, 0, n);
		usbPending.reset();
		usbPending.write(pending, n, pending.length - n);
		return n;
	}

	private void usbSend(byte[] reply) {
		lastUsbReply = reply;
		usbPending.write(reply, 0, reply.length);
	}

	private static byte[] usbReply(byte[] cmd, byte[] value) {
		byte[] body = concat(u32(value.length + 1), concat(new byte[] { cmd[0] }, value));
		return concat(concat(new byte[] { ACK }, body), new byte[] { xor(body, 0, body.length) });
	}

	/**
	 * The download over USB: ACK, then packets {@code [U32 s][p0][s-1 data bytes][crc]} of the
	 * stream {@code [U32 payload length][records]}.
	 */
	private static byte[] usbDiveStream(byte[] records) {
		byte[] data = concat(u32(records.length), records);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(ACK);
		for (int pos = 0; pos < data.length; pos += USB_CHUNK) {
			byte[] chunk = Arrays.copyOfRange(data, pos, Math.min(data.length, pos + USB_CHUNK));
			out.write(u32(chunk.length + 1), 0, 4);
			out.write(ACK);
			out.write(chunk, 0, chunk.length);
			out.write(xor(chunk, 0, chunk.length));
		}
		return out.toByteArray();
	}

	// ---- BLE ----

	/**
	 * A value the app writes to the command characteristic, {@code [n][command]}. Returns the
	 * notifications the device sends back: {@code [p0][value]} for a read, none for a write.
	 */
	public synchronized List<byte[]> bleWrite(byte[] written, int mtu) {
		List<byte[]> notifications = new ArrayList<byte[]>();
		if (written == null || written.length < 2) {
			return notifications;
		}
		byte[] cmd = Arrays.copyOfRange(written, 1, written.length);
		if (isDownload(cmd)) {
			// [p0][U32 payload length], then packets [len][len data bytes], len <= MTU - 4
			byte[] records = diveLogBytes(u32At(cmd, 1));
			notifications.add(concat(new byte[] { cmd[0] }, u32(records.length)));
			int chunk = mtu - 4;
			for (int pos = 0; pos < records.length; pos += chunk) {
				byte[] data = Arrays.copyOfRange(records, pos, Math.min(records.length, pos + chunk));
				notifications.add(concat(new byte[] { (byte) data.length }, data));
			}
			return notifications;
		}
		byte[] value = answer(cmd);
		if (value != null && value.length > 0) {
			notifications.add(concat(new byte[] { cmd[0] }, value));
		}
		return notifications;
	}

	// ---- dive log ----

	/**
	 * Adds a dive to the device's log as a record of 84-byte header and profile, the format
	 * GalileoTmxFactory reads for types 23, 25, 37, 40, 50, 52 and 66.
	 */
	public synchronized void addDive(Date start, int maxDepthCm, int minutes) {
		diveLog.add(galileoTmxRecord(start, maxDepthCm, minutes, galileoType));
	}

	/**
	 * The records of dives that started after the given device time (half seconds since 2000).
	 */
	private synchronized byte[] diveLogBytes(long after) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] record : diveLog) {
			if (u32At(record, 8) > after) {
				out.write(record, 0, record.length);
			}
		}
		return out.toByteArray();
	}

	public static byte[] galileoTmxRecord(Date start, int maxDepthCm, int minutes, byte galileoType) {
		byte[] profile = profile(maxDepthCm, minutes);
		byte[] record = new byte[84 + profile.length];
		record[0] = (byte) 0xA5;
		record[1] = (byte) 0xA5;
		record[2] = 0x5A;
		record[3] = 0x5A;
		put(record, 4, u32(record.length));
		put(record, 8, u32(toDeviceTime(start)));
		put(record, 22, u16(maxDepthCm));
		put(record, 24, u16(maxDepthCm / 2));
		put(record, 26, u16(minutes));
		put(record, 28, u16(220));
		put(record, 30, u16(180));
		put(record, 32, u16(250));
		record[43] = galileoType;
		System.arraycopy(profile, 0, record, 84, profile.length);
		return record;
	}

	/**
	 * A profile as GalileoProfileReader reads it: one depth sample per 4 s (depth deltas in
	 * 2 cm, signed 7 bit), down to maxDepthCm, held, back up, then the end mark FF.
	 */
	public static byte[] profile(int maxDepthCm, int minutes) {
		int samples = Math.max(2, minutes * 15);
		int units = maxDepthCm / 2;
		int step = 25;
		List<Byte> deltas = new ArrayList<Byte>();
		int down = 0;
		while (down < units && deltas.size() < samples / 2) {
			int d = Math.min(step, units - down);
			deltas.add((byte) (d & 0x7F));
			down += d;
		}
		int ups = deltas.size();
		while (deltas.size() < samples - ups) {
			deltas.add((byte) 0);
		}
		int up = down;
		while (up > 0) {
			int d = Math.min(step, up);
			deltas.add((byte) (-d & 0x7F));
			up -= d;
		}
		byte[] profile = new byte[deltas.size() + 1];
		for (int i = 0; i < deltas.size(); i++) {
			profile[i] = deltas.get(i);
		}
		profile[deltas.size()] = (byte) 0xFF;
		return profile;
	}

	public static long toDeviceTime(Date date) {
		return (date.getTime() - TIME_REF_MILLIS) / 500;
	}

	// ---- state a test can read or preset ----

	public byte getDeviceType() {
		return deviceType;
	}

	public String getBleName() {
		return bleName;
	}

	public long getSerial() {
		return serial;
	}

	public byte getSoftwareVersion() {
		return softwareVersion;
	}

	public synchronized int getMbLevel() {
		return mbLevel[0];
	}

	public synchronized long getSettings1() {
		return settings1;
	}

	public synchronized long getSettings2() {
		return settings2;
	}

	public synchronized long getSettings3() {
		return settings3;
	}

	public synchronized int getPpO2MaxLimit() {
		return ppO2MaxLimit;
	}

	/** Tank reserve in bar * 128. */
	public synchronized int getTankReserve() {
		return (int) (tankReserve & 0xFFFF);
	}

	public synchronized int getBrightness() {
		return (int) (brightness & 0xFF);
	}

	/** UTC offset in minutes. */
	public synchronized int getUtcOffset() {
		return (short) utcOffset;
	}

	/** Device clock, half seconds since 2000-01-01 GMT. */
	public synchronized long getInternTimeCounter() {
		return internTimeCounter;
	}

	/** Tank record k (0..2): {@code [O2 %, He %, ppO2 min LE, ppO2 max LE]}. */
	public synchronized byte[] getTank(int k) {
		return tanks[k].clone();
	}

	/** Transmitter pairing address of tank k (0..2); 0 when not paired. */
	public synchronized int getPairing(int k) {
		return pairings[k];
	}

	public synchronized void setPairing(int k, int address) {
		pairings[k] = address;
	}

	/** The 16-byte gas record of type 23. */
	public synchronized byte[] getGasData() {
		return gasData.clone();
	}

	/** The 29-byte waypoint record at index i, or null when none was written. */
	public synchronized byte[] getWaypoint(int i) {
		byte[] record = waypoints.get(i);
		return record == null ? null : record.clone();
	}

	public synchronized int getWaypointCount() {
		return waypoints.size();
	}

	public synchronized byte[] getOwnerInfo() {
		return ownerInfo == null ? null : ownerInfo.clone();
	}

	public synchronized int getDiveCount() {
		return diveLog.size();
	}

	// ---- little-endian helpers ----

	private static byte[] tankRecord(int o2, int he, int ppO2Min, int ppO2Max) {
		return new byte[] { (byte) o2, (byte) he, (byte) ppO2Min, (byte) (ppO2Min >> 8), (byte) ppO2Max, (byte) (ppO2Max >> 8) };
	}

	static byte[] u16(long v) {
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}

	static byte[] u32(long v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	private static long u16At(byte[] b, int pos) {
		return (b[pos] & 0xFFL) | (b[pos + 1] & 0xFFL) << 8;
	}

	private static long u32At(byte[] b, int pos) {
		return b.length < pos + 4 ? 0 : u16At(b, pos) | u16At(b, pos + 2) << 16;
	}

	private static void put(byte[] target, int pos, byte[] value) {
		System.arraycopy(value, 0, target, pos, value.length);
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static byte xor(byte[] b, int from, int to) {
		byte x = 0;
		for (int i = from; i < to; i++) {
			x ^= b[i];
		}
		return x;
	}
}
