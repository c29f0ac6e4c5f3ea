/*
 * Defines the app's local SQLite schema and hands out one shared connection helper for it. String
 * constants name every table and column, and CREATE TABLE statements built from them run in
 * onCreate when a new database file is first opened. getInstance returns a single static helper
 * and counts its callers; close only releases the real connection once that count has dropped to
 * zero. Any version change, up or down, drops all sixteen tables, recreates them empty and clears
 * one shared-preferences file, so no stored data survives it. delete removes the database file and
 * installs a fresh shared helper.
 */
package com.ralbedor.burgerking.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralbedor.burgerking.app.App;

/**
 * The constructor is private, so callers reach the helper only through getInstance. Each
 * getInstance call should be matched by one close so the reference count stays balanced.
 */
public class BurgerKingDBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Counts getInstance calls not yet matched by close. It is static, is never reset (not even by
	 * delete), and close reaches the real close only when it finds this at zero. Example: two
	 * getInstance calls make it 2, the first two close calls bring it to 1 and then 0, and only a
	 * third close calls super.close.
	 */
	private static int consumerCounter = 0;
	/**
	 * The one shared instance, built lazily by getInstance and set back to null only by delete.
	 */
	private static BurgerKingDBOpenHelper helper = null;
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file on open. Any difference,
	 * higher or lower, ends in onUpgrade and discards all data. A schema edit must raise this
	 * number, because onCreate runs only for a newly created file.
	 */
	private static final int DATABASE_VERSION = 85;
	/**
	 * Passed both to the platform helper and to Context.deleteDatabase in delete, so both act on
	 * the same file.
	 */
	private static final String DATABASE_NAME = "burgerking.db";

	// For Tables
	public static final String TABLE_USERS = "users";
	/**
	 * Holds only a country id beside its own autoincrement key; nothing makes that id unique, so
	 * the same country can be stored more than once.
	 */
	public static final String TABLE_SELETED_COUNTRIES = "selected_countries";
	/**
	 * coupon_id is declared INTEGER PRIMARY KEY without AUTOINCREMENT, unlike promotions and the
	 * other entity tables, so it is the rowid itself. An insert may supply the id; when it does
	 * not, SQLite picks one above the current largest, which can repeat an id freed by deleting
	 * the top row.
	 */
	public static final String TABLE_COUPONS = "coupons";
	/**
	 * promotion_id uses AUTOINCREMENT, so SQLite never hands out the same id twice even after
	 * deletes.
	 */
	public static final String TABLE_PROMOTIONS = "promotions";
	public static final String TABLE_COUNTRIES = "countries";
	public static final String TABLE_RESTAURANTS = "restaurants";
	public static final String TABLE_CATEGORIES = "categories";
	public static final String TABLE_PRODUCTS = "products";
	public static final String TABLE_FACILITIES = "facilities";
	/**
	 * Has no primary key or unique constraint, so the same restaurant and facility pair can be
	 * inserted repeatedly; both columns are INTEGER.
	 */
	public static final String TABLE_RESTAURANT_FACILITIES = "restaurant_facilities";
	/**
	 * The opening, overlapping and delivery hours tables share id, name and time column strings,
	 * so the table a query names decides which set of hours it reads.
	 */
	public static final String TABLE_RESTAURANT_OPENING_HOURS = "restaurants_opening_hours";
	/**
	 * The string here is the real table name stored in the file; queries and the DROP in onUpgrade
	 * go through this constant, so they stay in step with it.
	 */
	public static final String TABLE_RESTAURANT_DELIVERY_HOURS = "restaurants_closing_hours";
	public static final String TABLE_RESTAURANT_OVERLAPING_OPENING_HOURS = "restaurants_overlaping_opening_hours";
	/**
	 * Each row ties a name to a coupon through an INTEGER column with no foreign key, so SQLite
	 * leaves these rows in place when the coupon row is removed.
	 */
	public static final String TABLE_COUPONS_SCHEDULE = "coupons_schedule";
	/**
	 * Built like the coupon schedule table; its link column is
	 * COLUMN_PROMOTIONS_SCHEDULE_COUPON_ID, again with no foreign key.
	 */
	public static final String TABLE_PROMOTIONS_SCHEDULE = "promotions_schedule";
	/**
	 * Links products to categories by storing both ids as TEXT, while the products and categories
	 * tables key them as INTEGER. Neither column is a key, so duplicate pairs are allowed.
	 */
	public static final String TABLE_PRODUCTS_CATEGORIES = "products_categories";

	// For USERS Table
	public static final String COLUMN_USERS_ID = "user_id";
	/**
	 * Stored as INTEGER, whereas the is_deleted, is_hd and similar flags in the other tables are
	 * TEXT columns.
	 */
	public static final String COLUMN_USERS_IS_PUSH_NOTIFICATIONS = "is_push_notification";
	public static final String COLUMN_USERS_IS_LOCATION_NOTIFICATIONS = "is_location_notification";

	// For SELETEDCOUNTRIES Tables
	public static final String COLUMN_SELETED_COUNTRIES_ID = "seleted_countries_id";
	public static final String COLUMN_SELETED_COUNTRIES_COUNTRY_ID = "seleted_countries_country_id";

	// For COUPONS Tables
	public static final String COLUMN_COUPONS_ID = "coupon_id";
	public static final String COLUMN_COUPONS_NAME = "coupon_name";
	public static final String COLUMN_COUPONS_IMAGE = "coupon_image";
	public static final String COLUMN_COUPONS_DESC = "coupon_desc";
	public static final String COLUMN_COUPONS_DIS = "coupon_dis";
	public static final String COLUMN_COUPONS_TRACKING = "coupon_tracking";
	public static final String COLUMN_COUPONS_CODE = "coupon_code";
	public static final String COLUMN_COUPONS_MESSAGE = "coupon_message";
	public static final String COLUMN_COUPONS_RESTAURANT_IDS = "coupon_restaurant_ids";
	public static final String COLUMN_COUPONS_STATUS = "coupon_status";
	public static final String COLUMN_COUPONS_COUNTRY_ID = "coupon_country_id";
	public static final String COLUMN_COUPONS_IS_DELETED = "coupon_is_deleted";
	public static final String COLUMN_COUPONS_IS_HD = "coupon_is_hd";
	public static final String COLUMN_COUPONS_IS_DOWNLOADED = "coupon_is_downloaded";
	/**
	 * Declared DATETIME, which SQLite gives numeric affinity; the separate start and end time
	 * columns below are plain TEXT.
	 */
	public static final String COLUMN_COUPONS_START_DATE = "coupon_start_datetime";
	public static final String COLUMN_COUPONS_END_DATE = "coupon_end_datetime";
	public static final String COLUMN_COUPONS_ORDER = "coupon_order";
	/**
	 * Several tables reuse this column name. Where the CREATE statement gives it DEFAULT
	 * CURRENT_TIMESTAMP, SQLite fills in the UTC time as text of the form YYYY-MM-DD HH:MM:SS
	 * whenever an insert leaves it out.
	 */
	public static final String COLUMN_COUPONS_TIMESTAMP = "timestamp";
	public static final String COLUMN_COUPONS_START_TIME = "coupon_start_time";
	/**
	 * Column strings are written into the file exactly as given here. Changing one without raising
	 * DATABASE_VERSION leaves existing installs with the old column, and queries using the new
	 * string fail there.
	 */
	public static final String COLUMN_COUPONS_END_TIME = "coupon_end_ime";
	public static final String COLUMN_COUPONS_SCHEDULE_ID = "coupon_schedule_id";
	public static final String COLUMN_COUPONS_SCHEDULE_COUPON_ID = "coupon_schedule_coupoon_id";
	public static final String COLUMN_COUPONS_SCHEDULE_NAME = "coupon_schedule_name";

	// For PROMOTIONS Tables
	public static final String COLUMN_PROMOTIONS_ID = "promotion_id";
	public static final String COLUMN_PROMOTIONS_NAME = "promotion_name";
	public static final String COLUMN_PROMOTIONS_IMAGE = "promotion_image";
	public static final String COLUMN_PROMOTIONS_DESC = "promotion_desc";
	public static final String COLUMN_PROMOTIONS_DIS = "promotion_dis";
	public static final String COLUMN_PROMOTIONS_MESSAGE = "promotion_message";
	public static final String COLUMN_PROMOTIONS_RESTAURANT_IDS = "promotion_restaurant_ids";
	public static final String COLUMN_PROMOTIONS_STATUS = "promotion_status";
	public static final String COLUMN_PROMOTIONS_COUNTRY_ID = "promotion_country_id";
	public static final String COLUMN_PROMOTIONS_IS_DELETED = "promotion_is_deleted";
	public static final String COLUMN_PROMOTIONS_IS_HD = "promotion_is_hd";
	public static final String COLUMN_PROMOTIONS_IS_DOWNLOADED = "promotion_is_downloaded";
	public static final String COLUMN_PROMOTIONS_START_DATE = "promotion_start_datetime";
	public static final String COLUMN_PROMOTIONS_END_DATE = "promotion_end_datetime";
	public static final String COLUMN_PROMOTIONS_ORDER = "promotion_order";
	public static final String COLUMN_PROMOTIONS_TIMESTAMP = "timestamp";
	public static final String COLUMN_PROMOTIONS_START_TIME = "promotion_start_time";
	public static final String COLUMN_PROMOTIONS_END_TIME = "promotion_end_time";
	public static final String COLUMN_PROMOTIONS_SCHEDULE_ID = "promotion_schedule_id";
	public static final String COLUMN_PROMOTIONS_SCHEDULE_COUPON_ID = "promotion_schedule_coupoon_id";
	public static final String COLUMN_PROMOTIONS_SCHEDULE_NAME = "promotion_schedule_name";

	// For COUNTRIES Tables
	public static final String COLUMN_COUNTRIES_ID = "country_id";
	public static final String COLUMN_COUNTRIES_NAME = "country_name";
	public static final String COLUMN_COUNTRIES_LANGUAGE = "country_language";
	public static final String COLUMN_COUNTRIES_STATUS = "country_status";
	public static final String COLUMN_COUNTRIES_IS_DELETED = "country_is_deleted";
	public static final String COLUMN_COUNTRIES_IS_DELIVERY = "is_delivery";
	public static final String COLUMN_COUNTRIES_DISTANCE = "distance";
	/**
	 * Unlike the other timestamp columns, the countries one is created without a default, so an
	 * insert that leaves it out stores null.
	 */
	public static final String COLUMN_COUNTRIES_TIMESTAMP = "timestamp";

	// For RESTAURENT Tables
	public static final String COLUMN_RESTAURANTS_ID = "restaurant_id";
	public static final String COLUMN_RESTAURANTS_NAME = "restaurant_name";
	public static final String COLUMN_RESTAURANTS_PHONE = "restaurant_phone";
	public static final String COLUMN_RESTAURANTS_LINK = "restaurant_link";
	public static final String COLUMN_RESTAURANTS_NUMBER = "restaurant_number";
	public static final String COLUMN_RESTAURANTS_CITY = "restaurant_city";
	public static final String COLUMN_RESTAURANTS_REGION = "restaurant_region";
	public static final String COLUMN_RESTAURANTS_COUNTRY_ID = "restaurant_country_id";
	public static final String COLUMN_RESTAURANTS_FACILITIES = "restaurant_facilities";
	public static final String COLUMN_RESTAURANTS_ADDRESS = "restaurant_address";
	/**
	 * Latitude and longitude are FLOAT columns, which SQLite treats as REAL; all the other
	 * restaurant fields except the key are TEXT.
	 */
	public static final String COLUMN_RESTAURANTS_LAT = "restaurant_lat";
	public static final String COLUMN_RESTAURANTS_LON = "restaurant_lon";
	public static final String COLUMN_RESTAURANTS_TYPE = "restaurant_type";
	public static final String COLUMN_RESTAURANTS_IS_DELETED = "restaurant_is_deleted";
	public static final String COLUMN_RESTAURANTS_STATUS = "restaurant_status";
	public static final String COLUMN_RESTAURANTS_IS_DELIVERY = "restaurant_is_delivery";
	public static final String COLUMN_RESTAURANTS_TIMESTAMP = "timestamp";

	// For restaurant opening hours
	public static final String COLUMN_RESTAURANT_OPENING_HOURS_ID = "restaurant_schedule_id";
	public static final String COLUMN_RESTAURANT_OPENING_HOURS_NAME = "restaurant_schedule_name";
	public static final String COLUMN_RESTAURANT_OPENING_HOURS_START_TIME = "restaurant_schedule_start_time";
	public static final String COLUMN_RESTAURANT_OPENING_HOURS_END_TIME = "restaurant_schedule_end_time";
	public static final String COLUMN_RESTAURANT_OPENING_HOURS_RESTAURANT_ID = "restaurant_schedule_restaurant_id";

	// For restaurant Overlaping opening hours
	public static final String COLUMN_RESTAURANT_OVERLAPING_OPENING_HOURS_ID = "restaurant_schedule_id";
	public static final String COLUMN_RESTAURANT_OVERLAPING_OPENING_HOURS_NAME = "restaurant_schedule_name";
	public static final String COLUMN_RESTAURANT_OVERLAPING_OPENING_HOURS_START_TIME = "restaurant_schedule_start_time";
	public static final String COLUMN_RESTAURANT_OVERLAPING_OPENING_HOURS_END_TIME = "restaurant_schedule_end_time";
	public static final String COLUMN_RESTAURANT_OVERLAPING_OPENING_HOURS_RESTAURANT_ID = "restaurant_schedule_restaurant_id";

	// For restaurant delivery hours
	public static final String COLUMN_RESTAURANT_DELIVERY_HOURS_ID = "restaurant_schedule_id";
	public static final String COLUMN_RESTAURANT_DELIVERY_HOURS_NAME = "restaurant_schedule_name";
	public static final String COLUMN_RESTAURANT_DELIVERY_HOURS_START_TIME = "restaurant_schedule_start_time";
	public static final String COLUMN_RESTAURANT_DELIVERY_HOURS_END_TIME = "restaurant_schedule_end_time";
	/**
	 * The delivery hours table alone stores its restaurant reference under this string. A query
	 * written against the opening-hours restaurant column will not find it here.
	 */
	public static final String COLUMN_RESTAURANT_DELIVERY_HOURS_RESTAURANT_ID = "restaurant_schedule_res_id";

	// For CATEGORIES Tables
	public static final String COLUMN_CATEGORY_ID = "category_id";
	/**
	 * Same string as COLUMN_CATEGORY_ID above. The categories table is built with this constant
	 * and products_categories with the other, so both tables name the column category_id.
	 */
	public static final String COLUMN_CATEGORIES_ID = "category_id";
	public static final String COLUMN_CATEGORIES_NAME = "category_name";
	/**
	 * The stored column name is the string on the right, so queries should use this constant
	 * rather than a literal.
	 */
	public static final String COLUMN_CATEGORIES_DESC = "category_phone";
	public static final String COLUMN_CATEGORIES_ORDER = "category_order";
	public static final String COLUMN_CATEGORIES_IMAGE = "category_image";
	public static final String COLUMN_CATEGORIES_CATEGORY = "category_main_category";
	public static final String COLUMN_CATEGORIES_IS_DELETED = "category_is_deleted";
	public static final String COLUMN_CATEGORIES_IS_HD = "category_is_hd";
	public static final String COLUMN_CATEGORIES_IS_DOWNLOADED = "category_is_downloaded";
	public static final String COLUMN_CATEGORIES_STATUS = "category_status";
	public static final String COLUMN_CATEGORIES_COUNTRY_ID = "category_country_id";
	public static final String COLUMN_CATEGORIES_TIMESTAMP = "timestamp";

	// For PRODUCTS Tables
	public static final String COLUMN_PRODDUCT_ID = "product_id";
	/**
	 * Same string as COLUMN_PRODDUCT_ID; the products table uses this constant and the
	 * products_categories table uses the other.
	 */
	public static final String COLUMN_PRODUCTS_ID = "product_id";
	public static final String COLUMN_PRODUCTS_CATEGORY_ID = "product_category_id";
	public static final String COLUMN_PRODUCTS_NAME = "product_name";
	public static final String COLUMN_PRODUCTS_IMAGE = "product_image";
	public static final String COLUMN_PRODUCTS_DESC = "product_desc";
	public static final String COLUMN_PRODUCTS_ALLERGENS = "product_allergens";
	public static final String COLUMN_PRODUCTS_NUTRITIONS = "product_nutritions";
	public static final String COLUMN_PRODUCTS_IS_DELETED = "product_is_deleted";
	public static final String COLUMN_PRODUCTS_IS_HD = "product_is_hd";
	public static final String COLUMN_PRODUCTS_IS_DOWNLOADED = "product_is_downloaded";
	public static final String COLUMN_PRODUCTS_TIMESTAMP = "timestamp";
	public static final String COLUMN_PRODUCTS_ORDER = "product_order";
	public static final String COLUMN_PRODUCTS_STATUS = "product_status";
	public static final String COLUMN_PRODUCTS_COUNTRY_ID = "product_country_id";

	// For FACILITIES Tables
	public static final String COLUMN_FACILITIES_ID = "facility_id";
	public static final String COLUMN_FACILITIES_NAME = "facility_name";
	public static final String COLUMN_FACILITIES_STATUS = "facility_status";
	public static final String COLUMN_FACILITIES_IS_DELETED = "facility_is_deleted";
	public static final String COLUMN_FACILITIES_TIMESTAMP = "timestamp";

	// For restaurant Facilities
	public static final String COLUMN_RESTAURANT_FACILITIES_RESTAURANT_ID = "restaurant_facilities_restaurant_id";
	/**
	 * Together with the restaurant id column above, it makes up each row of restaurant_facilities;
	 * this file declares no key or index on either.
	 */
	public static final String COLUMN_RESTAURANT_FACILITIES_FACILITIES_ID = "restaurant_facilities_facilities_id";

	/**
	 * Tag for the debug log line written after onCreate.
	 */
	private static final String LOGTAG = "BurgerKing";

	// String Query For User Table
	private static final String TABLE_CREATE_USERS = "CREATE TABLE " + TABLE_USERS + " (" + COLUMN_USERS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_USERS_IS_PUSH_NOTIFICATIONS
			+ " INTEGER, " + COLUMN_USERS_IS_LOCATION_NOTIFICATIONS + " INTEGER)";

	// String Query For SELETEDCOUNTRIES Table
	private static final String TABLE_CREATE_SELETED_COUNTRIES = "CREATE TABLE " + TABLE_SELETED_COUNTRIES + " (" + COLUMN_SELETED_COUNTRIES_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_SELETED_COUNTRIES_COUNTRY_ID + " INTEGER)";

	// String Query For Categoies Table
	private static final String TABLE_CREATE_CATEGORIES = "CREATE TABLE " + TABLE_CATEGORIES + " (" + COLUMN_CATEGORIES_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_CATEGORIES_NAME
			+ " TEXT, " + COLUMN_CATEGORIES_DESC + " TEXT, " + COLUMN_CATEGORIES_ORDER + " INTEGER, " + COLUMN_CATEGORIES_IMAGE + " TEXT, " + COLUMN_CATEGORIES_CATEGORY + " TEXT, "
			+ COLUMN_CATEGORIES_IS_DELETED + " TEXT, " + COLUMN_CATEGORIES_IS_HD + " TEXT, " + COLUMN_CATEGORIES_IS_DOWNLOADED + " TEXT, " + COLUMN_CATEGORIES_STATUS + " TEXT, "
			+ COLUMN_CATEGORIES_COUNTRY_ID + " TEXT, " + COLUMN_CATEGORIES_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP)";

	// String Query For Products Table
	private static final String TABLE_CREATE_PRODUCTS = "CREATE TABLE " + TABLE_PRODUCTS + " (" + COLUMN_PRODUCTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PRODUCTS_CATEGORY_ID
			+ " TEXT, " + COLUMN_PRODUCTS_NAME + " TEXT, " + COLUMN_PRODUCTS_IMAGE + " TEXT, " + COLUMN_PRODUCTS_DESC + " TEXT, " + COLUMN_PRODUCTS_ALLERGENS + " TEXT, " + COLUMN_PRODUCTS_NUTRITIONS
			+ " TEXT, " + COLUMN_PRODUCTS_IS_DELETED + " TEXT, " + COLUMN_PRODUCTS_IS_HD + " TEXT, " + COLUMN_PRODUCTS_IS_DOWNLOADED + " TEXT, " + COLUMN_PRODUCTS_STATUS + " TEXT, " + COLUMN_PRODUCTS_COUNTRY_ID
			+ " TEXT, " + COLUMN_PRODUCTS_ORDER + " INTEGER, " + COLUMN_PRODUCTS_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP)";

	// String Query For Resturent Table
	private static final String TABLE_CREATE_RESTAURANTS = "CREATE TABLE " + TABLE_RESTAURANTS + " (" + COLUMN_RESTAURANTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_RESTAURANTS_NAME
			+ " TEXT, " + COLUMN_RESTAURANTS_PHONE + " TEXT, " + COLUMN_RESTAURANTS_LINK + " TEXT, " + COLUMN_RESTAURANTS_NUMBER + " TEXT, " + COLUMN_RESTAURANTS_CITY + " TEXT, " + COLUMN_RESTAURANTS_REGION
			+ " TEXT, " + COLUMN_RESTAURANTS_COUNTRY_ID + " TEXT, " + COLUMN_RESTAURANTS_FACILITIES + " TEXT, " + COLUMN_RESTAURANTS_ADDRESS + " TEXT, " + COLUMN_RESTAURANTS_LAT + " FLOAT, "
			+ COLUMN_RESTAURANTS_LON + " FLOAT, " + COLUMN_RESTAURANTS_TYPE + " TEXT, " + COLUMN_RESTAURANTS_IS_DELETED + " TEXT, " + COLUMN_RESTAURANTS_STATUS + " TEXT, " + COLUMN_RESTAURANTS_IS_DELIVERY
			+ " TEXT, " + COLUMN_RESTAURANTS_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP)";

	// String Query For Opening hours
	private static final String TABLE_CREATE_RESTAURANT_OPENING_HOURS = "CREATE TABLE " + TABLE_RESTAURANT_OPENING_HOURS + " (" + COLUMN_RESTAURANT_OPENING_HOURS_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_RESTAURANT_OPENING_HOURS_NAME + " TEXT, " + COLUMN_RESTAURANT_OPENING_HOURS_START_TIME + " TEXT, " + COLUMN_RESTAURANT_OPENING_HOURS_END_TIME
			+ " TEXT, " + COLUMN_RESTAURANT_OPENING_HOURS_RESTAURANT_ID + " INTEGER)";

	// String Query For Overlaping Opening hours
	private static final String TABLE_CREATE_RESTAURANT_OVERLAPING_OPENING_HOURS = "CREATE TABLE " + TABLE_RESTAURANT_OVERLAPING_OPENING_HOURS + " (" + COLUMN_RESTAURANT_OVERLAPING_OPENING_HOURS_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_RESTAURANT_OVERLAPING_OPENING_HOURS_NAME + " TEXT, " + COLUMN_RESTAURANT_OVERLAPING_OPENING_HOURS_START_TIME + " TEXT, "
			+ COLUMN_RESTAURANT_OVERLAPING_OPENING_HOURS_END_TIME + " TEXT, " + COLUMN_RESTAURANT_OVERLAPING_OPENING_HOURS_RESTAURANT_ID + " INTEGER)";

	// String Query For delivery hours
	private static final String TABLE_CREATE_RESTAURANT_DELIVERY_HOURS = "CREATE TABLE " + TABLE_RESTAURANT_DELIVERY_HOURS + " (" + COLUMN_RESTAURANT_DELIVERY_HOURS_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_RESTAURANT_DELIVERY_HOURS_NAME + " TEXT, " + COLUMN_RESTAURANT_DELIVERY_HOURS_START_TIME + " TEXT, " + COLUMN_RESTAURANT_DELIVERY_HOURS_END_TIME
			+ " TEXT, " + COLUMN_RESTAURANT_DELIVERY_HOURS_RESTAURANT_ID + " INTEGER)";

	// String Query For Facilities Table
	private static final String TABLE_CREATE_FACILITIES = "CREATE TABLE " + TABLE_FACILITIES + " (" + COLUMN_FACILITIES_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_FACILITIES_NAME + " TEXT, "
			+ COLUMN_FACILITIES_IS_DELETED + " TEXT, " + COLUMN_FACILITIES_STATUS + " TEXT, " + COLUMN_FACILITIES_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP)";

	// String Query For Restaurant Facilities Table
	private static final String TABLE_CREATE_RESTAURANT_FACILITIES = "CREATE TABLE " + TABLE_RESTAURANT_FACILITIES + " (" + COLUMN_RESTAURANT_FACILITIES_RESTAURANT_ID + " INTEGER, "
			+ COLUMN_RESTAURANT_FACILITIES_FACILITIES_ID + " INTEGER)";

	// String Query For Coupons Table
	private static final String TABLE_CREATE_COUPONS = "CREATE TABLE " + TABLE_COUPONS + " (" + COLUMN_COUPONS_ID + " INTEGER PRIMARY KEY , " + COLUMN_COUPONS_NAME + " TEXT, " + COLUMN_COUPONS_IMAGE
			+ " TEXT, " + COLUMN_COUPONS_DESC + " TEXT, " + COLUMN_COUPONS_DIS + " TEXT, " + COLUMN_COUPONS_TRACKING + " TEXT, " + COLUMN_COUPONS_CODE + " TEXT, " + COLUMN_COUPONS_MESSAGE + " TEXT, "
			+ COLUMN_COUPONS_RESTAURANT_IDS + " TEXT, " + COLUMN_COUPONS_STATUS + " TEXT, " + COLUMN_COUPONS_COUNTRY_ID + " TEXT, " + COLUMN_COUPONS_IS_DELETED + " TEXT, " + COLUMN_COUPONS_IS_HD + " TEXT, "
			+ COLUMN_COUPONS_IS_DOWNLOADED + " TEXT, " + COLUMN_COUPONS_START_DATE + " DATETIME, " + COLUMN_COUPONS_END_DATE + " DATETIME, " + COLUMN_COUPONS_ORDER + " INTEGER, " + COLUMN_COUPONS_START_TIME
			+ " TEXT, " + COLUMN_COUPONS_END_TIME + " TEXT, " + COLUMN_COUPONS_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP)";

	//String Query For Coupons Schedule Table
	private static final String TABLE_CREATE_COUPONS_SCHEDULE = "CREATE TABLE " + TABLE_COUPONS_SCHEDULE + " (" + COLUMN_COUPONS_SCHEDULE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_COUPONS_SCHEDULE_NAME
			+ " TEXT, " + COLUMN_COUPONS_SCHEDULE_COUPON_ID + " INTEGER)";

	// String Query For Promotions Table
	private static final String TABLE_CREATE_PROMOTIONS = "CREATE TABLE " + TABLE_PROMOTIONS + " (" + COLUMN_PROMOTIONS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PROMOTIONS_NAME + " TEXT, "
			+ COLUMN_PROMOTIONS_IMAGE + " TEXT, " + COLUMN_PROMOTIONS_DESC + " TEXT, " + COLUMN_PROMOTIONS_DIS + " TEXT, " + COLUMN_PROMOTIONS_MESSAGE + " TEXT, " + COLUMN_PROMOTIONS_RESTAURANT_IDS
			+ " TEXT, " + COLUMN_PROMOTIONS_STATUS + " TEXT, " + COLUMN_PROMOTIONS_COUNTRY_ID + " TEXT, " + COLUMN_PROMOTIONS_IS_DELETED + " TEXT, " + COLUMN_PROMOTIONS_IS_HD + " TEXT, "
			+ COLUMN_PROMOTIONS_IS_DOWNLOADED + " TEXT, " + COLUMN_PROMOTIONS_START_DATE + " DATETIME, " + COLUMN_PROMOTIONS_END_DATE + " DATETIME, " + COLUMN_PROMOTIONS_ORDER + " INTEGER, "
			+ COLUMN_PROMOTIONS_START_TIME + " TEXT, " + COLUMN_PROMOTIONS_END_TIME + " TEXT, " + COLUMN_PROMOTIONS_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP)";

	//String Query For Promotions Schedule Table
	private static final String TABLE_CREATE_PROMOTIONS_SCHEDULE = "CREATE TABLE " + TABLE_PROMOTIONS_SCHEDULE + " (" + COLUMN_PROMOTIONS_SCHEDULE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PROMOTIONS_SCHEDULE_NAME
			+ " TEXT, " + COLUMN_PROMOTIONS_SCHEDULE_COUPON_ID + " INTEGER)";

	// String Query For Countries Table
	private static final String TABLE_CREATE_COUNTRIES = "CREATE TABLE " + TABLE_COUNTRIES + " (" + COLUMN_COUNTRIES_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_COUNTRIES_NAME + " TEXT, "
			+ COLUMN_COUNTRIES_LANGUAGE + " TEXT, " + COLUMN_COUNTRIES_STATUS + " TEXT, " + COLUMN_COUNTRIES_IS_DELETED + " TEXT, " + COLUMN_COUNTRIES_IS_DELIVERY + " TEXT, " + COLUMN_COUNTRIES_DISTANCE
			+ " TEXT, " + COLUMN_COUNTRIES_TIMESTAMP + " DATETIME)";

	// String Query Fro Product Categories Table
	private static final String TABLE_CREATE_PRODUCDTS_CATEGORIES = "CREATE TABLE " + TABLE_PRODUCTS_CATEGORIES + " (" + COLUMN_PRODDUCT_ID + " TEXT, " + COLUMN_CATEGORY_ID + " TEXT)";

	/**
	 * Builds the shared helper on the first call and raises consumerCounter on every call.
	 * Building the helper does not open the file: the database is opened, and onCreate or
	 * onUpgrade run, on the first getReadableDatabase or getWritableDatabase call.
	 */
	public static BurgerKingDBOpenHelper getInstance(Context context) {
		// The context is used only while helper is null; later calls ignore it and return the
		// instance built with the first context.
		if (helper == null) {
			helper = new BurgerKingDBOpenHelper(context);
		}
		// Counted even on the call that built the instance, so every caller, the first one
		// included, owes exactly one close.
		consumerCounter += 1;
		return helper;
	}

	/**
	 * Private, so getInstance controls creation. The null CursorFactory makes the database use the
	 * platform's default cursors.
	 */
	private BurgerKingDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Closes the connection through super.close, which skips the counter, then removes the file
	 * and builds a new shared helper. The new instance goes into helper but is not returned, so
	 * references taken earlier still point at the old one; callers must call getInstance again.
	 * consumerCounter is not reset, and the inner getInstance call raises it by one.
	 */
	public void delete(Context context) {
		super.close();
		// Runs after the close so that no connection from this helper still has the file open. The
		// tables return only when the new helper first opens the database and onCreate runs.
		context.deleteDatabase(DATABASE_NAME);
		// Clearing the static field makes the next getInstance build a fresh helper instead of
		// returning this one.
		helper = null;
		getInstance(context);
	}

	/**
	 * Synchronized on the shared instance, so concurrent close calls read and change the count one
	 * at a time.
	 */
	@Override
	public synchronized void close() {
		// A positive count drops by one and the connection stays open. The real close happens only
		// on a call that finds the count already at zero, which takes one more close than there
		// were getInstance calls.
		if (consumerCounter > 0) {
			consumerCounter -= 1;
		} else {
			// Closes the open database, if there is one. The instance stays in helper, so
			// getInstance keeps returning it.
			super.close();
		}
	}

	/**
	 * Replaces the platform default, which throws when the file's version is higher than
	 * DATABASE_VERSION. A downgrade here is handled exactly like an upgrade: every table is
	 * dropped and the schema starts empty.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version numbers are passed along, but onUpgrade never reads them.
		onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * Creates all tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// String Sql For User Table
		db.execSQL(TABLE_CREATE_USERS);

		// String Sql For Seleted Countries Table
		db.execSQL(TABLE_CREATE_SELETED_COUNTRIES);

		// String Sql For COUPONS Table
		db.execSQL(TABLE_CREATE_COUPONS);

		// String Sql For PROMOTIONS Table
		db.execSQL(TABLE_CREATE_PROMOTIONS);

		// String Sql For Countries Table
		db.execSQL(TABLE_CREATE_COUNTRIES);

		// String Sql For Restaurants Table
		db.execSQL(TABLE_CREATE_RESTAURANTS);

		// String Sql For Restaurants Opening hours Table
		db.execSQL(TABLE_CREATE_RESTAURANT_OPENING_HOURS);

		// String Sql For Restaurants delivery hours Table
		db.execSQL(TABLE_CREATE_RESTAURANT_DELIVERY_HOURS);

		// String Sql For CATEGORIES Table
		db.execSQL(TABLE_CREATE_CATEGORIES);

		// String Sql For PRODUCTS Table
		db.execSQL(TABLE_CREATE_PRODUCTS);

		// String Sql For FACILITIES Table
		db.execSQL(TABLE_CREATE_FACILITIES);

		// String Sql For Restaurants Facilities Table
		db.execSQL(TABLE_CREATE_RESTAURANT_FACILITIES);

		// String Sql For Coupons schedule Table
		db.execSQL(TABLE_CREATE_COUPONS_SCHEDULE);

		// String Sql For promotions schedule Table
		db.execSQL(TABLE_CREATE_PROMOTIONS_SCHEDULE);

		// String Sql For Restaurants overlaping opening hours Table
		db.execSQL(TABLE_CREATE_RESTAURANT_OVERLAPING_OPENING_HOURS);

		// String Sql For Product Categories Table
		db.execSQL(TABLE_CREATE_PRODUCDTS_CATEGORIES);

		// Reached only after all sixteen CREATE statements succeed. SQLiteOpenHelper runs onCreate
		// inside a transaction, so a failing statement throws before this line and none of the
		// batch is kept. No table declares a foreign key, so the order of creation has no effect.
		Log.d(LOGTAG, "Table created successfully..!");
	}

	/**
	 * called when db version changes
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table whatever the old and new versions are, so all cached content is lost
		// on any version change. IF EXISTS stops this from failing for a table an older schema
		// never had.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SELETED_COUNTRIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUPONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROMOTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESTAURANTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESTAURANT_OPENING_HOURS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESTAURANT_DELIVERY_HOURS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FACILITIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESTAURANT_FACILITIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUPONS_SCHEDULE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROMOTIONS_SCHEDULE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESTAURANT_OVERLAPING_OPENING_HOURS);
		// This list must name the same tables onCreate creates; a table left in place would make
		// its CREATE TABLE fail, since the statements lack IF NOT EXISTS. Drop order does not
		// matter here, as no table declares a foreign key.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTS_CATEGORIES);

		// Rebuilds the empty schema inside the transaction the platform opened for the upgrade, so
		// the drops, the creates and the new version number commit together.
		onCreate(db);
		// Clears every key in the burgerking_preference file through the context held in
		// App.context, so saved preferences reset along with the tables. commit writes
		// synchronously, and its boolean result is ignored. This runs on whichever thread first
		// opens the database after a version change, and not in delete, which only removes the
		// file.
		App.context.getSharedPreferences("burgerking_preference", Context.MODE_PRIVATE).edit().clear().commit();

	}
}
