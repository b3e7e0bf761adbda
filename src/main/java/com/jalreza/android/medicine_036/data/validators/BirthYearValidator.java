/*
 * Accepts a four-digit year from 1900 on that lies at least minAge whole years before the current
 * calendar year.
 */
package com.jalreza.android.medicine_036.data.validators;

import java.util.Calendar;

public class BirthYearValidator implements InputValidator {

    private int minAge;

    public BirthYearValidator(int minAge) {
        this.minAge = minAge;
    }

    public boolean validate(Object input) {
        String itemIn = input.toString();
        boolean result = false;

        if (itemIn.matches("\\d{4}")) {

            Calendar calendar = Calendar.getInstance();
            int inputYear = Integer.parseInt(itemIn);

            // Only calendar years are compared, so with minAge 18 a year exactly 18 below the
            // current one passes whatever the birthday.
            if (inputYear >= 1900 && calendar.get(Calendar.YEAR) - inputYear >= minAge) {
                result = true;
            }
        }

        return result;
    }
}
