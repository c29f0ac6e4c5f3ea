/*
 * Formats the current instant as an ISO-style timestamp, with its offset, in the device's default
 * time zone and locale.
 */
package com.ralbedor.burgerking.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CurrentDateTimeISOUtility {

    public static String getCurrentDateTimeISO() {
        long currentTimeStamp = new Date().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZZ");
        return sdf.format(currentTimeStamp);
    }
}
