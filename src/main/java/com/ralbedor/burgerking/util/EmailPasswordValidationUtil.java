/*
 * Holds two input checks: whether a password has both a digit and a lowercase letter, and whether
 * some text matches Android's email address pattern.
 */
package com.ralbedor.burgerking.util;

import android.util.Patterns;

public class EmailPasswordValidationUtil {
    public static boolean containAlphanumeric(String password) {

        byte count = 0;
        boolean containNumeric = false;
        boolean containAlphabet = false;
        for (int i = 0; i < password.length(); i++) {

            // Once count reaches 2, both flags are set, so later characters are skipped.
            if(count >= 2) {
                break;
            }
            //Checking for numeric character
            if (containNumeric == false && Character.isDigit(password.charAt(i))) {
                count++;
                containNumeric = true;
            }

            String ch = String.valueOf(password.charAt(i));
            //Checking for alphabet
            if (containAlphabet == false && ch.matches("[a-z]*")) {
                count++;
                containAlphabet = true;
            }

        }
        return containNumeric == true && containAlphabet == true;
    }

    public static final boolean isValidEmail(String target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
