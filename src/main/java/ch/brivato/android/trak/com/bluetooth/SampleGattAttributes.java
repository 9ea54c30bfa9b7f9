/*
 * Holds Bluetooth LE identifiers as UUID strings and parsed UUID constants. They cover the heart
 * rate, battery and connection-parameter services and characteristics, and a custom service with
 * separate write and read characteristics. The class also holds manufacturer data with its mask
 * for matching advertisements, and connection constants. A static table maps UUID strings to
 * readable names for lookup and is filled once when the class loads.
 */
package ch.brivato.android.trak.com.bluetooth;

import java.util.HashMap;
import java.util.UUID;

public class SampleGattAttributes {
	/**
	 * Only the static initializer writes to this table and lookup only reads it, so it stays fixed
	 * after class loading.
	 */
	private static HashMap<String, String> attributes = new HashMap<String, String>();
	
	
	// --- Services --- 
	public static String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
	public static String BATTERY_LEVEL_MEASUREMENT = "00002a19-0000-1000-8000-00805f9b34fb";
	public static String PERIPHERAL_PRE_CONN_PARAM = "00002a04-0000-1000-8000-00805F9B34FB";
	public static String BRIVATO_SERVICE = "fdcdeaaa-295d-470e-bf15-04217b7aa0a0";
	public static String BLETALK_DATA_WRITE = "a188b7dd-debb-449a-852d-c243d46b4b1a";
	public static String BLETALK_DATA_READ = "aa0c68f0-ea9c-493d-8112-62879e72af68";
	
	/**
	 * Per the Bluetooth specification, this descriptor is written to switch notifications or
	 * indications on or off for a characteristic.
	 */
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	/*----------------------------------------------------------------------*/
	
	public static final int SUPERVISION_TIMEOUT = 10;
	public static final int CONN_INTERVAL = 6;
	
	public static final int BRIVATO_MANUFACTURER_ID = 586; 
	
	public static final UUID Battery_Service_UUID =  UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
	/**
	 * The string constants are declared earlier, so they are already set when these static fields
	 * initialize in textual order. A malformed string would make UUID.fromString throw while the
	 * class loads.
	 */
	public static final UUID Battery_Level_UUID =    UUID.fromString(BATTERY_LEVEL_MEASUREMENT);
	
	public static final UUID Heartrate_Service_UUID =  UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb");
	public static final UUID Heartrate_Measurement_UUID =    UUID.fromString(HEART_RATE_MEASUREMENT);
	
	public static final UUID Brivato_Service_UUID = UUID.fromString(BRIVATO_SERVICE);
	public static final UUID Brivato_Write_UUID = UUID.fromString(BLETALK_DATA_WRITE);
	public static final UUID Brivato_Read_UUID = UUID.fromString(BLETALK_DATA_READ);
	public static final UUID[] Brivato_Gatt_Services_UUID = {Brivato_Write_UUID, Brivato_Read_UUID};
	
	// Manufacturer Specific Data
	public static final byte[] BRIVATO_MANUFACTURER_DATA = {0x55,0x57,0x41,0x54,0x45,0x43};
	/**
	 * A mask byte of -1 is 0xFF, so every byte of BRIVATO_MANUFACTURER_DATA must match exactly.
	 * Both arrays must have the same length.
	 */
	public static final byte[] BRIVATO_MANUFACTURER_DATA_MASK = {-1,-1,-1,-1,-1,-1};
	
	
	// ----------------------------------------------------------------------------------------------------------------
	// Peripheral preferred connection parameters:
	// ----------------------------------------------------------------------------------------------------------------
	public static String CONN_SERVICE_UUID = "00001800-0000-1000-8000-00805f9b34fb";
	/**
	 * UUID.fromString accepts the uppercase hex in PERIPHERAL_PRE_CONN_PARAM, and UUID.toString()
	 * of the result is lowercase.
	 */
	public static final UUID CONN_CHARACTERISTIC_UUID = UUID.fromString(PERIPHERAL_PRE_CONN_PARAM);
	
	static {
		// Sample Services.
		attributes.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
		attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
		attributes.put("0000180F-0000-1000-8000-00805f9b34fb", "Battery Level Service");
		attributes.put("0000180f-0000-1000-8000-00805f9b34fb", "Battery Level Service");
		
		// Sample Characteristics.
		attributes.put(HEART_RATE_MEASUREMENT, "Heart Rate Measurement");
		attributes.put(BATTERY_LEVEL_MEASUREMENT, "Battery Level Measurement");
	}

	/**
	 * Keys are matched exactly, including letter case. UUID.toString() yields lowercase, so
	 * the battery service is listed under both its lowercase and its uppercase form.
	 */
	public static String lookup(String uuid, String defaultName) {
		String name = attributes.get(uuid);
		// HashMap accepts a null key, so a null or unlisted uuid returns defaultName. For example,
		// passing HEART_RATE_MEASUREMENT with "Unknown" gives "Heart Rate Measurement".
		return name == null ? defaultName : name;
	}
}
