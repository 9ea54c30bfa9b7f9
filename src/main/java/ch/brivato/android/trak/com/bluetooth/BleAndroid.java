/*
 * Connects an Android Bluetooth Low Energy GATT link to the OneWireDevice interface, sending
 * commands and file uploads to a device and collecting its replies. The constructor opens the
 * connection with mGattCallback. On connect, the callback starts service discovery, and once
 * discovery finishes it turns on notifications for the read characteristic. Incoming notification
 * and read bytes are appended to inputBuffer, which the read methods poll by size until enough
 * data has arrived or it stops growing. Writes go to the write characteristic and block the
 * calling thread until onCharacteristicWrite sets processNextPacket. Large uploads are cut into
 * chunks with delays that adapt per packet. MTU requests repeat on background threads until
 * onMtuChanged confirms a value.
 */
package ch.brivato.android.trak.com.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import ch.brivato.android.core.util.ContextAware;
import ch.brivato.android.trak.R;
import ch.brivato.cplib.com.OneWireDevice;
import ch.brivato.cplib.util.TCUtils;
import ch.brivato.cplib.util.Utils;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Each instance owns one GATT connection, opened in the constructor. The callback thread and the
 * threads calling send, sendLarge and the read methods share the fields below. The blocking loops
 * in the write and read methods only end early because the callback changes those fields.
 */
public class BleAndroid implements OneWireDevice, ContextAware {

    /**
     * Only the heart-rate and BRIVATO_READ UUIDs get special treatment:
     * setCharacteristicNotification writes their descriptor, and broadcastUpdate parses the
     * heart-rate value.
     */
    public static final UUID UUID_HEART_RATE_MEASUREMENT = UUID.fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT);
    public static final UUID UUID_BATTERY_LEVEL_MEASUREMENT = UUID.fromString(SampleGattAttributes.BATTERY_LEVEL_MEASUREMENT);
    /**
     * enableNotification is called with this UUID after every service discovery, so its
     * notifications feed inputBuffer.
     */
    public static final UUID UUID_BRIVATO_READ = UUID.fromString(SampleGattAttributes.BLETALK_DATA_READ);
    public static final UUID UUID_BRIVATO_WRITE = UUID.fromString(SampleGattAttributes.BLETALK_DATA_WRITE);

    private Context context;

    /**
     * Receives every byte from multi-byte notifications and from successful reads through
     * fillInputStream. The read methods only watch its size, and consumers take the bytes out
     * through getQueue.
     */
    private Queue<Byte> inputBuffer = new LinkedList<Byte>();
    /**
     * Progress value returned by getSizeInProgress. During a download it holds the queue size.
     * During an upload it holds the payload bytes sent so far.
     */
    private long sizeRead = 0;

    /**
     * Set only by terminateDownload and never cleared in this class. Once set, both polling read
     * loops exit at their next check.
     */
    private boolean isTerminated = false;
    /**
     * Running total of multi-byte notification lengths. It is reset to 0 on each confirmed write
     * and is only logged.
     */
    private int cumulativeSize = 0;

    /**
     * Set when a write is refused with GATT_WRITE_NOT_PERMITTED and cleared on each new
     * connection. Callers read it through isUnpairDeviceRequired.
     */
    private boolean isUnpairDeviceRequired = false;
    /**
     * Replaced only by the mtu of a successful onMtuChanged. It sets the upload chunk size, the
     * per-packet payload expected by readInputDiveStream, and the result of
     * isLargeDataPacketSupported.
     */
    private int mtuValueAccepted = TCUtils.BLE_MTU_SIZE_INITIAL; // Android default
    /**
     * Cleared on every new connection and set by a successful MTU change. The background MTU
     * request loops run until it becomes true.
     */
    private boolean isMtuConfirmed = false;

    /**
     * Byte index past which the next upload chunk waits 250 ms instead of the normal delay. It is
     * set to 4096 at the start of each large write and moves up by 4096 after each long wait.
     */
    private int COUNTER_WRITE_FLASH;

    /**
     * Android calls these methods asynchronously. They broadcast state as Intents through the
     * context and update the shared fields that the blocking methods poll.
     */
    public final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(getClass().getName(), "onConnectionStateChange status:" + status + " new state:" + newState);
            // Per-connection flags are reset before discovery, so an MTU confirmation or unpair
            // flag from an earlier connection does not carry over.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                isMtuConfirmed = false;
                isUnpairDeviceRequired = false;
                broadcastUpdate("ch.brivato.android.trak.com.bluetooth.ACTION_GATT_CONNECTED");
                Log.i(getClass().getName(), "Connected to GATT server.");
                Log.i(getClass().getName(), "Attempting to start service discovery: ");
                // Discovery completes in onServicesDiscovered, which then enables notifications on
                // the read characteristic.
                gatt.discoverServices();
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                Log.i(getClass().getName(), "Disconnected from GATT server.");
                broadcastUpdate("ch.brivato.android.trak.com.bluetooth.ACTION_GATT_DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(getClass().getName(), "onServicesDiscovered " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(getClass().getName(), "broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED)");
                broadcastUpdate("ch.brivato.android.trak.com.bluetoothACTION_GATT_SERVICES_DISCOVERED");
            } else {
                Log.i(getClass().getName(), "onServicesDiscovered received");
            }
            // Runs whatever the discovery status is. After a failed discovery it walks whatever
            // getServices returns.
            enableNotification(UUID_BRIVATO_READ);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.i(getClass().getName(), "onCharacteristicChanged  - UUID: " + characteristic.getUuid());
            // Only values longer than one byte are counted and queued as payload.
            if (characteristic.getValue().length > 1) {
                cumulativeSize = cumulativeSize + characteristic.getValue().length;
                Log.d(getClass().getName(), "cumulativeSize " + cumulativeSize);
                fillInputStream(characteristic.getValue());
            } else {
                // single byte notifications carry no payload
                final byte[] value = characteristic.getValue();
                // A one-byte value with a zero byte is logged as useless and any other single byte
                // as faulty. Neither reaches inputBuffer.
                final String kind = value[0] == 0 ? " useless inByte " : " faulty inByte ";
                Utils.displayByteList(getClass().getName() + kind, value);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i(getClass().getName(), "onCharacteristicRead - status: " + status + "  - UUID: " + characteristic.getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A successful read is broadcast and also queued. The read issued by
                // enableNotification, or by getConnectionInterval, therefore lands in the same
                // buffer as notifications.
                broadcastUpdate("ch.brivato.android.trak.com.bluetooth.ACTION_DATA_AVAILABLE", characteristic);
                fillInputStream(characteristic.getValue());
            } else if (status != BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION
                    && status != BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
                Log.i(getClass().getName(), "onCharacteristicRead (ERROR_WRITE_DESCRIPTOR, status) " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i(getClass().getName(), "onCharacteristicWrite - status: " + status + "  - UUID: " + characteristic.getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(getClass().getName(), "onCharacteristicWrite: BluetoothGatt.GATT_SUCCESS");
                broadcastUpdate("ch.brivato.android.trak.com.bluetooth.ACTION_DATA_WRITE", characteristic);
                // Setting processNextPacket releases the wait loop in writeCharacteristic or
                // writeCharacteristicLarge. Any confirmed write, including the
                // connection-parameter write, sets it.
                cumulativeSize = 0;
                processNextPacket = true;
            } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                Log.i(getClass().getName(), "onCharacteristicWrite (GATT_WRITE_NOT_PERMITTED) -> unpair/pair required");
                // processNextPacket stays false here, so a waiting writer runs out its retries and
                // fails.
                isUnpairDeviceRequired = true;
            } else {
                Log.i(getClass().getName(), "onCharacteristicWrite (ERROR_WRITE_DESCRIPTOR, status) " + status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            Log.i(getClass().getName(), "call onMtuChanged");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(getClass().getName(), "SUCCESS mtu : " + mtu);
                // From now on isLargeDataPacketSupported compares this mtu with the initial size,
                // which changes chunk sizes and delay steps.
                isMtuConfirmed = true;
                mtuValueAccepted = mtu;
            } else {
                Log.i(getClass().getName(), "FAILED mtu : " + status + ", mtu : " + mtu);
                // On failure the same mtu is requested again right away (API 21 and later). The
                // background request loops keep sending requests as well until a success arrives.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    boolean requested = gatt.requestMtu(mtu);
                    Log.i(getClass().getName(), "gatt.requestMtu(mtu) : " + requested + ", mtu : " + mtu);
                }
            }
        }

        // Appends every byte in order and returns the count added, which always equals rx.length.
        public int fillInputStream(final byte[] rx) {
            int i;
            for (i = 0; i < rx.length; i++) {
                inputBuffer.add(rx[i]);
            }
            Log.d(getClass().getName(), "queue size " + inputBuffer.size());
            return i;
        }

        // Formats each byte as two uppercase hex digits and a space, so bytes 0x0A and 0xFF log as
        // "0A FF ".
        public void displayByteList(final byte[] rx) {
            StringBuilder builder = new StringBuilder(rx.length);
            for (int i = 0; i < rx.length; i++) {
                builder.append(String.format("%02X ", rx[i]));
            }
            Log.d(getClass().getName(), "IN: " + builder.toString());
        }
    };

    /**
     * The context is stored before connectGatt because callbacks broadcast through it. With
     * autoConnect false a direct connection is attempted, and the result arrives later in
     * onConnectionStateChange.
     */
    public BleAndroid(Context context, BluetoothDevice device){
        setContext(context);
        setBluetoothGatt(device.connectGatt(context, false, mGattCallback));
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Only drops the link. The handle is kept, so close can still release it and a new connect
     * event would arrive through the same callback.
     */
    public void disconnect(){
        if (mBluetoothGatt == null) {
            Log.w(getClass().getName(), "BluetoothAdapter not initialized");
            return;
        }
        Toast.makeText(context, "BluetoothGatt disconnect", Toast.LENGTH_SHORT).show();
        mBluetoothGatt.disconnect();
    }

    /**
     * Disconnects, releases the handle, and shows a toast only for a live Activity context.
     * Clearing the handle makes the null-checking methods do nothing and stops the background MTU
     * loops at their next check.
     */
    public void close(){
        if (mBluetoothGatt == null) {
            return;
        }
        Log.i(getClass().getName(), "mBluetoothGatt.close");
        // disconnect before closing
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                Toast.makeText(context, R.string.fragment_connect_message_ble_closed, Toast.LENGTH_SHORT).show();
            }
        }
        setBluetoothGatt(null);
    }

    private void setBluetoothGatt(BluetoothGatt gatt) {
        mBluetoothGatt = gatt;
    }

    public BluetoothGatt getBluetoothGatt(){
        return mBluetoothGatt;
    }

    /**
     * Requires a non-null handle and discovered services. For every characteristic matching uuid
     * in any service, a readable one has notifications turned off and a read issued, and a
     * notifiable one then has notifications turned on. A characteristic with both properties gets
     * the read first, then notification.
     */
    public void enableNotification(final UUID uuid){
        final List<BluetoothGattService> gatt = mBluetoothGatt.getServices();
        Log.i(getClass().getName(), "gatt.getServices() size " + gatt.size());
        for (BluetoothGattService gattService : gatt) {
            // logging
            Log.i(getClass().getName(), gattService.getUuid() + " found");
            final List<BluetoothGattCharacteristic> gattCharacteristics =  gattService.getCharacteristics();
            // iterating through characteristics
            for (final BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                // logging
                Log.i(getClass().getName(), characteristic.getUuid() + " found");

                if(uuid.equals(characteristic.getUuid())){
                    final int charaProp = characteristic.getProperties();

                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                        Log.i(getClass().getName(), characteristic.getUuid() + " read false");
                        setCharacteristicNotification(characteristic, false);
                        readCharacteristic(characteristic);
                    }

                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        Log.i(getClass().getName(), characteristic.getUuid() + " notify true");
                        setCharacteristicNotification(characteristic, true);
                    }
                }
            }
        }
    }

    /**
     * Same property handling as enableNotification, but it looks up one service and characteristic
     * directly and returns silently when either is missing. It requires a non-null handle.
     */
    public void subscribeCharacteristicNotification(final UUID serviceUUID, final UUID characteristicUUID) {

        final BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);
        Log.d(getClass().getName(), "subscribeCharacteristic");
        if(service == null) {
            Log.d(getClass().getName(), "Service not found!");
            return;
        }

        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if(characteristic == null) {
            Log.d(getClass().getName(), "Characteristic not found!");
            return;
        }

        final int charaProp = characteristic.getProperties();

        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            setCharacteristicNotification(characteristic, false);
            readCharacteristic(characteristic);
        }

        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            setCharacteristicNotification(characteristic, true);
        }
    }

    /**
     * setCharacteristicNotification on the handle only routes notifications locally. For the
     * heart-rate and BRIVATO_READ UUIDs, the remote side is switched on by writing the
     * client-configuration descriptor with ENABLE_NOTIFICATION_VALUE. That write uses the enable
     * value whatever enabled holds.
     */
    public void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic, final boolean enabled) {
        if (mBluetoothGatt == null) {
            Log.w(getClass().getName(), "BluetoothAdapter not initialized");
            return;
        }

        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        Log.i(getClass().getName(), characteristic.getUuid() + " found, enabled " + enabled);

        if (UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
            Log.i(getClass().getName(), characteristic.getUuid() + " = heart rate");
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            Log.i(getClass().getName(), descriptor + " = heart rate");
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }

        if (UUID_BRIVATO_READ.equals(characteristic.getUuid())) {
            Log.i(getClass().getName(), characteristic.getUuid() + " = download dives");
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }

    }

    /**
     * Only starts the read. The value arrives in onCharacteristicRead, which broadcasts and queues
     * it.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null) {
            Log.w(getClass().getName(), "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * readInputDiveStream resets this count whenever the queue grows, so it limits time without
     * progress rather than total time.
     */
    private static final int MAX_RETRY_READ = 40; // 40x(100ms) = 4000 = 4s
    /**
     * Block size used by waitBetweenPackets to insert a 250 ms pause roughly every 4096 uploaded
     * bytes.
     */
    private static final int SIZE_WRITE_FLASH = 4096; // 4k
    /**
     * Starting per-packet delay when the accepted MTU is above the initial size.
     */
    private static final int MIN_DELAY_LARGE_PACKET = 0;

    /**
     * The wait loops run while retry is at most 50, which allows 51 sleeps: about 2.55 s at 50 ms
     * in writeCharacteristic and about 0.51 s at 10 ms per chunk in writeCharacteristicLarge.
     */
    private static final int MAX_RETRY_WRITE = 50;
    private BluetoothGatt mBluetoothGatt;

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    /**
     * For heart rate, bit 0 of the first byte selects a UINT16 or UINT8 value at offset 1.
     * getIntValue reads it little-endian, so bytes {0x00, 0x48} give 72, sent as the string "72".
     * Other characteristics attach their raw bytes. The intent is broadcast even when no extra
     * data is attached.
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic
            characteristic) {
        final Intent intent = new Intent(action);

        if (UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid()))
            {
                int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                int format = -1;
                if ((flag & 0x01) != 0)
                {
                    format = BluetoothGattCharacteristic.FORMAT_UINT16;
                    Log.d(getClass().getName(), "Heart rate format UINT16.");
                }
                else
                {
                    format = BluetoothGattCharacteristic.FORMAT_UINT8;
                    Log.d(getClass().getName(), "Heart rate format UINT8.");
                }
                final int heartRate = characteristic.getIntValue(format, 1);
                Log.d(getClass().getName(), String.format("Received heart rate: %d", heartRate));
                intent.putExtra("ch.brivato.android.trak.com.bluetooth.EXTRA_DATA", String.valueOf(heartRate));
            } else {
                // For all other profiles, passes the raw data.
                final byte[] data = characteristic.getValue();
                if (data != null && data.length > 0) {
                    intent.putExtra("ch.brivato.android.trak.com.bluetooth.EXTRA_DATA", data);
                } else {
                    Log.d(getClass().getName(), "data != null && data.length > 0");
                }
            }
            context.sendBroadcast(intent);
        }

    /**
     * Returns null when there is no handle. Otherwise it returns the service list the stack holds
     * after discovery.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }

    /**
     * Registers four of the actions this class broadcasts. ACTION_DATA_WRITE is not among them,
     * and the services-discovered action string is copied exactly as broadcast.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ch.brivato.android.trak.com.bluetooth.ACTION_GATT_CONNECTED");
        intentFilter.addAction("ch.brivato.android.trak.com.bluetooth.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("ch.brivato.android.trak.com.bluetoothACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("ch.brivato.android.trak.com.bluetooth.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Sleeps 200 ms before every attempt. It returns false for a missing handle, service or
     * characteristic, and otherwise returns whether the stack accepted the read request.
     */
    private boolean readCharacteristic(UUID service_uuid, UUID characteristic_uuid){
        boolean retVal = false;

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(mBluetoothGatt != null){

            BluetoothGattService serv = mBluetoothGatt.getService(service_uuid);

            Log.d(getClass().getName(), "readCharacteristic " + characteristic_uuid.toString() );

            if(serv == null){
                Log.d(getClass().getName(), "Service not found!");
                return false;
            }

            BluetoothGattCharacteristic btc = serv.getCharacteristic(characteristic_uuid);
            if(btc == null){
                Log.d(getClass().getName(), "Characteristic not found!");
                return false;
            }

            retVal = mBluetoothGatt.readCharacteristic(btc);
        } else {
            Log.d(getClass().getName(), "mBluetoothGatt not ready!");
        }
        return retVal;
    }

    /**
     * Returns the write characteristic of the device service, or null when the service or
     * characteristic is missing. It requires a non-null handle, which both write methods check
     * first.
     */
    private BluetoothGattCharacteristic findBrivatoServiceUUID(){
        BluetoothGattService uwaService = mBluetoothGatt.getService(SampleGattAttributes.Brivato_Service_UUID);
        if(uwaService == null){
            Log.d(getClass().getName(), "uwaService null");
            return null;
        }
        Log.d(getClass().getName(), "uwaService OK");

        BluetoothGattCharacteristic uwaChar = uwaService.getCharacteristic(SampleGattAttributes.Brivato_Write_UUID);
        Log.d(getClass().getName(), "uwaChar " + (uwaChar==null?"null":"okay"));
        return uwaChar;
    }

    /**
     * Handshake flag: each writer clears it before writing and onCharacteristicWrite sets it on
     * success.
     */
    private boolean processNextPacket = false;

    /**
     * minimumDelay is the current sleep before each upload chunk and is adapted after every chunk.
     * maximumDelay is the reference value used by needsLowerMinimumWriteDelay and is recalibrated
     * after each upload.
     */
    private int minimumDelay;
    private int maximumDelay;
    /**
     * Returns true only when the stack accepted the write and its confirmation arrived within the
     * wait loop. A refused write returns false at once without waiting. With no handle it
     * broadcasts ACTION_GATT_DISCONNECTED and returns false.
     */
    public boolean writeCharacteristic(final byte[] data){

        boolean result = false;
        if(mBluetoothGatt != null) {

            BluetoothGattCharacteristic uwaChar = findBrivatoServiceUUID();
            if(uwaChar == null){
                return false;
            }

            // Cleared before writing, so a confirmation left over from an earlier write cannot end
            // this wait early.
            processNextPacket = false;

            uwaChar.setValue(data);
            result = mBluetoothGatt.writeCharacteristic(uwaChar);

            Log.d(getClass().getName(), "Write Success: " + result + " " + Utils.displayByteList(data));

            int retry = 0;
            if(result){
                while(!processNextPacket && retry <= MAX_RETRY_WRITE){
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.d(getClass().getName(), "retry: " + retry);
                    ++retry;
                }

                if(!processNextPacket){
                    return false;
                }

            }

        } else {
            Log.d(getClass().getName(), "Write failed -> mBluetoothGatt null -> broadcast DISCONNECTED");
            broadcastUpdate("ch.brivato.android.trak.com.bluetooth.ACTION_GATT_DISCONNECTED");
        }

        return result;
    }

    /**
     * Sends data as WRITE_FILE commands: full chunks with the data flag, each confirmed before the
     * next, then the remainder with the end flag. It returns false on any chunk timeout. Otherwise
     * it returns whether the final packet was accepted.
     */
    public boolean writeCharacteristicLarge(final byte[] data, final int minimumDelay , final int maximumDelay){

        int sizeMTU = getMtuValue();
        Log.d(getClass().getName(), "size Mtu " + sizeMTU);
        Log.d(getClass().getName(), "size data " + data.length);

        boolean result = false;
        if(mBluetoothGatt != null) {

            requestConnectionPriority();

            BluetoothGattCharacteristic uwaChar = findBrivatoServiceUUID();
            if(uwaChar == null){
                return false;
            }

            // leave room for the command header
            int length = isLargeDataPacketSupported() ? sizeMTU - 8 : sizeMTU - 7;
            Log.d(getClass().getName(), "size dataPacket maximal" + length);
            if (!isLargeDataPacketSupported()) {
                // With small MTUs the mtu - 7 value is replaced by a fixed 16 * 6 + 8 = 104 bytes
                // per chunk.
                length = 16 * 6 + 8;
            }
            final byte [] dataPacket = new byte[length];

            // Large-packet uploads start with no delay. Small-packet uploads start at the caller's
            // minimumDelay, and both begin with the caller's maximumDelay.
            setWriteDelay(isLargeDataPacketSupported() ? MIN_DELAY_LARGE_PACKET : minimumDelay);
            setWriteDelayMax(maximumDelay);
            setCounterWriteFlashBusy(SIZE_WRITE_FLASH); // end of the first flash block

            final long startTime = System.currentTimeMillis();

            int indexCounter = 0;
            int previousIndex = 0;
            boolean packetResult = false;
            boolean maxRetryReached = false;
            int sizeUploaded = 0;
            // Each confirmed full chunk continues the loop. Every other path reaches the break, so
            // a single pass handles the final packet or the failure.
            while(true) {
                if (indexCounter < data.length) {

                    waitBetweenPackets(indexCounter);

                    final int nextIndex = indexCounter + length;
                    // No partial chunk is sent here. Example with 300 bytes in 104-byte chunks:
                    // chunks start at 0 and 104, then at 208 the next index 312 exceeds 300, and
                    // the last 92 bytes go through sendLastPacket. With exactly 208 bytes the else
                    // branch runs instead and an empty end packet is sent.
                    if (nextIndex > data.length) {
                        Log.i(getClass().getName(), "index last packet " + indexCounter);
                        result = packetResult;
                    } else {

                        System.arraycopy(data, indexCounter, dataPacket, 0, length);

                        byte[] sendPacket = TCUtils.getSizeCommandFlagDataBle(TCUtils.WRITE_FILE, TCUtils.WRD_FLAG_DATA, dataPacket);
                        Log.d(getClass().getName(), "size dataPacket " + length);
                        Log.d(getClass().getName(), "size command " + sendPacket.length);

                        processNextPacket = false;
                        uwaChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                        uwaChar.setValue(sendPacket);
                        // If close cleared the handle mid-upload, this chunk is skipped and
                        // sendLastPacket then returns false for the null handle.
                        if (mBluetoothGatt != null) {
                            packetResult = mBluetoothGatt.writeCharacteristic(uwaChar);

                            Log.d(getClass().getName(), "Write Success: " + packetResult + " " + Utils.displayByteList(sendPacket));

                            int retry = 0;
                            while (!processNextPacket && retry <= MAX_RETRY_WRITE) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                ++retry;
                            }

                            // A chunk still counts toward progress when its confirmation timed
                            // out. The timeout raises the delay and ends the upload below.
                            maxRetryReached = !processNextPacket;

                            // Progress counts file bytes only, not command headers.
                            sizeUploaded += length;
                            setSizeInProgress(sizeUploaded);

                            verifyAndAdjustWriteDelay(maxRetryReached, isLargeDataPacketSupported(), minimumDelay);

                            if (!maxRetryReached) {
                                previousIndex = indexCounter;
                                indexCounter = nextIndex;
                                continue;
                            }

                            // On timeout the last packet is skipped and result is still false,
                            // because only the final-packet paths assign it.
                            Log.d(getClass().getName(), "MAX_RETRY reached, return FALSE");
                        }
                    }
                } else {
                    result = packetResult;
                    indexCounter = data.length;
                }

                if (!maxRetryReached) {

                    // The returned result reflects only whether the stack accepted the end packet.
                    // sendLastPacket does not wait for its confirmation.
                    result = sendLastPacket(data, indexCounter, uwaChar);

                    final long endTime = System.currentTimeMillis();
                    // Milliseconds divided by 60000. For example, 90000 ms logs as 1.5 minutes.
                    final float timeInMinutes = (endTime - startTime) / 60000.0F;
                    Log.d(getClass().getName(), "upload duration: " + timeInMinutes);
                }
                break;
            }

        } else {
            Log.d(getClass().getName(), "Write failed -> mBluetoothGatt null -> broadcast DISCONNECTED");
            broadcastUpdate("ch.brivato.android.trak.com.bluetooth.ACTION_GATT_DISCONNECTED");
        }

        // Recalibrated after every call, whether the upload succeeded, failed or had no handle.
        verifyAndAdjustMaxWriteDelay(isLargeDataPacketSupported());

        return result;
    }

    /**
     * A timed-out chunk raises the delay by 5 ms (large packets) or 20 ms (small). A confirmed
     * chunk lowers it by 10 ms only when needsLowerMinimumWriteDelay agrees.
     */
    private void verifyAndAdjustWriteDelay(boolean maxRetryReached, boolean isLargePacketSupported, int minimumDelay) {

        if (maxRetryReached) {
            Log.d(getClass().getName(), "countUpWriteDelay...");

            countUpWriteDelay(isLargePacketSupported);

        } else {

            if (needsLowerMinimumWriteDelay(isLargePacketSupported, minimumDelay)) {

                // go for next packet, update standard delay
                Log.d(getClass().getName(), "countDownWriteDelays...");

                countDownWriteDelays();
            }
        }
    }

    /**
     * Because && binds tighter than ||, the test is (minimumDelay >= limit, or minimumDelay >= a
     * nonzero max) and current delay > 0. Example for small packets: caller minimum 300 with
     * current delay 40 gives true, so the delay drops to 30. Caller minimum 50 with max 0 gives
     * false.
     */
    private boolean needsLowerMinimumWriteDelay(boolean isLargePacketSupported, int minimumDelay) {

        int MIN_DELAY =  isLargePacketSupported ? 100 : 300;

        // lower only when the requested delay is high or at the current maximum
        return (minimumDelay >= MIN_DELAY || minimumDelay >= getWriteDelayMax() && getWriteDelayMax() != 0)
                && getWriteDelay() > 0;
    }

    private void countUpWriteDelay(boolean isLargePacketSupported) {
        Log.d(getClass().getName(), "last working minimum WriteDelay " + getWriteDelay());
        // Example: small packets at 40 ms become 60 ms. Large packets at 0 ms become 5 ms.
        setWriteDelay(getWriteDelay() + (isLargePacketSupported ? 5 : 20));
        Log.d(getClass().getName(), "increased minimum WriteDelay " + getWriteDelay());
    }

    /**
     * Lowers by 10 ms and clamps at 0, so Thread.sleep in waitMinimumForResponseAfterWrite never
     * gets a negative value from this path.
     */
    private void countDownWriteDelays() {
        setWriteDelay(getWriteDelay() - 10);
        if (getWriteDelay() < 0) {
            setWriteDelay(0);
        }
        Log.d(getClass().getName(), "reduced minimum WriteDelay " + getWriteDelay());
    }

    /**
     * Examples: large packets with delay 0 give max 0 * 2 + 30 = 30. Small packets with delay 50
     * and a nonzero max set max to 150. Small packets with delay 200 and max 0 give 480, then the
     * cap lowers it to 300.
     */
    private void verifyAndAdjustMaxWriteDelay(boolean isLargePacketSupported) {

        int stepUpWriteDelay = isLargePacketSupported ? 2* 15: 2* 40;

        Log.d(getClass().getName(), "current WriteDelayMax " + getWriteDelayMax());
        if(getWriteDelayMax() == 0 || getWriteDelay() == 0) {
            // no maximum or minimum delay set yet
            setWriteDelayMax(getWriteDelay() * 2 + stepUpWriteDelay);           // add a reasonable distance
            Log.d(getClass().getName(), "new WriteDelayMax " + getWriteDelayMax());
        } else if(!isLargePacketSupported && getWriteDelay() < 80) {

            // for small packet sizes
            // if delay smaller than 80, we set it to 150 (usually for MTU == 23 Bytes)
            setWriteDelayMax(150);
            Log.d(getClass().getName(), "new WriteDelayMax " + getWriteDelayMax());
        }

        // preventive, add maximum value
        int maxWriteDelay = isLargePacketSupported ? 100 : 300;
        if(getWriteDelayMax() > maxWriteDelay) {
            setWriteDelayMax(maxWriteDelay);
            Log.d(getClass().getName(), "new WriteDelayMax " + getWriteDelayMax());
        }
    }

    /**
     * The test is strictly greater than. With 104-byte chunks, index 4056 uses the normal delay,
     * and index 4160 waits 250 ms and moves the threshold to 8192.
     */
    private void waitBetweenPackets(int indexCounter) {

        if(indexCounter > getCounterWriteFlashBusy()) {
            // wait longer
            Log.i(getClass().getName(), "Packet index DELAY_FLASH_BUSY " + indexCounter);
            waitLongForFlashWrite();
            // add SIZE_WRITE_FLASH
            setCounterWriteFlashBusy(getCounterWriteFlashBusy() + SIZE_WRITE_FLASH);
        } else {
            Log.i(getClass().getName(), "Packet index CONTINOUS " + indexCounter);
            waitMinimumForResponseAfterWrite();
        }
    }

    /**
     * Sends the bytes from indexCounter to the end, possibly none, flagged as end of data, and
     * adds their count to progress. It returns whether the stack accepted the write, without
     * waiting for confirmation.
     */
    private boolean sendLastPacket(byte[] data, int indexCounter, BluetoothGattCharacteristic uwaChar) {

        boolean result  = false;
        if(uwaChar != null && mBluetoothGatt!=null) {

            Log.d(getClass().getName(), "final minimum WriteDelay " + getWriteDelay());

            // OK, now write the remaining bytes as last packet
            final int sizeCtrl = (int) getSizeInProgress();

            int lenCtrl = data.length - indexCounter;
            byte[] lastpacket = new byte[lenCtrl];
            System.arraycopy(data, indexCounter, lastpacket, 0, lenCtrl);
            byte[] sendLastPacket = TCUtils.getSizeCommandFlagDataBle(TCUtils.WRITE_FILE, TCUtils.WRD_FLAG_DATA_END, lastpacket);

            uwaChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            uwaChar.setValue(sendLastPacket);
            result = mBluetoothGatt.writeCharacteristic(uwaChar);
            Log.d(getClass().getName(), "Write Success: " + result + " " + Utils.displayByteList(sendLastPacket));

            int lastPacketSize = lastpacket.length;
            int sizeCtrlMax = sizeCtrl + lastPacketSize;
            setSizeInProgress(sizeCtrlMax);
            Log.d(getClass().getName(), "lastpacket.length: " + lastPacketSize + ", " + sizeCtrlMax);
            Log.d(getClass().getName(), "getSizeInProgress(): " + getSizeInProgress());

        } else {
            Log.d(getClass().getName(), "mBluetoothGatt==null");
        }

        return result;
    }

    /**
     * Sleeps for the current adaptive delay, which is 0 ms at the start of large-packet uploads.
     */
    private void waitMinimumForResponseAfterWrite(){

        try {
            Thread.sleep(getWriteDelay());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.i(getClass().getName(), "sleep WriteDelay " + getWriteDelay());
    }

    /**
     * Fixed pause used only when the upload index crosses the next flash block boundary.
     */
    private void waitLongForFlashWrite(){

        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies only on API 21 and later with a live handle. The request result is not checked, and
     * the 100 ms sleep gives it time before the first chunk is sent.
     */
    public void requestConnectionPriority(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d(getClass().getName(), "CONNECTION_PRIORITY_HIGH");
            if(mBluetoothGatt != null) {
                mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                waitInitConnectionPriority();
            }
        }
    }

    private void waitInitConnectionPriority(){
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once. A background thread repeats the request every 100 ms until onMtuChanged
     * reports success or close clears the handle. If an MTU was already confirmed on this
     * connection, the loop sends nothing.
     */
    public void gattRequestMtuSizeMax() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int n = 0;
                    BluetoothGatt gatt;
                    // The handle is copied into a local on each pass, so the request uses the same
                    // non-null value that was just checked, even if close clears the field.
                    while (!isMtuConfirmed && (gatt = mBluetoothGatt) != null) {
                        gatt.requestMtu(TCUtils.BLE_MTU_SIZE_MAX_PANASONIC1700CHIP);
                        ++n;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    Log.d(getClass().getName(), "MTU change reply received after " + n + " attempts");
                }
            });
            thread.start();
        }
    }

    /**
     * Same loop as gattRequestMtuSizeMax, with the initial size. After maximizeMtuSize has been
     * confirmed on this connection, isMtuConfirmed is already true, so this sends no request.
     */
    public void gattRequestMtuSizeDefault() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    int n = 0;
                    BluetoothGatt gatt;
                    while (!isMtuConfirmed && (gatt = mBluetoothGatt) != null) {
                        gatt.requestMtu(TCUtils.BLE_MTU_SIZE_INITIAL);
                        ++n;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    Log.d(getClass().getName(), "MTU change reply received after " + n + " attempts");
                }
            });
            thread.start();
        }
    }

    private void wait200msForResponseAfterWrite(){

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Accessors for the flash-block threshold that waitBetweenPackets reads and advances.
     */
    private int getCounterWriteFlashBusy() {
        return COUNTER_WRITE_FLASH;
    }

    private void setCounterWriteFlashBusy(int cFlashBusy) {
        this.COUNTER_WRITE_FLASH = cFlashBusy;
    }

    /**
     * Maps the blocking writeCharacteristic result to 1 for confirmed and 0 otherwise.
     */
    @Override
    public int send(final byte[] data) {

        Log.d(getClass().getName(), "send cmd...");
        final boolean result = writeCharacteristic(data);
        return result ? 1 : 0;
    }

    /**
     * Maps the writeCharacteristicLarge result to 1 or 0. The delay arguments seed the adaptive
     * delays for this upload.
     */
    @Override
    public int sendLarge(final byte[] data, final int minimumDelay, final int maximumDelay) {

        final boolean result;
        Log.d(getClass().getName(), "send cmd...");
        result = writeCharacteristicLarge(data, minimumDelay, maximumDelay);
        return result ? 1 : 0;
    }

    @Override
    public void maximizeMtuSize() {
        Log.d(getClass().getName(), "maximizeMtuSize...");
        gattRequestMtuSizeMax();
    }

    @Override
    public void initializeMtuSize() {
        Log.d(getClass().getName(), "mediumMtuSize...");
        gattRequestMtuSizeDefault();
    }

    public int getMtuSizeAccepted() {
        return this.mtuValueAccepted;
    }

    @Override
    public int getWriteDelay() {
        Log.d(getClass().getName(), "getWriteDelay() " + this.minimumDelay);
        return this.minimumDelay;
    }

    @Override
    public void setWriteDelay(int minimumDelay) {
        Log.d(getClass().getName(), "setWriteDelay() " + minimumDelay);
        this.minimumDelay = minimumDelay;
    }

    @Override
    public int getWriteDelayMax() {
        Log.d(getClass().getName(), "getWriteDelayMax() " + this.maximumDelay);
        return this.maximumDelay;
    }

    @Override
    public void setWriteDelayMax(int maximumDelay) {
        Log.d(getClass().getName(), "setWriteDelayMax() " + maximumDelay);
        this.maximumDelay = maximumDelay;
    }

    /**
     * Returns null. BLE data reaches callers through getQueue instead.
     */
    @Override
    public InputStream getIs() {
        return null;
    }

    @Override
    public void readInputDiveStream(long payload) {

        // Expected bytes are the payload plus one per packet plus 4. Example with MTU 104: 100
        // payload bytes per packet, so a payload of 250 needs 2 full packets plus 1 partial = 3,
        // giving a total of 257.
        int payloadPerPacket = mtuValueAccepted - 4;
        Log.d(getClass().getName(), "mtuValueAccepted " + mtuValueAccepted);

        Log.d(getClass().getName(), "readInputDiveStream(payload) " + payload);
        int packetCount = (int) payload/payloadPerPacket;
        Log.d(getClass().getName(), "packet count " + packetCount);
        if((payload % payloadPerPacket) >= 1){
            ++packetCount;
        }
        Log.d(getClass().getName(), "packets recalc " + packetCount);

        // summation of data lengths per packet
        long totalSize = payload + packetCount + 4;
        Log.d(getClass().getName(), "totalSize " + totalSize );

        int len = 0;
        int stuckRetry = MAX_RETRY_READ;
        int stuckLen = inputBuffer.size();
        // Stops when the queue reaches the expected total, after terminateDownload, or after 40
        // polls in a row (about 4 s) without growth. It returns nothing, so callers check the
        // queue and getSizeInProgress.
        while ((len < totalSize) && !isTerminated && stuckRetry > 0) {

            len = (int) inputBuffer.size();
            Log.d(getClass().getName(), "readInputDiveStream.available() " + inputBuffer.size() + " expected " + totalSize);
            setSizeInProgress(len);

            // Any change in queue size, including a drop when a consumer drains it, resets the
            // stall counter.
            if(len == stuckLen){
                --stuckRetry;
            } else {
                stuckLen = len;
                stuckRetry = MAX_RETRY_READ;
            }

            Log.d(getClass().getName(), "stuckRetry " + stuckRetry + "; stuckLen " + stuckLen);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Log.d(getClass().getName(), "len < totalSize: " + len + " < " + totalSize);
    }

    /**
     * Waits until at least one byte is queued, terminateDownload is called, or retries run out.
     * The counter is checked from 40 down to 0 inclusive, so there are up to 41 polls of 100 ms,
     * and each poll sleeps even after data appears.
     */
    @Override
    public void readInputDataStream() {

        if (inputBuffer == null) {
            return;
        }

        int retryCounter = MAX_RETRY_READ;
        int len = 0;
        while ((len <= 0) && !isTerminated && retryCounter >= 0) {

            len = (int) inputBuffer.size();
            Log.d(getClass().getName(), "readInputDataStream.available() " + inputBuffer.size() + "  retry " + retryCounter);
            --retryCounter;

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override // not used for BLE devices
    public void readInputDataStream(long size) {}

    /**
     * Returns the live buffer itself. Removing bytes from it lowers the size that the polling read
     * methods compare against.
     */
    @Override
    public Queue<Byte> getQueue() {
        return inputBuffer;
    }

    @Override
    public void terminateDownload(){
        isTerminated = true;
    }

    @Override
    public long getSizeInProgress() {
        return sizeRead;
    }

    /**
     * Narrows progress to int. sendLastPacket also narrows getSizeInProgress the same way before
     * adding to it.
     */
    private void setSizeInProgress(int size) {
        this.sizeRead = size;
    }

    @Override
    public boolean isMtuChangeConfirmed(){
        return isMtuConfirmed;
    }

    /**
     * Strictly greater than the initial size. It selects the chunk size, the starting delay, the 5
     * or 20 ms raise step and the delay caps used during uploads.
     */
    public boolean isLargeDataPacketSupported(){
        return getMtuValue() > TCUtils.BLE_MTU_SIZE_INITIAL;
    }

    @Override
    public int getMtuValue() {
        return mtuValueAccepted;
    }

    @Override
    public boolean isUnpairDeviceRequired(){
        return isUnpairDeviceRequired;
    }

    public void setUnpairDeviceRequired(boolean required){
        isUnpairDeviceRequired = required;
    }

    /**
     * Finds the connection service in the given list by string UUID and writes the connection
     * parameters to it. It only logs when the service is absent.
     */
    public void findServiceForConnectionParams(List<BluetoothGattService> gattServices){
        final BluetoothGattService connGattService = filterServices(gattServices, SampleGattAttributes.CONN_SERVICE_UUID);

        if (connGattService != null) {
            setConnectionInterval(connGattService);
        } else {
            Log.e(getClass().getName(), "findServiceForConnectionParams. connGattService is null!");
        }
    }

    /**
     * Writes a fixed 8-byte value to the connection characteristic when one exists and the handle
     * is non-null. The write completes in onCharacteristicWrite, which also sets processNextPacket
     * on success.
     */
    private void setConnectionInterval(BluetoothGattService bluetoothGattService) {

        if(bluetoothGattService == null){
            Log.e(getClass().getName(), "setConnectionInterval. Gatt service is null!");
            return;
        }

        final byte[] connectionParams = {0x6, 0x0, 0x6, 0x0, 0x0, 0x0, 0xa, 0x0};

        final BluetoothGattCharacteristic connCharacteristic = bluetoothGattService.getCharacteristic(SampleGattAttributes.CONN_CHARACTERISTIC_UUID);

        if(connCharacteristic != null) {

            Log.d(getClass().getName(), "setConnectionInterval value " + Utils.displayByteList(connectionParams));

            boolean result = connCharacteristic.setValue(connectionParams);
            Log.d(getClass().getName(), "connCharacteristic.setValue result: " + result);

            if(mBluetoothGatt != null){
                result = mBluetoothGatt.writeCharacteristic(connCharacteristic);
                Log.d(getClass().getName(), "setConnectionInterval. Change connection interval result: " + result);

            }

        } else {
            Log.e(getClass().getName(), "setConnectionInterval. Connection characteristic is null!");
        }
    }

    /**
     * The value read here arrives in onCharacteristicRead, which broadcasts it and appends its
     * bytes to inputBuffer with the download data. It requires a non-null handle.
     */
    private void getConnectionInterval(BluetoothGattService bluetoothGattService) {

        if(bluetoothGattService == null){
            Log.e(getClass().getName(), "getConnectionInterval. Gatt service is null!");
            return;
        }

        final BluetoothGattCharacteristic connCharacteristic = bluetoothGattService.getCharacteristic(SampleGattAttributes.CONN_CHARACTERISTIC_UUID);

        if(connCharacteristic != null) {

            boolean result = mBluetoothGatt.readCharacteristic(connCharacteristic);
            Log.d(getClass().getName(), "getConnectionInterval. Change connection interval result: " + result);

        } else {
            Log.e(getClass().getName(), "getConnectionInterval. Connection characteristic is null!");
        }
    }

    /**
     * Compares against UUID.toString, which is lowercase, so uuid must be given in lowercase to
     * match. It returns the first matching service after logging its characteristics, or null when
     * none match.
     */
    private BluetoothGattService filterServices(List<BluetoothGattService> gattServices, String uuid) {
        BluetoothGattService connGattService = null;

        for (BluetoothGattService gattService : gattServices) {

            final String serviceUUID = gattService.getUuid().toString();

            Log.i(getClass().getName(), "serviceUUID: " + serviceUUID);

            if (serviceUUID.equals(uuid)) {
                Log.i(getClass().getName(), "serviceUUID matches! UUID: " + serviceUUID + " Type: " + gattService.getType());

                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

                // Enumerating through characteristics
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    Log.i(getClass().getName(), "serviceUUID characteristics: " + gattCharacteristic.getUuid().toString());
                }

                connGattService = gattService;

                break;
            }

        }

        return connGattService;
    }
}
