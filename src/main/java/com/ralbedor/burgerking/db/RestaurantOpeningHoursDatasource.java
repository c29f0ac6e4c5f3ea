/*
 * Keeps per-restaurant, per-day opening times as TimingsModel rows in the
 * restaurants_opening_hours table, with name, restaurant id, start time and end time columns. The
 * constructor opens a writable database held in one field for every method until close() nulls it.
 * insertAll() writes a batch in a transaction and, when an insert is ignored, rewrites the row for
 * the same restaurant and day. add() and update() work on single rows, and the finders rebuild
 * TimingsModel objects for the whole table, one restaurant, or the newest timestamp.
 */
package com.ralbedor.burgerking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralbedor.burgerking.model.TimingsModel;
import com.ralbedor.burgerking.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;

//CRUD Database operations
public class RestaurantOpeningHoursDatasource {
	// Database fields
	SQLiteDatabase database;
	SQLiteOpenHelper helper;
	Context context;
	private static final String LOGTAG = RestaurantOpeningHoursDatasource.class
			.getCanonicalName();
	/**
	 * The columns every query reads into a TimingsModel; the restaurant column here is
	 * restaurant_schedule_restaurant_id.
	 */
	private static final String[] allColumns = {
			"restaurant_schedule_id",
			"restaurant_schedule_name",
			"restaurant_schedule_restaurant_id",
			"restaurant_schedule_start_time",
			"restaurant_schedule_end_time" };

	/**
	 * The writable database is obtained at construction and shared by all methods through the
	 * database field.
	 */
	public RestaurantOpeningHoursDatasource(Context context) {
		helper = BurgerKingDBOpenHelper.getInstance(context);
		this.context = context;
		database = helper.getWritableDatabase();
	}

	/**
	 * Sets database to null, so later calls on this instance throw NullPointerException.
	 */
	public void close() {
		helper.close();
		database = null;
		Log.d(LOGTAG, "Database close...!");

	}

	/**
	 * SQLException from the insert is passed to ExceptionHelper and not rethrown; the given model
	 * comes back as it was, with no row id set.
	 */
	public TimingsModel add(TimingsModel resScheduleModel) {
		ContentValues values = new ContentValues();
		values.put("restaurant_schedule_name",
				resScheduleModel.getName());
		values.put("restaurant_schedule_restaurant_id",
				resScheduleModel.getRestaurantId());
		values.put("restaurant_schedule_start_time",
				resScheduleModel.getStartTime());
		values.put("restaurant_schedule_end_time",
				resScheduleModel.getEndTime());
		try {
			database.insertOrThrow("restaurants_opening_hours",
					null, values);
		} catch (SQLException e) {
			ExceptionHelper.sendException(this, e);
		}
		return resScheduleModel;
	}

	/**
	 * Every model in the list is written inside one transaction, so an exception part way through
	 * rolls back the rows already written.
	 */
	public void insertAll(ArrayList<TimingsModel> restaurantOpeningHoursModels) {

		database.beginTransaction();

		try {
			// One ContentValues is shared by all passes; each pass puts all four keys, so every
			// row carries only the current model's values.
			ContentValues values = new ContentValues();
			for (TimingsModel resScheduleModel : restaurantOpeningHoursModels) {
				values.put("restaurant_schedule_name",
						resScheduleModel.getName());
				values.put(
						"restaurant_schedule_restaurant_id",
						resScheduleModel.getRestaurantId());
				values.put(
						"restaurant_schedule_start_time",
						resScheduleModel.getStartTime());
				values.put(
						"restaurant_schedule_end_time",
						resScheduleModel.getEndTime());
				// Update the existing row when the insert is ignored
				long id = database
						.insertWithOnConflict(
								"restaurants_opening_hours",
								null, values, SQLiteDatabase.CONFLICT_IGNORE);
				// An ignored insert rewrites the restaurant's row for the same day with this row's
				// values.
				if (id == -1) {
					// The key is restaurant id plus day name: a repeated entry for restaurant 5 on
					// Friday overwrites that Friday row's start and end times and no other day's.
					database.update(
							"restaurants_opening_hours",
							values,
							"restaurant_schedule_restaurant_id=? AND restaurant_schedule_name=?",
							new String[] { resScheduleModel.getRestaurantId(), resScheduleModel.getName() });

				}

			}

			// Required for commit; if it is skipped, endTransaction() undoes the whole batch.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * Returns all rows as new models, or an empty list when the table is empty; the int row id
	 * becomes text, so 3 is stored as "3".
	 */
	public List<TimingsModel> findAll() {

		List<TimingsModel> restaurantsList = new ArrayList<TimingsModel>();
		Cursor cursor = database.query(
				"restaurants_opening_hours", allColumns,
				null, null, null, null, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				TimingsModel c = new TimingsModel();
				c.setId("" + cursor.getInt(cursor
						.getColumnIndex("restaurant_schedule_id")));
				c.setName(cursor.getString(cursor
						.getColumnIndex("restaurant_schedule_name")));
				c.setRestaurantId(cursor.getString(cursor
						.getColumnIndex("restaurant_schedule_restaurant_id")));
				c.setStartTime(cursor.getString(cursor
						.getColumnIndex("restaurant_schedule_start_time")));
				c.setEndTime(cursor.getString(cursor
						.getColumnIndex("restaurant_schedule_end_time")));
				restaurantsList.add(c);
			}
		}
		cursor.close();
		return restaurantsList;

	}

	/**
	 * Returns the restaurant's rows, or null when it has none, so callers must check for null. The
	 * finally block closes the cursor even if a read throws.
	 */
	public ArrayList<TimingsModel> findRestaurantOpeningHoursById(String id) {
		String select = "restaurant_schedule_restaurant_id=?";
		Cursor cursor = null;
		ArrayList<TimingsModel> list = null;
		try {
			cursor = database.query(
					"restaurants_opening_hours",
					allColumns, select, new String[] { String.valueOf(id) },
					null, null, null);
			if (cursor.getCount() > 0) {
				list = new ArrayList<TimingsModel>();
				while (cursor.moveToNext()) {
					TimingsModel resScheduleModel = new TimingsModel();
					resScheduleModel
							.setId(""
									+ cursor.getInt(cursor
											.getColumnIndex("restaurant_schedule_id")));
					resScheduleModel
							.setName(cursor.getString(cursor
									.getColumnIndex("restaurant_schedule_name")));
					resScheduleModel
							.setRestaurantId(cursor
									.getString(cursor
											.getColumnIndex("restaurant_schedule_restaurant_id")));
					resScheduleModel
							.setStartTime(cursor.getString(cursor
									.getColumnIndex("restaurant_schedule_start_time")));
					resScheduleModel
							.setEndTime(cursor.getString(cursor
									.getColumnIndex("restaurant_schedule_end_time")));
					list.add(resScheduleModel);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * True when at least one row was deleted.
	 */
	public boolean remove(String restaurantId) {
		// Deletes by restaurant id, so all of that restaurant's days go together; a restaurant
		// with no rows gives false.
		String select = "restaurant_schedule_restaurant_id=?";
		int result = database.delete(
				"restaurants_opening_hours", select,
				new String[] { String.valueOf(restaurantId) });
		if (result > 0) {
			return true;
		} else
			return false;
	}

	/**
	 * Reads the rows holding the largest timestamp into one model, each overwriting the last, so a
	 * tie returns the last row read; an empty table returns null. The timestamp is not copied into
	 * the model.
	 */
	public TimingsModel findMaxTimestamp() {
		String select = "timestamp=(SELECT MAX(timestamp)from restaurants_opening_hours)";
		Cursor cursor = database.query(
				"restaurants_opening_hours", allColumns,
				select, null, null, null, null);
		TimingsModel resScheduleModel = null;
		if (cursor.getCount() > 0) {
			resScheduleModel = new TimingsModel();
			while (cursor.moveToNext()) {

				resScheduleModel
						.setId(""
								+ cursor.getInt(cursor
										.getColumnIndex("restaurant_schedule_id")));
				resScheduleModel
						.setName(cursor.getString(cursor
								.getColumnIndex("restaurant_schedule_name")));
				resScheduleModel
						.setRestaurantId(cursor.getString(cursor
								.getColumnIndex("restaurant_schedule_restaurant_id")));
				resScheduleModel
						.setStartTime(cursor.getString(cursor
								.getColumnIndex("restaurant_schedule_start_time")));
				resScheduleModel
						.setEndTime(cursor.getString(cursor
								.getColumnIndex("restaurant_schedule_end_time")));

			}
		}
		cursor.close();
		return resScheduleModel;
	}

	/**
	 * getId() is the row id used as the match key; getRestaurantId() is written as the restaurant.
	 */
	public boolean update(TimingsModel resScheduleModel) {
		ContentValues values = new ContentValues();

		values.put("restaurant_schedule_name",
				resScheduleModel.getName());
		values.put("restaurant_schedule_restaurant_id",
				resScheduleModel.getRestaurantId());
		values.put("restaurant_schedule_start_time",
				resScheduleModel.getStartTime());
		values.put("restaurant_schedule_end_time",
				resScheduleModel.getEndTime());

		String select = "restaurant_schedule_id=?";
		int result = database.update(
				"restaurants_opening_hours", values, select,
				new String[] { String.valueOf(resScheduleModel.getId()) });
		// Exactly one matching row id gives true; zero matches give false and change nothing.
		if (result == 1) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns true whenever execSQL does not throw; the number of deleted rows is not reported.
	 */
	public boolean removeAll() {
		database.execSQL("delete from restaurants_opening_hours");
		return true;
	}

}
