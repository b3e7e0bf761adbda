/*
 * Accepts input whose string form is six to eight digits and nothing else.
 */
package com.jalreza.android.medicine_036.data.validators;

public class FourToSixDigitsValidator implements InputValidator{
    public boolean validate(Object input) {
        String itemIn = input.toString();
        String regex = "^[\\d]{6,8}$";
        return itemIn.matches(regex);
    }
}
