/*
 * Holds one dive computer's settings block: identity, type and version, settings words, per-tank
 * values for tanks T1 to T3 (mixes, ppO2 limits, pairing addresses, delete-pairing flags) and
 * reserve levels. Most accessors store and return their field unchanged. The He mix getters and
 * the tank state getters instead decode a tank byte whose top bit is an off flag and whose low
 * seven bits hold the mix value. The setters store the raw byte, flag included, so a value read
 * back from a He getter can differ from what was set.
 */
package ch.brivato.cplib.persistence.entity;

public class DcSettings extends EntityObject
{
	/* ---- Tank ---------------------------------------- */
	private static final byte TANK_OFF_MASK = (byte) 0x80;
	/**
	 * Keeps the low seven bits, e.g. 0x95 & 0x7F gives 0x15, which is 21.
	 */
	private static final byte TANK_MIX_MASK = (byte) 0x7F;

	protected long deviceID;
	protected long timeCounter;
	protected int ppO2MaxLimit;
	protected int pairingAddressT1;
	protected int pairingAddressT2;
	protected int pairingAddressT3;
	protected int ppO2MaxT1;
	protected int ppO2MaxT2;
	protected int ppO2MaxT3;
	protected int ppO2MinT1;
	protected int ppO2MinT2;
	protected int ppO2MinT3;
	protected long settings1;
	protected long settings3;
	protected long settings2;
	protected int tankReserve;
	protected byte brightness;
	protected int tankHalf;
	protected long constClrSettings1;
	protected long constSetSettings3;
	protected long constClrSettings3;
	protected long featureSet;
	protected byte dcType;
	protected byte softwareVersion;
	protected int timeZoneOffset;
	protected byte mbLevel;
	protected byte o2MixT1;
	protected byte heMixT1;
	protected byte o2MixT2;
	protected byte heMixT2;
	protected byte o2MixT3;
	protected byte heMixT3;
	protected int ambientPressure;

	protected boolean deletePairingT1;
	protected boolean deletePairingT2;
	protected boolean deletePairingT3;
	
	public byte getMbLevel()
	{
		return mbLevel;
	}

	public void setMbLevel(byte mbLevel)
	{
		this.mbLevel = mbLevel;
	}

	/**
	 * The settings words are kept as whole numbers; no bit within them is decoded or checked here.
	 */
	public long getSettings1()
	{
		return settings1;
	}

	public void setSettings1(long settings1)
	{
		this.settings1 = settings1;
	}
	
	public long getSettings2()
	{
		return settings2;
	}

	public void setSettings2(long settings2)
	{
		this.settings2 = settings2;
	}
	
	public long getSettings3()
	{
		return settings3;
	}

	public void setSettings3(long settings3)
	{
		this.settings3 = settings3;
	}
	
	/**
	 * The const set and clear words are only stored here; nothing in this class applies them to
	 * settings1 or settings3.
	 */
	public long getConstClrSettings1()
	{
		return constClrSettings1;
	}

	public void setConstClrSettings1(long constClrSettings1)
	{
		this.constClrSettings1 = constClrSettings1;
	}

	public long getConstSetSettings3()
	{
		return constSetSettings3;
	}

	public void setConstSetSettings3(long constSetSettings3)
	{
		this.constSetSettings3 = constSetSettings3;
	}

	public long getConstClrSettings3()
	{
		return constClrSettings3;
	}

	public void setConstClrSettings3(long constClrSettings3)
	{
		this.constClrSettings3 = constClrSettings3;
	}

	public long getFeatureSet()
	{
		return featureSet;
	}

	public void setFeatureSet(long featureSet)
	{
		this.featureSet = featureSet;
	}

	/**
	 * Exposes the timeCounter field under a different name; the value is stored as given.
	 */
	public long getInternTimeCounter()
	{
		return timeCounter;
	}

	public void setInternTimeCounter(long timeCounter)
	{
		this.timeCounter = timeCounter;
	}

	public int getPpO2MaxLimit()
	{
		return ppO2MaxLimit;
	}

	public void setPpO2MaxLimit(int ppO2MaxLimit)
	{
		this.ppO2MaxLimit = ppO2MaxLimit;
	}

	public int getPpO2MaxT1()
	{
		return ppO2MaxT1;
	}

	public void setPpO2MaxT1(int ppO2MaxT1)
	{
		this.ppO2MaxT1 = ppO2MaxT1;
	}

	/**
	 * Returned raw, unlike the He getters, so the top bit is included if it was stored.
	 */
	public byte getO2MixT1()
	{
		return o2MixT1;
	}

	public void setO2MixT1(byte o2MixT1)
	{
		this.o2MixT1 = o2MixT1;
	}

	/**
	 * Reads the flag from heMixT1. Both operands widen to int with sign extension, so for a stored
	 * 0x95 (-107) the mask test gives -128, equal to TANK_OFF_MASK, and the result is false; for
	 * 0x15 the test gives 0 and 21 > 0, so true; a stored 0 gives false.
	 */
	public boolean getHeStateT1()
	{
		return (heMixT1 & TANK_OFF_MASK) != TANK_OFF_MASK
				&& heMixT1 > 0;
	}

	/**
	 * Strips the off flag, so a stored 0x95 reads back as 21 and a stored 0x15 also reads as 21.
	 */
	public byte getHeMixT1()
	{
		return (byte) (heMixT1 & TANK_MIX_MASK);
	}

	public void setHeMixT1(byte heMixT1)
	{
		this.heMixT1 = heMixT1;
	}

	public int getPpO2MinT1()
	{
		return ppO2MinT1;
	}

	public void setPpO2MinT1(int ppO2MinT1)
	{
		this.ppO2MinT1 = ppO2MinT1;
	}

	public int getPairingAddressT1()
	{
		return pairingAddressT1;
	}

	public void setPairingAddressT1(int pairingAddressT1)
	{
		this.pairingAddressT1 = pairingAddressT1;
	}

	public byte getO2MixT2()
	{
		return o2MixT2;
	}

	public void setO2MixT2(byte o2MixT2)
	{
		this.o2MixT2 = o2MixT2;
	}

	/**
	 * Same decoding as getHeStateT1 but taken from o2MixT2: false when the top bit is set or the
	 * byte is 0.
	 */
	public boolean getT2State()
	{
		return (o2MixT2 & TANK_OFF_MASK) != TANK_OFF_MASK
				&& o2MixT2 > 0;
	}

	/**
	 * Masks the top bit exactly as getHeMixT1 does.
	 */
	public byte getHeMixT2()
	{
		return (byte) (heMixT2 & TANK_MIX_MASK);
	}

	public void setHeMixT2(byte heMixT2)
	{
		this.heMixT2 = heMixT2;
	}

	public int getPpO2MaxT2()
	{
		return ppO2MaxT2;
	}

	public void setPpO2MaxT2(int ppO2MaxT2)
	{
		this.ppO2MaxT2 = ppO2MaxT2;
	}

	public int getPpO2MinT2()
	{
		return ppO2MinT2;
	}

	public void setPpO2MinT2(int ppO2MinT2)
	{
		this.ppO2MinT2 = ppO2MinT2;
	}

	public int getPairingAddressT2()
	{
		return pairingAddressT2;
	}

	public void setPairingAddressT2(int pairingAddressT2)
	{
		this.pairingAddressT2 = pairingAddressT2;
	}

	public byte getO2MixT3()
	{
		return o2MixT3;
	}

	public void setO2MixT3(byte o2MixT3)
	{
		this.o2MixT3 = o2MixT3;
	}

	/**
	 * Same rule as getT2State, applied to o2MixT3.
	 */
	public boolean getT3State()
	{
		return (o2MixT3 & TANK_OFF_MASK) != TANK_OFF_MASK
				&& o2MixT3 > 0;
	}

	/**
	 * Masks the top bit exactly as getHeMixT1 does.
	 */
	public byte getHeMixT3()
	{
		return (byte) (heMixT3 & TANK_MIX_MASK);
	}

	public void setHeMixT3(byte heMixT3)
	{
		this.heMixT3 = heMixT3;
	}

	public int getPpO2MaxT3()
	{
		return ppO2MaxT3;
	}

	public void setPpO2MaxT3(int ppO2MaxT3)
	{
		this.ppO2MaxT3 = ppO2MaxT3;
	}

	public int getPpO2MinT3()
	{
		return ppO2MinT3;
	}

	public void setPpO2MinT3(int ppO2MinT3)
	{
		this.ppO2MinT3 = ppO2MinT3;
	}

	public int getPairingAddressT3()
	{
		return pairingAddressT3;
	}

	public void setPairingAddressT3(int pairingAddressT3)
	{
		this.pairingAddressT3 = pairingAddressT3;
	}

	public int getTankReserve()
	{
		return tankReserve;
	}

	public void setTankReserve(int tankReserve)
	{
		this.tankReserve = tankReserve;
	}

	public byte getBrightness()
	{
		return brightness;
	}

	public void setBrightness(byte brightness)
	{
		this.brightness = brightness;
	}

	public int getTankHalf()
	{
		return tankHalf;
	}

	public void setTankHalf(int tankHalf)
	{
		this.tankHalf = tankHalf;
	}

	public byte getDcType()
	{
		return dcType;
	}

	public void setDcType(byte dcType)
	{
		this.dcType = dcType;
	}

	public byte getSoftwareVersion()
	{
		return softwareVersion;
	}

	public void setSoftwareVersion(byte softwareVersion)
	{
		this.softwareVersion = softwareVersion;
	}

	public int getTimeZoneOffset()
	{
		return timeZoneOffset;
	}

	public void setTimeZoneOffset(int timeZoneOffset)
	{
		this.timeZoneOffset = timeZoneOffset;
	}

	/**
	 * Stored unchanged; unlike Device.deviceId, no uniqueness is enforced here.
	 */
	public long getDeviceID()
	{
		return deviceID;
	}

	public void setDeviceID(long deviceID)
	{
		this.deviceID = deviceID;
	}

	/**
	 * The delete flags are separate fields and are not derived from or cleared with the pairing
	 * addresses.
	 */
	public boolean isDeletePairingT1() {
		return deletePairingT1;
	}

	public void setDeletePairingT1(boolean deletePairingT1) {
		this.deletePairingT1 = deletePairingT1;
	}

	public boolean isDeletePairingT2() {
		return deletePairingT2;
	}

	public void setDeletePairingT2(boolean deletePairingT2) {
		this.deletePairingT2 = deletePairingT2;
	}

	public boolean isDeletePairingT3() {
		return deletePairingT3;
	}

	public void setDeletePairingT3(boolean deletePairingT3) {
		this.deletePairingT3 = deletePairingT3;
	}

	/**
	 * @return the ambientPressure
	 */
	public int getAmbientPressure() {
		return ambientPressure;
	}

	/**
	 * @param ambientPressure the ambientPressure to set
	 */
	public void setAmbientPressure(int ambientPressure) {
		this.ambientPressure = ambientPressure;
	}
}
