/*
 * Reads a tab-separated food table and a tab-separated activity table from raw resources into
 * memory when constructed, and serves food names, kcal values by list position, and the activity
 * rows. Between the two reads, updateList patches food rows in place from a semicolon-separated
 * update resource. Any exception inside the constructor's outer try is only printed and skips the
 * loading steps after it. Food list positions are the link between getFoodsList and
 * getFoodKalories.
 */
package com.jalreza.android.medicine_036.data;

import android.content.Context;

import com.jalretia.android.medicine_036_sp.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import au.com.bytecode.opencsv.CSVReader;

public class KalorienCtrl{
    
    /**
     * Food rows kept only when they have exactly 13 columns and column KEY_FOOD_FINAL is "x"; list
     * order is file order.
     */
    private ArrayList<String[]> arrayFood;
    private ArrayList<String[]> arrayActivity;
    private Context mcontext;
    
    private DbWork dbWork;

	/**
	 * Column indexes into each activity row, which has exactly valuesActivity_count (2) entries:
	 * name, then value.
	 */
	public final static int KEY_ACTIVITY_NAME = 0;
	public final static int KEY_ACTIVITY_VALUE = 1;
	private final static int valuesActivity_count = 2;
    
    /**
     * Column indexes into each 13-column food row; KEY_FOOD_FINAL marks rows to keep when it holds
     * "x".
     */
    private final static int KEY_FOOD_CAT_NAME = 0;
    private final static int KEY_FOOD_CAT_ID = 1;
    private final static int KEY_FOOD_ID = 2;
    private final static int KEY_FOOD_NAME = 3;
    private final static int KEY_FOOD_UNIT = 4;
    private final static int KEY_FOOD_WEIGHT = 5;
    private final static int KEY_FOOD_KCAL = 6;
    private final static int KEY_FOOD_KJ = 7;
    private final static int KEY_FOOD_FAT = 8;
    private final static int KEY_FOOD_PROTEIN = 9;
    private final static int KEY_FOOD_KH = 10;
    private final static int KEY_FOOD_BE = 11;
    private final static int KEY_FOOD_FINAL = 12;
    private final static int valuesFood_count = 13;
    
    private int currentFood, currentKCal;

    public KalorienCtrl(Context context){
    	mcontext = context;
        
    	InputStream instream;
    	try {
    		arrayFood = new ArrayList<String[]>();
    		
            instream = mcontext.getResources().openRawResource(R.raw.food);
            
            Reader in = new BufferedReader(new InputStreamReader(instream, "UTF8"));
            // Tab as separator, '"' as quote char, and 0 header lines skipped.
            CSVReader reader = new CSVReader(in, '\t', '"', 0);
            String [] valuesFood;
            
			while ((valuesFood = reader.readNext()) != null) {
		        // The length check runs first so that short rows never reach the index-12 lookup.
		        if(valuesFood.length == valuesFood_count && valuesFood[KEY_FOOD_FINAL].equals("x")){
		        	arrayFood.add(valuesFood);
		        }
		    }
			try{
            	reader.close();
                if(instream != null){
                	instream.close();
                }   
            }
            catch(Exception e){
                e.printStackTrace();
            }
			
			// Must run after arrayFood is filled, because it overwrites fields of those same row
			// arrays.
			updateList();
			
    		arrayActivity = new ArrayList<String[]>();
			
            instream = mcontext.getResources().openRawResource(R.raw.activity);
            
            in = new BufferedReader(new InputStreamReader(instream, "UTF8"));
            reader = new CSVReader(in, '\t', '"', 0);
            String [] valuesActivity;
            
		    while ((valuesActivity = reader.readNext()) != null) {		       
		        // Activity rows without exactly two columns are dropped silently.
		        if(valuesActivity.length == valuesActivity_count){
		        	arrayActivity.add(valuesActivity);
		        }
		    }
		    try{
            	reader.close();
                if(instream != null){
                	instream.close();
                }   
            }
            catch(Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
       
        currentFood = -1;
        currentKCal = -1;
    }
    
    /**
     * result[i] is the name of arrayFood row i, so a position picked from this array can be passed
     * straight to getFoodKalories.
     */
    public String[] getFoodsList(){
        String[] result = new String[arrayFood.size()];
        for(int i = 0; i < arrayFood.size();++i){
            result[i] = arrayFood.get(i)[KEY_FOOD_NAME];
        }
        
        return result;
    }
    
    /**
     * Returns -1 when the position is out of range or the kcal text is not an integer, e.g. "52"
     * gives 52 but "52.5" gives -1.
     */
    public int getFoodKalories(int itemPos){
        int result = -1;
        try{
            result = Integer.parseInt(arrayFood.get(itemPos)[KEY_FOOD_KCAL]);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Returns the list itself, so changes by the caller affect later calls.
     */
    public ArrayList<String[]> getActivityList(){
      return arrayActivity;
    }
    
    // Overrides values of the loaded food entries with the ones from the update file
    private void updateList()throws Exception{
    	   InputStream instream;        
           
           instream = mcontext.getResources().openRawResource(R.raw.food_update_0);
           
           Reader in = new BufferedReader(new InputStreamReader(instream, "UTF8"));
           // The update resource is semicolon-separated, unlike the tab-separated base files, but
           // uses the same 13-column layout.
           CSVReader reader = new CSVReader(in, ';', '"', 0);
           String [] valuesFood;
           ArrayList<String[]> checkArr = new ArrayList<String[]>();
			while ((valuesFood = reader.readNext()) != null) {
		        if(valuesFood.length == valuesFood_count && valuesFood[KEY_FOOD_FINAL].equals("x")){
					checkArr.add(valuesFood);
		        }
		    }
			try{
           	reader.close();
               if(instream != null){
               	instream.close();
               }   
           }
           catch(Exception e){
               e.printStackTrace();
           }
			// Every loaded row is compared by id with every update row; if several update rows
			// share an id, the last one's values remain.
			for(String[] temp: arrayFood){
				String food_id = temp[KEY_FOOD_ID];
				for(String[] temp2: checkArr){
					String check_id = temp2[KEY_FOOD_ID];					
					if(food_id.equals(check_id)){
						// Each ternary keeps the old text when equal and otherwise takes the
						// update's, so a matched row always ends with the update's kcal, kJ, BE,
						// name and final values; unit, weight, fat, protein and KH are left as
						// loaded.
						temp[KEY_FOOD_KCAL] = (temp[KEY_FOOD_KCAL].equals(temp2[KEY_FOOD_KCAL]))? temp[KEY_FOOD_KCAL] : temp2[KEY_FOOD_KCAL];
						temp[KEY_FOOD_KJ] = (temp[KEY_FOOD_KJ].equals(temp2[KEY_FOOD_KJ]))? temp[KEY_FOOD_KJ] : temp2[KEY_FOOD_KJ];
						temp[KEY_FOOD_BE] = (temp[KEY_FOOD_BE].equals(temp2[KEY_FOOD_BE]))? temp[KEY_FOOD_BE] : temp2[KEY_FOOD_BE];
						temp[KEY_FOOD_NAME] = (temp[KEY_FOOD_NAME].equals(temp2[KEY_FOOD_NAME]))? temp[KEY_FOOD_NAME] : temp2[KEY_FOOD_NAME];
						// A row whose final flag changes here stays in arrayFood, because
						// filtering already happened during loading.
						temp[KEY_FOOD_FINAL] = (temp[KEY_FOOD_FINAL].equals(temp2[KEY_FOOD_FINAL]))? temp[KEY_FOOD_FINAL] : temp2[KEY_FOOD_FINAL];
					}
				}
			}
    }
    
}
