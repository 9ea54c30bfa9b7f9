/*
 * Declares storage of logbooks, dives and their monitor features, lookups for a logbook's latest
 * dive and a dive's monitors, and TTCE file export and import.
 */
package ch.brivato.android.trak.service;

import ch.brivato.cplib.persistence.entity.AbstractMonitor;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.Logbook;

import java.io.File;
import java.util.Collection;

public interface DiveService {

    public void deleteDives(Logbook logbook, Collection<Dive> dives);
    public void deleteDive(Logbook logbook, Dive dive);

    public Logbook updateLogbook(Logbook logbook);
    public Dive updateDive(Dive dive);
    /**
     * The flag chooses whether the dive's monitor features are saved along with it.
     */
    public Dive updateDive(Dive dive, boolean updateAllMonitors);
    public void updateDives(Collection<Dive> dives);

    public AbstractMonitor getFeature(Dive dive, Class<?> clazz);
    public Collection<AbstractMonitor> getFeatures(Dive d);
    public AbstractMonitor updateFeature(AbstractMonitor m);
    public void updateFeatures(Collection<AbstractMonitor> m);

    public Dive getLatestDive(Logbook logbook);
    /**
     * Merges dives into the logbook and returns the number actually added.
     */
    public int updateLogbook(Logbook l, Collection<Dive> dives);
    public boolean hasUsbDcTypeDive(Dive d);

	public File exportTTCEFile(Logbook logbook,
							   Collection<Dive> filteredElements);

	public Collection<Dive> importTTCEFile(Logbook logbook, byte[] bytes);
}
