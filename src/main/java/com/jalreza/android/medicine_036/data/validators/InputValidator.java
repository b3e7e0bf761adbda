/*
 * One-method contract: validate reports whether the given input is acceptable.
 */
package com.jalreza.android.medicine_036.data.validators;

public interface InputValidator {
    public boolean validate(Object input);
}
