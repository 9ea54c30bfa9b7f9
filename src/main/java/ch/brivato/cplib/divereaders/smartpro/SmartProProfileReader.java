/*
 * Decodes a variable-length stream of profile records into parallel depth, water-temperature and
 * alarm sample lists, then turns those lists into timed trend entries and summary values.
 * initTrends walks profileData and keeps running values in a Trend. It calls step to append those
 * values whenever a record emits samples. The public getters only read the lists that initTrends
 * fills, placing samples 4 seconds apart.
 */
package ch.brivato.cplib.divereaders.smartpro;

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

public class SmartProProfileReader extends DiveProfileReader {

	/**
	 * Each constant is a record prefix matched against the lead byte after its payload bits are
	 * masked off. The prefixes are disjoint, so a lead byte matches at most one branch, and 0xff
	 * matches none and throws.
	 */
	private byte DELTA_DEPTH = (byte) 0x00; // 0x00
	private byte DELTA_WATER_TEMP = (byte) 0x80; // 0x80
	private byte TIME_INFO = (byte) 0xc0; // 0xc0
	private byte ALARM = (byte) 0xe0;
	private byte LARGE_DELTA_DEPTH = (byte) 0xf0;
	private byte LARGE_DELTA_WATER_TEMP = (byte) 0xf8;
	private byte ABS_DEPTH = (byte) 0xfc;
	private byte ABS_WATER_TEMP = (byte) 0xfe;

	/**
	 * Returns the depth trend in meter
	 * 
	 * @param startTime
	 * @param u
	 * @param diveSettings
	 * @return depth-trend
	 */
	public Collection<DepthTrendParam> getDepthTrend(Date startTime, Uom u,
			int diveSettings) {
		Collection<DepthTrendParam> ret = new ArrayList<DepthTrendParam>();
		// An empty list gives an empty result without reading element 0.
		for (int i = 0; i < depthTrend.size(); i++) {
			Date d = new Date(startTime.getTime() + i * 4000); // every four
																// seconds
			int elem = depthTrend.get(i) - depthTrend.get(0); // relative to
																// the first
																// sample
			float depth = (elem * 2) / 100f;
			// Raw values count double, so a sample 500 above the first becomes 1000 / 100 = 10.0
			// before the saltwater adjustment.
			depth = (float) TCUtils.adjustSaltwater(depth, diveSettings);
			ret.add(new DepthTrendParam(d, depth, u));
		}
		return ret;
	}

	/**
	 * Returns the average depth in centimetres, each depth trend value taken relative to the first
	 * and doubled as in getDepthTrend
	 * 
	 * @return average depth
	 */
	public int getAvgDepth() {
		int avg = 0;
		int sum = 0;
		for (int i = 0; i < depthTrend.size(); i++) {
			sum += (depthTrend.get(i) - depthTrend.get(0)) * 2;
		}
		// A sum of zero or less returns 0, which also covers an empty list. Otherwise integer
		// division truncates, so samples 0, 100 and 200 give 600 / 3 = 200.
		if (sum > 0)
			avg = sum / depthTrend.size();
		return avg;
	}

	/**
	 * Returns the water temperature trend in °C
	 * 
	 * @param startTime
	 * @param u
	 * @return water-temperature
	 */
	public Collection<TempTrendParam> getWaterTempTrend(Date startTime, Uom u) {
		Collection<TempTrendParam> ret = new ArrayList<TempTrendParam>();
		for (int i = 0; i < waterTempTrend.size(); i++) {
			Date d = new Date(startTime.getTime() + i * 4000);
			// Each raw unit counts 0.4 degrees, so 55 becomes 220 / 10 = 22.0.
			ret.add(new TempTrendParam(d, (waterTempTrend.get(i) * 4 / 10f), u));
		}
		return ret;
	}

	/**
	 * Returns the highest value of the actual water-temperature trend
	 */
	public double getMaxWaterTemperature() {
		// Because max starts at 0, an empty trend or one whose samples are all below zero returns
		// 0.
		double max = 0d;
		for (int i = 0; i < waterTempTrend.size(); i++) {
			double tmp = (waterTempTrend.get(i) * 4 / 10f);
			if (max < tmp) {
				max = tmp;
			}
		}
		return max;
	}

	public byte[] getAlarmTrend() {
		byte[] bytes = new byte[alarmTrend.size()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = alarmTrend.get(i).byteValue();
		return bytes;
	}

	/**
	 * step appends to all three lists together, so they stay the same length and index i is the
	 * same sample in each. Nothing here clears them, so a second run of initTrends appends to the
	 * existing samples.
	 */
	private List<Integer> depthTrend = new ArrayList<Integer>();
	private List<Integer> waterTempTrend = new ArrayList<Integer>();
	private List<Byte> alarmTrend = new ArrayList<Byte>();

	@Override
	protected void initTrends() throws ProfileReaderException {

		Trend trend = new Trend();
		trend.water = 0;

		// depth_0 keeps the payload of a delta-depth record at position 0. Any later delta-depth
		// record resets it to 0, so it offsets only absolute depths read before the next delta.
		byte depth_0 = (byte) 0x00;
		int i = 0;
		while (i < profileData.length) {
			if ((profileData[i] & ~0x7f) == DELTA_DEPTH) { // 0xxx xxxx
				// A delta-depth record at position 0 emits no sample; anywhere else it adds its
				// signed 7-bit delta and emits one sample.
				if (i != 0) {
					trend.depth += ByteUtils.ByteToS7(profileData[i]);
					step(trend, 1);
					depth_0 = 0;
				} else {
					depth_0 = ByteUtils.ByteToS7(profileData[i]);
				}
				i += 1;
			} else if ((profileData[i] & ~0x3f) == DELTA_WATER_TEMP) { // 10xx xxxx
				// Temperature deltas change the running value but emit no sample; the new value
				// first appears with the next depth or time record.
				trend.water += ByteUtils.ByteToS6(profileData[i]);
				i += 1;
			} else if ((profileData[i] & ~0x1f) == TIME_INFO) { // 110x xxxx
				// Time records repeat the current state for the count in the low five bits, from 0
				// to 31 samples.
				step(trend, (profileData[i] & 0x1f));
				i += 1;
			} else if ((profileData[i] & ~0xf) == ALARM) { // 1110 xxxx
				// Only the low two bits of an alarm record are kept, and they apply to every later
				// sample until the next alarm record.
				trend.alarm = profileData[i] & 3;
				i += 1;
			} else if ((profileData[i] & ~7) == LARGE_DELTA_DEPTH) { // 1111 0xxx
				// Multi-byte records read past profileData[i], so a stream that ends mid-record
				// throws ArrayIndexOutOfBoundsException instead of ProfileReaderException.
				trend.depth += ByteUtils.ByteToS11(new byte[] {
						profileData[i], profileData[i + 1] });
				step(trend, 1);
				i += 2;
			} else if ((profileData[i] & ~3) == LARGE_DELTA_WATER_TEMP) { // 1111 10xx
				trend.water += ByteUtils.ByteToS10(new byte[] {
						profileData[i], profileData[i + 1] });
				i += 2;
			} else if ((profileData[i] & ~1) == ABS_DEPTH) { // 1111 110x
				// the first profile byte is an offset added to absolute depths
				trend.depth = ByteUtils.ByteToS16(new byte[] {
						profileData[i + 2], profileData[i + 1] })
						+ depth_0;
				step(trend, 1);
				// Absolute records pass the byte at i + 2 before the one at i + 1 to ByteToS16,
				// then consume all three bytes.
				i += 3;
			} else if (profileData[i] == ABS_WATER_TEMP) { // 1111 1110
				trend.water = ByteUtils.ByteToS16(new byte[] {
						profileData[i + 2], profileData[i + 1] });
				i += 3;
			} else {
				throw new ProfileReaderException(
						"Error in reading the profile data");
			}

		}

	}

	/**
	 * Carries the running depth, water and alarm values between records, starting from zero.
	 */
	private class Trend {
		public int depth;
		public int water;
		public int alarm;

		Trend() {
			depth = 0;
			water = 0;
			alarm = 0;
		}
	}

	/**
	 * A stepSize of 0 appends nothing.
	 */
	private void step(Trend trend, int stepSize) {
		for (int j = 0; j < stepSize; j++) {
			depthTrend.add(trend.depth);
			waterTempTrend.add(trend.water);
			alarmTrend.add((byte) trend.alarm);
		}
	}

}
