/*
 * Wraps a dive's features so the DiveService query runs only on first use: each method of the
 * class first calls load(), which fills an in-memory list once, then works on that list alone.
 * Additions, removals and clears change only the local list, and nothing here writes them back to
 * the service. Until some method is called, the service is never contacted.
 */
package ch.brivato.android.trak.util;

import ch.brivato.android.trak.service.DiveService;
import ch.brivato.cplib.persistence.entity.AbstractMonitor;
import ch.brivato.cplib.persistence.entity.Dive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LazyFeatureCollection implements Collection<AbstractMonitor> {
    private boolean loaded;
    private Dive dive;
    private DiveService diveService;
    private List<AbstractMonitor> features;

    public LazyFeatureCollection(Dive dive, DiveService diveService) {
        this.dive = dive;
        this.diveService = diveService;
        features = new ArrayList<>();
    }

    private void load() {
        if (!loaded) {
            // The flag is set before the query, so if getFeatures throws, later calls do not retry
            // and the list stays empty.
            loaded = true;
            features.addAll(diveService.getFeatures(dive));
        }
    }

    @Override
    public boolean add(AbstractMonitor object) {
        // Loading first means an added item joins the fetched features instead of being mixed with
        // them by a later load.
        load();
        return features.add(object);
    }

    @Override
    public boolean addAll(Collection<? extends AbstractMonitor> collection) {
        load();
        return features.addAll(collection);
    }

    @Override
    public void clear() {
        // Clearing after the load keeps the list empty, because the service is not queried again
        // on the next call.
        load();
        features.clear();
    }

    @Override
    public boolean contains(Object object) {
        load();
        return features.contains(object);
    }

    public boolean containsAll(Collection<?> collection) {
        load();
        return features.containsAll(collection);
    }

    public boolean isEmpty() {
        load();
        return features.isEmpty();
    }

    public Iterator<AbstractMonitor> iterator() {
        load();
        return features.iterator();
    }

    public boolean remove(Object object) {
        load();
        return features.remove(object);
    }

    public boolean removeAll(Collection<?> collection) {
        load();
        return features.removeAll(collection);
    }

    public boolean retainAll(Collection<?> collection) {
        load();
        return features.retainAll(collection);
    }

    public int size() {
        load();
        return features.size();
    }

    public Object[] toArray() {
        load();
        return features.toArray();
    }

    public <T> T[] toArray(T[] array) {
        load();
        return features.toArray(array);
    }

}
