/*
 * Accepts input whose string form is min to max digits long, inclusive; with 2 and 4, "123" passes
 * and "12345" fails.
 */
package com.jalreza.android.medicine_036.data.validators;

public class DigitsValidator implements InputValidator{

    private int min;
    private int max;

    public DigitsValidator(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public boolean validate(Object input) {
        String regex = String.format("^[\\d]{%d,%d}$", min, max);
        return input.toString().matches(regex);
    }
}
