package ch.brivato.cplib.divereaders;

import android.util.Log;

import ch.brivato.cplib.divereaders.aladin13.Aladin13ProfileReader;
import ch.brivato.cplib.divereaders.aladin20.Aladin20ProfileReader;
import ch.brivato.cplib.divereaders.galileo.GalileoProfileReader;
import ch.brivato.cplib.divereaders.smartcom.SmartComProfileReader;
import ch.brivato.cplib.divereaders.smartpro.SmartProProfileReader;
import ch.brivato.cplib.divereaders.smarttec.SmartTecProfileReader;
import ch.brivato.cplib.divereaders.smartz.SmartZProfileReader;

public abstract class DiveProfileReader {

	// Skips the device specific header and hands the remaining profile bytes to a matching reader.
	public static DiveProfileReader createProfileReader(byte[] sourceData, byte device) throws ProfileReaderException {
		DiveProfileReader profileReader = null;
		
		if ( device == 18 ) {
			profileReader = new Aladin13ProfileReader();
			byte[] profileData = new byte[sourceData.length - 108];
			System.arraycopy(sourceData, 108, profileData, 0, sourceData.length - 108);
			profileReader.setProfileData(profileData);
		}
		else if ( device == 19 ) {
			profileReader = new Aladin20ProfileReader();
			byte[] profileData = new byte[sourceData.length - 116];
			System.arraycopy(sourceData, 116, profileData, 0, sourceData.length - 116);
			profileReader.setProfileData(profileData);
		}
		else if ( device == 21 ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - 152];
			System.arraycopy(sourceData, 152, profileData, 0, sourceData.length - 152);
			profileReader.setProfileData(profileData);
		}
		else if ( device == 16 ) {
			profileReader = new SmartProProfileReader();
			byte[] profileData = new byte[sourceData.length - 90];
			System.arraycopy(sourceData, 90, profileData, 0, sourceData.length - 90);
			profileReader.setProfileData(profileData);
		}
		else if ( device == 20 ) {
			profileReader = new SmartComProfileReader();
			byte[] profileData = new byte[sourceData.length - 100];
			System.arraycopy(sourceData, 100, profileData, 0, sourceData.length - 100);
			profileReader.setProfileData(profileData);
		}
		else if ( device == 24 ) {
			profileReader = new SmartTecProfileReader();
			byte[] profileData = new byte[sourceData.length - 132];
			System.arraycopy(sourceData, 132, profileData, 0, sourceData.length - 132);
			profileReader.setProfileData(profileData);
		}
		else if ( device == 28 ) {
			profileReader = new SmartZProfileReader();
			byte[] profileData = new byte[sourceData.length - 132];
			System.arraycopy(sourceData, 132, profileData, 0, sourceData.length - 132);
			profileReader.setProfileData(profileData);
		}
		else if ( device == 17 ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - 152];
			System.arraycopy(sourceData, 152, profileData, 0, sourceData.length - 152);
			profileReader.setProfileData(profileData);
		}
		else if ( device == 32 ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - 152];
			System.arraycopy(sourceData, 152, profileData, 0, sourceData.length - 152);
			profileReader.setProfileData(profileData);
		}
		else if ( device == 38 ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - 152];
			System.arraycopy(sourceData, 152, profileData, 0, sourceData.length - 152);
			profileReader.setProfileData(profileData);
		}
		else if ( device == 36 ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - 152];
			System.arraycopy(sourceData, 152, profileData, 0, sourceData.length - 152);
			profileReader.setProfileData(profileData);
		}
		else if ( device == 34 ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - 152];
			System.arraycopy(sourceData, 152, profileData, 0, sourceData.length - 152);
			profileReader.setProfileData(profileData);
		}
		else if ( device == 23 ||
				  device == 25 ||
				  device == 50 ||
				  device == 52 ||
				  device == 37 ||
				  device == 40 ||
				  device == 66 ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - 84];
			System.arraycopy(sourceData, 84, profileData, 0, sourceData.length - 84);
			profileReader.setProfileData(profileData);
		}
		else {
			Log.d("DiveProfileReader", "no Profile");
		}
		return profileReader;
	}

	protected byte[] profileData;

	public byte[] getProfileData() {
		return profileData;
	}

	public void setProfileData(byte[] profileData) throws ProfileReaderException {
		this.profileData = profileData;
		initTrends();
	}

	protected abstract void initTrends() throws ProfileReaderException;

}
