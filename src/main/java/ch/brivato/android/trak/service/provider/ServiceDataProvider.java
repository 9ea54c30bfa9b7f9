/*
 * Answers ServiceData from the master data service when one was given, and otherwise builds
 * detached entities on the spot with the same names, and symbols for units. Every getter checks
 * for null on each call, so fallback objects are new every time and never cached. getCurrentPerson
 * does the same with the user service, falling back to a placeholder person.
 */
package ch.brivato.android.trak.service.provider;

import ch.brivato.android.trak.service.UserService;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.AltitudeType;
import ch.brivato.cplib.persistence.entity.DiveModeType;
import ch.brivato.cplib.persistence.entity.Person;
import ch.brivato.cplib.persistence.entity.Uom;

public class ServiceDataProvider implements ServiceData {

    private MasterDataService masterDataService;
    private UserService userService;

    /**
     * Either argument may be null; a null service makes the matching getters return fallback
     * objects.
     */
    public ServiceDataProvider(MasterDataService masterDataService, UserService userService) {
        this.masterDataService = masterDataService;
        this.userService = userService;
    }

    @Override
    public Uom getMeter() {
        // With master data this returns the stored "Meter" unit; without it, a new Uom("Meter",
        // "m") built for this call only.
        return masterDataService != null ? masterDataService.getUom("Meter") : new Uom("Meter", "m");
    }

    @Override
    public Uom getBar() {
        return masterDataService != null ? masterDataService.getUom("Bar") : new Uom("Bar", "bar");
    }

    @Override
    public Uom getCelsius() {
        return masterDataService != null ? masterDataService.getUom("Degree Celsius") : new Uom("Degree Celsius", "°C");
    }

    @Override
    public Uom getMinutes() {
        return masterDataService != null ? masterDataService.getUom("Minutes") : new Uom("Minutes", "min");
    }

    @Override
    public Uom getBpm() {
        return masterDataService != null ? masterDataService.getUom("Beats per minutes") : new Uom("Beats per minutes", "bpm");
    }

    @Override
    public Uom getWeight() {
        return masterDataService != null ? masterDataService.getUom("Kilogram") : new Uom("Kilogram", "kg");
    }

    @Override
    public Uom getCalorie() {
        return masterDataService != null ? masterDataService.getUom("Kilo Calorie") : new Uom("Kilo Calorie", "kcal");
    }

    @Override
    public AltitudeType getAltitudeTypeLow() {
        // The fallback altitude type gets 0 for both numeric arguments and the unit from getMeter,
        // which follows the same null rule, so without master data its unit is a fresh object too.
        return masterDataService != null ? masterDataService.getAltitudeType("Low") : new AltitudeType("Low", 0, 0, getMeter());
    }

    @Override
    public AltitudeType getAltitudeTypeMedium() {
        return masterDataService != null ? masterDataService.getAltitudeType("Medium") : new AltitudeType("Medium", 0, 0, getMeter());
    }

    @Override
    public AltitudeType getAltitudeTypeHigh() {
        return masterDataService != null ? masterDataService.getAltitudeType("High") : new AltitudeType("High", 0, 0, getMeter());
    }

    @Override
    public AltitudeType getAltitudeTypeVeryHigh() {
        return masterDataService != null ? masterDataService.getAltitudeType("Very high") : new AltitudeType("Very high", 0, 0, getMeter());
    }

    @Override
    public DiveModeType getDiveModeTypeApnea() {
        return masterDataService != null ? masterDataService.getDiveModeType("Apnea") : new DiveModeType("Apnea");
    }

    @Override
    public DiveModeType getDiveModeTypeGauge() {
        return masterDataService != null ? masterDataService.getDiveModeType("Gauge") : new DiveModeType("Gauge");
    }

    @Override
    public DiveModeType getDiveModeTypeScuba() {
        return masterDataService != null ? masterDataService.getDiveModeType("Scuba") : new DiveModeType("Scuba");
    }

    @Override
    public DiveModeType getDiveModeTypeSwim() {
        return masterDataService != null ? masterDataService.getDiveModeType("Swim") : new DiveModeType("Swim");
    }

    @Override
    public Person getCurrentPerson() {
        // With a user service, this asks getCurrent for the user (the default service loads it on
        // first use) and returns its person; without one, it returns a new placeholder person.
        return userService != null ? userService.getCurrent().getPerson() : new Person("John", "Diver");
    }

    public Uom getUom(String name) {
        return null;
    }
}
