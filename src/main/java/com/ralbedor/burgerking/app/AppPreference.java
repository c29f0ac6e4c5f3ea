/*
 * Stores and reads the app's persistent flags and paging progress in one private SharedPreferences
 * file named "burgerking_preference", which every static method opens from the given Context. For
 * each content list (cp, pro, r, cat, product, facilities) it keeps a total and a last loaded
 * index. The total setters convert an item count into a count of 20-item pages through
 * getNumberOfPages. Both values read back as -1 until they are written. Other keys hold onboarding
 * and first-launch flags, service running and completed flags, a timestamp, a set of processed
 * product ids, a registration token and the id of the product being processed. Every write uses
 * apply(), so later reads see the new value at once while the disk write finishes in the
 * background.
 */
package com.ralbedor.burgerking.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AppPreference {

    private static final String TAG = "AppPreference";

    /**
     * The onboard flag reads as false until this is called with true, so a fresh install reports
     * loading as not complete.
     */
    public static void setisOnboardLoadingComplete(Context context, boolean complete) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("onboard_loading_boolean", complete);
        editor.apply();
    }

    public static boolean getIsOnboardLoadingComplete(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("onboard_loading_boolean", false);
    }

    /**
     * Returns null when no timestamp has been stored, so callers must handle a missing value.
     */
    public static String getCpTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("cp_timestamp", null);
    }

    public static void setCpTime(Context context, String time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("cp_timestamp", time);
        editor.apply();
    }

    /**
     * Stores the number of 20-item pages, not the count passed in: a total of 45 is stored as 3.
     * This setter has no -1 check, so passing -1 stores 1.
     */
    public static void setCpTotal(Context context, int total) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("cp_total", getNumberOfPages(total));
        editor.apply();
    }

    /**
     * Returns -1 when setCpTotal has never run, which keeps "not yet known" apart from a real page
     * count of 0.
     */
    public static int getCpTotal(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("cp_total", -1);
    }

    /**
     * The last loaded index is stored exactly as given, with no page conversion; its getter
     * returns -1 until it is first set.
     */
    public static void setCpLastIndex(Context context, int lastIndex) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("cp_last_loaded", lastIndex);
        editor.apply();
    }

    public static int getCpLastIndex(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("cp_last_loaded", -1);
    }

    /**
     * getFirstLaunch returns false until this has been called, so the stored flag only becomes
     * true when a caller writes true here.
     */
    public static void setFirstLaunch(Context context, boolean isFirst){
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("first_launch", isFirst);
        editor.apply();
    }

    public static boolean getFirstLaunch(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("first_launch", false);
    }

    /**
     * Uses the same page conversion as setCpTotal, under the "pro_total" key; the matching getter
     * and last-index methods spell the prefix as PRO.
     */
    public static void setProTotal(Context context, int total) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("pro_total", getNumberOfPages(total));
        editor.apply();
    }

    public static int getPROTotal(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("pro_total", -1);
    }

    public static void setPROLastIndex(Context context, int lastIndex) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("pro_last_loaded", lastIndex);
        editor.apply();
    }

    public static int getPROLastIndex(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("pro_last_loaded", -1);
    }

    /**
     * Logs the raw item count and then stores its page count; for example, 20 items store 1 page
     * and 21 items store 2.
     */
    public static void setRTotal(Context context, int total) {
        Log.i(TAG, "set resutrant total = "+total);
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("r_total", getNumberOfPages(total));
        editor.apply();

    }

    /**
     * Reads the key twice, once for the log line and once for the result; both give -1 if no total
     * has been stored.
     */
    public static int getRTotal(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        Log.i(TAG, "get resutrant total ="+sharedPreferences.getInt("r_total", -1));
        return sharedPreferences.getInt("r_total", -1);
    }

    public static void setRLastIndex(Context context, int lastIndex) {
        Log.i(TAG, "set resutrant last index = "+lastIndex);
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("r_last_loaded", lastIndex);
        editor.apply();
    }

    public static int getRLastIndex(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        Log.i(TAG, "get resutrant last index ="+sharedPreferences.getInt("r_last_loaded", -1));
        return sharedPreferences.getInt("r_last_loaded", -1);
    }

    /**
     * Stores the page count for the cat list; for example, 0 items store 0 pages and 19 items
     * store 1.
     */
    public static void setCatTotal(Context context, int total) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("cat_total", getNumberOfPages(total));
        editor.apply();
    }

    public static int getCatTotal(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("cat_total", -1);
    }

    public static void setCatLastIndex(Context context, int lastIndex) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("cat_last_loaded", lastIndex);
        editor.apply();
    }

    public static int getCatLastIndex(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("cat_last_loaded", -1);
    }

    /**
     * Only this total setter keeps -1 as it is. Without the check, getNumberOfPages(-1) would give
     * 1, since -1 % 20 is -1 in Java and (-1 - -1) / 20 + 1 = 1. Any other value is turned into a
     * page count.
     */
    public static void setProductTotal(Context context, int total) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("product_total", total != -1 ? getNumberOfPages(total)  : total);
        editor.apply();
    }

    public static int getProductTotal(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("product_total", -1);
    }

    public static void setProductLastIndex(Context context, int lastIndex) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("product_last_loaded", lastIndex);
        editor.apply();
    }

    public static int getProductLastIndex(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("product_last_loaded", -1);
    }

    /**
     * Stores the facilities total as a page count under "facilities_total"; it reads back as -1
     * when absent.
     */
    public static void setFacTotal(Context context, int total) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("facilities_total", getNumberOfPages(total));
        editor.apply();
    }

    public static int getFacTotal(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("facilities_total", -1);
    }

    public static void setFacLastIndex(Context context, int lastIndex) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("facilities_last_loaded", lastIndex);
        editor.apply();
    }

    public static int getFacLastIndex(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("facilities_last_loaded", -1);
    }

    /**
     * The running and completed flags are separate keys that both default to false, so each must
     * be set on its own.
     */
    public static void setisFirstLaunchServiceRunning(Context context, boolean isRunning) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("first_launch_service", isRunning);
        editor.apply();
    }

    public static boolean getisFirstLaunchServiceRunning(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("first_launch_service", false);
    }

    public static void setisFirstLaunchServiceCompleted(Context context, boolean isCompleted) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("first_launch_service_completed", isCompleted);
        editor.apply();
    }

    public static boolean getisFirstLaunchServiceCompleted(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("first_launch_service_completed", false);
    }

    /**
     * Copies the stored string set into a new list, so callers may change the result without
     * touching the stored set. The order follows the set's iteration, not the order of insertion,
     * and the result is an empty list when nothing is stored.
     */
    public static ArrayList<String> getProcessedProductList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        Set<String> set = sharedPreferences.getStringSet("processed_product_list", new HashSet<>());
        return new ArrayList<>(set);
    }

    /**
     * Wraps the list in a HashSet before storing, so duplicate ids collapse into one and the order
     * is lost.
     */
    public static void setProcessedProductList(Context context, ArrayList<String> list) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("processed_product_list", new HashSet<String>(list));
        editor.apply();
    }

    public static void setRegistrationId(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", token);
        editor.apply();
    }

    /**
     * Returns the string "-1", not null, when no product id has been stored.
     */
    public static String getCurrentProcessingProduct(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("current_product_processed", "-1");
    }

    /**
     * Chains edit, putString and apply in one expression, with the same background write as the
     * other setters.
     */
    public static void setCurrentProcessingProduct(Context context, String id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("current_product_processed", id).apply();
    }

    /**
     * Rounds total up to whole pages of 20 items. For 45 the remainder is 5, so the result is (45
     * - 5) / 20 + 1 = 3. For 40 the remainder is 0, so it returns 40 / 20 = 2, and 0 returns 0.
     * Java's % keeps the sign of total, so -1 returns 1.
     */
    public static int getNumberOfPages(int total) {
        int remainder = total % 20;
        if (remainder != 0) {
            return ((total - remainder) / 20) + 1;
        } else {
            return (total / 20);
        }
    }

}
