/*
 * Accepts text that starts with a letter or digit, has one @, and ends in a dot plus two to six
 * letters or digits.
 */
package com.jalreza.android.medicine_036.data.validators;

public class EmailValidator implements InputValidator{
    public boolean validate(Object input) {
        String emailIn = input.toString();
        String emailPattern = "^[a-zA-Z0-9][\\w.-]*@[a-zA-Z0-9][\\w.-]*\\.[a-zA-Z0-9]{2,6}$";
        return emailIn.matches(emailPattern);
    }
}
