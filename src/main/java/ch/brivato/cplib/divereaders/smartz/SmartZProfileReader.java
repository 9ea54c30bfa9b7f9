/*
 * Decodes the variable-length sample stream in profileData into parallel per-sample lists, then
 * turns those lists into scaled trends for the factory. initTrends walks the bytes and identifies
 * each record by its high-bit prefix. Some records only change the running Trend state, while
 * depth-bearing and time records call step, which appends that state to every list. The lists
 * therefore stay the same length, one entry per sample, and the getters read them by index.
 * Timestamped trends space samples 4000 ms apart from the given start.
 */
package ch.brivato.cplib.divereaders.smartz;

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

public class SmartZProfileReader extends DiveProfileReader{

	/**
	 * These are record prefixes, compared against a byte after the record's payload bits are
	 * masked out. A first byte of 0xFF introduces an absolute record whose kind is set by the
	 * prefix of the second byte.
	 */
	protected byte DELTA_TANK_DEPTH = (byte)0x00;
	protected byte DELTA_RBT = (byte)0x80;
	protected byte DELTA_WATER = (byte)0xC0;
	protected byte LARGE_TANK1 = (byte)0xE0;
	protected byte LARGE_DEPTH = (byte)0xF0;
	protected byte LARGE_WATER = (byte)0xF8;
	protected byte ALARMS = (byte)0xFC;
	protected byte TIME_INFO = (byte)0xFE;
	protected byte[] ABS_DEPTH = {(byte)0xFF, (byte)0x00};
	protected byte[] ABS_WATER = {(byte)0xFF, (byte)0x80};
	protected byte[] ABS_TANK1 = {(byte)0xFF, (byte)0xC0};
	protected byte[] ABS_TANK2 = {(byte)0xFF, (byte)0xE0};
	protected byte[] ABS_TANK3 = {(byte)0xFF, (byte)0xF0};
	protected byte[] ABS_RBT = 	 {(byte)0xFF, (byte)0xF8};

	/**
	 * Only step adds to these lists, so they all grow together.
	 */
	protected List<Integer> depthTrend = new ArrayList<Integer>();
	protected List<Short> rbtTrend = new ArrayList<Short>();
	protected List<Integer> waterTempTrend = new ArrayList<Integer>();
	protected List<Integer> tank1Trend = new ArrayList<Integer>();
	protected List<Byte> alarmTrend = new ArrayList<Byte>();
	protected List<Byte> tankUsedTrend = new ArrayList<Byte>();
    protected List<Byte> alarm3Trend = new ArrayList<Byte>();
	
	public Collection<DepthTrendParam> getDepthTrend(Date date,
			Uom uom, int modeBits) {
		Collection<DepthTrendParam> trend = new ArrayList<DepthTrendParam>();

		Date ts = date;
		for(int i=0; i<depthTrend.size(); i++) {

			// Depth is taken relative to the first sample, doubled and given in centimetres. For
			// example, a first sample of 50 and a later one of 550 give 2*500/100 = 10.0 m before
			// the salt-water adjustment.
			Float depth = (float) TCUtils.adjustSaltwater(2*((depthTrend.get(i)-depthTrend.get(0))/100.0f), modeBits);
			trend.add(new DepthTrendParam(ts, depth, uom));
			
			// Each sample is 4 seconds after the previous one, starting at the dive start.
			ts = new Date(ts.getTime()+4000);
		}
		return trend;
	}

	
	/**
	 * Average depth in centimetres, with the depth trend's offset and doubling. An empty list, or a
	 * sum of 0 or less, returns 0, which also avoids division by zero.
	 */
	public int getAvgDepth() {
	
		int avgDepth =0;
		int sum = 0;
		
		for(int i =0; i< depthTrend.size(); i++){
			sum += 2*(depthTrend.get(i)-depthTrend.get(0));
		}
		if(sum>0){
			// Integer division truncates: samples 100, 300 and 600 give a sum of 0+400+1000 = 1400
			// and an average of 466.
			avgDepth = sum /depthTrend.size();
		}
		return avgDepth;
	}

	
	public short[] getRbtTrend() {
		// The values are copied into a new primitive array, so later list changes don't reach it.
		short[] trend = new short[rbtTrend.size()];
		for(int i=0; i<trend.length; i++) {
			trend[i] = rbtTrend.get(i);
		}
		return trend;
	}

	
	public Collection<TempTrendParam> getWaterTempTrend(Date date,
			Uom uom) {
		Collection<TempTrendParam> trend = new ArrayList<TempTrendParam>();
		
		Date ts = date;
		for(int i=0; i<waterTempTrend.size(); i++) {

			// The raw value times 4 is computed in int before the float division, so raw 65 gives
			// 260/10 = 26.0.
			Float temp = waterTempTrend.get(i)*4/10.0f;
			trend.add(new TempTrendParam(ts, temp, uom));
			
			ts = new Date(ts.getTime()+4000);
		}
		return trend;
	}

	public float getMaxWaterTemperature () {
	
		// Starting from 0 means an empty trend, or one with only negative values, returns 0.
		float maxTemp = 0.0f;
		for(int i=0; i<waterTempTrend.size(); i++) {
			Float temp = waterTempTrend.get(i)*4/10.0f;
			if(maxTemp < temp){
				maxTemp = temp;
			}
		}
		return maxTemp;
	}
	
	public int[] getTank1Trend() {
		int[] trend = new int[tank1Trend.size()];
		for(int i=0; i<trend.length; i++) {
			// Each raw tank unit counts as 250, so raw 8 returns 2000.
			trend[i] = tank1Trend.get(i)*250;
		}
		return trend;
	}

	
	public byte[] getAlarmTrend() {
		byte[] trend = new byte[alarmTrend.size()];
		for(int i=0; i <trend.length; i++) {
			trend[i] = alarmTrend.get(i);
		}
		return trend;
	}

	public byte[] getAlarmTrend3() {
		byte[] trend = new byte[alarm3Trend.size()];
		for(int i=0; i <trend.length; i++) {
			trend[i] = alarm3Trend.get(i);
		}
		return trend;
	}



	/**
	 * Each branch consumes one record and advances i by that record's length. A multi-byte record
	 * that runs past the end of the array raises ArrayIndexOutOfBoundsException. Any byte that
	 * matches no prefix throws ProfileReaderException with its position.
	 */
	@Override
	protected void initTrends() throws ProfileReaderException {
		
		Trend trend = new Trend();
		int i=0;
		while(i<profileData.length) {
			//Deltas
			// delta filling tank1 & depth
			if((profileData[i]&(~0x7F))==DELTA_TANK_DEPTH) {
				trend.tank1 += ByteUtils.ByteToS7(profileData[i]);
				trend.depth += profileData[i+1];
				step(trend, 1);
				i+=2;
			}
			// large filling tank1  
			else if((profileData[i]&(~0x0F))==LARGE_TANK1) {
				trend.tank1 += ByteUtils.ByteToS12(new byte[]{profileData[i], profileData[i+1]});
				i+=2;
			}
			// large depth
			else if((profileData[i]&(~0x07))==LARGE_DEPTH) {
				trend.depth += ByteUtils.ByteToS11(new byte[]{profileData[i], profileData[i+1]});
				step(trend, 1);
				i+=2;
			}
			// delta RBT
			else if((profileData[i]&(~0x3F))==DELTA_RBT) {
				trend.rbt += ByteUtils.ByteToS6(profileData[i]);
				i+=1;
			}
			// large temp
			else if((profileData[i]&(~0x03))==LARGE_WATER) {
				trend.water += ByteUtils.ByteToS10(new byte[]{profileData[i], profileData[i+1]});
				i+=2;
			}
			// delta temp
			else if((profileData[i]&(~0x1F))==DELTA_WATER) {
				trend.water += ByteUtils.ByteToS5(profileData[i]);
				i+=1;
			}
			else if((profileData[i]&(~0x01))==ALARMS) {
				// Alarms are replaced, not accumulated, and step keeps only their low byte.
				trend.alarms = ByteUtils.ByteToS10(new byte[]{profileData[i], profileData[i+1]});
				i+=2;
			}
			// Time info
			else if((profileData[i]&(~0x00))==TIME_INFO) {
				// The unsigned count repeats the current state that many times, so a count of 0
				// adds no sample.
				step(trend, ByteUtils.ByteToU8(profileData[i+1]));
				i+=2;
			}
			// ABS depth
			else if(((profileData[i]&(~0x00))==ABS_DEPTH[0]) && ((profileData[i+1]&(~0x7F))==ABS_DEPTH[1])) {
				trend.depth = ByteUtils.ByteToS16(new byte[]{profileData[i+3],profileData[i+2]});
				step(trend, 1);
				i+=4;
			}
			// ABS temperature
			else if(((profileData[i]&(~0x00))==ABS_DEPTH[0]) && ((profileData[i+1]&(~0x3F))==ABS_WATER[1])) {
				trend.water = ByteUtils.ByteToS16(new byte[]{profileData[i+3],profileData[i+2]});
				i+=4;
			}
			// ABS Tank 1
			else if(((profileData[i]&(~0x00))==ABS_DEPTH[0]) && ((profileData[i+1]&(~0x1F))==ABS_TANK1[1])) {
				trend.tank1 = ByteUtils.ByteToS16(new byte[]{profileData[i+3],profileData[i+2]});
				// In the three absolute tank records, bit 0 of the second byte only ever sets
				// alarms3 bit 2, while bit 1 sets or clears alarms3 bit 1. All three records write
				// tank1 and record 0, 1 or 2 in tankUsed.
				boolean alarmLastApnoe = (profileData[i+1]&0x01)==0x01;
				boolean alarmLast800 = (profileData[i+1]&0x02)==0x02;
				if(alarmLastApnoe) trend.alarms3 |= (1<<2);
				if(alarmLast800) trend.alarms3 |= (1<<1);
				else trend.alarms3 &= ~(1<<1);
				trend.tankUsed = 0;
				i+=4;
			}
			// ABS Tank 2
			else if(((profileData[i]&(~0x00))==ABS_DEPTH[0]) && ((profileData[i+1]&(~0x0F))==ABS_TANK2[1])) {
				if((profileData[i+1]&0x01)==0x01) 
					trend.alarms3 |= (1<<2);
				if((profileData[i+1]&0x02)==0x02) 
					trend.alarms3 |= (1<<1);
				else
					trend.alarms3 &= ~(1<<1);
				trend.tank1 = ByteUtils.ByteToS16(new byte[]{profileData[i+3],profileData[i+2]});
				trend.tankUsed = 1;
				i+=4;
			}
			// ABS Tank 3
			else if(((profileData[i]&(~0x00))==ABS_DEPTH[0]) && ((profileData[i+1]&(~0x07))==ABS_TANK3[1])) {
				if((profileData[i+1]&0x01)==0x01) 
					trend.alarms3 |= (1<<2);
				if((profileData[i+1]&0x02)==0x02) 
					trend.alarms3 |= (1<<1);
				else
					trend.alarms3 &= ~(1<<1);
				trend.tank1 = ByteUtils.ByteToS16(new byte[]{profileData[i+3],profileData[i+2]});
				trend.tankUsed = 2;
				i+=4;
			}
			// ABS RBT
			else if(((profileData[i]&(~0x00))==ABS_DEPTH[0]) && ((profileData[i+1]&(~0x03))==ABS_RBT[1])) {
				// Bit 0 sets or clears alarms3 bit 3. The RBT value is a single unsigned byte, so
				// this record is three bytes long.
				if((byte)((profileData[i+1]&0x01))==0x01) {
					trend.alarms3 |= (1<<3);
				}
				else 
					trend.alarms3 &= ~(1<<3);
				
				trend.rbt = (int)ByteUtils.ByteToU8(profileData[i+2]);
				i+=3;
			}
			else 
				throw new ProfileReaderException("Byte "+i+" of "+profileData.length+": " +
						"Error in reading the profile data");
		}
	}
	
	/**
	 * Appends the current state step times to each list, keeping all lists equal in length. The
	 * rbt and alarms values are narrowed to short and byte.
	 */
	protected void step(Trend trend, int step) { 
		for(int i=0; i<step; i++) {
			depthTrend.add(trend.depth);
			rbtTrend.add((short)trend.rbt);
			tank1Trend.add(trend.tank1);
			waterTempTrend.add(trend.water);
			alarmTrend.add((byte)trend.alarms);
			alarm3Trend.add(trend.alarms3);
			tankUsedTrend.add(trend.tankUsed);
			
		}
	}
	
	/**
	 * Holds the running decoder state. Its values persist from record to record and start at 0.
	 */
	protected class Trend {
		public int depth = 0;
		public int tank1 = 0;
		public int rbt = 0;
		public int water = 0;
		public int alarms = 0;
		public int tank2 = 0;
		public int tank3 = 0;
		public byte tankUsed = 0;
	    public byte alarms3 = 0;

	}

}
