/*
 * Keeps per-restaurant, per-day time ranges as TimingsModel rows in the restaurants_closing_hours
 * table, with name, restaurant id, start time and end time columns. The constructor opens a
 * writable database that all methods share through one field until close() sets it to null.
 * Batches go through insertAll(), which tries an insert and, when it is ignored, rewrites the row
 * for the same restaurant and day. Single rows go through add() and update(). Lookups rebuild
 * TimingsModel objects for the whole table, for one restaurant, or for the newest timestamp.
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
public class RestaurantDeliveryHoursDatasource {
	// Database fields
	SQLiteDatabase database;
	SQLiteOpenHelper helper;
	Context context;
	private static final String LOGTAG = RestaurantDeliveryHoursDatasource.class
			.getCanonicalName();
	/**
	 * Five columns are read back into each TimingsModel; the row id comes back but is written by
	 * no method, and update() uses it only as the match key.
	 */
	private static final String[] allColumns = {
			"restaurant_schedule_id",
			"restaurant_schedule_name",
			"restaurant_schedule_res_id",
			"restaurant_schedule_start_time",
			"restaurant_schedule_end_time" };

	/**
	 * Opening happens here, so the database field is ready for every method right after
	 * construction.
	 */
	public RestaurantDeliveryHoursDatasource(Context context) {
		helper = BurgerKingDBOpenHelper.getInstance(context);
		this.context = context;
		database = helper.getWritableDatabase();
	}

	/**
	 * Leaves database null, so any later call on this instance throws NullPointerException.
	 */
	public void close() {
		helper.close();
		database = null;
		Log.d(LOGTAG, "Database close...!");

	}

	/**
	 * An insert failure is caught as SQLException and passed to ExceptionHelper; the caller always
	 * gets back the same model, with no row id filled in.
	 */
	public TimingsModel add(TimingsModel resScheduleModel) {
		ContentValues values = new ContentValues();
		values.put("restaurant_schedule_name",
				resScheduleModel.getName());
		values.put("restaurant_schedule_res_id",
				resScheduleModel.getRestaurantId());
		values.put("restaurant_schedule_start_time",
				resScheduleModel.getStartTime());
		values.put("restaurant_schedule_end_time",
				resScheduleModel.getEndTime());
		try {
			database.insertOrThrow(
					"restaurants_closing_hours", null,
					values);
		} catch (SQLException e) {
			ExceptionHelper.sendException(this, e);
		}
		return resScheduleModel;
	}

	/**
	 * The whole list is written in a single transaction that endTransaction() rolls back if
	 * anything throws before setTransactionSuccessful().
	 */
	public void insertAll(ArrayList<TimingsModel> restaurantDeliverygHoursModels) {

		database.beginTransaction();

		try {
			// Reused across models; all four keys are put on each pass, so every row gets only its
			// own values.
			ContentValues values = new ContentValues();
			for (TimingsModel resScheduleModel : restaurantDeliverygHoursModels) {
				values.put("restaurant_schedule_name",
						resScheduleModel.getName());
				values.put(
						"restaurant_schedule_res_id",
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
								"restaurants_closing_hours",
								null, values, SQLiteDatabase.CONFLICT_IGNORE);
				// On an ignored insert, the restaurant's row for the same day is overwritten with
				// this row's times.
				if (id == -1) {
					// The match uses restaurant id and day name together, so a second Monday entry
					// for restaurant 12 replaces the times stored for restaurant 12 on Monday and
					// leaves its other days alone.
					database.update(
							"restaurants_closing_hours",
							values,
							"restaurant_schedule_res_id=? AND restaurant_schedule_name=?",
							new String[] { resScheduleModel.getRestaurantId(), resScheduleModel.getName() });

				}
			}
			// Marks the batch for commit; without it the finally block would undo every insert and
			// update above.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * Returns all rows, or an empty list when there are none; the int row id is stored in the
	 * model as text.
	 */
	public List<TimingsModel> findAll() {
		List<TimingsModel> restaurantsList = new ArrayList<TimingsModel>();
		Cursor cursor = database.query(
				"restaurants_closing_hours", allColumns,
				null, null, null, null, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				TimingsModel c = new TimingsModel();
				c.setId("" + cursor.getInt(cursor
						.getColumnIndex("restaurant_schedule_id")));
				c.setName(cursor.getString(cursor
						.getColumnIndex("restaurant_schedule_name")));
				c.setRestaurantId(cursor.getString(cursor
						.getColumnIndex("restaurant_schedule_res_id")));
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
	 * Returns all rows of one restaurant, or null rather than an empty list when it has none, so
	 * callers must check for null. The cursor is closed in finally even when a read throws.
	 */
	public ArrayList<TimingsModel> findRestaurantDeliverygHoursById(String id) {
		String select = "restaurant_schedule_res_id=?";
		Cursor cursor = null;
		ArrayList<TimingsModel> list = null;
		try {
			cursor = database.query(
					"restaurants_closing_hours",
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
											.getColumnIndex("restaurant_schedule_res_id")));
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
	 * True when at least one row of the restaurant was deleted.
	 */
	public boolean remove(String restaurantId) {
		// Deletes every day row of the restaurant at once, so a restaurant with seven rows returns
		// true after all seven go.
		String select = "restaurant_schedule_res_id=?";
		int result = database.delete(
				"restaurants_closing_hours", select,
				new String[] { String.valueOf(restaurantId) });
		if (result > 0) {
			return true;
		} else
			return false;
	}

	/**
	 * Rows with the largest timestamp are read in turn into one model, so with a tie the last row
	 * read is returned; an empty table gives null. The timestamp column itself is not read.
	 */
	public TimingsModel findMaxTimestamp() {
		String select = "timestamp=(SELECT MAX(timestamp)from restaurants_closing_hours)";
		Cursor cursor = database.query(
				"restaurants_closing_hours", allColumns,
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
								.getColumnIndex("restaurant_schedule_res_id")));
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
	 * getId() is the row id used to find the row; getRestaurantId() is written into the restaurant
	 * column.
	 */
	public boolean update(TimingsModel resScheduleModel) {
		ContentValues values = new ContentValues();
		values.put("restaurant_schedule_name",
				resScheduleModel.getName());
		values.put("restaurant_schedule_res_id",
				resScheduleModel.getRestaurantId());
		values.put("restaurant_schedule_start_time",
				resScheduleModel.getStartTime());
		values.put("restaurant_schedule_end_time",
				resScheduleModel.getEndTime());
		// Only the row id selects the row, so restaurant and day can both be changed; true only
		// when exactly one row matched.
		String select = "restaurant_schedule_id=?";
		int result = database.update(
				"restaurants_closing_hours", values, select,
				new String[] { String.valueOf(resScheduleModel.getId()) });
		if (result == 1) {
			return true;
		} else
			return false;
	}

	/**
	 * Always returns true, because execSQL reports failure by throwing instead of by a count.
	 */
	public boolean removeAll() {
		database.execSQL("delete from restaurants_closing_hours");
		return true;
	}
}
