package ch.brivato.cplib.divereaders;

import android.util.Log;

import ch.brivato.cplib.divereaders.aladin13.Aladin13ProfileReader;
import ch.brivato.cplib.divereaders.aladin20.Aladin20ProfileReader;
import ch.brivato.cplib.divereaders.galileo.GalileoProfileReader;
import ch.brivato.cplib.divereaders.smartcom.SmartComProfileReader;
import ch.brivato.cplib.divereaders.smartpro.SmartProProfileReader;
import ch.brivato.cplib.divereaders.smarttec.SmartTecProfileReader;
import ch.brivato.cplib.divereaders.smartz.SmartZProfileReader;
import ch.brivato.cplib.util.TCUtils;

public abstract class DiveProfileReader {

	// Skips the device specific header and hands the remaining profile bytes to a matching reader.
	public static DiveProfileReader createProfileReader(byte[] sourceData, byte device) throws ProfileReaderException {
		DiveProfileReader profileReader = null;
		
		if ( device == TCUtils.DEVICE_TYPE_ALADIN_13 ) {
			profileReader = new Aladin13ProfileReader();
			byte[] profileData = new byte[sourceData.length - 108];
			System.arraycopy(sourceData, 108, profileData, 0, sourceData.length - 108);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_ALADIN_20 ) {
			profileReader = new Aladin20ProfileReader();
			byte[] profileData = new byte[sourceData.length - 116];
			System.arraycopy(sourceData, 116, profileData, 0, sourceData.length - 116);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_ALADIN_SL ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - 152];
			System.arraycopy(sourceData, 152, profileData, 0, sourceData.length - 152);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_SMART_PRO ) {
			profileReader = new SmartProProfileReader();
			byte[] profileData = new byte[sourceData.length - 90];
			System.arraycopy(sourceData, 90, profileData, 0, sourceData.length - 90);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_SMART_COM ) {
			profileReader = new SmartComProfileReader();
			byte[] profileData = new byte[sourceData.length - 100];
			System.arraycopy(sourceData, 100, profileData, 0, sourceData.length - 100);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_SMART_TEC ) {
			profileReader = new SmartTecProfileReader();
			byte[] profileData = new byte[sourceData.length - 132];
			System.arraycopy(sourceData, 132, profileData, 0, sourceData.length - 132);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_SMART_Z ) {
			profileReader = new SmartZProfileReader();
			byte[] profileData = new byte[sourceData.length - 132];
			System.arraycopy(sourceData, 132, profileData, 0, sourceData.length - 132);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_GALILEO_SOL ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - 152];
			System.arraycopy(sourceData, 152, profileData, 0, sourceData.length - 152);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_MERIDIAN ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - 152];
			System.arraycopy(sourceData, 152, profileData, 0, sourceData.length - 152);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_MERIDIAN_2 ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - 152];
			System.arraycopy(sourceData, 152, profileData, 0, sourceData.length - 152);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_CHROMIS ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - 152];
			System.arraycopy(sourceData, 152, profileData, 0, sourceData.length - 152);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_SQUARE ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - 152];
			System.arraycopy(sourceData, 152, profileData, 0, sourceData.length - 152);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_ALADIN_MATRIX ||
				  device == TCUtils.DEVICE_TYPE_GALILEO_TMX ||
				  device == TCUtils.DEVICE_TYPE_GALILEO_SPORT ||
				  device == TCUtils.DEVICE_TYPE_GALILEO_3 ||
				  device == TCUtils.DEVICE_TYPE_A1 ||
				  device == TCUtils.DEVICE_TYPE_A2 ||
				  device == TCUtils.DEVICE_TYPE_HUDC ) {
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
