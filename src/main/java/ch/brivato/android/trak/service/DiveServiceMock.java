/*
 * Implements DiveService with only in-memory ordering and edits. getLatestDive still queries the
 * Dive DAO, and deleting dives removes them from the logbook and renumbers them, but nothing is
 * deleted from or written to the database. Each save method returns its argument unchanged,
 * feature lookups return null, the merge returns 0, and TTCE export and import return null.
 */
package ch.brivato.android.trak.service;

import ch.brivato.android.trak.util.DiveComparator;
import ch.brivato.cplib.persistence.entity.AbstractMonitor;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.Logbook;

import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DiveServiceMock extends EntityService implements DiveService {

    /**
     * Unlike DiveServiceDefault, this attaches no LazyFeatureCollection, so the dive keeps
     * whatever features the query gave it.
     */
    @Override
    public Dive getLatestDive(Logbook logbook) {
        try {
            QueryBuilder<Dive, Integer> builder = getDao(Dive.class).queryBuilder();
            builder.orderBy("start", false);
            builder.where().eq("logbook_id", logbook);
            return builder.queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the logbook link is removed; no rows or .bin files are deleted.
     */
    @Override
    public void deleteDives(Logbook logbook, Collection<Dive> dives) {
        for (Dive d : dives) {
            logbook.removeFromDives(d);
        }
        updateLogbook(logbook);
    }

    @Override
    public void deleteDive(Logbook logbook, Dive dive) {
        logbook.removeFromDives(dive);
        updateLogbook(logbook);
    }

    /**
     * Numbers the dives 1..n in DiveComparator order on a sorted copy. The logbook's own
     * collection keeps its order, and nothing is saved.
     */
    @Override
    public Logbook updateLogbook(Logbook logbook) {
        if (logbook.getDives() != null && logbook.getDives().size() > 0) {
            List<Dive> sortedDives = new ArrayList<Dive>(logbook.getDives());
            Collections.sort(sortedDives, new DiveComparator());
            for (int i = 0; i < sortedDives.size(); i++) {
                Dive d = sortedDives.get(i);
                d.setNumber(i+1);
            }
        }
        return logbook;
    }

    @Override
    public void updateDives(Collection<Dive> dives) {
        for (Dive d : dives) {
            updateDive(d);
        }
    }

    @Override
    public Dive updateDive(Dive d) {
        return d;
    }

    @Override
    public Dive updateDive(Dive d, boolean updateAllMonitors) {
        return d;
    }

    @Override
    public AbstractMonitor updateFeature(AbstractMonitor m) {
        return m;
    }

    @Override
    public void updateFeatures(Collection<AbstractMonitor> m) {
    }

    @Override
    public Collection<AbstractMonitor> getFeatures(Dive d) {
        return null;
    }

    @Override
    public AbstractMonitor getFeature(Dive dive, Class<?> clazz) {
        return null;
    }

    @Override
    public int updateLogbook(Logbook l, Collection<Dive> dives) {
        return 0;
    }

    @Override
    public boolean hasUsbDcTypeDive(Dive d) {
        return false;
    }

	@Override
	public File exportTTCEFile(Logbook logbook, Collection<Dive> filteredElements) {
		return null;
	}

	@Override
	public Collection<Dive> importTTCEFile(Logbook logbook, byte[] bytes) {
		return null;
	}
}
