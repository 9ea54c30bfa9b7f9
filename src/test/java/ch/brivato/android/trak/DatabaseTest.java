/*
 * Checks the app's SQLite database from three starting points: no file, a hand-built version-1
 * file holding one user, and a file marked with a newer version. Each case launches the app
 * through AppStart, which opens the database. It then inspects the result through the
 * MasterDataService and through raw SQL on the same file. databaseFile must point where the app
 * opens its database, or the prepared files would be ignored.
 */
package ch.brivato.android.trak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;

import ch.brivato.android.core.fragment.AbstractFragment;
import ch.brivato.android.stubs.AppStart;
import ch.brivato.android.trak.fragment.UserSettingsFragment;
import ch.brivato.android.trak.service.UserServiceDefault;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.AltitudeType;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.DiveModeType;
import ch.brivato.cplib.persistence.entity.Logbook;
import ch.brivato.cplib.persistence.entity.Uom;
import ch.brivato.cplib.persistence.entity.UomConversion;
import ch.brivato.cplib.persistence.entity.User;

/**
 * The database the config's lifecycle creates, upgrades and refuses, seen from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * The version-1 and newer-version cases write their file here before the launch, so the app
     * opens that file instead of creating a new one.
     */
    private static File databaseFile() {
        return RuntimeEnvironment.getApplication().getDatabasePath("logtrak.db");
    }

    private static List<String> column(SQLiteDatabase db, String sql, int index, String... args) {
        List<String> values = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                values.add(c.getString(index));
            }
        }
        return values;
    }

    @Test
    public void newDatabaseIsCreatedAtVersion3WithMasterData() {
        MainActivity activity = AppStart.launch();

        MasterDataService mds = ((UserSettingsFragment) Fixtures.shownFragment(activity)).getMasterDataService();
        Uom meter = mds.getUom("Meter");
        Uom feet = mds.getUom("Feet");
        // A delta of 0 makes these exact double comparisons, so the seeded factors must be stored
        // as exactly 3.28084 and its reciprocal.
        assertEquals(3.28084, meter.getConversion(feet).getFactor(), 0);
        assertEquals(1 / 3.28084, feet.getConversion(meter).getFactor(), 0);

        List<String> bands = new ArrayList<>();
        for (AltitudeType t : mds.getAltitudeTypes()) {
            // Renders each band as name, range and unit symbol, e.g. "Low 0-850m"; adjacent bands
            // share their boundaries 850, 1650 and 2650, and the expected list also fixes their
            // order.
            bands.add(t.getName() + " " + t.getMin() + "-" + t.getMax() + t.getUom().getSymbol());
        }
        assertEquals(List.of("Low 0-850m", "Medium 850-1650m", "High 1650-2650m", "Very high 2650-4000m"), bands);

        List<String> modes = new ArrayList<>();
        for (DiveModeType t : mds.getDiveModeTypes()) {
            modes.add(t.getName());
        }
        assertEquals(List.of("Apnea", "Gauge", "Scuba", "Swim"), modes);

        // Opened read-only after the launch, so the version read is the one the app left behind.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, db.getVersion());
        db.close();
    }

    @Test
    public void version1DatabaseWithUserIsMigratedToVersion3() throws Exception {
        // Version 1: person and settings without the columns the migrations add, no monitor or
        // system tables; the tables the migrations leave alone as the entities describe them.
        File file = databaseFile();
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        AndroidConnectionSource cs = new AndroidConnectionSource(db);
        // These tables come from the current entity classes because the migrations leave them
        // unchanged; only person and settings below need their older, narrower layout.
        for (Class<?> c : new Class<?>[] {Uom.class, UomConversion.class, User.class, Logbook.class, Dive.class}) {
            TableUtils.createTable(cs, c);
        }
        db.execSQL("CREATE TABLE `person` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` VARCHAR NOT NULL, "
                + "`surname` VARCHAR NOT NULL, `address_id` BIGINT)");
        db.execSQL("CREATE TABLE `settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `depthUom_id` BIGINT, "
                + "`pressureUom_id` BIGINT, `temperatureUom_id` BIGINT, `volumeUom_id` BIGINT, `weightUom_id` BIGINT, "
                + "`isMetric` BOOLEAN, `recentDive_id` BIGINT, `recentLogbook_id` BIGINT)");
        // Meter becomes uom row 1, which the settings row's depthUom_id refers to, and it stays
        // first in the ordered unit list checked later.
        db.execSQL("INSERT INTO `uom` (`name`, `symbol`) VALUES (?, ?)", new Object[] {"Meter", "m"});
        db.execSQL("INSERT INTO `person` (`name`, `surname`) VALUES (?, ?)", new Object[] {"Anna", "Muster"});
        db.execSQL("INSERT INTO `settings` (`depthUom_id`, `isMetric`) VALUES (?, ?)", new Object[] {1, 1});
        // Ties the user to person 1 and settings 1, both just inserted as the first rows of their
        // tables; the logbook then belongs to user 1.
        db.execSQL("INSERT INTO `user` (`person_id`, `settings_id`) VALUES (?, ?)", new Object[] {1, 1});
        db.execSQL("INSERT INTO `logbook` (`user_id`) VALUES (?)", new Object[] {1});
        // Marking the file as version 1 makes the launch run the upgrade steps instead of creating
        // the schema.
        db.setVersion(1);
        db.close();

        MainActivity activity = AppStart.launch();

        // A stored user without body data: the first screen is the profile, and the user loads
        // with the v3 entities.
        AbstractFragment shown = (AbstractFragment) Fixtures.shownFragment(activity);
        assertTrue(shown instanceof UserSettingsFragment);
        // Reading the name through the loaded user shows that the migrated person table maps onto
        // the current entity.
        assertEquals("Anna", shown.getCurrentUser().getPerson().getName());

        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, db.getVersion());
        assertTrue(column(db, "PRAGMA table_info(`person`)", 1).containsAll(List.of(
                "bodyWeight", "bodyHeight", "birthday", "isMale", "bodyWeightUom_id", "bodyHeightUom_id")));
        assertTrue(column(db, "PRAGMA table_info(`settings`)", 1).containsAll(List.of(
                "heightUom_id", "diveNumberOffset", "bleWritePacketDelay", "bleWritePacketDelayMax")));
        // Counts only rows of type table with these four names, so 4 means every new table exists.
        assertEquals(4, column(db, "SELECT name FROM sqlite_master WHERE type = ? AND name IN (?, ?, ?, ?)", 0,
                "table", "heartratemonitor", "heartratetrendparam", "fitnessmonitor", "system").size());
        // Migration_1_2: the new units and the cm <-> ft-inch conversions; each step queues a sync.
        assertEquals(List.of("Meter", "Beats per minutes", "Kilo Calorie", "Centimeter", "Feet Inch"),
                column(db, "SELECT name FROM uom ORDER BY id", 0));
        MasterDataService mds = ((UserServiceDefault) shown.getUserService()).getMasterDataService();
        Uom cm = mds.getUom("Centimeter");
        Uom ftIn = mds.getUom("Feet Inch");
        // Both factors are compared exactly: 30.47999902464003 is the double reciprocal of
        // 0.0328084, not 30.48.
        assertEquals(0.0328084, cm.getConversion(ftIn).getFactor(), 0);
        assertEquals(30.47999902464003, ftIn.getConversion(cm).getFactor(), 0);
        assertEquals(List.of("1", "1"), column(db, "SELECT syncPending FROM `system`", 0));
        // Migration_2_3: the user's settings get their defaults.
        assertEquals(List.of("1 300 300"), column(db,
                "SELECT diveNumberOffset || ' ' || bleWritePacketDelay || ' ' || bleWritePacketDelayMax FROM settings", 0));
        db.close();
    }

    @Test
    public void newerDatabaseIsRefused() {
        File file = databaseFile();
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // An otherwise empty file with a version above the app's 3 is enough to make the launch
        // fail.
        db.setVersion(4);
        db.close();

        // The launch itself must throw, with a message naming both versions, 4 to 3.
        UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class, AppStart::launch);
        assertEquals("Version downgrade not supported [4 --> 3]", e.getMessage());
    }
}
