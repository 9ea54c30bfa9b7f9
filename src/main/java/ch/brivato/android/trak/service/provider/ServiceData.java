/*
 * Declares named lookups for fixed units of measure, altitude types and dive mode types, plus the
 * current user's person. ServiceDataProvider answers them from the master data and user services.
 */
package ch.brivato.android.trak.service.provider;

import ch.brivato.cplib.persistence.entity.AltitudeType;
import ch.brivato.cplib.persistence.entity.DiveModeType;
import ch.brivato.cplib.persistence.entity.Person;
import ch.brivato.cplib.persistence.entity.Uom;

public interface ServiceData {

    public Uom getMeter();
    public Uom getBar();
    public Uom getCelsius();
    public Uom getMinutes();
    public Uom getBpm();
    public Uom getWeight();
    public Uom getCalorie();

    /**
     * The four altitude types run from low to very high; each getter returns one fixed entry and
     * takes no name.
     */
    public AltitudeType getAltitudeTypeLow();
    public AltitudeType getAltitudeTypeMedium();
    public AltitudeType getAltitudeTypeHigh();
    public AltitudeType getAltitudeTypeVeryHigh();

    public DiveModeType getDiveModeTypeApnea();
    public DiveModeType getDiveModeTypeGauge();
    public DiveModeType getDiveModeTypeScuba();
    public DiveModeType getDiveModeTypeSwim();

    public Person getCurrentPerson();
}
