/*
 * Builds a data-entry form in the activity's content area, driven by a HashMap bundle that carries
 * a type selector, a title, an array of field descriptors and, for one type, the items for a
 * picker wheel. The constructor clears the content area and inflates either the alarm_input or the
 * data_type layout. setupView then binds the widgets for the chosen type and copies the descriptor
 * values into them. For TYPE_MEINE_DATEN and TYPE_ALARM_INPUT the third input takes no keyboard:
 * focusing it shows wheels whose listeners write the picked value back. When the screen goes away,
 * onGone copies the edits into the same descriptor objects, and handleBackBtn passes the bundle
 * back to the activity.
 */
package com.jalreza.android.medicine_036.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.InputFieldDescriptor;

import java.util.Date;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DataInputScreen extends MiddleViewTemplate {

	/**
	 * The same array object held in the bundle under KEY_ITEMS, so writes to its entries are
	 * visible through the bundle. Index 0 is free text, index 1 holds the day flags for alarms,
	 * and index 2 holds the time or the wheel-picked value.
	 */
	InputFieldDescriptor[] fields;
	
	public static final String KEY_TYPE = "DATA_INPUT_KEY_TYPE";
	public static final String KEY_TITLE = "DATA_INPUT_KEY_TITLE";
	public static final String KEY_ITEMS = "DATA_INPUT_KEY_ITEMS";
	public static final String KEY_SPINNER_DATA = "DATA_INPUT_KEY_SPINNER_ALUES";

	/**
	 * Set to true in the bundle when an alarm screen leaves through handleBackBtn while bSaveData
	 * is still false.
	 */
	public static final String KEY_RETURN_VIA_BACK = "KEY_RETURN_VIA_BACK";
	
	/**
	 * These values pick the layout, the widgets that are bound and the fields that saveData copies
	 * back.
	 */
	public static final int TYPE_SINGLE_STRING = 0;
	public static final int TYPE_MEINE_DATEN = 1;
	public static final int TYPE_KONTAKTPERSON = 2;
	public static final int TYPE_ALARM_INPUT = 3;
	
	private int type, numFields;
	private TableLayout table;
	private TableRow[] rows;
	private EditText[] inputs;
	private TextView[] prompts;
	private TextView tvLabel;
	private LayoutInflater inflater;
	private WheelView[] wheels;
	/**
	 * True while an alarm wheel is being dragged, so that wheelListener skips intermediate values
	 * and scrollListener writes the final value once.
	 */
	private boolean timeScrolled = false;
	
	public DataInputScreen(MedicineActivity activity, HashMap<String, Object> bundle) {
		super(activity, -1, true, R.string.topPanelLabelMenuBack, -1);
		
		savedState = bundle; 
		// The bundle must hold an Integer under KEY_TYPE, or the unboxing throws.
		type = (Integer)savedState.get(KEY_TYPE);
		

		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The previous screen's views are removed first, so the inflated layout is the only child
		// and sits at index 0.
		mActivity.getLinearLayoutContent().removeAllViews();
		if (type == TYPE_ALARM_INPUT ) {
			mActivity.getLinearLayoutContent().addView(inflater.inflate(
					MedicineActivity.getLayoutId("alarm_input"), null), 0, new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	
		} else {
			mActivity.getLinearLayoutContent().addView(inflater.inflate(
					MedicineActivity.getLayoutId("data_type"), null), 0, new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));		
		}

		
		// setupView must run before any listener fires, because every listener indexes inputs,
		// fields and wheels.
		setupView();
		// Only alarm input starts with bSaveData false, which lets handleBackBtn tell a plain back
		// press from the go-back button.
		bSaveData = type != TYPE_ALARM_INPUT;		
	}

	@Override
	public int getSmartAdPageID() {
		return getCurrentSmartAdPageID();
	}

	private void setupView() {
		table = (TableLayout)mActivity.findViewById(R.id.tableDataInput);
		// The table and both wheels stay hidden until the type or a focus event needs them.
		table.setVisibility(View.GONE);
		
		wheels = new WheelView[2];
		wheels[0] = (WheelView)mActivity.findViewById(R.id.wheel1);
		wheels[1] = (WheelView)mActivity.findViewById(R.id.wheel2);
		wheels[0].setVisibility(View.GONE);
		wheels[1].setVisibility(View.GONE);
		
		mActivity.findViewById(R.id.buttonGoBack)
			.setOnClickListener(goBackListener);
		
		type = (Integer)savedState.get(KEY_TYPE);
		// The bundle must hold a non-null descriptor array; its length is read immediately.
		fields = (InputFieldDescriptor[])savedState.get(KEY_ITEMS);
		numFields = fields.length;
		
		tvLabel = (TextView)mActivity.findViewById(R.id.tvDataInputCaption);
		if(tvLabel != null) {
			tvLabel.setText((String)savedState.get(KEY_TITLE));
		}
				
		switch (type) {
		case TYPE_SINGLE_STRING:
			inputs = new EditText[1];
			inputs[0] = (EditText) mActivity.findViewById(R.id.inputDataSingleLine);
			inputs[0].setVisibility(View.VISIBLE);
			inputs[0].setText(fields[0].value);
			break;
			
		case TYPE_MEINE_DATEN:
		case TYPE_KONTAKTPERSON:
			table.setVisibility(View.VISIBLE);
			rows = new TableRow[3];
			rows[0] = (TableRow) mActivity.findViewById(R.id.row0);
			rows[1] = (TableRow) mActivity.findViewById(R.id.row1);
			rows[2] = (TableRow) mActivity.findViewById(R.id.row2);
			prompts = new TextView[numFields];
			
			inputs = new EditText[3];
			// Three rows are bound, so fields must have at least three entries. A null or empty
			// prompt hides that row's caption.
			for (int i = 0; i < 3; i++ ) {
				prompts[i] = (TextView)rows[i].findViewById(R.id.caption);
				if (fields[i].prompt == null || fields[i].prompt.length() == 0) {
					prompts[i].setVisibility(View.GONE);
				} else {
					prompts[i].setText(fields[i].prompt);
				}
				
				inputs[i] = (EditText)rows[i].findViewById(R.id.inputText);
				inputs[i].setText(fields[i].value);
			}
			break;
			
		case TYPE_ALARM_INPUT:
			table.setVisibility(View.VISIBLE);
			rows = new TableRow[3];
			rows[0] = (TableRow) mActivity.findViewById(R.id.row0);
			rows[1] = (TableRow) mActivity.findViewById(R.id.row1);
			rows[2] = (TableRow) mActivity.findViewById(R.id.row2);
			// In the alarm layout, row 0 is text, row 1 holds the weekday buttons and row 2 holds
			// the time. inputs[1] stays null, and hideSoftKeyboard and saveData allow for that.
			inputs = new EditText[3];
			inputs[0] = (EditText)rows[0].findViewById(R.id.inputText);
			inputs[0].setText(fields[0].value);
			inputs[1] = null;
			inputs[2] = (EditText)rows[2].findViewById(R.id.inputText);

			inputs[2].setOnFocusChangeListener(spinnerFieldFocusListener);
			// TYPE_NULL stops the soft keyboard from opening, so the time can only come from the
			// wheels.
			inputs[2].setInputType(InputType.TYPE_NULL);		

			LinearLayout llButtons = (LinearLayout) rows[1].findViewById(R.id.linearLayout2);
			
			// btnNum counts only Button children, so other views in the layout do not shift the
			// mapping to days. A day value above 0 means the day is on.
			int btnNum = 0;
			for (int i = 0; i < llButtons.getChildCount(); i++) {
				View v = llButtons.getChildAt(i);
				if (v instanceof Button) {
					Button btn = (Button)v;
					btn.setOnClickListener(dayBtnClickListener);
					btn.setBackgroundResource(fields[1].days[btnNum] > 0 ? R.drawable.pillen_day_highlighted
							: R.drawable.pillen_day_normal);
					hlButton((Button) v, fields[1].days[btnNum] > 0);
					btnNum++;
				}
			}
				
			// A stored value shorter than two characters is replaced by the current time, for
			// example "09:05", so showSpinners always has an "HH:mm" string to parse.
			if (fields[2].value == null || fields[2].value.length() < 2) {
				inputs[2].setText(DateFormat.format("HH:mm", new Date()));
			} else {
				inputs[2].setText(fields[2].value);
			}
			
			// Tapping anywhere on the time row focuses the field, and spinnerFieldFocusListener
			// then shows the wheels.
			rows[2].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					inputs[2].requestFocus();
				}
				
			});
			break;			
		}
		
		// The per-type input setup after the switch: for MEINE_DATEN the third field is picked
		// from a wheel, and for KONTAKTPERSON it gets a phone keypad.
		if (type == TYPE_MEINE_DATEN) {
			inputs[2].setOnFocusChangeListener(spinnerFieldFocusListener);
			inputs[2].setInputType(InputType.TYPE_NULL);
		} else if (type == TYPE_KONTAKTPERSON) {
			inputs[2].setInputType(InputType.TYPE_CLASS_PHONE);			
		}

		// For an unmatched type, an empty array lets hideSoftKeyboard loop without a null check.
		if (inputs == null) {
			inputs = new EditText[0];
		}
	}
	
	private boolean bSpinnerScrolling;
	/**
	 * When a drag ends, the hour and minute items are formatted with two digits each, so hour 7
	 * and minute 5 give "07:05". The result goes into both the text field and fields[2].value.
	 */
	private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			timeScrolled = true;
		}
		public void onScrollingFinished(WheelView wheel) {
			String h = String.format("%02d:%02d",
					wheels[0].getCurrentItem(),
					wheels[1].getCurrentItem());
	    			inputs[2].setText(h);
	    			fields[2].value = h;
	    			timeScrolled = false;
		} 
  	};
  	
	/**
	 * Changes that do not come from a drag, such as a tap, write the time immediately. During a
	 * drag, timeScrolled suppresses the write.
	 */
	OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!timeScrolled) {
    				String h = String.format("%02d:%02d",
    						wheels[0].getCurrentItem(),
    						wheels[1].getCurrentItem());
    				inputs[2].setText(h);
    				fields[2].value = h;
			}
		}
	};
	
	/**
	 * Builds the wheels each time the third field gains focus, so the wheels reflect the current
	 * value.
	 */
	private void showSpinners() {
		if (type == TYPE_MEINE_DATEN) {
			// The bundle must hold the picker items under KEY_SPINNER_DATA for this type.
			final String[] items = (String [])savedState.get(KEY_SPINNER_DATA);
	  		
		  	wheels[0].setVisibleItems(3);
		  	wheels[0].setViewAdapter(new ArrayWheelAdapter<String>(mActivity, items));
		  	wheels[0].addChangingListener(new OnWheelChangedListener() {
	  			public void onChanged(WheelView wheel, int oldValue, int newValue) {
	  				// While the wheel is being dragged, updates wait for onScrollingFinished,
	  				// which writes the item under the wheel.
	  				if (!bSpinnerScrolling) {
	  					inputs[2].setText(items[newValue]);
	  				}
	  			}
	  		});

	  		wheels[0].addScrollingListener(new OnWheelScrollListener() {
	  			
	  			public void onScrollingStarted(WheelView wheel) {
	  				bSpinnerScrolling = true;
	  			}

	  			public void onScrollingFinished(WheelView wheel) {
	  				bSpinnerScrolling = false;
	  				inputs[2].setText(items[wheel.getCurrentItem()]);
	  			}
	  		});
	  		
	  		// The wheel is positioned on the item equal to the stored value. With no match or a
	  		// null value, the wheel keeps its current item.
	  		String prevValue = fields[2].value;
	  		if (prevValue != null) {
	  			for (int i = 0; i < items.length; i++) {
	  				if (prevValue.equals(items[i])) {
	  					wheels[0].setCurrentItem(i);
	  					break;
	  				}
	  			}
	  		}

	  		wheels[0].setVisibility(View.VISIBLE);

		} else if (type == TYPE_ALARM_INPUT) {
			// The field text must be "HH:mm". For "07:30", str holds "07" and "30", and the wheels
			// are set to items 7 and 30.
			String str[] = inputs[2].getText().toString().split(":");
	  		wheels[0].setVisibleItems(5);
	  		// Cyclic wheels of 0–23 and 0–59, so the wheel item index equals the hour or minute
	  		// value.
	  		wheels[0].setViewAdapter(new NumericWheelAdapter(mActivity, 0, 23, "%02d"));
	  		wheels[0].setCyclic(true);
	  		
	  		wheels[1].setVisibleItems(5);
	  		wheels[1].setViewAdapter(new NumericWheelAdapter(mActivity, 0, 59, "%02d"));
	  		wheels[1].setCyclic(true);
	  		
	  		wheels[0].addChangingListener(wheelListener);
	  		wheels[0].addScrollingListener(scrollListener);
    		
	  		wheels[1].addChangingListener(wheelListener);
	  		wheels[1].addScrollingListener(scrollListener);
	  		
            wheels[0].setVisibility(View.VISIBLE);
            wheels[1].setVisibility(View.VISIBLE);
            
            wheels[0].setCurrentItem(Integer.parseInt(str[0]));
            wheels[1].setCurrentItem(Integer.parseInt(str[1]));
  		}
	}
	
	/**
	 * Called when the third field loses focus.
	 */
	private void hideSpinners() {
		if(wheels[0] != null) {
			wheels[0].setVisibility(View.GONE);
		}
		if(wheels[1] != null) {
			wheels[1].setVisibility(View.GONE);
		}
	}
	
	/**
	 * An active day is shown in black bold, and an inactive day in grey normal text.
	 */
	private void hlButton(Button btn, boolean isOn) {
		btn.setTextColor(isOn ? Color.BLACK : 0xFFB6B6B6);
		btn.setTypeface( null, isOn ? Typeface.BOLD : Typeface.NORMAL );
	}
	
	/**
	 * Shared by the third input of MEINE_DATEN and ALARM_INPUT. Gaining focus hides the keyboard
	 * before the wheels appear.
	 */
	private View.OnFocusChangeListener spinnerFieldFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				hideSoftKeyboard();
				showSpinners();
	        } else {
	        	hideSpinners();				
	        }			
		}
	};
	
	/**
	 * Setting bSaveData first keeps handleBackBtn from marking KEY_RETURN_VIA_BACK.
	 */
	private View.OnClickListener goBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			bSaveData = true;
			handleBackBtn();
		}
	};
	
	private View.OnClickListener dayBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Object tagObj = v.getTag();
			// Each day button's tag must parse as its index into days. For example, tag "3" with
			// days[3] equal to 0 flips the value to 1 and highlights the button.
			int tag = Integer.parseInt(tagObj.toString());
			
			fields[1].days[tag] = fields[1].days[tag] > 0 ? 0 : 1;
			
			v.setBackgroundResource(fields[1].days[ tag ] > 0 ? R.drawable.pillen_day_highlighted
					: R.drawable.pillen_day_normal);

			v.setBackgroundResource(fields[1].days[ tag ] <= 0 ? R.drawable.pillen_day_normal
					: R.drawable.pillen_day_highlighted);
			
			hlButton((Button)v, fields[1].days[tag] > 0);
		}
	};
		
	/**
	 * Counts down over every input and skips the null slot that alarm input leaves at index 1.
	 */
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (int i = inputs.length - 1; i >= 0; i--) {
			if (inputs[i]!=null) {
				imm.hideSoftInputFromWindow(inputs[i].getWindowToken(), 0);
			}
		}
	}
	
	/**
	 * Day flags are not copied here, because dayBtnClickListener already writes them into
	 * fields[1].days directly.
	 */
	private void saveData() {
		
		if ( type == TYPE_SINGLE_STRING ) {
			// in single string, only one string is expected to be used
			fields[0].value = inputs[0].getText().toString();

		} else if ( type == TYPE_MEINE_DATEN || type == TYPE_KONTAKTPERSON) {
			fields[0].value = inputs[0].getText().toString();
			fields[1].value = inputs[1].getText().toString();
			fields[2].value = inputs[2].getText().toString();
		} else if (type == TYPE_ALARM_INPUT) {
			fields[0].value = inputs[0].getText().toString();
			fields[2].value = inputs[2].getText().toString();
		}
	}
	
	boolean bSaveData;
	
	/**
	 * The keyboard is hidden and the edits are copied back each time the screen goes, whatever
	 * bSaveData holds.
	 */
	public void onGone() {
		super.onGone();
		hideSoftKeyboard();
		
		saveData();		
	}

	public void handleBackBtn() {
		if (type == TYPE_ALARM_INPUT) {
			if (!bSaveData) {
				savedState.put( KEY_RETURN_VIA_BACK, true );
			}
		}

		// The bundle must hold an Integer screen id under "GLOBAL_KEY_VIEW_ID". The whole bundle,
		// with its updated descriptors and back flag, is passed along with it.
		int screenID = (Integer)savedState.get( "GLOBAL_KEY_VIEW_ID" );
		mActivity.handleMenuItemSelection(screenID, savedState);
	}
}
