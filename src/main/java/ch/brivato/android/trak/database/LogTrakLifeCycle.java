/*
 * Seeds a newly created database with master data: units of measure with two-way conversions, dive
 * modes, communication types, altitude ranges and visibility levels. onCreate runs the superclass
 * setup, then each creator builds entity objects, stores them through the MasterDataService bean
 * fetched from the injected Config, reads the stored set back and logs each entry. setConfig must
 * be called before onCreate, since every creator looks the service up through config. Units are
 * created first because the altitude types look up the stored Meter unit by name.
 */
package ch.brivato.android.trak.database;

import android.util.Log;

import ch.brivato.android.core.database.DatabaseHelper;
import ch.brivato.android.core.database.DatabaseLifeCycleDefault;
import ch.brivato.android.core.util.Config;
import ch.brivato.android.core.util.ConfigAware;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.AltitudeType;
import ch.brivato.cplib.persistence.entity.CommunicationType;
import ch.brivato.cplib.persistence.entity.DiveModeType;
import ch.brivato.cplib.persistence.entity.Uom;
import ch.brivato.cplib.persistence.entity.UomConversion;
import ch.brivato.cplib.persistence.entity.VisibilityType;

import java.util.ArrayList;
import java.util.Collection;

public class LogTrakLifeCycle extends DatabaseLifeCycleDefault implements ConfigAware {

    private Config config;

    @Override
    public Config getConfig() {
        return config;
    }

    @Override
    public void setConfig(Config config) {
        this.config = config;
    }

    @Override
    public void onCreate(DatabaseHelper helper) {
        super.onCreate(helper);

        createUoms();
        createDiveModes();
        createCommunicationTypes();
        createAltitudeTypes();
        createVisibilityTypes();
    }

    private void createAltitudeTypes() {
        MasterDataService mds = (MasterDataService) config.getBean("masterDataService");
        Uom m = mds.getUom("Meter");

        Collection<AltitudeType> altitudeTypes = new ArrayList<>();
        // Ranges are in meters, and adjacent types share a boundary value, so 850 is both the max
        // of Low and the min of Medium.
        altitudeTypes.add(new AltitudeType("Low", 0, 850, m));
        altitudeTypes.add(new AltitudeType("Medium", 850, 1650, m));
        altitudeTypes.add(new AltitudeType("High", 1650, 2650, m));
        altitudeTypes.add(new AltitudeType("Very high", 2650, 4000, m));
        mds.updateAltitudeTypes(altitudeTypes);

        // The log lines show what the service returns after the update, not the local list.
        Collection<AltitudeType> altitudeTypes2 = mds.getAltitudeTypes();

        for (AltitudeType type : altitudeTypes2) {
            // A stored range logs as, for example, "Created altitude type: Low [0 - 850m]".
            String msg = "Created altitude type: " + type.getName() + " [" + type.getMin() + " - " + type.getMax() + type.getUom().getSymbol() + "]";
            Log.d(getClass().getName(), msg);
        }
    }

    private void createCommunicationTypes() {
        Collection<CommunicationType> communicationTypes = new ArrayList<>();
        communicationTypes.add(new CommunicationType("Email"));
        communicationTypes.add(new CommunicationType("Phone"));

        MasterDataService mds = (MasterDataService) config.getBean("masterDataService");
        mds.updateCommunicationTypes(communicationTypes);
        Collection<CommunicationType> communicationTypes2 = mds.getCommunicationTypes();

        for (CommunicationType type : communicationTypes2) {
            String msg = "Created communication type: " + type.getName();
            Log.d(getClass().getName(), msg);
        }
    }

    private void createVisibilityTypes() {
        Collection<VisibilityType> visibilityTypes = new ArrayList<>();

        visibilityTypes.add(new VisibilityType("Muddy"));
        visibilityTypes.add(new VisibilityType("No"));
        visibilityTypes.add(new VisibilityType("Poor"));
        visibilityTypes.add(new VisibilityType("Fair"));
        visibilityTypes.add(new VisibilityType("Good"));
        visibilityTypes.add(new VisibilityType("Great"));

        MasterDataService mds = (MasterDataService) config.getBean("masterDataService");
        mds.updateVisibilityType(visibilityTypes);

        Collection<VisibilityType> visibilityTypes2 = mds.getVisibilityTypes();

        for (VisibilityType type : visibilityTypes2) {
            String msg = "Created visibilty type: " + type.getName();
            Log.d(getClass().getName(), msg);
        }
    }

    private void createDiveModes() {
        Collection<DiveModeType> diveModes = new ArrayList<>();
        diveModes.add(new DiveModeType("Apnea"));
        diveModes.add(new DiveModeType("Gauge"));
        diveModes.add(new DiveModeType("Scuba"));
        diveModes.add(new DiveModeType("Swim"));
        MasterDataService mds = (MasterDataService) config.getBean("masterDataService");

        mds.updateDiveModeTypes(diveModes);

        Collection<DiveModeType> diveModes2 = mds.getDiveModeTypes();
        for (DiveModeType type : diveModes2) {
            String msg = "Created dive mode type: " + type.getName();
            Log.d(getClass().getName(), msg);
        }
    }

    private void createUoms() {
        // Each pair stores both units and a conversion in each direction, the second factor being
        // the reciprocal: Meter to Feet uses 3.28084, and Feet to Meter uses 1/3.28084, about
        // 0.3048.
        createUomPair("Meter", "m", "Feet", "ft", 3.28084);
        // A conversion holds a single factor with no offset, so this pair stores 33.8 one way and
        // 1/33.8, about 0.0296, the other.
        createUomPair("Degree Celsius", "\u00B0C", "Degree Fahrenheit", "\u00B0F", 33.8);
        createUomPair("Liter", "l", "Cubic Feet", "cft", 0.035315);
        createUomPair("Kilogram", "kg", "Pound", "lbs", 2.20462262);
        // Feet Inch reuses the symbol ft of Feet; the lookups in this class go by name, so the two
        // do not collide here.
        createUomPair("Centimeter", "cm", "Feet Inch", "ft", 0.0328084);
        // Single units are stored without any conversions.
        createUom("Minutes", "min");
        createUom("Seconds", "sec");
        createUom("Beats per minutes", "bpm");
        createUom("Kilo Calorie", "kcal");


        // Bar -> PSI
        createUomPair("Bar", "bar", "Pound-force per square inch", "psi", 14.5037738);

        MasterDataService mds = (MasterDataService) config.getBean("masterDataService");
        Collection<Uom> uoms = mds.getUoms();

        for (Uom uom : uoms) {
            // Conversions are appended without a separator; for Meter the line reads "Created uom:
            // Meter (m) with conversions: [1m == 3.28084ft]".
            String msg = "Created uom: " + uom.getName() + " (" + uom.getSymbol() + ") with conversions: [";

            for (UomConversion conversion : uom.getConversions()) {
                msg += "1" + conversion.getSource().getSymbol() + " == " + conversion.getFactor() + conversion.getTarget().getSymbol();
            }

            msg += "]";
            Log.d(getClass().getName(), msg);
        }
    }

    private void createUom(String name, String symbol) {
        Uom uom1 = new Uom(name, symbol);
        ((MasterDataService) config.getBean("masterDataService")).updateUom(uom1);
    }

    /**
     * Both units are saved before the conversions are built, and each is saved again once its
     * conversion is attached. A factor of 0 would give an inverse of Infinity.
     */
    private void createUomPair(String name1, String symbol1, String name2, String symbol2, double factor) {
        MasterDataService mds = (MasterDataService) config.getBean("masterDataService");

        Uom uom1 = new Uom(name1, symbol1);
        mds.updateUom(uom1);
        Uom uom2 = new Uom(name2, symbol2);
        mds.updateUom(uom2);

        UomConversion conversion1 = new UomConversion(uom1, uom2, factor);
        uom1.addToConversions(conversion1);
        mds.updateUom(uom1);

        UomConversion conversion2 = new UomConversion(uom2, uom1, 1 / factor);
        uom2.addToConversions(conversion2);
        mds.updateUom(uom2);
    }
}
