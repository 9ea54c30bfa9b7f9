package ch.brivato.cplib.persistence.entities;

/**
 * Implements HeartRate and the ApneaDive interface. The interface is written fully qualified
 * because the nested class ApneaDive below has the same simple name.
 */
public class GalileoNoAirDive extends SmartProDive implements HeartRate, ch.brivato.cplib.persistence.entities.ApneaDive {

    /**
     * A byte, so only -128..127 can be held.
     */
    private byte utcDifference;
    private short repetitiveNo;
    private short batteryQuality;
    private int avgDepth;
    private short maxTemp;
    private short airTemp;
    /**
     * Heart-rate summary values are shorts and satisfy the HeartRate interface.
     */
    private short avgHeartRt;
    private short setMaxHeartRt;
    private short maxHeartRt;
    private short minHeartRt;
    private short finalMBLevel;
    private short safetyStopTimer;
    private short ascentSpeed;
    private short baseHeartRt;
    private int timeLimit;
    /**
     * Distinct from any settings field in a superclass or subclass. Galileo16TissDive keeps a
     * separate settings3.
     */
    private long settings2;
    private long featureSet;
    private short decoTemp;
    private short galileoType;
    /**
     * All trend arrays start as null. Getters return the stored reference and setters keep the
     * caller's array, so both sides share it.
     */
    private byte[] alarmTrend2 = null;
    private byte[] alarmTrend3 = null;
    private short[] heartTrend = null;
    private short[] compassTrend = null;
    private short[] skinTrend = null;

    public GalileoNoAirDive() {
        super();
    }

    /**
     * @return the utcDifference
     */
    public byte getUtcDifference() {
        return utcDifference;
    }

    /**
     * @param utcDifference
     *            the utcDifference to set
     */
    public void setUtcDifference(byte utcDifference) {
        this.utcDifference = utcDifference;
    }

    /**
     * @return the repetitiveNo
     */
    public short getRepetitiveNo() {
        return repetitiveNo;
    }

    /**
     * @param repetitiveNo
     *            the repetitiveNo to set
     */
    public void setRepetitiveNo(short repetitiveNo) {
        this.repetitiveNo = repetitiveNo;
    }

    /**
     * @return the batteryQuality
     */
    public short getBatteryQuality() {
        return batteryQuality;
    }

    /**
     * @param batteryQuality
     *            the batteryQuality to set
     */
    public void setBatteryQuality(short batteryQuality) {
        this.batteryQuality = batteryQuality;
    }

    /**
     * @return the avgDepth
     */
    public int getAvgDepth() {
        return avgDepth;
    }

    /**
     * @param avgDepth
     *            the avgDepth to set
     */
    public void setAvgDepth(int avgDepth) {
        this.avgDepth = avgDepth;
    }

    /**
     * @return the maxTemp
     */
    public short getMaxTemp() {
        return maxTemp;
    }

    /**
     * @param maxTemp
     *            the maxTemp to set
     */
    public void setMaxTemp(short maxTemp) {
        this.maxTemp = maxTemp;
    }

    /**
     * @return the airTemp
     */
    public short getAirTemp() {
        return airTemp;
    }

    /**
     * @param airTemp
     *            the airTemp to set
     */
    public void setAirTemp(short airTemp) {
        this.airTemp = airTemp;
    }

    /**
     * @return the avgHeartRt
     */
    @Override
    public short getAvgHeartRt() {
        return avgHeartRt;
    }

    /**
     * @param avgHeartRt
     *            the avgHeartRt to set
     */
    @Override
    public void setAvgHeartRt(short avgHeartRt) {
        this.avgHeartRt = avgHeartRt;
    }

    /**
     * @return the maxHeartRt
     */
    @Override
    public short getMaxHeartRt() {
        return maxHeartRt;
    }

    /**
     * @param maxHeartRt
     *            the maxHeartRt to set
     */
    @Override
    public void setMaxHeartRt(short maxHeartRt) {
        this.maxHeartRt = maxHeartRt;
    }

    /**
     * @return the minHeartRt
     */
    @Override
    public short getMinHeartRt() {
        return minHeartRt;
    }

    /**
     * @param minHeartRt
     *            the minHeartRt to set
     */
    @Override
    public void setMinHeartRt(short minHeartRt) {
        this.minHeartRt = minHeartRt;
    }

    /**
     * @return the finalMBLevel
     */
    public short getFinalMBLevel() {
        return finalMBLevel;
    }

    /**
     * @param finalMBLevel
     *            the finalMBLevel to set
     */
    public void setFinalMBLevel(short finalMBLevel) {
        this.finalMBLevel = finalMBLevel;
    }

    /**
     * @return the safetyStopTimer
     */
    public short getSafetyStopTimer() {
        return safetyStopTimer;
    }

    /**
     * @param safetyStopTimer
     *            the safetyStopTimer to set
     */
    public void setSafetyStopTimer(short safetyStopTimer) {
        this.safetyStopTimer = safetyStopTimer;
    }

    /**
     * @return the ascentSpeed
     */
    public short getAscentSpeed() {
        return ascentSpeed;
    }

    /**
     * @param ascentSpeed
     *            the ascentSpeed to set
     */
    public void setAscentSpeed(short ascentSpeed) {
        this.ascentSpeed = ascentSpeed;
    }

    /**
     * @return the setMaxHeartRt
     */
    @Override
    public short getSetMaxHeartRt() {
        return setMaxHeartRt;
    }

    /**
     * @param setMaxHeartRt
     *            the setMaxHeartRt to set
     */
    @Override
    public void setSetMaxHeartRt(short setMaxHeartRt) {
        this.setMaxHeartRt = setMaxHeartRt;
    }

    /**
     * @return the baseHeartRt
     */
    @Override
    public short getBaseHeartRt() {
        return baseHeartRt;
    }

    /**
     * @param baseHeartRt
     *            the baseHeartRt to set
     */
    @Override
    public void setBaseHeartRt(short baseHeartRt) {
        this.baseHeartRt = baseHeartRt;
    }

    /**
     * @return the timeLimit
     */
    public int getTimeLimit() {
        return timeLimit;
    }

    /**
     * @param timeLimit
     *            the timeLimit to set
     */
    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    /**
     * @return the settings
     */
    public long getSettings2() {
        return settings2;
    }

    /**
     * @param settings
     *            the settings to set
     */
    public void setSettings2(long settings) {
        this.settings2 = settings;
    }

    /**
     * @return the featureSet
     */
    public long getFeatureSet() {
        return featureSet;
    }

    /**
     * @param featureSet
     *            the featureSet to set
     */
    public void setFeatureSet(long featureSet) {
        this.featureSet = featureSet;
    }

    /**
     * @return the decoTemp
     */
    @Override
    public short getDecoTemp() {
        return decoTemp;
    }

    /**
     * @param decoTemp
     *            the decoTemp to set
     */
    @Override
    public void setDecoTemp(short decoTemp) {
        this.decoTemp = decoTemp;
    }

    /**
     * @return the galileoType
     */
    public short getGalileoType() {
        return galileoType;
    }

    /**
     * @param galileoType
     *            the galileoType to set
     */
    public void setGalileoType(short galileoType) {
        this.galileoType = galileoType;
    }

    /**
     * @return the alarmTrend2
     */
    public byte[] getAlarmTrend2() {
        return alarmTrend2;
    }

    /**
     * @param alarmTrend2
     *            the alarmTrend2 to set
     */
    public void setAlarmTrend2(byte[] alarmTrend2) {
        this.alarmTrend2 = alarmTrend2;
    }

    /**
     * @return the alarmTrend3
     */
    public byte[] getAlarmTrend3() {
        return alarmTrend3;
    }

    /**
     * @param alarmTrend3
     *            the alarmTrend3 to set
     */
    public void setAlarmTrend3(byte[] alarmTrend3) {
        this.alarmTrend3 = alarmTrend3;
    }

    /**
     * @return the heartTrend
     */
    @Override
    public short[] getHeartTrend() {
        return heartTrend;
    }

    /**
     * @param heartTrend
     *            the heartTrend to set
     */
    @Override
    public void setHeartTrend(short[] heartTrend) {
        this.heartTrend = heartTrend;
    }

    /**
     * @return the compassTrend
     */
    public short[] getCompassTrend() {
        return compassTrend;
    }

    /**
     * @param compassTrend
     *            the compassTrend to set
     */
    public void setCompassTrend(short[] compassTrend) {
        this.compassTrend = compassTrend;
    }

    /**
     * @return the skinTrend
     */
    public short[] getSkinTrend() {
        return skinTrend;
    }

    /**
     * @param skinTrend
     *            the skinTrend to set
     */
    public void setSkinTrend(short[] skinTrend) {
        this.skinTrend = skinTrend;
    }

    /**
     * {@inheritDoc}
     * 
     * @see ch.brivato.cplib.persistence.entities.ApneaDive#getApneaTrend()
     */
    @Override
    public ch.brivato.cplib.persistence.entities.ApneaDive[] getApneaTrend() {
        return null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see ch.brivato.cplib.persistence.entities.ApneaDive#setApneaTrend(ch.brivato.cplib.persistence.entities.ApneaDive[])
     */
    @Override
    public void setApneaTrend(ch.brivato.cplib.persistence.entities.ApneaDive[] dives) {
    }

    /**
     * A protected inner class with the same fields as ApneaDive.Apnea. It does not implement the
     * ApneaDive interface, so its instances cannot go into getApneaTrend's array.
     */
    protected class ApneaDive {
        short DescentSpeed, AscentSpeed;
        byte HasData;
        byte MaxHR, MinHR, AvgHR;

        ApneaDive() {
            DescentSpeed = 0;
            AscentSpeed = 0;
            HasData = 0;
            MaxHR = MinHR = AvgHR = 0;
        }
    }

}
