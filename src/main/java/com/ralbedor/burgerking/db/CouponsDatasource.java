/*
 * Stores and reads coupon rows in a local SQLite table named "coupons", copying each row to and
 * from a CouponsModel one field at a time. The constructor gets a shared open helper and keeps one
 * writable database handle, which every method then uses. Most methods run their query or write
 * inside synchronized(lock), so calls on the same instance from several threads take turns. Writes
 * are a single insert, a batched insert-or-update in one transaction, an update by id, flag
 * updates keyed by image file name, and deletes. Reads include the coupons active right now for a
 * schedule and country, plus lookups by id, by newest timestamp, and by images not yet marked hd
 * or downloaded.
 */
package com.ralbedor.burgerking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralbedor.burgerking.model.CouponsModel;
import com.ralbedor.burgerking.util.CurrentDateTimeISOUtility;
import com.ralbedor.burgerking.util.DateTimeUtils;
import com.ralbedor.burgerking.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponsDatasource {
	private static final String TAG = CouponsDatasource.class
			.getCanonicalName();
	/**
	 * Monitor that the synchronized blocks below share; because it is an instance field, it only
	 * orders calls made on the same CouponsDatasource object.
	 */
	private final Object lock = new Object();
	// Database fields
	SQLiteDatabase database;
	/**
	 * Obtained once from the shared getInstance helper; the database handle below comes from it
	 * and is never reopened.
	 */
	SQLiteOpenHelper helper;
	/**
	 * Projection passed to the database.query lookups; each name, coupon_end_ime included, must
	 * match a real column or the query throws, and getColumnIndex relies on these names being
	 * present.
	 */
	private static final String[] allColumns = { 
		"coupon_id", 
		"coupon_name", 
		"coupon_image",
		"coupon_desc",
		"coupon_dis",
		"coupon_tracking",
		"coupon_code",
		"coupon_message",
		"coupon_restaurant_ids",
		"timestamp",
		"coupon_country_id",
		"coupon_is_deleted",
		"coupon_is_hd",
		"coupon_is_downloaded",
		"coupon_start_datetime",
		"coupon_end_datetime",
		"coupon_order",
		"coupon_start_time",
		"coupon_end_ime",
		"coupon_status"
		
	};

	// Context Instance
	Context context;

	/**
	 * getWritableDatabase opens the file here, running the helper's create or upgrade callbacks on
	 * first use, and may block while doing so.
	 */
	public CouponsDatasource(Context context) {
		helper = BurgerKingDBOpenHelper.getInstance(context);
		this.context = context;
		database = helper.getWritableDatabase();

	}

	/**
	 * Copies every model field into ContentValues keyed by column name and inserts one row. A
	 * failure such as a constraint violation makes insertOrThrow throw SQLException, which is
	 * passed to ExceptionHelper and not rethrown, so the caller cannot tell from this method
	 * whether the row was stored.
	 */
	public CouponsModel add(CouponsModel coupons) {
		ContentValues values = new ContentValues();
		values.put("coupon_id", coupons.getId());
		
		values.put("coupon_name",
				coupons.getName());
		
		values.put("coupon_image",
				coupons.getImage());
		
		values.put("coupon_desc",
				coupons.getDescription());
		
		values.put("coupon_dis",
				coupons.getDisclaimer());
		 
		values.put("coupon_tracking",
				coupons.getTracking());
		
		values.put("coupon_code",
				coupons.getCode());
		
		values.put("coupon_message",
				coupons.getMessage());
		
		values.put("coupon_restaurant_ids",
				coupons.getCouponsRests());
		
		values.put("timestamp",
				coupons.getDatetimeUpdated());
		values.put("coupon_status",
				coupons.getStatus());
		
		values.put("coupon_country_id",
				coupons.getCountryId());
		
		values.put("coupon_is_deleted",
				coupons.getIsDeleted());
		
		values.put("coupon_is_hd",
				coupons.getIsHd());
		
		values.put("coupon_is_downloaded",
				coupons.getIsDownloaded());
		
		values.put("coupon_start_datetime",
				coupons.getStartDate());
		
		values.put("coupon_end_datetime",
				coupons.getEndDate());
		
		values.put("coupon_order",
				coupons.getOrder());
		
		values.put("coupon_start_time",
				coupons.getStartTime());
		
		values.put("coupon_end_ime",
				coupons.getEndTime());
		
		try {
			synchronized (lock) {
				database.insertOrThrow(
						"coupons", null, values);
			}
		} catch (SQLException e) {
			ExceptionHelper.sendException(this, e);
		}
		// The same model object comes back whether or not the insert succeeded.
		return coupons;
	}

	/**
	 * Upserts a batch inside one transaction. Each model is inserted with CONFLICT_IGNORE, and
	 * when that returns -1 the row is updated by coupon_id. setTransactionSuccessful is reached
	 * only if the loop finishes, so an SQLException partway through rolls the whole batch back at
	 * endTransaction; the exception is only printed. An empty list commits an empty transaction.
	 */
	public void insertAll(ArrayList<CouponsModel> coupons) {
		database.beginTransaction();
		try {
			// One ContentValues is reused for every model. All twenty column keys are put again on
			// each pass, so the previous model's values are overwritten rather than carried over.
			ContentValues values = new ContentValues();
			for (CouponsModel couponsModel : coupons) {
				values.put("coupon_id",
						couponsModel.getId());
				
				values.put("coupon_name",
						couponsModel.getName());
				
				values.put("coupon_image",
						couponsModel.getImage());
				
				values.put("coupon_desc",
						couponsModel.getDescription());
				
				values.put("coupon_dis",
						couponsModel.getDisclaimer());
				
				values.put("coupon_tracking",
						couponsModel.getTracking());
				
				values.put("coupon_code",
						couponsModel.getCode());
				
				values.put("coupon_message",
						couponsModel.getMessage());
				
				values.put("coupon_restaurant_ids",
						couponsModel.getCouponsRests());
				
				values.put("timestamp",
						couponsModel.getDatetimeUpdated());
				values.put("coupon_status",
						couponsModel.getStatus());
				
				values.put("coupon_country_id",
						couponsModel.getCountryId());
				
				values.put("coupon_is_deleted",
						couponsModel.getIsDeleted());
				
				values.put("coupon_is_hd",
						couponsModel.getIsHd());
				
				values.put("coupon_is_downloaded",
						couponsModel.getIsDownloaded());
				
				values.put("coupon_start_datetime",
						couponsModel.getStartDate());
				
				values.put("coupon_end_datetime",
						couponsModel.getEndDate());
				
				values.put("coupon_order",
						couponsModel.getOrder());
				
				values.put("coupon_start_time",
						couponsModel.getStartTime());
				
				values.put("coupon_end_ime",
						couponsModel.getEndTime());
				
				// With CONFLICT_IGNORE, a row that clashes with an existing key is skipped and -1
				// is returned instead of an exception being thrown.
				long insertID = database.insertWithOnConflict(
						"coupons", null, values,
						SQLiteDatabase.CONFLICT_IGNORE);

				// Update if already exists the existing Coupons Id...
				if (insertID == -1) {
					// The update reuses the full values, coupon_id included, so the stored row
					// takes every field of the incoming model. For example, a model with id "7"
					// that is already stored gets -1 from the insert and then updates the row
					// where coupon_id='7'.
					database.update("coupons",
							values, "coupon_id=?",
							new String[] { couponsModel.getId() });
				} 
				
	
			}

			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Returns the coupons of one country and schedule name whose date range covers today and whose
	 * daily time window contains the current moment, sorted by coupon_order ascending. The SQL
	 * filters by date; the time-of-day check runs in Java on each row, so rows the query returns
	 * can still be dropped.
	 */
	public List<CouponsModel> findAll(String countryID, String couponsSchedule) {

		CouponsModel modelEntry = null;
		ArrayList<CouponsModel> couponsList = new ArrayList<CouponsModel>();

		// The inner join keeps only coupons that have a schedule row with the given name, and
		// GROUP BY coupon_id merges the duplicates that appear when several such rows match.
		// date() reduces both sides to a calendar day, and SQLite's date('now') is the UTC day. A
		// coupon whose start day is today is included; one whose end day is today is already
		// excluded.
		String query = "SELECT c.*, cs.`coupon_schedule_name`, c.`coupon_start_time`, c.`coupon_end_ime`" +
				" FROM `coupons` AS c INNER JOIN `coupons_schedule` as cs" +
						" ON(c.`coupon_id`=cs.`coupon_schedule_coupoon_id`)" +
						" WHERE date(c.`coupon_start_datetime`" +
						") "+" <= "+" date('now') AND date(c.`coupon_end_datetime`) " +
						" > date('now') " +
						" AND cs.`coupon_schedule_name`=? AND c.`coupon_country_id`= ? Group by c.`coupon_id` Order by c.`coupon_order` ASC";

		synchronized (lock) {
			// The arguments bind in the order the placeholders appear: schedule name first, then
			// country. String.valueOf turns a null argument into the text "null".
			Cursor cursor = database.rawQuery(query, new String[] {
					String.valueOf(couponsSchedule), String.valueOf(countryID) });
			if (cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					modelEntry = new CouponsModel();

					// The id is read as an integer and turned into text, so a stored 12 becomes
					// "12".
					modelEntry.setId(cursor.getInt(cursor
							.getColumnIndex("coupon_id"))
							+ "");
					
					modelEntry.setName(cursor.getString(cursor
							.getColumnIndex("coupon_name")));
					
					modelEntry.setImage(cursor.getString(cursor
							.getColumnIndex("coupon_image")));
					
					modelEntry.setDescription(cursor.getString(cursor
							.getColumnIndex("coupon_desc")));
					
					modelEntry.setDisclaimer(cursor.getString(cursor
							.getColumnIndex("coupon_dis")));
					
					modelEntry.setTracking(cursor.getString(cursor
							.getColumnIndex("coupon_tracking")));
					
					modelEntry.setCode(cursor.getString(cursor
							.getColumnIndex("coupon_code")));
					
					modelEntry.setMessage(cursor.getString(cursor
							.getColumnIndex("coupon_message")));
					
					modelEntry.setCouponsRests(cursor.getString(cursor
							.getColumnIndex("coupon_restaurant_ids")));
					
					modelEntry.setDatetimeUpdated(cursor.getString(cursor
							.getColumnIndex("timestamp")));
					
					modelEntry.setStatus(cursor.getString(cursor
							.getColumnIndex("coupon_status")));
					
					modelEntry.setCountryId(cursor.getString(cursor
							.getColumnIndex("coupon_country_id")));
					
					modelEntry.setIsDeleted(cursor.getString(cursor
							.getColumnIndex("coupon_is_deleted")));
					
					modelEntry.setIsHd(cursor.getString(cursor
							.getColumnIndex("coupon_is_hd")));
					
					modelEntry.setIsDownloaded(cursor.getString(cursor
							.getColumnIndex("coupon_is_downloaded")));
					
					modelEntry.setStartDate(cursor.getString(cursor
							.getColumnIndex("coupon_start_datetime")));
					
					modelEntry.setEndDate(cursor.getString(cursor
							.getColumnIndex("coupon_end_datetime")));
					
					modelEntry.setOrder(cursor.getString(cursor
							.getColumnIndex("coupon_order")));
					
					modelEntry.setStartTime(cursor.getString(cursor
							.getColumnIndex("coupon_start_time")));
					
					modelEntry.setEndTime(cursor.getString(cursor
							.getColumnIndex("coupon_end_ime")));
					
					
		            // The raw start and end times are read again here to build the time window for
		            // this row.
		            String couponEntryStartTime = cursor.getString(cursor
							.getColumnIndex("coupon_start_time"));
		            String couponEntryEndTime = cursor.getString(cursor
							.getColumnIndex("coupon_end_ime"));
					
					// Start is today at the start time, end is today at the end time, or tomorrow
					// when the end is not after the start; then a current time before the end time
					// is past midnight and dated tomorrow
					boolean overnight = DateTimeUtils.compareTwoTimes(couponEntryStartTime, couponEntryEndTime) >= 0;
					// Example: for a window from 22:00 to 02:00, the comparison is at least 0, so
					// the window is overnight. startTime becomes today at 22:00 and endTime
					// becomes tomorrow at 02:00. Equal start and end times also count as
					// overnight, which gives a window of a full day.
					Long startTime = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO())+" "+couponEntryStartTime);
					Long endTime = DateTimeUtils.getTimeInMiliSecond((overnight ? DateTimeUtils.increamentDay(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO())) : DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()))+" "+couponEntryEndTime);
					// In the non-overnight case, now is today's date joined with the current time,
					// in the same form as startTime and endTime so that the millisecond values can
					// be compared.
					Long now = overnight ? DateTimeUtils.getOvernightCurrentTimeInMiliSecond(couponEntryEndTime) : DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO())+" "+DateTimeUtils.getCurrentTime());

					// Both comparisons are strict, so a coupon is left out at the exact
					// millisecond its window opens or closes.
					if (now.compareTo(startTime) > 0
							&& now.compareTo(endTime) < 0) {
						couponsList.add(modelEntry);
					}

				}
			}
			// The cursor is closed only after every row has been read; the list keeps only the
			// rows that passed the time check.
			cursor.close();
		}

		return couponsList;
	}

	/**
	 * Retrieves images of coupons of a country that are not yet in high
	 * resolution, or null if there are none
	 * 
	 * @param countryId
	 * @return
	 */
	public synchronized HashMap<String, String> findAllLowResCoupons(String countryId) {
		// The map stays null when no row matches, so callers must check for null rather than for
		// an empty map.
		HashMap<String, String> map = null;
		// Only rows whose coupon_is_hd is exactly the text 'no' match; a null or any other value
		// is skipped. The same 'yes'/'no' text is what updateHighResStatus writes.
		String query = "coupon_country_id"
				+ "=? AND "
								+ "coupon_is_hd" + "='"
								+ "no" + "'";
		// This method is also declared synchronized, so it holds both the instance monitor and
		// lock while it queries.
		synchronized (lock) {
			Cursor cursor = database.query(
					"coupons", allColumns, query,
					new String[] { String.valueOf(countryId) }, null, null, null);
			if (cursor.getCount() > 0) {
				map = new HashMap<String, String>();
				while (cursor.moveToNext()) {
					CouponsModel couponsModel = new CouponsModel();
					couponsModel.setId(cursor.getInt(cursor
							.getColumnIndex("coupon_id"))
							+ "");
					
					couponsModel.setImage(cursor.getString(cursor
							.getColumnIndex("coupon_image")));
					
					// Keys are image file names, so coupons that share an image collapse into one
					// entry. The value is always the table name "coupons".
					map.put(couponsModel.getImage(), "coupons");
				}
			}
			cursor.close();
		}

		return map;
	}

	/**
	 * Retrieves images of coupons of a country that are not yet downloaded,
	 * or null if there are none
	 * 
	 * @param countryId
	 * @return
	 */
	public HashMap<String, String> findAllUnDownloadedCoupons(String countryId) {
		// The map stays null when no row matches, the same as in findAllLowResCoupons.
		HashMap<String, String> map = null;
		// Only rows whose coupon_is_downloaded is exactly 'no' match; updateIsDownloaded sets the
		// value to 'yes', which removes the row from this result.
		String query = "coupon_country_id"
				+ "=? AND "
								+ "coupon_is_downloaded" + "='"
								+ "no" + "'";
		synchronized (lock) {
			Cursor cursor = database.query(
					"coupons", allColumns, query,
					new String[] { String.valueOf(countryId) }, null, null, null);
			Log.i("CouponsDataSource", "courser getcount = "
					+ cursor.getCount());
			if (cursor.getCount() > 0) {
				map = new HashMap<String, String>();
				while (cursor.moveToNext()) {
					CouponsModel couponsModel = new CouponsModel();
					couponsModel.setId(cursor.getInt(cursor
							.getColumnIndex("coupon_id"))
							+ "");
					
					couponsModel.setImage(cursor.getString(cursor
							.getColumnIndex("coupon_image")));	
					
					// Duplicate image names collapse into one key, as above.
					map.put(couponsModel.getImage(),
							"coupons");
				}
			}
			cursor.close();
		}

		return map;
	}

	/**
	 * Retrieves coupons of a country that are not yet downloaded
	 * 
	 * @param countryId
	 * @return
	 */
	public ArrayList<CouponsModel> getAllUnDownloadedCoupons(String countryId) {
		// Unlike the map variant, this returns an empty list, not null, when nothing matches. It
		// also queries without taking lock.
		ArrayList<CouponsModel> couponsList = new ArrayList<CouponsModel>();
		CouponsModel modelEntry = null;
		String query = "coupon_country_id"
				+ "=? AND "
								+ "coupon_is_downloaded" + "='"
								+ "no" + "'";

		Cursor cursor = database.query("coupons",
				allColumns, query, new String[] { String.valueOf(countryId) }, null, null, null);
		Log.i("CouponsDataSource", "courser getcount = " + cursor.getCount());
		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				// Only id and image are filled in; every other model field is left unset.
				modelEntry = new CouponsModel();
				modelEntry.setId(cursor.getInt(cursor
						.getColumnIndex("coupon_id"))
						+ "");
				modelEntry.setImage(cursor.getString(cursor
						.getColumnIndex("coupon_image")));
				couponsList.add(modelEntry);
			}
		}
		cursor.close();

		return couponsList;
	}

	/**
	 * Retrieves coupon by couponId
	 * 
	 * @param couponId
	 * @return
	 */
	public CouponsModel findCouponById(String couponId) {

		// Returns null when no row has this id. If a row exists, it returns the model filled from
		// that row.
		String query = "coupon_id=?";
		synchronized (lock) {
			Cursor cursor = null;
			CouponsModel modelEntry = null;
			try {
				cursor = database.query("coupons",
						allColumns, query, new String[] { String.valueOf(couponId) }, null, null, null);
				if (cursor.getCount() > 0) {
					// The single model is created before the loop and refilled on each row, so if
					// several rows shared the id, the last one read would win.
					modelEntry = new CouponsModel();

					while (cursor.moveToNext()) {

						modelEntry.setId(cursor.getInt(cursor
								.getColumnIndex("coupon_id"))
								+ "");
						
						modelEntry.setName(cursor.getString(cursor
								.getColumnIndex("coupon_name")));
						
						modelEntry.setImage(cursor.getString(cursor
								.getColumnIndex("coupon_image")));
						
						modelEntry.setDescription(cursor.getString(cursor
								.getColumnIndex("coupon_desc")));
						
						modelEntry.setDisclaimer(cursor.getString(cursor
								.getColumnIndex("coupon_dis")));
												
						modelEntry.setTracking(cursor.getString(cursor
								.getColumnIndex("coupon_tracking")));
						
						modelEntry.setCode(cursor.getString(cursor
								.getColumnIndex("coupon_code")));
						
						modelEntry.setMessage(cursor.getString(cursor
								.getColumnIndex("coupon_message")));
						
						modelEntry.setCouponsRests(cursor.getString(cursor
								.getColumnIndex("coupon_restaurant_ids")));
						
						modelEntry.setDatetimeUpdated(cursor.getString(cursor
								.getColumnIndex("timestamp")));
						
						modelEntry.setStatus(cursor.getString(cursor
								.getColumnIndex("coupon_status")));
						
						modelEntry.setCountryId(cursor.getString(cursor
								.getColumnIndex("coupon_country_id")));
						
						modelEntry.setIsDeleted(cursor.getString(cursor
								.getColumnIndex("coupon_is_deleted")));
						
						modelEntry.setIsHd(cursor.getString(cursor
								.getColumnIndex("coupon_is_hd")));
						
						modelEntry.setIsDownloaded(cursor.getString(cursor
								.getColumnIndex("coupon_is_downloaded")));
						
						modelEntry.setStartDate(cursor.getString(cursor
								.getColumnIndex("coupon_start_datetime")));
						
						modelEntry.setEndDate(cursor.getString(cursor
								.getColumnIndex("coupon_end_datetime")));
						
						modelEntry.setOrder(cursor.getString(cursor
								.getColumnIndex("coupon_order")));
						
						modelEntry.setStartTime(cursor.getString(cursor
								.getColumnIndex("coupon_start_time")));
						
						modelEntry.setEndTime(cursor.getString(cursor
								.getColumnIndex("coupon_end_ime")));
					}

				}
			} catch (Exception e) {
				ExceptionHelper.sendException(this, e);
			} finally {
				// The cursor may still be null here if database.query itself threw.
				if (cursor != null) {
					cursor.close();
				}
			}
			return modelEntry;
		}
	}

	/**
	 * Returns true only when exactly one row was deleted. If no row matched, or if several rows
	 * were deleted, the result is false.
	 */
	public boolean remove(CouponsModel coupon) {

		String whereClause = "coupon_id=?";
		synchronized (lock) {
			int affectedRows = database.delete(
					"coupons", whereClause, new String[] { String.valueOf(coupon.getId()) });
			return affectedRows == 1;
		}

	}
	

	/**
	 * Same as remove, but takes the id directly instead of reading it from a model.
	 */
	public boolean removeById(String couponId) {

		String whereClause = "coupon_id=?";
		synchronized (lock) {
			int affectedRows = database.delete(
					"coupons", whereClause, new String[] { String.valueOf(couponId) });
			return affectedRows == 1;
		}
	}

	/**
	 * Retrieves the coupon of a country with the max timestamp of the
	 * coupons table
	 * 
	 * @param countryId
	 * @return
	 */
	public CouponsModel findMaxTimestamp(String countryId) {

		// Returns null when the country has no coupons.
		CouponsModel modelEntry = null;
		synchronized (lock) {
			// MAX(timestamp) is taken over the country's coupons, so another country's newer rows
			// do not hide this country's newest one.
			Cursor cursor = database.query(
					"coupons",
					allColumns,
					"timestamp"
							+ "=(SELECT MAX("
							+ "timestamp"
							+ ")from "
							+ "coupons"
							+ " WHERE coupon_country_id=?) AND "+"coupon_country_id"+"=?", new String[] { String.valueOf(countryId), String.valueOf(countryId) },
					null, null, null);
			if (cursor.getCount() > 0) {

				// If several coupons share the maximum timestamp, each row overwrites this one
				// model, so the last row read is returned.
				modelEntry = new CouponsModel();

				while (cursor.moveToNext()) {
					modelEntry.setId(cursor.getInt(cursor
							.getColumnIndex("coupon_id"))
							+ "");
					
					modelEntry.setName(cursor.getString(cursor
							.getColumnIndex("coupon_name")));
					
					modelEntry.setImage(cursor.getString(cursor
							.getColumnIndex("coupon_image")));
					
					modelEntry.setDescription(cursor.getString(cursor
							.getColumnIndex("coupon_desc")));
					
					modelEntry.setDisclaimer(cursor.getString(cursor
							.getColumnIndex("coupon_dis")));
					
					modelEntry.setTracking(cursor.getString(cursor
							.getColumnIndex("coupon_tracking")));
					
					modelEntry.setCode(cursor.getString(cursor
							.getColumnIndex("coupon_code")));
					
					modelEntry.setMessage(cursor.getString(cursor
							.getColumnIndex("coupon_message")));
					
					modelEntry.setCouponsRests(cursor.getString(cursor
							.getColumnIndex("coupon_restaurant_ids")));
					
					modelEntry.setDatetimeUpdated(cursor.getString(cursor
							.getColumnIndex("timestamp")));
					
					modelEntry.setStatus(cursor.getString(cursor
							.getColumnIndex("coupon_status")));
					
					modelEntry.setCountryId(cursor.getString(cursor
							.getColumnIndex("coupon_country_id")));
					
					modelEntry.setIsDeleted(cursor.getString(cursor
							.getColumnIndex("coupon_is_deleted")));
					
					modelEntry.setIsHd(cursor.getString(cursor
							.getColumnIndex("coupon_is_hd")));
					
					modelEntry.setIsDownloaded(cursor.getString(cursor
							.getColumnIndex("coupon_is_downloaded")));
					
					modelEntry.setStartDate(cursor.getString(cursor
							.getColumnIndex("coupon_start_datetime")));
					
					modelEntry.setEndDate(cursor.getString(cursor
							.getColumnIndex("coupon_end_datetime")));
					
					modelEntry.setOrder(cursor.getString(cursor
							.getColumnIndex("coupon_order")));
					
					modelEntry.setStartTime(cursor.getString(cursor
							.getColumnIndex("coupon_start_time")));
					
					modelEntry.setEndTime(cursor.getString(cursor
							.getColumnIndex("coupon_end_ime")));


				}
			}
			cursor.close();
		}
		return modelEntry;
	}

	/**
	 * Update coupon in database identified by its id
	 * 
	 * @param couponsModel
	 * @return
	 */
	public boolean update(CouponsModel couponsModel) {

		// Every column except coupon_id is written; the id is used only in the where clause to
		// pick the row.
		ContentValues values = new ContentValues();
		
		values.put("coupon_name",
				couponsModel.getName());
		
		values.put("coupon_image",
				couponsModel.getImage());
		
		values.put("coupon_desc",
				couponsModel.getDescription());
		
		values.put("coupon_dis",
				couponsModel.getDisclaimer());
		
		values.put("coupon_tracking",
				couponsModel.getTracking());
		
		values.put("coupon_code",
				couponsModel.getCode());
		
		values.put("coupon_message",
				couponsModel.getMessage());
		
		values.put("coupon_restaurant_ids",
				couponsModel.getCouponsRests());
		
		values.put("timestamp",
				couponsModel.getDatetimeUpdated());
		
		values.put("coupon_status",
				couponsModel.getStatus());
		
		values.put("coupon_country_id",
				couponsModel.getCountryId());
		
		values.put("coupon_is_deleted",
				couponsModel.getIsDeleted());
		
		values.put("coupon_is_hd",
				couponsModel.getIsHd());
		
		values.put("coupon_is_downloaded",
				couponsModel.getIsDownloaded());
		
		values.put("coupon_start_datetime",
				couponsModel.getStartDate());
		
		values.put("coupon_end_datetime",
				couponsModel.getEndDate());
		
		values.put("coupon_order",
				couponsModel.getOrder());
		
		values.put("coupon_start_time",
				couponsModel.getStartTime());
		
		values.put("coupon_end_ime",
				couponsModel.getEndTime());
		
		String whereClause = "coupon_id=?";
		 
		synchronized (lock) {
			
			int affectedRows = database.update(
					"coupons", values, whereClause,
					new String[] { String.valueOf(couponsModel.getId()) });
			
			// True only when exactly one row had this id; a missing id gives false.
			return affectedRows == 1;
		}
	}
	
	/**
	 * Mark coupon identified by its image file name as high resolution
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean updateHighResStatus(String fileName) {

		// Sets the 'yes' text that findAllLowResCoupons looks for. The row is matched by image
		// file name, not by id, and this method does not take lock.
		ContentValues values = new ContentValues();
		
		values.put("coupon_is_hd",
				"yes");
		
		String whereClause = "coupon_image=?";

		int affectedRows = database.update(
				"coupons", values, whereClause,
				new String[] { String.valueOf(fileName) });
		
		// If two coupons share the image name, both rows are updated, but the result is false
		// because the count is not 1.
		return affectedRows == 1;
	}
	
	
	/**
	 * Mark coupon identified by its image file name as downloaded
	 * 
	 * @param fileName
	 * @return
	 */
	public synchronized boolean updateIsDownloaded(String fileName) {
				
		// Matches rows by image file name. Setting the flag to 'yes' removes them from the two
		// undownloaded lookups.
		ContentValues values = new ContentValues();
		
		values.put("coupon_is_downloaded",
				"yes");
		
		String whereClause = "coupon_image=?";
		
		synchronized (lock) {
			
			int affectedRows =	database.update(
					"coupons", values, whereClause,
					new String[] { String.valueOf(fileName) });
			
			// False when no row has this image name, and also when more than one does, even though
			// all of those rows were updated.
			return affectedRows == 1;
			
		}
	}

	

	/**
	 * Update coupons timestamp in database identified by countryId
	 * 
	 * @param timestamp
	 * @param countryId
	 * @return
	 */

	public boolean updateTimestamp(String timestamp, String countryId) {

		// The timestamp passed in is written as is, with no formatting; findMaxTimestamp later
		// compares these stored values.
		String whereClause = "coupon_country_id=?";


		ContentValues values = new ContentValues();
		values.put("timestamp", timestamp);
		synchronized (lock) {
			// Sets the timestamp on every coupon of the country; the result is true when that
			// country has at least one coupon.
			int affectedRows = database.update(
					"coupons", values, whereClause,
					new String[] { String.valueOf(countryId) });
			return affectedRows > 0;
		}
	}
	
	
	/**
	 * Deletes every coupon row for all countries. It always returns true, because execSQL throws
	 * on failure rather than returning a status.
	 */
	public boolean removeAllCouponsData() {
		
		database.execSQL("delete from coupons");
		
		return true;
	}

}
