/*
 * Implements Connection on top of a OneWireDevice. Commands go out with a one-byte length prefix.
 * receiveData fetches replies by triggering a read and draining the device queue, and the getValue
 * methods decode the bytes after the first reply byte, returning -1 or zeros when the reply is too
 * short. A dive download runs receiveDives, which strips the per-chunk size bytes and appends the
 * payload to receivedData; getValueDives then feeds that buffer to a DiveParser. receivedData
 * keeps its bytes across calls until clearReceivedData empties it.
 */
package ch.brivato.cplib.com.ble;

import android.util.Log;

import ch.brivato.android.trak.com.bluetooth.BleAndroid;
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
import java.util.ArrayList;
import java.util.List;

public class ConnectionBluetooth implements Connection {

    /**
     * Set only by the three-argument constructor. The no-argument constructor leaves it null, and
     * then the MTU and write-delay methods throw NullPointerException, while send and sendLarge
     * return 0.
     */
    private OneWireDevice transDevice;
    /**
     * Collects dive payload bytes from receiveDives, starting with the four log-size bytes.
     * getReceivedData returns this same list object.
     */
    private List<Byte> receivedData = new ArrayList<Byte>();

    /**
     * Used only, together with masterDataService, to build the DiveFactory in getValueDives.
     */
    private Person person;
    private MasterDataService masterDataService;

    public ConnectionBluetooth() {

    }

    public List<Byte> getReceivedData() {
        return receivedData;
    }

    public ConnectionBluetooth(BleAndroid transDevice, MasterDataService masterDataService, Person person) {
        this.transDevice = transDevice;
        this.masterDataService = masterDataService;
        this.person = person;
    }

    public void clearReceivedData() {
        receivedData.clear();
    }

    /**
     * Private method to store data received from the Computer-Pod to a local buffer
     *
     * @param data
     * @return number of stored bytes
     */
    private int storeDiveData(byte[] data) {

        for (int i = 0; i < data.length; i++) {
            receivedData.add(data[i]);
        }

        return data.length;
    }

    /**
     * Sends the command framed as in send(byte[]), then reads a U16 reply through the given
     * connection. It retries up to ten reads while the result is 0 or -1. Reading only happens if
     * the transport reports more than 0 bytes sent; otherwise the method returns 0.
     */
    public int send(byte[] command, Connection con) {
        int bytesSend = 0;
        byte[] finalCommand = new byte[command.length + 1];

        if (transDevice != null) {
            int counter = 0;
            // bytesSend is still 0 here, so the prefix is just the command length cast to a byte:
            // a three-byte command {a, b, c} becomes {3, a, b, c}. Lengths above 127 come out
            // negative, and lengths above 255 wrap.
            finalCommand[counter++] = (byte) (bytesSend + command.length);
            for (int i = 0; i < command.length; i++) {
                finalCommand[counter++] = command[i];
            }

            if (transDevice.send(finalCommand) > 0) {
                boolean next = false;
                int trycounter = 0;
                while (bytesSend <= 0 && trycounter < 10) {
                    bytesSend = con.getValueInt();
                    next = true;
                    trycounter++;
                }
            }

        }
        return bytesSend;
    }

    /**
     * Same framing as the two-argument send. Returns the transport's result, or 0 when there is no
     * device.
     */
    public int send(byte[] command) {
        int bytesSend = 0;
        byte[] finalCommand = new byte[command.length + 1];

        if (transDevice != null) {
            int counter = 0;
            finalCommand[counter++] = (byte) (bytesSend + command.length);
            for (int i = 0; i < command.length; i++) {
                finalCommand[counter++] = command[i];
            }

            bytesSend = transDevice.send(finalCommand);
        }
        return bytesSend;
    }

    /**
     * Passes the range to the transport as is, without a length prefix.
     */
    public int sendLarge(byte[] argument, int i, int length) {
        int result = 0;
        if (transDevice != null) {
            result = transDevice.sendLarge(argument, i, length);
        }
        return result;
    }

    @Override
    public void maximizeMtuSize() {
        transDevice.maximizeMtuSize();
    }

    @Override
    public void initializeMtuSize() {
        transDevice.initializeMtuSize();
    }

    /**
     * The write-delay accessors only log and delegate; no value is kept in this class.
     */
    @Override
    public int getWriteDelay() {
        Log.i(getClass().getName(), "get writeDelay: " + transDevice.getWriteDelay());
        return transDevice.getWriteDelay();
    }

    @Override
    public void setWriteDelay(int writeDelay) {
        Log.i(getClass().getName(), "set writeDelay: " + writeDelay);
        this.transDevice.setWriteDelay(writeDelay);
    }

    @Override
    public int getWriteDelayMax() {
        Log.i(getClass().getName(), "get writeDelayMax: " + transDevice.getWriteDelayMax());
        return transDevice.getWriteDelayMax();
    }

    @Override
    public void setWriteDelayMax(int writeDelayMax) {
        Log.i(getClass().getName(), "set writeDelayMax: " + writeDelayMax);
        this.transDevice.setWriteDelayMax(writeDelayMax);
    }

    /**
     * Method to retrieve {@link Byte} value from Computer-Pod
     *
     * @return byte value
     */
    public byte getValueByte() {
        // Returns the second reply byte; the first is skipped. A reply of fewer than two bytes
        // gives -1, so -1 alone does not tell a short reply from a data byte of 0xFF.
        byte result = -1;
        List<Byte> data = receiveData();
        byte value = -1;

        if (data.size() > 1) {
            data.get(0);
            value = data.get(1);
        } else {
            return result;
        }

        result = value;
        return result;
    }

    @Override
    public short getValueShort() {
        // Like getValueByte, but converts the byte with ByteUtils.ByteToU8. -1 marks a reply
        // shorter than two bytes.
        short result = -1;
        List<Byte> data = receiveData();
        byte value;

        if (data.size() > 1) {
            data.get(0);
            value = data.get(1);
        } else {
            return result;
        }

        result = ByteUtils.ByteToU8(value);
        return result;
    }

    /**
     * Needs at least seven reply bytes: the first is skipped and the next six are returned.
     * Shorter replies give six zeros.
     */
    public byte[] getValue6Bytes() {

        byte[] result = {0, 0, 0, 0, 0, 0};

        byte[] buffer = new byte[6];
        byte statusCode;
        List<Byte> data = receiveData();

        if (data.size() > 6) {
            statusCode = data.get(0);
            buffer[0] = data.get(1);
            buffer[1] = data.get(2);
            buffer[2] = data.get(3);
            buffer[3] = data.get(4);
            buffer[4] = data.get(5);
            buffer[5] = data.get(6);
        } else {
            return result;
        }

        return buffer;
    }

    public byte[] getValue16Bytes() {

        byte[] result = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte statusCode;
        byte[] buffer = new byte[16];
        List<Byte> data = receiveData();

        // Copies bytes 1 to 16 after the leading byte, which is only logged. A reply of 16 bytes
        // or fewer gives sixteen zeros.
        if (data.size() > 16) {
            int i = 0;
            statusCode = data.get(0);
            Log.d(getClass().getName(), "size " + statusCode);

            while (i < buffer.length) {
                buffer[i] = data.get(i + 1);
                i++;
            }
        } else {
            return result;
        }

        return buffer;
    }

    /**
     * Method to retrieve {@link Short} (S16) value from Computer-Pod
     *
     * @return Short value (S16)
     */
    public int getValueS16() {
        // Decodes reply bytes 1 and 2 with ByteUtils.ByteToS16. A reply of fewer than three bytes
        // gives -1, which a decoded value can also equal.
        int result = -1;
        byte[] buffer = new byte[2];
        List<Byte> data = receiveData();
        byte statusCode;

        if (data.size() > 2) {
            statusCode = data.get(0);
            buffer[0] = data.get(1);
            buffer[1] = data.get(2);
        } else {
            return result;
        }
        result = ByteUtils.ByteToS16(buffer);
        return result;
    }

    /**
     * Method to retrieve {@link Integer} value from Computer-Pod
     *
     * @return Integer value
     */
    public int getValueInt() {
        // Decodes reply bytes 1 and 2 with ByteUtils.ByteToU16; send(byte[], Connection) retries
        // on this result. A reply of fewer than three bytes gives -1.
        int result = -1;
        byte[] buffer = new byte[2];
        List<Byte> data = receiveData();

        if (data.size() > 2) {
            buffer[0] = data.get(1);
            buffer[1] = data.get(2);
        } else {
            return result;
        }

        result = ByteUtils.ByteToU16(buffer);
        return result;
    }

    /**
     * Method to retrieve {@link Long} value from Computer-Pod
     *
     * @return Long value
     */
    public long getValueLong() {
        // Decodes reply bytes 1 to 4 with ByteUtils.ByteToU32, the decoder DiveParser also uses
        // for record lengths. Needs at least five bytes, otherwise it returns -1.
        long result = -1;
        byte[] buffer = new byte[4];
        List<Byte> data = receiveData();
        byte statusCode;

        if (data.size() > 4) {
            statusCode = data.get(0);
            buffer[0] = data.get(1);
            buffer[1] = data.get(2);
            buffer[2] = data.get(3);
            buffer[3] = data.get(4);
        } else {
            return result;
        }

        result = ByteUtils.ByteToU32(buffer);
        return result;
    }

    /**
     * Asks the transport to read, waits up to 10 seconds for the queue to hold a byte, then drains
     * everything queued at that moment. A null queue gives an empty list. A NullPointerException
     * is logged, and the bytes collected so far are returned.
     */
    private List<Byte> receiveData() {
        List<Byte> data = new ArrayList<Byte>();
        byte temp = 0;
        try {
            transDevice.readInputDataStream();

            if (transDevice.getQueue() == null) {
                Log.d(getClass().getName(), "receiveData:getQueue()==null");
                return data;
            }

            Log.d(getClass().getName(), "receiveData: getQueue().available() " + transDevice.getQueue().size());

            long timeout = System.currentTimeMillis();
            timeout += 10000; //10 seconds to receive data

            // Spins without sleeping. If nothing arrives within 10 seconds, the drain below
            // collects nothing and callers see a short reply.
            while (timeout > System.currentTimeMillis()) {
                if (transDevice.getQueue().size() > 0) {
                    break;
                }
            }

            while (transDevice.getQueue().size() > 0) {
                temp = transDevice.getQueue().poll();
                Log.d(getClass().getName(), Utils.printOutHex(temp));
                data.add(Byte.valueOf(temp));
            }
        } catch (NullPointerException e) {
            Log.e(getClass().getName(), "NullPointerException " + e.getMessage());
        }

        return data;
    }

    /**
     * Method to retrieve {@link List} of {@link Dive} values from Computer-Pod
     *
     * @return List of {@link Dive} values
     */
    public List<Dive> getValueDives(long payloadSize, byte transmitterType, long userSerial, long comDevSerial) {
        DiveParser dp = null;
        List<Dive> result = null;

        try {
            // receivedData is not cleared here, so bytes left from an earlier download are parsed
            // again unless clearReceivedData was called first.
            receiveDives(payloadSize);
            List<Byte> data = getReceivedData();
            // The expected total is the payload plus the four log-size bytes that receiveDives
            // stores first. A shortfall is only logged, and parsing goes ahead with whatever
            // arrived.
            long size = 4 + payloadSize;

            Log.d(getClass().getName(), "inData.size() " + data.size() + ", payloadSize " + size);
            if (data.size() >= size) {
                Log.d(getClass().getName(), "All IN :-)");
            } else {
                Log.d(getClass().getName(), "NOT all in :-(");
            }

            byte[] buffer = new byte[data.size()];

            int i = 0;
            for (Byte b : data) {
                buffer[i++] = b;
            }

            DiveFactory factory = DiveFactory.newInstance(transmitterType, userSerial, 0L, masterDataService, person);

            // The four leading log-size bytes are scanned like any others; the parser skips them
            // unless they happen to form a record marker.
            dp = new DiveParser(buffer, factory);
            result = dp.parseDives(transmitterType, userSerial, comDevSerial);

            try {
                dp.close();
            } catch (IOException e) {
                Log.e(getClass().getName(), "Error while closing Diveparser", e);
                throw new RuntimeException(e);
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(getClass().getName(), "IndexOutOfBoundsException", e);
            // null, as over USB, so a failed download is not taken for a log without dives
            return null;
        } catch (NullPointerException e) {
            // A NullPointerException, such as one from polling an empty queue in receiveDives,
            // also returns null rather than an empty list.
            Log.e(getClass().getName(), "NullPointerException", e);
            return null;
        }
        if (result == null) {
            result = new ArrayList<Dive>();
        }
        return result;
    }

    @Override
    public OneWireDevice getTransDevice() {
        return transDevice;
    }

    /**
     * Reads a whole dive transfer from the queue into receivedData. The stream starts with one
     * byte that is only logged and four log-size bytes. Packets follow, each led by a size byte
     * read through ByteUtils.ByteToU8. A packet arrives in chunks of at most packetPayloadSize
     * bytes, with one dropped byte before every chunk after the first. With an MTU of 23 (chunks
     * of 19) and a size byte of 50, it stores 19, drops a byte, stores 19, drops a byte, and
     * stores 12.
     */
    public void receiveDives(long payloadSize) {
        short packetSize = 0;
        int packetPayloadSize = transDevice.getMtuValue() - 4;
        Log.d(getClass().getName(), "packetPayload Size " + packetPayloadSize);

        transDevice.readInputDiveStream(payloadSize);

        if (transDevice.getQueue() != null) {
            Log.d(getClass().getName(), "transDevice.getQueue() " + transDevice.getQueue().size());
            // Each poll unboxes a Byte, so an empty queue throws NullPointerException here, and
            // getValueDives turns that into null.
            packetSize = transDevice.getQueue().poll();
            Log.d(getClass().getName(), "packetSize " + packetSize);

            byte[] logSizeBytes = new byte[4];
            for (int i = 0; i < 4; i++) {
                logSizeBytes[i] = transDevice.getQueue().poll();
            }

            storeDiveData(logSizeBytes);

            Log.d(getClass().getName(), "Start bytes to read 4 " + "queue " + transDevice.getQueue().size());

            Log.d(getClass().getName(), "log size " + ByteUtils.ByteToU32(logSizeBytes));

            byte[] inBuffer = new byte[packetPayloadSize];


            while (transDevice.getQueue().size() > 0) {
                packetSize = ByteUtils.ByteToU8(transDevice.getQueue().poll());
                if (packetSize < 0) break;
                // The first chunk is the whole packet when it fits; otherwise it is a full chunk.
                if (packetSize < packetPayloadSize) {
                    inBuffer = new byte[packetSize];
                } else {
                    inBuffer = new byte[packetPayloadSize];
                }
                int readBytes = 0;
                // sizeStored counts only this packet's bytes and controls the inner loop below.
                int sizeStored = 0;
                Log.d(getClass().getName(), "packetSize " + packetSize);
                Log.d(getClass().getName(), "inBuffer size " + inBuffer.length);

                for (int i = 0; i < inBuffer.length; i++) {
                    inBuffer[i] = transDevice.getQueue().poll();
                }

                sizeStored += storeDiveData(inBuffer);
                readBytes += inBuffer.length;
                Log.i(getClass().getName(), "readBytes " + readBytes + " queue " + transDevice.getQueue().size());
                Log.i(getClass().getName(), "storedSize " + sizeStored);

                if (transDevice.getQueue().size() <= 0) {
                    Log.i(getClass().getName(), "last packet");
                }

                // Reads follow-on chunks until the packet's announced size is stored. It is
                // skipped when the first chunk already held the whole packet.
                while (packetSize - sizeStored > 0) {

                    // skip the packet size byte
                    try {
                        // Drops the byte before each follow-on chunk. A null here means the queue
                        // is empty, and the download ends, keeping what was already stored.
                        transDevice.getQueue().poll().byteValue();
                    } catch (NullPointerException ne) {
                        Log.d(getClass().getName(), "exit receive bytes and parse them");
                        return;
                    }
                    // A final chunk shorter than a full one reads exactly the remainder, so
                    // sizeStored ends equal to packetSize.
                    if ((packetSize - sizeStored) < inBuffer.length) {
                        Log.d(getClass().getName(), "data remaining, not full packet");
                        byte[] remaining = new byte[(packetSize - sizeStored)];
                        for (int i = 0; i < remaining.length; i++) {
                            remaining[i] = transDevice.getQueue().poll();
                        }

                        sizeStored += storeDiveData(remaining);
                    } else {
                        try {
                            for (int i = 0; i < inBuffer.length; i++) {
                                inBuffer[i] = transDevice.getQueue().poll();
                            }

                            sizeStored += storeDiveData(inBuffer);
                            readBytes = inBuffer.length;
                        } catch (NullPointerException ne) {
                            Log.e(getClass().getName(), "Error while polling bytes", ne);
                        }
                    }
                    Log.i(getClass().getName(), "readBytes " + readBytes + " " + transDevice.getQueue().size());
                    Log.i(getClass().getName(), "storedSize " + sizeStored);
                    if (transDevice.getQueue().size() <= 0) {
                        Log.d(getClass().getName(), "last packet");
                    }

                }

            }
        }
    }

    /**
     * Builds an eleven-byte fixed header, with the command length as its eighth byte, followed by
     * the command. The array is one byte longer than header plus command, so its last byte stays
     * 0. For example, a two-byte command gives 14 bytes, with byte 7 equal to 2.
     */
    protected byte[] generateCharacteristics(byte[] command) {

        byte[] characteristics = new byte[command.length + 12];

        int counter = 0;
        characteristics[counter++] = (byte) 0xFF;
        characteristics[counter++] = (byte) 0xFF;
        characteristics[counter++] = (byte) 0xFF;
        characteristics[counter++] = (byte) 0xA6;
        characteristics[counter++] = (byte) 0x59;
        characteristics[counter++] = (byte) 0xBD;
        characteristics[counter++] = (byte) 0xC2;
        characteristics[counter++] = (byte) (0x00 + command.length);
        characteristics[counter++] = (byte) 0x00;
        characteristics[counter++] = (byte) 0x00;
        characteristics[counter++] = (byte) 0x00;
        for (int i = 0; i < command.length; i++) {
            characteristics[counter++] = command[i];
        }
        return characteristics;
    }
}
