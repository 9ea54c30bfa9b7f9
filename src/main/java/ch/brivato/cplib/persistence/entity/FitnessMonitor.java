package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Fitness monitor entity object for fitness parameters.
 */
public class FitnessMonitor extends AbstractMonitor {
    /**
     * Calories spent in activity.
     */
    @DatabaseField
    protected short calorie;
    /**
     * Unit of calorie parameter.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    protected Uom calorieUom;
    
    /**
     * Stored as a short, so values must fit -32768 to 32767. The unit is loaded with the monitor,
     * but the unit's own references are not.
     */
    public short getCalorie() {
        return calorie;
    }
    public void setCalorie(short calorie) {
        this.calorie = calorie;
    }
    public Uom getCalorieUom() {
        return calorieUom;
    }
    public void setCalorieUom(Uom calorieUom) {
        this.calorieUom = calorieUom;
    }
}
