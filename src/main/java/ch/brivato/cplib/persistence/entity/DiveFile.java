/*
 * Links one dive to one stored file as an ORMLite row, letting a dive carry several files. The
 * file is auto-refreshed three levels deep, while the loaded dive holds only its id.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

public class DiveFile extends EntityObject {
    @DatabaseField(canBeNull = false, foreign = true)
    protected Dive dive;
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    protected File file;
    
    public DiveFile() { }
    
    public Dive getDive() {
        return dive;
    }
    public void setDive(Dive dive) {
        this.dive = dive;
    }
    public File getFile() {
        return file;
    }
    public void setFile(File file) {
        this.file = file;
    }
}
