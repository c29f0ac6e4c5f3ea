/*
 * Counts whole days between two dates given as yyyyMMdd or yyyy-MM-dd text. It returns from minus
 * to, so a later from gives a positive count, and a null to means today.
 */
package com.ralbedor.burgerking.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateDifference {

    public static int dateDifference(String from, String to) {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyyMMdd");
        Date d1;
        Date d2;
        long diff = 0;
        try {
            d1 = myFormat.parse(from.replace("-", ""));
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d1);
            // Today is rebuilt from its year, month and day at midnight, so both dates are
            // compared at the same time of day.
            if (to == null) {
                Calendar c2 = Calendar.getInstance();
                int yt = c2.get(Calendar.YEAR);
                int mt = c2.get(Calendar.MONTH);
                // Calendar months start at 0, so January becomes 1.
                mt++;
                int dt = c2.get(Calendar.DAY_OF_MONTH);
                if (mt < 10) d2 = myFormat.parse("" + yt + "0" + mt + dt);
                else d2 = myFormat.parse("" + yt + mt + dt);
                c2.setTime(d2);
                diff = c1.getTimeInMillis() - c2.getTimeInMillis();
            } else {
                d2 = myFormat.parse(to.replace("-", ""));

                Calendar c2 = Calendar.getInstance();
                c2.setTime(d2);

                diff = c1.getTimeInMillis() - c2.getTimeInMillis();
            }
        } catch (ParseException e) {
            // On a parse failure, diff stays 0 and the method returns 0.
            e.printStackTrace();
        }
        // Rounding keeps a whole day when a daylight-saving change lies between the two midnights.
        return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
    }
}
