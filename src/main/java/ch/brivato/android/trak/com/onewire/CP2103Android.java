/*
 * Drives a CP2103 USB serial bridge through an Android UsbDeviceConnection. Vendor control
 * transfers configure the chip, and bulk transfers on the two endpoints send commands and read
 * replies. init must run before sending or reading, because it enables the interface, purges the
 * buffers and sets line and flow control. Each read method loops over bulk reads into a byte array
 * and then publishes it through getIs as a ByteArrayInputStream. The volatile fields isTerminated
 * and sizeRead are shared with callers on other threads, which can stop readInputDiveStream and
 * poll its progress.
 */
package ch.brivato.android.trak.com.onewire;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import ch.brivato.cplib.com.onewire.CP2103;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Queue;

public class CP2103Android implements CP2103 {

    private final static String TAG = "CP2103Android";

	private UsbDeviceConnection connection;
	private UsbEndpoint epOUT;
	private UsbEndpoint epIN; 
	// USB Types
	// Request abstraction of the CP2103

	private static final int CMD_IFC_ENABLE = 0x00;
	private static final int CMD_SET_BAUDDIV = 0x01;
	private static final int CMD_GET_BAUDDIV = 0x02;
	private static final int CMD_SET_LINE_CTL = 0x03;
	private static final int CMD_GET_LINE_CTL = 0x04;
	private static final int CMD_SET_MHS = 0x07;
	private static final int CMD_GET_MDMSTS = 0x08;
	private static final int CMD_SET_XON = 0x09;
	private static final int CMD_SET_XOFF = 0x0A;
	private static final int CMD_SET_EVENTMASK = 0x0B;
	private static final int CMD_GET_COMM_STATUS = 0x10;
	private static final int CMD_RESET = 0x11;
	private static final int CMD_PURGE = 0x12;
	private static final int CMD_SET_FLOW = 0x13;
	private static final int CMD_GET_FLOW = 0x14;
	private static final int CMD_GET_BAUDRATE = 0x1D;
	private static final int CMD_SET_BAUDRATE = 0x1E;
	
	/**
	 * Despite the names, CMD_TYPE_RECV is the request type of every setter command and of the flow
	 * table write, while CMD_TYPE_SEND is used only for the read-back in setBaudrate.
	 */
	private static final int CMD_TYPE_RECV = 0x41;
	private static final int CMD_TYPE_SEND = 0xC1;

	private static final double BAUD_DIVIDEND = 3686400.0;
	
	private InputStream is = null;
	/**
	 * Written by terminateDownload and read by the readInputDiveStream loop, which may run on
	 * different threads, so it is volatile.
	 */
	private volatile boolean isTerminated = false;
	private volatile long sizeRead = 0;
	

	public CP2103Android(UsbEndpoint aEpIn, UsbEndpoint aEpOut, UsbDeviceConnection aConnection) {
		epIN = aEpIn;
		epOUT = aEpOut;
		connection = aConnection;
	}

    @Override
    public void init() {
        // The interface is enabled first, then both buffers are purged, and only then are line
        // control and the 16-byte flow table written.
        connection.controlTransfer(CMD_TYPE_RECV, CMD_IFC_ENABLE, 0x0001, 0, null, 0, 100);
        purgeQueue();

        connection.controlTransfer(CMD_TYPE_RECV, CMD_SET_LINE_CTL, 0x0000, 0, null, 0, 100);

        byte[] flowControl = new byte[] { 0x00, 0x00, 0x00, 0x00,
                                                    0x00, 0x00, 0x00, 0x00,
                                                    (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                                                    (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, };
        connection.controlTransfer(CMD_TYPE_RECV, CMD_SET_FLOW, 0x00, 0, flowControl, 16, 200);
    }

    @Override
    public void setBaudrate(Baudrate baud) {
         connection.controlTransfer(CMD_TYPE_RECV, CMD_SET_BAUDDIV, 0x0040, 0, null, 0, 100);

        // Read back BAUDRATE
        byte[] param = new byte[2];

         connection.controlTransfer(CMD_TYPE_SEND, CMD_GET_BAUDDIV, 0x00, 0, param, 2, 1000);
    }



	private void purgeQueue(){
		// purge input/output buffers
		connection.controlTransfer(CMD_TYPE_RECV, CMD_PURGE, 0x000F, 0, null, 0, 100);
	}

	
	@Override
	public int send(byte[] sendData){

        // Buffers are purged before every write, so reply bytes still pending from an earlier
        // command are dropped. Returns the byte count written, or a negative value when the
        // transfer fails or exceeds 150 ms.
        purgeQueue();

        return connection.bulkTransfer(epOUT, sendData, sendData.length, 150);
	}

    @Override
    public int sendLarge(byte[] sendData, int offset, int length) {
        return 0;
    }

    /**
     * Main routine to read the input stream till dive encoding is complete.
     */
    @Override
    public void readInputDiveStream(long diveLength) {

        int packetSize = 134;
        isTerminated = false;
        int size = 1;
        byte[] inputStream = new byte[packetSize];
        // Each full 128-byte block is sized as a 134-byte packet, the remainder gets 6 extra
        // bytes, and 32 more are added. For diveLength 300: 2*134 = 268, 44+6 = 50, plus 32,
        // giving 350.
        long fullDiveSize = (diveLength/128 * packetSize) + (diveLength%128 + 6) + 22 + 10;
        byte[] fulldive = new byte [ (int)fullDiveSize];
        int sizeRead = 0;

        // The loop ends when a transfer returns 0 or a negative value (3000 ms timeout or error),
        // or after terminateDownload; a stop request is seen only once the current transfer
        // returns.
        while (size > 0 && !isTerminated) {
            size = connection.bulkTransfer(epIN, inputStream, packetSize, 3000);
            if (size > -1) {
                System.arraycopy(inputStream, 0, fulldive, sizeRead, size);
                sizeRead += size;
                // Publishes the running total to the volatile field for getSizeInProgress; the
                // local sizeRead shadows that field.
                setSizeInProgress(sizeRead);
            }

        }
        is = new ByteArrayInputStream(fulldive);
    }

    @Override
    public void readInputDataStream() {

        int packetSize = 134;
        int size = 1;
        byte[] inputStream = new byte[packetSize];
        byte[] fulldive = new byte [ 0];

        // Unlike readInputDiveStream, this loop ignores terminateDownload and stops only when a
        // transfer returns 0 or a negative value, for instance after 1000 ms without data.
        while (size > 0 ) {
            size = connection.bulkTransfer(epIN, inputStream, packetSize, 1000);
            if (size > -1) {
                byte[] copy = new byte[fulldive.length+size];
                System.arraycopy(inputStream, 0, copy, fulldive.length, size);
                System.arraycopy(fulldive, 0, copy, 0, fulldive.length);
                fulldive = copy;
            }

        }
        is = new ByteArrayInputStream(fulldive);
    }

    @Override
    public void readInputDataStream( long dataLength) {

        int packetSize = 134;
        int size = 1;
        int readSize = 0;
        byte[] inputStream = new byte[packetSize];
        byte[] fulldive = new byte [ 0];

        while (size > 0 || readSize < size) {
            size = connection.bulkTransfer(epIN, inputStream, packetSize, 1000);
            if (size > -1) {
                byte[] copy = new byte[fulldive.length+size];
                System.arraycopy(inputStream, 0, copy, fulldive.length, size);
                System.arraycopy(fulldive, 0, copy, 0, fulldive.length);
                readSize += size;
                fulldive = copy;
            }
        }
        is = new ByteArrayInputStream(fulldive);
    }

    @Override
    public void maximizeMtuSize() {

    }


	@Override
	public InputStream getIs() {
		return is;
	}
	
	@Override
	public void terminateDownload(){
		isTerminated = true;
	}
	
	@Override
	public long getSizeInProgress() {
		// Only readInputDiveStream updates this value, and it does not reset it, so until the
		// first packet of a new dive arrives it still holds the previous total.
		return sizeRead;
	}

    @Override
    public void initializeMtuSize() {

    }

	private void setSizeInProgress(int size) {
		sizeRead = size;
	}




    @Override
    public void setWriteDelay(int delay) {
        // empty method		
    }

    
    
    @Override
    public int getWriteDelay() {
        return 0;
    }
    
    
    @Override
    public void setWriteDelayMax(int delay) {
        // empty method		
    }
    
    
    @Override
    public int getWriteDelayMax() {
        return 0;
    }	

    @Override
    public boolean isMtuChangeConfirmed() {
        return false;
    }

    @Override
    public int getMtuValue() {
        return 0;
    }

    @Override
    public Queue<Byte> getQueue() {
        return null;
    }

    @Override
    public boolean isUnpairDeviceRequired() {
		return false;
    }



	public void enable(boolean enabled) {
	}

}
