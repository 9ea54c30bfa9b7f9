/*
 * Implements Connection over a OneWireDevice. generateFrame wraps each outgoing payload in a frame
 * with a fixed header, a length byte and an XOR checksum, and the framed bytes are handed to the
 * device. receiveData reads each reply from the device's input stream: it skips the echoed
 * request, checks for ACK and the XOR checksum, and answers a bad checksum with NACK and a new
 * read. The getValue methods decode the first bytes of such a reply, while receiveDives cuts a
 * bulk dive stream into packets and collects their payloads in readData for getValueDives to
 * parse. frameLength and notAckCount live on the instance, so each receive expects the frame from
 * the most recent send on the same object.
 */
package ch.brivato.cplib.com.onewire;

import android.util.Log;

import ch.brivato.android.core.util.FileUtils;
import ch.brivato.cplib.Connection;
import ch.brivato.cplib.com.DiveParser;
import ch.brivato.cplib.com.OneWireDevice;
import ch.brivato.cplib.divereaders.DiveFactory;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.Person;
import ch.brivato.cplib.util.ByteUtils;
import ch.brivato.cplib.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ConnectionOneWire implements Connection {

	/**
	 * First byte of a reply whose header and payload follow; receiveData collects data only after
	 * this byte.
	 */
	public final static byte ACKNOWLEDGE = (byte) 0x11;
	/**
	 * Sent as a one-byte frame to request a resend after a checksum mismatch; a reply starting
	 * with it is only logged.
	 */
	public final static byte NOT_ACKNOWLEDGE = (byte) 0x66;
	/**
	 * Number of NACK resends allowed per receive; the fifth consecutive mismatch ends the read
	 * with an IOException instead.
	 */
	public final static short MAX_NACK = 4;
	private OneWireDevice transDevice;
	private MasterDataService masterDataService;
	private Person person;
	/**
	 * Holds the last five bytes read by readNext5BytesFromInput; receiveData inspects it right
	 * after each call.
	 */
	private byte[] readBuffer5 = new byte[5];
	/**
	 * Size of the most recently generated frame; filterEcho uses it to skip the echoed request,
	 * and each receive resets it to 0.
	 */
	private int frameLength = 0;
	/**
	 * Consecutive checksum failures in the current receive, carried across the recursive retries.
	 */
	private int notAckCount = 0;
	/**
	 * Payload bytes collected by receiveDives and read by getValueDives; cleared at the start of
	 * every receiveDives.
	 */
	private List<Byte> readData = new ArrayList<Byte>();

	@Override
	public OneWireDevice getTransDevice() {
		return transDevice;
	}


	public ConnectionOneWire(OneWireDevice device, MasterDataService masterDataService, Person person) {
		transDevice = device;
		this.masterDataService = masterDataService;
		this.person = person;
	}

	private List<Byte> getReadData(){
		return readData;
	}

	private void clearReadData(){
		readData.clear();
	}

	private void storeDiveData(byte[] payload){
		for (int i = 0; i < payload.length; i++){
			readData.add(payload[i]);
		}
	}

	/**
	 * Leaves masterDataService and person null; they are only passed on to DiveFactory.newInstance
	 * in getValueDives.
	 */
	public ConnectionOneWire(OneWireDevice device) {
		this(device, null, null);
	}

	// === send methods ===
	@Override
	public int send(byte[] sendBuffer) {
		// generateFrame also records frameLength, which the echo skip in the next receive depends
		// on; the device's result code is returned as is.
		int rc = 0;
		rc = transDevice.send(generateFrame(sendBuffer));
		return rc;
	}

	@Override
	public int sendLarge(byte[] sendBuffer, int bufferPos, int packetsize) {
		// The whole sendBuffer is framed first; bufferPos and packetsize are passed unchanged to
		// the device along with the framed bytes.
		int rc = -1;
		rc = transDevice.sendLarge(generateFrame(sendBuffer), bufferPos, packetsize);
		return rc;
	}

	// === getValue methods ===
	@Override
	public byte getValueByte() {
		// Each getValue call performs a full receive; an empty reply yields 0xFF.
		List<Byte> readData = receiveData();

		if (readData.size() > 0) {
			return readData.get(0);
		}

		return (byte) 0xFF;
	}

	@Override
	public short getValueShort() {
		// Returns the first reply byte converted by ByteUtils.ByteToU8, or -1 when nothing was
		// received.
		List<Byte> readData = receiveData();

		if (readData.size() > 0) {
			return ByteUtils.ByteToU8(readData.get(0));
		}

		return (short) -1;
	}

	@Override
	public byte[] getValue6Bytes() {
		// Returned when fewer than 6 bytes arrive; it is a one-byte array, not six.
		byte[] rc = new byte[] { (byte) 0xFF };
		List<Byte> readData = receiveData();
		byte[] value = new byte[6];

		if (readData.size() > 5) {
			readData.get(0);
			value[0] = readData.get(0);
			value[1] = readData.get(1);
			value[2] = readData.get(2);
			value[3] = readData.get(3);
			value[4] = readData.get(4);
			value[5] = readData.get(5);
			rc = value;
		}

		return rc;
	}

	@Override
	public byte[] getValue16Bytes() {
		// Returns an empty array without reading from the device.
		return new byte[] {};
	}

	@Override
	public int getValueS16() {
		int rc = -1;
		byte[] value = new byte[2];
		List<Byte> readData = receiveData();

		if (readData.size() > 1) {
			readData.get(0);
			value[0] = readData.get(0);
			value[1] = readData.get(1);
			rc = ByteUtils.ByteToS16(value);
		}

		return rc;
	}

	@Override
	public int getValueInt() {
		// Combines the first two payload bytes with ByteUtils.ByteToU16; -1 when fewer than two
		// arrived.
		int rc = -1;
		byte[] value = new byte[2];
		List<Byte> readData = receiveData();

		if (readData.size() > 1) {
			value[0] = readData.get(0);
			value[1] = readData.get(1);
			rc = ByteUtils.ByteToU16(value);
		}

		return rc;
	}

	@Override
	public long getValueLong() {
		// Uses the first four payload bytes via ByteUtils.ByteToU32; -1 when fewer than four
		// arrived.
		long rc = -1;
		byte[] value = new byte[4];
		List<Byte> readData = receiveData();

		if (readData.size() > 3) {
			value[0] = readData.get(0);
			value[1] = readData.get(1);
			value[2] = readData.get(2);
			value[3] = readData.get(3);
			rc = ByteUtils.ByteToU32(value);
		}

		return rc;
	}

	@Override
	public List<Dive> getValueDives(long value, byte model, long serial, long fingerprint) {
		// An IOException while reading dives is logged and rethrown unchecked, so a failed read
		// never yields a list.
		try {
			receiveDives(value);
		} catch (IOException e) {
			String msg = "IOException while reading dive";
			Log.e(getClass().getName(), msg, e);
			FileUtils.appendLog(msg);
			throw new RuntimeException(e);
		}
		List<Byte> data = getReadData();
		long dataSize = value + 4;

		// The collected payload must hold exactly value + 4 bytes; any other size returns null
		// instead of a list.
		if (data.size() == dataSize) {
			byte[] bareData = new byte[(int) dataSize];
			for (int i = 0; i < dataSize || !data.iterator().hasNext(); i++) {
				bareData[i] = data.get(i);
			}
			DiveFactory df = DiveFactory.newInstance(model, serial, 0L, masterDataService, person);

			DiveParser dp = null;
			List<Dive> dives = null;
			dp = new DiveParser(bareData, df);
			dives = dp.parseDives(model, serial, fingerprint);
			try {
				dp.close();
			} catch (IOException e) {
				String msg = "Error while closing Diveparser";
				Log.e(getClass().getName(), msg, e);
				throw new RuntimeException(e);
			}

			// A null result from parseDives becomes an empty list, so null from this method comes
			// only from a size mismatch.
			if (dives == null) {
				return new ArrayList<Dive>();
			} else {
				return dives;
			}
		}

		return null;
	}

	/**
	 * Reads five bytes; if they start with three 0xFF bytes they begin the echoed request, so the
	 * rest of the echo is skipped and the real header is read next. A header starting with ACK
	 * carries four more header bytes, then the payload and a final XOR checksum byte; the bytes
	 * after the first payload byte are returned with the checksum dropped.
	 */
	public List<Byte> receiveData() {
		List<Byte> rc = new ArrayList<Byte>();
		List<Byte> data = new ArrayList<Byte>();
		int dataLength = 0;

		transDevice.readInputDataStream();

		try {
			readNext5BytesFromInput();

			// 0xFF 0xFF 0xFF: the sent frame is echoed back first
			if (readBuffer5[0] == (byte) 0xFF && readBuffer5[1] == (byte) 0xFF && readBuffer5[2] == (byte) 0xFF) {
				filterEcho();
				readNext5BytesFromInput();

				if (readBuffer5[0] == ACKNOWLEDGE) {
					data.add(readBuffer5[1]);
					data.add(readBuffer5[2]);
					data.add(readBuffer5[3]);
					data.add(readBuffer5[4]);
					dataLength = (int) Byte1_4ToU32(readBuffer5);
					// This first byte after the header goes only into data, so it is covered by
					// the checksum but not returned in rc.
					data.add((byte) transDevice.getIs().read());
					// Everything available at this moment is taken as the rest of the frame; the
					// read does not wait for dataLength bytes.
					while (transDevice.getIs().available() > 0) {
						rc.add((byte) transDevice.getIs().read());
					}
					for (int v = 0; v < rc.size(); v++) {
						data.add(rc.get(v));
					}

					// checkCRC removes the checksum byte from data and compares it with the
					// running XOR of all other bytes, header bytes included.
					if (!checkCRC(data)) {
						// With MAX_NACK at 4, failures one to four each send NACK and read again;
						// the fifth throws, and the catch below logs it, returning rc with its
						// checksum byte still in place.
						if (notAckCount >= MAX_NACK) {
							throw new IOException("Downloadfehler!");
						}
						notAckCount++;
						send(new byte[] { NOT_ACKNOWLEDGE });
						// Sending the one-byte NACK sets frameLength to 13, so the recursive call
						// skips the echo of that NACK frame; its result is returned unchanged.
						return receiveData();
					}
				}
				// A NACK reply is only logged; rc stays empty.
				if (readBuffer5[0] == NOT_ACKNOWLEDGE) {
					String msg = "NACK";
					FileUtils.appendLog(msg);
				}
			} else {
				// Without a leading echo, the first five bytes read are the header itself and get
				// the same ACK handling; each collected byte is also passed to Utils.printOutHex.
				if (readBuffer5[0] == ACKNOWLEDGE) {
					data.add(readBuffer5[1]);
					data.add(readBuffer5[2]);
					data.add(readBuffer5[3]);
					data.add(readBuffer5[4]);
					dataLength = (int) Byte1_4ToU32(readBuffer5);
					data.add((byte) transDevice.getIs().read());
					while (transDevice.getIs().available() > 0) {
						rc.add((byte) transDevice.getIs().read());
					}
					for (int v = 0; v < rc.size(); v++) {
						data.add(rc.get(v));
					}
					for (int index = 0; index < data.size(); index++) {
						Utils.printOutHex(data.get(index));
					}
					if (!checkCRC(data)) {
						if (notAckCount >= MAX_NACK) {
							throw new IOException("Downloadfehler!");
						}
						notAckCount++;
						send(new byte[] { NOT_ACKNOWLEDGE });
						return receiveData();
					}
				} else if (readBuffer5[0] == NOT_ACKNOWLEDGE) {
					String msg = "NACK";
					FileUtils.appendLog(msg);
				}
			}

			// drop the trailing CRC byte
			if (rc.size() > 0) {
				rc.remove(rc.size() - 1);
			}

		} catch (IOException e) {
			// Read errors and the retry limit end up here; they are logged, not thrown, so the
			// caller sees a short or empty list.
			String msg = "Fehler: " + e;
			FileUtils.appendLog(msg);
		}

		// The retry count and echo length are reset when a call ends without a further retry.
		notAckCount = 0;
		frameLength = 0;

		return rc;
	}

	/**
	 * Same as receiveData(), but lets the device read value bytes. Bad CRCs are answered with NACK
	 * and read again up to MAX_NACK times.
	 */
	public List<Byte> receiveData(long value) {
		List<Byte> rc = new ArrayList<Byte>();
		List<Byte> data = new ArrayList<Byte>();
		int dataLength = 0;

		// This is the only step that differs from receiveData(): the requested count goes to the
		// device, and retries below recurse into this overload with the same value.
		transDevice.readInputDataStream(value);
		try {
			readNext5BytesFromInput();

			// 0xFF 0xFF 0xFF: the sent frame is echoed back first
			if (readBuffer5[0] == (byte) 0xFF && readBuffer5[1] == (byte) 0xFF && readBuffer5[2] == (byte) 0xFF) {
				filterEcho();
				readNext5BytesFromInput();

				if (readBuffer5[0] == ACKNOWLEDGE) {
					data.add(readBuffer5[1]);
					data.add(readBuffer5[2]);
					data.add(readBuffer5[3]);
					data.add(readBuffer5[4]);
					dataLength = (int) Byte1_4ToU32(readBuffer5);
					data.add((byte) transDevice.getIs().read());
					while (transDevice.getIs().available() > 0) {
						rc.add((byte) transDevice.getIs().read());
					}
					for (int v = 0; v < rc.size(); v++) {
						data.add(rc.get(v));
					}

					if (!checkCRC(data)) {
						if (notAckCount >= MAX_NACK) {
							throw new IOException("Downloadfehler!");
						}
						notAckCount++;
						send(new byte[] { NOT_ACKNOWLEDGE });
						return receiveData(value);
					}
				}
				if (readBuffer5[0] == NOT_ACKNOWLEDGE) {
					String msg = "NACK";
					FileUtils.appendLog(msg);
				}
			} else {
				if (readBuffer5[0] == ACKNOWLEDGE) {
					data.add(readBuffer5[1]);
					data.add(readBuffer5[2]);
					data.add(readBuffer5[3]);
					data.add(readBuffer5[4]);
					dataLength = (int) Byte1_4ToU32(readBuffer5);
					data.add((byte) transDevice.getIs().read());
					while (transDevice.getIs().available() > 0) {
						rc.add((byte) transDevice.getIs().read());
					}
					for (int v = 0; v < rc.size(); v++) {
						data.add(rc.get(v));
					}
					for (int index = 0; index < data.size(); index++) {
						Utils.printOutHex(data.get(index));
					}

					if (!checkCRC(data)) {
						if (notAckCount >= MAX_NACK) {
							throw new IOException("Downloadfehler!");
						}
						notAckCount++;
						send(new byte[] { NOT_ACKNOWLEDGE });
						return receiveData(value);
					}
				} else if (readBuffer5[0] == NOT_ACKNOWLEDGE) {
					String msg = "NACK";
					FileUtils.appendLog(msg);
				}
			}

			// drop the trailing CRC byte
			if (rc.size() > 0) {
				rc.remove(rc.size() - 1);
			}

		} catch (IOException e) {
			String msg = "Fehler: " + e;
			FileUtils.appendLog(msg);
		}

		// Reset as in receiveData(), so the next request starts with a fresh retry count and no
		// echo length.
		notAckCount = 0;
		frameLength = 0;

		return rc;
	}

	/**
	 * Copies every byte available after readInputDiveStream into input and cuts packets from it,
	 * starting at offset 27. Each packet is preceded by a 4-byte size at posBuffer - 5 and ends
	 * with a checksum byte that is skipped, not verified; payloads are appended to readData.
	 */
	public void receiveDives(long value) throws IOException {
		clearReadData();
		transDevice.readInputDiveStream(value);
		InputStream is = transDevice.getIs();
		try {
			int length = is.available();
			byte[] input = new byte[length];
			is.read(input);
			byte[] sizeBuffer = new byte[4];
			int posBuffer = 5 + 22;
			// remain counts bytes from the first size field at offset 22 to the end; the loop
			// stops once fewer than four are left for another size field.
			long remain = length - posBuffer + 5;
			while (remain >= 4) {
				// the 4 bytes in front of each packet hold its size
				for (int idx = 0; idx < 4; idx++) {
					sizeBuffer[idx] = input[idx + posBuffer - 5];
				}
				long dataSize = ByteUtils.ByteToU32(sizeBuffer);

				// A size is accepted if it is 1 to 134 or a multiple of 134: 134 and 268 pass,
				// while 200 and 0 stop parsing and keep the packets read so far.
				if ((dataSize > 134 && (dataSize % 134 != 0)) || dataSize <= 0) {
					String msg = "INVALID dataSize : " + dataSize;
					FileUtils.appendLog(msg);
					break;
				}

				byte[] data = new byte[(int) dataSize - 1];
				// A packet reaching past the end of the input also stops parsing; earlier packets
				// stay in readData.
				if ((posBuffer + dataSize) > length) {
					String msg = "INVALID dataSize : " + dataSize;
					FileUtils.appendLog(msg);
					break;
				}
				for (int i = 0; i < dataSize - 1; i++) {
					data[i] = input[posBuffer++];
				}
				// skip the CRC byte
				posBuffer++;

				// Example: with length 200, a first packet of size 134 copies input[27..159],
				// skips the checksum at 160, moves posBuffer to 166 and leaves remain at 178 - 139
				// = 39, so the next size is read from input[161..164].
				remain = remain - dataSize - 5;
				posBuffer = posBuffer + 5;
				storeDiveData(data);
			}
		} catch (NegativeArraySizeException e) {
			String msg = "Error while parsing packet size";
			Log.e(getClass().getName(), msg, e);
			FileUtils.appendLog(msg);
			throw new RuntimeException(e);
		} finally {
			if (is != null) {
				is.close();
			}
		}

	}

	// === protected methods ===
	protected byte[] generateFrame(byte[] sendBuffer) {
		// Frame layout is three 0xFF sync bytes, four fixed bytes, a length byte at 7, zeros at 8
		// to 10, the payload from 11 and one XOR checksum byte; payload 0x05 gives FF FF FF A6 59
		// BD C2 01 00 00 00 05 04, 13 bytes.
		int frameSize = 4 + 1 + 2 + 4 + sendBuffer.length + 1;
		byte[] frame = new byte[frameSize];

		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFF;
		frame[2] = (byte) 0xFF;
		frame[3] = (byte) 0xA6;
		frame[4] = (byte) 0x59;
		frame[5] = (byte) 0xBD;
		frame[6] = (byte) 0xC2;

		// length of sendBuffer as one byte
		frame[7] = (byte) ((sendBuffer.length + ((0 / 4) <<0)) & 0xFF);
		// Every term here is zero, so frame[8] is 0 like frame[9] and frame[10]; a payload over
		// 255 bytes keeps only the low byte of its length in frame[7].
		frame[8] = (byte) (((0 - ((0 / 4) << 0)) / 256) << 0);
		frame[9] = 0;
		frame[10] = 0;

		// copy sendBuffer into frame
		for (int sendBufferIt = 0; sendBufferIt < sendBuffer.length; sendBufferIt++) {
			frame[11 + sendBufferIt] = sendBuffer[sendBufferIt];
		}

		// The checksum covers bytes 7 to 10 and the payload, not the sync or fixed bytes.
		byte lastByte = makeCRC(frame, sendBuffer.length);
		// append the CRC
		frame[11 + sendBuffer.length] = lastByte;

		for (int rfC = 0; rfC < frameSize; rfC++) {
			new StringBuffer().append("OUT-frame")
				.append(("[" + rfC + "]"))
				.append((": 0x" + Utils.printOutHex(frame[rfC])));
		}
		// Recorded for filterEcho, which skips the remainder of this whole frame as the echo
		// before the reply.
		frameLength = frameSize;
		return frame;
	}

	/**
	 * Builds a running XOR: each helpBuf entry is the XOR of frame[7] through the matching frame
	 * byte, and the last covers frame[7..10] plus frameLen payload bytes from 11. For payload 0x05
	 * with frame[7] = 0x01, the value is 0x01 after byte 10 and 0x04 after the payload.
	 */
	protected byte makeCRC(byte[] frame, int frameLen) {
		byte[] helpBuf = new byte[4 + frameLen];

		int rfC = 0;

		rfC = 7;
		// Initialize the helpBuffer
		helpBuf[0] = (byte) (frame[rfC] ^ 0x00);
		rfC = 8;
		helpBuf[1] = (byte) (frame[rfC] ^ helpBuf[0]);
		rfC = 9;
		helpBuf[2] = (byte) (frame[rfC] ^ helpBuf[1]);
		rfC = 10;
		helpBuf[3] = (byte) (frame[rfC] ^ helpBuf[2]);

		for (rfC = 0; rfC < frameLen; rfC++) {
			helpBuf[4 + rfC] = (byte) (frame[11 + rfC] ^ helpBuf[3 + rfC]);

		}

		return helpBuf[3 + frameLen];
	}

	private void readNext5BytesFromInput() throws IOException {
		if (transDevice.getIs().available() < 0) {
			String msg = "readNext5BytesFromInput: no data";
			FileUtils.appendLog(msg);
		}
		// InputStream.read returns -1 at end of stream, which becomes 0xFF here, so an exhausted
		// stream looks like the start of an echo to receiveData.
		readBuffer5[0] = (byte) transDevice.getIs().read();
		readBuffer5[1] = (byte) transDevice.getIs().read();
		readBuffer5[2] = (byte) transDevice.getIs().read();
		readBuffer5[3] = (byte) transDevice.getIs().read();
		readBuffer5[4] = (byte) transDevice.getIs().read();

		for (int i = 0; i < readBuffer5.length; i++) {
			new StringBuffer().append(("readBuffer5[" + i + "] "))
				.append((": 0x" + Utils.printOutHex(readBuffer5[i])));
		}
	}

	private void filterEcho() throws IOException {
		// The first five echo bytes were already read, so only frameLength - 5 remain; for a
		// 13-byte frame that is 8.
		long skipBytes = frameLength - 5;
		transDevice.getIs().skip(skipBytes);
	}

	/**
	 * Pops the last element as the expected checksum, leaving data one shorter, and compares it
	 * with the XOR of the remaining bytes; for 01 00 00 00 05 04 the first five XOR to 0x04, a
	 * match.
	 */
	private boolean checkCRC(List<Byte> data) {
		byte[] crcBuffer = new byte[data.size()];
		byte[] inputBytes = new byte[data.size()];
		byte crc = data.get(data.size() - 1);
		data.remove(data.size() - 1);
		for (int i = 0; i < data.size(); i++) {
			inputBytes[i] = data.get(i);
		}
		crcBuffer[0] = (byte) (inputBytes[0] ^ 0x00);
		for (int i = 1; i < data.size(); i++) {
			crcBuffer[i] = (byte) (inputBytes[i] ^ crcBuffer[i - 1]);
		}
		if (crcBuffer[data.size() - 1] == crc) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads buffer[1] to buffer[4] as an unsigned 32 bit value,
	 * buffer[1] being the least significant byte.
	 *
	 * @param buffer
	 * bytes to convert
	 * @return the unsigned value
	 */
	public static long Byte1_4ToU32(byte[] buffer) {
		// Example: 0x06 0x10 0x00 0x00 0x00 gives 16; buffer[0] is ignored.
		return ((((long) (0xFF & buffer[4])) << 8 | (long) (0xFF & buffer[3]))
			<< 8 | (long) (0xFF & buffer[2]))
			<< 8 | (long) (0xFF & buffer[1]);
	}

	@Override
	public int send(byte[] sendBuffer, Connection connection) {
		// Returns 0 without sending anything.
		return 0;
	}

	@Override
	public void setWriteDelay(int delay) {
		// Not implemented yet
	}

	@Override
	public int getWriteDelay() {
		// Not implemented yet, return no delay
		return 0;
	}

	@Override
	public void setWriteDelayMax(int delay) {
		// Not implemented yet
	}

	@Override
	public int getWriteDelayMax() {
		// Not implemented yet, return no delay
		return 0;
	}

	/**
	 * Returns null; no heart rate is read over this connection.
	 */
	public byte[] readHeartRate() {
		return null;
	}

	/**
	 * Both MTU methods do nothing on this connection.
	 */
	@Override
	public void maximizeMtuSize() {
	}

	@Override
	public void initializeMtuSize() {

	}
}
