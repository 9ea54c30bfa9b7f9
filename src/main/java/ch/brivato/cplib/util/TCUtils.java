/*
 * Holds the constants and static helpers for a byte-command protocol with dive computers: device
 * type codes and display names, bit masks for settings and feature words, and one- or two-byte
 * command codes. The builder methods join a command prefix, an optional flag byte and values
 * encoded through ByteUtils into a new byte array. The lookup methods map device codes to names,
 * header sizes and support checks. The depth helpers divide by a saltwater density when the
 * calibration bit is set in a settings word. The only mutable state is the work-sensitivity table,
 * which both sensitivity lookups build on first use.
 */
package ch.brivato.cplib.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Every member is static, so callers use the class without an instance; the lazily built
 * htSensitivity table is its only non-final state.
 */
public class TCUtils {
	
	public static final String FIRMWARE_MATRIX      = new String("https://downloads.example/logtrak/AladinMatrix_V21.swu");
	
	public static final short ZOOM      = 12;
	public static final int   MAXOBJECTS = 100;

    public static final String NAME_MERIDIAN     = new String("MERIDIAN");
    public static final String NAME_MERIDIAN_2   = new String("M2");
    public static final String NAME_CHROMIS      = new String("CHROMIS");
    public static final String NAME_SQUARE       = new String("ALADIN [2]");
    public static final String NAME_GALILEO		= new String("GALILEO");
    public static final String NAME_GALILEO_TMX	= new String("GALILEO TRIMIX");
    public static final String NAME_GALILEO_SPORT   = new String("G2");
    public static final String NAME_GALILEO_SPORT_CONSOLE   = new String("G2 Console");
    public static final String NAME_GALILEO_3   = new String("Galileo 3");
    public static final String NAME_ALADIN_MATRIX = new String("Aladin");
    public static final String NAME_ALADIN_13    = new String("Aladin Tec/Prime/One");
    public static final String NAME_ALADIN_20    = new String("Aladin Prime/2G/3G");
    public static final String NAME_ALADIN_SL    = new String("Aladin 2G/3G/XP-H");
    public static final String NAME_SMART_TEC    = new String("Smart Tec");
    public static final String NAME_SMART_Z      = new String("Smart Z");
    public static final String NAME_SMART_COM    = new String("Smart Com");
    public static final String NAME_SMART_PRO    = new String("Smart Pro");
    public static final String NAME_GALILEO_HUDC = new String("HUD");
    public static final String NAME_ALADIN_A1 = new String("A1");
    public static final String NAME_ALADIN_A2 = new String("A2");
    public static final String NAME_OTHER 		= new String("UNKNOWN");
    public static final String NAME_NONE 		= new String("NONE");

    /**
     * Single-byte device codes; getDeviceType and getDeviceName translate between these and the
     * NAME_ strings, and no code here is 0, the value getDeviceType returns for an unknown name.
     */
    public static final byte DEVICE_TYPE_MERIDIAN     = 0x20;
    public static final byte DEVICE_TYPE_MERIDIAN_2   = 0x26;
    public static final byte DEVICE_TYPE_CHROMIS      = 0x24;
    public static final byte DEVICE_TYPE_SQUARE       = 0x22;
    public static final byte DEVICE_TYPE_GALILEO_SOL  = 0x11;
    public static final byte DEVICE_TYPE_GALILEO_TMX	= 0x19;
    public static final byte DEVICE_TYPE_GALILEO_SPORT= 0x32;
    public static final byte DEVICE_TYPE_GALILEO_3 = 0x34;
    public static final byte DEVICE_TYPE_ALADIN_MATRIX = 0x17;
    public static final byte DEVICE_TYPE_ALADIN_13    = 0x12;
    public static final byte DEVICE_TYPE_ALADIN_20    = 0x13;
    public static final byte DEVICE_TYPE_ALADIN_SL    = 0x15;
    /**
     * -1 is the same byte as (byte)0xFF, one of the first-byte values isValidDC accepts when the
     * second byte is 1.
     */
    public static final byte DEVICE_TYPE_ALADIN_NITROX= -1;
    public static final byte DEVICE_TYPE_SMART_TEC    = 0x18;
    public static final byte DEVICE_TYPE_SMART_Z      = 0x1C;
    public static final byte DEVICE_TYPE_SMART_COM    = 0x14;
    public static final byte DEVICE_TYPE_SMART_PRO    = 0x10;
    public static final byte DEVICE_TYPE_HUDC = 0x42;
    public static final byte DEVICE_TYPE_X_TEK = 0x43;
    public static final byte DEVICE_TYPE_ALADIN_AIR_X = 0x44;
    
    public static final byte DEVICE_TYPE_OTHER = 0x1E;
    public static final byte DEVICE_TYPE_A1 = 0x25;
    public static final byte DEVICE_TYPE_A2 = 0x28;

    
    /* DC features */
    public static final long DECOIGNORED = 0x01L;
    /**
     * Bit masks tested with isFlagSet against a settings or feature word. Some share a bit: GAUGE
     * and SKINTEMP_MODEL are both 0x1000, and NOSTOPENDAUD and MICROBUBBLES are both 0x800, so a
     * word alone cannot tell such a pair apart.
     */
    public static final long FASTASCENT = 0x2L;
    public static final long SOSMODE = 0x4L;
    public static final long GAUGE = 0x1000L;
    public static final long MOD = 0x40L;
    public static final long RBT = 0x20L;
    public static final long CNSO2AUD = 0x200L;
    public static final long DECOMBSTARTAUD = 0x80000L;
    public static final long DECOSTARTAUD = 0x08000L;
    public static final long LOWBATTERY = 0x400L;
    public static final long MBNOSTOPENDAUD = 0x20000L;
    public static final long MBSTOPMISSEDAUD = 0x200000L;
    public static final long MBSTOPSTARTAUD = 0x2000L;
    public static final long NOSTOPENDAUD = 0x800L;
    public static final long SKINTEMP_MODEL = 0x1000L;
    public static final long WORKLOAD = 0x10L;
    public static final long APNEAMODE   = 0x80L;
    public static final long APNEAMODE20   = 0x200L;
    public static final long GRADIENTFACTOR_MODE = 0x40000000L;
    public static final long MICROBUBBLES = 0x00800L;
    public static final long MULTIGAS = 0x40000000L;
    public static final long LEVELREDUCED = 0x8L;
    public static final long REDUCEMBAUD = 0x800000L;
    /**
     * Written as the sign-extended form of bit 31, so the long is negative. isFlagSet turns it
     * into 0x80000000 with Math.abs before masking; a plain & test would also need bits 32 to 63
     * set in the word.
     */
    public static final long HEARTRATEMONITOR = 0xFFFFFFFF80000000L;
    
    public static final long DESATRESET = 0x200L;
    
    /**
     * SET1_SALTWATERCALIBRATION (bit 20) is the mask read by adjustDepth, adjustSaltwater and
     * isSaltWater to choose the 1.025 density.
     */
    public static final long SET1_SOUND_OFF = 0x02000000L;
    public static final long SET1_PDIS = 0x400L;
    public static final long SET1_SAFETYSTOPTIMER_OFF = 0x20000000L;
    public static final long SET1_UNIT_FEET = 0x4000L;
    public static final long SET1_UNIT_PSI = 0x40000L;
    public static final long SET1_MULTIGAS = 0x40000000L;
    public static final long SET1_AMPM_24H = 0x10000L;
    public static final long SET1_UNIT_FAHRENHEIT = 0x8000L;
    public static final long SET1_SALTWATERCALIBRATION = 0x100000L;
    
    /**
     * These four masks use only bits 0 to 3 of the word.
     */
    public static final long SET2_ALARM_DEPTH_AUD = 0x02L;
    public static final long SET2_ALARM_DIVETIME_AUD = 0x08L;
    public static final long SET2_ALARM_DEPTH_VIS = 0x01L;
    public static final long SET2_ALARM_DIVETIME_VIS = 0x04L;
    
    /**
     * Uses the same negative bit-31 form as HEARTRATEMONITOR, so it only works through isFlagSet;
     * SET3_MILITARY_MODE below is decimal for 0x4000, bit 14.
     */
    public static final long SET3_TRIMIX = 0xFFFFFFFF80000000L;
    public static final long SET3_SIDEMOUNT_MODE = 0x40L;
    public static final long SET3_CCR_MODE = 0x10L;
    public static final long SET3_MILITARY_MODE = 16384L;
    public static final long SET3_GPS_ON = 0x80L; 
    
    public static final long FEATURE_AIR_INTEGRATION = 0xFFFFFFFF80000000L;  //bit 31
    public static final long FEATURE_TANK_2 = 0x800000L;    //bit 23
    public static final long FEATURE_TANK_D = 0x1000000L;   //bit 24
    
    /**
     * The mask keeps the low two bits, which reduce each variant with the 0x04 bit to the plain
     * type: TMX_LUNA 5 & 0x03 = 1 = LUNA, TMX_TERRA 6 gives 2 = TERRA, TMX_SOL 4 gives 0 = SOL,
     * and each of those three has the TMX_BIT 0x04 set.
     */
    public static final byte GALILEO_TYPE_MASK = 0x03;
    public static final byte GALILEO_TYPE_TRIMIX = (byte)0x80;
    public static final byte GALILEO_TYPE_TMX_BIT = (byte)0x04;
    public static final byte GALILEO_TYPE_APNEA = (byte)0x08;
    public static final byte GALILEO_TYPE_SWIM = (byte)0x10;
    
    public static final byte GALILEO_TYPE_ORBIT = (byte)0x03;
    public static final byte GALILEO_TYPE_TMX_SOL   = (byte)0x04;
    public static final byte GALILEO_TYPE_TMX_LUNA  = (byte)0x05;
    public static final byte GALILEO_TYPE_TMX_TERRA = (byte)0x06;
    public static final byte GALILEO_TYPE_LUNA = (byte)0x01;
    public static final byte GALILEO_TYPE_TERRA = (byte)0x02;
    public static final byte GALILEO_TYPE_SOL = (byte)0;
    
    /**
     * Two-byte command prefixes beginning with 0xff. In the values shown, each SET_ prefix's
     * second byte is its GET_ counterpart plus 0x20 (0x34 to 0x54, 0x4c to 0x6c), except owner
     * info, emergency and waypoint, which add 0x10.
     */
    public static final byte[] GET_FEATURE_SET = new byte[]{(byte)0xff, 0x10};
    public static final byte[] GET_DIVE_SETTINGS_1 = {(byte)0xff, 0x34};
    public static final byte[] GET_DIVE_SETTINGS_2 = {(byte)0xff, 0x3b};
    public static final byte[] GET_DIVE_SETTINGS_3 = {(byte)0xff, 0x4d};
    public static final byte[] GET_CONSTCLR_SET1 = {(byte)0xff, 0x14};
    public static final byte[] GET_CONSTSET_SET2 = {(byte)0xff, 0x19};
    public static final byte[] GET_CONSTCLR_SET2 = {(byte)0xff, 0x1a};
    public static final byte[] GET_CONSTSET_SET3 = {(byte)0xff, 0x13};
    /**
     * Same bytes as GET_CONSTCLR_SET1, so both names send an identical command.
     */
    public static final byte[] GET_CONSTCLR_SET3 = {(byte)0xff, 0x14};
    public static final byte[] GET_UTC_OFFSET = {(byte)0xff, 0x32};
    public static final byte[] GET_GALILEO_TYPE = {(byte)0xff, 0x1c};
    public static final byte[] GET_AMBIENT_PRESSURE_BAR = {(byte)0xff, (byte)0xf2};
    public static final byte GET_AMBIENT_PRESSURE = (byte) 0xf1;
    public static final byte[] GET_DISPLAY_CONTRAST = {(byte)0xff, 0x70};
    public static final byte GET_WORK_SENSITIVITY = 0x3c;
    /**
     * GET_MULTI_TANK_INFO and GET_MULTI_TANK_PAIRING are the same bytes; the three-byte forms
     * below equal getFullCommand(prefix, 0x00) and getFullCommand(prefix, 0x20).
     */
    public static final byte[] GET_MULTI_TANK_INFO = {(byte)0xff, 0x4c};
    public static final byte[] GET_MULTI_TANK_PAIRING = {(byte)0xff, 0x4c};
    public static final byte[] GET_MULTI_TANK_1_INFO = {(byte)0xff, 0x4c, 0x00};
    public static final byte[] GET_MULTI_TANK_1_PAIRING = {(byte)0xff, 0x4c, 0x20};
    public static final byte[] GET_GAS_DATA_1_2_D = {(byte)0xff, 0x3a};
    public static final byte[] GET_WAYPOINT = {(byte)0xff, (byte)0xcd};
    public static final byte[] GET_OWNERINFO = {(byte)0xff, (byte)0xc6};


    /**
     * Single-byte command codes. Each SET_ code in this file is its GET_ counterpart plus 0x20,
     * for example 0x3F to 95 (0x5F), except the intern time counter, which goes from 26 (0x1A) to
     * 42 (0x2A).
     */
    public static final byte GET_TANK_RESERVE_PRESSURE = 0x3F;
    public static final byte GET_RBT_BUZZER_OFF = 0x3D;
    public static final byte GET_SOFTWARE_VER = 0x13;
    public static final byte GET_HARDWARE_VER = 0x11;
    public static final byte GET_DEVICE_TYPE = 0x10;
    public static final byte GET_ID_NUMBER = 0x14;
    public static final byte GET_TOTAL_DIVE_TIME = 0x18;
    public static final byte GET_TOTAL_NUMBER_OF_DIVES = 0x19;
    public static final byte GET_MBLEVEL = 0x33;
    public static final byte GET_BATTERY = 0x34;
    
    public static final byte GET_BACKLIGHT_DURATION = 0x38;
    
    public static final byte SET_BACKLIGHT_DURATION = 0x58;
    
    public static final byte[] GET_EMERGENCY = {(byte)0xff, (byte)0xc7};
    
    public static final byte[] SET_DIVE_SETTINGS_1 = {(byte)0xff, 0x54};
    public static final byte[] SET_DIVE_SETTINGS_2 = {(byte)0xff, 0x5b};
    public static final byte[] SET_DIVE_SETTINGS_3 = {(byte)0xff, (byte)0x6d};
    public static final byte[] SET_OWNERINFO = {(byte)0xff, (byte)0xd6};
    public static final byte[] SET_EMERGENCY = {(byte)0xff, (byte)0xd7};
    public static final byte[] SET_MULTI_TANK_INFO = {(byte)0xff, 0x6c};
    public static final byte[] SET_GAS_DATA_1_2_D = {(byte)0xff, 0x5a};
    public static final byte[] SET_DISPLAY_CONTRAST = {(byte)0xff, (byte)0x90};
    public static final byte[] SET_UTC_OFFSET = {(byte)0xff, 0x52};
    public static final byte[] SET_WAYPOINT = {(byte)0xff, (byte)0xdd};
    public static final byte[] WRITE_FILE = {(byte)0xff, (byte)0xd2};
    /**
     * Unlike the other two-byte prefixes, these two begin with 0xfe.
     */
    public static final byte[] SET_BLE_PACKET_SIZE = {(byte)0xfe, (byte)0x20};
    public static final byte[] SET_MTU_CHANGE_NOTIFICATION = {(byte)0xfe, (byte)0xe4};

    public static final byte[] BRIVATO_AS_BYTES = {0x55, 0x77, 0x61, 0x74, 0x65};
    
    public static final byte ACKNOWLEDGE = 0x11;
    public static final byte NOT_ACKNOWLEDGE = 0x66;
    
    public static final byte WRD_FLAG_HEADER = 0;
    public static final byte WRD_FLAG_DATA = 1;
    public static final byte WRD_FLAG_DATA_END = 2;
    public static final byte WRD_FLAG_FILENAME = 3;
    
    /**
     * adjustDepth and adjustSaltwater divide by 1.025 when the saltwater bit is set, and by 1
     * otherwise.
     */
    public static final double SaltWaterDensity = 1.025;
    public static final int FreshWaterDensity = 1;
    public static final int RBT_INVALID = -99;

    /**
     * Evaluates to 310 and 293.
     */
    public static final int KELVIN_37DEGREE_BODY = 273 + 37;
    public static final int KELVIN_20DEGREE = 273 + 20;

    /**
     * Header byte counts returned by getDcHeaderSize; they come to 90, 100, 132, 152 and 84, and
     * any type with no case gets 25.
     */
    public static final int SMART_PRO_HEADER = 90;
    public static final int SMART_COM_HEADER = 100;
    public static final int SMART_Z_TEC_HEADER = 100 + 32;
    public static final int GALILEO_HEADER = 100 + 52;
    public static final int GALILEO_TMX_HEADER = 84;
    public static final byte SMART_ALARM_WORKLOAD = 56;
    
    public static final byte HUD_VERSION_LATEST = 19;
    public static final byte HUD_VERSION_WAYPOINT = 19;
    public static final byte HUD_VERSION_SETTINGS = 17;
    public static final byte MATRIX_VERSION_LATEST = 33;
    public static final byte G2W_VERSION_LATEST = 22;
    public static final byte G2C_VERSION_LATEST = 20;
    
    public static final long G2_HOSE_CONST_CLR_2 		= 0x30000000L;
    public static final long G2_WRIST_CONST_CLR_2 		= 0;

    public static final byte SET_MAXIMUM_PPO2_TANK_LIMIT = (byte)80;
    public static final byte GET_MAXIMUM_PPO2_TANK_LIMIT = (byte)48;
    public static final byte SET_WORK_SENSITIVITY = (byte)92;
    public static final byte SET_TANK_WARNING_PRESSURE = (byte)94;
    public static final byte SET_MBLEVEL=(byte)83;
    public static final byte SET_RESET_O2_MIX_INTERVAL=(byte)82;
    public static final byte SET_MAXIMUM_DEPTH_LIMIT = (byte)87;
    public static final byte GET_MAXIMUM_DEPTH_LIMIT = (byte)55;
    public static final byte GET_RESET_O2_MIX_INTERVAL = (byte) 50;
    public static final byte GET_DIVE_SETTINGS = (byte) 49;
    public static final byte SET_TANK_RESERVE_PRESSURE=(byte)95;
    public static final byte SET_INTERN_TIME_COUNTER=(byte)42;
    public static final byte GET_INTERN_TIME_COUNTER=(byte)26;
    public static final byte GET_TANK_WARNING_PRESSURE=(byte)0x3E;
    public static final byte SET_BUZZER_ON_500MILLI=(byte)0xE0;
    public static final byte PHASE_I_ALLOWED=(byte)27;
    public static final byte PHASE_II_ALLOWED=(byte)28;
    public static final byte GET_MAXIMUM_PPO2_TANK2=(byte)67;
    public static final byte SET_MAXIMUM_PPO2_TANK2=(byte)99;
    public static final byte GET_MAXIMUM_PPO2_TANKD=(byte)68;
    public static final byte SET_MAXIMUM_PPO2_TANKD=(byte)100;

    public static final byte READ_DIVE_DATA_LENGTH=(byte)0xc6;
    public static final byte READ_DIVE_DATA =(byte)0xc4;
    public static final long READ_UPDATE_DELAY_MS = 1L ;
    
    public static final int BUFSIZE_WRD = 33;
    public static final int BUFSIZE_RD = 65;

    /**
     * 23 matches the Bluetooth Low Energy default ATT MTU.
     */
    public static final int BLE_MTU_SIZE_INITIAL = 23;
    public static final int BLE_MTU_SIZE_MEDIUM_PANASONIC1700CHIP = 64;
    public static final int BLE_MTU_SIZE_MAX_PANASONIC1700CHIP = 256;
    public static final int BLE_WRD_PACKETS_DELAY_INIT_SHORT = 100;
    public static final int BLE_WRD_PACKETS_DELAY_INIT_LONG = 300;

	public static final byte GET_O2_MIXTURE_TANK1 = (byte)70;
	public static final byte GET_O2_MIXTURE_TANK2 = (byte)71;
	public static final byte GET_O2_MIXTURE_TANKD = (byte)72;
	public static final byte SET_O2_MIXTURE_TANK1 = (byte)102;
	public static final byte SET_O2_MIXTURE_TANK2 = (byte)103;
	public static final byte SET_O2_MIXTURE_TANKD = (byte)104;

	public static final byte GET_PAIRING_ADRESS_TANK1 = (byte)73;
	public static final byte GET_PAIRING_ADRESS_TANK2 = (byte)74;
	public static final byte GET_PAIRING_ADRESS_TANKD = (byte)75;

    public static final byte READ_SOS_OK=(byte)0x0f4;

	public static final int ALADIN_HEADER_20 = 116;
	public static final int ALADIN_HEADER_13 = 108;

	public static final long DEVICE_TYPE_PRIME_20 = 0x0448793E;
	public static final long DEVICE_TYPE_PRIME_13 = 0x0440793E;
	public static final long DEVICE_TYPE_TEC = 0x3C6F7FFE;
	public static final long DEVICE_TYPE_TEC2G = 0x3D6F7FFE;
	public static final long DEVICE_TYPE_ONE_20 = 0x0640F038;

	public static final byte ALARM1_BOOKMARK = 0x10;
	public static final byte ALARM2_WORKLOAD = 0x07;
	public static final byte ALARM2_T2_USED = 0x10;
	/**
	 * 0x18 is ALARM2_T2_USED (0x10) plus bit 0x08.
	 */
	public static final byte ALADIN_ALARM2_TANKUSED = 0x18;
	public static final byte ALARM2_T3_USED = 0x20;
	public static final byte ALARM3_TX_NO            = 0x04;
	public static final byte ALARM3_RBT              = 0x08;
	/**
	 * The two _CLEAR masks are bitwise complements of their flags: 0xF7 is ~0x08 (ALARM3_RBT) and
	 * 0xFD is ~0x02 (ALARM3_TX_WARN), so ANDing a status byte with them clears only that flag.
	 */
	public static final byte ALARM3_RBT_CLEAR = (byte)0xF7;
	public static final byte ALARM3_TANKUSED = (byte)0xF0;
	public static final byte ALARM3_TX_WARN_CLEAR = (byte)0xFD;
	public static final byte ALARM3_TX_WARN = 0x02;

	public static final byte GALILEO_ALARM2_TANKUSED = 0x60;


    /**
     * Depth arrives in hundredths. Both branches scale it to whole units, divide by the density
     * chosen from the settings word, and round, to one decimal for unit 0 and to a whole number
     * after UnitUtils.convertLength otherwise.
     */
    public static double adjustDepth(double depth, int setings, int unit) {

        double Density = 1;
        if (isFlagSet(setings, TCUtils.SET1_SALTWATERCALIBRATION)) {
            //Salzwasser
            Density = TCUtils.SaltWaterDensity;
        }

        // Example: depth 1025 with the saltwater bit set gives 1025/10 = 102.5, then /1.025 =
        // 100.0, rounds to 100, and /10.0 returns 10.0.
        if (unit == 0) {
            return Math.round((depth / 10) / Density) / 10.0;
        } else {
            // Math.round returns a long here, which widens to the double return type, so this
            // branch never has a fraction.
            return Math.round(UnitUtils.convertLength((byte) 0, (byte) 1, (depth / 100) / Density));
        }
    }

	/**
	 * Same density rule as adjustDepth but with no scaling or rounding: 10.25 with the saltwater
	 * bit set returns about 10.0.
	 */
	public static double adjustSaltwater(float saltwaterDepth, int settings) {
		double density = 1.0;
        if (isFlagSet(settings, TCUtils.SET1_SALTWATERCALIBRATION)) {
            //Salzwasser
            density = SaltWaterDensity;
        }
        return saltwaterDepth / density;
    }
    
    public static int toBarTank (int bars, short pressureDivisor) {
        // The division runs in double so the rounding is to nearest, not truncated: 2005 with
        // divisor 10 gives 200.5, which rounds to 201. A zero divisor does not throw here.
        return (int)Math.round(bars / (double)pressureDivisor);
    }

    /**
     * True only when every bit of flag is present in flags, so a multi-bit mask such as 0x3 fails
     * against 0x1, and a flag of 0 always passes.
     */
    public static boolean isFlagSet(long flags, long flag) {
    		// The negative constants in this class are sign-extended bit 31.
    		// Math.abs(0xFFFFFFFF80000000L) is 0x80000000L, so only that bit is then tested.
    		if(flag < 0) {
    			flag = Math.abs(flag);
    		}
    		
        if ((flags & flag) == flag) {
            return true;
        }
        return false;
    }

    /**
     * The string must not be null because equalsIgnoreCase is called on it. It is rejected when
     * empty or when it equals, ignoring case, one of the placeholders declared at the end of the
     * class ("---", "-", " ", "", "???"); two spaces still pass.
     */
    public static boolean isStringValid(String string) {
        return !string.equalsIgnoreCase(NONE) && !string.equalsIgnoreCase(NIL) && !string.equalsIgnoreCase(NONE_ST)
                && !string.equalsIgnoreCase(EMPTY) && !string.equalsIgnoreCase(NO_IDEA) && string.length() > 0;
    }

    /**
     * Appends one command byte to a copy of the prefix, for example {0xff, 0x4c} with 0x20 gives
     * {0xff, 0x4c, 0x20}.
     */
    public static byte[] getFullCommand(byte[] prefix, byte command) {
    		
    		byte[] fullCommand = new byte[prefix.length + 1];
    		
    		for(int i = 0; i < prefix.length; i++) {
    			fullCommand[i] = prefix[i];
    		}
    		fullCommand[prefix.length] = command;
    		
    		return fullCommand;
    }
    
    /**
     * Always nine bytes: the command byte, then the first eight bytes that ByteUtils.U32toByte
     * produces for flag1 and flag2 in that order.
     */
    public static byte[] getFullCommand(byte command, long flag1, long flag2) {
        byte[] fullCommand = new byte[9];
        byte[] flagBytes = ByteUtils.U32toByte(new long[] {flag1, flag2});
        
        fullCommand[0] = command;
        
        System.arraycopy(flagBytes, 0, fullCommand, 1, 8);
        return fullCommand;
    }
    
    /**
     * Only the first two prefix bytes are copied, with the flag at index 2 and the data from index
     * 3, so the layout expects a two-byte prefix.
     */
    public static byte[] getFull2BytesCommandFlagData(byte[] prefix, byte flag, byte[] data) {
    		
    		byte[] returnCommand = new byte[1 + data.length + prefix.length];
    		System.arraycopy(prefix, 0, returnCommand, 0, 2);
    		returnCommand[2] = flag;
    		System.arraycopy(data, 0, returnCommand, 3, data.length);
    	
        return returnCommand;
    }
    
    /**
     * Builds [length][prefix][flag][data], where the leading byte counts every byte after itself.
     * Example: a two-byte prefix, a flag and four data bytes make a seven-byte body, an eight-byte
     * array, and a first byte of 7.
     */
    public static byte[] getSizeCommandFlagDataBle(byte[] prefix, byte flag, byte[] data) {
        byte[] largeCommand = new byte[1 + data.length + prefix.length];

        System.arraycopy(prefix, 0, largeCommand, 0, prefix.length);
        largeCommand[prefix.length] = flag;
        System.arraycopy(data, 0, largeCommand, 1 + prefix.length, data.length);

        //fuege BLE Packet Info hinzu
        //Get new array and copy shit to another
        byte[] fullCommand = new byte[largeCommand.length + 1];
        // The cast keeps only the low eight bits, so a body longer than 255 bytes wraps, for
        // example 300 becomes 44.
        fullCommand[0] = (byte)(fullCommand.length - 1);   //length of packet

        // Actually copy data to new array
        for (int i = 0; i  < largeCommand.length; i++) {
            fullCommand[1 + i] = largeCommand[i];
        }

        return fullCommand;
    }

    /**
     * Six bytes: the two prefix bytes, then the four bytes U32toByte makes for data.
     */
    public static byte[] getFull2BytesCommandU32(byte[] prefix, long data) {
		byte [] convertedData = ByteUtils.U32toByte(new long[] {data});
		byte[] fullCommand = new byte[6];
		System.arraycopy(prefix, 0, fullCommand, 0, 2);
		System.arraycopy(convertedData, 0, fullCommand, 2, 4);
		
		return fullCommand;
	}
    
    /**
     * Despite the S16 name, the int is widened to long and encoded with U32toByte, so four value
     * bytes follow the two-byte prefix, the same layout as getFull2BytesCommandU32.
     */
    public static byte[] getFull2BytesCommandS16(byte[] prefix, int data) {
		byte [] convertedData = ByteUtils.U32toByte(new long[] {data});
		byte[] fullCommand = new byte[6];
		System.arraycopy(prefix, 0, fullCommand, 0, 2);
		System.arraycopy(convertedData, 0, fullCommand, 2, 4);
		
		return fullCommand;
	}
    
    /**
     * Four bytes: the two prefix bytes, then the two bytes U16toBytes makes for data after it is
     * cast to int.
     */
    public static byte[] getFull2BytesCommandU16(byte[] prefix, long data) {
		byte [] convertedData = ByteUtils.U16toBytes(new int[] {(int) data});
		byte[] fullCommand = new byte[4];
		System.arraycopy(prefix, 0, fullCommand, 0, 2);
		System.arraycopy(convertedData, 0, fullCommand, 2, 2);
		
		return fullCommand;
	}
    
    /**
     * The result is always 36 bytes; data shorter than 34 bytes leaves zero padding at the end,
     * and longer data makes System.arraycopy throw IndexOutOfBoundsException.
     */
    public static byte[] getFull2BytesCommand32xU8(byte[] prefix, byte[] data) {
		byte[] fullCommand = new byte[36];
		System.arraycopy(prefix, 0, fullCommand, 0, 2);
		System.arraycopy(data, 0, fullCommand, 2, data.length);
		
		return fullCommand;
	}

	/**
	 * Three bytes: the single command byte, then the two bytes S16toBytes makes for data.
	 */
	public static byte[] getFullCommandS16(byte prefix, short data) {
		byte [] convertedData = ByteUtils.S16toBytes(new short[] {data});
		byte[] fullCommand = new byte[3];
		
		fullCommand[0] = prefix;
		System.arraycopy(convertedData, 0, fullCommand, 1, 2);
		
		return fullCommand;
	}
	
	/**
	 * Same three-byte layout as getFullCommandS16, with the value encoded by U16toBytes.
	 */
	public static byte[] getFullCommandU16(byte prefix, int data) {
		byte [] convertedData = ByteUtils.U16toBytes(new int[] {data});
		byte[] fullCommand = new byte[3];
		
		fullCommand[0] = prefix;
		System.arraycopy(convertedData, 0, fullCommand, 1, 2);
		
		return fullCommand;
	}
	
	/**
	 * Five bytes: the command byte, then the four bytes U32toByte makes for data.
	 */
	public static byte[] getFullCommandU32(byte prefix, long data) {
		byte [] convertedData = ByteUtils.U32toByte(new long[] {data});
		byte[] fullCommand = new byte[5];
		
		fullCommand[0] = prefix;
		System.arraycopy(convertedData, 0, fullCommand, 1, 4);
		
		return fullCommand;
	}
	
    /**
     * Plain concatenation of any prefix and data; getFull2BytesCommandData below builds the same
     * array.
     */
    public static byte[] getFullCommand(byte[] prefix, byte[] data) {
    		
    		byte[] returnCommand = new byte[data.length + prefix.length];
    		System.arraycopy(prefix, 0, returnCommand, 0, prefix.length);
    		System.arraycopy(data, 0, returnCommand, prefix.length, data.length);
    	
        return returnCommand;
    }

	public static byte[] getFull2BytesCommandData(byte[] prefix, byte[] data) {
		byte[] returnCommand = new byte[data.length + prefix.length ];
		System.arraycopy(prefix, 0, returnCommand, 0, prefix.length);
		System.arraycopy(data, 0, returnCommand, prefix.length, data.length);
		
		return returnCommand;
	}

	/**
	 * Seven-byte record: a zero byte, tank type, tank material, then start and end pressure as two
	 * bytes each, with the pair from shortToByteArray swapped.
	 */
	public static byte[] createTankInfoRecord(byte tankType, byte tankMaterial, short startPressure, short endPressure) {
    	byte[] w =new byte[7];
    	w[0]=(byte)0;
    	w[1]=tankType;
    	w[2]=tankMaterial;
    	byte[] v1 = ByteUtils.swapEndiannessOfShort(ByteUtils.shortToByteArray(startPressure));
    	byte[] v2 = ByteUtils.swapEndiannessOfShort(ByteUtils.shortToByteArray(endPressure));
    	System.arraycopy(v1, 0, w, 3, 2);
        System.arraycopy(v2, 0, w, 5, 2);
        
        return w;
    }

	/**
	 * Builds a 16-byte gas record. Offsets 0, 2 and 4 each carry heNminDep, 6 to 11 hold the three
	 * other shorts, 12 to 14 hold the percentages and 15 is zero; each short goes through the same
	 * byte swap as createTankInfoRecord.
	 */
	public static byte[] createGasData3Gases(byte o2, byte n2, byte he, short o2warnreserve, short o2dep,short heNreserve,short heNminDep) {

		byte[] w=new byte[16];
    	byte[] v1 = ByteUtils.swapEndiannessOfShort(ByteUtils.shortToByteArray(heNminDep));
    	byte[] v2 = ByteUtils.swapEndiannessOfShort(ByteUtils.shortToByteArray(heNminDep));
    	byte[] v3 = ByteUtils.swapEndiannessOfShort(ByteUtils.shortToByteArray(heNminDep));

    	byte[] x1 = ByteUtils.swapEndiannessOfShort(ByteUtils.shortToByteArray(o2warnreserve));
    	byte[] x2 = ByteUtils.swapEndiannessOfShort(ByteUtils.shortToByteArray(o2dep));
    	byte[] x3 = ByteUtils.swapEndiannessOfShort(ByteUtils.shortToByteArray(heNreserve));
    	
    	System.arraycopy(v1, 0, w, 0, 2); // minimum depth for He and N2 gas mix
    	System.arraycopy(v2, 0, w, 2, 2);
    	System.arraycopy(v3, 0, w, 4, 2);
    	System.arraycopy(x1, 0, w, 6, 2); // o2 warning reserve
    	System.arraycopy(x2, 0, w, 8, 2); // o2 switch depth
    	System.arraycopy(x3, 0, w, 10, 2);//heN reserve
    	w[12] = o2;//in procent
    	w[13] = n2;// in procent
    	w[14] = he;// in procent
    	w[15] = (byte)0;
    	
    	return w;
    }

    /**
     * Names are matched ignoring case in the order shown; null or a name with no branch returns 0,
     * which matches no DEVICE_TYPE_ constant.
     */
    public static byte getDeviceType(String name) {
        if (name != null) {
            if (name.equalsIgnoreCase(NAME_MERIDIAN)) {
                return DEVICE_TYPE_MERIDIAN;
            } else if (name.equalsIgnoreCase(NAME_MERIDIAN_2)) {
                return DEVICE_TYPE_MERIDIAN_2;
            } else if (name.equalsIgnoreCase(NAME_CHROMIS)) {
                return DEVICE_TYPE_CHROMIS;
            } else if (name.equalsIgnoreCase(NAME_SQUARE)) {
                return DEVICE_TYPE_SQUARE;
            } else if (name.equalsIgnoreCase(NAME_GALILEO_TMX)) {
                return DEVICE_TYPE_GALILEO_TMX;
            } else if (name.equalsIgnoreCase(NAME_GALILEO_SPORT)) {
            		return DEVICE_TYPE_GALILEO_SPORT;
            } else if (name.equalsIgnoreCase(NAME_GALILEO_3)) {
            		return DEVICE_TYPE_GALILEO_3;
            } else if (name.equalsIgnoreCase(NAME_ALADIN_MATRIX)) {
                return DEVICE_TYPE_ALADIN_MATRIX;
            } else if (name.equalsIgnoreCase(NAME_GALILEO_HUDC)) {
            		return DEVICE_TYPE_HUDC;
            } else if (name.equalsIgnoreCase(NAME_ALADIN_A1)) {
            		return DEVICE_TYPE_A1;
            } else if(name.equalsIgnoreCase(NAME_ALADIN_A2)) {
            		return DEVICE_TYPE_A2;
            } else if (name.equalsIgnoreCase(NAME_ALADIN_13)) {
                return DEVICE_TYPE_ALADIN_13;
            } else if (name.equalsIgnoreCase(NAME_ALADIN_20)) {
                return DEVICE_TYPE_ALADIN_20;
            } else if (name.equalsIgnoreCase(NAME_ALADIN_SL)) {
                return DEVICE_TYPE_ALADIN_SL;
            } else if (name.equalsIgnoreCase(NAME_SMART_TEC)) {
                return DEVICE_TYPE_SMART_TEC;
            } else if (name.equalsIgnoreCase(NAME_SMART_Z)) {
                return DEVICE_TYPE_SMART_Z;
            } else if (name.equalsIgnoreCase(NAME_SMART_COM)) {
                return DEVICE_TYPE_SMART_COM;
            } else if (name.equalsIgnoreCase(NAME_SMART_PRO)) {
                return DEVICE_TYPE_SMART_PRO;
            }
        }
        return 0;
    }

    /**
     * Returns the decimal digit sum by taking the last digit with id - 10*(id/10) until one digit
     * is left. Example: 4075 adds 5, 7 and 0, stops at 4 and adds it, giving 16. Java division
     * truncates toward zero, so a negative id gives the negated digit sum, for example -12 gives
     * -3.
     */
    public static long getSumDeviceID(long deviceID) {
        long sum = 0;

        while (deviceID / 10 != 0) {
            sum += deviceID - 10 * (deviceID / 10);
            deviceID /= 10;
        }
        sum += deviceID;	// add leading digit

        return sum;
    }
    
    /**
     * Maps a raw work-sensitivity value to its step from -12 to 12; it stays null until
     * getWorkSensStep or getWorkSensValue first calls initWsHT.
     */
    private static Hashtable htSensitivity;

    /**
     * Only exact keys match, and any other value returns 0: 6656 gives 0, 7808 gives 3, and 6700
     * also gives 0.
     */
    public static int getWorkSensStep(final int sensitivityValue) {
        if (htSensitivity == null) {
            initWsHT();
        }
        final Integer step = (Integer) htSensitivity.get(new Integer(sensitivityValue));
        return (step != null) ? step.intValue() : 0;
    }

    /**
     * Reverse lookup by a linear scan over the keys, returning the first key whose step equals the
     * argument. Example: 3 gives 7808; a step outside -12 to 12 finds nothing and returns 0.
     */
    public static int getWorkSensValue(final int step)  {
        final Integer s = new Integer(step);
        int value = 0;
        if (htSensitivity == null) {
            initWsHT();
        }
        final Enumeration keys = htSensitivity.keys();
        while(keys.hasMoreElements()) {
            final Integer v = (Integer)keys.nextElement();
            if (htSensitivity.get(v).equals(s)){
                value = v.intValue();
                break;
            }
        }
        return value;
    }
    
    /**
     * Holds 25 pairs, one for each step from -12 to 12; the keys rise with the step, and the gaps
     * between them are not constant.
     */
    private static void initWsHT() {
        htSensitivity = new Hashtable();
        htSensitivity.put(new Integer(3200),new Integer(-12));
        htSensitivity.put(new Integer(3456),new Integer(-11));
        htSensitivity.put(new Integer(3712),new Integer(-10));
        htSensitivity.put(new Integer(3968),new Integer(-9));
        htSensitivity.put(new Integer(4224),new Integer(-8));
        htSensitivity.put(new Integer(4480),new Integer(-7));
        htSensitivity.put(new Integer(4736),new Integer(-6));
        htSensitivity.put(new Integer(4992),new Integer(-5));
        htSensitivity.put(new Integer(5276),new Integer(-4));
        htSensitivity.put(new Integer(5632),new Integer(-3));
        htSensitivity.put(new Integer(6016),new Integer(-2));
        htSensitivity.put(new Integer(6272),new Integer(-1));
        htSensitivity.put(new Integer(6656),new Integer(0));
        htSensitivity.put(new Integer(7040),new Integer(1));
        htSensitivity.put(new Integer(7424),new Integer(2));
        htSensitivity.put(new Integer(7808),new Integer(3));
        htSensitivity.put(new Integer(8320),new Integer(4));
        htSensitivity.put(new Integer(8704),new Integer(5));
        htSensitivity.put(new Integer(9216),new Integer(6));
        htSensitivity.put(new Integer(9728),new Integer(7));
        htSensitivity.put(new Integer(10240),new Integer(8));
        htSensitivity.put(new Integer(10752),new Integer(9));
        htSensitivity.put(new Integer(11264),new Integer(10));
        htSensitivity.put(new Integer(11776),new Integer(11));
        htSensitivity.put(new Integer(12416),new Integer(12));
    }

    /**
     * The switch runs on the byte code, so the cases must be the byte constants above. Seven codes
     * share the 84-byte header and six share the 152-byte header.
     */
    public static int getDcHeaderSize(byte deviceType) {
        switch (deviceType) {
            case DEVICE_TYPE_GALILEO_TMX:
            case DEVICE_TYPE_A1:
            case DEVICE_TYPE_A2:
            case DEVICE_TYPE_ALADIN_MATRIX:
            case DEVICE_TYPE_GALILEO_SPORT:
            case DEVICE_TYPE_GALILEO_3:
            case DEVICE_TYPE_HUDC:
                return TCUtils.GALILEO_TMX_HEADER;
            case DEVICE_TYPE_MERIDIAN:
            case DEVICE_TYPE_SQUARE:
            case DEVICE_TYPE_CHROMIS:
            case DEVICE_TYPE_MERIDIAN_2:
            case DEVICE_TYPE_GALILEO_SOL:
            case DEVICE_TYPE_ALADIN_SL:
                return TCUtils.GALILEO_HEADER;
            case DEVICE_TYPE_SMART_COM:
                return TCUtils.SMART_COM_HEADER; //SMART COM
            case DEVICE_TYPE_SMART_PRO:
                return TCUtils.SMART_PRO_HEADER;
            case DEVICE_TYPE_SMART_Z:
                return TCUtils.SMART_Z_TEC_HEADER; //SMART Z TEC Header
            case DEVICE_TYPE_SMART_TEC:
                return TCUtils.SMART_Z_TEC_HEADER; //SMART Z TEC Header
            case DEVICE_TYPE_ALADIN_13:
                return TCUtils.ALADIN_HEADER_13;
            case DEVICE_TYPE_ALADIN_20:
                return TCUtils.ALADIN_HEADER_20;
        }

        // Any code without a case, including 0 from an unknown name, gets 25 bytes.
        return 25;
    }

    /**
     * GAUGE is bit 12, which lies within the 16 bits of a short, so sign extension of
     * deviceSettings does not affect the test.
     */
    public static boolean getGaugeOnDS(final short deviceSettings) {
        return ((deviceSettings & GAUGE) != 0);
    }

    /**
     * True for exactly eight device codes; every other code, including 0, returns false.
     */
    public static boolean is16TissueComputer(final byte deviceType) {
        if ((deviceType == DEVICE_TYPE_GALILEO_SPORT) || (deviceType == DEVICE_TYPE_GALILEO_3) || (deviceType == DEVICE_TYPE_HUDC)
				 || (deviceType == DEVICE_TYPE_X_TEK) || (deviceType == DEVICE_TYPE_A1) || (deviceType == DEVICE_TYPE_A2)
        		|| deviceType == DEVICE_TYPE_ALADIN_MATRIX || deviceType == DEVICE_TYPE_GALILEO_TMX) {
            return true;
        }
        return false;
    }

    // Galileo Sol is only supported when it is not a trimix variant
    public static boolean isComputerSupported(final byte deviceType, final byte galileoType) {
        // galileoType matters only for DEVICE_TYPE_GALILEO_SOL, and every other code passes or
        // fails on deviceType alone; codes not listed, such as DEVICE_TYPE_OTHER and
        // DEVICE_TYPE_ALADIN_AIR_X, return false.
        return deviceType == DEVICE_TYPE_MERIDIAN
                || (deviceType == DEVICE_TYPE_GALILEO_SOL && galileoType != GALILEO_TYPE_TMX_SOL
                        && galileoType != GALILEO_TYPE_TMX_LUNA && galileoType != GALILEO_TYPE_TMX_TERRA)
                || deviceType == DEVICE_TYPE_MERIDIAN_2 || deviceType == DEVICE_TYPE_ALADIN_SL
                || deviceType == DEVICE_TYPE_ALADIN_20 || deviceType == DEVICE_TYPE_ALADIN_13
                || deviceType == DEVICE_TYPE_CHROMIS || deviceType == DEVICE_TYPE_SQUARE
                || deviceType == DEVICE_TYPE_ALADIN_MATRIX || deviceType == DEVICE_TYPE_GALILEO_TMX
                || deviceType == DEVICE_TYPE_GALILEO_SPORT || deviceType == DEVICE_TYPE_GALILEO_3
                || deviceType == DEVICE_TYPE_X_TEK || deviceType == DEVICE_TYPE_HUDC
                || deviceType == DEVICE_TYPE_SMART_Z || deviceType == DEVICE_TYPE_SMART_TEC
                || deviceType == DEVICE_TYPE_SMART_COM || deviceType == DEVICE_TYPE_SMART_PRO
                || deviceType == DEVICE_TYPE_A1 || deviceType == DEVICE_TYPE_A2;
    }
    
    /**
     * Reads a two-byte pair: byte 1 picks the accepted list (0 or 1) and byte 0 must be in that
     * list. An array shorter than two bytes throws ArrayIndexOutOfBoundsException.
     */
    public static boolean isValidDC(byte[] deviceName) {
        if((deviceName[1] == 0 & (deviceName[0] == DEVICE_TYPE_SMART_COM ||
				deviceName[0] == DEVICE_TYPE_SMART_PRO ||
				deviceName[0] == DEVICE_TYPE_SMART_TEC ||
				deviceName[0] == DEVICE_TYPE_SMART_Z ||
				deviceName[0] == DEVICE_TYPE_ALADIN_13 ||
				deviceName[0] == DEVICE_TYPE_ALADIN_20 ||
				deviceName[0] == DEVICE_TYPE_GALILEO_SOL))
				) {
        	return true;
        }
        // With byte 1 equal to 1, byte 0 is checked against this list, which includes 0 and the
        // negative bytes (byte)0xA4, (byte)0xF4 and (byte)0xFF.
        if(deviceName[1] == 1 & (deviceName[0] == DEVICE_TYPE_SMART_Z ||
				deviceName[0] == 0 ||
				deviceName[0] == 29 ||
				deviceName[0] == DEVICE_TYPE_OTHER ||
				deviceName[0] == 31 ||
				deviceName[0] == DEVICE_TYPE_GALILEO_3 ||
				deviceName[0] == 61 ||
				deviceName[0] == 62 ||
				deviceName[0] == 63 ||
				deviceName[0] == 64 ||
				deviceName[0] == DEVICE_TYPE_ALADIN_AIR_X ||
				deviceName[0] == 72 ||
				deviceName[0] == (byte)0xA4 ||
				deviceName[0] == (byte)0xF4 ||
				deviceName[0] == (byte)0xFF

		))
		{
        	return true;
        }
		return false;
	}

	/**
	 * Inverse of getDeviceType, but it has a case for DEVICE_TYPE_GALILEO_SOL that getDeviceType
	 * has no name branch for.
	 */
	public static String getDeviceName(byte deviceType) {
        switch (deviceType) {
			case DEVICE_TYPE_A1:
                return NAME_ALADIN_A1;
            case DEVICE_TYPE_A2:
                return NAME_ALADIN_A2;
			case DEVICE_TYPE_SQUARE:
                return NAME_SQUARE;
            case DEVICE_TYPE_MERIDIAN:
                return NAME_MERIDIAN;
            case DEVICE_TYPE_MERIDIAN_2:
                return NAME_MERIDIAN_2;
            case DEVICE_TYPE_CHROMIS:
                return NAME_CHROMIS;
            case DEVICE_TYPE_GALILEO_SOL:
                return NAME_GALILEO;
            case DEVICE_TYPE_GALILEO_SPORT:
            		return  NAME_GALILEO_SPORT;
            case DEVICE_TYPE_GALILEO_3:
        			return  NAME_GALILEO_3;
            case DEVICE_TYPE_GALILEO_TMX:
                return NAME_GALILEO_TMX;
            case DEVICE_TYPE_HUDC:
            			return NAME_GALILEO_HUDC;
            case DEVICE_TYPE_ALADIN_MATRIX:
                return NAME_ALADIN_MATRIX;
            case DEVICE_TYPE_ALADIN_13:
                return NAME_ALADIN_13;
            case DEVICE_TYPE_ALADIN_20:
                return NAME_ALADIN_20;
            case DEVICE_TYPE_ALADIN_SL:
                return NAME_ALADIN_SL;
            case DEVICE_TYPE_SMART_TEC:
                return NAME_SMART_TEC;
            case DEVICE_TYPE_SMART_Z:
                return NAME_SMART_Z;
            case DEVICE_TYPE_SMART_COM:
                return NAME_SMART_COM;
            case DEVICE_TYPE_SMART_PRO:
                return NAME_SMART_PRO;
        }
        // Codes without a case, such as DEVICE_TYPE_X_TEK or DEVICE_TYPE_OTHER, fall through to
        // this name.
        return NAME_OTHER;
    }

	/**
	 * Returns the index of the first element equal to string by case-sensitive compareTo, or -1 if
	 * none matches. A null string or null element makes compareTo throw.
	 */
	public static int findStringInArray(String string, String[] array) {
        for (int i = 0; i < array.length; i++) {
            if (string.compareTo(array[i]) == 0) {
                return i;
            }
        }
        return -1;

	}

	/**
	 * Reads the same bit 20 that adjustDepth uses to pick the saltwater density.
	 */
	public static boolean isSaltWater(long feature) {
		return (isFlagSet(feature, SET1_SALTWATERCALIBRATION));
	}

	/**
	 * The byte widens to int with sign extension, but masking with 0x10 leaves only bit 4, so the
	 * result is never negative.
	 */
	public static boolean isLowBatSymbol(byte symbols) {
		return (symbols & 0x10) > 0;
	}

	/**
	 * Same test on bit 2 (0x04).
	 */
	public static boolean isLungSymbol(byte symbols) {
		return (symbols & 0x04) > 0;
	}

	public static final int PRODUCT_ID_G2 = 0x3201;
	public static final int PRODUCT_ID_CURIE = 0x2007;
	public static final int PRODUCT_ID_SQUARE = 0x2006;
	public static final int VENDOR_ID_1WIRE = 0x10C4;
	public static final int VENDOR_ID_RELEASE = 0x2E6C;
	/**
	 * 0xEA60 is 60000 and 0xC251 is 49745, as the trailing comments give.
	 */
	public static final int PRODUCT_ID_1WIRE = 0xEA60; // 60000
	public static final int VENDOR_ID_TEST = 0xC251; // 49745
	/**
	 * Placeholder strings that isStringValid rejects; they are declared after the method but, as
	 * static constants, are ready before any call.
	 */
	public static final  String NONE 		= new String("---");
	public static final  String NONE_ST          = new String("-");            
	public static final  String EMPTY 		= new String(" ");
	public static final  String NIL 		= new String("");
	public static final  String NO_IDEA  		= new String("???");
}
