/*
 * Loads one semicolon-separated raw resource, chosen by the type passed to the constructor, and
 * sorts the numeric ids of its rows into lookup sets. The constructor creates every set and then
 * reads the whole file, so the sets are complete, or partly filled after a read error, before any
 * query method runs. Which columns decide which set depends on the type: the disease and symptom
 * types use quoted marker columns, the fit-active type uses a first-column item type, and symptoms
 * also fill eight overview sets. The query methods only test membership in setID0, setID1 and
 * setID2.
 */
package com.jalreza.android.medicine_036.data;

import android.content.Context;

import com.jalretia.android.medicine_036_sp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;

public class DmsMap {
	
	//constants in order of occurrence of files
	public static int TYPE_BEHANDLUNG = 0;
	/**
	 * Rows of this type, and of TYPE_TESTS, have their id parsed but are added to no set.
	 */
	public static int TYPE_ERSTEHILFE = 1;
	public static int TYPE_FIT_ACTIVE = 2;
	public static int TYPE_KRANKENHEITEN = 3;				//important three lists
	public static int TYPE_TESTS = 4;
	public static int TYPE_SYMPTOME = 5;
	
	private Context mContext;
	/**
	 * Selects the branch readFile applies to every row.
	 */
	private int mType;
	/**
	 * Indexed by the TYPE constants, so its order must follow them.
	 */
	private final int[] resourceIDS = {R.raw.dms_map_behandlungen, R.raw.dms_map_erstehilfe, R.raw.dms_map_fitaktiv,
											R.raw.dms_map_krankheiten, R.raw.dms_map_selbstests, 	R.raw.dms_map_symptome };
	/**
	 * Column that holds the id, per type; it is 2 in every case, so a row a;b;12;... yields id 12.
	 */
	private final int[] IdsPositions = { 2,2,2,2,2,2 };
	
	public final static int NUM_SYMPTOME_OVERVIEWS = 8;
	
	/**
	 * What each set holds depends on the type, as the branches in readFile show; setID3 is filled
	 * only for the fit-active type.
	 */
	public HashSet<Integer> setID0;	
	public HashSet<Integer> setID1;	
	public HashSet<Integer> setID2;	
	public HashSet<Integer> setID3;
	
	public HashSet<Integer>[] setSymptOverviews;		 // 8 sets
	
	private final String DELIMETER = ";";
	/**
	 * The marker includes its double quotes, so a field must read "x" with the quotes to count; a
	 * bare x does not.
	 */
	private final String YES_MARK = "\"x\"";

	public DmsMap(Context context, int type) {	
		mContext = context;		
		mType = type;
		setID0 = new HashSet<Integer>();
		setID1 = new HashSet<Integer>();
		setID2 = new HashSet<Integer>();
		setID3 = new HashSet<Integer>();
		// Java cannot create a generic array, so a raw HashSet array is made (an unchecked
		// assignment) and every slot filled below.
		setSymptOverviews = new HashSet[NUM_SYMPTOME_OVERVIEWS];
		for (int i = 0; i < NUM_SYMPTOME_OVERVIEWS; ++i)
			setSymptOverviews[i] = new HashSet<Integer>();
	
		// A type outside 0 to 5 throws ArrayIndexOutOfBoundsException here, before the try in
		// readFile.
		readFile(resourceIDS[type], IdsPositions[type]);		
	}

	/**
	 * Opens the resource as UTF-8 and drops the first line as a header. The inner catch handles
	 * only IOException. Any other exception, such as NumberFormatException from a non-numeric id
	 * or a row too short for the id column, closes the reader through finally and lands in the
	 * outer catch, so reading stops and the sets keep only the rows read so far.
	 */
	private void readFile(int resId, int idIndex) {
		try {
            InputStream is = mContext.getResources().openRawResource(resId);
            InputStreamReader inputreader = new InputStreamReader(is, "UTF-8");
            BufferedReader buffreader = new BufferedReader(inputreader);
            String inputString=null;            
            
            try {
            	//read header
            	buffreader.readLine();
            	
                while ((inputString = buffreader.readLine()) != null ) {
                	// split drops trailing empty fields, so a row ending in empty columns can be
                	// shorter than the header; the length checks below guard each marker column.
                	String[] splits = inputString.split(DELIMETER);
                	Integer id = new Integer(splits[idIndex]);
                	
                	if (mType == TYPE_KRANKENHEITEN) {
                		setID0.add(id);
                		// Index 10 needs at least 11 fields; a 10-field row adds its id only to
                		// setID0.
                		if (splits.length >= 11 && splits[10].equals( YES_MARK))
                			setID1.add(id);
                		if (splits.length >= 12 && splits[11].equals( YES_MARK))
                			setID2.add(id);
                	} else if (mType == TYPE_BEHANDLUNG) {
                		setID0.add(id);
                	} else if (mType == TYPE_FIT_ACTIVE) {
                		//first column holds the item type
                		Integer itemType = new Integer(splits[0]);
                		 
                		// The first matching test in this chain picks the set, so each row lands
                		// in at most one set; other item types go nowhere.
                		if ( itemType.intValue() == 868 ||
                			 itemType.intValue() == 1002 )
                			setID0.add(id);
                		else if ( itemType.intValue() == 1004)
                			setID1.add(id);
                		else if ( itemType.intValue() == 1000 &&
                				  id.intValue() != 4415 )
                			setID2.add(id);
                		else if (itemType.intValue() == 1512)
                			setID3.add(id);                			
                	} else if (mType == TYPE_SYMPTOME) {
                		setID0.add(id);
                		if (splits.length >= 12 && splits[11].equals( YES_MARK))
                			setID1.add(id);
                		if (splits.length >= 13 && splits[12].equals( YES_MARK))
                			setID2.add(id);
                		
                		// Overview i reads column i + 13, so the eight overviews use columns 13 to
                		// 20. A 16-field row checks columns 13 to 15, then at i = 3 logs and
                		// stops, so the later overviews miss this id.
                		for (int i = 0; i < NUM_SYMPTOME_OVERVIEWS; ++i) {
                			
                			if (splits.length <= i + 13) {
                				System.out.println("strange symptome: not enought content: "+id);
                				break;
                			}
                			
	                		if (splits[i + 13].equals (YES_MARK)) 
	                			setSymptOverviews[i].add(id);
                		}                		
                		
                		//symptom 9730 is excluded from the last overview
                		setSymptOverviews[NUM_SYMPTOME_OVERVIEWS-1].remove(9730);
                	} 
                }
            } catch (IOException e) {
				e.printStackTrace();
			} finally {
				buffreader.close();
			}
                        
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	
	/**
	 * These read the sets of whichever type was loaded, not only the disease list.
	 */
	public boolean isKrankheiten(int id) {
		return setID0.contains(id);
	}
	
	public boolean isKrankheitenTop(int id) {
		return setID1.contains(id);
	}
	
	public boolean isKrankheitenKinder(int id) {
		return setID2.contains(id);
	}
}
