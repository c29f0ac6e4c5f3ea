/*
 * Checks utility helpers on their own: password and email validation, DateDifference day counts,
 * the format of the ISO timestamp and FileHandler's performance file. Robolectric supplies the
 * Context that FileHandler needs.
 */
package com.ralbedor.burgerking.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void passwordNeedsDigitAndLowercaseAndEmailIsValidated() {
        // Per these assertions a password needs a lowercase letter and a digit: "abc123" passes,
        // while "ABC123" (no lowercase) and "abcdef" (no digit) fail.
        assertTrue(EmailPasswordValidationUtil.containAlphanumeric("abc123"));
        assertFalse(EmailPasswordValidationUtil.containAlphanumeric("ABC123"));
        assertFalse(EmailPasswordValidationUtil.containAlphanumeric("abcdef"));
        assertTrue(EmailPasswordValidationUtil.isValidEmail("user@example.com"));
        assertFalse(EmailPasswordValidationUtil.isValidEmail("user@"));
        assertFalse(EmailPasswordValidationUtil.isValidEmail(null));
    }

    @Test
    public void dateDifferenceCountsDaysInBothFormatsAndAgainstToday() {
        // Counts days from the second date to the first, in either format: 30 Jan to 1 Mar 2024 is
        // 1 + 29 (leap February) + 1 = 31.
        assertEquals(31, DateDifference.dateDifference("2024-03-01", "20240130"));
        assertEquals(-31, DateDifference.dateDifference("20240130", "2024-03-01"));
        Calendar tenDaysOn = Calendar.getInstance();
        tenDaysOn.add(Calendar.DAY_OF_MONTH, 10);
        // A null second date means today, so ten days ahead gives 10.
        assertEquals(10, DateDifference.dateDifference(
                new SimpleDateFormat("yyyy-MM-dd").format(tenDaysOn.getTime()), null));
        // An unparseable date yields 0 instead of an exception.
        assertEquals(0, DateDifference.dateDifference("not a date", "20240101"));
        TimeZone zone = TimeZone.getDefault();
        // In Toronto, 9 March 2025 has 23 hours, so 1 to 20 March is 455 hours; dividing by 24 and
        // truncating would give 18, and the expected 19 rules that out.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
        try {
            assertEquals(19, DateDifference.dateDifference("2025-03-20", "2025-03-01"));
            assertEquals(-19, DateDifference.dateDifference("2025-03-01", "2025-03-20"));
        } finally {
            // Restores the default zone so later tests are not shifted.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void isoDateTimeCarriesOffset() {
        // Date, "T", time to the second, then an offset as ±hh:mm, ±hhmm or Z.
        assertTrue(CurrentDateTimeISOUtility.getCurrentDateTimeISO()
                .matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}([+-]\\d{2}:?\\d{2}|Z)"));
    }

    @Test
    public void fileHandlerWritesPerformanceFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // init must come before writing; after two writes the file holds only the second, so each
        // write replaces the content.
        FileHandler.init(context);
        FileHandler.writeInternalStorage("first");
        FileHandler.writeInternalStorage("timings");
        File file = new File(context.getFilesDir(), "performance.txt");
        assertEquals("timings", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
