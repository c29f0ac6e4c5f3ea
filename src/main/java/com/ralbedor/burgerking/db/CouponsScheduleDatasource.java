/*
 * Stores and reads coupon schedule rows in the coupons_schedule table, turning each row into a
 * CouponScheduleModel with an id, a day and a coupon id. The constructor opens a writable database
 * once, and every method uses that shared handle. Single rows go through add or update, batches go
 * through insertAll in one transaction, and reads build each model column by column from a cursor.
 */
package com.ralbedor.burgerking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbedor.burgerking.model.CouponScheduleModel;
import com.ralbedor.burgerking.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;

public class CouponsScheduleDatasource {

	SQLiteOpenHelper helper;
	SQLiteDatabase database;
	Context context;
	private static final String TAG = CouponsScheduleDatasource.class.getCanonicalName();

	// Database fields
	private static final String[] allColumns = { "coupon_schedule_id",
			"coupon_schedule_name",
			"coupon_schedule_coupoon_id"
	};

	public CouponsScheduleDatasource(Context context) {
		helper = BurgerKingDBOpenHelper.getInstance(context);
		this.context = context;
		database = helper.getWritableDatabase();
	}

	/**
	 * The row id is chosen by the database and is not copied back, so the model comes back as it
	 * was passed in. An insert error goes to ExceptionHelper and is not rethrown, so the caller
	 * cannot tell failure from success.
	 */
	public CouponScheduleModel add(CouponScheduleModel obj) {
		// Write to data base
		ContentValues values = new ContentValues();
		values.put(
				"coupon_schedule_name",
				obj.getDay());
		values.put(
				"coupon_schedule_coupoon_id",
				obj.getCouponId());

		try {
			database.insertOrThrow(
					"coupons_schedule", null,
					values);
		} catch (SQLException ex) {
			ExceptionHelper.sendException(this, ex);
		}

		return obj;
	}

	/**
	 * Upserts the batch in one transaction. One ContentValues is reused, which works because every
	 * pass puts the same two keys and so overwrites the previous row's values.
	 */
	public void insertAll(ArrayList<CouponScheduleModel> objs) {
		database.beginTransaction();
		try {

			ContentValues values = new ContentValues();

			for (CouponScheduleModel obj : objs) {
				values.put(
						"coupon_schedule_name",
						obj.getDay());
				values.put(
						"coupon_schedule_coupoon_id",
						obj.getCouponId());

				// Write to data base

				long recId = database.insertWithOnConflict(
						"coupons_schedule",
						null, values, SQLiteDatabase.CONFLICT_IGNORE);
				// insertWithOnConflict returns -1 when CONFLICT_IGNORE skipped the row on a
				// constraint conflict; such a row then updates the rows that have the same coupon
				// id.
				if (recId == -1) { // Yes..! We already have the rec
					database.update("coupons_schedule",
							values,
							"coupon_schedule_coupoon_id"
									+ "=?",
							new String[] { obj.getCouponId() });
				}
			}
			// This line runs only if the whole loop finished without an exception; otherwise
			// endTransaction rolls back the entire batch.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}

	public List<CouponScheduleModel> findAll() {
		List<CouponScheduleModel> objs = new ArrayList<CouponScheduleModel>();

		Cursor cursor = database.query(
				"coupons_schedule", allColumns, null, null, null,
				null, null);

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				CouponScheduleModel obj = new CouponScheduleModel();
				// The integer id is turned into text by appending an empty string, so 7 becomes
				// "7".
				obj.setId(cursor.getInt(cursor
						.getColumnIndex("coupon_schedule_id")) + "");
				obj.setDay(cursor.getString(cursor
						.getColumnIndex("coupon_schedule_name")));
				obj.setCouponId(cursor.getString(cursor
						.getColumnIndex("coupon_schedule_coupoon_id")));

				objs.add(obj);
			}
		}
		cursor.close();
		return objs;
	}

	public CouponScheduleModel findCouponScheduleById(String id) {
		CouponScheduleModel obj = null;
		Cursor cursor = null;
		String whereClause = "coupon_schedule_id" + "=?";

		try {
			cursor = database.query(
					"coupons_schedule", allColumns, whereClause, new String[] { String.valueOf(id) },
					null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				obj = new CouponScheduleModel();

				// Every matching row writes into the same model, so the last row wins; with no
				// match the result stays null.
				while (cursor.moveToNext()) {
					obj.setId(cursor.getInt(cursor
							.getColumnIndex("coupon_schedule_id")) + "");
					obj.setDay(cursor.getString(cursor
							.getColumnIndex("coupon_schedule_name")));
					obj.setCouponId(cursor.getString(cursor
							.getColumnIndex("coupon_schedule_coupoon_id")));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return obj;

	}

	public boolean remove(String couponId) {
		boolean result = false;
		String where = "coupon_schedule_coupoon_id" + "=?";

		// True only when exactly one row was deleted: if a coupon has two schedule rows, both are
		// deleted but false is returned.
		if (database.delete("coupons_schedule", where, new String[] { String.valueOf(couponId) }) == 1)
			result = true;
		return result;
	}

	public CouponScheduleModel findMaxTimestamp() {
		CouponScheduleModel obj = null;
		Cursor cursor = null;
		// The subquery keeps the rows whose timestamp equals the table maximum. With ties, the
		// last row read wins, and an empty table gives null.
		cursor = database.query(
				"coupons_schedule", allColumns,
				"timestamp=(SELECT MAX(timestamp)from coupons_schedule)",
				null, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			obj = new CouponScheduleModel();
			while (cursor.moveToNext()) {
				obj.setId(cursor.getInt(cursor
						.getColumnIndex("coupon_schedule_id")) + "");
				obj.setDay(cursor.getString(cursor
						.getColumnIndex("coupon_schedule_name")));
				obj.setCouponId(cursor.getString(cursor
						.getColumnIndex("coupon_schedule_coupoon_id")));

			}
		}
		cursor.close();

		return obj;

	}

	public boolean update(CouponScheduleModel schedule) {
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put(
				"coupon_schedule_name",
				schedule.getDay());
		values.put(
				"coupon_schedule_coupoon_id",
				schedule.getCouponId());

		String where = "coupon_schedule_id" + "=?";

		// Matches on the row id, not the coupon id; true only when exactly one row changed.
		if (database
				.update(
						"coupons_schedule", values,
						where, new String[] { String.valueOf(schedule.getId()) }) == (1))
			result = true;

		return result;
	}

	public boolean removeAll() {
		// Deletes every row; it returns true without checking a count.
		database.execSQL("delete from "
				+ "coupons_schedule");
		return true;
	}

}
