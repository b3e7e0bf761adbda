package com.jalreza.android.medicine_036.data.helpers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.data.validators.InputValidator;

/**
 * Class for storing all info about one row of data-inputting table.
 *
*/
public class RichTableRow {
	
	/**
	 * Textual types must stay at or below INPUT_TYPE_EMAIL; bTextual is decided by comparing
	 * against it.
	 */
	public static final int INPUT_TYPE_TEXT 		= 0;
	public static final int INPUT_TYPE_NUMBER 		= 1;
	public static final int INPUT_TYPE_EMAIL 		= 2;
	public static final int INPUT_TYPE_PICKER_SEX 	= 3;
	public static final int INPUT_TYPE_PICKER_DATE 	= 4;
	public static final int INPUT_TYPE_PICKER_YN 	= 5;
	public static final int INPUT_TYPE_PICKER_CERT 	= 6;

	public EditText edtField;
	public TextView tvPrompt;
	public TableRow trAll;
	public InputValidator validator;
	public boolean isValid;
    public int inputType;
    public boolean bMandatory;
	private RichTableDescriptor mDescriptor;
    /**
     * -1 means no limit.
     */
    private int minCharsNum, maxCharsNum;
	public boolean bTextual;
	
	public RichTableRow(RichTableDescriptor descriptor, TableRow trAll, 
			InputValidator validator, String prompt, int inputType, boolean bMandatory,
            String value) {
		// Passes -1 for both limits, so only the validator and bMandatory apply.
		this(descriptor, trAll, validator, prompt, inputType, bMandatory, -1, -1, value);
	}

    /**
     * This form of constructor has additional parameters for string length limitation.
     * @param descriptor Descriptor that handles this row together with other rows
     * @param trAll TableRow for this row.
     * @param validator Validator instance to limit input
     * @param prompt Prompt of this row
     * @param inputType See list of constants above for details.
     * @param bMandatory true - this field must be filled in
     * @param minCharsNum minimum nuber of charactors typed in EditText to consider input to be done,
     * if EditText being checked is empty, bMandatory helps to consider this row to be done
     * if this field is true and minimum number of symbols is typed in
     * @param maxCharsNum maximum number of symbols allowed to type in EditText
     * @param value If previous iteration of data input was successuful then input fields retain
     * their values which are set with this parameter, else input field is null
     *
     */
	public RichTableRow(RichTableDescriptor descriptor, TableRow trAll, 
			InputValidator validator, String prompt, int inputType, boolean bMandatory,
			int minCharsNum, int maxCharsNum, String value) {//Constructor
		mDescriptor = descriptor;
		this.trAll = trAll;
		tvPrompt = (TextView) trAll.findViewById(R.id.caption);
		edtField = (EditText)trAll.findViewById(R.id.inputText);
		this.validator = validator;
		this.inputType = inputType;
		this.bMandatory = bMandatory;
		this.minCharsNum = minCharsNum;
		this.maxCharsNum = maxCharsNum;
		
		this.trAll.setOnClickListener(rowOnClickListener);
		// Textual rows take keyboard input. Picker rows get TYPE_NULL, so their value only comes
		// from the descriptor's wheels.
		bTextual = this.inputType <= INPUT_TYPE_EMAIL;
		if (bTextual) {
            if (this.inputType == INPUT_TYPE_NUMBER) {
                edtField.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (this.inputType == INPUT_TYPE_EMAIL) {
                edtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            // A maxCharsNum below 1 leaves typing unlimited.
            if (this.maxCharsNum >= 1) {
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(this.maxCharsNum);
                edtField.setFilters(FilterArray);
            }
			edtField.setOnEditorActionListener(actionListener);
			edtField.setOnKeyListener(editorKeyListener);
		}
		else {
			edtField.setInputType(InputType.TYPE_NULL);
			edtField.setOnKeyListener(editorKeyListener);
		}
		edtField.setOnFocusChangeListener(edtFocusChangeListener);
		edtField.setClickable(false);
		// The text is set before the watcher is added, so the initial value does not call into the
		// descriptor during construction. validate() below covers it instead.
		edtField.setText(value);
		edtField.addTextChangedListener(editWatcher);
		tvPrompt.setText(prompt);
		
		validate();
	}

	private void validate() {
		System.out.println("inside validate()");
		// An empty field skips the validator and length limits; it is valid only if optional.
		if (edtField.getText().length() == 0) {
			isValid = !bMandatory; //valid if an optional
		}
		else {

			String txt = edtField.getText().toString();
			if (validator != null) {
				System.out.println("FROM VALIDATOR, IS VALID: " + validator.validate(txt));
				// A validator rejection ends the check before the length limits.
				if (!validator.validate(txt)) {isValid = false; return;}
			}
			
			// With min 2 and max 5, "a" and "abcdef" are invalid and "abc" is valid. minCharsNum 0
			// or -1 never rejects.
			if (minCharsNum >= 0 && txt.length() < minCharsNum) {
				System.out.println("Too small");
				isValid = false;
			}
			else if (maxCharsNum > 0 && txt.length() > maxCharsNum) {
				System.out.println("too big");
				isValid = false;
			}
			else {
				isValid = true;
				System.out.println("OK!!!!!");
					
			}
		}
		
	}
	
	/** Called upon focusing into EditText or clicking into table row containing this
	 *  EditText. This view becomes selected so edtFocusListener is triggered.
	 */
	public void obtainFocus() {
		edtField.requestFocus();
	}
	
	public void hideSoftKeyboard() {
	}
	
	//Handles clicking into table row.
	View.OnClickListener rowOnClickListener = new View.OnClickListener() {
        // Clicking a row leads, through the focus listener, to the edit panel.
        public void onClick(View view) {
             //Turn focus to text area of this TableRow
        	obtainFocus();
        }
    };

    /**
      * Handles focusing into EditText: running values validation, displaying input bottom panel
      * from which user inputs all parameters, updating buttons in bottom panel.
      * When a textual EditText loses focus, the soft keyboard is asked to hide.
      */
	View.OnFocusChangeListener edtFocusChangeListener = new View.OnFocusChangeListener() {
		
		public void onFocusChange(View v, boolean hasFocus) {
			System.out.println("HasFocus: "+hasFocus);
			// Revalidates before showing the panel, so the buttons reflect the current text.
			if (hasFocus) {
				validate();
				mDescriptor.showEditPanel(RichTableRow.this);
				mDescriptor.updateTopButtons();
			}
            else if (bTextual) {
				hideSoftKeyboard();
			}
		}

	};
	
	TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
		
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return true; // Editor actions are consumed, Bottom-panel's buttons are used instead
		}
	};
	
	/** Tries not to allow user to use another input methods such as keyboard, numeric-pad, picker
	 *  on external keyboard (of other form as on-screen numeric-pad's picker).
	 */
	View.OnKeyListener editorKeyListener = new View.OnKeyListener() {
		
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
				return false; //Let Enter key-down pass on.
			}
			else if (bTextual || keyCode == 4) { //Back button exiting
				return false; //continue parsing with other listeners and OS itself
			}
			else {
				System.out.println("WHAT? Hacker???");
				return true; //stop parsing with other listeners and OS itself
			}
		}
		
	};		
	
	TextWatcher editWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		// Runs for every change, including text set by pickers and setValues, so validity and
		// buttons stay current.
		public void afterTextChanged(Editable s) {
			validate();
			mDescriptor.updateTopButtons();
			if (inputType == INPUT_TYPE_PICKER_CERT) {
				mDescriptor.pickerTextWasChanged(RichTableRow.this);
			}
		}
	};
				

}
