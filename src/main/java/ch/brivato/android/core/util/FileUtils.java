/*
 * Static helpers for file handling in the app: building byte headers and zero-terminated names for
 * files sent to a device, reading names, sizes and bytes from content URIs, saving and loading
 * ".bin" files, and naming dive exports. The binary helpers reverse the byte order of values from
 * ByteUtils before placing them in fixed-size arrays. A static app directory, set through
 * setAppFileDirectory, is the base for the temp folder, for persistBinaryFile and for moveFile, so
 * it must be set before those are called. Most failures are caught and reported as a false or null
 * result rather than thrown.
 */
package ch.brivato.android.core.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import ch.brivato.cplib.persistence.entity.Dive;
import ch.brivato.cplib.persistence.entity.Logbook;
import ch.brivato.cplib.util.ByteUtils;
import ch.brivato.cplib.util.DateUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class FileUtils {

	/**
	 * Target file of writeLogCat, replaced with a new File object on each call.
	 */
	private static File LOG_FILE;
	public final static String LOG = new String("sdcard/download/AndroidTRAK.log.txt");
	public final static String TARGET = new String("sdcard/download/");
	public final static String ASD = new String(".asd");

	/**
	 * Creates the log file if it is absent, then runs logcat with -d, which dumps the current log
	 * and exits, writing to that file; both failures are only printed, so the caller gets no
	 * signal.
	 */
	@Deprecated
	public static void writeLogCat() {
		String command;
		LOG_FILE = new File(LOG);
		try {
			LOG_FILE.createNewFile();

		} catch (IOException e) {
			e.printStackTrace();
		}
		command = "logcat -d -f" + LOG_FILE.getAbsolutePath();
		try {
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Deprecated
	public static void appendLog(String text) {
	}

	/**
	 * Passes each byte to appendLog as a hex string, one call per byte, after converting it with
	 * ByteUtils.ByteToU8.
	 */
	public static void printOutHex(byte[] byteData) {
		for (int i = 0; i < byteData.length; i++) {
			FileUtils.appendLog("byte: 0x" + Integer.toHexString(ByteUtils.ByteToU8(byteData[i])));
		}
	}

	public static void appendSystemTime() {
		FileUtils.appendLog("" + new Date(DateUtils.getHalfSecondsSinceToTime(DateUtils.getDate())));
	}

	public static final String TYPE_BINARY = "Binary";
	public static final String TYPE_PICTURE = "Picture";

	/**
	 * Byte type codes for device files; FILE_WAYPOINT is the same object and value (10) as
	 * FILE_PICTURE_USER, so the two cannot be told apart when compared.
	 */
	public static final Byte FILE_PICTURE_USER = (byte) 10;
	public static final Byte FILE_PICTURE_STARTUP = (byte) 9;
	public static final Byte FILE_FIRMWARE = (byte) 5;
	public static final Byte FILE_LANGUAGE = (byte) 3;
	public static final Byte FILE_FEATURE = (byte) -5;
	public static final Byte FILE_WAYPOINT = FileUtils.FILE_PICTURE_USER;

	public static final int G2_PICTURE_WIDTH = 320;
	public static final int G2_PICTURE_HEIGHT = 240;

	public static final byte STRING_TERMINATOR = 0;
	public static final String TEMP_FOLDER = "/tmp";

	public static final String FILE_EXTENSION_TTCE = "asd";
	public static final String FILE_EXTENSION_FIRMWARE = "swu";

	/**
	 * Four-byte suffixes that filenameToUtf8ByteArray writes over the last four bytes of a name.
	 */
	public static final byte[] PICTURE_JPEG_BYTE_CODE = { '.', 'j', 'p', 'g' };
	public static final byte[] PICTURE_BMP_BYTE_CODE = { '.', 'b', 'm', 'p' };

	public static final int ASD_FILE = 3;

	/**
	 * Header starts with the type code followed by 0x5A 0xA5 0xA5
	 * 
	 * @param byteArray
	 *            File
	 * @param typeCode
	 *            Header Type
	 * @param linkIndex
	 *            Link to File
	 * @return Header Array
	 */
	public static byte[] createPictureFileHeader(byte[] byteArray, byte typeCode, int linkIndex) {
		// get the file size
		int fileSize = byteArray.length;
		// Layout of the 16-byte result: bytes 0-3 this marker with the type code first, 4-7 the
		// CRC in reversed order, 8-11 the file size in reversed order, 12-15 the link. The size
		// offset 8 is computed from the two array lengths, which assumes ByteUtils returns
		// four-byte arrays.
		byte[] header = { typeCode, 0x5A, (byte) 0xA5, (byte) 0xA5 };
		// Only the low eight bits of linkIndex survive the cast, so 300 becomes 44, and the upper
		// three link bytes stay zero.
		byte[] link = { (byte) linkIndex, 0, 0, 0 };
		byte[] newHeader = new byte[16];
		// The CRC covers the whole input array, and its four bytes are then stored in reverse
		// order.
		byte[] crc = ByteUtils.makeCRC(byteArray, fileSize);
		byte[] invertedCrc = { crc[3], crc[2], crc[1], crc[0] };
		byte[] invertedFileSize = ByteUtils.intToByteArray(fileSize);
		byte[] reversedFileSize = { invertedFileSize[3], invertedFileSize[2], invertedFileSize[1], invertedFileSize[0] };

		// Copy Header
		System.arraycopy(header, 0, newHeader, 0, header.length);

		// Copy CRC
		System.arraycopy(invertedCrc, 0, newHeader, header.length, invertedCrc.length);

		// Copy File Size High
		System.arraycopy(reversedFileSize, 0, newHeader, invertedFileSize.length + invertedCrc.length, invertedFileSize.length);

		// Copy Link of Files
		System.arraycopy(link, 0, newHeader, header.length + invertedCrc.length + invertedFileSize.length, link.length);

		return newHeader;
	}

	/**
	 * Builds an 8-byte block: the binary size with its four bytes reversed, then the filename size
	 * as one byte followed by three zero bytes, so only filename sizes 0 to 255 are kept as given.
	 */
	public static byte[] getBinarySizePlusFilenameSize(int binarySize, int filenameSize) {
		byte[] filenameSizeByte = { (byte) filenameSize, 0, 0, 0 };
		byte[] newHeader = new byte[8];
		byte[] invertedFileSize = ByteUtils.intToByteArray(binarySize);
		byte[] reversedFileSize = { invertedFileSize[3], invertedFileSize[2], invertedFileSize[1], invertedFileSize[0] };

		// Copy File Size High
		System.arraycopy(reversedFileSize, 0, newHeader, 0, reversedFileSize.length);

		// Copy Filename Size
		System.arraycopy(filenameSizeByte, 0, newHeader, 4, filenameSizeByte.length);

		return newHeader;
	}

	/**
	 * For content URIs, returns the display name reported by the content resolver. Otherwise, or
	 * when no row or name is found, returns the last path segment, e.g. the path /a/b/c.bin gives
	 * c.bin; a path without a slash is returned whole.
	 */
	public static String getFileName(Uri uri, Context context) {
		String result = null;
		if (uri.getScheme().equals("content")) {
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (result == null) {
			result = uri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1) {
				result = result.substring(cut + 1);
			}
		}
		return result;
	}

	/**
	 * Reads OpenableColumns.SIZE for content URIs only; other schemes and queries without rows
	 * give 0, so callers cannot tell an empty file from an unknown size.
	 */
	public static long getFileSize(Uri uri, Context context) {
		long result = 0;
		if (uri.getScheme().equals("content")) {
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * Names an export as the last dive's formatted start date, an underscore and the dive numbers.
	 * Up to four dives are all listed, e.g. 3, 5, 7 gives #3-5-7. With more, the first three are
	 * listed, the fourth becomes etc, later ones are skipped and the last is appended, so dives 1
	 * to 6 give #1-2-3-etc-6. The collection must not be empty, since getLastElement fails on it,
	 * and its iteration order decides which dive is last.
	 */
	public static String createFilenameExportedDives(Logbook logbook, Collection<Dive> dives) {
		Dive lastDive = (Dive) FileUtils.getLastElement(dives);
		String diveNumbers = "#";
		int numberOfDives = 0;
		for (Dive dive : dives) {
			if (dives.size() > 4) {
				if (dive.equals(lastDive)) {
					diveNumbers = diveNumbers + dive.getNumber();
				} else {
					if (numberOfDives < 3) {
						diveNumbers = diveNumbers + dive.getNumber() + "-";
					} else {
						if (numberOfDives == 3) {
							diveNumbers = diveNumbers + "etc-";
						}
					}
				}
			} else {
				if (dive.equals(lastDive)) {
					diveNumbers = diveNumbers + dive.getNumber();
				} else {
					diveNumbers = diveNumbers + dive.getNumber() + "-";
				}
			}
			numberOfDives++;
		}
		return DateUtils.dateToFormatedString(lastDive.getStart()) + "_" + diveNumbers;
	}

	/**
	 * Walks the whole iterator and returns the final element; on an empty collection the first
	 * next() throws NoSuchElementException.
	 */
	public static Object getLastElement(final Collection c) {
		final Iterator itr = c.iterator();
		Object lastElement = itr.next();
		while (itr.hasNext()) {
			lastElement = itr.next();
		}
		return lastElement;
	}

	/**
	 * Single-dive form of the export name, e.g. dive 12 gives the formatted start date followed by
	 * _#12.
	 */
	public static String createFilenameExportedDives(Logbook logbook, Dive dive) {
		String diveNumbers = "#" + dive.getNumber();
		return DateUtils.dateToFormatedString(dive.getStart()) + "_" + diveNumbers;
	}

	/**
	 * Returns the UTF-8 name plus a zero terminator, with its last four bytes replaced by .jpg for
	 * pictures or .bmp otherwise, so pic.png (7 bytes) becomes the 8 bytes of pic.jpg then 0. The
	 * name is expected to end in a four-byte extension; with a name shorter than four bytes the
	 * copy throws, the exception is caught, and the array allocated so far is returned.
	 */
	public static byte[] filenameToUtf8ByteArray(String filename, boolean isPicture) {
		byte[] nameBytes = null;
		try {
			nameBytes = new byte[filename.getBytes("UTF-8").length + 1];
			System.arraycopy(filename.getBytes("UTF-8"), 0, nameBytes, 0, filename.getBytes("UTF-8").length
					- PICTURE_JPEG_BYTE_CODE.length);
			if (isPicture) {
				System.arraycopy(PICTURE_JPEG_BYTE_CODE, 0, nameBytes,
						filename.getBytes("UTF-8").length - PICTURE_JPEG_BYTE_CODE.length, PICTURE_JPEG_BYTE_CODE.length);
			} else {
				System.arraycopy(PICTURE_BMP_BYTE_CODE, 0, nameBytes,
						filename.getBytes("UTF-8").length - PICTURE_JPEG_BYTE_CODE.length, PICTURE_JPEG_BYTE_CODE.length);
			}
			nameBytes[nameBytes.length - 1] = STRING_TERMINATOR;
		} catch (UnsupportedEncodingException e) {
			e.toString();
		} catch (ArrayIndexOutOfBoundsException e1) {
			e1.toString();
		}
		return nameBytes;
	}

	/**
	 * Keeps the name unchanged: its UTF-8 bytes followed by one zero terminator, e.g. fw.swu gives
	 * 7 bytes.
	 */
	public static byte[] filenameSoftwareToUtf8ByteArray(String filename) {
		byte[] nameBytes = null;
		try {
			nameBytes = new byte[filename.getBytes("UTF-8").length + 1];
			System.arraycopy(filename.getBytes("UTF-8"), 0, nameBytes, 0, filename.getBytes("UTF-8").length);
			nameBytes[nameBytes.length - 1] = STRING_TERMINATOR;
		} catch (UnsupportedEncodingException e) {
			e.toString();
		} catch (ArrayIndexOutOfBoundsException e1) {
			e1.toString();
		}
		return nameBytes;
	}

	/**
	 * Cuts at the last dot only, so a.tar.gz gives a.tar; names without a dot, and null, come back
	 * unchanged.
	 */
	public static String removeExtension(String s) {
		if (s != null) {

			// Remove the extension.
			int extensionIndex = s.lastIndexOf('.');
			if (extensionIndex > -1) {
				s = s.substring(0, extensionIndex);
			}
		}
		return s;
	}

	/**
	 * Returns the text after the last dot; without a dot, lastIndexOf gives -1, so the whole
	 * string is returned, and null gives an empty string.
	 */
	public static String getExtension(String s) {
		return s != null ? s.substring(s.lastIndexOf('.') + 1) : "";
	}

	/**
	 * Deletes the direct entries of the tmp folder under the app directory and then the folder
	 * itself. A subfolder that still has content is not removed, and then the final delete also
	 * returns false. With no app directory set, string concatenation makes the path null/tmp.
	 */
	public static boolean deleteTempFolder() {
		File dir = new File(getAppFileDirectory() + TEMP_FOLDER);

		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
		}
		// Delete the directory itself
		return dir.delete();
	}

	/**
	 * Removes the app database named logtrak.db through the context; returns true only if it was
	 * deleted.
	 */
	public static boolean deleteDB(Context context) {
		return context.deleteDatabase("logtrak.db");
	}

	public static boolean copyDB2Download(Context context) {
		return false;
	}

	/**
	 * Creates the folder if needed and writes the bytes to folder/fileName.bin, replacing any
	 * existing file. The result is set right after the write call, before close flushes the
	 * buffer; closing the buffered stream also closes the file stream.
	 */
	public static boolean saveBinaryFile(byte[] byteArray, String file, String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File folder = null;
		boolean result = false;
		folder = new File(file);
		if (!folder.exists()) {
			// Directory is not valid, create a new one
			folder.mkdirs();
		}

		try {
			fos = new FileOutputStream(file + File.separator + fileName + ".bin");
			bos = new BufferedOutputStream(fos);

			try {
				bos.write(byteArray);
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Loads folder/fileName.bin into an array sized to the file length with a single read call;
	 * returns null when the file is missing or reading fails.
	 */
	public static byte[] openBinaryFile(String file, String fileName) {
		FileInputStream fis = null;
		byte[] byteArray = null;
		File loadFile = new File(file + File.separator + fileName + ".bin");
		if (!loadFile.exists()) {
			// File does not exist
			return byteArray; // null
		}

		try {
			byteArray = new byte[(int) loadFile.length()]; // possible loss of data when new file size is > Integer.MAX_VALUE
			fis = new FileInputStream(loadFile); // read file after exist check
			fis.read(byteArray);
		} catch (IOException e) {
			e.printStackTrace();
			byteArray = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return byteArray;
	}

	/**
	 * Reads up to fileSize bytes from the URI, looping because one read may return fewer bytes
	 * than asked; if the stream ends early, the rest of the array stays zero. Returns null when
	 * the URI cannot be opened or a read fails.
	 */
	public static byte[] getBytesFromFile(Context context, Uri uri, long fileSize) {
		int size = (int) fileSize; // Figure out whats up with possible data loss
		byte[] bytesOfFile = new byte[size];
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			try {
				int offset = 0;
				int count;
				while (offset < bytesOfFile.length
						&& (count = is.read(bytesOfFile, offset, bytesOfFile.length - offset)) != -1) {
					offset += count;
				}
			} catch (IOException e) {
				e.printStackTrace();
				bytesOfFile = null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bytesOfFile = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytesOfFile;
	}

	/**
	 * Changed File Path and Name from local to system.
	 * 
	 * @param id
	 *            Database id
	 * @return true if the file was successfully moved
	 */
	public static boolean persistBinaryFile(long id, ch.brivato.cplib.persistence.entity.File file) {
		// Only Binary files are moved: path/name.bin goes to the app directory as id.bin, e.g. id
		// 42 gives 42.bin, and the entity's name and path become 42 and the app directory. Name
		// and path are updated whether or not the rename succeeded; only the result reports it.
		boolean result = false;
		if (file.getType().equals(TYPE_BINARY)) {
			result = moveFile(file.getPath() + "/" + file.getName() + ".bin", id + ".bin");
			// Reset name and file
			file.setName("" + id);
			file.setPath(getAppFileDirectory());
		}
		return result;
	}

	/** Both files must have also the postfix :( */
	private static boolean moveFile(String file, String dir) {
		// Renames the file given as a full path to the name dir inside the app directory;
		// File.renameTo reports failure with false instead of throwing, for example when the
		// target directory does not exist.
		File newfile = new File(file);
		File newdir = new File(appFileDirectory + File.separator + dir);
		boolean result = newfile.renameTo(newdir);
		// If moved will result true
		return result;
	}

	/**
	 * Base directory shared by the static helpers here; it is null until setAppFileDirectory is
	 * called.
	 */
	private static String appFileDirectory;

	public static void setAppFileDirectory(String appFileDirectory) {
		FileUtils.appFileDirectory = appFileDirectory;
	}

	public static String getAppFileDirectory() {
		return appFileDirectory;
	}

}
