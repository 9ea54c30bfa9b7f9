package ch.brivato.cplib.com.ttce;

import ch.brivato.android.core.util.FileUtils;
import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.DiveFile;

import java.util.Iterator;

public class TTCEHelper {
	
	/**
	 * Used to open a stored diveprofile.
	 * 
	 * @param dive	Dive's profile should be loaded.
	 * @return		Binary of the dive.
	 */
	public static byte[] getDiveBinary(Dive dive){
		// Stays empty when the dive has no files. A later "Binary" file replaces an earlier read,
		// and a null read triggers the fallback below on that pass.
		byte[] out = new byte[0];
		Iterator<DiveFile> files = dive.getFiles().iterator();
		while(files.hasNext()){
			DiveFile file = (DiveFile) files.next();
			if(file.getFile().getType().equals("Binary")){
				out = FileUtils.openBinaryFile(file.getFile().getPath(), file.getFile().getName());
			}
			// fall back to the copy named after the dive id in the app's file directory
			if(out == null){
				String dive_id = "" + dive.getId();
				out = FileUtils.openBinaryFile(FileUtils.getAppFileDirectory(), dive_id);
			}
		}
		return out;
	}

}
