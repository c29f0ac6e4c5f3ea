/*
 * Gathers the string keys, fixed text values and integer codes the app shares: storage keys for
 * settings, login and onboarding state, per-data-set counts and last-loaded markers, loading
 * states, timer labels, version-check outcomes and address-lookup result codes with extra keys.
 * Every field is static final, so each literal is a compile-time constant copied into the code
 * that uses it, and anything stored under an old key string is not found once that string changes.
 */
package com.ralbedor.burgerking.constants;

public class Constants {
    public static final String APPLICATION_PREFERENCE_NAME = "burgerking_preference";
    public static final String RESTAURANTS = "resturants";
    /**
     * Keys come in TOTAL and LAST_LOADED pairs per data set; the coupon pair (CP_TOTAL,
     * CP_LAST_LOADED) and the promotion pair (PRO_TOTAL, PRO_LAST_LOADED) are declared further
     * down, apart from each other.
     */
    public static final String FACILITIES_TOTAL = "facilities_total";
    public static final String FACILITIES_LAST_LOADED = "facilities_last_loaded";
    public static final String LOCALE_COUNTRY = "locale_country";
    public static final String LOCALE_LANGUAGE = "locale_language";
    public static final String R_TOTAL = "r_total";
    public static final String R_LAST_LOADED = "r_last_loaded";
    public static final String CAT_TOTAL = "cat_total";
    public static final String CATEGORIES = "categories";
    public static final String CAT_LAST_LOADED = "cat_last_loaded";
    public static final String PRODUCTS = "products";
    public static final String PRODUCT_TOTAL = "product_total";
    public static final String PRODUCT_LAST_LOADED = "product_last_loaded";

    public static final String COUPONS = "coupons";
    public static final String PROMOTIONS = "promotions";
    public static final String PROCESSED_PRODUCT_LIST = "processed_product_list";
    /**
     * Unlike the snake_case keys around them, these two hold capitalized text with spaces, so any
     * equality test against them is sensitive to case and spacing.
     */
    public static final String VALUE_MENU = "Value Menu";
    public static final String KING_SAVERS = "King Savers";

    public static final String CP_TOTAL = "cp_total";

    public static final String PRO_TOTAL = "pro_total";

    public static final String TAG = "T4JTwitterLogin";

    public static final String PREF_IS_LOGGED_IN = "isLogin";
    public static final String PREF_USER_ID = "userId";
    public static final String PREF_COUNTRY_ID = "country_id";
    public static final String PREF_EMAIL = "email";
    public static final String PREF_PASSWORD = "password";
    public static final String PREF_FILTERS = "filters";
    public static final String PREF_PUSH_NOTIFICATIONS = "push_notifications";
    public static final String PREF_USER_AUTHORIZATION = "user_authorization";
    public static final String PREF_LOCATION_SERVICES = "location_services";
    public static final String PREF_IS_REMEMBER = "isRemember";
    public static final String PREF_IS_RATING = "is_rating";
    public static final String PREF_UPDATE = "pref_update89";
    public static final String PREF_ONBOARDING = "onboarding";
    public static final String FIRST_LAUNCH = "first_launch";
    public static final String FIRST_LAUNCH_SERVICE = "first_launch_service";
    public static final String FIRST_LAUNCH_SERVICE_COMPLETED = "first_launch_service_completed";
    public static final String CP_TIMESTAMP = "cp_timestamp";
    public static final String CP_LAST_LOADED = "cp_last_loaded";
    public static final String PRO_LAST_LOADED = "pro_last_loaded";
    public static final String COUPONS_IMAGE_DOWNLOADED = "coupon_image";
    /**
     * Three string states rather than a boolean, so a stored value can also record that loading
     * failed; a string equal to none of the three matches no state.
     */
    public static final String LoadingError = "Error";
    public static final String LoadingCompleted = "Yes";
    public static final String LoadingNotCompleted = "No";
    /**
     * Fallback timestamp in fixed-width year-month-day hour:minute:second text, a form whose
     * lexical order equals time order.
     */
    public static final String DEFAULT_TIMESTAMP = "2015-01-01 16:20:31";


    public static final String ENGLISH = "english";
    public static final String SPANISH = "espa\ufffdol\ufffdol";
    public static final String PORTUGUESE = "portugu\ufffds";
    public static final String PERFORMANCE_TAG = "PERFORMANCE";
    public static final String MY_FILE_NAME = "performance.txt";

    public static final String PREF_IS_FIRST_TIME = "is_first_time" ;
    public static final String PREF_GALLERY_NAME = "BurgerKing" ;
    public static final String PREF_SOCIAL_MEDIA_NAME = "social_media_name" ;
    public static final String PREF_SOCIAL_MEDIA_EMAIL = "social_media_email" ;
    public static final String PREF_SOCIAL_MEDIA_ID = "social_media_id" ;
    public static final String TIMELABLHOMESCREEN="HomeScreenTime";
    public static final String TIMECATAGORY="Timer";
    public static final String TIMENAMEHOMESCREEN="HomeScreen";
    public static final String TIMELABLEBOARDING="LoadingDataTime";
    public static final String TIMENAMEBOARDING="CountryScreen";
    public static final String onBoardLoading="onboard_loading_boolean";
    public static final String CURRENT_PRODUCT_PROCESSED = "current_product_processed";
    //Version Check Update
    public static final int VERSION_UPDATE_REQUIRED = 0;
    /**
     * Three distinct codes, 0 to 2, so a switch over the result tells the outcomes apart; any
     * other number matches none of them.
     */
    public static final int VERSION_UPDATE_OK = 1;
    public static final int VERSION_UPDATE_UNKNOWN = 2;

    /**
     * Prefix of the three extra keys below, each formed as this string plus a suffix such as
     * ".RECEIVER"; changing it renames all three at once.
     */
    public static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";

    /**
     * SUCCESS_RESULT and FAILURE_RESULT reuse 0 and 1, the same numbers as VERSION_UPDATE_REQUIRED
     * and VERSION_UPDATE_OK, so results from the two code sets must not be compared with each
     * other.
     */
    public static final int SUCCESS_RESULT = 0;

    public static final int FAILURE_RESULT = 1;

    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";

    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
}
