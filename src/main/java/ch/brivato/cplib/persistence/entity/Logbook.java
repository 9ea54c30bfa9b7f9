package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Logbook entity knowing its user and its dives.
 * 
 */
public class Logbook extends EntityObject {
    /**
     * The user this logbook is assigned to.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private User user;

    /**
     * The dives in this logbook as a collection.
     */
    @ForeignCollectionField(orderColumnName = "start", orderAscending = false)
    private Collection<Dive> dives;

    /**
     * When read from the database, dives come ordered by start, newest first. A new logbook starts
     * with an empty list so addToDives works before saving.
     */
    public Logbook() {
        dives = new ArrayList<Dive>();
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Collection<Dive> getDives() {
        return dives;
    }

    /**
     * Keeps the given collection itself and points every dive back at this logbook. A null
     * argument throws.
     */
    public void setDives(Collection<Dive> dives) {
        this.dives = dives;
        
        for (Dive dive : dives) {
            dive.setLogbook(this);
        }
    }
    
    /**
     * A null collection is ignored. Each dive is re-pointed at this logbook.
     */
    public void addAllToDives(Collection<Dive> dives) {
        if (dives != null) {
            for (Dive dive : dives) {
                this.addToDives(dive);
            }
        }
    }
    
    /**
     * Get a list of the existing dives plus those candidates that are not already in the provided existing dive list.
     * @param existingDives List of existing dives.
     * @param newDives List of candidates that should be added/appended to list.
     * @return New list of existing dives and the new dives that are not yet in existing dive list.
     */
    public static List<Dive> getNonDuplicatedDiveList(List<Dive> existingDives, List<Dive> newDives) {
        // The result starts as a copy of the existing dives. A non-null candidate is appended only
        // if it equals none of the existing dives. Candidates are not checked against each other,
        // and the final order comes from Dive.compareTo.
        List<Dive> result = new ArrayList<Dive>(0);
        result.addAll(existingDives);
        
        for (int i = 0; i < newDives.size(); i++) {
            Dive candidate = newDives.get(i);
            boolean noDuplicate = false;
            for (int j = 0; j < existingDives.size(); j++) {
                noDuplicate = candidate != null && candidate.equals(existingDives.get(j));
                if (noDuplicate) {
                    break;
                }
            }
            if (!noDuplicate && candidate != null) {
                // add dive if the candidate is a valid dive and is not a duplicate
                result.add(candidate);
            }
        }
        // now we have a list of existing and new dives, but without duplicates
        Collections.sort(result);
        return result;
    }
    
    public void addToDives(Dive dive) {
        dive.setLogbook(this);
        dives.add(dive);
    }

    /**
     * Removal uses the dive's equals. The dive's logbook reference is left unchanged.
     */
    public void removeFromDives(Dive dive) {
        dives.remove(dive);
    }

    public int getNumberOfDives() {
        return dives.size();
    }
}
