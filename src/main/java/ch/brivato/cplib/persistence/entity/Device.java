/*
 * A device record keyed by a unique, non-null deviceId and a required DeviceType, which ORMLite
 * loads together with the device, following foreign links up to two levels deep.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

public class Device extends EntityObject {

    @DatabaseField(canBeNull = false, unique = true)
    protected long deviceId;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 2)
    protected DeviceType deviceType;

    /**
     * ORMLite needs this no-argument constructor; the other one passes both values through the
     * setters, which store them unchanged.
     */
    public Device() { }

    public Device(final DeviceType deviceType, final long deviceId) {
        setType(deviceType);
        setDeviceId(deviceId);
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(final long deviceId) {
        this.deviceId = deviceId;
    }

    public DeviceType getType() {
        return deviceType;
    }

    public void setType(final DeviceType deviceType) {
        this.deviceType = deviceType;
    }

}
