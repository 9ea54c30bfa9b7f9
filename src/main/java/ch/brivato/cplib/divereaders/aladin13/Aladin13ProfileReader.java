package ch.brivato.cplib.divereaders.aladin13;

import ch.brivato.cplib.divereaders.DiveProfileReader;
import ch.brivato.cplib.divereaders.ProfileReaderException;
import ch.brivato.cplib.persistence.entity.DepthTrendParam;
import ch.brivato.cplib.persistence.entity.TempTrendParam;
import ch.brivato.cplib.persistence.entity.Uom;
import ch.brivato.cplib.util.ByteUtils;
import ch.brivato.cplib.util.TCUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Decodes the variable-length profile stream into parallel per-sample lists of depth, water
 * temperature and alarm bits, one entry per sample in each list.
 */
public class Aladin13ProfileReader extends DiveProfileReader {

    /**
     * Identifiers for the dive trend data
     */
    private byte DELTA_DEPTH = (byte) 0x00; // 0xxxxxxx: depth delta, 1 byte
    /**
     * The marker prefixes form a prefix code, so each byte matches exactly one record type.
     */
    private byte DELTA_WATER = (byte) 0x80; // 10xxxxxx: water temperature delta, 1 byte
    private byte TIME_INFO = (byte) 0xC0; // 110xxxxx: repeat the current values xxxxx times
    private byte DELTA_ALARM = (byte) 0xE0; // 1110xxxx: alarm bits, 1 byte
    private byte LARGE_DEPTH = (byte) 0xF0; // 11110xxx xxxxxxxx: depth delta, 2 bytes
    private byte LARGE_WATER = (byte) 0xF8; // 111110xx xxxxxxxx: water temperature delta, 2 bytes
    private byte ABS_DEPTH = (byte) 0xFC; // 1111110x + 2 bytes absolute depth
    private byte ABS_WATER = (byte) 0xFE; // 11111110 + 2 bytes absolute water temperature
    /**
     * A two-byte record: the first byte is all ones and the second byte must have its top bit
     * clear.
     */
    private byte[] ALL_ALARMS = {(byte) 0xFF, (byte) 0x00}; // 11111111 0xxxxxxx: alarm bits, 2 bytes

    /* Dynamic lists */
    protected List<Byte> alarmTrend = new ArrayList<Byte>();
    protected List<Integer> depthTrend = new ArrayList<Integer>();
    protected List<Integer> waterTempTrend = new ArrayList<Integer>();

    /**
     * Value of the depth trend
     * @param diveTime Start-DateTime of the profile
     * @param depthUom Unit of measurement
     * @param diveSetting Diving settings
     * @return Collection of dtParams
     */
    public Collection<DepthTrendParam> getDepthTrend(Date diveTime, Uom depthUom, int diveSetting) {
        Collection<DepthTrendParam> dPar = new ArrayList<DepthTrendParam>();
        int i = 0;
        while (i < depthTrend.size()) {
            // Depth is relative to the first sample in steps of 2 cm, so raw 600 with a first
            // sample of 100 gives 500*2/100 = 10.0 m; an empty list adds nothing.
            dPar.add(new DepthTrendParam(diveTime, TCUtils.adjustSaltwater((depthTrend.get(i) - depthTrend.get(0)) * 2 / 100.0f, diveSetting), depthUom));
            // Samples are spaced 4 seconds apart.
            diveTime = new Date(diveTime.getTime() + 4 * 1000);
            i++;
        }
        return dPar;
    }

    public int getAvgDepth() {
        int avgDepth = 0;

        for (int i = 0; i < depthTrend.size(); i++) {
            avgDepth += (depthTrend.get(i) - depthTrend.get(0)) * 2;
        }
        // A zero or negative sum reports 0, which also avoids dividing by zero on an empty trend;
        // integer division truncates, so [100, 101] gives (0 + 2) / 2 = 1 cm.
        avgDepth = (avgDepth > 0 ? avgDepth / depthTrend.size() : 0);

        return avgDepth;
    }

    /**
     * Value of the temperature trend
     *
     * @param diveTime Start-DateTime of the profile
     * @param tempUom Unit of measurement
     * @return Collection of dtParams
     */
    public Collection<TempTrendParam> getWaterTempTrend(Date diveTime, Uom tempUom) {
        Collection<TempTrendParam> tPar = new ArrayList<TempTrendParam>();
        int i = 0;
        while (i < waterTempTrend.size()) {
            // Raw values are in 0.4 °C steps, so 55 becomes 22.0.
            tPar.add(new TempTrendParam(diveTime, waterTempTrend.get(i) * 4 / 10.0f, tempUom));
            diveTime = new Date(diveTime.getTime() + 4 * 1000);
            i++;
        }
        return tPar;
    }

    /**
     * Get the maximal water temperature from the temperature trend
     *
     * @return the value of the maximal watertemperature
     */
    public float getMaxWaterTemperature() {

        // Starting at 0 means an empty trend, or one with only sub-zero values, reports 0.
        float maxWT = 0.0f;

        for (int i = 0; i < waterTempTrend.size(); i++) {
            float wT = waterTempTrend.get(i) * 4 / 10.0f;
            if (maxWT < wT) {
                maxWT = wT;
            }
        }

        return maxWT;
    }

    /**
     * Values of the alarm trend
     *
     * @return all alarm codes
     */
    public byte[] getAlarmTrend() {

        int size = alarmTrend.size();

        byte[] eCodes = new byte[size];
        for (int i = 0; i < size; i++) {
            eCodes[i] = alarmTrend.get(i);
        }

        return eCodes;
    }

    /**
     * Initialize depthTrend, waterTempTrend and alarmTrend
     *
     * @throws ProfileReaderException if data cannot be parsed correctly
     */
    @Override
    protected void initTrends() throws ProfileReaderException {

        Trend trend = new Trend();

        for (int i = 0; i < profileData.length; i++) {

            // Masks and markers are cast to byte because both sides are sign-extended to int
            // before comparing. Only depth records and time info append samples; water and alarm
            // records change only the state used by the next sample.
            if ((profileData[i] & ((byte) ~0x7F)) == DELTA_DEPTH) {            //&0x80=11111111 10000000
                //                 0x00
                trend.depth += ByteUtils.ByteToS7(profileData[i]);
                step(trend, 1);
            } else if ((profileData[i] & ((byte) ~0x3F)) == DELTA_WATER) {     //&0xC0=11111111 11000000
                //                 0x80
                trend.water += ByteUtils.ByteToS6(profileData[i]);
            } else if ((profileData[i] & ((byte) ~0x1F)) == TIME_INFO) {       //&0xE0=11111111 11100000
                //                 0xC0
                step(trend, profileData[i] & 0x1F);                            //&0x1F=00000000 00011111
            } else if ((profileData[i] & ((byte) ~0x0F)) == DELTA_ALARM) { //&0xF0=11111111 11110000
                //                 0xE0
                trend.alarm = profileData[i] & 0x0F;                       //&0x0F=00000000 00001111
            } else if ((profileData[i] & ((byte) ~0x07)) == LARGE_DEPTH) { //&0xF8=11111111 11111000
                //                 0xF0
                byte[] data = new byte[2];
                data[0] = profileData[i];
                // Multi-byte records read past i, so a stream cut inside a record fails with an
                // array index exception instead of a ProfileReaderException.
                data[1] = profileData[i + 1];
                trend.depth += ByteUtils.ByteToS11(data);
                step(trend, 1);
                i++;
            } else if ((profileData[i] & ((byte) ~0x03)) == LARGE_WATER) { //&0xFC=11111111 11111100
                //                 0xF8
                byte[] data = new byte[2];
                data[0] = profileData[i];
                data[1] = profileData[i + 1];
                trend.water += ByteUtils.ByteToS10(data);
                i++;
            } else if ((profileData[i] & ((byte) ~0x01)) == ABS_DEPTH) {   //&0xFE=11111111 11111110
                //                 0xFC
                byte[] data = new byte[2];
                // The absolute value follows the marker and is handed to ByteToS16 in reverse
                // stream order, unlike the deltas, which include the marker byte.
                data[0] = profileData[i + 2];
                data[1] = profileData[i + 1];
                trend.depth = ByteUtils.ByteToS16(data);
                step(trend, 1);
                i += 2;
            } else if ((profileData[i] & ((byte) ~0x00)) == ABS_WATER) {   //&0xFF=11111111 11111111
                byte[] data = new byte[2];
                data[0] = profileData[i + 2];
                data[1] = profileData[i + 1];
                trend.water = ByteUtils.ByteToS16(data);
                i += 2;
            } else if (((profileData[i] & ((byte) ~0x00)) == ALL_ALARMS[0])
                    && ((profileData[i + 1] & ((byte) ~0x7F)) == ALL_ALARMS[1])) {
                trend.alarm = profileData[i + 1] & 0x3F; //&0x3F=00000000 00111111
                i++;
            } else {
                // Any unmatched byte aborts parsing, but samples already appended stay in the
                // lists.
                throw new ProfileReaderException("Byte " + i + " of " + profileData.length + ": Error in reading the profile data");
            }
        }
    }

    /**
     * Current depth, water and alarm state, copied into the lists at every sample.
     */
    private class Trend {

        int depth = 0;
        int water = 0;
        int alarm = 0;

        public Trend() {
        }
    }

    // adds the same depth, water and alarm data i-times to the depthTrend, waterTempTrend and alarmTrend lists
    private void step(Trend t, int i) {

        // A count of 0, for example from a time-info byte with zero repeats, adds no samples.
        for (int k = 0; k < i; k++) {
            depthTrend.add(t.depth);
            waterTempTrend.add(t.water);
            alarmTrend.add((byte)t.alarm);
        }
    }
}
