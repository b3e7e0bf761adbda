/*
 * Drives a multi-step blood-alcohol calculator screen as a state machine: setupState shows one of
 * seven sub-layouts held in llMain, wires its widgets and records the step in mState, while
 * disposePreviousState hides the outgoing layout and restores the top bar and tab background. Body
 * data (three values read from and written back through DbWork) and drink entries (rows of the
 * drinks table) are gathered with wheel pickers. Drinking habit, meal and elapsed time are kept in
 * the shared Settings dictionary. The result step runs calculatePromilleValues over these inputs
 * and hands the six computed fields to an expandable results list.
 */
package com.jalreza.android.medicine_036.views.tools;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.BMIWheelCtrl;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.views.sdk.Settings;
import com.jalreza.android.medicine_036.views.test.BioParameter;

import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class PromilleRechnerView extends MiddleViewTemplate {

	/**
	 * State ids double as indexes into llMain and tabButtons logic, so they must stay unique and
	 * within 0..6.
	 */
	final int STATE_PROMILLE = 0;
	final int STATE_PROMILLE_BIOPARAMS = 1;
	final int STATE_PROMILLE_GETRANK = 2;
	final int STATE_PROMILLE_TIME = 3;
	final int STATE_PROMILLE_GETRANK_INPUT = 4;
	final int STATE_PROMILLE_RESULT = 5;
	final int STATE_INFORMATIONEN = 6;
	
	/**
	 * -1 means nothing is shown yet, which makes disposePreviousState skip hiding on the first
	 * setupState call.
	 */
	private int mState = -1;
	/**
	 * Last calculator step shown; tab 0 returns to it after the information page. The initial 0 is
	 * STATE_PROMILLE.
	 */
	private int mPromillePrevSubstate = 0;
	
	/**
	 * Only created on small screens; every use is guarded by a check of is_large_screen.
	 */
	private View[] tabButtons;
	
	private LinearLayout[] llMain;
	
	
	// state = 0
	private TableLayout tableIhre;
	private TextView tvWeight;
	private TextView tvHeight;
	private TextView tvSex;
	private Button btnWeiterMain;
	
	
	// state = 1
	private TextView[] bioParamsInputs;
	/**
	 * On large screens this is the wheel inside bioParamsWheelCtrl, otherwise promilleWheel1 in
	 * the input layout; it is set to null when the bio-params step is left.
	 */
	private WheelView bioParamsWheel;
	/**
	 * Rebuilt from the database on each entry into the bio-params step. The list index must equal
	 * each entry's pos, because row clicks and updateStatus look entries up by pos.
	 */
	private ArrayList<BioParameter> bioParameters;
	private Button btnBioparamsWeiter;
	private LinearLayout linearLayoutWheelContainer;
	private BMIWheelCtrl bioParamsWheelCtrl;
	
	// state = 2
	private TableLayout tableTime;
	private TextView tvTime;
	private Button btnBerechnen;
	private Button btnZuruck;
	private ListView lvDrinks;
	/**
	 * Created once in the constructor and reused; it reads the items field directly, so loadDrinks
	 * must run before it is notified.
	 */
	private DrinksDataAdapter adapter;
	
	// state = 3
	private TextView tvTimeInput;
	/**
	 * Hours (0-23) and minutes (0-59); the wheel index equals the value because both adapters
	 * start at 0.
	 */
	private WheelView[] timeWheels;
	private Button btnTimeWeiter;
	
	
	// state = 4
	private TextView[] getrankInputs;
	private WheelView getrankWheel;
	private Button btnHinzufugen;
	private LinearLayout llLitres;
	/**
	 * Whole-litre (0-99) and tenth (0-9) wheels, joined by updateGetrankInputStatus into text such
	 * as "1.5".
	 */
	private WheelView[] litresWheels;
	/**
	 * Parallel to volumeprozents: one wheel index picks a drink name and its percent.
	 */
	private String[] drinks;
	private String[] volumeprozents;
	// state = 5
	private ExpandableListView lvResults;
	private Button btnAndern;
	private Button btnWiederholen;
	private View btnGreen;
	private View btnSearch;

	
	
	private DbWork db;
	private LayoutInflater inflater;
	
	// Data
	double Pm,Ag,K,P, N,Ft;
	/**
	 * Elapsed time from the time step; null until set, and loadDrinks keeps Berechnen disabled
	 * while either is null.
	 */
	private Integer hours, min;
	/**
	 * Weight, height and sex in that order, -1 meaning not entered; filled by
	 * loadBioparamsDataFromDb and updated by updateStatus.
	 */
	private int[] data;
	
	/**
	 * Delete icon of the drink row whose confirm button is currently open, or null when none is.
	 */
	View lastV = null;
	
	/**
	 * Order matters: the content layout is inflated before setupGenericView looks up its views,
	 * and data is loaded before setupState(STATE_PROMILLE) reads it. The adapter is only used from
	 * the drinks step onward.
	 */
	public PromilleRechnerView(MedicineActivity mainAct, HashMap<String, Object> paramsMap) {
		super(mainAct, R.string.topPanelLabelToolsPromilleRechner, true, R.string.topPanelLabelMenuBack, -1);
		
		db = mActivity.getDB();
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Setup view
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_promillerechner"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		setupGenericView();
		loadBioparamsDataFromDb();
		
		setupState(STATE_PROMILLE);
		
		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_TOOLS);
		
		adapter = new DrinksDataAdapter();
	}
	
	/**
	 * Tags are parsed from their text, so each tab tag must be numeric. Tab 0 acts only while no
	 * calculator step is showing (the information page, or no state yet) and then restores the
	 * last calculator step; tab 1 shows the information page.
	 */
	private OnClickListener tabButtonsListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object tagValue = v.getTag();
			if (tagValue != null) {
				int tag = Integer.parseInt(tagValue.toString());
				switch (tag) {
				case 0:
					if (mState != STATE_PROMILLE && mState != STATE_PROMILLE_BIOPARAMS
							&&  mState != STATE_PROMILLE_GETRANK && mState != STATE_PROMILLE_TIME
							&&  mState != STATE_PROMILLE_GETRANK_INPUT
							&&  mState != STATE_PROMILLE_RESULT) {
						setupState(mPromillePrevSubstate);
					}
					break;
				case 1:
					setupState(STATE_INFORMATIONEN);
					break;

				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Tapping the summary table opens the step where the three body values are edited.
	 */
	private OnClickListener mTableBioparamsClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setupState(STATE_PROMILLE_BIOPARAMS);
		}
	};
	
	/**
	 * Attached only once all three body values are set.
	 */
	private OnClickListener mBtnWeiterMainListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setupState(STATE_PROMILLE_GETRANK);
		}
	};
	
	/**
	 * Row tags hold the parameter pos (0 weight, 1 height, 2 sex). On large screens the floating
	 * wheel container is moved down beside the tapped row: with a row height of 50 px and tag 2
	 * the top margin is 1.1*50 + 2*50 = 155. The wheel is then loaded with the two sex labels or a
	 * numeric range, and the stored value is turned into a wheel index.
	 */
	private OnClickListener tableRowBioParamsClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int tag = ((Integer) v.getTag()).intValue();
			// Show Bio. parameter picker
			if (MedicineActivity.is_large_screen) {
				linearLayoutWheelContainer.setVisibility(View.VISIBLE);
				bioParamsWheelCtrl.setNameBmiHeader(mActivity.getString(tag == 0 ? R.string.my_weight : tag == 1 ? R.string.my_height : R.string.my_sex));
				int margin = (int) (1.1 * bioParamsInputs[tag].getHeight() + tag * bioParamsInputs[tag].getHeight());
				((RelativeLayout.LayoutParams) linearLayoutWheelContainer.getLayoutParams()).setMargins(0, margin, 0, 0);
				linearLayoutWheelContainer.setVisibility(View.VISIBLE);
			}
			
			bioParamsWheel.addChangingListener(changedListener);
			bioParamsWheel.addScrollingListener(scrolledListener);
			bioParamsWheel.setVisibility(View.VISIBLE);
			BioParameter bioParameter = bioParameters.get(tag);
			if (bioParameter != null) {
				// Must be set before updateStatus below, which reads and writes the parameter at
				// this position.
				currentBioparamPos = bioParameter.pos;
				if (bioParameter.is_text) {
					String[] strings = new String[]{PromilleRechnerView.this.mActivity.getString(R.string.male), PromilleRechnerView.this.mActivity.getString(R.string.female)};
					ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mActivity, strings);
					adapter.setTextSize(24);
					bioParamsWheel.setViewAdapter(adapter);
					// -1 marks an unset value, which starts the wheel at its first item.
					if (bioParameter.value != -1) {
						bioParamsWheel.setCurrentItem(bioParameter.value);
					} else {
						bioParamsWheel.setCurrentItem(0);
					}
				} else {
					NumericWheelAdapter adapter = new NumericWheelAdapter(mActivity, bioParameter.min_value, bioParameter.max_value);
					adapter.setTextSize(24);
					bioParamsWheel.setViewAdapter(adapter);
					if (bioParameter.value != -1) {
						// Numeric wheels index from min_value, so a value of 75 with min_value 30
						// selects item 45.
						bioParamsWheel.setCurrentItem(bioParameter.value - bioParameter.min_value);
					} else {
						bioParamsWheel.setCurrentItem(0);
					}
				}
			}
			// Writes the wheel's current item back at once, so merely opening an unset row stores
			// its first choice.
			updateStatus();
		}
	};

	/**
	 * True while a bio-params wheel is dragged; changedListener ignores changes then, and
	 * scrolledListener updates once when the drag ends.
	 */
	private boolean wheelScrolled = false;
	/**
	 * Position of the bio parameter being edited; -1 until a row is tapped.
	 */
	private int currentBioparamPos = -1;
	
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			updateStatus();
		}
	};
	
	OnWheelClickedListener wheelClickedListener = new OnWheelClickedListener() {
		public void onItemClicked(WheelView wheel, int itemIndex) {
			updateStatus();
		}
	};
	
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!wheelScrolled) {
				updateStatus();
			}
		}
	};
	
	/**
	 * Large-screen Weiter: persists the three values, hides the picker and returns to the main
	 * step.
	 */
	View.OnClickListener mBtnBioparamsWeiterListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			saveBioparamsDataToDb();
			linearLayoutWheelContainer.setVisibility(View.GONE);
			setupState(STATE_PROMILLE);
		}
	};
	
	private OnClickListener mTableTimeClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setupState(STATE_PROMILLE_TIME);
		}
	};
	
	/**
	 * The tag holds the drink_id set on the confirm button in getView.
	 */
	View.OnClickListener mDeleteBtnListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			System.out.println("Delete clicked!!!!");
			Integer tag = (Integer) v.getTag();
			deleteDrink(tag.intValue());
		}
	};
	
	/**
	 * Position 0 is the adapter's leading row, which opens the drink input step; drink rows do
	 * nothing when clicked.
	 */
	private OnItemClickListener onGetrankItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0) {
				setupState(STATE_PROMILLE_GETRANK_INPUT);
			}
		}
	};
	
	/**
	 * Shared by Zurück and both result buttons; each returns to the main step.
	 */
	private OnClickListener mBtnZuruckListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setupState(STATE_PROMILLE);
		}
	};
	
	/**
	 * The values must be computed before STATE_PROMILLE_RESULT builds its adapter from them.
	 */
	private OnClickListener mBtnBerechnenListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Do calculations
			calculatePromilleValues();
			setupState(STATE_PROMILLE_RESULT);
		}
	};
	
	/**
	 * Same drag-suppression scheme as wheelScrolled, applied to the two time wheels.
	 */
	private boolean timeScrolled = false;
	private OnWheelScrollListener timeScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			timeScrolled = true;
		}
		public void onScrollingFinished(WheelView wheel) {
			hours = timeWheels[0].getCurrentItem();
			min = timeWheels[1].getCurrentItem();
			tvTimeInput.setText(String.format(mActivity.getString(R.string.promile_format_time_input), hours, min));
			timeScrolled = false;
		}
	};
	
	OnWheelChangedListener timeChangeListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!timeScrolled) {
				hours = timeWheels[0].getCurrentItem();
				min = timeWheels[1].getCurrentItem();
				tvTimeInput.setText(String.format(mActivity.getString(R.string.promile_format_time_input), hours, min));
			}
		}
	};
	
	/**
	 * Large-screen Weiter for the time step; stores the wheel time in Settings, where
	 * STATE_PROMILLE_GETRANK reads it back.
	 */
	View.OnClickListener mBtnTimeWeiterListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Settings settings = Settings.getInstance(mActivity);
			settings.dict.put("promille_hours", hours);
			settings.dict.put("promille_min", min);
			setupState(STATE_PROMILLE_GETRANK);
		}
	};
	
	@Override
	public int getSmartAdPageID() {
		
		return SmartAdServerHelper.PAGE_ID_TOOLS_PROMILE_RECHTER;
	}
	
	@Override
	public String getKeyword() {
		return "promillerechner";
	}
	
	/**
	 * Maps each state id to its layout and loads the local information page. Tab buttons are wired
	 * only on small screens; on large screens the web view gets a transparent background instead.
	 * The top bar buttons are looked up here so the edit steps can swap them later.
	 */
	private void setupGenericView() {
		llMain = new LinearLayout[7];
		llMain[STATE_PROMILLE] = (LinearLayout) mActivity.findViewById(R.id.llPromilleRechnerMain);
		llMain[STATE_PROMILLE_BIOPARAMS] = (LinearLayout) mActivity.findViewById(R.id.llPromilleRechnerInput);
		llMain[STATE_PROMILLE_GETRANK] = (LinearLayout) mActivity.findViewById(R.id.llPromilleRechnerGetrank);
		llMain[STATE_PROMILLE_TIME]= (LinearLayout) mActivity.findViewById(R.id.llPromilleRechnerTime);
		llMain[STATE_PROMILLE_GETRANK_INPUT] = (LinearLayout) mActivity.findViewById(R.id.llPromilleRechnerGetrankInput);
		llMain[STATE_PROMILLE_RESULT] = (LinearLayout) mActivity.findViewById(R.id.llPromilleRechnerResults);
		llMain[STATE_INFORMATIONEN] = (LinearLayout) mActivity.findViewById(R.id.llPromilleRechnerInformation);
		
		WebView wv = (WebView) mActivity.findViewById(R.id.wvPromilleRechnerInformation);
		wv.loadUrl("file:///android_asset/promille_info_esp.html");
		
		if (MedicineActivity.is_large_screen) {
			wv.setBackgroundColor(Color.TRANSPARENT);
		} else {
			tabButtons = new View[2];
			tabButtons[0] = mActivity.findViewById(R.id.btnPromilleRechnerTab0);
			tabButtons[1] = mActivity.findViewById(R.id.btnPromilleRechnerTab1);
			
			tabButtons[0].setOnClickListener(tabButtonsListener);
			tabButtons[1].setOnClickListener(tabButtonsListener);
		}
		
		btnGreen = mActivity.findViewById(R.id.topBarBtnGreen);
		btnSearch = mActivity.findViewById(R.id.topBarBtnSearch);
	}
	
	/**
	 * Does nothing when the requested state is already shown. Otherwise the previous layout is
	 * hidden first, the new layout's widgets are looked up and wired afresh each time, and mState
	 * is updated last so disposePreviousState still sees the old state.
	 */
	private void setupState(int state) {
		
		if (state != mState) {
			
			disposePreviousState(state);
			
			switch (state) {
			case STATE_PROMILLE:
				LinearLayout ll = llMain[state];
				
				final Settings settings = Settings.getInstance(mActivity);
				
				tableIhre = (TableLayout) ll.findViewById(R.id.tablePromilleMainInput);
				tableIhre.setOnClickListener(mTableBioparamsClickListener);
				
				btnWeiterMain = (Button) ll.findViewById(R.id.btnPromilleRechnerMainWeiter);
				
				tvWeight = (TextView) ll.findViewById(R.id.tvPromilleRechnerWeight);
				tvHeight = (TextView) ll.findViewById(R.id.tvPromilleRechnerHeight);
				tvSex = (TextView) ll.findViewById(R.id.tvPromilleRechnerSex);
				
				// Weiter is enabled only when none of the three values is -1.
				boolean bTotallyFilled = isTotallyFilled(data);
				boolean bTotallyEmpty = isTotallyEmpty(data);
				
				if (bTotallyFilled) {
					btnWeiterMain.setEnabled(true);
					btnWeiterMain.setOnClickListener(mBtnWeiterMainListener);
				} else {
					btnWeiterMain.setEnabled(false);
				}
				
				// An unset weight stays blank, while an unset height shows the "eintragen" string.
				tvWeight.setText(bTotallyEmpty ? "" : data[0] == -1 ? "" : "" + data[0]);
				tvHeight.setText(data[1] == -1 ? mActivity.getString(R.string.eintragen) : "" + data[1]);
				if (data[2] == -1) {
					tvSex.setText("");
				} else {
					if (data[2] == 0) {
						tvSex.setText(mActivity.getString(R.string.male));
					} else if(data[2] == 1) {
						tvSex.setText(mActivity.getString(R.string.female));
					}
				}
				
				RadioButton btnTrinkWenig = (RadioButton) ll.findViewById(R.id.rbPromilleTrink0);
				RadioButton btnTrinkNormal = (RadioButton) ll.findViewById(R.id.rbPromilleTrink1);
				RadioButton btnTrinkViel = (RadioButton) ll.findViewById(R.id.rbPromilleTrink2);
				
				btnTrinkWenig.setTag(0);
				btnTrinkNormal.setTag(1);
				btnTrinkViel.setTag(2);
				
				// Radio tags and Settings both use 0, 1 and 2 for the three options; a missing
				// value defaults to 1 and is stored so calculatePromilleValues finds one.
				Integer trink = (Integer) settings.getObject("trink");
				if (trink != null) {
					btnTrinkWenig.setChecked(trink == 0);
					btnTrinkNormal.setChecked(trink == 1);
					btnTrinkViel.setChecked(trink == 2);
				} else {
					btnTrinkNormal.setChecked(true);
					settings.dict.put("trink", 1);
				}
				
				((RadioGroup) ll.findViewById(R.id.rgPromille1)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any id other than the first two radio buttons counts as option 2.
						if (checkedId == R.id.rbPromilleTrink0) {
							settings.dict.put("trink", 0);
						} else if (checkedId == R.id.rbPromilleTrink1) {
							settings.dict.put("trink", 1);
						} else {
							settings.dict.put("trink", 2);
						}
					}
				});
				
				RadioButton btnGegessenNichts = (RadioButton) ll.findViewById(R.id.rbPromilleGegessen0);
				RadioButton btnGegessenNormal = (RadioButton) ll.findViewById(R.id.rbPromilleGegessen1);
				RadioButton btnGegessenViel = (RadioButton) ll.findViewById(R.id.rbPromilleGegessen2);
				
				btnGegessenNichts.setTag(0);
				btnGegessenNormal.setTag(1);
				btnGegessenViel.setTag(2);
				
				// Same default-to-1 rule as trink, for the meal option.
				Integer gegessen = (Integer) settings.getObject("gegessen");
				if (gegessen != null) {
					btnGegessenNichts.setChecked(gegessen == 0);
					btnGegessenNormal.setChecked(gegessen == 1);
					btnGegessenViel.setChecked(gegessen == 2);
				} else {
					btnGegessenNormal.setChecked(true);
					settings.dict.put("gegessen", 1);
				}
				
				((RadioGroup) ll.findViewById(R.id.rgPromille2)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rbPromilleGegessen0) {
							settings.dict.put("gegessen", 0);
						} else if (checkedId == R.id.rbPromilleGegessen1) {
							settings.dict.put("gegessen", 1);
						} else {
							settings.dict.put("gegessen", 2);
						}
					}
				});
				
				// Recorded so tab 0 can return here from the information page.
				mPromillePrevSubstate = state;
				if (!MedicineActivity.is_large_screen) {
					tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);
				}
				ll.setVisibility(View.VISIBLE);
				break;
			case STATE_PROMILLE_BIOPARAMS:
				ll = llMain[state];
				TableLayout tl = (TableLayout) ll.findViewById(R.id.tablePromilleDataInput);
				
				// Large screens use the floating BMIWheelCtrl plus a Weiter button; small screens
				// switch the top bar to the stop-edit green button and keep the inline wheel
				// hidden until a row is tapped.
				if (MedicineActivity.is_large_screen) {

					linearLayoutWheelContainer = (LinearLayout) mActivity.findViewById(R.id.llPromilleWheelContainer);
					
					bioParamsWheelCtrl = (BMIWheelCtrl) mActivity.findViewById(R.id.PromilleWheelControl);
					bioParamsWheelCtrl.setAcceptListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							linearLayoutWheelContainer.setVisibility(View.GONE);
						}
					});
					bioParamsWheel = bioParamsWheelCtrl.getWheelView();
					
					btnBioparamsWeiter = (Button) ll.findViewById(R.id.btnPromilleRechnerBioparamsWeiter);
					btnBioparamsWeiter.setOnClickListener(mBtnBioparamsWeiterListener);
				} else {
					((Button) btnGreen).setText(R.string.topPanelBtnStopEdit); 
					btnGreen.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.GONE);
					bioParamsWheel = (WheelView) ll.findViewById(R.id.promilleWheel1);
					bioParamsWheel.setVisibility(View.GONE);
					tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);
				}
				
				bioParamsInputs = new TextView[3];
				bioParamsInputs[0] = (TextView) tl.findViewById(R.id.row0).findViewById(R.id.inputText);
				bioParamsInputs[1] = (TextView) tl.findViewById(R.id.row1).findViewById(R.id.inputText);
				bioParamsInputs[2] = (TextView) tl.findViewById(R.id.row2).findViewById(R.id.inputText);
				
				TableRow[] tableRowBioParams = new TableRow[3];
				tableRowBioParams[0] = (TableRow) tl.findViewById(R.id.row0);
				tableRowBioParams[1] = (TableRow) tl.findViewById(R.id.row1);
				tableRowBioParams[2] = (TableRow) tl.findViewById(R.id.row2);
				
				bioParameters = new ArrayList<BioParameter>();
				
				// A null cursor leaves the list empty, so no row gets a click listener.
				Cursor bioData = db.getBioparams(3);
				if (bioData != null) {
					while (bioData.moveToNext()) {
						BioParameter bioParameter = new BioParameter(bioData);
						bioParameters.add(bioParameter);
					}
					bioData.close();
				}
				
				for (BioParameter bioParameter : bioParameters) {
					if (bioParameter.is_text) {
						// Text parameters show 0 as male and 1 as female; anything else stays
						// blank.
						bioParamsInputs[bioParameter.pos].setText(bioParameter.value == 0 ? mActivity.getString(R.string.male) : bioParameter.value == 1 ? mActivity.getString(R.string.female) : "");
					} else {
						bioParamsInputs[bioParameter.pos].setText(bioParameter.value != -1 ? "" + bioParameter.value : "");
					}
					
					// The row tag is the position that the click listener and updateStatus use as
					// list index.
					tableRowBioParams[bioParameter.pos].setTag(bioParameter.pos);
					tableRowBioParams[bioParameter.pos].setOnClickListener(tableRowBioParamsClickListener);
				}
				
				mPromillePrevSubstate = state;
				ll.setVisibility(View.VISIBLE);
				break;
			case STATE_PROMILLE_GETRANK:
				ll = llMain[state];
				
				final Settings settings1 = Settings.getInstance(mActivity);
				
				tableTime = (TableLayout) ll.findViewById(R.id.tablePromilleTime);
				tableTime.setOnClickListener(mTableTimeClickListener);
				
				tvTime = (TextView) ll.findViewById(R.id.tvPromilleRechnerTime);
				// Both saved values must be present to show a time; otherwise the "eintragen"
				// prompt is shown.
				hours = (Integer) settings1.dict.get("promille_hours");
				min = (Integer) settings1.dict.get("promille_min");
				if (hours != null && min != null) {
					tvTime.setText(String.format(mActivity.getString(R.string.promile_format_time_input), hours, min));
				} else {
					tvTime.setText(mActivity.getString(R.string.eintragen));
				}
				
				// Must be found before loadDrinks, which enables or disables it.
				btnBerechnen = (Button) ll.findViewById(R.id.btnGetrankBerechnen);
				
				loadDrinks();
				
				invalidateAdapter();
				
				lvDrinks = (ListView) mActivity.findViewById(R.id.lvPromilleDrinks);
				lvDrinks.setCacheColorHint(0);
				lvDrinks.setAdapter(adapter);
				lvDrinks.setOnItemClickListener(onGetrankItemClickListener);
				
				btnZuruck = (Button)ll.findViewById(R.id.btnGetrankZuruck);
				btnZuruck.setOnClickListener(mBtnZuruckListener);
				
				mPromillePrevSubstate = state;
				if (!MedicineActivity.is_large_screen) {
					tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);
				}
				ll.setVisibility(View.VISIBLE);
				break;
			case STATE_PROMILLE_TIME:
				final Settings settings2 = Settings.getInstance(mActivity);
				
				ll = llMain[state];
				
				if (MedicineActivity.is_large_screen) {
					btnTimeWeiter = (Button) ll.findViewById(R.id.btnPromilleRechnerTimeWeiter);
					btnTimeWeiter.setOnClickListener(mBtnTimeWeiterListener);
				} else {
					((Button) btnGreen).setText(R.string.topPanelBtnStopEdit); 
					btnGreen.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.GONE);
				}
				
				tvTimeInput = (TextView) ll.findViewById(R.id.tvPromilleRechnerTimeInput);
				// A missing time starts at 0:00 so the wheels and the label have a value.
				hours = (Integer) settings2.dict.get("promille_hours");
				min = (Integer) settings2.dict.get("promille_min");
				if (hours == null || min == null) {
					hours = 0;
					min = 0;
					tvTimeInput.setText(String.format(mActivity.getString(R.string.promile_format_time_input), hours, min));
				}
				
				timeWheels = new WheelView[2];
				timeWheels[0] = (WheelView) mActivity.findViewById(R.id.promilleWheelHours);
				timeWheels[1] = (WheelView) mActivity.findViewById(R.id.promilleWheelMin);
				
				
				timeWheels[0].setVisibleItems(5);
				timeWheels[0].setViewAdapter(new NumericWheelAdapter(mActivity, 0, 23));
				timeWheels[0].setCyclic(true);
				
				timeWheels[1].setVisibleItems(5);
				timeWheels[1].setViewAdapter(new NumericWheelAdapter(mActivity, 0, 59));
				timeWheels[1].setCyclic(true);
				
				timeWheels[0].addChangingListener(timeChangeListener);
				timeWheels[0].addScrollingListener(timeScrollListener);
				timeWheels[1].addChangingListener(timeChangeListener);
				timeWheels[1].addScrollingListener(timeScrollListener);
				
				if (hours != null && min != null) {
					timeWheels[0].setCurrentItem(hours);
					timeWheels[1].setCurrentItem(min);
				} else {

					timeWheels[0].setCurrentItem(0);
					timeWheels[1].setCurrentItem(0);
				}
				
				
				mPromillePrevSubstate = state;
				if (!MedicineActivity.is_large_screen) {
					tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);
				}
				ll.setVisibility(View.VISIBLE);
				break;
			case STATE_PROMILLE_GETRANK_INPUT:
				ll = llMain[state];
				
				if (MedicineActivity.is_large_screen) {
					btnHinzufugen = (Button) ll.findViewById(R.id.btnPromilleRechnerHinzufugen);
					btnHinzufugen.setOnClickListener(mBtnHinzufugenListener);
				} else {
					((Button) btnGreen).setText(R.string.topPanelBtnStopEdit); 
					btnGreen.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.GONE);
					
				}
				
				tl = (TableLayout) ll.findViewById(R.id.tablePromilleGetrankInput);
				
				getrankInputs = new TextView[3];
				getrankInputs[0] = (TextView) tl.findViewById(R.id.row0).findViewById(R.id.inputText);
				getrankInputs[1] = (TextView) tl.findViewById(R.id.row1).findViewById(R.id.inputText);
				getrankInputs[2] = (TextView) tl.findViewById(R.id.row2).findViewById(R.id.inputText);
				
				TableRow[] tableRowGetrankParams = new TableRow[3];
				tableRowGetrankParams[0] = (TableRow) tl.findViewById(R.id.row0);
				tableRowGetrankParams[1] = (TableRow) tl.findViewById(R.id.row1);
				tableRowGetrankParams[2] = (TableRow) tl.findViewById(R.id.row2);
				
				// Tags 0 name, 1 amount, 2 percent; read by tableRowGetrankParamsClickListener.
				for (int i = 0; i < 3; i++) {
					tableRowGetrankParams[i].setTag(i);
					tableRowGetrankParams[i].setOnClickListener(tableRowGetrankParamsClickListener);
				}
				
				getrankWheel = (WheelView) ll.findViewById(R.id.promilleWheelDrinks);
				getrankWheel.setVisibility(View.GONE);
				getrankWheel.setVisibleItems(5);
				
				Resources res = mActivity.getResources();
				
				// The two resource arrays are used in parallel by updateGetrankInputStatus, one
				// index into both.
				drinks = res.getStringArray(R.array.drinks);
				volumeprozents = res.getStringArray(R.array.alco_percents);
				
				ArrayWheelAdapter<String> drinksAdapter = new ArrayWheelAdapter<String>(mActivity, drinks);
				drinksAdapter.setTextSize(24);
				getrankWheel.setViewAdapter(drinksAdapter);
				getrankWheel.addChangingListener(getrankChangeListener);
				getrankWheel.addScrollingListener(getrankScrollListener);
				
				llLitres = (LinearLayout)ll.findViewById(R.id.llPromilleLitres);
				llLitres.setVisibility(View.GONE);
				
				litresWheels = new WheelView[2];
				
				// These wheels feed the same listeners as the drink wheel;
				// updateGetrankInputStatus decides what to refresh from currentGetrankParamPos.
				litresWheels[0] = (WheelView) mActivity.findViewById(R.id.promilleWheelLitres);
				litresWheels[1] = (WheelView) mActivity.findViewById(R.id.promilleWheelMilli);
				
				litresWheels[0].setVisibleItems(5);
				litresWheels[0].setViewAdapter(new NumericWheelAdapter(mActivity, 0, 99));
				litresWheels[0].addChangingListener(getrankChangeListener);
				litresWheels[0].addScrollingListener(getrankScrollListener);
				
				litresWheels[1].setVisibleItems(5);
				litresWheels[1].setViewAdapter(new NumericWheelAdapter(mActivity, 0, 9));
				litresWheels[1].addChangingListener(getrankChangeListener);
				litresWheels[1].addScrollingListener(getrankScrollListener);
				
				mPromillePrevSubstate = state;
				if (!MedicineActivity.is_large_screen) {
					tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);
				}
				ll.setVisibility(View.VISIBLE);
				break;
				
			case STATE_PROMILLE_RESULT:
				
				ll = llMain[state];
				
				lvResults = (ExpandableListView) ll.findViewById(R.id.lvPromilleResults);
				// Passes the fields set by calculatePromilleValues, so this step is reached only
				// through the Berechnen listener, which runs the calculation first.
				PromilleExpandableListAdapter resultsAdapter = new PromilleExpandableListAdapter(mActivity, P, Pm, Ag, K, Ft, N);
				lvResults.setAdapter(resultsAdapter);
				lvResults.setOnChildClickListener(onResultChildClickListener);
				
				btnAndern = (Button) ll.findViewById(R.id.btnPromilleResultsAndern);
				btnAndern.setOnClickListener(mBtnZuruckListener);
				
				btnWiederholen = (Button) ll.findViewById(R.id.btnPromilleResultsWiederholen);
				btnWiederholen.setOnClickListener(mBtnZuruckListener);
				
				mPromillePrevSubstate = state;
				if (!MedicineActivity.is_large_screen) {
					tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);
				}
				ll.setVisibility(View.VISIBLE);
				break;
				
			case STATE_INFORMATIONEN:
				ll = llMain[state];
				if (!MedicineActivity.is_large_screen) {
					tabButtons[1].setBackgroundResource(R.drawable.tab_view_active_background);
				}
				ll.setVisibility(View.VISIBLE);
				break;
			}
			mState = state;
		}
	}
	
	/**
	 * Consumes the child click and collapses its group.
	 */
	private OnChildClickListener onResultChildClickListener = new OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			parent.collapseGroup(groupPosition);
			return true;
		}
	};
	
	/**
	 * Only the three edit steps change the top bar, so only they restore search and hide the green
	 * button. The leaving layout is hidden and its tab reset: tab 1 for the information page, tab
	 * 0 for every calculator step.
	 */
	private void disposePreviousState(int newState) {
		
		if (mState >= 0) {
			if (mState == STATE_PROMILLE_BIOPARAMS) {
				bioParamsWheel = null;
				bioParamsInputs = null;
				btnSearch.setVisibility(View.VISIBLE);
				btnGreen.setVisibility(View.GONE);
			} else if (mState == STATE_PROMILLE_TIME) {
				btnSearch.setVisibility(View.VISIBLE);
				btnGreen.setVisibility(View.GONE);
			} else if (mState == STATE_PROMILLE_GETRANK_INPUT) {
				btnSearch.setVisibility(View.VISIBLE);
				btnGreen.setVisibility(View.GONE);
			}
			
			llMain[mState].setVisibility(View.GONE);
			if (!MedicineActivity.is_large_screen) {
				int tabIndex = mState != STATE_INFORMATIONEN ? 0 : 1;
				tabButtons[tabIndex].setBackgroundResource(R.drawable.tab_view_background);
			}
			
		}
	}
	
	/**
	 * Empty means no entry is 0 or greater; an empty array counts as empty.
	 */
	private boolean isTotallyEmpty(int[] arr) {
		
		for (int i = arr.length -1; i >= 0; i--) {
			if (arr[i] >= 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Filled means no entry is -1; other negatives still count as filled, and an empty array
	 * counts as filled.
	 */
	private boolean isTotallyFilled(int[] arr) {
		
		for (int i = arr.length -1; i >= 0; i--) {
			if (arr[i] == -1) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Slots 0, 1 and 2 take the ids 1, 2 and 5; saveBioparamsDataToDb writes the same pairs back.
	 */
	private void loadBioparamsDataFromDb() {
		data = new int[3];
		data[0] = db.getBioparameterValue(1);
		data[1] = db.getBioparameterValue(2);
		data[2] = db.getBioparameterValue(5);
	}
	
	/**
	 * Copies the wheel's current item into the BioParameter at currentBioparamPos, its input text
	 * and the matching data slot. Text parameters store the item index (0 male, otherwise female);
	 * numeric ones add min_value back, so item 45 with min_value 30 stores 75. Requires a row to
	 * have been tapped first.
	 */
	private void updateStatus() {
		
		BioParameter bioParameter = bioParameters.get(currentBioparamPos);

		if (bioParameter.is_text) {
			int newValue = bioParamsWheel.getCurrentItem();
			bioParameter.value = newValue;
			bioParamsInputs[currentBioparamPos].setText(newValue == 0 ? PromilleRechnerView.this.mActivity.getString(R.string.male) : PromilleRechnerView.this.mActivity.getString(R.string.female));
			data[currentBioparamPos] = newValue;
		} else {
			int newValue = bioParamsWheel.getCurrentItem() + bioParameter.min_value;
			bioParameter.value = newValue;
			bioParamsInputs[currentBioparamPos].setText("" + newValue);
			data[currentBioparamPos] = newValue;
		}
	}
	
	private void saveBioparamsDataToDb() {
		db.setBioparameterValue(1, data[0], 2, data[1], 5, data[2]);
	}
	
	private void invalidateAdapter() {
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Deletes by drink_id, then reloads items so both the list and the Berechnen button reflect
	 * the change.
	 */
	private void deleteDrink(int itemId) {
		db.executeDDL("delete from drinks where drink_id = " + itemId);
		loadDrinks();
		invalidateAdapter();
	}
	
	private ArrayList<DrinkData> items;
	
	/**
	 * Replaces items with every row of the drinks table, keeping litres and percent as strings.
	 * Berechnen is enabled only when a time is set and at least one drink exists.
	 */
	private void loadDrinks() {
		Cursor c  = db.executeQuery("select drink_id, name, litres, volumeprozent from drinks");
		
		items = new ArrayList<DrinkData>();
		if (c != null) {
			while(c.moveToNext()){
				DrinkData item = new DrinkData(c.getInt(0), c.getString(1), c.getString(2), c.getString(3));
				items.add(item);
			}
			c.close();
		}
		
		if (hours != null && min != null && !items.isEmpty()) {
			btnBerechnen.setEnabled(true);
			btnBerechnen.setOnClickListener(mBtnBerechnenListener);
		} else {
			btnBerechnen.setEnabled(false);
		}
	}
	
	/**
	 * Fills P, Pm, Ag, K, N and Ft for the results step. Requires trink and gegessen in Settings,
	 * non-null hours and min, and numeric litres and percent strings in items; the Berechnen guard
	 * in loadDrinks covers the time and a non-empty list.
	 */
	private void calculatePromilleValues() {
		//W, H, sex, trink, gegessen
		
		int W = data[0];
		int H = data[1];
		int sex = data[2];
		
		Settings settings = Settings.getInstance(mActivity);
		Integer trink = (Integer) settings.getObject("trink"); 
		Integer gegessen = (Integer) settings.getObject("gegessen");
		
		//trink:
		// => 0 = Wenig, 1 = Normal, 2 = Viel
		// 0 => Tg = male ? 0.11 : 0.10
		// 1 => Tg = male ? 0.15 : 0.12
		// 2 => Tg = male ? 0.25 : 0.20
		
		//gegessen:
		// => 0 = NichtsGegessen, 1 = NormalGegessen, 2 = GegessenEineMenge
		// 0 => E = 15
		// 1 => E = 60
		// 2 => E = 80
		
		double Tg = 0, E = 0;
		
		// Sex 0 (shown as male) takes the first value of each pair; trink 1 with sex 0 gives Tg
		// 0.15.
		switch (trink) {
		case 0:
			Tg = sex == 0 ? 0.11 : 0.1;
			break;
		case 1:
			Tg = sex == 0 ? 0.15 : 0.12;
			break;
		case 2:
			Tg = sex == 0 ? 0.25 : 0.2;
			break;
		}
		
		switch (gegessen) {
		case 0:
			E = 15;
			break;
		case 1:
			E = 60;
			break;
		case 2:
			E = 80;
			break;
		}
		
		// Reset so repeated calculations do not add onto the previous sum.
		P = 0.0;
		Ag = 0.0;
		
		for (DrinkData item : items) {
			float M = Float.parseFloat(item.litres);
			float V = Float.parseFloat(item.volumeprozent);
			// Each drink adds litres*100*percent*0.08; 0.5 l at 5 gives 0.5*100*5*0.08 = 20, so K
			// = 142.
			Ag += M * 100.0f * V*0.08;
		}
		
		K = 7.1 * Ag;
		
		double Rf;
		
		// For sex 0 with W 80 and H 180: Rf = 0.31608 - 0.38568 + 0.83376 = 0.76416.
		if (sex == 0) {
			Rf = 0.31608 - 0.004821*W + 0.004632*H;			 
		} else {
			Rf = 0.31223 - 0.006446*W + 0.004466*H; 
		}
		
		// Total minutes; 1 h 0 min gives 60, and with E 60 Z = 42 + 60 = 102.
		int L = hours*60 + min;
		
		double Z = L*0.7 + E; 
		
		// Continuing the example: Pm = 20/(80*0.76416) ≈ 0.3272, then P = 0.3272 - (102/60)*0.15 ≈
		// 0.0722.
		Pm = Ag/(W*Rf); 
		
		P = Pm - ( Z / 60.0 )*Tg;
		
		// Negative results are clamped to 0.
		if (P > 0) {
			P = Ag/(W*Rf) - ( Z / 60.0 )*Tg;
		} else {
			P = 0;
		}
		
		N = 0;
		
		// Only computed above 0.01; the example gives N = (0.0722/0.15)*60 + 102 ≈ 130.9.
		if (P > 0.01) {
			N = (P / Tg)*60.0 + Z;
		}
		
		Ft = 0;
		
		// Only computed above 0.3, so the example leaves Ft at 0.
		if (P > 0.3) {
			Ft = ( (P - 0.3)/(Tg - 0.01) )*60.0 + Z + E - 0.5*Z;
		}
	}
	
	/**
	 * Drink input wheels: changes during a drag are ignored and the fields refresh once when it
	 * ends.
	 */
	private OnWheelScrollListener getrankScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
			getrankScrolled = true;
			
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			
			updateGetrankInputStatus();
			getrankScrolled = false;
		}
	};
	
	private boolean getrankScrolled = false;
	OnWheelChangedListener getrankChangeListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!getrankScrolled) {
				updateGetrankInputStatus();
			}
		}
	};
	
	/**
	 * The name row shows the drink wheel, the amount row shows the litre wheels, and the percent
	 * row hides both; the chosen field is then refreshed, and the percent row has no wheel of its
	 * own, so nothing changes for it.
	 */
	private OnClickListener tableRowGetrankParamsClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			currentGetrankParamPos = (Integer) v.getTag();
			if (currentGetrankParamPos == 0) {
				llLitres.setVisibility(View.GONE);
				getrankWheel.setVisibility(View.VISIBLE);
			} else if(currentGetrankParamPos == 1) {
				getrankWheel.setVisibility(View.GONE);
				llLitres.setVisibility(View.VISIBLE);
			} else if (currentGetrankParamPos == 2) {
				getrankWheel.setVisibility(View.GONE);
				llLitres.setVisibility(View.GONE);
			}
			updateGetrankInputStatus();
		}
	};
	
	/**
	 * -1 until a row is tapped, so updateGetrankInputStatus does nothing before that.
	 */
	private int currentGetrankParamPos = -1;
	
	/**
	 * A drink choice sets the name and its percent from the same index; litres are written as
	 * whole.tenth, so wheels at 1 and 5 give "1.5".
	 */
	private void updateGetrankInputStatus() {
		if (currentGetrankParamPos == 0) {
			int newGetrankValue = getrankWheel.getCurrentItem();
			getrankInputs[0].setText(drinks[newGetrankValue]);
			getrankInputs[2].setText(volumeprozents[newGetrankValue]);
		} else if(currentGetrankParamPos == 1) {
			int newLitresValue = litresWheels[0].getCurrentItem();
			int newMilliValue = litresWheels[1].getCurrentItem();
			getrankInputs[1].setText("" + newLitresValue + "." + newMilliValue);
		}
	}
	
	/**
	 * Stores the three input texts as strings; calculatePromilleValues later parses litres and
	 * percent with Float.parseFloat.
	 */
	private void saveGetrankDataToDb() {
		
		// single quotes are doubled so the values stay inside the SQL string literals
		String query = String.format("insert into drinks(name, litres, volumeprozent) values('%s', '%s', '%s')",
				getrankInputs[0].getText().toString().replace("'", "''"),
				getrankInputs[1].getText().toString().replace("'", "''"),
				getrankInputs[2].getText().toString().replace("'", "''"));
		System.out.println("Query: " + query);
		db.executeDDL(query);
	}
	
	/**
	 * A drink is saved only with a name and a non-zero amount ("0.0" from both wheels at 0 is
	 * rejected); otherwise the input step stays open.
	 */
	View.OnClickListener mBtnHinzufugenListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String getrank = getrankInputs[0].getText().toString();
			String litres = getrankInputs[1].getText().toString();
			
			if (!getrank.equalsIgnoreCase("") && !litres.equalsIgnoreCase("") && !litres.equalsIgnoreCase("0.0")) {
				saveGetrankDataToDb();
				setupState(STATE_PROMILLE_GETRANK);
			}
		}
	};
	
	/**
	 * Top-bar action for the three edit steps, repeating the save-and-advance of the large-screen
	 * Weiter and Hinzufügen buttons; other states ignore it.
	 */
	@Override
	public void handleTopBtn() {
		
		if (mState == STATE_PROMILLE_BIOPARAMS) {
			saveBioparamsDataToDb();
			setupState(STATE_PROMILLE);
		} else if (mState == STATE_PROMILLE_TIME) {
			Settings settings = Settings.getInstance(mActivity);
			settings.dict.put("promille_hours", hours);
			settings.dict.put("promille_min", min);
			setupState(STATE_PROMILLE_GETRANK);
		} else if (mState == STATE_PROMILLE_GETRANK_INPUT){
			String getrank = getrankInputs[0].getText().toString();
			String litres = getrankInputs[1].getText().toString();
			
			if (!getrank.equalsIgnoreCase("") && !litres.equalsIgnoreCase("") && !litres.equalsIgnoreCase("0.0")) {
				saveGetrankDataToDb();
				setupState(STATE_PROMILLE_GETRANK);
			}
		}
	}
	
	/**
	 * Row 0 is a fixed leading row and drink i sits at row i+1, so getCount is items.size() + 1
	 * even with no drinks. Rows are inflated anew on each getView call.
	 */
	private class DrinksDataAdapter extends BaseAdapter {

		public DrinksDataAdapter() {
		}
		
		@Override
		public int getCount() {
			
			// items must exist before the list first asks; in STATE_PROMILLE_GETRANK loadDrinks
			// runs before setAdapter.
			return items.size() + 1;
		}

		@Override
		public Object getItem(int position) {
		
			if (position == 0) {
				return null;
			}
			return items.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}
		
		/**
		 * Returns the list row for a drink_id, which is its items index plus one, or -1 when
		 * absent.
		 */
		public int getPosForDrink(int drinkID) {
			for (int i = items.size() - 1; i >= 0; i--) {
				if (items.get(i).id == drinkID) {
					return i+1;
				}
			}
			
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v;
			
			if (position == 0) {
				v = inflater.inflate(MedicineActivity.getLayoutId("getrank_first_list_item"), null);
			} else {
				DrinkData item = (DrinkData)getItem(position);
				
				v = inflater.inflate(MedicineActivity.getLayoutId("getrank_list_item"), parent, false);
				((TextView) v.findViewById(R.id.tvGetrankName)).setText(item.name);
				((TextView) v.findViewById(R.id.tvGetrankLitres)).setText(String.format("%s l %s Vol", item.litres, item.volumeprozent));
				
				// Both the icon and the confirm button carry drink_id; mDeleteBtnListener reads it
				// from the button.
				v.findViewById(R.id.getrankDeleteIcon).setTag(item.id);
				
				final Button btnRealDel = (Button) v.findViewById(R.id.btnGetrankRealDelete);
				btnRealDel.setTag(item.id);
				
				v.findViewById(R.id.getrankDeleteIcon).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						// Keeps at most one confirm button open: tapping another icon first clicks
						// the old one to close it, with lastV cleared beforehand so that nested
						// click does not try to close yet another row.
						if (lastV != null && lastV != v) {
							
							View temp = lastV;
							lastV = null;
							
							temp.performClick();
						}
						
						lastV = v;
						
						// Opening slides the confirm button in from one width to the right and
						// turns the icon -90 degrees over 500 ms; setFillAfter keeps both at their
						// end positions.
						if (btnRealDel.getVisibility() == View.GONE) {
							btnRealDel.setVisibility(View.VISIBLE);
							btnRealDel.setOnClickListener(mDeleteBtnListener);

							TranslateAnimation tanim = new TranslateAnimation(
									Animation.RELATIVE_TO_SELF, 1.0f,
									Animation.RELATIVE_TO_SELF, 0.0f,
									Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
							tanim.setDuration(500);
							tanim.setFillAfter(true);
							btnRealDel.startAnimation(tanim);
							
							RotateAnimation ranim = new RotateAnimation(0.0f, -90.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
							ranim.setDuration(500);
							ranim.setFillAfter(true);
							v.startAnimation(ranim);
						} else {
							// a closed row is no longer the open one
							lastV = null;
							// Closing reverses both moves over 700 ms; the button is detached and
							// hidden only when its slide ends.
							TranslateAnimation tanim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
									Animation.RELATIVE_TO_SELF, 1.0f,
									Animation.ABSOLUTE, 0f, 
									Animation.ABSOLUTE, 0f);
							
							tanim.setDuration(700);
							btnRealDel.startAnimation(tanim);
							tanim.setAnimationListener(new AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									btnRealDel.setOnClickListener(null);
									btnRealDel.setVisibility(View.GONE);
								}
							});
							RotateAnimation ranim = new RotateAnimation(-90.0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
							ranim.setDuration(700);
							
							ranim.setFillAfter(true);
							v.startAnimation(ranim);
						}
					}
				});
				
				
				
			}
			
			return v;
		}
	}
	
	/**
	 * One drinks table row; litres and volumeprozent stay as text for display and are parsed only
	 * during calculation.
	 */
	private class DrinkData {
		private int id;
		public String name;
		public String litres;
		public String volumeprozent;
		
		public DrinkData(int id, String name, String litres, String volumeprozent) {
			this.id = id;
			this.name = name;
			this.litres = litres;
			this.volumeprozent = volumeprozent;
		}
		
	}

	@Override
	public void handleBackBtn() {
		// Back moves one level up within the calculator. From STATE_PROMILLE or
		// STATE_INFORMATIONEN it goes back to the tools list.
		if (mState == STATE_PROMILLE_BIOPARAMS || mState == STATE_PROMILLE_GETRANK) {
			setupState(STATE_PROMILLE);
		} else if (mState == STATE_PROMILLE_TIME || mState == STATE_PROMILLE_GETRANK_INPUT || mState == STATE_PROMILLE_RESULT) {
			setupState(STATE_PROMILLE_GETRANK);
		} else {
			mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS);
		}
	}

}
