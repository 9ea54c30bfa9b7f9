/*
 * Decodes a SmartCom profile byte stream into per-sample lists of depth, water temperature, tank
 * pressure, alarms and remaining bottom time. The getters then turn these lists into timed trend
 * entities or arrays. initTrends walks profileData record by record, identifying each record by
 * the leading bits of its first byte. It updates one running Trend by a delta or an absolute
 * value, and step appends the current state as samples 4 seconds apart. The getters only see data
 * after initTrends has run. The lists are never cleared, so a second run appends to them.
 */
package ch.brivato.cplib.divereaders.smartcom;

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
 * Read data from the profile of a SmartCom Dive<br>
 */

public class SmartComProfileReader extends DiveProfileReader {

    /**
     * Markers are matched by masking off a record's payload bits and comparing what is left. Both
     * sides are promoted to int with sign extension. For example, byte 0x85 masked with ~0x3F
     * gives 0xFFFFFF80, and DELTA_RBT promotes to that same value.
     */
    private byte DELTA_TANK_DEPTH = (byte) 0x00; // change in tank pressure and
    // depth
    private byte DELTA_RBT = (byte) 0x80; // change in remaining bottom time
    private byte DELTA_WATER = (byte) 0xC0; // change in water temperature
    private byte LARGE_TANK = (byte) 0xE0; // large change in tank pressure
    private byte LARGE_DEPTH = (byte) 0xF0; // large change in depth
    private byte LARGE_WATER = (byte) 0xF8; // large change in water temperature
    private byte ALARMS = (byte) 0xFC; // alarms occurred
    private byte TIME_INFO = (byte) 0xFE; // log interval (number of 4 second
    // samples)
    private byte[] ABS_DEPTH = {(byte) 0xFF, (byte) 0x00};// absolute depth
    private byte[] ABS_TANK = {(byte) 0xFF, (byte) 0x80};// absolute tank
    // pressure
    private byte[] ABS_WATER = {(byte) 0xFF, (byte) 0xC0};// absolute water
    // temperature
    private byte[] ABS_RBT = {(byte) 0xFF, (byte) 0xE0};// absolute remaining
    // bottom time

    private List<Integer> depthTrend = new ArrayList<Integer>();
    private List<Integer> waterTempTrend = new ArrayList<Integer>();
    private List<Integer> tankTrend = new ArrayList<Integer>();
    private List<Byte> alarmTrend = new ArrayList<Byte>();
    private List<Short> rbtTrend = new ArrayList<Short>();

    public Collection<DepthTrendParam> getDepthTrend(final Date start,
                                                     final Uom uom, final int ds) {

        final ArrayList<DepthTrendParam> dtps = new ArrayList<DepthTrendParam>();
        Date dt = start;

        for (int i = 0; i < depthTrend.size(); i++) {
            // Depth is taken relative to the first sample, doubled, then divided by 100. For
            // example, a first sample of 100 and a current sample of 700 give 12.0 before the
            // saltwater adjustment. An empty list returns an empty collection and never reads
            // index 0.
            dtps.add(new DepthTrendParam(dt, TCUtils.adjustSaltwater(
                    (depthTrend.get(i) - depthTrend.get(0)) * 2 / 100f,
                    ds), uom));

            // one sample every 4 seconds
            dt = new Date(dt.getTime() + 4000);
        }
        return dtps;
    }

    /**
     * Average depth in centimetres, on the depth trend's scale: each sample relative to the first,
     * times 2; truncating integer division. Returns 0 when the list is empty or the sum is not
     * positive, so there is never a division by zero.
     */
    public int getAvgDepth() {

        int value = 0;
        int depthSum = 0;

        for (int i = 0; i < depthTrend.size(); i++) {
            depthSum += (depthTrend.get(i) - depthTrend.get(0)) * 2;
        }
        if (depthSum > 0) {
            // For example, samples 100, 200 and 300 give a sum of 0 + 200 + 400 = 600, and 600 / 3
            // = 200.
            value = depthSum / depthTrend.size();
        }
        return value;
    }

    public Collection<TempTrendParam> getWaterTempTrend(final Date start,
                                                        final Uom uom) {

        final ArrayList<TempTrendParam> ttps = new ArrayList<TempTrendParam>();
        Date dt = start;

        for (int i = 0; i < waterTempTrend.size(); i++) {

            // The raw value is multiplied by 4 in int arithmetic, then divided by 10 as a float,
            // so 50 becomes 20.0.
            ttps.add(new TempTrendParam(dt, waterTempTrend.get(i) * 4 / 10f, uom));

            dt = new Date(dt.getTime() + 4000);
        }
        return ttps;
    }

    public float getMaxWaterTemperature() {
        // Because the maximum starts at 0, an empty list, or one where every sample is at or below
        // zero, yields 0.
        float maxTemp = 0;

        for (int i = 0; i < waterTempTrend.size(); i++) {
            float temp = waterTempTrend.get(i) * 4 / 10f;
            if (maxTemp < temp)
                maxTemp = temp;
        }

        return maxTemp;
    }

    public int[] getTankTrend() {
        int[] tA = new int[tankTrend.size()];
        for (int k = 0; k < tankTrend.size(); k++) {
            // Each raw tank value is scaled by 250, so 8 becomes 2000.
            tA[k] = tankTrend.get(k) * 250;
        }
        return tA;
    }

    public byte[] getAlarmTrend() {
        byte[] aA = new byte[alarmTrend.size()];
        for (int k = 0; k < alarmTrend.size(); k++) {
            aA[k] = alarmTrend.get(k);
        }
        return aA;
    }

    public short[] getRbtTrend() {
        short[] rA = new short[rbtTrend.size()];
        for (int k = 0; k < rbtTrend.size(); k++) {
            rA[k] = rbtTrend.get(k);
        }
        return rA;
    }

    @Override
    protected void initTrends() throws ProfileReaderException {

        final Trend t = new Trend();
        // Remaining bottom time starts at 99 and every other value at 0. Deltas read before the
        // first absolute record build on these starting values.
        t.rbt = 99;

        int k = 0;
        while (k < profileData.length) {
            // Two-byte delta: the tank change comes from the first byte's low 7 bits, and the
            // depth change from the second byte as a signed byte (-128 to 127). One sample is then
            // emitted.
            if ((profileData[k] & ~0x7F) == DELTA_TANK_DEPTH) { // DELTA_TANK, DEPTH
                checkLength(k, 2);
                t.tank += ByteUtils.ByteToS7(profileData[k]);
                t.depth += (profileData[k + 1]);
                step(t, 1);
                k += 2;
            } else if ((profileData[k] & ~0x3F) == DELTA_RBT) { // DELTA_RBT
                t.rbt += ByteUtils.ByteToS6(profileData[k]);
                k += 1;
            } else if ((profileData[k] & ~0x1F) == DELTA_WATER) { // DELTA_WATER
                t.water += ByteUtils.ByteToS5(profileData[k]);
                k += 1;
            } else if ((profileData[k] & ~0x0F) == LARGE_TANK) { // LARGE_TANK
                // Large deltas need two bytes. Only LARGE_DEPTH emits a sample, so tank and water
                // changes first show up in the next sample that is emitted.
                checkLength(k, 2);
                t.tank += ByteUtils.ByteToS12(new byte[]{profileData[k],
                        profileData[k + 1]});
                k += 2;
            } else if ((profileData[k] & ~0x07) == LARGE_DEPTH) { // LARGE_DEPTH
                checkLength(k, 2);
                t.depth += ByteUtils.ByteToS11(new byte[]{profileData[k],
                        profileData[k + 1]});
                step(t, 1);
                k += 2;
            } else if ((profileData[k] & ~0x03) == LARGE_WATER) { // LARGE_WATER
                checkLength(k, 2);
                t.water += ByteUtils.ByteToS10(new byte[]{profileData[k],
                        profileData[k + 1]});
                k += 2;
            } else if ((profileData[k] & ~0x01) == ALARMS) { // ALARMS
                checkLength(k, 2);
                // The alarm keeps the low 6 bits of the second byte. It carries into every later
                // sample until the next alarms record.
                t.alarm = profileData[k + 1] & 0x3F;
                k += 2;
            } else if (profileData[k] == TIME_INFO) { // TIME_INFO
                checkLength(k, 2);
                // The count is unsigned, from 0 to 255, and the current state is repeated that
                // many times. For example, 3 adds three identical samples covering 12 seconds, and
                // 0 adds nothing.
                int cnt = ByteUtils.ByteToU8(profileData[k + 1]);
                step(t, cnt);
                k += 2;
            } else if (profileData[k] == ABS_DEPTH[0]) { // absolute values
                checkLength(k, 2);
                // Absolute depth, tank and water records take 4 bytes, with byte k+3 passed to
                // ByteToS16 ahead of byte k+2, and only depth emits a sample. Absolute remaining
                // bottom time takes 3 bytes and uses the third byte as a signed byte.
                if ((profileData[k + 1] & ~0x7F) == ABS_DEPTH[1]) {
                    checkLength(k, 4);
                    t.depth = ByteUtils.ByteToS16(new byte[]{profileData[k + 3], profileData[k + 2]});
                    step(t, 1);
                    k += 4;
                } else if ((profileData[k + 1] & ~0x3F) == ABS_TANK[1]) {
                    checkLength(k, 4);
                    t.tank = ByteUtils.ByteToS16(new byte[]{profileData[k + 3], profileData[k + 2]});
                    k += 4;
                } else if ((profileData[k + 1] & ~0x1F) == ABS_WATER[1]) {
                    checkLength(k, 4);
                    t.water = ByteUtils.ByteToS16(new byte[]{profileData[k + 3], profileData[k + 2]});
                    k += 4;
                } else if ((profileData[k + 1] & ~0x0F) == ABS_RBT[1]) {
                    checkLength(k, 3);
                    t.rbt = profileData[k + 2];
                    k += 3;
                } else {
                    throw new ProfileReaderException("Byte " + k + " of " + profileData.length + ": Error in reading the profile data");
                }
            } else {
                // Decoding stops at the first unknown record, and the message names its position.
                // Samples added before that point stay in the lists.
                throw new ProfileReaderException("Byte " + k + " of " + profileData.length + ": Error in reading the profile data");
            }
        }
    }

    /**
     * This throws when fewer than count bytes remain from position k. For example, with a length
     * of 10, k of 9 and count of 2, 11 > 10 throws.
     */
    private void checkLength(final int k, final int count) throws ProfileReaderException {
        if (k + count > profileData.length) {
            throw new ProfileReaderException("Byte " + k + " of " + profileData.length + ": Error in reading the profile data");
        }
    }

    /**
     * Running state of the decoder. Each record updates it, and step copies it into the lists.
     */
    private class Trend {
        int depth = 0;
        int tank = 0;
        int rbt = 0;
        int water = 0;
        int alarm = 0;
    }

    /**
     * Appends the current state count times to all five lists, so they stay the same length. Alarm
     * is stored as a byte, which holds all its values because ALARMS keeps only 6 bits. Remaining
     * bottom time is cast to short.
     */
    private void step(final Trend t, final int count) {

        for (int i = 0; i < count; i++) {
            depthTrend.add(t.depth);
            waterTempTrend.add(t.water);
            alarmTrend.add((byte) t.alarm);
            tankTrend.add(t.tank);
            rbtTrend.add((short) t.rbt);
        }
    }

}
