package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * System values not visible to the user.
 */
public class System extends EntityObject {
    /**
     * Sync pending flag, stored as 1 (pending) or 0.
     */
    @DatabaseField
    protected int syncPending;
    
    public boolean getSyncPending() {
        // Any stored value other than 1 reads as false. The setter only ever writes 0 or 1.
        return this.syncPending == 1 ? true : false;
    }
    
    public void setSyncPending(boolean syncPending) {
        this.syncPending = syncPending ? 1 : 0;
    }
}
