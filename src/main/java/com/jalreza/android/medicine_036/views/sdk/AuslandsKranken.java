/*
 * Runs a three-tab screen. One tab holds a multi-step application form, one shows a bundled
 * conditions page with an e-mail action, and the third is a tab that setType switches to. setType
 * shows one tab's container and starts it. setupVertag clears content[0] and builds the step held
 * in currVertagState. Each step reads its values from the shared Settings dictionary, writes them
 * back and saves on Weiter, then calls setupVertag for the next step. Field editing replaces the
 * step with an edit screen from showEditScreen. On return, setupVertag(state, true) merges the
 * edited rows through descriptor, editStrings and editedSection. calculate prices the form, and
 * sendEmail submits it through ConnectionManager.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.ConnectionManager;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.RichTableDescriptor;
import com.jalreza.android.medicine_036.data.helpers.RichTableRow;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.data.validators.BirthYearValidator;
import com.jalreza.android.medicine_036.data.validators.DigitsValidator;
import com.jalreza.android.medicine_036.data.validators.EmailValidator;
import com.jalreza.android.medicine_036.data.validators.InputValidator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

/**
 * Screen controller plugged into MiddleViewTemplate. All step state lives in fields of this
 * instance and in the Settings singleton, so steps can be rebuilt in any order from what was
 * saved.
 */
public class AuslandsKranken extends MiddleViewTemplate {

	/**
	 * Tab indices; they index the tabs, content and trackNames arrays, so their values must stay
	 * 0, 1 and 2.
	 */
	private final int TYPE_VERTAG = 0;
	private final int TYPE_BEDINGUNGEN = 1;
	private final int TYPE_INFORMATIONEN = 2;
	
	/**
	 * Form steps in forward order. handleBackBtn relies on this order: for steps up to
	 * VERTAG_STATE_KONTAKTDATEN, and for the last two steps, the previous step is the current
	 * value minus one.
	 */
	private final int VERTAG_STATE_INFO = 0;
	private final int VERTAG_STATE_VETRAGSDAUER = 1;
	private final int VERTAG_STATE_TARIFWAHL = 2;
	private final int VERTAG_STATE_PERSON_DATEN = 3;
	private final int VERTAG_STATE_KONTAKTDATEN = 4;
	private final int VERTAG_STATE_OTHER_PERSONS = 5;
	private final int VERTAG_STATE_VERIFY_DATA = 6;
	private final int VERTAG_STATE_AGRREMENT = 7;
	private final int VERTAG_STATE_CONFIRMATION = 8;
	
	/**
	 * Page-view names per tab, indexed by TYPE_*; setType sends them only for the non-form tabs.
	 */
	private final String trackNames[] = {
					"/SDKService/Auslands/Auslandskrankenversicherung",
					"/SDKService/Auslands/Bedingungen",
					"/SDKService/Auslands/Informationen"
	};
	
	/**
	 * Page-view names per form step, indexed by VERTAG_STATE_*. Empty entries are skipped by
	 * setupVertag. Entries 2 and 3 are filled in when the user picks a term and a tariff, so those
	 * steps are tracked under the chosen option.
	 */
	private String vertagTrackNames[] = {
					"/SDKService/Auslands/Auslandskrankenversicherung",
					"/SDKService/Auslands/Vertragsdauer",
					"",
					"",
					"/SDKService/Auslands/KontaktBank",
					"",
					"",
					"",
					""
	};
	
	/**
	 * PDF file name that sendPdf attaches from the device storage folder.
	 */
	public static final String PDF_FILE_BEDINGUNGEN = "AR_App_BEDINGUNGEN_2013.pdf";
	
	/**
	 * Builds the screen in a fixed order: inflate the layout, wire the tabs, then pick a tab.
	 * setupView must run before setType because setType indexes the tabs and content arrays.
	 */
	public AuslandsKranken(MedicineActivity a, HashMap<String, Object> savedState) {
		// The top-panel label depends on screen size; the back label and flags are passed to the
		// template unchanged.
		super(a, MedicineActivity.is_large_screen ? R.string.topPanelLabelSDKAuslandskrankenversicherung : R.string.topPanelLabelSDKAuslandskrankenversicherungBreaked,
							true, 
							R.string.topPanelLabelMenuBack,
							-1);
		trackingName = "/SDKService/Auslands";
		EasyTracker.getTracker().trackPageView(trackingName);
		
		// -1 means no tab yet, so the first setType call always differs from currTabID and runs
		// fully instead of returning early.
		currTabID = -1;
		currVertagState = VERTAG_STATE_INFO;
		inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Existing content is cleared first so that the findViewById calls in setupView find the
		// views of the freshly inflated layout.
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_auslands"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setupView();
		
		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_SDK);

		// Only the tab index is restored; the form step starts at VERTAG_STATE_INFO because
		// saveState does not store it.
		if (savedState != null && savedState.containsKey("AUSLAND_CURR_TYPE")) {
			restoreFromSavedState(savedState);
		} else
			setType(0);
	}
		
	/**
	 * Tab shown now, or -1 before the first setType.
	 */
	private int currTabID;
	/**
	 * Step shown in the form tab; setType resumes this step when the user returns to that tab.
	 */
	private int currVertagState;
	
	LayoutInflater inflater;
	
	// inside edit screen
	RichTableDescriptor descriptor;
	/**
	 * Copy of the step's section values taken when an edit screen opens. Indices that were not
	 * edited keep their values when the step is rebuilt.
	 */
	String[] editStrings;
	/**
	 * Which table of the step was tapped (0 or 1). Steps use it to map edit rows back to value
	 * indices.
	 */
	int editedSection;
	/**
	 * True while an edit screen covers the step; handleBackBtn uses it to return to the step
	 * instead of the previous one.
	 */
	private boolean bVertagInEdit;
	
	private View[] tabs;
	private ViewGroup[] content;
	
	/**
	 * On large screens the third tab button is neither stored nor wired, so only tabs 0 and 1 can
	 * be selected there; all three content containers are looked up.
	 */
	private void setupView() {
		tabs = new View[3];
		tabs[0] = mActivity.findViewById(R.id.btnTab0);
		tabs[1] = mActivity.findViewById(R.id.btnTab1);
		if (!MedicineActivity.is_large_screen) {
			tabs[2] = mActivity.findViewById(R.id.btnTab2);
			mActivity.findViewById(R.id.btnTab2).setOnClickListener(btnStateListener);
		}
		
		content = new ViewGroup[3];
		content[0] = (ViewGroup)mActivity.findViewById(R.id.llContent0);
		content[1] = (ViewGroup)mActivity.findViewById(R.id.llContent1);
		content[2] = (ViewGroup)mActivity.findViewById(R.id.llContent2);
		
		mActivity.findViewById(R.id.btnTab0).setOnClickListener(btnStateListener);
		mActivity.findViewById(R.id.btnTab1).setOnClickListener(btnStateListener);
	}
		
	private void setupVertag(int vertagState) {
		setupVertag(vertagState, false);
	}
	
	/**
	 * Central step switch. The edit flag is cleared because any step rebuild leaves the edit
	 * screen. bFromEditScreen is passed only to steps with editable tables, which then merge the
	 * descriptor rows.
	 */
	private void setupVertag(int vertagState, boolean bFromEditScreen) {
		bVertagInEdit = false;
		
		currVertagState = vertagState;
		
		// Each step builds into an empty content[0], so an old step's views and listeners never
		// stay behind.
		content[0].removeAllViews();
		mActivity.showBottomPanel();
		
		switch (vertagState) {
		case VERTAG_STATE_INFO:
			setupVertagOne();
			break;
		case VERTAG_STATE_VETRAGSDAUER:
			setupVertagDauer();
			break;
		case VERTAG_STATE_TARIFWAHL:
			setupVertagTarifwall();
			break;
		case VERTAG_STATE_PERSON_DATEN:
			setupVertagPersonlicheDaten(bFromEditScreen);
			break;
		case VERTAG_STATE_KONTAKTDATEN:
			setupKondaktDaten(bFromEditScreen);
			break;
		case VERTAG_STATE_OTHER_PERSONS:
			setupOtherPersons(bFromEditScreen);
			break;
		case VERTAG_STATE_VERIFY_DATA:
			setupVerifyData(bFromEditScreen);
			break;
		case VERTAG_STATE_AGRREMENT:
			setupEmailer(bFromEditScreen);
			break;
		case VERTAG_STATE_CONFIRMATION:
			setupVertagConfirmation();
			break;
		}
		
		// Only resets scrolling when content[0] is a ScrollView; other layouts are left as they
		// are.
		ensureScrollIsReset(content[0]);

		// Empty names for term and tariff steps not yet chosen have length 0 and are not tracked.
		if (vertagTrackNames[vertagState].length() > 1) {
			EasyTracker.getTracker().trackPageView(vertagTrackNames[vertagState]);
		}

		
	}
	
	private void setupVertagOne() {
		content[0].addView(inflater.inflate(MedicineActivity.getLayoutId("ausland_one"), null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		content[0].findViewById(R.id.btnWeiter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setupVertag(VERTAG_STATE_VETRAGSDAUER);
			}
		});
		
	}
	
	/**
	 * Term choice step. Both buttons share one listener that tells them apart by tag: 0 stores
	 * policeTerm 0 and 1 stores policeTerm 1. Later code treats 0 as one term type and anything
	 * else as the other.
	 */
	private void setupVertagDauer() {
		content[0].addView(inflater.inflate(MedicineActivity.getLayoutId("ausland_two"), null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		View v1, v2;
		v1 = content[0].findViewById(R.id.btnPageTwoDauerpolice);
		v2 = content[0].findViewById(R.id.btnPageTwoKalenderjahrespolice);
		v1.setTag(Integer.valueOf(0));
		v2.setTag(Integer.valueOf(1));
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View arg0) {
				Integer i = (Integer)arg0.getTag();
				// The choice is saved right away, so calculate and sendEmail find policeTerm even
				// if the user never finishes the form.
				Settings s = Settings.getInstance(mActivity);
				s.dict.put("policeTerm", Integer.valueOf(i.intValue()));
				s.save();
				
				if (i.intValue() == 0)
					vertagTrackNames[2] = "/SDKService/Auslands/Dauerpolice";
				else
					vertagTrackNames[2] = "/SDKService/Auslands/Kalenderjahrespolice";
				
				setupVertag(VERTAG_STATE_TARIFWAHL);
			}
		};
		v1.setOnClickListener(clickListener);
		v2.setOnClickListener(clickListener);
	}
	
	/**
	 * Tariff choice step. Tag 0, 1 or 2 becomes policeType. Later steps branch on it: 0 skips the
	 * co-insured list, 1 allows at most one extra person, and 2 needs at least two.
	 */
	private void setupVertagTarifwall() {
		content[0].addView(inflater.inflate(MedicineActivity.getLayoutId("ausland_three"), null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		View v1, v2, v3;
		v1 = content[0].findViewById(R.id.btnPageThreeSingle);
		v2 = content[0].findViewById(R.id.btnPageThreeSinglePartner);
		v3 = content[0].findViewById(R.id.btnPageThreeFamilien);
		v1.setTag(Integer.valueOf(0));
		v2.setTag(Integer.valueOf(1));
		v3.setTag(Integer.valueOf(2));
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View arg0) {
				Integer i = (Integer)arg0.getTag();
				Settings s = Settings.getInstance(mActivity);
				s.dict.put("policeType", Integer.valueOf(i.intValue()));
				s.save();
				
				if (i.intValue() == 0)
					vertagTrackNames[3] = "/SDKService/Auslands/SinglePolice";
				else if (i.intValue() == 1)
					vertagTrackNames[3] = "/SDKService/Auslands/SinglePoliceMitPartner";
				else
					vertagTrackNames[3] = "/SDKService/Auslands/FamilienPolice";
				
				setupVertag(VERTAG_STATE_PERSON_DATEN);
			}
		};
		v1.setOnClickListener(clickListener);
		v2.setOnClickListener(clickListener);
		v3.setOnClickListener(clickListener);
	}
	
	/**
	 * Personal data step with two tappable tables: section 0 for name, first name and birth year
	 * (indices 0 to 2), and section 1 for the address (indices 3 to 6). Values are kept in
	 * sectionValues and written to Settings only on Weiter.
	 */
	private void setupVertagPersonlicheDaten(boolean bFromEditScreen) {
		content[0].addView(inflater.inflate(MedicineActivity.getLayoutId("ausland_four"), null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		final Settings settings = Settings.getInstance(mActivity);
		final RadioButton btnHerr = (RadioButton)content[0].findViewById(R.id.radio0);
		final RadioButton btnFrau = (RadioButton)content[0].findViewById(R.id.radio1);
		btnHerr.setTag(Integer.valueOf(0));
		btnFrau.setTag(Integer.valueOf(1));
		// With no stored value, the first radio button is checked and 0 is put into the
		// dictionary. It is saved together with the other fields on Weiter.
		Object obj = settings.getObject("sex");
		if (obj != null) {
			Integer sex = (Integer)obj;
			btnHerr.setChecked(sex.intValue() == 0);
			btnFrau.setChecked(!btnHerr.isChecked());
		} else { 
			btnHerr.setChecked(true);
			settings.dict.put("sex", Integer.valueOf(0));
		}
		RadioGroup rg = (RadioGroup)content[0].findViewById(R.id.radioGroup1);
		// The radio group writes each change into the dictionary at once; the save happens later.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				if (checkedId == R.id.radio0)
					settings.dict.put("sex", Integer.valueOf(0));
				else
					settings.dict.put("sex", Integer.valueOf(1));
			}
		});
		
		String[] sectionKeys = new String[] { "nachname", "vorname", "geb", "strabe", "hausnummer", "plz", "ort" };
		final String[] labels = new String[] { mActivity.getString(R.string.name), 
											mActivity.getString(R.string.vorname), 
											mActivity.getString(R.string.geburtsjahr), 
											mActivity.getString(R.string.strasse), 
											mActivity.getString(R.string.hausnummer),
											mActivity.getString(R.string.plz),
											mActivity.getString(R.string.ort)
											};
		final String[] sectionValues = new String[7];
		// Merges the edit only when the edit screen was closed with Weiter and every row is valid.
		// Otherwise the values are reloaded from Settings, the last state saved by Weiter.
		if (bFromEditScreen && descriptor.bClosedViaWeiter && descriptor.isAllValid()) {
			for (int i = 0; i < 7; i++) {
				sectionValues[i] = editStrings[i];
			}
			// Maps edit rows to value indices. Section 0 gives delta 0 and 3 rows, so indices 0 to
			// 2. Section 1 gives delta 3 and 4 rows, so indices 3 to 6.
			final int delta = editedSection * 3;
			final int rows = editedSection + 3;
			for (int row = 0; row < rows; row++) {
				sectionValues[row + delta] = descriptor.rows.elementAt(row).edtField.getText().toString();
			}
		} else {
			for (int i = 0; i < sectionValues.length; i++) {
				sectionValues[i] = (String)settings.getObject(sectionKeys[i]);
				if (sectionValues[i] == null)
					sectionValues[i] = "";
			}
		}
		// The descriptor is consumed once here; clearing it means a later rebuild without an edit
		// cannot reuse old rows.
		descriptor = null;
		
		View table1 = content[0].findViewById(R.id.include1);
		View table2 = content[0].findViewById(R.id.include2);
		// Shared by both tables; the parent's tag decides which rows the edit screen gets.
		// editStrings holds all seven values so the section that was not edited survives the round
		// trip.
		final View.OnClickListener startEditListener = new View.OnClickListener() {
			public void onClick(View v) {
				editStrings = new String[sectionValues.length];
				for (int i = 0; i < sectionValues.length; i++) {
					editStrings[i] = sectionValues[i];
				}
				Integer tag = (Integer)v.getTag();
				editedSection = tag.intValue();
				if (tag.intValue() == 0) {
					Object[][] params = new Object[3][];
					params[0] = new Object[] { null, labels[0], Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(36), editStrings[0] };
					params[1] = new Object[] { null, labels[1], Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(30), editStrings[1] };
					// Birth year row uses BirthYearValidator(16) and 4 to 4 characters; the other
					// rows are length-limited text with no validator.
					params[2] = new Object[] { new BirthYearValidator(16), labels[2], Integer.valueOf(RichTableRow.INPUT_TYPE_NUMBER), Boolean.valueOf(true), Integer.valueOf(4), Integer.valueOf(4), editStrings[2] };
					showEditScreen(params);
				} else {
					Object[][] params = new Object[4][];
					params[0] = new Object[] { null, labels[3], Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(36), editStrings[3] };
					params[1] = new Object[] { new DigitsValidator(1, 5), labels[4], Integer.valueOf(RichTableRow.INPUT_TYPE_NUMBER), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(5), editStrings[4] };
					params[2] = new Object[] { new DigitsValidator(5, 5), labels[5], Integer.valueOf(RichTableRow.INPUT_TYPE_NUMBER), Boolean.valueOf(true), Integer.valueOf(5), Integer.valueOf(5), editStrings[5] };
					params[3] = new Object[] { null, labels[6], Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(30), editStrings[6] };
					showEditScreen(params);
				}
			}
		};
		
		View child, parent;
		TableLayout tl = (TableLayout)table1.findViewById(R.id.tableTemplate);
		
		// The Eintragen hint stays visible only while every value of the table is empty.
		boolean bEmpty = true;
		for (int i = 0; i < 3; i++) {
			child = inflater.inflate(MedicineActivity.getLayoutId("table_row_two_labels"), null);
			((TextView)child.findViewById(R.id.rowTemplateLabel)).setText(labels[i]);
			((TextView)child.findViewById(R.id.rowTemplateValue)).setText(sectionValues[i]);
			if (sectionValues[i].length() > 0)
				bEmpty = false;
			tl.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (!bEmpty)
			table1.findViewById(R.id.tvEintragen).setVisibility(View.GONE);
		// The tag and listener sit on the TableLayout's parent, so a tap anywhere on the table
		// opens its edit screen.
		parent = (View)tl.getParent();
		parent.setTag(Integer.valueOf(0));
		parent.setOnClickListener(startEditListener);
		
		tl = (TableLayout)table2.findViewById(R.id.tableTemplate);
		bEmpty = true;
		for (int i = 3; i < 7; i++) {
			child = inflater.inflate(MedicineActivity.getLayoutId("table_row_two_labels"), null);
			((TextView)child.findViewById(R.id.rowTemplateLabel)).setText(labels[i]);
			((TextView)child.findViewById(R.id.rowTemplateValue)).setText(sectionValues[i]);
			if (sectionValues[i].length() > 0)
				bEmpty = false;
			tl.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (!bEmpty)
			table2.findViewById(R.id.tvEintragen).setVisibility(View.GONE);
		parent = (View)tl.getParent();
		parent.setTag(Integer.valueOf(1));
		parent.setOnClickListener(startEditListener);
		
		// check for mandatoryness
		boolean bTotallyFilled = true; 
		// Weiter is enabled only when all seven values are non-empty; validation itself happened
		// on the edit screen.
		for (int i = 0; i < 7; i++) {
			if (sectionValues[i].length() == 0) {
				bTotallyFilled = false;
				break;
			}
		}
		Button btnWeiter = (Button)content[0].findViewById(R.id.btnWeiter);
		btnWeiter.setEnabled(bTotallyFilled);
		
		btnWeiter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// All seven values are saved before the age check, so they are kept even when the
				// dialog stops the step.
				for (int i = 0; i < 7; i++) {
					settings.dict.put(sectionKeys[i], sectionValues[i]);
				}
				settings.save();
				
				// policeType was saved by the tariff step, which always comes before this step in
				// forward order.
				int flat = ((Integer)settings.getObject("policeType")).intValue();
				if (flat == 2) {
					Calendar calendar = Calendar.getInstance();
					Object obj = settings.getObject("geb");
					int year = Integer.parseInt(obj.toString());
					// Age is the current year minus the stored birth year. For tariff 2, an age of
					// 61 shows the dialog and stays on this step; an age of 60 passes.
					if (calendar.get(Calendar.YEAR) - year > 60) {
						// show message box
						new AlertDialog.Builder(mActivity)
							.setTitle(R.string.sendebestatigung)
							.setMessage(R.string.auslands_kranken_message1)
							.setPositiveButton( R.string.pillen_alarm_dialog_button_close ,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
						return;						
					}
				}
				setupVertag(VERTAG_STATE_KONTAKTDATEN);
			}
		});
	}
	
	/**
	 * Contact and bank step, built like the personal data step. Section 0 holds e-mail and phone
	 * (indices 0 and 1). Section 1 holds the four account fields (indices 2 to 5).
	 */
	private void setupKondaktDaten(boolean bFromEditScreen) {
		content[0].addView(inflater.inflate(MedicineActivity.getLayoutId("ausland_five"), null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		final Settings settings = Settings.getInstance(mActivity); 
		
		String[] sectionKeys = new String[] { "email", "telefon", "kontoinhaber", "bank", "kontonummer", "blz" };
		final String[] labels = new String[] { mActivity.getString(R.string.email), mActivity.getString(R.string.telefon), mActivity.getString(R.string.kontoinhaber), mActivity.getString(R.string.bank), mActivity.getString(R.string.kontonummer), mActivity.getString(R.string.blz) };
		final String[] sectionValues = new String[6];
		if (bFromEditScreen && descriptor.bClosedViaWeiter && descriptor.isAllValid()) {
			for (int i = 0; i < 6; i++) {
				sectionValues[i] = editStrings[i];
			}
			// Section 0 gives delta 0 with 2 rows, so indices 0 and 1; section 1 gives delta 2
			// with 4 rows, so indices 2 to 5.
			final int delta = editedSection * 2;
			final int rows = (editedSection == 0) ? 2 : 4;
			for (int row = 0; row < rows; row++) {
				sectionValues[row + delta] = descriptor.rows.elementAt(row).edtField.getText().toString();
			}
		} else {
			for (int i = 0; i < sectionValues.length; i++) {
				sectionValues[i] = (String)settings.getObject(sectionKeys[i]);
				if (sectionValues[i] == null)
					sectionValues[i] = "";
			}
		}
		descriptor = null;
		
		View table1 = content[0].findViewById(R.id.include1);
		View table2 = content[0].findViewById(R.id.include2);
		final View.OnClickListener startEditListener = new View.OnClickListener() {
			public void onClick(View v) {
				editStrings = new String[sectionValues.length];
				for (int i = 0; i < sectionValues.length; i++) {
					editStrings[i] = sectionValues[i];
				}
				Integer tag = (Integer)v.getTag();
				editedSection = tag.intValue();
				if (tag.intValue() == 0) {
					Object[][] params = new Object[2][];
					// E-mail and phone are not mandatory here (false); e-mail uses EmailValidator
					// with no length limits, and phone allows 0 to 16 characters.
					params[0] = new Object[] { new EmailValidator(), labels[0], Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(false), Integer.valueOf(-1), Integer.valueOf(-1), editStrings[0] };
					params[1] = new Object[] { null, labels[1], Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(false), Integer.valueOf(0), Integer.valueOf(16), editStrings[1] };
					showEditScreen(params);
				} else {
					Object[][] params = new Object[4][];
					params[0] = new Object[] { null, labels[2], Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(67), editStrings[2] };
					params[1] = new Object[] { null, labels[3], Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(40), editStrings[3] };
					// Account number must be 1 to 10 digits and the last field exactly 8 digits,
					// checked by DigitsValidator.
					params[2] = new Object[] { new DigitsValidator(1, 10), labels[4], Integer.valueOf(RichTableRow.INPUT_TYPE_NUMBER), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(10), editStrings[4] };
					params[3] = new Object[] { new DigitsValidator(8, 8), labels[5], Integer.valueOf(RichTableRow.INPUT_TYPE_NUMBER), Boolean.valueOf(true), Integer.valueOf(8), Integer.valueOf(8), editStrings[5] };
					showEditScreen(params);
				}
			}
		};
		
		View child, parent;
		TableLayout tl = (TableLayout)table1.findViewById(R.id.tableTemplate);
		
		boolean bEmpty = true;
		for (int i = 0; i < 2; i++) {
			child = inflater.inflate(MedicineActivity.getLayoutId("table_row_two_labels"), null);
			((TextView)child.findViewById(R.id.rowTemplateLabel)).setText(labels[i]);
			((TextView)child.findViewById(R.id.rowTemplateValue)).setText(sectionValues[i]);
			if (sectionValues[i].length() > 0)
				bEmpty = false;
			tl.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (!bEmpty)
			table1.findViewById(R.id.tvEintragen).setVisibility(View.GONE);
		parent = (View)tl.getParent();
		parent.setTag(Integer.valueOf(0));
		parent.setOnClickListener(startEditListener);
		
		tl = (TableLayout)table2.findViewById(R.id.tableTemplate);
		bEmpty = true;
		for (int i = 2; i < 6; i++) {
			child = inflater.inflate(MedicineActivity.getLayoutId("table_row_two_labels"), null);
			((TextView)child.findViewById(R.id.rowTemplateLabel)).setText(labels[i]);
			((TextView)child.findViewById(R.id.rowTemplateValue)).setText(sectionValues[i]);
			if (sectionValues[i].length() > 0)
				bEmpty = false;
			tl.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (!bEmpty)
			table2.findViewById(R.id.tvEintragen).setVisibility(View.GONE);
		parent = (View)tl.getParent();
		parent.setTag(Integer.valueOf(1));
		parent.setOnClickListener(startEditListener);
		
		// recalculate mandatoryness
		boolean bTotallyFilled = true; 
		// Only the account fields at indices 2 to 5 must be filled; empty e-mail or phone still
		// allows Weiter.
		for (int i = 2; i < 6; i++) {
			if (sectionValues[i].length() == 0) {
				bTotallyFilled = false;
				break;
			}
		}
		Button btnWeiter = (Button)content[0].findViewById(R.id.btnWeiter);
		btnWeiter.setEnabled(bTotallyFilled);
		btnWeiter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				for (int i = 0; i < 6; i++) {
					settings.dict.put(sectionKeys[i], sectionValues[i]);
				}
				settings.save();
				// Tariff 0 goes straight to verification. Other tariffs go to the co-insured list.
				// bInVerifyData is cleared first so that back from that list returns here.
				int flat = ((Integer)settings.getObject("policeType")).intValue();
				if (flat == 0) {
					setupVertag(VERTAG_STATE_VERIFY_DATA);
				} else {
					bInVerifyData = false;
					setupVertag(VERTAG_STATE_OTHER_PERSONS);
				}
			}
		});
		
		content[0].findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				handleBackBtn();
			}
		});
	}
	
	/**
	 * Kept so deleteListener can rebuild the list after removing a person.
	 */
	private TableLayout tlPersons;
	
	/**
	 * Co-insured persons step. The list is stored under mitverPersonen as a Vector of Hashtables
	 * with keys mitverAnrede, mitverName, mitverVorname and mitverGeburtsjahr. Row 0 of the table
	 * is the add row; person rows follow.
	 */
	private void setupOtherPersons(boolean bFromEditScreen) {
		content[0].addView(inflater.inflate(MedicineActivity.getLayoutId("ausland_six"), null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		final Settings settings = Settings.getInstance(mActivity);
		
		Vector<Hashtable<String, Object>> persons = (Vector<Hashtable<String, Object>>)settings.getObject("mitverPersonen");
		// Creates and saves an empty list on first visit, so later code that reads mitverPersonen
		// can find one.
		if (persons == null) {
			persons = new Vector<Hashtable<String, Object>>();
			settings.dict.put("mitverPersonen", persons);
			settings.save();
		}
		
		// A new person is added only when the edit screen was left with Weiter and every row is
		// valid. The list is then re-sorted and saved.
		if (bFromEditScreen && descriptor.bClosedViaWeiter) {
			boolean bAllOk = true;
			// Checks each row's isValid flag, unlike the other steps, which call isAllValid.
			for (int i = descriptor.rows.size() - 1; i >= 0; i--) {
				RichTableRow row = descriptor.rows.elementAt(i);
				if (!row.isValid) {
					bAllOk = false;
					break;
				}
			}
			if (bAllOk) {
				// Row order matches addListener's params: salutation, name, first name, birth
				// year.
				Hashtable<String, Object> dict = new Hashtable<String, Object>(4);
				dict.put("mitverAnrede", descriptor.rows.elementAt(0).edtField.getText().toString());
				dict.put("mitverName", descriptor.rows.elementAt(1).edtField.getText().toString());
				dict.put("mitverVorname", descriptor.rows.elementAt(2).edtField.getText().toString());
				dict.put("mitverGeburtsjahr", descriptor.rows.elementAt(3).edtField.getText().toString());
				persons.add(dict);
				if (persons.size() > 1) {
					// need to sort
					Collections.sort(persons, new Comparator<Hashtable<String, Object>>() {
						public int compare(Hashtable<String, Object> arg0,
								Hashtable<String, Object> arg1) {
							String str0, str1;
							str0 = arg0.get("mitverGeburtsjahr").toString();
							str1 = arg1.get("mitverGeburtsjahr").toString();
							return str0.compareTo(str1);
						}
					});
				}
				settings.dict.put("mitverPersonen", persons);
				settings.save();
			}
		}
		
		tlPersons = (TableLayout)content[0].findViewById(R.id.tableNotfallBedarf);
		((TextView)tlPersons.getChildAt(0).findViewById(R.id.tvTableRow)).setText(R.string.person_hinzufugen);
		View firstRow = tlPersons.getChildAt(0);
		firstRow.setOnClickListener(addListener);
		populateTable(tlPersons, persons);
		
		content[0].findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleBackBtn();
			}
		});
		content[0].findViewById(R.id.btnWeiter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Settings s = Settings.getInstance(mActivity);
				
				// Rules on Weiter. Tariff 1 allows 0 or 1 extra person. Tariff 2 needs at least 2
				// persons, with the first (oldest) at most 60 years old and every other at most
				// 18. Any failure shows a dialog and stays here.
				int policeType = Integer.parseInt(s.getObject("policeType").toString());
				Vector<Hashtable<String, Object>> persons = (Vector<Hashtable<String, Object>>)s.getObject("mitverPersonen");
				if (policeType == 1) {
					if (persons != null && persons.size() > 1) {
						new AlertDialog.Builder(mActivity)
							.setTitle(R.string.ausland_mitversicherte)
							.setMessage(R.string.die_single_police_mit)
							.setPositiveButton( R.string.pillen_alarm_dialog_button_close ,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
						return;
					}
				} else if (policeType == 2) {
					if (persons == null || persons.size() < 2) {
						// too few persons
						new AlertDialog.Builder(mActivity)
							.setTitle(R.string.ausland_mitversicherte)
							.setMessage(R.string.die_familienpolice_gilt)
							.setPositiveButton( R.string.pillen_alarm_dialog_button_close ,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
						return;
					} else {
						Calendar c = Calendar.getInstance();
						Hashtable<String, Object> dict;
						dict = persons.get(0);
						// With the list sorted oldest first, only index 0 is checked against 60.
						// For example, a first person aged 45 passes and the loop then checks the
						// rest.
						if (c.get(Calendar.YEAR) - Integer.parseInt(dict.get("mitverGeburtsjahr").toString()) > 60) {
							// too old
							new AlertDialog.Builder(mActivity)
								.setTitle(R.string.altersgrenze)
								.setMessage(R.string.das_mitversichern_von)
								.setPositiveButton( R.string.pillen_alarm_dialog_button_close ,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.show();
							return;
						}
						for (int i = 1; i < persons.size(); i++) {
							dict = persons.elementAt(i);
							// A second person aged 19 fails; 18 passes.
							if (c.get(Calendar.YEAR) - Integer.parseInt(dict.get("mitverGeburtsjahr").toString()) > 18) {
								new AlertDialog.Builder(mActivity)
									.setTitle(R.string.altersgrenze)
									.setMessage(R.string.die_familienpolice_gilt_nur)
									.setPositiveButton( R.string.pillen_alarm_dialog_button_close ,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									})
									.show();
								return;
							}
						}
					}					
				}
				// Marks that verification was reached from this list, so back from this list goes
				// to verification.
				bInVerifyData = true;
				setupVertag(VERTAG_STATE_VERIFY_DATA);
			}
		});
	}
	
	/**
	 * Chooses where back leads from the co-insured list: true leads to verification, false to the
	 * contact step.
	 */
	boolean bInVerifyData = false;
	
	/**
	 * Verification step. Personal fields (indices 0 to 6) and bank fields (indices 7 to 10) are
	 * shown as summary rows. The co-insured table appears only for tariffs other than 0. E-mail
	 * and phone are not shown or checked here.
	 */
	private void setupVerifyData(boolean bFromEditScreen) {
		content[0].addView(inflater.inflate(MedicineActivity.getLayoutId("ausland_seven"), null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		final Settings settings = Settings.getInstance(mActivity);
		
		String[] sectionKeys = new String[] { 
										"nachname", "vorname", "geb", "strabe", "hausnummer", "plz", "ort",
										"kontoinhaber", "bank", "kontonummer", "blz" };
		final String[] labels = new String[] { mActivity.getString(R.string.name), 
									mActivity.getString(R.string.vorname), 
									mActivity.getString(R.string.geburtsjahr), 
									mActivity.getString(R.string.strasse), 
									mActivity.getString(R.string.hausnummer),
									mActivity.getString(R.string.plz),
									mActivity.getString(R.string.ort),
									mActivity.getString(R.string.kontoinhaber),
									mActivity.getString(R.string.bank),
									mActivity.getString(R.string.kontonummer),
									mActivity.getString(R.string.blz)
									};
		final String[] sectionValues = new String[11];
		// Same merge as the other steps, with section sizes 7 and 4 instead.
		if (bFromEditScreen && descriptor.bClosedViaWeiter && descriptor.isAllValid()) {
			for (int i = 0; i < 11; i++) {
				sectionValues[i] = editStrings[i];
			}
			// section 0 holds the 7 personal fields, section 1 the 4 bank fields
			final int delta = editedSection * 7;
			final int rows = (editedSection == 0) ? 7 : 4;
			for (int row = 0; row < rows; row++) {
				sectionValues[row + delta] = descriptor.rows.elementAt(row).edtField.getText().toString();
			}
		} else {
			for (int i = 0; i < sectionValues.length; i++) {
				sectionValues[i] = (String)settings.getObject(sectionKeys[i]);
				if (sectionValues[i] == null)
					sectionValues[i] = "";
			}
		}
		descriptor = null;
		
		View table1 = content[0].findViewById(R.id.include1);
		View table2 = content[0].findViewById(R.id.include2);
		View table3 = content[0].findViewById(R.id.include3);
		final View.OnClickListener startEditListener = new View.OnClickListener() {
			public void onClick(View v) {
				editStrings = new String[sectionValues.length];
				for (int i = 0; i < sectionValues.length; i++) {
					editStrings[i] = sectionValues[i];
				}
				Integer tag = (Integer)v.getTag();
				editedSection = tag.intValue();
				
				if (tag.intValue() == 0) {
					Object[][] params = new Object[7][];
					params[0] = new Object[] { null, labels[0], Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(36), editStrings[0] };
					params[1] = new Object[] { null, labels[1], Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(30), editStrings[1] };
					params[2] = new Object[] { new BirthYearValidator(16), labels[2], Integer.valueOf(RichTableRow.INPUT_TYPE_NUMBER), Boolean.valueOf(true), Integer.valueOf(4), Integer.valueOf(4), editStrings[2] };
					params[3] = new Object[] { null, labels[3], Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(36), editStrings[3] };
					params[4] = new Object[] { new DigitsValidator(1, 5), labels[4], Integer.valueOf(RichTableRow.INPUT_TYPE_NUMBER), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(5), editStrings[4] };
					params[5] = new Object[] { new DigitsValidator(5, 5), labels[5], Integer.valueOf(RichTableRow.INPUT_TYPE_NUMBER), Boolean.valueOf(true), Integer.valueOf(5), Integer.valueOf(5), editStrings[5] };
					params[6] = new Object[] { null, labels[6], Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(30), editStrings[6] };
					showEditScreen(params);
				} else if (tag.intValue() == 1){
					Object[][] params = new Object[4][];
					params[0] = new Object[] { null, labels[7], Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(67), editStrings[7] };
					params[1] = new Object[] { null, labels[8], Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(40), editStrings[8] };
					params[2] = new Object[] { new DigitsValidator(1, 10), labels[9], Integer.valueOf(RichTableRow.INPUT_TYPE_NUMBER), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(10), editStrings[9] };
					params[3] = new Object[] { new DigitsValidator(8, 8), labels[10], Integer.valueOf(RichTableRow.INPUT_TYPE_NUMBER), Boolean.valueOf(true), Integer.valueOf(8), Integer.valueOf(8), editStrings[10] };
					showEditScreen(params);
				} else {
					bInVerifyData = true;
					setupVertag(VERTAG_STATE_OTHER_PERSONS);
				}
			}
		};
		
		View child, parent;
		TableLayout tl = (TableLayout)table1.findViewById(R.id.tableTemplate);

		// alpha is 0, so alpha + color is just color; all summary captions share that text color.
		int alpha = 0;
		int color = 0xff0098d4;
		for (int i = 0; i < 2; i++) {
			child = inflater.inflate(MedicineActivity.getLayoutId("table_row_two_labels"), null);
			TextView tvCaption = ((TextView)child.findViewById(R.id.rowTemplateLabel));
			tvCaption.setTextColor(alpha + color);
			String prompt;
			if (i == 0) {
				// Section 0 is shown as two rows: first name, name and birth year, then street,
				// house number, postal code and place.
				prompt = String.format("%s %s, " + mActivity.getString(R.string.geb_cut) + ". %s", sectionValues[1], sectionValues[0], sectionValues[2]);
			} else {
				prompt = String.format("%s %s, %s %s", sectionValues[3], sectionValues[4], sectionValues[5], sectionValues[6]);
			}
			tvCaption.setText(prompt);
			((TextView)child.findViewById(R.id.rowTemplateValue)).setVisibility(View.GONE);
			tl.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		table1.findViewById(R.id.tvEintragen).setVisibility(View.GONE);
		parent = (View)tl.getParent();
		parent.setTag(Integer.valueOf(0));
		parent.setOnClickListener(startEditListener);
		
		tl = (TableLayout)table2.findViewById(R.id.tableTemplate);
		final String shortCaptions[] = new String[] { mActivity.getString(R.string.kontoinhaber) + ": %s",
						mActivity.getString(R.string.bank) + ": %s",
						mActivity.getString(R.string.kto_nr) + ": %s",
						mActivity.getString(R.string.blz) + ": %s" };
		alpha = 0;
		
		for (int i = 7; i < 11; i++) {
			child = inflater.inflate(MedicineActivity.getLayoutId("table_row_two_labels"), null);
			TextView tvCaption = ((TextView)child.findViewById(R.id.rowTemplateLabel));
			tvCaption.setTextColor(alpha + color);
			// shortCaptions[i - 7] pairs each bank value with its label; for example, index 9 uses
			// the third caption.
			String prompt = String.format(shortCaptions[i - 7], sectionValues[i]);
			tvCaption.setText(prompt);
			((TextView)child.findViewById(R.id.rowTemplateValue)).setVisibility(View.GONE);
			tl.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		table2.findViewById(R.id.tvEintragen).setVisibility(View.GONE);
		parent = (View)tl.getParent();
		parent.setTag(Integer.valueOf(1));
		parent.setOnClickListener(startEditListener);
		
		int policeType = ((Integer)settings.getObject("policeType")).intValue();
		// Assumes mitverPersonen exists, which holds after the list step has run once; that step
		// is reached before verification for every tariff other than 0.
		if (policeType != 0) {
			Vector<Hashtable<String, Object>> persons = (Vector<Hashtable<String, Object>>)settings.getObject("mitverPersonen");
			tl = (TableLayout)table3.findViewById(R.id.tableTemplate);
			for (int i = 0; i < persons.size(); i++) {
				child = inflater.inflate(MedicineActivity.getLayoutId("table_row_two_labels"), null);
				TextView tvCaption = ((TextView)child.findViewById(R.id.rowTemplateLabel));
				tvCaption.setTextColor(alpha + color);
				Hashtable<String, Object> person = persons.elementAt(i);
				String prompt = String.format("%s %s, " + mActivity.getString(R.string.geb_cut) + ". %s", 
												person.get("mitverName").toString(),
												person.get("mitverVorname").toString(),
												person.get("mitverGeburtsjahr").toString() );
				tvCaption.setText(prompt);
				((TextView)child.findViewById(R.id.rowTemplateValue)).setVisibility(View.GONE);
				tl.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			parent = (View)tl.getParent();
			parent.setTag(Integer.valueOf(2));
			parent.setOnClickListener(startEditListener);
		} else {
			table3.setVisibility(View.GONE);
			content[0].findViewById(R.id.tvOtherPersons).setVisibility(View.GONE);
		}
		
		// check if everything valid
		boolean bTotallyFilled = true; 
		// Weiter needs all eleven summary values non-empty before moving to the agreement step.
		for (int i = 0; i < 11; i++) {
			if (sectionValues[i].length() == 0) {
				bTotallyFilled = false;
				break;
			}
		}
		Button btnWeiter = (Button)content[0].findViewById(R.id.btnWeiter);
		btnWeiter.setEnabled(bTotallyFilled);
		btnWeiter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				for (int i = 0; i < 11; i++) {
					settings.dict.put(sectionKeys[i], sectionValues[i]);
				}
				settings.save();
				setupVertag(VERTAG_STATE_AGRREMENT);
			}
		});
		
		content[0].findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				handleBackBtn();
			}
		});
	}
	
	private CheckBox checkBoxEmail;
	private CheckBox checkBoxAgree;
	private Button btnEmailSend;
	
	/**
	 * Agreement and send step. calculate runs first so bei and bei2 are set before they are shown
	 * here and later used by sendEmail.
	 */
	private void setupEmailer(boolean bFromEditScreen) {
		// do calculations first
		calculate();
		
		content[0].removeAllViews();
		ScrollView linearLayoutMailer = (ScrollView)inflater.inflate(MedicineActivity.getLayoutId("ausland_email"), null);
		content[0].addView(linearLayoutMailer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		Settings s = Settings.getInstance(mActivity);
		Hashtable<String, Object> d = s.dict;
		Calendar c = Calendar.getInstance();
		TextView tvPolice = (TextView)linearLayoutMailer.findViewById(R.id.tvVersicherungspolice);
		TextView tvKalendjahr = (TextView)linearLayoutMailer.findViewById(R.id.tvVersichertesKalenerjahr);
		TextView tvBei = (TextView)linearLayoutMailer.findViewById(R.id.tvJahresbeitrag);
		TextView tvBei2 = (TextView)linearLayoutMailer.findViewById(R.id.tvBei2);
		// policeTerm 0 selects the first term label; any other value selects the second.
		if (Integer.parseInt(d.get("policeTerm").toString()) == 0) {
			tvPolice.setText(R.string.SDKAuslandScreenTwoBtnDauerpolice);
		} else {
			tvPolice.setText(R.string.SDKAuslandScreenTwoBtnKalenderjahrespolice);
		}
		tvKalendjahr.setText(String.valueOf(c.get(Calendar.YEAR))); 
		
		// Amounts are formatted with two decimals and a comma, so 9.5 becomes 9,50. If the locale
		// already uses a comma, replace finds no dot and changes nothing.
		tvBei.setText(String.format("%.2f", bei).replace(".", ","));
		// bei2 is 0 for the second term type, so the follow-up amount line stays hidden.
		if (bei2 != 0.0f) {
			tvBei2.setVisibility(View.VISIBLE);
			String sBei2 = String.format("%.2f", bei2).replace(".", ",");
			tvBei2.setText(String.format(mActivity.getString(R.string.jahresbeitrag_ab_dem), sBei2));
		}
		
		// Coming back from the e-mail edit screen, a valid address is saved to Settings before
		// being read below.
		if (bFromEditScreen && descriptor.bClosedViaWeiter && descriptor.isAllValid()) {
			d.put("email", descriptor.rows.elementAt(0).edtField.getText().toString());
			s.save();
		}

		((TextView)linearLayoutMailer.findViewById(R.id.textViewMailText)).setText(R.string.ab_dem_versicherungsjahr);
			
		// Captured once per build. Each edit round trip rebuilds the step through setupVertag, so
		// the field shows the newest saved address.
		final String email = d.get("email").toString();
		final TextView textViewEMailAddress = (TextView)linearLayoutMailer.findViewById(R.id.textViewEMailAddress);
		textViewEMailAddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// One-row edit screen: EmailValidator, no prompt, input type 0, mandatory, no
				// length limits, current address as value.
				Object[][] params = new Object[1][];
				params[0] = new Object[] { new EmailValidator(), 
											null,
											Integer.valueOf(0), 
											Boolean.valueOf(true), 
											Integer.valueOf(-1), 
											Integer.valueOf(-1), 
											email };
				showEditScreen(params, mActivity.getResources().getString(R.string.emailAdresse));
			}
		});

		checkBoxEmail = (CheckBox)linearLayoutMailer.findViewById(R.id.checkBoxEmail);
		checkBoxAgree = (CheckBox)linearLayoutMailer.findViewById(R.id.checkBoxAgree);
		checkBoxEmail.setOnCheckedChangeListener(onCheckedChangeListener);
		checkBoxAgree.setOnCheckedChangeListener(onCheckedChangeListener);
		// An address of 3 characters or fewer is not shown and its checkbox cannot be ticked,
		// which keeps the send button disabled.
		if (email.length() > 3) {
			textViewEMailAddress.setText(email);
		} else {
			checkBoxEmail.setClickable(false);
		}
			
		Button btnEmailBack = (Button)linearLayoutMailer.findViewById(R.id.btnEmailBack);
		btnEmailBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				handleBackBtn();
			}
		});
			
		btnEmailSend = (Button)linearLayoutMailer.findViewById(R.id.btnEmailSend);
		// Starts disabled; onCheckedChangeListener enables it only while both checkboxes are
		// ticked.
		btnEmailSend.setEnabled(false);
		btnEmailSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				sendEmail();
			}
		});
	}
	
	/**
	 * Shared by both checkboxes, so send is enabled only when both are checked after each change.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			btnEmailSend.setEnabled(checkBoxEmail.isChecked() && checkBoxAgree.isChecked());
		}
	};
		
	/**
	 * Final confirmation page. The raw HTML resource is read line by line into a format string and
	 * filled with saved form values in a fixed argument order.
	 */
	private void setupVertagConfirmation() {
		WebView wv = new WebView(mActivity);
		// Color 0 is fully transparent, so the screen background shows behind the page.
		wv.setBackgroundColor(0); // transparent
		content[0].addView(wv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				
		String mimeType = "text/html"; 
		String encoding = "utf-8";
		InputStream inputStream = mActivity.getResources().openRawResource(R.raw.akv_onfirmation);
		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringBuilder text = new StringBuilder();  
		String rawHtml = null;
		
		try {  
			while (( line = buffreader.readLine()) != null) {  
				text.append(line);  
				text.append('\n');  
			}
			rawHtml = text.toString();
			buffreader.close();
		} catch (IOException e) {  
			e.printStackTrace();
		} 
		
		Settings d = Settings.getInstance(mActivity);
		Calendar c = Calendar.getInstance();
		String strMitversicherte = "";
		Vector<Hashtable<String, Object>> persons;
		// For tariffs other than 0, a bold heading plus one line per co-insured person is built;
		// for tariff 0 the argument is an empty string.
		if (Integer.parseInt(d.getObject("policeType").toString()) != 0) {
			strMitversicherte = "</br><b>" + mActivity.getString(R.string.ausland_mitversicherte) + "</b></br>";
			persons = (Vector<Hashtable<String, Object>>)d.getObject("mitverPersonen");
			for (int i = 0; i < persons.size(); i++) {
				Hashtable<String, Object> dict = persons.elementAt(i);
				strMitversicherte = strMitversicherte.concat(String.format("%s %s, %s</br>", dict.get("mitverVorname"), dict.get("mitverName"), dict.get("mitverGeburtsjahr")));
			}
		}
		
		// bei and bei2 are read back from Settings where calculate stored them as Float values.
		String strBei = String.format("%.2f", (Float)d.getObject("bei")).replace('.', ',');
		String strBei2 = "";
		float bei2 = ((Float)d.getObject("bei2")).floatValue();
		if (bei2 != 0.0f) {
			strBei2 = String.format(mActivity.getString(R.string.jahresbeitrag_ab_dem) + "</br>", String.format("%.2f", bei2).replace(".", ","));
		}
		
		// Argument order must match the placeholders in the raw resource: salutation, first name,
		// name, birth year, street, house number, postal code, place, account holder, account
		// number, bank, bank code, co-insured block, term label, current year, amount, second
		// amount.
		String strHTML = String.format(rawHtml,
											(Integer.parseInt(d.getObject("sex").toString()) == 0) ? mActivity.getString(R.string.herr) : mActivity.getString(R.string.frau),
											d.getObject("vorname").toString(),
											d.getObject("nachname").toString(),
											d.getObject("geb").toString(),
											d.getObject("strabe").toString(),
											d.getObject("hausnummer").toString(),
											d.getObject("plz").toString(),
											d.getObject("ort").toString(),
											d.getObject("kontoinhaber").toString(),
											d.getObject("kontonummer").toString(),
											d.getObject("bank").toString(),
											d.getObject("blz").toString(),
											strMitversicherte,
											(Integer.parseInt(d.getObject("policeTerm").toString()) == 0) ? mActivity.getString(R.string.SDKAuslandScreenTwoBtnDauerpolice) : mActivity.getString(R.string.SDKAuslandScreenTwoBtnKalenderjahrespolice),
											String.format("%d", c.get(Calendar.YEAR)),
											strBei,
											strBei2);
		
		// Loads the filled HTML with a dummy base URL, because the page is built from a string.
		wv.loadDataWithBaseURL("fake://not/needed", strHTML, mimeType, encoding, "");
	}
		
	/**
	 * Icon of the one row whose delete button is open, or null; populateTable uses it to close the
	 * old row before opening a new one.
	 */
	View lastV = null;
	
	/**
	 * Builds the submission map from saved Settings and bei, then sends it with requestMail under
	 * the key akv. A non-null result shows the confirmation step; null shows an error dialog and
	 * stays here.
	 */
	private void sendEmail() {
		Settings s = Settings.getInstance(mActivity);
		int policeType = Integer.parseInt(s.getObject("policeType").toString());
		int policeTerm = Integer.parseInt(s.getObject("policeTerm").toString());
		
		Hashtable<String, Object> params = new Hashtable<String, Object>(26);
		// Fixed web-service account fields come first; the remaining keys mirror form values saved
		// by earlier steps.
		params.put("WS_USER", "iphone");
		params.put("WS_PW", "YOUR_WS_PASSWORD");
		
		params.put("agb", "checked");
		// Each flag key holds its own name when chosen and an empty string otherwise. For example,
		// policeTerm 1 with tariff 2 sets jahres_police and familie_police, and leaves
		// dauer_police and single_police_b empty. Tariff 0 sets no tariff flag.
		params.put("dauer_police", (policeTerm == 0) ? "dauer_police" : "");
		params.put("jahres_police", (policeTerm == 1) ? "jahres_police" : "");
		params.put("single_police_b", (policeType == 1) ? "single_police_b" : "");
		params.put("familie_police", (policeType == 2) ? "familie_police" : "");
		params.put("jahres_police_next", "");
		
		params.put("anrede", (Integer.parseInt(s.getObject("sex").toString()) == 0) ? mActivity.getString(R.string.herr) : mActivity.getString(R.string.frau));
		params.put("nachname", s.getObject("nachname").toString());
		params.put("vorname", s.getObject("vorname").toString());
		params.put("geburtsjahr", s.getObject("geb").toString());
		params.put("nation", "");
		
		Vector<Hashtable<String, Object>> persons = (Vector<Hashtable<String, Object>>)s.getObject("mitverPersonen");
		String strIndex;
		// Fills four person slots, matching the limit of four in addListener. Slot 0 has no suffix
		// and slots 1 to 3 add the digit, so keys run mit_nachname, mit_nachname1, mit_nachname2,
		// mit_nachname3.
		for (int i = 0; i < 4; i++) {
			if (i == 0) {
				strIndex = "";
			} else {
				strIndex = String.format("%d", i);
			}
			
			// Missing persons give empty strings. A family with three persons fills slots 0 to 2
			// and empties slot 3.
			if (persons == null || i >= persons.size()) {
				if (i == 0) {
					params.put("single_anrede", "");
					params.put("single_nachname", "");
					params.put("single_vorname", "");
					params.put("single_geburtsjahr", "");
					params.put("single_nation", "");
					
					params.put("mit_anrede", "");
				}
				params.put(String.format("mit_nachname%s", strIndex), "");
				params.put(String.format("mit_vorname%s", strIndex), "");
				params.put(String.format("mit_geburtsjahr%s", strIndex), "");
				params.put(String.format("mit_nation%s", strIndex), "");
			} else {
				Hashtable<String, Object> dict = persons.elementAt(i);
				// Slot 0 also fills the single_ keys, but only for tariff 1; the mit_ keys are
				// filled only for tariff 2. A stored list is therefore ignored for tariff 0.
				if (i == 0) {
					params.put("single_anrede", (policeType == 1) ? dict.get("mitverAnrede") : "");
					params.put("single_nachname", (policeType == 1) ? dict.get("mitverName") : "");
					params.put("single_vorname", (policeType == 1) ? dict.get("mitverVorname") : "");
					params.put("single_geburtsjahr", (policeType == 1) ? dict.get("mitverGeburtsjahr") : "");
					params.put("single_nation", "");
					params.put("mit_anrede", (policeType == 2) ? dict.get("mitverAnrede") : "");
				}
				params.put(String.format("mit_nachname%s", strIndex), (policeType == 2) ? dict.get("mitverName") : "");
				params.put(String.format("mit_vorname%s", strIndex), (policeType == 2) ? dict.get("mitverVorname") : "");
				params.put(String.format("mit_geburtsjahr%s", strIndex), (policeType == 2) ? dict.get("mitverGeburtsjahr") : "");
				params.put(String.format("mit_nation%s", strIndex), "");
			}
		}
		// Street and house number are sent as one value joined by a space.
		params.put("strasse", s.getObject("strabe").toString() + " " + s.getObject("hausnummer").toString());
		params.put("plz", s.getObject("plz").toString());
		params.put("ort", s.getObject("ort").toString());
		params.put("telefon", s.getObject("telefon").toString());
		params.put("email", s.getObject("email").toString());
		params.put("familienstand", "");
		params.put("status", "");
		params.put("beruf", "");
		
		// bei was set by calculate in setupEmailer, the only step that wires the send button.
		String strBei = String.format("%.2f", bei).replace('.', ',');
		params.put("betrag", strBei);
		params.put("kontoinhaber", s.getObject("kontoinhaber").toString());
		params.put("bank", s.getObject("bank").toString());
		params.put("ktn", s.getObject("kontonummer").toString());
		params.put("blz", s.getObject("blz").toString());
		
		params.put("spendenBetrag", "0,00");
		params.put("gesamtbeitragAR", strBei);
		params.put("telefonwerbung_ja", "");
		params.put("umstellung", "");
		params.put("versicherungsnummer", "");
		params.put("beantragungstyp_online", "");
		params.put("beantragungstyp_bank", "");
		params.put("mitgliedsnummer", "");
		
		ConnectionManager mgr = ConnectionManager.getInstance(mActivity);
		// requireNonNull throws if no ConnectionManager instance is returned; the listener is an
		// inner class of that instance.
		ConnectionManager.OperationListener listener = Objects.requireNonNull(mgr).new OperationListener() {
			public void operationFinished(Object result) {
				if (result != null)
					setupVertag(VERTAG_STATE_CONFIRMATION);
				else {
					// show message
					new AlertDialog.Builder(mActivity)
						.setTitle(R.string.ubertragungsfehler)
						.setMessage(R.string.die_daten_konnten)
						.setPositiveButton( R.string.pillen_alarm_dialog_button_close ,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.show();
				}
			}
		};
		mgr.requestMail("akv", params, mActivity, listener);
	}
	
	/**
	 * Rebuilds the person rows under the fixed add row at index 0. Each person gets a one-pixel
	 * separator and a row whose icon and hidden delete button carry the person's index.
	 */
	private void populateTable(TableLayout table, Vector<Hashtable<String, Object>> data) {
		// Everything after the add row is removed, so calling this again after a delete leaves no
		// duplicates and resets the indices.
		if (table.getChildCount() > 1) {
			table.removeViews(1, table.getChildCount() - 1);
		}
			
		LayoutInflater inflater = mActivity.getLayoutInflater();

		for (int i = 0; i < data.size(); i++) {
			View delimeter = new View(mActivity);
			delimeter.setBackgroundColor(0xffaaabad);
			table.addView(delimeter, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
				
			View v = inflater.inflate(MedicineActivity.getLayoutId("table_row_icon_with_text"), null);
			v.findViewById(R.id.disclosure).setVisibility(View.INVISIBLE);
			ImageView icon = (ImageView)v.findViewById(R.id.imageView1);
			icon.setTag(Integer.valueOf(i));
			icon.setImageResource(R.drawable.table_del);
			
			final Button btnRealDel = (Button)v.findViewById(R.id.buttonRealDelete);
			btnRealDel.setTag(Integer.valueOf(i));
			
			
			icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					// Opening a second row first closes the open one by simulating a click on its
					// icon. lastV is cleared beforehand so that nested click does not try to close
					// a row again.
					if (lastV != null && lastV != v) {
						View temp = lastV;
						lastV = null;
						temp.performClick();
					}
					lastV = v;
					
					// A GONE delete button means the row is closed. Opening slides the button in
					// from the right over 500 ms and turns the icon by -90 degrees; both keep
					// their end state.
					if (btnRealDel.getVisibility() == View.GONE) {
						btnRealDel.setVisibility(View.VISIBLE);
						btnRealDel.setOnClickListener(deleteListener);
						
						TranslateAnimation tanim = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
						tanim.setDuration(500);
						tanim.setFillAfter(true);
						btnRealDel.startAnimation(tanim);
						
						RotateAnimation ranim = new RotateAnimation(0, -90, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
						ranim.setDuration(500);
						ranim.setFillAfter(true);
						v.startAnimation(ranim);
					} else {
						// a closed row is no longer the open one
						lastV = null;
						// Closing slides the button out over 700 ms and turns the icon back. The
						// button's listener is removed and it is hidden only when the animation
						// ends.
						TranslateAnimation tanim = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
						tanim.setDuration(700);
						btnRealDel.startAnimation(tanim);
						tanim.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationEnd(Animation arg0) {
								btnRealDel.setOnClickListener(null);
								btnRealDel.setVisibility(View.GONE);
							}
							public void onAnimationRepeat(Animation arg0) {}
							public void onAnimationStart(Animation arg0) {}
						});
						
						RotateAnimation ranim = new RotateAnimation(-90, 0, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
						ranim.setDuration(700);
						ranim.setFillAfter(true);
						v.startAnimation(ranim);
					}
				}
			});
			
			TextView tv = (TextView)v.findViewById(R.id.tvTableRow);
			Hashtable<String, Object> item = data.get(i);
			String str = String.format("%s %s, " + mActivity.getString(R.string.geb_cut) + ". %s", item.get("mitverName").toString(), item.get("mitverVorname").toString(), item.get("mitverGeburtsjahr").toString());
			tv.setText(str);
			
			table.addView(v);
		}
	}
	
	/**
	 * Inflates a table section with the given caption; the footer line is shown only when a footer
	 * is passed.
	 */
	private View addSection(LayoutInflater inflater, String caption, String footer) {
		View v = inflater.inflate(MedicineActivity.getLayoutId("table_template"), null);
		((TextView)v.findViewById(R.id.tvDataInputCaption)).setText(caption);
		if (footer != null) {
			TextView tvFooter = (TextView)v.findViewById(R.id.tvDataInputBottomCaption);
			tvFooter.setText(footer);
			tvFooter.setVisibility(View.VISIBLE);
		}
		return v;
	}
	
	/**
	 * Adds one edit row to the section and registers it with descriptor, so rows are indexed in
	 * insertion order. Steps read rows back by those indices.
	 */
	private RichTableRow addEditLine(int posInSection, RichTableDescriptor descriptor, View v, LayoutInflater inflater, InputValidator validator, String prompt, int inputType, boolean bMandatory, int minCharsNum, int maxCharsNum, String value) {
		// divider between rows of one section
		if (posInSection > 0) {
			((ViewGroup)v).addView(inflater.inflate(MedicineActivity.getLayoutId("table_template_divider"), null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
		}
		TableRow tr = (TableRow)inflater.inflate(MedicineActivity.getLayoutId("table_template_row"), null);
		((ViewGroup)v).addView(tr);
		RichTableRow richRow = new RichTableRow(descriptor, tr, validator, prompt, inputType, bMandatory, minCharsNum, maxCharsNum, value);
		descriptor.addRichTableRow(richRow);
		return richRow;
	}
	
	private void showEditScreen(Object[][] descriptors) {
		showEditScreen(descriptors, null);
	}
	
	// each descriptor: validator, prompt, input type, mandatory, min chars, max chars, value
	private void showEditScreen(Object[][] descriptors, String sectionLabel) {
		// Marks the edit state for handleBackBtn and replaces the step with a new descriptor,
		// dropping any previous edit's rows.
		bVertagInEdit = true;
		content[0].removeAllViews();
		descriptor = new RichTableDescriptor(this, null, mActivity.btnDonePanelBack, mActivity.btnDonePanelNext, mActivity.btnDonePanelDone);
		View v = addSection(inflater, sectionLabel, null);
		TableLayout tl = (TableLayout)v.findViewById(R.id.tableDataInput);
		for (int i = 0; i < descriptors.length; i++) {
			Object[] obj = descriptors[i];
			// Casts follow the descriptor layout. A missing entry or wrong type fails here with a
			// ClassCastException or, on unboxing a null number, a NullPointerException.
			addEditLine(i, descriptor, tl, inflater, (InputValidator)obj[0], (String)obj[1], (Integer)obj[2], (Boolean)obj[3], (Integer)obj[4], (Integer)obj[5], (String)obj[6]);
		}
		content[0].addView(v);
		ensureScrollIsReset(content[0]);
		// Focuses the first row's field; descriptors must therefore hold at least one entry.
		descriptor.rows.get(0).edtField.requestFocus();
	}
	
	/**
	 * Removes the person at the clicked button's tag index, saves the list and redraws the table
	 * so the remaining rows get new indices.
	 */
	private View.OnClickListener deleteListener = new View.OnClickListener() {
		public void onClick(View v) {
			Integer tag = (Integer)v.getTag();
			int pos = tag.intValue();
			Settings settings = Settings.getInstance(mActivity);
			Vector<Hashtable<String, Object>> persons = (Vector<Hashtable<String, Object>>)settings.getObject("mitverPersonen");
			if (persons != null && persons.size() >= pos) {
				persons.remove(pos);
				settings.dict.put("mitverPersonen", persons);
				settings.save();
				populateTable(tlPersons, persons);
			}
		}
	};
	
	/**
	 * Opens a four-row edit screen for a new person while the list has fewer than four entries; at
	 * four, a dialog is shown instead. setupOtherPersons reads the rows in this order.
	 */
	private View.OnClickListener addListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			Vector<Hashtable<String, Object>> persons = (Vector<Hashtable<String, Object>>)Settings.getInstance(mActivity).getObject("mitverPersonen");
			if (persons == null || persons.size() < 4) {
				Object[][] params = new Object[4][];
				params[0] = new Object[] { null, mActivity.getString(R.string.anrede), Integer.valueOf(RichTableRow.INPUT_TYPE_PICKER_SEX), Boolean.valueOf(true), Integer.valueOf(-1), Integer.valueOf(-1), null };
				params[1] = new Object[] { null, mActivity.getString(R.string.name), Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(36), "" };
				params[2] = new Object[] { null, mActivity.getString(R.string.vorname), Integer.valueOf(RichTableRow.INPUT_TYPE_TEXT), Boolean.valueOf(true), Integer.valueOf(1), Integer.valueOf(30), "" };
				// BirthYearValidator(0) for co-insured persons, unlike the 16 used for the main
				// person's birth year.
				params[3] = new Object[] { new BirthYearValidator(0), mActivity.getString(R.string.geburtsjahr), Integer.valueOf(RichTableRow.INPUT_TYPE_NUMBER), Boolean.valueOf(true), Integer.valueOf(4), Integer.valueOf(4), null };
				showEditScreen(params);
			} else {
				// max limit reached
				new AlertDialog.Builder(mActivity)
					.setTitle(R.string.grenze_der_mitversicherten)
					.setMessage(R.string.in_der_familienpolice_konnen)
					.setPositiveButton( R.string.pillen_alarm_dialog_button_close ,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
			}
		}
	};
	
	private void setupInformation() {
		
	}
	
	/**
	 * Tab views carry their index as a tag; a view without a tag is ignored.
	 */
	View.OnClickListener btnStateListener = new View.OnClickListener() {		
		public void onClick(View v) {
			Object param = v.getTag();
			if (param != null) {
				int tag = Integer.parseInt(param.toString());
				setType(tag);
			}
		}
	};
	
	/**
	 * Does nothing when the tab is already shown. Otherwise it resets the previous tab's button
	 * and hides its container, activates the new one, and builds its content.
	 */
	private void setType(int type) {
		if (currTabID != type) {
			int prevTab = currTabID;
			currTabID = type;
			
			if (prevTab >= 0) {
				tabs[prevTab].setBackgroundResource(R.drawable.tab_view_background);
				content[prevTab].setVisibility(View.GONE);
			}
			
			tabs[type].setBackgroundResource(R.drawable.tab_view_active_background);
			content[type].setVisibility(View.VISIBLE);
			
			if (currTabID == TYPE_VERTAG) {
				setupVertag(currVertagState);
			} else if (currTabID == TYPE_BEDINGUNGEN){
				setupBedingungen();
			} else {
				setupInformation();
			}
			
			// The form tab is not tracked here because setupVertag tracks each step itself.
			if (currTabID != TYPE_VERTAG) {
				EasyTracker.getTracker().trackPageView(trackNames[currTabID]);
			}
		}
	}

	/*
	// MiddleViewTemplate methods
	 */
	
	@Override
	public void handleBackBtn() {
		// Back routing. On the edit screen, it hides the edit panel and rebuilds the current step
		// with bFromEditScreen true, so the descriptor decides whether edits merge. On a later
		// step, it goes to the previous step. From the first step or another tab, it leaves to the
		// menu.
		if (currTabID == TYPE_VERTAG && currVertagState > VERTAG_STATE_INFO) {
			if (bVertagInEdit) {
				mActivity.hideEditPanel();
				
				setupVertag(currVertagState, true);
			} else {
				// Steps 1 to 4 simply go back one step.
				if (currVertagState <= VERTAG_STATE_KONTAKTDATEN) {
					setupVertag(currVertagState - 1);
				} else if (currVertagState == VERTAG_STATE_OTHER_PERSONS) {
					if (bInVerifyData) {
						setupVertag(VERTAG_STATE_VERIFY_DATA);
					} else {
						setupVertag(VERTAG_STATE_KONTAKTDATEN);
					}
				} else if (currVertagState == VERTAG_STATE_VERIFY_DATA) {
					// Verification goes back to contact for tariff 0, since the list was skipped,
					// and to the list otherwise, with bInVerifyData cleared so the list then goes
					// back to contact.
					int type = (Integer)Settings.getInstance(mActivity).getObject("policeType");
					if (type == 0) {
						setupVertag(VERTAG_STATE_KONTAKTDATEN);
					} else {
						bInVerifyData = false;
						setupVertag(VERTAG_STATE_OTHER_PERSONS);
					}
				} else if (currVertagState == VERTAG_STATE_AGRREMENT || currVertagState == VERTAG_STATE_CONFIRMATION) {
					// Agreement goes back to verification, and confirmation to agreement.
					setupVertag(currVertagState - 1);
				}
			}
		} else {
			mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SDK);
		}
	}
	
	/**
	 * Always reports that this screen is an edit table view.
	 */
	@Override
	public boolean isInsideEditTableView() {
		return true;
	}
	
	/**
	 * No ad page for this screen.
	 */
	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_NONE;
	}
	
	@Override
	public String getKeyword() {
		return "auslandskv";
	}
	
	/**
	 * Scrolls to the top only when the group is a ScrollView; any other group is left as it is.
	 */
	private void ensureScrollIsReset(ViewGroup vg) {
		if (vg instanceof ScrollView) {
			((ScrollView)vg).scrollTo(0, 0);				
		}
	}
	
	/**
	 * Conditions tab. It loads a bundled HTML asset with zoom enabled, sets an initial scale from
	 * the display width, and wires the e-mail button to sendPdf.
	 */
	private void setupBedingungen() {
		WebView webview = (WebView)mActivity.findViewById(R.id.webviewBedin);
		WebSettings webSettings = webview.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
        
		webview.setBackgroundColor(0xffffffff);
		webview.loadUrl("file:///android_asset/AR_Bedingungen_2011.htm");
		
        Display display = ((WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        Double width = new Double(display.getWidth());
        if (MedicineActivity.is_large_screen) {
        	// On large screens only two thirds of the width is used, so 720 becomes 480.
        	width -= width / 3.0;
        }
        // Scale is width over 595 in percent. A width of 720 gives 720 / 595 ≈ 1.21, and the
        // initial scale becomes 121.
        Double val = (width / new Double(595.0));
        
		webview.setInitialScale(Double.valueOf(val.doubleValue() * 100).intValue());
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setScrollbarFadingEnabled(true);
        
        Button buttonBedinEmail = (Button)mActivity.findViewById(R.id.buttonBedinEmail);
        buttonBedinEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendPdf();
			}
		});
	}
	
	/**
	 * Opens a send chooser with the PDF attached as a file URI and a subject and text. Any
	 * exception, for example when no activity handles the intent, is printed and ignored.
	 */
	private void sendPdf() {
		try {
			File myFile = new File("sdcard/.spMedicineData/" + PDF_FILE_BEDINGUNGEN);
			Uri u1 = Uri.fromFile(myFile);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{}); 
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.mail_title_sdk_bedingungen));
			sendIntent.putExtra(Intent.EXTRA_TEXT, mActivity.getString(R.string.sent_from_my_android));
			sendIntent.putExtra(Intent.EXTRA_STREAM, u1);
			sendIntent.setType("text/html");
			
			mActivity.startActivity(sendIntent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prices the form from age, tariff and term, stores bei and bei2 in fields and Settings, and
	 * saves. Age is the current year minus the birth year. bei2 is non-zero only for policeTerm 0.
	 */
	private void calculate() {
		float bei = 0.0f;
		float bei2 = 0.0f;
		Calendar c = Calendar.getInstance();
		Settings settings = Settings.getInstance(mActivity);
		Hashtable<String, Object> d = settings.dict;
		int calcYear = 0;
		int year = Integer.parseInt(d.get("geb").toString());
		calcYear = c.get(Calendar.YEAR) - year;
		
		Vector<Hashtable<String, Object>> persons;
		Hashtable<String, Object> dict;
		
		int flat = Integer.parseInt(d.get("policeType").toString());
		switch(flat) {
		case 0: // single
		{
			// Single: age 45 with policeTerm 0 gives bei 9.5 and bei2 8.5; age 61 doubles both to
			// 19.0 and 17.0.
			if (calcYear <= 60) {
				bei = 9.5f;
				bei2 = (Integer.parseInt(d.get("policeTerm").toString()) == 0) ? 8.5f : 0.0f;
			} else {
				bei = 19.0f;
				bei2 = (Integer.parseInt(d.get("policeTerm").toString()) == 0) ? 17.0f : 0.0f;
			}
			
			break;
		}
		case 1: // single with partner
		{
			boolean bContinue = true;
			persons = (Vector<Hashtable<String, Object>>)d.get("mitverPersonen");
			// With no co-insured person stored, tariff 1 leaves both amounts at 0.
			if (persons == null || persons.size() <= 0)
				bContinue = false;
			if (bContinue) {
				dict = persons.elementAt(0);
				int partnerYear = 0;
				year = Integer.parseInt(dict.get("mitverGeburtsjahr").toString());
				partnerYear = c.get(Calendar.YEAR) - year;

				// Uses only the first stored person. Both at most 60 gives 19.0, both over 60
				// gives 38.0, and mixed ages give 28.5, each with its own bei2 for policeTerm 0.
				if (calcYear <= 60 && partnerYear <= 60) {
					bei = 19.0f;
					bei2 = (Integer.parseInt(d.get("policeTerm").toString()) == 0) ? 17.0f : 0.0f;
				} else if (calcYear > 60 && partnerYear > 60) {
					bei = 38.0f;
					bei2 = (Integer.parseInt(d.get("policeTerm").toString()) == 0) ? 34.0f : 0.0f;
				} else {
					bei = 28.5f;
					bei2 = (Integer.parseInt(d.get("policeTerm").toString()) == 0) ? 25.5f : 0.0f;
				}
			}
			break;
		}
		case 2: // family
		{
			// Family price is fixed and does not depend on ages; age limits are enforced earlier
			// by the co-insured step.
			bei = 24.0f;
			bei2 = (Integer.parseInt(d.get("policeTerm").toString()) == 0) ? 21.5f : 0.0f;
			break;
		}
		}
		// Fields feed the agreement screen and sendEmail; the Settings copies feed the
		// confirmation page.
		this.bei = bei;
		this.bei2 = bei2;
		d.put("bei", Float.valueOf(bei));
		d.put("bei2", Float.valueOf(bei2));
		settings.save();
	}

	/**
	 * Last computed amounts; valid only after calculate has run in setupEmailer.
	 */
	private float bei, bei2;

	// Saved state
	@Override
	public void saveState() {
		// Only the view id and the current tab are stored; the restore path in the constructor
		// reads AUSLAND_CURR_TYPE back.
		savedState = new HashMap<String, Object>();
		
		savedState.put("GLOBAL_KEY_VIEW_ID", Integer.valueOf(37));
		savedState.put("AUSLAND_CURR_TYPE", Integer.valueOf(currTabID));
	}
	
	/**
	 * Re-selects the saved tab. The form tab then starts from the step the constructor set,
	 * VERTAG_STATE_INFO.
	 */
	private void restoreFromSavedState(HashMap<String, Object> savedState) {
		int state = ((Integer)savedState.get("AUSLAND_CURR_TYPE")).intValue();
		setType(state);
	}
}
