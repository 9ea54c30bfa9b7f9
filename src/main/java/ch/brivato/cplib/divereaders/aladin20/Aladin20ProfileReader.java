/*
 * Decodes an Aladin 2.0 profile byte stream into parallel per-sample series: depth, water
 * temperature, two alarm fields and tank used. initTrends walks the inherited profileData record
 * by record and keeps a running Trend state, which depth and water records change either by a
 * delta or by an absolute value. Only depth records and time records emit samples. They do so
 * through step, which appends the current state to all five lists at once so their indexes stay
 * aligned. The getters then turn these lists into dated parameters spaced 4 seconds apart, or into
 * byte arrays.
 */
package ch.brivato.cplib.divereaders.aladin20;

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

public class Aladin20ProfileReader extends DiveProfileReader {
    
    /**
     * Record prefixes, with the shortest prefix and longest payload first: 0 for 7-bit depth
     * deltas, 10 for 6-bit water deltas, 110 for time, 1110 for alarms, then 11110, 111110,
     * 1111110 and 0xFE for the multi-byte forms.
     */
    private byte DELTA_DEPTH = (byte)0x00;
    private byte DELTA_WATER = (byte)0x80;
    private byte TIME_INFO   = (byte)0xC0;
    private byte DELTA_ALARM = (byte)0xE0;
    private byte LARGE_DEPTH = (byte)0xF0;
    private byte LARGE_WATER = (byte)0xF8;
    private byte ABS_DEPTH   = (byte)0xFC;
    private byte ABS_WATER   = (byte)0xFE;
    /**
     * Marks a 0xFF byte followed by a payload byte whose top bit is clear.
     */
    private byte[] ALL_ALARMS   = {(byte)0xFF, (byte)0x00};

    /**
     * Only step appends to these lists, and it appends to all five together, so they always have
     * the same length.
     */
    private List<Integer> depthTrend = new ArrayList<Integer>();
    private List<Integer> waterTempTrend = new ArrayList<Integer>();
    private List<Byte> alarmTrend = new ArrayList<Byte>();
    private List<Byte> alarmTrend2 = new ArrayList<Byte>();
    private List<Byte> tankUsedTrend = new ArrayList<Byte>();

    /**
     * Constructor
     */
    public Aladin20ProfileReader() {
        super();
    }

    /**
     * 
     * @return Collection<DepthTrendParam>
     */
    public Collection<DepthTrendParam> getDepthTrend(Date startDate, Uom uom, int diveSettings) {
        // Depths are taken relative to the first sample and scaled by 2/100, so a raw value 250
        // above the first gives 5.0 before the salt-water adjustment; an empty series gives an
        // empty collection.
        Collection<DepthTrendParam>trend = new ArrayList<DepthTrendParam>();
        Date date = startDate;
        for(int i = 0; i < depthTrend.size(); i++) {
            DepthTrendParam depth = new DepthTrendParam(date, TCUtils.adjustSaltwater((float)(depthTrend.get(i)-depthTrend.get(0))*2/100F, diveSettings), uom);
            trend.add(depth);
            
            // Each sample is dated 4 seconds after the previous one.
            date = new Date(date.getTime() + 4000);
        }
        return trend;
    }
    
    /**
     * 
     * @return Collection<TempTrendParam>
     */
    public Collection<TempTrendParam> getWaterTempTrend(Date startDate, Uom uom) {
        Collection<TempTrendParam>trend = new ArrayList<TempTrendParam>();
        Date date = startDate;
        for(int i = 0; i < waterTempTrend.size(); i++) {
            // Raw water values are multiplied by 4 and divided by 10, so 50 gives 20.0; unlike
            // depth, these are absolute and not relative to the first sample.
            TempTrendParam temp = new TempTrendParam(date, (float)(waterTempTrend.get(i)*4)/10F, uom);
            trend.add(temp);
            
            date = new Date(date.getTime() + 4000);
        }
        return trend;
    }

    /**
     * Each index matches the same sample index in the depth and water trends.
     */
    public byte[] getAlarmTrend() {
        byte[] alarms = new byte[alarmTrend.size()];
        for(int i = 0; i < alarms.length; i++) {
            alarms[i] = (byte)alarmTrend.get(i);
        }
        return alarms;
    }

    public byte[] getAlarmTrend2() {
        byte[] alarms = new byte[alarmTrend2.size()];
        for(int i = 0; i < alarms.length; i++) {
            alarms[i] = (byte)alarmTrend2.get(i);
        }
        return alarms;
    }
    
    public byte[] getTankUsedTrend() {
        byte[] tankUsed = new byte[tankUsedTrend.size()];
        for(int i = 0; i < tankUsed.length; i++) {
            tankUsed[i] = (byte)tankUsedTrend.get(i);
        }
        return tankUsed;
    }
    
    /**
     * Running decoder state; each value persists across records until a record of the same kind
     * changes it.
     */
    private class Trend {
        int depth = 0;
        int water = 0;
        int alarm = 0;
        int alarm2 = 0;
        byte tankUsed = 0;
    }

    /* (non-Javadoc)
     * @see ch.brivato.cplib.divereaders.DiveProfileReader#initTrends()
     */
    @Override
    protected void initTrends() throws ProfileReaderException {
        Trend trend = new Trend();
        for(int byteNo = 0; byteNo < profileData.length;) {

            // masks keep the sign extension so they compare against the signed byte constants
            if ((profileData[byteNo] & 0x80) == DELTA_DEPTH) {
                // A 7-bit depth delta adds to the running depth and emits one sample.
                trend.depth = trend.depth + ByteUtils.ByteToS7(profileData[byteNo]);
                step(trend, 1);
            } else if ((profileData[byteNo] & ~0x3F) == DELTA_WATER) {
                // A water record changes the state but emits nothing, so the new value first
                // appears in the next emitted sample.
                trend.water = trend.water + ByteUtils.ByteToS6(profileData[byteNo]);
            } else if ((profileData[byteNo] & ~0x1F) == TIME_INFO) {
                // The low 5 bits give how many samples to emit with the current state, from 0 to
                // 31; for example, 0xC3 emits 3.
                step(trend, (int)profileData[byteNo] & 0x1F);
            } else if ((profileData[byteNo] & ~0x0F) == DELTA_ALARM) {
                // The alarm value is replaced, not accumulated.
                trend.alarm = profileData[byteNo] & 0x0F;
            } else if ((profileData[byteNo] & ~0x07) == LARGE_DEPTH) {
                // For two-byte records, byteNo is moved past the payload here, and the increment
                // at the end of the loop then moves to the next record.
                byte[]bytes = {profileData[byteNo], profileData[byteNo+1]};
                byteNo++;
                trend.depth = trend.depth + ByteUtils.ByteToS11(bytes);
                step(trend, 1);
            } else if ((profileData[byteNo] & ~0x03) == LARGE_WATER) {
                byte[]bytes = {profileData[byteNo], profileData[byteNo+1]};
                byteNo++;
                trend.water = trend.water + ByteUtils.ByteToS10(bytes);
            } else if ((profileData[byteNo] & ~0x01) == ABS_DEPTH) {
                // The two payload bytes go to ByteToS16 in reverse order, and the result replaces
                // the running depth instead of adding to it.
                byte[]bytes = {profileData[byteNo + 2], profileData[byteNo+1]};
                byteNo += 2;
                trend.depth = ByteUtils.ByteToS16(bytes);
                step(trend, 1);
            } else if (profileData[byteNo] == ABS_WATER) {
                byte[]bytes = {profileData[byteNo + 2], profileData[byteNo+1]};
                byteNo += 2;
                trend.water = ByteUtils.ByteToS16(bytes);
            } else if ((profileData[byteNo] == ALL_ALARMS[0]) && ((profileData[byteNo + 1] & 0xFF00) == ALL_ALARMS[1])) {
                byteNo++;
                // alarm2 keeps the low 5 bits, which include bits 3 and 4 that also give tankUsed;
                // a payload of 0x18 gives tankUsed 3.
                trend.alarm2 = profileData[byteNo] & 0x1F;
                trend.tankUsed = (byte)((profileData[byteNo] & 0x18) >>> 3);
            } else {
                // A byte that matches no prefix stops decoding, and samples already appended stay
                // in the lists.
                throw new ProfileReaderException("Byte "+byteNo+" of "+profileData.length+": Error in reading the profile data");
            }
            byteNo++;
        }
    }

    /**
     * Appends the current state steps times to every list; a steps value of 0 adds nothing.
     */
    private void step(Trend trend, int steps) {
        for (int i = 0; i < steps; i++) {
            depthTrend.add(trend.depth);
            waterTempTrend.add(trend.water);
            alarmTrend.add((byte)trend.alarm);
            alarmTrend2.add((byte)trend.alarm2);
            tankUsedTrend.add(trend.tankUsed);
        }
    }
}
