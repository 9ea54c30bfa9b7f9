/*
 * Upgrades the database schema from version 1 to 2 and back-fills the new data. up first adds
 * person and settings columns with raw ALTER TABLE statements and creates the heart rate, trend,
 * fitness and System tables. It then inserts the new units and the centimeter and feet-inch
 * conversions, and derives heart rate monitors from each dive's stored binary files. Finally it
 * records a System row marked as pending sync. The unit getters read the MasterDataService field
 * set at the start of up, so they return stored units only once up has begun.
 */
package ch.brivato.android.trak.database.migration;

import android.util.Log;

import ch.brivato.android.core.database.AbstractMigration;
import ch.brivato.android.core.database.DatabaseHelper;
import ch.brivato.android.core.util.FileUtils;
import ch.brivato.cplib.divereaders.DiveProfileReader;
import ch.brivato.cplib.divereaders.galileo.GalileoProfileReader;
import ch.brivato.cplib.divereaders.galileo.GalileoReader;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.DiveFile;
import ch.brivato.cplib.persistence.entity.FitnessMonitor;
import ch.brivato.cplib.persistence.entity.HeartRateMonitor;
import ch.brivato.cplib.persistence.entity.HeartRateTrendParam;
import ch.brivato.cplib.persistence.entity.Person;
import ch.brivato.cplib.persistence.entity.Uom;
import ch.brivato.cplib.persistence.entity.UomConversion;
import ch.brivato.cplib.util.DateUtils;
import ch.brivato.cplib.util.TCUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Migration_1_2 extends AbstractMigration {

    public MasterDataService mds;

    public Migration_1_2() {
        super(1, 2);
    }

    @Override
    public void up(DatabaseHelper helper) {
        // Must come first, because the unit getters below fall back to new unsaved Uom objects
        // while mds is null.
        mds = (MasterDataService) getConfig().getBean("masterDataService");

        try {

            // Add new columns to the person and settings tables
            Dao<Person, ?> dao = helper.getDao(Person.class);


            List<String> statements = new ArrayList<String>();
            statements.add("ALTER TABLE `person` ADD COLUMN bodyWeight DOUBLE;");
            statements.add("ALTER TABLE `person` ADD COLUMN bodyHeight DOUBLE;");
            statements.add("ALTER TABLE `person` ADD COLUMN birthday LONG;");
            statements.add("ALTER TABLE `person` ADD COLUMN isMale BOOLEAN;");
            statements.add("ALTER TABLE `person` ADD COLUMN bodyWeightUom_id UOM;");
            statements.add("ALTER TABLE `person` ADD COLUMN bodyHeightUom_id UOM;");
            statements.add("ALTER TABLE `settings` ADD COLUMN heightUom_id UOM;");

            for (String statement : statements) {
                dao.executeRaw(statement);
            }

            // Create the new tables
            ConnectionSource cs = helper.getConnectionSource();
            TableUtils.createTable(cs, HeartRateMonitor.class);
            TableUtils.createTable(cs, HeartRateTrendParam.class);
            TableUtils.createTable(cs, FitnessMonitor.class);
            TableUtils.createTable(cs, ch.brivato.cplib.persistence.entity.System.class);

        } catch (SQLException e) {
            // Any SQLException is logged and rethrown unchecked, so the unit inserts, the
            // back-fill and the System row are skipped.
            Log.e(DatabaseHelper.class.getName(), "exception during onUpgrade", e);
            throw new RuntimeException(e);
        }


        helper.getRuntimeExceptionDao(Uom.class).create(new Uom("Beats per minutes", "bpm"));
        helper.getRuntimeExceptionDao(Uom.class).create(new Uom("Kilo Calorie", "kcal"));

        // Both units must exist before the conversions are built, because getCentimeter and
        // getFeetInch look them up by name through mds.
        helper.getRuntimeExceptionDao(Uom.class).create(new Uom("Centimeter", "cm"));
        helper.getRuntimeExceptionDao(Uom.class).create(new Uom("Feet Inch", "ft"));
        UomConversion conversion1 = new UomConversion(getCentimeter(), getFeetInch(),  0.0328084);
        // The reverse factor is the reciprocal of 0.0328084, written out as 30.47999902464003.
        UomConversion conversion2 = new UomConversion(getFeetInch(), getCentimeter(), 30.47999902464003);

        helper.getRuntimeExceptionDao(UomConversion.class).create(conversion1);
        helper.getRuntimeExceptionDao(UomConversion.class).create(conversion2);

        RuntimeExceptionDao<HeartRateTrendParam, ?> trendParamDao = helper
                .getRuntimeExceptionDao(HeartRateTrendParam.class);

        // Rebuild heart rate data from the stored binary dive files. The dives are read directly:
        // the current user's settings cannot be loaded before Migration_2_3 adds their columns.
        for (Dive dive : helper.getRuntimeExceptionDao(Dive.class).queryForAll()){
            for (DiveFile diveFile : dive.getFiles()) {
                // Only files of type Binary are decoded, and a file is skipped when openBinaryFile
                // returns null.
                if (diveFile.getFile().getType().equals("Binary")) {
                    byte[] bytesToDecode = FileUtils.openBinaryFile(diveFile.getFile().getPath(), diveFile.getFile().getName());

                    if (bytesToDecode != null) {
                        GalileoReader reader = new GalileoReader();
                        reader.setBinary(bytesToDecode);

                        // The cast requires the factory to return a GalileoProfileReader for the
                        // dive's device type; otherwise a ClassCastException ends the migration.
                        GalileoProfileReader profileReader = (GalileoProfileReader) DiveProfileReader.createProfileReader(bytesToDecode,
                                TCUtils.getDeviceType(dive.getDevice().getType().getName()));
                        if (reader.hasHeartRate()) {
                            HeartRateMonitor heartRate = new HeartRateMonitor();
                            heartRate.setAvgHeartRate(reader.getAvgHeartRate());
                            heartRate.setMaxHeartRate(reader.getMaxHeartRate());
                            heartRate.setMinHeartRate(reader.getMinHeartRate());

                            heartRate.setUom(getBpm());


                            // Each unit of getUTCDifference adds 15 * 60 * 2 = 1800 to the
                            // immersion value before conversion, so a difference of 4 adds 7200.
                            Date startDate = new Date( DateUtils.getHalfSecondsSinceToTime(reader.getImmersion() +
                                    (reader.getUTCDifference() * 15 * 60 * 2)));


                            // The trend is built from the same start date and bpm unit as the
                            // monitor.
                            heartRate.setHeartRateTrend(profileReader.getHeartTrend(startDate, getBpm()));

                            heartRate.setDive(dive);
                            dive.addToFeatures(heartRate);

                            helper.getRuntimeExceptionDao(HeartRateMonitor.class).create(heartRate);

                            for (HeartRateTrendParam trendParam : heartRate.getHeartRateTrend()) {
                                trendParamDao.create(trendParam);
                            }

                        }
                    }
                }
            }
        }

        // Each run of this step creates a new System row with syncPending set; Migration_2_3 adds
        // another in the same way.
        ch.brivato.cplib.persistence.entity.System system = new ch.brivato.cplib.persistence.entity.System();
        system.setSyncPending(true);
        helper.getRuntimeExceptionDao(ch.brivato.cplib.persistence.entity.System.class).create(system);


    }

    public Uom getBpm() {
        // Before up has run, these getters return a new unsaved Uom with the same name and symbol
        // instead of the stored one.
        return mds != null ? mds.getUom("Beats per minutes") : new Uom("Beats per minutes", "bpm");
    }

    public Uom getCalorie() {
        return mds != null ? mds.getUom("Kilo Calorie") : new Uom("Kilo Calorie", "kcal");
    }

    public Uom getCentimeter() {
        return mds != null ? mds.getUom("Centimeter") : new Uom("Centimeter", "cm");
    }

    public Uom getFeetInch() {
        return mds != null ? mds.getUom("Feet Inch") : new Uom("Feet Inch", "ft");
    }
}
