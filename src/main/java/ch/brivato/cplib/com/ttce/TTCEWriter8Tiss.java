/*
 * Serializes a collection of Dive entities into one binary buffer and writes it to a file.
 * makeTTCEHeader builds a header from the local user name, the first dive's device id and the suit
 * and weather lists. makeGalileoEntries then appends a dive count and one record per dive. Each
 * record loads the dive's raw binary into a Galileo or Galileo TMX reader chosen by device type,
 * packs the reader's values through ByteUtils into fixed-width fields in a fixed order, copies
 * some raw bytes verbatim, and appends the binary minus its header plus length-prefixed UTF-16LE
 * strings for site and comment. Every value passes through an instance field via its setter and
 * getter, so those fields carry state from one dive to the next. prepareWriter joins header and
 * records for write() and writeTTCEFile(), while makeEntry builds a dive count and a single record
 * along the same layout.
 */
package ch.brivato.cplib.com.ttce;

import ch.brivato.cplib.divereaders.DiveDCReader;
import ch.brivato.cplib.divereaders.galileo.GalileoReader;
import ch.brivato.cplib.divereaders.galileotmx.GalileoTmxReader;
import ch.brivato.cplib.persistence.entity.AirMonitor;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.Site;
import ch.brivato.cplib.util.ByteUtils;
import ch.brivato.cplib.util.DateUtils;
import ch.brivato.cplib.util.TCUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Observable;

/**
 * Holds one export's state: the dives, the output stream, byte fields refilled for every dive, and
 * the header lists. Nothing here resets the header lists or firstIndexPassed between runs, so
 * later calls on the same instance see what earlier calls left behind.
 */
public class TTCEWriter8Tiss extends Observable {

  /**
   * Dives to export, written in iteration order. makeTTCEHeader reads the first element's device
   * and makeGalileoEntries writes one record per element, so the collection must be non-null and
   * non-empty before either runs.
   */
  protected Collection<Dive> currentDives;

  /**
   * Set per dive from the Device entity and written as a U32. The header reads its device id into
   * a local variable instead of using this field.
   */
  protected long deviceID;
  /**
   * Single-byte values filled per dive. utcDifference and device are each followed by three zero
   * bytes to fill a four-byte slot, and repetitiveNo and safetyStopTimer pass through U8toByte
   * first.
   */
  protected byte utcDifference;
  protected byte batteryQuality;
  protected byte repetitiveNo;
  protected byte device;
  protected byte safetyStopTimer;


  // Heart Rate
  protected byte avgHeartRate;
  /**
   * Each heart-rate value is taken from the reader through U8toByte and written as one byte, in
   * the order average, maximum, minimum, set maximum, base.
   */
  protected byte maxHeartRate;
  protected byte minHeartRate;
  protected byte setMaxHeartRate;
  protected byte baseHeartRate;


  protected byte ascentSpeed;
  protected byte finalMBLevel;
  protected byte mbLevel;
  protected File chosenFile;
  /**
   * Zero-filled fillers written wherever a slot has no source value. Their lengths (two bytes,
   * four bytes, and one byte for placeHolderU8) fix the width of those slots, so replacing them
   * through the setters changes the layout of header and records alike.
   */
  protected byte[] placeHolderU16 = {0, 0};
  protected byte[] placeHolderU32 = {0, 0, 0, 0};
  protected byte placeHolderU8 = 0x0;
  protected byte[] startflag = {};
  protected byte[] size = {0, 0, 0, 0};
  /**
   * Holds the current dive's immersion value as U32 bytes and is replaced for every dive.
   */
  protected byte[] immersion = {0, 0, 0, 0};
  protected byte[] prevDive = {0, 0, 0, 0};
  /**
   * These two-byte fields are replaced per dive with U16toBytes output. When a dive skips a
   * field's setter, for example because it has no air monitor, the field keeps the bytes from the
   * previous dive.
   */
  protected byte[] warnings = {0, 0};
  protected byte[] maxDepth = {0, 0};
  protected byte[] diveTime = {0, 0};
  protected byte[] minTemp = {0, 0};
  protected byte[] o2Mix = {0, 0};
  protected byte[] interval = {0, 0};
  protected byte[] cnsO2After = {0, 0};
  protected byte[] altitudeClass = {0, 0};
  protected byte[] ppO2Limit = {0, 0};
  protected byte[] depthLimit = {0, 0};

  protected byte[] decoTemp = {0, 0};
  protected byte[] desatBefore = {0, 0};
  protected byte[] noFlyBefore = {0, 0};
  protected byte[] variable_1 = {0, 0};
  protected byte[] variable_2 = {0, 0};
  protected byte[] variable_3 = {0, 0};
  protected byte[] diveSettings = {0, 0, 0, 0};
  protected byte[] variable_4 = {0, 0, 0, 0};
  protected byte[] variable_5 = {0, 0, 0, 0};
  protected byte[] variable_6 = {0, 0, 0, 0};
  protected byte[] variable_7 = {0, 0, 0, 0};
  protected byte[] variable_8 = {0, 0, 0, 0};
  protected byte[] variable_9 = {0, 0, 0, 0};
  protected byte[] variable_10 = {0, 0, 0, 0};
  protected byte[] variable_11 = {0, 0, 0, 0};
  protected byte[] variable_12 = {0, 0, 0, 0};
  protected byte[] variable_13 = {0, 0, 0, 0};
  /**
   * Tank slot 1 values come from the GalileoReader and are written only in non-TMX records. Slots
   * 2 and 3 come from AirMonitor entries scaled by 128.
   */
  protected byte[] tankStartPressure = {0, 0};
  protected byte[] tankEndPressure = {0, 0};
  protected byte[] tankWarning = {0, 0};
  protected byte[] tankReserve = {0, 0};
  protected byte[] workSensitivity = {0, 0};
  protected byte[] ppO2UserLimit = {0, 0};
  protected byte[] pairingAddress = {0, 0};
  protected byte[] ppO2Limit2 = {0, 0};
  protected byte[] ppO2Limit3 = {0, 0};
  protected byte[] ppO2UserLimit2 = {0, 0};
  protected byte[] ppO2UserLimit3 = {0, 0};
  protected byte[] pairingAddress2 = {0, 0};
  protected byte[] pairingAddress3 = {0, 0};
  protected byte[] airTemp = {0, 0};
  protected byte[] featureSet = {0, 0, 0, 0};
  protected byte[] avgDepth = {0, 0};
  protected byte[] maxTemp = {0, 0};
  protected byte[] o2Mix2 = {0, 0};
  protected byte[] o2Mix3 = {0, 0};
  protected byte[] tankStartPressure2 = {0, 0};
  protected byte[] tankStartPressure3 = {0, 0};
  protected byte[] tankEndPressure2 = {0, 0};
  protected byte[] tankEndPressure3 = {0, 0};
  protected byte[] diveTimeLimit = new byte[2];
  protected byte[] diveSettings2 = new byte[4];
  /**
   * Copied from byte 43 of the full dive binary, counted before the header is stripped, and
   * written followed by three zero bytes.
   */
  protected byte galileoType;
  protected byte altitudeClass2;
  protected Site site = new Site();
  /**
   * Per-dive gas sources, cleared at the start of each record. Index 0 feeds the first gas slot,
   * and indexes 1 and 2 feed the second and third.
   */
  protected List<AirMonitor> bottles = new ArrayList<AirMonitor>();
  protected List<Integer> tankVolume = new ArrayList<Integer>();
  protected List<String> tankType = new ArrayList<String>();
  /**
   * makeTTCEHeader appends one single-space entry to suits and to weather on each call before
   * writing their counts, so these lists grow with every header that is built.
   */
  protected List<String> suits = new ArrayList<String>();
  protected List<String> weather = new ArrayList<String>();
  protected List<String> surface = new ArrayList<String>();
  protected List<String> visibility = new ArrayList<String>();
  /**
   * Opened by the two-argument constructor and closed by write(). It stays null when the
   * no-argument constructor is used.
   */
  private FileOutputStream stream;
  protected byte digitBuffer8;
  protected byte[] digitBuffer16 = new byte[2];
  protected byte[] digitBuffer24 = new byte[3];
  protected byte[] digitBuffer32 = new byte[4];
  protected int bytesInBuffer = 0;
  protected int logEntries = 0;
  /**
   * False until the first record is written. It chooses between the first-record prefix and the
   * prefix used by later records. Nothing here sets it back, so a second makeGalileoEntries or
   * makeEntry call on the same instance treats every dive as a later one.
   */
  protected boolean firstIndexPassed = false;

  /**
   * FileOutputStream creates or truncates the file right away. A missing directory or unwritable
   * path therefore fails here with FileNotFoundException rather than at write time.
   */
  public TTCEWriter8Tiss(Collection<Dive> dives, File file) throws FileNotFoundException {
    this.currentDives = dives;
    stream = new FileOutputStream(file);
  }

  /**
   * Leaves currentDives and stream null. Dives must be supplied before output is built, and
   * writeTTCEFile must be used in place of write(), because write() relies on the constructor's
   * stream.
   */
  public TTCEWriter8Tiss() {

  }

  /**
   * Concatenates the header and all dive records in that order. If either builder throws
   * IOException, the exception is printed and the bytes already collected are returned, so a
   * header failure yields a buffer without any records.
   */
  private byte[] prepareWriter() {
    ByteArrayOutputStream fullOS = new ByteArrayOutputStream();

    try {
      fullOS.write(makeTTCEHeader());

      fullOS.write(makeGalileoEntries());
    } catch (IOException e) {
      e.printStackTrace();
    }
    return fullOS.toByteArray();

  }

  /**
   * Sends the whole buffer to the stream opened in the constructor and closes it. A second call on
   * the same instance writes to a closed stream, and the resulting IOException is only printed.
   */
  public void write() {
    try {
      stream.write(prepareWriter());
      stream.flush();
      stream.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the same buffer and writes it through a stream of its own to the given file, leaving
   * the constructor's stream untouched. Errors are printed rather than rethrown, so the caller
   * gets no failure signal.
   */
  public void writeTTCEFile(File file) {
    try {
      FileOutputStream fos = new FileOutputStream(file);
      fos.write(prepareWriter());
      fos.flush();
      fos.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the header. The order is: the user-name string, four zero U32 slots, the first dive's
   * device id as a U32, two more zero slots, the counted suit and weather string lists, and a
   * closing zero U32.
   */
  public byte[] makeTTCEHeader() throws IOException {

    ByteArrayOutputStream baos = new ByteArrayOutputStream();


    baos.write(new byte[]{});



    baos.write(new byte[]{});
    baos.write(new byte[]{});

    // user name
    baos.write(stringToTTCEArray("- [User:" + System.getProperty("user.name") + "]"));

    // Four zero U32 slots, sixteen bytes in all.
    baos.write(placeHolderU32);
    baos.write(placeHolderU32);
    baos.write(placeHolderU32);
    baos.write(placeHolderU32);

    baos.write(new byte[]{});
    baos.write(new byte[]{});

    // IDs
    long[] deviceIdArray = new long[1];
    // Only the first dive's device id goes into the header. iterator().next() throws
    // NoSuchElementException on an empty collection, so at least one dive is required.
    long deviceId = currentDives.iterator().next().getDevice().getDeviceId();
    deviceIdArray[0] = deviceId;
    baos.write(ByteUtils.U32toByte(deviceIdArray));

    baos.write(placeHolderU32);
    baos.write(placeHolderU32);

    // One single-space entry is added before each count is written. Starting from empty lists, the
    // first header writes a count of 1 and one string, and a second call on the same instance
    // writes 2 and two strings.
    suits.add(" ");
    baos.write(ByteUtils.U16toBytes(new int[]{suits.size()}));
    for (int i = 0; i < suits.size(); i++) {
      baos.write(stringToTTCEArray(suits.get(i)));
    }
    weather.add(" ");
    baos.write(ByteUtils.U16toBytes(new int[]{weather.size()}));
    for (int i = 0; i < weather.size(); i++) {
      baos.write(stringToTTCEArray(weather.get(i)));
    }

    baos.write(new byte[]{});
    baos.write(new byte[]{});
    baos.write(new byte[]{});
    baos.write(placeHolderU32);
    return baos.toByteArray();
  }

  /**
   * Writes the U16 dive count, then one record per dive in iteration order; three dives give count
   * 3 followed by three records. Record length varies with the log size, the string lengths and
   * the device family.
   */
  public byte[] makeGalileoEntries() throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    baos.write(ByteUtils.U16toBytes(new int[]{currentDives.size()}));

    for (Dive dive : currentDives) {

      boolean tmx = false;
      // getDeviceType maps the device type name to a TCUtils type code. The five codes listed
      // select the TMX reader, and every other code selects the plain Galileo reader.
      byte divetype = TCUtils.getDeviceType(dive.getDevice().getType().getName());

      if (divetype == TCUtils.DEVICE_TYPE_ALADIN_MATRIX || divetype == TCUtils.DEVICE_TYPE_GALILEO_SPORT || divetype == TCUtils.DEVICE_TYPE_A1 || divetype == TCUtils.DEVICE_TYPE_A2 || divetype == TCUtils.DEVICE_TYPE_HUDC) {
        tmx = true;
      } else {
        tmx = false;
      }

      // A new reader is created for each dive. Every later lookup casts it back to the concrete
      // class that matches tmx, so tmx and the reader's class agree throughout one iteration.
      DiveDCReader reader = tmx ? new GalileoTmxReader() : new GalileoReader();

      // data is the dive's full binary, header included. The reader, the byte-43 copy and the
      // getVariable_ copies all use offsets into this array, while logData below drops the header.
      byte[] data = TTCEHelper.getDiveBinary(dive);

      reader.setBinary(data);

      // l is the byte length of the log after the header is stripped. It feeds both the size field
      // and the log length prefix.
      byte[] logData = removeHeader(data);
      long l = new Long(logData.length);


      // tank specific
      bottles.clear();
      // Only one AirMonitor feature is looked up per dive, so as filled here bottles holds either
      // zero entries or one.
      AirMonitor feature = (AirMonitor) dive.getFeature(AirMonitor.class);
      // A dive without an air monitor leaves the list empty, so its tank fields get placeholders.
      if (feature != null) {
        bottles.add(feature);
      }

      // The first record written by this instance gets its own prefix and sets firstIndexPassed.
      // Every later record takes the other branch.
      if (this.firstIndexPassed) {
        baos.write(new byte[]{});
      }

      if (!firstIndexPassed) {
        baos.write(new byte[]{});
        baos.write(new byte[]{});
        baos.write(new byte[]{});
        baos.write(new byte[]{});
        firstIndexPassed = true;
      }

      // The device code is computed again here, stored in device, and written as one byte followed
      // by three zero bytes.
      this.setDevice(TCUtils.getDeviceType(dive.getDevice().getType().getName()));
      baos.write(new byte[]{this.getDevice(), 0, 0, 0}); // 4byte


      byte gt[] = new byte[1];
      // Reads the single byte at offset 43 of the full binary. data shorter than 44 bytes makes
      // System.arraycopy throw IndexOutOfBoundsException.
      System.arraycopy(data, 43, gt, 0, 1);
      this.setGalileoType(gt[0]);
      baos.write(new byte[]{this.getGalileoType(), 0, 0, 0}); // 4byte
      this.setDeviceID(dive.getDevice().getDeviceId());

      baos.write(ByteUtils.U32toByte(new long[]{this.getDeviceID()}));

      // The record size is derived from the log length. For example, a 1000-byte log gives 154 - 2
      // + 1000 = 1152.
      baos.write(ByteUtils.U32toByte(new long[]{154 - 2 + l}));
      // Immersion
      this.setImmersion(ByteUtils.U32toByte(new long[]{tmx ? ((GalileoTmxReader) reader).getImmersion() : ((GalileoReader) reader)
          .getImmersion()}));
      baos.write(this.getImmersion());
      baos.write(placeHolderU32);

      this.setUtcDifference(tmx ? ((GalileoTmxReader) reader).getUTCDifference() : ((GalileoReader) reader)
          .getUTCDifference());
      // The signed UTC difference byte goes first in a four-byte slot, and the other three bytes
      // are zero.
      baos.write(new byte[]{this.getUtcDifference(), 0, 0, 0});
      this.setRepetitiveNo(ByteUtils.U8toByte(tmx ? ((GalileoTmxReader) reader).getRepetitiveNo() : ((GalileoReader) reader)
          .getRepetitiveNo()));
      baos.write(this.getRepetitiveNo());

      baos.write(placeHolderU8);
      // The reader's air temperature is cast to int before U16 packing, so any fractional part is
      // dropped. The deco, minimum and maximum temperatures below are handled the same way.
      this.setAirTemp(ByteUtils.U16toBytes(new int[]{(int) (tmx ? ((GalileoTmxReader) reader).getAirTemperature() : ((GalileoReader) reader)
          .getAirTemperature())}));
      baos.write(this.getAirTemp());

      this.setAscentSpeed(ByteUtils.U8toByte(tmx ? ((GalileoTmxReader) reader).getAscentSpeed() : ((GalileoReader) reader)
          .getAscentSpeed()));
      baos.write(this.getAscentSpeed());

      this.setDiveTimeLimit(ByteUtils.U16toBytes(new int[]{tmx ? ((GalileoTmxReader) reader).getDiveTimeLimit() : ((GalileoReader) reader)
          .getDiveTimeLimit()}));
      baos.write(this.getDiveTimeLimit());

      this.setFeatureSet(ByteUtils.U32toByte(new long[]{tmx ? ((GalileoTmxReader) reader).getFeatureSet() : ((GalileoReader) reader).getFeatureSet()}));
      baos.write(this.getFeatureSet());

      this.setWarnings(ByteUtils.U16toBytes(new int[]{tmx ? ((GalileoTmxReader) reader).getWarnings() : ((GalileoReader) reader).getWarnings()}));
      baos.write(this.getWarnings());

      // mblevel
      this.setMbLevel(ByteUtils.U8toByte(tmx ? ((GalileoTmxReader) reader).getMBLevel() : ((GalileoReader) reader).getMBLevel()));
      baos.write(this.getMbLevel());

      this.setMaxDepth(ByteUtils.U16toBytes(new int[]{tmx ? ((GalileoTmxReader) reader).getMaxDepth() : ((GalileoReader) reader)
          .getMaxDepth()}));
      baos.write(this.getMaxDepth());

      this.setDiveTime(ByteUtils.U16toBytes(new int[]{tmx ? ((GalileoTmxReader) reader).getDiveTime() : ((GalileoReader) reader)
          .getDiveTime()}));
      baos.write(this.getDiveTime());

      this.setMinTemp(ByteUtils.U16toBytes(new int[]{(int) (tmx ? ((GalileoTmxReader) reader).getMinTemperature() : ((GalileoReader) reader)
          .getMinTemperature())}));
      baos.write(this.getMinTemp());

      // The first gas oxygen mix comes from the AirMonitor, not from the reader, and a zero U16
      // takes its place when there is none. If the getter throws, the exception is printed and no
      // bytes are written for this slot; the other bottle-based slots behave the same way.
      if (!bottles.isEmpty()) {
        try {
          this.setO2Mix(ByteUtils.U16toBytes(new int[]{bottles.get(0).getO2mixture()}));
          baos.write(this.getO2Mix());
        } catch (Exception e) {

          e.printStackTrace();
        }
      } else {
        baos.write(placeHolderU16);
      }

      this.setInterval(ByteUtils.U16toBytes(new int[]{tmx ? ((GalileoTmxReader) reader).getInterval() : ((GalileoReader) reader)
          .getInterval()}));
      baos.write(this.getInterval());

      // cns
      this.setCnsO2After(ByteUtils.U16toBytes(new int[]{tmx ? ((GalileoTmxReader) reader).getCnsO2After() : ((GalileoReader) reader)
          .getCnsO2After()}));
      baos.write(this.getCnsO2After());
      // Tank start and end pressure slots exist only in non-TMX records. For TMX devices these
      // four bytes are absent, so every later field sits four bytes earlier than in a Galileo
      // record. The pressures come from the GalileoReader but are written only when an AirMonitor
      // is attached.
      if (!tmx) {
        if (!bottles.isEmpty()) {
          try {
            this.setTankStartPressure(ByteUtils.U16toBytes(new int[]{((GalileoReader) reader).getTankStartPressure()}));
            baos.write(this.getTankStartPressure());
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          baos.write(placeHolderU16);
        }

        if (!bottles.isEmpty()) {
          try {
            this.setTankEndPressure(ByteUtils.U16toBytes(new int[]{((GalileoReader) reader).getTankEndPressure()}));
            baos.write(this.getTankEndPressure());
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          baos.write(placeHolderU16);
        }

      }

      this.setAltitudeClass(ByteUtils.U16toBytes(new int[]{tmx ? ((GalileoTmxReader) reader).getAltitudeClass() : ((GalileoReader) reader)
          .getAltitudeClass()}));
      baos.write(this.getAltitudeClass());

      // The first ppO2 limit is taken from the AirMonitor and also stored in ppO2Limit, which is
      // written a second time further down.
      if (!bottles.isEmpty()) {
        try {
          this.setPpO2Limit(ByteUtils.U16toBytes(new int[]{bottles.get(0).getPpo2Limit()}));
          baos.write(this.getPpO2Limit());
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        baos.write(placeHolderU16);
      }

      this.setDepthLimit(ByteUtils.U16toBytes(new int[]{tmx ? ((GalileoTmxReader) reader).getDepthLimit() : ((GalileoReader) reader)
          .getDepthLimit()}));
      baos.write(this.getDepthLimit());

      this.setTankWarning(ByteUtils.U16toBytes(new int[]{tmx ? ((GalileoTmxReader) reader).getTankWarning() : ((GalileoReader) reader)
          .getTankWarning()}));
      baos.write(this.getTankWarning());

      this.setTankReserve(ByteUtils.U16toBytes(new int[]{tmx ? ((GalileoTmxReader) reader).getTankReserve() : ((GalileoReader) reader)
          .getTankReserve()}));
      baos.write(this.getTankReserve());

      this.setWorkSensitivity(ByteUtils.U16toBytes(new int[]{tmx ? ((GalileoTmxReader) reader).getWorkSensitivity() : ((GalileoReader) reader)
          .getWorkSensitivity()}));
      baos.write(this.getWorkSensitivity());

      this.setDecoTemp(ByteUtils.U16toBytes(new int[]{(int) (tmx ? ((GalileoTmxReader) reader).getDecoTemperature() : ((GalileoReader) reader)
          .getDecoTemperature())}));
      baos.write(this.getDecoTemp());
      this.setDesatBefore(ByteUtils.U16toBytes(new int[]{tmx ? ((GalileoTmxReader) reader).getDesatBefore() : ((GalileoReader) reader)
          .getDesatBefore()}));
      baos.write(this.getDesatBefore());
      this.setNoFlyBefore(ByteUtils.U16toBytes(new int[]{tmx ? ((GalileoTmxReader) reader).getNoFlyBefore() : ((GalileoReader) reader)
          .getNoFlyBefore()}));
      baos.write(this.getNoFlyBefore());
      // Raw two-byte values copied verbatim from offsets 106, 108 and 110 of the full binary, with
      // no conversion.
      baos.write(this.getVariable_1(data));
      baos.write(this.getVariable_2(data));
      baos.write(this.getVariable_3(data));


      this.setDiveSettings(ByteUtils.U32toByte(new long[]{tmx ? ((GalileoTmxReader) reader).getDiveSettings() : ((GalileoReader) reader)
          .getDiveSettings()}));
      baos.write(this.getDiveSettings());

      // Ten raw four-byte values follow, covering offsets 112 through 151 and copied unchanged.
      // The binary must therefore hold at least 152 bytes.
      baos.write(this.getVariable_4(data));
      baos.write(this.getVariable_5(data));
      baos.write(this.getVariable_6(data));
      baos.write(this.getVariable_7(data));
      baos.write(this.getVariable_8(data));
      baos.write(this.getVariable_9(data));
      baos.write(this.getVariable_10(data));
      baos.write(this.getVariable_11(data));
      baos.write(this.getVariable_12(data));
      baos.write(this.getVariable_13(data));

      this.setSafetyStopTimer(ByteUtils.U8toByte(tmx ? ((GalileoTmxReader) reader).getSafetyStopTimer() : ((GalileoReader) reader)
          .getSafetyStopTimer()));
      baos.write(this.getSafetyStopTimer());
      baos.write(placeHolderU16);


      // Gas slots 2 and 3 need a second and third bottle. With the list filled above holding at
      // most one entry, these branches write placeholders.
      if (bottles.size() > 1) {
        try {
          this.setO2Mix2(ByteUtils.U16toBytes(new int[]{bottles.get(1).getO2mixture()}));
          baos.write(this.getO2Mix2());
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        baos.write(placeHolderU16);
      }
      if (bottles.size() > 2) {
        try {
          this.setO2Mix3(ByteUtils.U16toBytes(new int[]{bottles.get(2).getO2mixture()}));
          baos.write(this.getO2Mix3());
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        baos.write(placeHolderU16);
      }
      if (bottles.size() > 1) {
        try {
          // Tank pressures for slots 2 and 3 are multiplied by 128 before U16 packing; a start
          // pressure of 200 is written as 25600.
          this.setTankStartPressure2(ByteUtils.U16toBytes(new int[]{(bottles.get(1).getStartPressure() * 128)}));
          baos.write(this.getTankStartPressure2());
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        baos.write(placeHolderU16);
      }
      if (bottles.size() > 1) {
        try {
          this.setTankEndPressure2(ByteUtils.U16toBytes(new int[]{(bottles.get(1).getEndPressure() * 128)}));
          baos.write(this.getTankEndPressure2());
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        baos.write(placeHolderU16);
      }
      if (bottles.size() > 2) {
        try {
          this.setTankStartPressure3(ByteUtils.U16toBytes(new int[]{(bottles.get(2).getStartPressure() * 128)}));
          baos.write(this.getTankStartPressure3());
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        baos.write(placeHolderU16);
      }
      if (bottles.size() > 2) {
        try {
          this.setTankEndPressure3(ByteUtils.U16toBytes(new int[]{(bottles.get(2).getEndPressure() * 128)}));
          baos.write(this.getTankEndPressure3());
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        baos.write(placeHolderU16);
      }
      if (bottles.size() > 1) {
        try {
          this.setPpO2Limit2(ByteUtils.U16toBytes(new int[]{(bottles.get(1).getPpo2Limit())}));
          baos.write(this.getPpO2Limit2());
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        baos.write(placeHolderU16);
      }
      if (bottles.size() > 2) {
        try {
          this.setPpO2Limit3(ByteUtils.U16toBytes(new int[]{(bottles.get(2).getPpo2Limit())}));
          baos.write(this.getPpO2Limit3());
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        baos.write(placeHolderU16);
      }
      // The three stored ppO2 limit fields are written again. When this dive wrote placeholders
      // instead of calling their setters, the fields still hold the previous dive's values, or
      // zeros before any dive set them, so these copies can differ from the slots written above.
      baos.write(this.getPpO2Limit());
      baos.write(this.getPpO2Limit2());
      baos.write(this.getPpO2Limit3());
      baos.write(placeHolderU16);
      baos.write(placeHolderU16);
      baos.write(placeHolderU16);



      this.setFinalMBLevel(ByteUtils.U8toByte(tmx ? ((GalileoTmxReader) reader).getFinalMBLevel() : ((GalileoReader) reader)
          .getFinalMBLevel()));
      baos.write(this.getFinalMBLevel());
      // Average depth and maximum temperature follow the final MB level. The temperature is cast
      // to int like the others.
      this.setAvgDepth(ByteUtils.U16toBytes(new int[]{tmx ? ((GalileoTmxReader) reader).getAvgDepth() : ((GalileoReader) reader).getAvgDepth()}));
      baos.write(this.getAvgDepth());
      this.setMaxTemp(ByteUtils.U16toBytes(new int[]{(int) (tmx ? ((GalileoTmxReader) reader).getMaxTemperature() : ((GalileoReader) reader)
          .getMaxTemperature())}));
      baos.write(this.getMaxTemp());
      this.setAvgHeartRate(ByteUtils.U8toByte(tmx ? ((GalileoTmxReader) reader).getAvgHeartRate() : ((GalileoReader) reader).getAvgHeartRate()));
      baos.write(this.getAvgHeartRate());
      this.setMaxHeartRate(ByteUtils.U8toByte(tmx ? ((GalileoTmxReader) reader).getMaxHeartRate() : ((GalileoReader) reader).getMaxHeartRate()));
      baos.write(this.getMaxHeartRate());
      this.setMinHeartRate(ByteUtils.U8toByte(tmx ? ((GalileoTmxReader) reader).getMinHeartRate() : ((GalileoReader) reader).getMinHeartRate()));
      baos.write(this.getMinHeartRate());
      this.setSetMaxHeartRate(ByteUtils.U8toByte(tmx ? ((GalileoTmxReader) reader).getMaxHeartRateSetted() : ((GalileoReader) reader)
          .getMaxHeartRateSetted()));
      baos.write(this.getSetMaxHeartRate());
      this.setBaseHeartRate(ByteUtils.U8toByte(tmx ? ((GalileoTmxReader) reader).getBaseHeartRate() : ((GalileoReader) reader).getBaseHeartRate()));
      baos.write(this.getBaseHeartRate());

      // The second settings word is written as a U32, followed by three zero U32 slots.
      this.setDiveSettings2(ByteUtils.U32toByte(new long[]{tmx ? ((GalileoTmxReader) reader).getDiveSettings2() : ((GalileoReader) reader)
          .getDiveSettings2()}));
      baos.write(this.getDiveSettings2());
      
      baos.write(placeHolderU32);
      baos.write(placeHolderU32);
      baos.write(placeHolderU32);

      long startTime = tmx ? ((GalileoTmxReader) reader).getImmersion() : ((GalileoReader) reader).getImmersion();
      DateUtils.getHalfSecondsSinceToTime(new Long(startTime));

        // Writes the byte-reversed encoding of 0.0. The bit pattern of 0.0 is zero throughout, so
        // the slot comes out zero-filled whatever the byte order.
        baos.write(ByteUtils.reverse(ByteUtils.doubleToByte(0d)));

      // This value equals l, the same number added into the size field above, and must match the
      // count of logData bytes that follow.
      baos.write(ByteUtils.U32toByte(new long[]{l}));// length of Log in
      // binary
      baos.write(logData);

      // site
      if (dive.getSite() != null) {
        // Every record carries three site strings: location name, site name and coordinates. A
        // dive with no site writes "" three times, so the string count does not change.
        if (dive.getSite().getLocation() != null) {
          try {
            baos.write(stringToTTCEArray(dive.getSite().getLocation().getName()));
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          baos.write(stringToTTCEArray(""));
        }
        if (dive.getSite().getName() != null) {
          try {
            baos.write(stringToTTCEArray(dive.getSite().getName()));
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          baos.write(stringToTTCEArray(""));
        }
        // Coordinates are joined as text with three spaces between them; 46.5 and 7.2 become "46.5
        // 7.2".
        baos.write(stringToTTCEArray(dive.getSite().getGpsX() + "   " + dive.getSite().getGpsY()));
      } else {
        baos.write(stringToTTCEArray(""));
        baos.write(stringToTTCEArray(""));
        baos.write(stringToTTCEArray(""));
      }

      // Fixed filler after the site strings: a zero U32, two strings, another zero U32, four
      // single-space strings and a zero U16.
      baos.write(placeHolderU32);

      baos.write(stringToTTCEArray(""));
      baos.write(stringToTTCEArray(" "));

      baos.write(ByteUtils.U32toByte(new long[]{0}));
      baos.write(stringToTTCEArray(" "));
      baos.write(stringToTTCEArray(" "));
      baos.write(stringToTTCEArray(" "));
      baos.write(stringToTTCEArray(" "));
      baos.write(ByteUtils.U16toBytes(new int[]{0}));

      baos.write(placeHolderU16);
      baos.write(placeHolderU16);
      // comment
      if (dive.getComment() != null) {
        try {
          baos.write(stringToTTCEArray(dive.getComment()));
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // A missing comment is written as a single-space string rather than skipped, so the record
        // keeps the same number of strings.
        baos.write(stringToTTCEArray(" "));
      }
      // Record tail: two zero U32 slots, two more strings and a zero U16 close the record before
      // the next dive begins.
      baos.write(placeHolderU32);
      baos.write(placeHolderU32);
      baos.write(stringToTTCEArray(""));
      baos.write(stringToTTCEArray(""));
      baos.write(placeHolderU16);
    }
    return baos.toByteArray();
  }

  /**
   * Builds one dive's record in the same field order as the loop body of makeGalileoEntries,
   * preceded by the U16 size of currentDives, so currentDives must be set even though only the
   * given dive is encoded. Values are read through a GalileoReader, and the tank start and end
   * slots are written whatever tmx says. It shares firstIndexPassed, bottles and the byte fields
   * with makeGalileoEntries.
   */
  public byte[] makeEntry(Dive dive, boolean tmx) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    baos.write(ByteUtils.U16toBytes(new int[]{currentDives.size()}));

    if (tmx) {
      new GalileoTmxReader();
    } else {
      new GalileoReader();
    }
    GalileoReader reader = new GalileoReader();

    reader.getImmersion();


    byte[] data = TTCEHelper.getDiveBinary(dive);

    reader.setBinary(data);

    byte[] logData = removeHeader(data);
    // Header-stripped log length, used for the size field and the log length prefix exactly as in
    // makeGalileoEntries.
    long l = new Long(logData.length);


    // tank specific
    bottles.clear();
    AirMonitor feature = (AirMonitor) dive.getFeature(AirMonitor.class);
    if (feature != null) {
      bottles.add(feature);
    }

    // Uses the same firstIndexPassed flag as makeGalileoEntries, so a record built after an
    // earlier export on this instance gets the later-record prefix.
    if (this.firstIndexPassed) {
      baos.write(new byte[]{});
    }
    if (!this.firstIndexPassed) {
      baos.write(new byte[]{});
      baos.write(new byte[]{});
      baos.write(new byte[]{});
      baos.write(new byte[]{});
      this.firstIndexPassed = true;
    }
    this.setDevice(TCUtils.getDeviceType(dive.getDevice().getType().getName()));
    baos.write(new byte[]{this.getDevice(), 0, 0, 0}); // 4byte
    byte gt[] = new byte[1];
    System.arraycopy(data, 43, gt, 0, 1);
    this.setGalileoType(gt[0]);
    baos.write(new byte[]{this.getGalileoType(), 0, 0, 0}); // 4byte
    this.setDeviceID(dive.getDevice().getDeviceId());
    baos.write(ByteUtils.U32toByte(new long[]{this.getDeviceID()}));
    // Same size rule as the multi-dive writer; a 500-byte log gives 154 - 2 + 500 = 652.
    baos.write(ByteUtils.U32toByte(new long[]{154 - 2 + l}));

    // Immersion
    this.setImmersion(ByteUtils.U32toByte(new long[]{reader.getImmersion()}));
    baos.write(this.getImmersion());
    baos.write(placeHolderU32);

    this.setUtcDifference(reader.getUTCDifference());
    baos.write(new byte[]{this.getUtcDifference(), 0, 0, 0});
    this.setRepetitiveNo(ByteUtils.U8toByte(reader.getRepetitiveNo()));
    baos.write(this.getRepetitiveNo());

    baos.write(placeHolderU8);
    this.setAirTemp(ByteUtils.U16toBytes(new int[]{(int) reader.getAirTemperature()}));
    baos.write(this.getAirTemp());
    this.setAscentSpeed(ByteUtils.U8toByte(reader.getAscentSpeed()));
    baos.write(this.getAscentSpeed());
    this.setDiveTimeLimit(ByteUtils.U16toBytes(new int[]{reader.getDiveTimeLimit()}));
    baos.write(this.getDiveTimeLimit());
    this.setFeatureSet(ByteUtils.U32toByte(new long[]{reader.getFeatureSet()}));
    baos.write(this.getFeatureSet());

    this.setWarnings(ByteUtils.U16toBytes(new int[]{reader.getWarnings()}));
    baos.write(this.getWarnings());

    // mblevel
    this.setMbLevel(ByteUtils.U8toByte(reader.getMBLevel()));
    baos.write(this.getMbLevel());

    this.setMaxDepth(ByteUtils.U16toBytes(new int[]{reader.getMaxDepth()}));
    baos.write(this.getMaxDepth());
    this.setDiveTime(ByteUtils.U16toBytes(new int[]{reader.getDiveTime()}));
    baos.write(this.getDiveTime());

    this.setMinTemp(ByteUtils.U16toBytes(new int[]{(int) reader.getMinTemperature()}));
    baos.write(this.getMinTemp());
    if (!bottles.isEmpty()) {
      try {
        this.setO2Mix(ByteUtils.U16toBytes(new int[]{bottles.get(0).getO2mixture()}));
        baos.write(this.getO2Mix());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      baos.write(placeHolderU16);
    }

    this.setInterval(ByteUtils.U16toBytes(new int[]{reader.getInterval()}));
    baos.write(this.getInterval());

    // cns
    this.setCnsO2After(ByteUtils.U16toBytes(new int[]{reader.getCnsO2After()}));
    baos.write(this.getCnsO2After());

    if (!bottles.isEmpty()) {
      try {
        this.setTankStartPressure(ByteUtils.U16toBytes(new int[]{reader.getTankStartPressure()}));
        baos.write(this.getTankStartPressure());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      baos.write(placeHolderU16);
    }

    // factor is 1 when bit 7 (value 128) of the dive settings is set, and 128 otherwise. For
    // example, settings 0x85 gives 0x85 & 0x80 = 128 and factor 1, while settings 0x05 gives 0 and
    // factor 128.
    short factor = ((reader.getDiveSettings()) & (1 << 7)) == 128 ? (short) 1 : (short) 128;

    if (!bottles.isEmpty()) {
      try {
        this.setTankEndPressure(ByteUtils.U16toBytes(new int[]{reader.getTankEndPressure()}));
        baos.write(this.getTankEndPressure());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      baos.write(placeHolderU16);
    }

    this.setAltitudeClass(ByteUtils.U16toBytes(new int[]{reader.getAltitudeClass()}));
    baos.write(this.getAltitudeClass());
    if (!bottles.isEmpty()) {
      try {
        this.setPpO2Limit(ByteUtils.U16toBytes(new int[]{bottles.get(0).getPpo2Limit()}));
        baos.write(this.getPpO2Limit());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      baos.write(placeHolderU16);
    }


    this.setDepthLimit(ByteUtils.U16toBytes(new int[]{reader.getDepthLimit()}));
    baos.write(this.getDepthLimit());
    this.setTankWarning(ByteUtils.U16toBytes(new int[]{reader.getTankWarning()}));
    baos.write(this.getTankWarning());

    this.setTankReserve(ByteUtils.U16toBytes(new int[]{reader.getTankReserve()}));
    baos.write(this.getTankReserve());

    this.setWorkSensitivity(ByteUtils.U16toBytes(new int[]{reader.getWorkSensitivity()}));
    baos.write(this.getWorkSensitivity());
    this.setDecoTemp(ByteUtils.U16toBytes(new int[]{(int) reader.getDecoTemperature()}));
    baos.write(this.getDecoTemp());
    this.setDesatBefore(ByteUtils.U16toBytes(new int[]{reader.getDesatBefore()}));
    baos.write(this.getDesatBefore());
    this.setNoFlyBefore(ByteUtils.U16toBytes(new int[]{reader.getNoFlyBefore()}));
    baos.write(this.getNoFlyBefore());

    baos.write(this.getVariable_1(data));
    baos.write(this.getVariable_2(data));
    baos.write(this.getVariable_3(data));


    this.setDiveSettings(ByteUtils.U32toByte(new long[]{reader.getDiveSettings()}));
    baos.write(this.getDiveSettings());

    baos.write(this.getVariable_4(data));
    baos.write(this.getVariable_5(data));
    baos.write(this.getVariable_6(data));
    baos.write(this.getVariable_7(data));
    baos.write(this.getVariable_8(data));
    baos.write(this.getVariable_9(data));
    baos.write(this.getVariable_10(data));
    baos.write(this.getVariable_11(data));
    baos.write(this.getVariable_12(data));
    baos.write(this.getVariable_13(data));

    this.setSafetyStopTimer(ByteUtils.U8toByte(reader.getSafetyStopTimer()));
    baos.write(this.getSafetyStopTimer());
    baos.write(placeHolderU16);


    if (bottles.size() > 1) {
      try {
        this.setO2Mix2(ByteUtils.U16toBytes(new int[]{bottles.get(1).getO2mixture()}));
        baos.write(this.getO2Mix2());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      baos.write(placeHolderU16);
    }

    if (bottles.size() > 2) {
      try {
        this.setO2Mix3(ByteUtils.U16toBytes(new int[]{bottles.get(2).getO2mixture()}));
        baos.write(this.getO2Mix3());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      baos.write(placeHolderU16);
    }

    if (bottles.size() > 1) {
      try {
        this.setTankStartPressure2(ByteUtils.U16toBytes(new int[]{(bottles.get(1).getStartPressure() * 128)}));
        baos.write(this.getTankStartPressure2());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      baos.write(placeHolderU16);
    }

    if (bottles.size() > 1) {
      try {
        // Only this slot uses factor in place of the fixed 128. An end pressure of 50 is written
        // as 50 when bit 7 is set and as 6400 when it is not.
        this.setTankEndPressure2(ByteUtils.U16toBytes(new int[]{(bottles.get(1).getEndPressure() * factor)}));
        baos.write(this.getTankEndPressure2());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      baos.write(placeHolderU16);
    }

    if (bottles.size() > 2) {
      try {
        this.setTankStartPressure3(ByteUtils.U16toBytes(new int[]{(bottles.get(2).getStartPressure() * 128)}));
        baos.write(this.getTankStartPressure3());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      baos.write(placeHolderU16);
    }
    if (bottles.size() > 2) {
      try {
        this.setTankEndPressure3(ByteUtils.U16toBytes(new int[]{(bottles.get(2).getEndPressure() * 128)}));
        baos.write(this.getTankEndPressure3());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      baos.write(placeHolderU16);
    }
    if (bottles.size() > 1) {
      try {
        this.setPpO2Limit2(ByteUtils.U16toBytes(new int[]{(bottles.get(1).getPpo2Limit())}));
        baos.write(this.getPpO2Limit2());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      baos.write(placeHolderU16);
    }
    if (bottles.size() > 2) {
      try {
        this.setPpO2Limit3(ByteUtils.U16toBytes(new int[]{(bottles.get(2).getPpo2Limit())}));
        baos.write(this.getPpO2Limit3());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      baos.write(placeHolderU16);
    }
    // Writes the stored limits again, carrying earlier values when this dive did not set them.
    baos.write(this.getPpO2Limit());
    baos.write(this.getPpO2Limit2());
    baos.write(this.getPpO2Limit3());
    baos.write(placeHolderU16);
    baos.write(placeHolderU16);
    baos.write(placeHolderU16);
    this.setFinalMBLevel(ByteUtils.U8toByte(reader.getFinalMBLevel()));
    baos.write(this.getFinalMBLevel());
    this.setAvgDepth(ByteUtils.U16toBytes(new int[]{reader.getAvgDepth()}));
    baos.write(this.getAvgDepth());
    this.setMaxTemp(ByteUtils.U16toBytes(new int[]{(int) reader.getMaxTemperature()}));
    baos.write(this.getMaxTemp());
    this.setAvgHeartRate(ByteUtils.U8toByte(reader.getAvgHeartRate()));
    baos.write(this.getAvgHeartRate());
    this.setMaxHeartRate(ByteUtils.U8toByte(reader.getMaxHeartRate()));
    baos.write(this.getMaxHeartRate());
    this.setMinHeartRate(ByteUtils.U8toByte(reader.getMinHeartRate()));
    baos.write(this.getMinHeartRate());
    this.setSetMaxHeartRate(ByteUtils.U8toByte(reader.getMaxHeartRateSetted()));
    baos.write(this.getSetMaxHeartRate());
    this.setBaseHeartRate(ByteUtils.U8toByte(reader.getBaseHeartRate()));
    baos.write(this.getBaseHeartRate());

    this.setDiveSettings2(ByteUtils.U32toByte(new long[]{reader.getDiveSettings2()}));
    baos.write(this.getDiveSettings2());

    baos.write(placeHolderU32);
    baos.write(placeHolderU32);
    baos.write(placeHolderU32);


    DateUtils.getHalfSecondsSinceToTime(new Long(reader.getImmersion()));

    // As in the multi-dive writer, the reversed form of 0.0 fills this slot with zero bytes.
    baos.write(ByteUtils.reverse(ByteUtils.doubleToByte(0d)));

    baos.write(ByteUtils.U32toByte(new long[]{l}));// length of Log in binary
    // format
    baos.write(logData);

    // site
    if (dive.getSite() != null) {
      if (dive.getSite().getLocation() != null) {
        try {
          baos.write(stringToTTCEArray(dive.getSite().getLocation().getName()));
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        baos.write(stringToTTCEArray(""));
      }
      if (dive.getSite().getName() != null) {
        try {
          baos.write(stringToTTCEArray(dive.getSite().getName()));
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        baos.write(stringToTTCEArray(""));
      }
      baos.write(stringToTTCEArray(dive.getSite().getGpsX() + "   " + dive.getSite().getGpsY()));
    } else {
      baos.write(stringToTTCEArray(""));
      baos.write(stringToTTCEArray(""));
      baos.write(stringToTTCEArray(""));
    }


    baos.write(placeHolderU32);
    baos.write(stringToTTCEArray(""));
    baos.write(stringToTTCEArray(" "));

    baos.write(ByteUtils.U32toByte(new long[]{0}));
    baos.write(stringToTTCEArray(" "));
    baos.write(stringToTTCEArray(" "));
    baos.write(stringToTTCEArray(" "));
    baos.write(stringToTTCEArray(" "));
    baos.write(ByteUtils.U16toBytes(new int[]{0}));

    baos.write(placeHolderU16);
    baos.write(placeHolderU16);
    // comment
    if (dive.getComment() != null) {
      try {
        baos.write(stringToTTCEArray(dive.getComment()));
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      baos.write(stringToTTCEArray(" "));
    }
    baos.write(placeHolderU32);
    baos.write(placeHolderU32);
    baos.write(stringToTTCEArray(""));
    baos.write(stringToTTCEArray(""));
    baos.write(placeHolderU16);
    return baos.toByteArray();
  }

  /**
   * Encodes a string as a length prefix followed by its UTF-16LE bytes. The length counted is
   * source.length(), the number of UTF-16 code units, not bytes: "abc" has length 3 and produces 6
   * text bytes. A null source throws NullPointerException at length().
   */
  public byte[] stringToTTCEArray(String source) throws IOException {

    int asciilen = source.length();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ByteArrayOutputStream temp = new ByteArrayOutputStream();

    baos.write(new byte[]{});

    // Lengths 0 to 254 use the single-byte U8 prefix.
    if (asciilen < 255) {
      baos.write(new byte[]{});
      baos.write(ByteUtils.U8toByte(new Integer(asciilen).shortValue()));
    }
    else if (asciilen > 255) {
      baos.write(new byte[]{});
      // Lengths above 255 use a U16 prefix, which covers values up to 65535.
      baos.write(ByteUtils.U16toBytes(new int[]{asciilen}));
    }
    else {
      // exactly 255 characters: 255 is the long marker itself, so the length follows as U16
      baos.write(new byte[]{});
      baos.write(ByteUtils.U16toBytes(new int[]{asciilen}));
    }

    try {
      // UTF-16LE is a charset every Java platform must support. Each char becomes two bytes, low
      // byte first, so "A" becomes 0x41 0x00.
      baos.write(source.getBytes("UTF-16LE"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    baos.write(temp.toByteArray());
    return baos.toByteArray();
  }

  /**
   * Returns a copy of input from offset TCUtils.GALILEO_HEADER to the end. Input exactly as long
   * as the header gives an empty log and l = 0, and shorter input makes Arrays.copyOfRange throw.
   */
  public byte[] removeHeader(byte input[]) {
    return Arrays.copyOfRange(input, TCUtils.GALILEO_HEADER, input.length);
  }

  /**
   * The accessors below read and replace fields directly. Array getters return the stored array
   * itself, not a copy, so a caller that changes it alters what later writes of that field emit.
   */
  public byte getDigitBuffer8() {
    return digitBuffer8;
  }

  public void setDigitBuffer8(byte digitBuffer8) {
    this.digitBuffer8 = digitBuffer8;
  }

  public byte[] getDigitBuffer16() {
    return digitBuffer16;
  }

  public void setDigitBuffer16(byte[] digitBuffer16) {
    this.digitBuffer16 = digitBuffer16;
  }

  public byte[] getDigitBuffer24() {
    return digitBuffer24;
  }

  public void setDigitBuffer24(byte[] digitBuffer24) {
    this.digitBuffer24 = digitBuffer24;
  }

  public byte[] getDigitBuffer32() {
    return digitBuffer32;
  }

  public void setDigitBuffer32(byte[] digitBuffer32) {
    this.digitBuffer32 = digitBuffer32;
  }

  public int getBytesInBuffer() {
    return bytesInBuffer;
  }

  public void setBytesInBuffer(int bytesInBuffer) {
    this.bytesInBuffer = bytesInBuffer;
  }

  public int getLogEntries() {
    return logEntries;
  }

  public void setLogEntries(int logEntries) {
    this.logEntries = logEntries;
  }

  public byte getDevice() {
    return device;
  }

  public void setDevice(byte device) {
    this.device = device;
  }

  public long getDeviceID() {
    return deviceID;
  }

  public void setDeviceID(long deviceID) {
    this.deviceID = deviceID;
  }

  public List<Integer> getTankVolume() {
    return tankVolume;
  }

  public void setTankVolume(List<Integer> tankVolume) {
    this.tankVolume = tankVolume;
  }

  public List<String> getTankType() {
    return tankType;
  }

  public void setTankType(List<String> tankType) {
    this.tankType = tankType;
  }

  public byte[] getPlaceHolderU16() {
    return placeHolderU16;
  }

  /**
   * Every two-byte placeholder slot in the header and the records writes this array, so a
   * different length shifts every later field.
   */
  public void setPlaceHolderU16(byte[] placeHolderU16) {
    this.placeHolderU16 = placeHolderU16;
  }

  public byte[] getPlaceHolderU32() {
    return placeHolderU32;
  }

  /**
   * Every four-byte placeholder slot uses this array, so replacing it changes the width of all of
   * them at once.
   */
  public void setPlaceHolderU32(byte[] placeHolderU32) {
    this.placeHolderU32 = placeHolderU32;
  }

  public byte getPlaceHolderU8() {
    return placeHolderU8;
  }

  public void setPlaceHolderU8(byte placeHolderU8) {
    this.placeHolderU8 = placeHolderU8;
  }

  public byte[] getStartflag() {
    return startflag;
  }

  public void setStartflag(byte[] startflag) {
    this.startflag = startflag;
  }

  public byte[] getSize() {
    return size;
  }

  public void setSize(byte[] size) {
    this.size = size;
  }

  public byte[] getImmersion() {
    return immersion;
  }

  public void setImmersion(byte[] immersion) {
    this.immersion = immersion;
  }

  public byte[] getPrevDive() {
    return prevDive;
  }

  public void setPrevDive(byte[] prevDive) {
    this.prevDive = prevDive;
  }

  public byte getUtcDifference() {
    return utcDifference;
  }

  public void setUtcDifference(byte utcDifference) {
    this.utcDifference = utcDifference;
  }

  public byte[] getWarnings() {
    return warnings;
  }

  public void setWarnings(byte[] warnings) {
    this.warnings = warnings;
  }

  public byte getMbLevel() {
    return mbLevel;
  }

  public void setMbLevel(byte mbLevel) {
    this.mbLevel = mbLevel;
  }

  public byte[] getMaxDepth() {
    return maxDepth;
  }

  public void setMaxDepth(byte[] maxDepth) {
    this.maxDepth = maxDepth;
  }

  public byte[] getDiveTime() {
    return diveTime;
  }

  public void setDiveTime(byte[] diveTime) {
    this.diveTime = diveTime;
  }

  public byte[] getMinTemp() {
    return minTemp;
  }

  public void setMinTemp(byte[] minTemp) {
    this.minTemp = minTemp;
  }

  public byte[] getO2Mix() {
    return o2Mix;
  }

  public void setO2Mix(byte[] o2Mix) {
    this.o2Mix = o2Mix;
  }

  public byte[] getInterval() {
    return interval;
  }

  public void setInterval(byte[] interval) {
    this.interval = interval;
  }

  public byte[] getCnsO2After() {
    return cnsO2After;
  }

  public void setCnsO2After(byte[] cnsO2After) {
    this.cnsO2After = cnsO2After;
  }

  public byte[] getAltitudeClass() {
    return altitudeClass;
  }

  public void setAltitudeClass(byte[] altitudeClass) {
    this.altitudeClass = altitudeClass;
  }

  public byte[] getPpO2Limit() {
    return ppO2Limit;
  }

  public void setPpO2Limit(byte[] ppO2Limit) {
    this.ppO2Limit = ppO2Limit;
  }

  public byte[] getDepthLimit() {
    return depthLimit;
  }

  public void setDepthLimit(byte[] depthLimit) {
    this.depthLimit = depthLimit;
  }

  public byte[] getDecoTemp() {
    return decoTemp;
  }

  public void setDecoTemp(byte[] decoTemp) {
    this.decoTemp = decoTemp;
  }

  public byte[] getDesatBefore() {
    return desatBefore;
  }

  public void setDesatBefore(byte[] desatBefore) {
    this.desatBefore = desatBefore;
  }

  public byte[] getNoFlyBefore() {
    return noFlyBefore;
  }

  public void setNoFlyBefore(byte[] noFlyBefore) {
    this.noFlyBefore = noFlyBefore;
  }

  public byte[] getDiveSettings() {
    return diveSettings;
  }

  public void setDiveSettings(byte[] diveSettings) {
    this.diveSettings = diveSettings;
  }

  public byte[] getTankStartPressure() {
    return tankStartPressure;
  }

  public void setTankStartPressure(byte[] tankPressureStart) {
    this.tankStartPressure = tankPressureStart;
  }

  public byte[] getTankEndPressure() {
    return tankEndPressure;
  }

  public void setTankEndPressure(byte[] tankEndPressure) {
    this.tankEndPressure = tankEndPressure;
  }

  public byte[] getTankWarning() {
    return tankWarning;
  }

  public void setTankWarning(byte[] tankWarning) {
    this.tankWarning = tankWarning;
  }

  public byte[] getTankReserve() {
    return tankReserve;
  }

  public void setTankReserve(byte[] tankReserve) {
    this.tankReserve = tankReserve;
  }

  public byte[] getWorkSensitivity() {
    return workSensitivity;
  }

  public void setWorkSensitivity(byte[] workSensitivity) {
    this.workSensitivity = workSensitivity;
  }

  public byte[] getPpO2UserLimit() {
    return ppO2UserLimit;
  }

  public void setPpO2UserLimit(byte[] ppO2UserLimit) {
    this.ppO2UserLimit = ppO2UserLimit;
  }

  public byte[] getPairingAddress() {
    return pairingAddress;
  }

  public void setPairingAddress(byte[] pairingAddress) {
    this.pairingAddress = pairingAddress;
  }

  public byte[] getPpO2Limit2() {
    return ppO2Limit2;
  }

  public void setPpO2Limit2(byte[] ppO2Limit2) {
    this.ppO2Limit2 = ppO2Limit2;
  }

  public byte[] getPpO2Limit3() {
    return ppO2Limit3;
  }

  public void setPpO2Limit3(byte[] ppO2Limit3) {
    this.ppO2Limit3 = ppO2Limit3;
  }

  public byte[] getPpO2UserLimit2() {
    return ppO2UserLimit2;
  }

  public void setPpO2UserLimit2(byte[] ppO2UserLimit2) {
    this.ppO2UserLimit2 = ppO2UserLimit2;
  }

  public byte[] getPpO2UserLimit3() {
    return ppO2UserLimit3;
  }

  public void setPpO2UserLimit3(byte[] ppO2UserLimit3) {
    this.ppO2UserLimit3 = ppO2UserLimit3;
  }

  public byte[] getPairingAddress2() {
    return pairingAddress2;
  }

  public void setPairingAddress2(byte[] pairingAddress2) {
    this.pairingAddress2 = pairingAddress2;
  }

  public byte[] getPairingAddress3() {
    return pairingAddress3;
  }

  public void setPairingAddress3(byte[] pairingAddress3) {
    this.pairingAddress3 = pairingAddress3;
  }

  public byte getRepetitiveNo() {
    return repetitiveNo;
  }

  public void setRepetitiveNo(byte repetitiveNo) {
    this.repetitiveNo = repetitiveNo;
  }

  public byte getBatteryQuality() {
    return batteryQuality;
  }

  public void setBatteryQuality(byte batteryQuality) {
    this.batteryQuality = batteryQuality;
  }

  public byte[] getAirTemp() {
    return airTemp;
  }

  public void setAirTemp(byte[] airTemp) {
    this.airTemp = airTemp;
  }

  public byte getSafetyStopTimer() {
    return safetyStopTimer;
  }

  public void setSafetyStopTimer(byte safetyStopTimer) {
    this.safetyStopTimer = safetyStopTimer;
  }

  public byte getAscentSpeed() {
    return ascentSpeed;
  }

  public void setAscentSpeed(byte ascentSpeed) {
    this.ascentSpeed = ascentSpeed;
  }

  public byte[] getFeatureSet() {
    return featureSet;
  }

  public void setFeatureSet(byte[] featureSet) {
    this.featureSet = featureSet;
  }

  public byte getFinalMBLevel() {
    return finalMBLevel;
  }

  public void setFinalMBLevel(byte finalMBLevel) {
    this.finalMBLevel = finalMBLevel;
  }

  public byte[] getAvgDepth() {
    return avgDepth;
  }

  public void setAvgDepth(byte[] avgDepth) {
    this.avgDepth = avgDepth;
  }

  public byte[] getMaxTemp() {
    return maxTemp;
  }

  public void setMaxTemp(byte[] maxTemp) {
    this.maxTemp = maxTemp;
  }

  public byte[] getO2Mix2() {
    return o2Mix2;
  }

  public void setO2Mix2(byte[] o2Mix2) {
    this.o2Mix2 = o2Mix2;
  }

  public byte[] getO2Mix3() {
    return o2Mix3;
  }

  public void setO2Mix3(byte[] o2Mix3) {
    this.o2Mix3 = o2Mix3;
  }

  public byte getAvgHeartRate() {
    return avgHeartRate;
  }

  public void setAvgHeartRate(byte avgHeartRate) {
    this.avgHeartRate = avgHeartRate;
  }

  public byte getMaxHeartRate() {
    return maxHeartRate;
  }

  public void setMaxHeartRate(byte maxHeartRate) {
    this.maxHeartRate = maxHeartRate;
  }

  public byte getMinHeartRate() {
    return minHeartRate;
  }

  public byte getGalileoType() {
    return galileoType;
  }

  public void setGalileoType(byte galileoType) {
    this.galileoType = galileoType;
  }

  public void setMinHeartRate(byte minHeartRate) {
    this.minHeartRate = minHeartRate;
  }

  public byte getAltitudeClass2() {
    return altitudeClass2;
  }

  public void setAltitudeClass2(byte altitudeClass2) {
    this.altitudeClass2 = altitudeClass2;
  }

  public byte[] getTankStartPressure2() {
    return tankStartPressure2;
  }

  public void setTankStartPressure2(byte[] tankStartPressure2) {
    this.tankStartPressure2 = tankStartPressure2;
  }

  public byte[] getTankStartPressure3() {
    return tankStartPressure3;
  }

  public void setTankStartPressure3(byte[] tankStartPressure3) {
    this.tankStartPressure3 = tankStartPressure3;
  }

  public byte[] getTankEndPressure2() {
    return tankEndPressure2;
  }

  public void setTankEndPressure2(byte[] tankEndPressure2) {
    this.tankEndPressure2 = tankEndPressure2;
  }

  public byte[] getTankEndPressure3() {
    return tankEndPressure3;
  }

  public void setTankEndPressure3(byte[] tankEndPressure3) {
    this.tankEndPressure3 = tankEndPressure3;
  }

  public byte getSetMaxHeartRate() {
    return setMaxHeartRate;
  }

  public void setSetMaxHeartRate(byte setMaxHeartRate) {
    this.setMaxHeartRate = setMaxHeartRate;
  }

  public byte getBaseHeartRate() {
    return baseHeartRate;
  }

  public void setBaseHeartRate(byte baseHeartRate) {
    this.baseHeartRate = baseHeartRate;
  }

  public byte[] getDiveTimeLimit() {
    return diveTimeLimit;
  }

  public void setDiveTimeLimit(byte[] diveTimeLimit) {
    this.diveTimeLimit = diveTimeLimit;
  }

  public byte[] getDiveSettings2() {
    return diveSettings2;
  }

  public void setDiveSettings2(byte[] diveSettings2) {
    this.diveSettings2 = diveSettings2;
  }

  /**
   * Copies two bytes at offset 106 of the full dive binary unchanged. The offset counts from the
   * start of the header, not from logData.
   */
  private byte[] getVariable_1(byte[] data) {
    byte tmp[] = new byte[2];
    System.arraycopy(data, 106, tmp, 0, 2);
    return tmp;
  }

  /**
   * Two bytes at offset 108, written directly after the copy from offset 106.
   */
  private byte[] getVariable_2(byte[] data) {
    byte tmp[] = new byte[2];
    System.arraycopy(data, 108, tmp, 0, 2);
    return tmp;
  }

  /**
   * Two bytes at offset 110, the last of the two-byte raw copies.
   */
  private byte[] getVariable_3(byte[] data) {
    byte tmp[] = new byte[2];
    System.arraycopy(data, 110, tmp, 0, 2);
    return tmp;
  }

  /**
   * Four bytes at offset 112. This copy and the nine that follow tile offsets 112 through 151 with
   * no gaps or overlap.
   */
  private byte[] getVariable_4(byte[] data) {
    byte tmp[] = new byte[4];
    System.arraycopy(data, 112, tmp, 0, 4);
    return tmp;
  }

  /**
   * Four bytes at offset 116.
   */
  private byte[] getVariable_5(byte[] data) {
    byte tmp[] = new byte[4];
    System.arraycopy(data, 116, tmp, 0, 4);
    return tmp;
  }

  /**
   * Four bytes at offset 120.
   */
  private byte[] getVariable_6(byte[] data) {
    byte tmp[] = new byte[4];
    System.arraycopy(data, 120, tmp, 0, 4);
    return tmp;
  }

  /**
   * Four bytes at offset 124.
   */
  private byte[] getVariable_7(byte[] data) {
    byte tmp[] = new byte[4];
    System.arraycopy(data, 124, tmp, 0, 4);
    return tmp;
  }

  /**
   * Four bytes at offset 128.
   */
  private byte[] getVariable_8(byte[] data) {
    byte tmp[] = new byte[4];
    System.arraycopy(data, 128, tmp, 0, 4);
    return tmp;
  }

  /**
   * Four bytes at offset 132.
   */
  private byte[] getVariable_9(byte[] data) {
    byte tmp[] = new byte[4];
    System.arraycopy(data, 132, tmp, 0, 4);
    return tmp;
  }

  /**
   * Four bytes at offset 136.
   */
  private byte[] getVariable_10(byte[] data) {
    byte tmp[] = new byte[4];
    System.arraycopy(data, 136, tmp, 0, 4);
    return tmp;
  }

  /**
   * Four bytes at offset 140.
   */
  private byte[] getVariable_11(byte[] data) {
    byte tmp[] = new byte[4];
    System.arraycopy(data, 140, tmp, 0, 4);
    return tmp;
  }

  /**
   * Four bytes at offset 144.
   */
  private byte[] getVariable_12(byte[] data) {
    byte tmp[] = new byte[4];
    System.arraycopy(data, 144, tmp, 0, 4);
    return tmp;
  }

  /**
   * Four bytes at offset 148, the last raw copy. It sets the 152-byte minimum length that data
   * must reach, or System.arraycopy throws IndexOutOfBoundsException.
   */
  private byte[] getVariable_13(byte[] data) {
    byte tmp[] = new byte[4];
    System.arraycopy(data, 148, tmp, 0, 4);
    return tmp;
  }
}
