package com.jalreza.android.medicine_036.data.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;

import java.util.Calendar;
import java.util.Vector;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Serves as descripton of panel shown under middle-level panel and containing several rows
 * with various input data from user.
 *
 * @see RichTableRow
 *
 */
public class RichTableDescriptor {
	/**
	 * The Continue button may be null, because some middle views have none. The three panel
	 * buttons are switched between Back/Next and Done by updateTopButtons.
	 */
	public MiddleViewTemplate mView;
	public Button btnCommitt;
	private Button btnPanelBack, btnPanelNext, btnPanelDone;
	
	/**
	 * Rows are kept in the order addRichTableRow was called. Back and Next move by this index, and
	 * getValues/setValues use it too.
	 */
	public Vector<RichTableRow> rows;
	/**
	 * A value of -1 means no row is selected. updateTopButtons hides the edit panel in that state.
	 */
	public int selectedRow;	
	/**
	 * Set only when Next on the last row closes the panel in a view without a Continue button.
	 */
	public boolean bClosedViaWeiter;
	
	/**
	 * @param mView View that constructs and handles this RichTable.
     * @param btnCommitt Optional Continue button present in some Middle-views.
     * @param btnPanelBack Back button present in bottom panel with editable fields.
     * @param btnPanelNext Next button present in bottom panel.
     * @param btnPanelDone Done button.
	 */
	public RichTableDescriptor(MiddleViewTemplate mView, Button btnCommitt, Button btnPanelBack, Button btnPanelNext, Button btnPanelDone) {
		this.mView = mView;
		this.btnCommitt = btnCommitt;
		this.btnPanelBack = btnPanelBack;
		this.btnPanelNext = btnPanelNext;
		this.btnPanelDone = btnPanelDone;

		rows = new Vector<RichTableRow>();
		
		selectedRow = -1;
		
		bClosedViaWeiter = false;
	}

	/**
	 * Called by TableRow upon clicking into some row.
	 * @param tableRow Row that was clicked.
	 */
	public void showEditPanel(RichTableRow tableRow) {
		// The row must already have been added with addRichTableRow; otherwise indexOf gives -1
		// and elementAt throws.
		selectedRow = rows.indexOf(tableRow);
		mView.getActivity().showEditPanel(this, selectedRow);
		rows.elementAt(selectedRow).edtField.requestFocus();
		
		updateTopButtons();		
	}

    /**
     * Called when creating view. RichTableRow is an object encapsulating data about TableRow upon
     * element called {link=TableRow} found in .xml layout and placed within main layout upon panel
     * showing inputted data on whole Middle-view.
     * In this method the row is added to the vector of encapsulated objects.
     * @param row RichTableRow.
     */
    public void addRichTableRow(RichTableRow row) {
        rows.add(row);
    }

    /**
     * Called upon clicking into some row as well as on text change in any row.
     * Depending on amount of rows and selected row this method updates bottom panel buttons
     * behavior and/or enables Committ (Continue, at the bottom of main table) button.
     */
    public void updateTopButtons() {
        // Buttons are only touched while the edit panel is visible.
        if (mView.getActivity().isEditPanelShown()) {
        	boolean AllIsValid = true;
        	if (selectedRow == -1) {
        		getContext().hideEditPanel(); 
        	}
        	else {
        		// With several rows, Back/Next navigate between them. Next stays disabled until
        		// the current row is valid, so the user cannot step past a bad value.
        		if (rows.size() != 1) {
        			btnPanelBack.setVisibility(View.VISIBLE);
        			btnPanelNext.setVisibility(View.VISIBLE);
        			btnPanelDone.setVisibility(View.GONE);
        			// The first row has nothing before it.
        			btnPanelBack.setEnabled(selectedRow > 0);
        			btnPanelNext.setEnabled(rows.get(selectedRow).isValid);
        			// Continue depends on every row, not only the selected one.
        			for (int i = rows.size() - 1; i >= 0; --i)
        				if (!rows.get(i).isValid) {
        				    AllIsValid = false; 
        				    break;
        				}  
        		}
        		else {
        			// A single row gets Done instead of Back/Next, and its prompt is hidden.
        			btnPanelBack.setVisibility(View.GONE);
        			btnPanelNext.setVisibility(View.GONE);
        			btnPanelDone.setVisibility(View.VISIBLE);
        			AllIsValid = rows.get(0).isValid;
        			btnPanelDone.setEnabled(AllIsValid);
					rows.get(0).tvPrompt.setVisibility(View.GONE);
        		}
        		// Continue is enabled only when all rows are valid.
        		if (btnCommitt != null) btnCommitt.setEnabled(AllIsValid);
        	}        		
        }

    }

	public void handleBackBtn() {
		// On the first row (or with nothing selected) Back does nothing.
		if (selectedRow >= 1) { 
			RichTableRow row = rows.elementAt(selectedRow - 1);
            // Goes row click -> obtainFocus -> focus listener -> showEditPanel, which updates
            // selectedRow. Navigation relies on this chain rather than setting the index here.
            row.trAll.performClick(); //So parameters changes in row.
		}
		
	}

	public void handleNextBtn() {
		// Also true for an empty table, where selectedRow is -1 and size - 1 is -1.
		boolean LastField = (selectedRow >= rows.size() - 1);
		if (LastField) {
			if (btnCommitt != null) {
				btnCommitt.requestFocus(); //Just in case, will remove focus from EditText.
				mView.getActivity().hideEditPanel();
				mView.getActivity().showBottomPanel();
			}
			else {
				// The flag is set before mView.handleBackBtn runs, so that handler already sees
				// it.
				bClosedViaWeiter = true;
				mView.handleBackBtn();
				mView.getActivity().hideEditPanel();
			}	
			
		}
		else {
            // Same click chain as Back, moving selection to the following row.
            RichTableRow nextRow = rows.get(selectedRow + 1);
            nextRow.trAll.performClick(); //So parameters changes in row.
		}
	}

	/**
	 * Called by clicking into DONE button. 
	 */
	public void handleEditDoneBtn() {
		// With a single row, row 0 is the last one, so Done always closes the panel.
		handleNextBtn();

	}
	
	/**
	 * An empty table counts as valid.
	 */
	public boolean isAllValid() {
		for (int i = rows.size() - 1; i >= 0; --i)
			if (!rows.get(i).isValid) return false;
		return true;
	}
	
	public MedicineActivity getContext() {
		return mView.getActivity();
	}
	
	/** Retrieves values from all rows and store them within returned array. */
	public String[] getValues() {
		// Index i of the result holds the text of row i.
		String[] ret = new String[rows.size()];
		for (int i = ret.length - 1; i >= 0; --i) {
			ret[i] = rows.elementAt(i).edtField.getText().toString();
		}
		return ret;
	}
	
	/** Fill all rows with values passed as argument. */
	public void setValues(String[] values) {
		// values[i] goes into row i. Extra values make elementAt throw; rows beyond values.length
		// keep their text.
		for (int i = values.length - 1; i >= 0; --i) {
			rows.elementAt(i).edtField.setText(values[i]);
		}			
	}

    /**
     * Called when the text of a certificate picker row changes.
     * @param row Row whose text was changed.
     */
	public void pickerTextWasChanged(RichTableRow row) {

	}

	public void showMaleFemalePicker(final EditText editText, final LinearLayout ll) {
		Resources res = getContext().getResources();
		String[] answers = res.getStringArray(R.array.genders);
		showStringArray(editText, ll, answers);
	}

	public void showYesNoPicker(final EditText editText, final LinearLayout ll) {
		Resources res = getContext().getResources();
		String[] answers = res.getStringArray(R.array.answers);
		showStringArray(editText, ll, answers);
	}

	public void showCertificatePicker(final EditText editText, final LinearLayout ll) {
		Resources res = getContext().getResources();
		String[] answers = res.getStringArray(R.array.arbeits);
		showStringArray(editText, ll, answers);
	}
	/**
	 * Adds a new WheelView to ll on every call. Each setText below fires the row's text watcher,
	 * which revalidates the row and refreshes buttons.
	 */
	protected void showStringArray(final EditText editText, final LinearLayout ll,
			final String[] answers) {
		final WheelView wheel = new WheelView(getContext());
		ll.addView(wheel, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ));

        // If the current text matches no answer, the wheel starts at index 0.
        boolean bOldTextEmpty = (editText.getText().toString().length() == 0);
		int selectedIndex = 0;
		if (!bOldTextEmpty) {
			for (int i = 0; i < answers.length; ++i) {
				if (answers[i].equals(editText.getText().toString())) {
					selectedIndex = i;
					break;
				}
			}
		}
		
		// At most three items are visible, fewer if the array is shorter.
		wheel.setVisibleItems(Math.min(3, answers.length));
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(), answers);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(selectedIndex);

		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				editText.setText(answers[newValue]);
			}
		});
		// Writes the answer both on each change and when scrolling stops, so the field ends on the
		// settled item.
		wheel.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {}
			public void onScrollingFinished(WheelView wheel) {
				editText.setText(answers[wheel.getCurrentItem()]);
			}
		});
		// No previous answer: put the initially selected one into the row.
		if (bOldTextEmpty) {
			editText.setText(answers[wheel.getCurrentItem()]);
		}
	}

	/**
	 * Highlights one item in blue. currentValue is an index, not a displayed number.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter
	{
		 // Index of current item
		int currentItem;
		// Index of current item value
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(18);
		}

		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				// Opaque ARGB blue.
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Recorded before calling super so configureTextView, when reached while building this
			// item, compares the right index.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
	
	/**
	 * Same highlighting as DateNumericAdapter, for text items.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String>
	{
		   // Index of current item
		   int currentItem;
		   // Index of current item value
		   int currentValue;

		   /**
		    * Constructor
		    */
		   public DateArrayAdapter(Context context, String[] items, int current) {
		       super(context, items);
		       this.currentValue = current;
		       setTextSize(18);
		   }

		   protected void configureTextView(TextView view) {
			   super.configureTextView(view);
		       if (currentItem == currentValue) {
		           view.setTextColor(0xFF0000F0);
		       }
		       view.setTypeface(Typeface.SANS_SERIF);
		   }

		   @Override
		   public View getItem(int index, View cachedView, ViewGroup parent) {
		       currentItem = index;
		       return super.getItem(index, cachedView, parent);
		   }
	}
	
	public void showDatePicker(final EditText editText, final LinearLayout ll) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching so it can be added below with MATCH_PARENT params.
		View wheels = inflater.inflate(MedicineActivity.getLayoutId("date_layout"), ll, false);
		
		final WheelView day = (WheelView) wheels.findViewById(R.id.day);
		final WheelView month = (WheelView) wheels.findViewById(R.id.month);
		final WheelView year = (WheelView) wheels.findViewById(R.id.year);
		
		ll.addView(wheels, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ));
		
        boolean bOldTextEmpty = (editText.getText().toString().length() == 0);
        Calendar calendar = Calendar.getInstance(), oldDateCal = null;

        // Previously entered date is stored as "d.m.yyyy".
        if (!bOldTextEmpty) { 
        	String date = editText.getText().toString();
        	String[] parts = date.split("\\.");
        	// Any other shape leaves oldDateCal null, and the wheels show today. For example,
        	// "5.3.1980" becomes set(1980, 2, 5), since Calendar months are 0-based. A non-numeric
        	// part makes parseInt throw.
        	if (parts != null && parts.length == 3) {
        		oldDateCal = Calendar.getInstance();
        		oldDateCal.set( Integer.parseInt(parts[2]), 
							 Integer.parseInt(parts[1]) - 1,
							 Integer.parseInt(parts[0])
							 );
			}
        }
        
        final Calendar oldDate = oldDateCal; //previously entered date, or null if there is none
        // Month
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			// A month or year change can change the month's length, so the day wheel is rebuilt.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day, editText, true);
			}
		};

		Resources res = getContext().getResources();
		String[] months1 = res.getStringArray(R.array.months_long);
		// Entry 0 of months_long is dropped and entries 1..12 are copied. The wheel index is used
		// directly as Calendar.MONTH.
		String[] months = new String[months1.length - 1];
		System.arraycopy(months1, 1 /*srcStart*/, months, 0, 12);
		
		int curMonth = calendar.get(Calendar.MONTH);
		// The highlight marks today's month even when a stored date is shown.
		month.setViewAdapter(new DateArrayAdapter(getContext(), months, curMonth));
		if (oldDate != null) curMonth = oldDate.get(Calendar.MONTH);
		month.setCurrentItem(curMonth);
		// Listeners are attached after the initial positioning, so setting the start items does
		// not overwrite the field.
		month.addChangingListener(listener);
		month.setCyclic(true); // allow round
		
		// Year
		int curYear = calendar.get(Calendar.YEAR);
		// Years run from 1900 to 100 years ahead, and index = year - 1900; for example, 1980 is
		// index 80.
		year.setViewAdapter(new DateNumericAdapter(getContext(), 1900, curYear + 100, curYear - 1900));
		if (oldDate != null) curYear = oldDate.get(Calendar.YEAR);
		year.setCurrentItem(curYear - 1900);
		year.addChangingListener(listener);

		// Day
		int maxDays = (oldDate == null ? calendar : oldDate).getActualMaximum(Calendar.DAY_OF_MONTH);
		// The day range starts from the shown month's length and is corrected by updateDays when
		// month or year changes. Index = day - 1.
		day.setViewAdapter(new DateNumericAdapter(getContext(), 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));
		day.setCurrentItem(oldDate == null ? calendar.get(Calendar.DAY_OF_MONTH) - 1 : oldDate.get(Calendar.DAY_OF_MONTH) - 1);
		day.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day, editText, false);
			}
		});
		
		day.setVisibleItems(5);
		month.setVisibleItems(5);
		year.setVisibleItems(5);
		
        // A stored date is left as typed; an empty field receives today's date.
        if (bOldTextEmpty) updateDays(year, month, day, editText, false);
	}

	/**
	 * When bChangeDate is true, the day wheel is rebuilt for the selected month and the day is
	 * clamped. For example, day 31 becomes 30 after switching to a 30-day month.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day, EditText editText, boolean bChangeDate) {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// the 1st, so that a shorter month does not roll over into the next one
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, 1900 + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (bChangeDate) {
			day.setViewAdapter(new DateNumericAdapter(getContext(), 1, maxDays, today - 1));
			day.setCyclic(true);
			int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
			day.setCurrentItem(curDay - 1, true);
		}
		
		int curDay = day.getCurrentItem() + 1;
		// Written as d.m.yyyy without zero padding, for example "5.3.1980", the form
		// showDatePicker parses back.
		editText.setText(curDay + "." + (month.getCurrentItem() + 1) + "." + (1900 + year.getCurrentItem())); 
	}

}
