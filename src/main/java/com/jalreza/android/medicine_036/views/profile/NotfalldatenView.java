/*
 * Shows and edits personal emergency data, all stored as serialized strings in a private
 * SharedPreferences file. The data is the user's own surname, first name and blood group, one
 * emergency contact with a phone number, and two free-text lists. The constructor loads that file,
 * applies any edit values passed back in its bundle, binds the inflated layout and fills it.
 * Tapping a table packs the view state and field descriptors into a bundle and asks the activity
 * to open the data input screen. Deleting a list row rewrites the file at once. In first-aid mode
 * the same screen also shows three tabs, one listing per-country emergency numbers that are dialed
 * after a confirmation dialog.
 */
package com.jalreza.android.medicine_036.views.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.InputFieldDescriptor;
import com.jalreza.android.medicine_036.data.ObjectSerializer;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.CustomTableView;
import com.jalreza.android.medicine_036.helpers.DataInputScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class NotfalldatenView extends MiddleViewTemplate{
	   
	/**
	 * Created in populateViews, and only in first-aid mode; it feeds the list of countries and
	 * their emergency numbers.
	 */
	NotrufAdapter adapter;
	
		//Global state enums and variables
		final int GLOBAL_STATE_MABNAHMEN = 0;
		final int GLOBAL_STATE_NOTRUF = 1;
		final int GLOBAL_STATE_NOTFALLDATEN = 2;
		/**
		 * Page names sent to the tracker, indexed by the GLOBAL_STATE_ values; state 1, for
		 * example, reports the second entry. The values also index tabButtons and tabContent, so
		 * all three must stay in step.
		 */
		final String[] trackingNames = {"/ErsteHilfe/Maßnahmen","/ErsteHilfe/Notruf","/ErsteHilfe/Notfalldaten"};
		
		/**
		 * Tags on clickable views that let the shared edit listener tell which data set to edit.
		 * The first two mark the fixed tables, the last two the add row at the top of each list
		 * table.
		 */
		final int TAG_MEINE = 0;
		final int TAG_KONTAKT = 1;
		final int TAG_ADD_ALLERGIE = 2;
		final int TAG_ADD_BEDARF = 3;
		/**
		 * Name of the preferences file, followed by the four keys that each hold one data set as a
		 * single serialized string.
		 */
		final String SHARED_PREFS_FILE = "PREFS_NOTFALLDATEN";
		final String SHARED_PREFS_MEINE = "MEINE";
		final String SHARED_PREFS_KONTAKT = "KONTAKT";
		final String SHARED_PREFS_ALLERGIE = "ALLERGIE";
		final String SHARED_PREFS_BEDARFS = "BEDARFS";
		/**
		 * setTag(int, Object) needs resource ids as keys, so two existing view ids serve as keys
		 * for a row's list type and its index.
		 */
		final int KEY_TABLE_TYPE = R.id.textViewCaption;
		final int KEY_TABLE_POSITION = R.id.textViewDescription;

		
	/**
	 * Always three slots, read and written by index: surname, first name and blood group; for the
	 * contact, surname, first name and phone number.
	 */
	private String[]  meineDaten;
	private String[] kontaktperson;
	/**
	 * Free-text entries, one table row each; a row's KEY_TABLE_POSITION tag equals its index here
	 * because every deletion rebuilds the table.
	 */
	private ArrayList<String> bedarfs;
	private ArrayList<String> allergien;
	private TableLayout tableMeine;
	private TableLayout tableKontakt;
	private TableLayout tableAllergien;
	private TableLayout tableBedarfs;
	private TextView tvMeineName;
	private TextView tvMeineVorname;
	private TextView tvMeineBlutgruppe;
	private TextView tvKontaktName;
	private TextView tvKontaktVorname;
	private TextView tvKontaktTelefone;
	private CustomTableView mTableView;
	
	private View btnCall;
	private boolean bErsteHilfe;
	private ListView lvNotruf;
	//Tabview belongings
	private View[] tabButtons;
	private View[] tabContent;
	int globalState;
	/**
	 * Delete icon of the row whose delete button is currently shown, or null; it lets opening one
	 * row close the previously opened one first.
	 */
	View lastV = null;
	/**
	 * Turns the clicked view's integer tag into field descriptors, a title and an input type for
	 * the data input screen. Own data and contact fields are prefilled with the stored values,
	 * while an add row starts with one empty, unlabeled text field.
	 */
	private View.OnClickListener mTableEditClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			System.out.println(" Clicked table with tag: " + v.getTag());
			int tableType = (Integer) v.getTag();
			InputFieldDescriptor[] descriptor = null;
			String title= null;
			int inputType = DataInputScreen.TYPE_SINGLE_STRING;
			saveState();
			Resources res = mActivity.getResources();
			switch(tableType){
			case TAG_MEINE:{		
				descriptor = new InputFieldDescriptor[] {new InputFieldDescriptor(InputFieldDescriptor.TEXT ,res.getString(R.string.name), meineDaten[0]),
						new InputFieldDescriptor(InputFieldDescriptor.TEXT ,res.getString(R.string.vorname), meineDaten[1]), 
						new InputFieldDescriptor(InputFieldDescriptor.TEXT ,res.getString(R.string.blutgruppe), meineDaten[2])};
				title = mActivity.getResources().getString(R.string.meineDaten);
				inputType = DataInputScreen.TYPE_MEINE_DATEN;
				break;
			}
			case TAG_KONTAKT:{
					descriptor = new InputFieldDescriptor[] {new InputFieldDescriptor(InputFieldDescriptor.TEXT ,res.getString(R.string.name), kontaktperson[0]),
							new InputFieldDescriptor(InputFieldDescriptor.TEXT ,res.getString(R.string.vorname), kontaktperson[1]),
							new InputFieldDescriptor(InputFieldDescriptor.NUMBER ,res.getString(R.string.telefonnummer), kontaktperson[2])};
				title = mActivity.getResources().getString(R.string.kontpersonFurDenNotfall);
				inputType = DataInputScreen.TYPE_KONTAKTPERSON;
				break;
			}
			case TAG_ADD_ALLERGIE:{
				
				descriptor = new InputFieldDescriptor[] {new InputFieldDescriptor(InputFieldDescriptor.TEXT ,null, "") };
				title = mActivity.getResources().getString(R.string.allergienUn);
				inputType = DataInputScreen.TYPE_SINGLE_STRING;
				break;
			}
			case TAG_ADD_BEDARF:{
				descriptor = new InputFieldDescriptor[] {new InputFieldDescriptor(InputFieldDescriptor.TEXT ,null, "") };
				title = mActivity.getResources().getString(R.string.bedarfsDau);
				inputType = DataInputScreen.TYPE_SINGLE_STRING;
				break;
			}
			}
			
			// descriptor stays null for any tag outside the four cases, so such a click opens
			// nothing.
			if (descriptor !=null){
				saveState();
				// NOTFALL_TABLE_TYPE is the key the constructor checks; a bundle that comes back
				// holding it and DATA_INPUT_KEY_ITEMS is applied by mergeData.
				savedState.put("NOTFALL_TABLE_TYPE", tableType);
				savedState.put("DATA_INPUT_KEY_ITEMS", descriptor);
				savedState.put("DATA_INPUT_KEY_TITLE", title);
				savedState.put("DATA_INPUT_KEY_TYPE", inputType);
				if (tableType == TAG_MEINE){
					// Choices for the blood group field, a localized unknown entry followed by
					// eight groups; they are sent only for the own-data table.
					String[] values = {mActivity.getString(R.string.nicht_bekannt), "0+", "A+", "B+", "AB+", "0-", "A-", "B-", "AB-"}; 
					savedState.put("DATA_INPUT_KEY_SPINNER_ALUES", values);
				}
				mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_DATA_INPUT_SCREEN, savedState);
			}
			
			
		}
	};
	
	private View.OnClickListener btnCallClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Builds the dial URI from a string resource, a colon and the stored contact number.
			// populateViews enables this button only when that number is non-empty.
			String url = mActivity.getString(R.string.tel_small)+":"+kontaktperson[2] ;
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url)); 

			mActivity.startActivity(intent);
			
		}
	};
	
	/**
	 * bErste selects first-aid mode, which changes the title, tabs, table view, ad page and
	 * tracking. Data is loaded before mergeData writes into the loaded arrays, and views are bound
	 * before populateViews fills them.
	 */
	public NotfalldatenView(MedicineActivity activity, HashMap<String, Object> bundle, boolean bErste) {
		super(activity, bErste ? R.string.ersteHilfe : R.string.profilNotfalldaten, true, R.string.topPanelLabelMenuBack, -1);
		String trackingName = "/ErsteHilfe";
		EasyTracker.getTracker().trackPageView(trackingName);
		bErsteHilfe = bErste;
		
		inflater = (LayoutInflater) mActivity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Clears the shared content area so only this screen's layout sits at index 0.
		mActivity.getLinearLayoutContent().removeAllViews();
		
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_notfalldaten"), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		loadDataFromPrefs();
		boolean bMerged = false;
		if (bundle !=null && bundle.containsKey("NOTFALL_TABLE_TYPE")){
			mergeData(bundle);
			bMerged = true;
		}
		// -1 means no tab is shown yet, so the first setupGlobalState call shows a tab without
		// hiding a previous one.
		globalState = -1;
		setupView();
		populateViews();
		mActivity.updateNaviItemsHighlighting((bErsteHilfe)?Constants.MENU_ITEM_TYPE_ERSTEHILFE:Constants.MENU_ITEM_TYPE_MEINPROFIL);
		// In profile mode trackingName keeps the fixed page name; in first-aid mode
		// setupGlobalState sets it per tab.
		if (bErsteHilfe){
			mTableView = new CustomTableView(mActivity);
			// Bundle priority: returned edit values open the data tab; otherwise a saved tab and
			// table view state are restored; otherwise a tab index under GLOBAL_KEY_AD_PARAM_CHILD
			// is used; otherwise the first tab opens.
			if (bMerged){
				setupGlobalState(GLOBAL_STATE_NOTFALLDATEN); 
				mTableView.setErsteHilfe(true);
			}
			else if (bundle !=null && bundle.containsKey("ERSTE_HILFE_GLOBAL_STATE")){
			int newState = (Integer) bundle.get("ERSTE_HILFE_GLOBAL_STATE");
			setupGlobalState(newState);
			mTableView.restoreState(bundle);
			}
			else if (bundle != null && bundle.containsKey("GLOBAL_KEY_AD_PARAM_CHILD")){
				int newState = (Integer) bundle.get("GLOBAL_KEY_AD_PARAM_CHILD");
				setupGlobalState(newState);
				mTableView.setErsteHilfe(true);
			}
			
			else{
				setupGlobalState(GLOBAL_STATE_MABNAHMEN); 
				mTableView.setErsteHilfe(true);
				}
		}
		else
			this.trackingName = trackingName;
	}
	
	@Override
	public int getSmartAdPageID(){
		// Ad page id chosen by mode.
		return bErsteHilfe? SmartAdServerHelper.PAGE_ID_ERSTE_NOTFALLDATEN : SmartAdServerHelper.PAGE_ID_MEIN_PROFIL_NOTFALLDATEN;
	}
	
	@Override
	public String getKeyword(){
		return "notfalldaten";
	}
	
	
	/**
	 * Each key falls back to a serialized blank value, either three empty strings or an empty
	 * list, so a first run yields blank data of the right shape. If deserializing throws, the
	 * trace is printed and any field not yet assigned keeps its prior value.
	 */
	private void loadDataFromPrefs(){
		SharedPreferences prefs = mActivity.getSharedPreferences(SHARED_PREFS_FILE,Context.MODE_PRIVATE);
		
		try{
			meineDaten = (String[]) ObjectSerializer.deserialize(prefs.getString(SHARED_PREFS_MEINE, ObjectSerializer.serialize(new String[]{"","",""})));
			kontaktperson = (String[]) ObjectSerializer.deserialize(prefs.getString(SHARED_PREFS_KONTAKT, ObjectSerializer.serialize(new String[]{"","",""})));
			allergien = (ArrayList<String>) ObjectSerializer.deserialize(prefs.getString(SHARED_PREFS_ALLERGIE, ObjectSerializer.serialize(new ArrayList<String>())));
			bedarfs = (ArrayList<String>) ObjectSerializer.deserialize(prefs.getString(SHARED_PREFS_BEDARFS, ObjectSerializer.serialize(new ArrayList<String>())));
				
		}
		catch(Exception e){
			
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Takes both entries out with remove, so the bundle no longer carries them. List text is added
	 * only when longer than one character, so "Nuts" is added while "" or "x" is dropped. The
	 * fixed tables overwrite all three slots, and the result is saved at once.
	 */
	private void mergeData(HashMap<String, Object> bundle){
		int tableType = (Integer) bundle.remove("NOTFALL_TABLE_TYPE");
		InputFieldDescriptor[] descriptors = (InputFieldDescriptor[]) bundle.remove("DATA_INPUT_KEY_ITEMS");
		if (tableType == TAG_ADD_ALLERGIE){
				if (descriptors[0].value.length() > 1)
					allergien.add(descriptors[0].value);
			
		}
		else if (tableType == TAG_ADD_BEDARF){
			if (descriptors[0].value.length() > 1)
				bedarfs.add(descriptors[0].value);
		}
		else if (tableType == TAG_MEINE){
			meineDaten[0] = descriptors[0].value;
			meineDaten[1] = descriptors[1].value;
			meineDaten[2] = descriptors[2].value;
		}
		else if (tableType == TAG_KONTAKT){
			kontaktperson[0] = descriptors[0].value;
			kontaktperson[1] = descriptors[1].value;
			kontaktperson[2] = descriptors[2].value;
		}
		saveDataToPrefs();
	}
	
	/**
	 * Writes all four data sets in one commit whatever changed; if serializing throws, the trace
	 * is printed and nothing is committed.
	 */
	private void saveDataToPrefs(){
		SharedPreferences prefs = mActivity.getSharedPreferences(SHARED_PREFS_FILE,Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		try{
			editor.putString(SHARED_PREFS_MEINE, ObjectSerializer.serialize(meineDaten));
			editor.putString(SHARED_PREFS_KONTAKT, ObjectSerializer.serialize(kontaktperson));
			editor.putString(SHARED_PREFS_ALLERGIE, ObjectSerializer.serialize(allergien));
			editor.putString(SHARED_PREFS_BEDARFS, ObjectSerializer.serialize(bedarfs));
			editor.commit();
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Looks views up through the activity, so the constructor must add the layout first. Child 0
	 * of each list table is its add row, which populateTable appends below and deleteListener
	 * keeps.
	 */
	private void setupView(){
		tableMeine = (TableLayout) mActivity.findViewById(R.id.tableNotfallMeine);
		tableMeine.setTag(TAG_MEINE);
		tableMeine.setOnClickListener(mTableEditClickListener);
		tableKontakt = (TableLayout) mActivity.findViewById(R.id.tableNotfallKontakt);
		tableKontakt.setTag(TAG_KONTAKT);
		tableKontakt.setOnClickListener(mTableEditClickListener);
		tvMeineName = (TextView) mActivity.findViewById(R.id.tvNotfallMeineName);
		tvMeineVorname = (TextView) mActivity.findViewById(R.id.tvNotfallMeineVorname);
		tvMeineBlutgruppe = (TextView) mActivity.findViewById(R.id.tvNotfallMeineBlut);
		
		tvKontaktName = (TextView) mActivity.findViewById(R.id.tvNotfallKontaktName);
		tvKontaktVorname = (TextView) mActivity.findViewById(R.id.tvNotfallKontaktVorname);
		tvKontaktTelefone = (TextView) mActivity.findViewById(R.id.tvNotfallKontaktTefon);
		btnCall = mActivity.findViewById(R.id.btnNotfallCall);
		btnCall.setOnClickListener(btnCallClickListener);
		
		tableAllergien = (TableLayout) mActivity.findViewById(R.id.tableNotfallAllergien);
		View v =tableAllergien.getChildAt(0);
		v.setTag(TAG_ADD_ALLERGIE);
		v.setOnClickListener(mTableEditClickListener);
		tableBedarfs = (TableLayout) mActivity.findViewById(R.id.tableNotfallBedarf);
		v = tableBedarfs.getChildAt(0);
		v.setTag(TAG_ADD_BEDARF);
		v.setOnClickListener(mTableEditClickListener);
		// Tab arrays exist only in first-aid mode, the only mode that calls setupGlobalState.
		if (bErsteHilfe){
			tabButtons = new View[3];
			View tab = mActivity.findViewById(R.id.llTopBar);
			tab.setVisibility(View.VISIBLE);
			tabButtons[0] = tab.findViewById(R.id.btnTab0);
			tabButtons[0].setOnClickListener(mTabListener);
			tabButtons[1] = tab.findViewById(R.id.btnTab1);
			tabButtons[1].setOnClickListener(mTabListener);
			tabButtons[2] = tab.findViewById(R.id.btnTab2);
			tabButtons[2].setOnClickListener(mTabListener);
			
			tabContent = new View[3];
			tabContent[0] = mActivity.findViewById(R.id.contentMabnahmen);
			
			tabContent[1] = mActivity.findViewById(R.id.contentNotruf);
			
			tabContent[2] = mActivity.findViewById(R.id.contentNotfalldaten);
			tabContent[2].setVisibility(View.GONE);
			// Uses the same id as tabContent[1], so the emergency call tab's content is this list
			// itself.
			lvNotruf = (ListView) mActivity.findViewById(R.id.contentNotruf);
			
		}
	}
	
	/**
	 * Text views are set only when at least one field of the set is non-empty.
	 */
	private void populateViews(){
		if (!isEmpty(meineDaten)){
			tvMeineName.setText(meineDaten[0]);
			tvMeineVorname.setText(meineDaten[1]);
			tvMeineBlutgruppe.setText(meineDaten[2]);
		}
		if (!isEmpty(kontaktperson)) {
			tvKontaktName.setText(kontaktperson[0]);
			tvKontaktVorname.setText(kontaktperson[1]);
			tvKontaktTelefone.setText(kontaktperson[2]);
		}
		
		// Enabled only for a non-empty contact phone number.
		btnCall.setEnabled(kontaktperson[2].length()>0); //If we have kontaktperson telephone, than Call button should be enabled
		
		populateTable(tableAllergien, TAG_ADD_ALLERGIE, allergien);
		populateTable(tableBedarfs, TAG_ADD_BEDARF, bedarfs);
		
		// countries and emergencyNumbers are parallel arrays: list position i shows country i with
		// number i.
		if(bErsteHilfe){
			Resources res = mActivity.getResources();
			countries = res.getStringArray(R.array.countries);
			emergencyNumbers = res.getStringArray(R.array.emergency_numbers);
			
		adapter = new NotrufAdapter();
		lvNotruf.setAdapter(adapter);
		lvNotruf.setOnItemClickListener(onItemClickListener);
		}
	}
	

	
	/**
	 * Appends a 1-pixel divider and a row for each entry, so a table with n entries has 1 + 2n
	 * children. Each row's delete icon and its hidden real-delete button carry the list type and
	 * the index.
	 */
	private void populateTable(TableLayout table, int table_type,  ArrayList<String> data){
		LayoutInflater inflater = mActivity.getLayoutInflater();
		for (int i=0; i < data.size(); i++){
			View delimeter = new View(mActivity);
			delimeter.setBackgroundColor(-5592147);
			table.addView(delimeter, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
			
			View v= inflater.inflate(MedicineActivity.getLayoutId("table_row_icon_with_text"), null);
			v.findViewById(R.id.disclosure).setVisibility(View.INVISIBLE);
			final ImageView icon = (ImageView) v.findViewById(R.id.imageView1); 
			icon.setTag(KEY_TABLE_TYPE, table_type);
			icon.setTag(KEY_TABLE_POSITION, i);
			icon.setImageResource(R.drawable.table_del);
			final Button btnRealDel = (Button) v.findViewById(R.id.buttonRealDelete);
			btnRealDel.setTag(KEY_TABLE_TYPE, table_type);
			btnRealDel.setTag(KEY_TABLE_POSITION, i);
			icon.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(final View v) {
					// If another row is open, it is closed first by simulating a click on its
					// icon. lastV is cleared beforehand so the nested click does not close yet
					// another row. For example, with row 0 open, tapping row 2's icon closes row 0
					// through its else branch, then lastV becomes row 2's icon.
					if (lastV != null && lastV != v){
						final View temp = lastV;
						lastV = null;
						temp.performClick();
					}
					
					lastV = v;
					// GONE means closed: the button slides in from its own width to the right, the
					// icon turns -90 degrees, and both hold their end position.
					if (btnRealDel.getVisibility() == View.GONE){
					btnRealDel.setVisibility(View.VISIBLE);
					btnRealDel.setOnClickListener(deleteListener);
					TranslateAnimation tanim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
					tanim.setDuration(500);
					tanim.setFillAfter(true);
					btnRealDel.startAnimation(tanim);
					RotateAnimation ranim = new RotateAnimation(0, -90,  Animation.RELATIVE_TO_SELF, 0.5f,
				            Animation.RELATIVE_TO_SELF, 0.5f);
					ranim.setDuration(500);
					ranim.setFillAfter(true);
					v.startAnimation(ranim);}
					else{
						// a closed row is no longer the open one
						lastV = null;
						// Slides out over 700 ms; the button is hidden only in onAnimationEnd so
						// it stays visible while moving.
						TranslateAnimation tanim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
						tanim.setDuration(700);
						btnRealDel.startAnimation(tanim);
						tanim.setAnimationListener(new Animation.AnimationListener(){

							@Override
							public void onAnimationStart(Animation animation) {
								
								
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
								// Nothing to do
								
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Dropping the listener keeps a hidden button from deleting;
								// opening the row attaches it again.
								btnRealDel.setOnClickListener(null);
								btnRealDel.setVisibility(View.GONE);
								
								
							}
							
						});
						
						RotateAnimation ranim = new RotateAnimation(-90, 0,  Animation.RELATIVE_TO_SELF, 0.5f,
						            Animation.RELATIVE_TO_SELF, 0.5f);
						ranim.setDuration(700);
						ranim.setFillAfter(true);
						
						
						v.startAnimation(ranim);
					}
				}
				
			});
			
			TextView tv = (TextView) v.findViewById(R.id.tvTableRow);
			tv.setText(data.get(i));
			table.addView(v);
		}
	}
	
	/**
	 * True when every entry is null or empty, e.g. {"","",""} gives true and {"","","A+"} false.
	 */
	private boolean isEmpty(String[] arr){
		for (int i=arr.length-1; i >=0; i--){
			if (arr[i] !=null && arr[i].length() > 0 )
				return false;
		}
		return true;
	}
	
	/**
	 * True only when every entry is non-null and non-empty; an empty array gives true.
	 */
	private boolean isTotallyFilled(String[] arr){
		for (int i=arr.length-1; i >=0; i--){
			if (arr[i] ==null || arr[i].length() == 0 )
				return false;
		}
		return true;
	}
	/**
	 * Set in the constructor from the system service; NotrufAdapter also inflates its rows with
	 * it.
	 */
	private LayoutInflater inflater;
	
	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Removes the entry at the row's tagged index and rebuilds the table so indices match
			// again. For example, ["a","b","c"] minus index 1 gives ["a","c"], with new rows
			// tagged 0 and 1. removeViews(1, count-1) keeps only the add row before the rebuild.
			synchronized (lock){
			int type = (Integer) v.getTag(KEY_TABLE_TYPE);
			int pos = (Integer) v.getTag(KEY_TABLE_POSITION);
			if (type == TAG_ADD_ALLERGIE){
				allergien.remove(pos);
				tableAllergien.removeViews(1, tableAllergien.getChildCount()-1);
				populateTable(tableAllergien, TAG_ADD_ALLERGIE, allergien);
			}
			else{
				bedarfs.remove(pos);
				tableBedarfs.removeViews(1, tableBedarfs.getChildCount()-1);
				populateTable(tableBedarfs, TAG_ADD_BEDARF, bedarfs);
			}
			
			saveDataToPrefs();
			}
		}
	};
	
	/**
	 * A request for the current tab does nothing. Otherwise the old tab's content is hidden, its
	 * button background reset and the keyboard hidden when leaving tab 0; then the new tab is
	 * shown, trackingName updated and a page view sent. newState indexes three-element arrays, so
	 * it must be 0 to 2.
	 */
	private void setupGlobalState(int newState){
		if (globalState != newState ){
			if (globalState>=0){
				tabContent[globalState].setVisibility(View.GONE);
				tabButtons[globalState].setBackgroundResource(R.drawable.tab_view_background);
				if (bErsteHilfe && globalState == 0){
					mTableView.hideSoftKeyboard();
				}
			}
			globalState = newState;
			tabContent[globalState].setVisibility(View.VISIBLE);
			tabButtons[globalState].setBackgroundResource(R.drawable.tab_view_active_background);
			trackingName = trackingNames[globalState];
			EasyTracker.getTracker().trackPageView(trackingName);
		}
	}
	
final Object lock = new Object();
	
	/**
	 * Reads the tab number from the button's tag as text, so a tag of "2" opens the data tab.
	 */
	View.OnClickListener mTabListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Object newState = v.getTag();
			setupGlobalState(Integer.parseInt(newState.toString()));	
		}
		
	};
	
	
	
	@Override
	public void saveState(){
		savedState = new HashMap<String, Object>(4);
		savedState.put("GLOBAL_KEY_VIEW_ID", (bErsteHilfe) ? 9 : 19);
		if (bErsteHilfe){
			savedState.put("ERSTE_HILFE_GLOBAL_STATE", globalState);
			mTableView.saveState(savedState);
		}
	}
	
	
	
	@Override
	public void onGone() {
		// Hides the table view's keyboard when this view leaves the screen.
		if (bErsteHilfe){
			mTableView.hideSoftKeyboard();
		}
		
	}
	
	//Emergency call section
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list position doubles as the index into emergencyNumbers.
			EmergencyCallDialog dialog = new EmergencyCallDialog(mActivity, position);
			dialog.show();
		}
	};
	
	String[] countries;
	String[] emergencyNumbers;
	
	private class NotrufAdapter extends BaseAdapter{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call.
			View v = inflater.inflate(MedicineActivity.getLayoutId("notruf_list_item"), null);
			((TextView)v.findViewById(R.id.tvNotrufCountry)).setText(countries[position]);
			((TextView)v.findViewById(R.id.tvEmergencyNumber)).setText(emergencyNumbers[position]);
			return v;
		}

		@Override
		public int getCount() {
			// Row count comes from countries; getView reads emergencyNumbers at the same
			// positions, so that array needs at least as many entries.
			return countries.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
	}
	
	private void startEmergencyCall(Context context, int position){
		// Logs the call with the current page name and the number before dialing.
		EasyTracker.getTracker().trackEvent("PhoneCall", trackingName, emergencyNumbers[position], -1);
		String url = mActivity.getString(R.string.tel_small)+":"+emergencyNumbers[position];
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
		context.startActivity(intent);
	}
	
	public class EmergencyCallDialog extends Dialog implements View.OnClickListener{

		Context mContext;
		int mPosition;
		Button btWahlen;
		Button btAbbrechen;
		
		/**
		 * Sizes the dialog to full width and pins it to the bottom of the screen.
		 */
		public EmergencyCallDialog(Context context, int position) {
			super(context, R.style.EmergencyDialogTheme);
			
			setContentView(MedicineActivity.getLayoutId("emergency_call_dialog"));
			mContext = context;
			mPosition = position;
			ViewGroup.LayoutParams params = getWindow().getAttributes();
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			getWindow().setAttributes((WindowManager.LayoutParams) params);
			getWindow().setGravity(Gravity.BOTTOM);
			btWahlen = (Button) findViewById(R.id.btWahlen);
			btWahlen.setOnClickListener(this);
			btAbbrechen = (Button) findViewById(R.id.btAbbrechen);
			btAbbrechen.setOnClickListener(this);
		}


		@Override
		public void onClick(View v) {
			// Both buttons dismiss the dialog; only btWahlen dials first.
			if (v==btWahlen){
				startEmergencyCall(mContext, mPosition);
			}
			dismiss();
		}
		
	}

	@Override
	public void handleBackBtn() {
		// Back goes to the main menu in first-aid mode and to the profile otherwise.
		if (bErsteHilfe){
			mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_MENU);
		}
		else{
			mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_MEINPROFIL);
		}
		
	}

	
	
}
