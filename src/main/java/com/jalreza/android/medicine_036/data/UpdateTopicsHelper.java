/*
 * Keeps serialized objects as randomly named ".dat" files in the "sdcard/.spMedicineData/" folder
 * and reads them back. serialize builds the bytes in memory, then writeUpdateFile stores them in a
 * new file. A consumer calls getNextUpdateFile, reads it with deserialize, then removes it with
 * clearUpdate so the next call returns a different file. The size and readiness checks count the
 * same ".dat" files, returning 0 or false when the folder cannot be listed.
 */
package com.jalreza.android.medicine_036.data;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Random;

public class UpdateTopicsHelper {

	private static final String UPDATE_FILE = "_update.dat";
	private static final int BUFFER_SIZE = 4096;

  /**
   * Matches any name ending in ".dat", not only names ending in UPDATE_FILE.
   */
  static FilenameFilter filefilter = new FilenameFilter() {
     public boolean accept(File dir, String name) {
         return name.endsWith(".dat");
     }
  };
	public static int getUpdateSize(){
			File folder = new File("sdcard/.spMedicineData/");
			File[] listOfFiles = folder.listFiles ( filefilter );
			return listOfFiles != null ? listOfFiles.length : 0;
	}
	
	public static File getNextUpdateFile(){
		File folder = new File("sdcard/.spMedicineData/");
		File[] listOfFiles = folder.listFiles ( filefilter );
		
		// Takes the first entry from listFiles, whose order is not specified, so "next" is
		// whichever file the listing returns first; null when the folder is missing or empty.
		return listOfFiles != null && listOfFiles.length>0 ? listOfFiles[0] : null;
	}
	
	public static boolean isReadyUpdatesFile() {
		File folder = new File("sdcard/.spMedicineData/");
		File[] listOfFiles = folder.listFiles ( filefilter );
		return listOfFiles!=null && listOfFiles.length>0;
	}
	
	private static File generateNewUpdateFile() {
		Random rnd = new Random();
		// nextLong can be negative, giving names such as "-42_update.dat".
		return new File("sdcard/.spMedicineData/"+rnd.nextLong()+UPDATE_FILE);
	}

    public static boolean serialize(Serializable obj) throws IOException {
    	Log.d("UpdateTopicsSerializer", "serialize()"+obj);
    	// A null object writes no file and returns false.
    	if (obj == null) 
            return false;
        else {
            try {
                ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
                ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
                objStream.writeObject(obj);
                objStream.close();
                // The object is fully serialized to memory before the file is created, so a
                // serialization failure leaves no file behind.
                return writeUpdateFile(serialObj.toByteArray());
            } catch (Exception e) {
                throw new IOException("Deserialization error: " + e.getMessage());
            } 
        }
    }
	
    public static Object deserialize(File file) throws IOException {
        FileInputStream fin = null;
        try {
        	fin = new FileInputStream(file);
        	BufferedInputStream bis = new BufferedInputStream(fin);
        	DataInputStream dis = new DataInputStream(bis);
        	byte[] fileContent;
			fileContent = toByteArray(dis);
        	
            ByteArrayInputStream serialObj = new ByteArrayInputStream(fileContent);
            // an update is the feed's text: any other class in the file is refused
            ObjectInputStream objStream = new ObjectInputStream(serialObj) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Only a java.lang.String descriptor resolves; any other class throws
                    // InvalidClassException, which the catch below rethrows as an IOException.
                    if (!String.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "not an update text");
                    }
                    return super.resolveClass(desc);
                }
            };
            return objStream.readObject();
        } catch (Exception e) {
            throw new IOException("Deserialization error: " + e.getMessage());
        } finally {
            // Only the file stream holds a system resource; the other streams wrap it or work in
            // memory.
            if (fin != null) fin.close();
        }
    }
    
    /**
     * Returns false when the file could not be deleted; a thrown exception such as one from a null
     * file is rethrown as an IOException.
     */
    public static boolean clearUpdate(File f) throws IOException {
    	try{
    		return f.delete();
    	}catch (Exception e) {
            throw new IOException("Deserialization error: " + e.getMessage());
        } 
    }
    
    private static boolean writeUpdateFile(byte[] byteCode) throws IOException {
    	Log.d("UpdateTopicsSerializer", "start encode bytes ="+byteCode.length);
    	File f = generateNewUpdateFile();
		FileOutputStream outputStream = new FileOutputStream(f);
		try {
			outputStream.write(byteCode);
		} finally {
			outputStream.close();
		}
    	Log.d("UpdateTopicsSerializer", "encodedBytes ="+byteCode.length);
        return true;
    }
    
    /**
     * Reads the whole stream into memory, so the entire file is held as one array.
     */
    private static byte[] toByteArray(InputStream is) throws IOException {
    	Log.d("UpdateTopicsSerializer", "start decode");
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        long byteCount = copy(is, byteStream);
    	Log.d("UpdateTopicsSerializer", "decodedBytes ="+byteCount);
        return byteStream.toByteArray();
    }
	
	/**
	 * Copies in 4096-byte chunks until read returns -1, e.g. 10000 bytes arrive as 4096, 4096 and
	 * 1808, returning 10000.
	 */
	private static long copy(InputStream from, OutputStream to) throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		long total = 0;
		while (true) {
			int r = from.read(buf);
			if (r == -1) { break; }
			to.write(buf, 0, r);
			total += r;
		}
		return total;
	}

}
