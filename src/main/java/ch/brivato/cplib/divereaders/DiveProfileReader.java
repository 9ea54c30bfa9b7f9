/*
 * Chooses a device-specific profile reader for a raw download, strips the device header from the
 * bytes, and hands the remainder to that reader. setProfileData stores the stripped bytes and
 * immediately calls the subclass's initTrends, so a reader parses as soon as it receives data and
 * any parse failure surfaces from createProfileReader itself. Several device codes share
 * GalileoProfileReader and differ only in which header length is cut off; an unknown code is
 * logged and yields null.
 */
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

/**
 * Subclasses read profileData inside initTrends, which setProfileData triggers, so the data must
 * be set before any trend parsing happens.
 */
public abstract class DiveProfileReader {

	// Skips the device specific header and hands the remaining profile bytes to a matching reader.
	public static DiveProfileReader createProfileReader(byte[] sourceData, byte device) throws ProfileReaderException {
		// Stays null when no branch matches; DiveFactory.createDive treats that as no dive.
		DiveProfileReader profileReader = null;
		
		// Each branch copies from the header offset to the end: with a header length of 20 and 100
		// source bytes, the profile holds 80 bytes taken from index 20 onward. sourceData must be
		// at least the header length, otherwise the array size is negative and allocation throws
		// NegativeArraySizeException.
		if ( device == TCUtils.DEVICE_TYPE_ALADIN_13 ) {
			profileReader = new Aladin13ProfileReader();
			byte[] profileData = new byte[sourceData.length - TCUtils.ALADIN_HEADER_13];
			System.arraycopy(sourceData, TCUtils.ALADIN_HEADER_13, profileData, 0, sourceData.length - TCUtils.ALADIN_HEADER_13);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_ALADIN_20 ) {
			profileReader = new Aladin20ProfileReader();
			byte[] profileData = new byte[sourceData.length - TCUtils.ALADIN_HEADER_20];
			System.arraycopy(sourceData, TCUtils.ALADIN_HEADER_20, profileData, 0, sourceData.length - TCUtils.ALADIN_HEADER_20);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_ALADIN_SL ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - TCUtils.GALILEO_HEADER];
			System.arraycopy(sourceData, TCUtils.GALILEO_HEADER, profileData, 0, sourceData.length - TCUtils.GALILEO_HEADER);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_SMART_PRO ) {
			profileReader = new SmartProProfileReader();
			byte[] profileData = new byte[sourceData.length - TCUtils.SMART_PRO_HEADER];
			System.arraycopy(sourceData, TCUtils.SMART_PRO_HEADER, profileData, 0, sourceData.length - TCUtils.SMART_PRO_HEADER);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_SMART_COM ) {
			profileReader = new SmartComProfileReader();
			byte[] profileData = new byte[sourceData.length - TCUtils.SMART_COM_HEADER];
			System.arraycopy(sourceData, TCUtils.SMART_COM_HEADER, profileData, 0, sourceData.length - TCUtils.SMART_COM_HEADER);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_SMART_TEC ) {
			profileReader = new SmartTecProfileReader();
			byte[] profileData = new byte[sourceData.length - TCUtils.SMART_Z_TEC_HEADER];
			System.arraycopy(sourceData, TCUtils.SMART_Z_TEC_HEADER, profileData, 0, sourceData.length - TCUtils.SMART_Z_TEC_HEADER);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_SMART_Z ) {
			profileReader = new SmartZProfileReader();
			byte[] profileData = new byte[sourceData.length - TCUtils.SMART_Z_TEC_HEADER];
			System.arraycopy(sourceData, TCUtils.SMART_Z_TEC_HEADER, profileData, 0, sourceData.length - TCUtils.SMART_Z_TEC_HEADER);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_GALILEO_SOL ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - TCUtils.GALILEO_HEADER];
			System.arraycopy(sourceData, TCUtils.GALILEO_HEADER, profileData, 0, sourceData.length - TCUtils.GALILEO_HEADER);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_MERIDIAN ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - TCUtils.GALILEO_HEADER];
			System.arraycopy(sourceData, TCUtils.GALILEO_HEADER, profileData, 0, sourceData.length - TCUtils.GALILEO_HEADER);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_MERIDIAN_2 ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - TCUtils.GALILEO_HEADER];
			System.arraycopy(sourceData, TCUtils.GALILEO_HEADER, profileData, 0, sourceData.length - TCUtils.GALILEO_HEADER);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_CHROMIS ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - TCUtils.GALILEO_HEADER];
			System.arraycopy(sourceData, TCUtils.GALILEO_HEADER, profileData, 0, sourceData.length - TCUtils.GALILEO_HEADER);
			profileReader.setProfileData(profileData);
		}
		else if ( device == TCUtils.DEVICE_TYPE_SQUARE ) {
			profileReader = new GalileoProfileReader();
			byte[] profileData = new byte[sourceData.length - TCUtils.GALILEO_HEADER];
			System.arraycopy(sourceData, TCUtils.GALILEO_HEADER, profileData, 0, sourceData.length - TCUtils.GALILEO_HEADER);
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
			byte[] profileData = new byte[sourceData.length - TCUtils.GALILEO_TMX_HEADER];
			System.arraycopy(sourceData, TCUtils.GALILEO_TMX_HEADER, profileData, 0, sourceData.length - TCUtils.GALILEO_TMX_HEADER);
			profileReader.setProfileData(profileData);
		}
		else {
			// Unknown codes, including any that DiveFactory maps to its NAME_OTHER fallback, end
			// here with a debug log and a null reader.
			Log.d("DiveProfileReader", "no Profile");
		}
		return profileReader;
	}

	/**
	 * Header-stripped profile bytes; null until setProfileData runs.
	 */
	protected byte[] profileData;

	public byte[] getProfileData() {
		return profileData;
	}

	/**
	 * The field is assigned before initTrends so the subclass parses the new bytes; if initTrends
	 * throws, profileData has already been replaced.
	 */
	public void setProfileData(byte[] profileData) throws ProfileReaderException {
		this.profileData = profileData;
		initTrends();
	}

	/**
	 * Runs on every setProfileData call; subclasses derive their trend data from profileData here
	 * and throw ProfileReaderException on failure.
	 */
	protected abstract void initTrends() throws ProfileReaderException;

}
