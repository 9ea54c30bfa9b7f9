package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * DivePerson entity represents the relation between a dive and persons diving (partners).
 * In order to be able to search all dives of one diver, and all divers of one dive
 * we create this n:m table as a separate object.
 */
public class DivePerson extends EntityObject {
    /**
     * The assigned DivePartner entity dive object.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    protected Dive dive;
    /**
     * The assigned DivePartner entity person object.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    protected Person person;
    
    /**
     * Neither side is auto-refreshed, so a loaded row holds a dive and a person with only their
     * ids set. Both must be set before saving.
     */
    public DivePerson() { }
    
    public Dive getDive() {
        return dive;
    }
    public void setDive(Dive dive) {
        this.dive = dive;
    }
    public Person getPerson() {
        return person;
    }
    public void setPerson(Person diver) {
        this.person = diver;
    }
}
