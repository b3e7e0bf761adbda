/*
 * Accepts input whose string form is exactly count digits; with count 5, "01234" passes but "1234"
 * fails.
 */
package com.jalreza.android.medicine_036.data.validators;

public class VariableDigitsValidator implements InputValidator{

    private int count;

    public VariableDigitsValidator(int count) {
        this.count = count;
    }

    public boolean validate(Object input) {
        String regex = String.format("^[\\d]{%d}$", count);
        return input.toString().matches(regex);
    }
}
