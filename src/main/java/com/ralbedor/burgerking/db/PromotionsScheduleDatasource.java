/*
 * Stores and reads coupon schedule rows in the promotions_schedule SQLite table, mapping each row
 * to a CouponScheduleModel. The model's day goes to the name column and its coupon id goes to the
 * coupon column. The constructor opens a writable database and keeps it in a field that every
 * other method uses, so all calls must come before close(). Writes go in one row at a time through
 * add() and update(), or as a batch through insertAll(), which falls back to an update keyed by
 * coupon id. Reads rebuild models from the columns in allColumns.
 */
package com.ralbedor.burgerking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralbedor.burgerking.model.CouponScheduleModel;
import com.ralbedor.burgerking.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;

//CRUD Database operations
public class PromotionsScheduleDatasource {
	// Database fields
	SQLiteDatabase database;
	SQLiteOpenHelper helper;
	Context context;
	private static final String TAG = PromotionsScheduleDatasource.class
			.getCanonicalName();
	/**
	 * Columns read by every query; the row id is read back but never written, since add(),
	 * insertAll() and update() put only the name and coupon columns.
	 */
	private static final String[] allColumns = { "promotion_schedule_id",
			"promotion_schedule_name",
			"promotion_schedule_coupoon_id" };

	/**
	 * The database is opened here, so a failure to open surfaces at construction rather than on
	 * the first query.
	 */
	public PromotionsScheduleDatasource(Context context) {
		helper = BurgerKingDBOpenHelper.getInstance(context);
		this.context = context;
		database = helper.getWritableDatabase();
	}

	/**
	 * After this the database field is null, so any later call on this instance throws
	 * NullPointerException; a new instance is needed to use the table again.
	 */
	public void close() {
		helper.close();
		database = null;
		Log.d(TAG, "Database close...!");

	}

	/**
	 * A failed insert throws SQLException, which goes to ExceptionHelper instead of the caller;
	 * the same model is returned either way, and the new row id is not set on it.
	 */
	public CouponScheduleModel add(CouponScheduleModel promotion_scheduleModel) {
		ContentValues values = new ContentValues();
		values.put("promotion_schedule_name",
				promotion_scheduleModel.getDay());
		values.put("promotion_schedule_coupoon_id",
				promotion_scheduleModel.getCouponId());

		try {
			database.insertOrThrow("promotions_schedule",
					null, values);
		} catch (SQLException e) {
			ExceptionHelper.sendException(this, e);
		}
		return promotion_scheduleModel;
	}

	/**
	 * All models are written in one transaction, so if anything throws, endTransaction() rolls the
	 * whole batch back; an empty list commits nothing.
	 */
	public void insertAll(ArrayList<CouponScheduleModel> promotion_scheduleModels) {

		database.beginTransaction();

		try {
			// One ContentValues is reused for every model; this works only because both keys are
			// put again on each pass, so no value carries over from the previous model.
			ContentValues values = new ContentValues();
			for (CouponScheduleModel promotion_scheduleModel : promotion_scheduleModels) {
				values.put("promotion_schedule_name",
						promotion_scheduleModel.getDay());
				values.put("promotion_schedule_coupoon_id",
						promotion_scheduleModel.getCouponId());

				// Update the existing row when the insert is ignored
				long id = database.insertWithOnConflict(
						"promotions_schedule",
						null,
						values,
						SQLiteDatabase.CONFLICT_IGNORE);
				// insertWithOnConflict returns -1 when the conflict was ignored; every row whose
				// coupon column matches is then given this model's day, so several rows sharing
				// that coupon id are all rewritten.
				if (id == -1) {
					database.update(
							"promotions_schedule",
							values,
							"promotion_schedule_coupoon_id=?",
							new String[] { promotion_scheduleModel
											.getCouponId() });

				}
			}
			// Without this mark, endTransaction() would roll back every row written above.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * Returns every row as a new model, or an empty list when the table is empty; the row id is
	 * read as an int and turned into text, so 7 becomes "7".
	 */
	public List<CouponScheduleModel> findAll() {

		List<CouponScheduleModel> promotion_scheduleList = new ArrayList<CouponScheduleModel>();
		Cursor cursor = database.query(
				"promotions_schedule", allColumns, null,
				null, null, null, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				CouponScheduleModel c = new CouponScheduleModel();
				c.setId("" + cursor.getInt(cursor
						.getColumnIndex("promotion_schedule_id")));
				c.setDay(cursor.getString(cursor
						.getColumnIndex("promotion_schedule_name")));
				c.setCouponId(cursor.getString(cursor
						.getColumnIndex("promotion_schedule_coupoon_id")));
				promotion_scheduleList.add(c);
			}
		}
		cursor.close();
		return promotion_scheduleList;

	}

	/**
	 * Looks up by coupon id, not by row id. Each matching row overwrites the same model, so the
	 * last row read wins, and null is returned when none match. The finally block closes the
	 * cursor even if the query or a read throws.
	 */
	public CouponScheduleModel findCouponScheduleById(String id) {
		String select = "promotion_schedule_coupoon_id=?";
		Cursor cursor = null;
		CouponScheduleModel promotion_scheduleModel = null;
		try {
			cursor = database.query("promotions_schedule",
					allColumns, select, new String[] { String.valueOf(id) },
					null, null, null);
			if (cursor.getCount() > 0) {
				promotion_scheduleModel = new CouponScheduleModel();
				while (cursor.moveToNext()) {

					promotion_scheduleModel.setId(""
							+ cursor.getInt(cursor
									.getColumnIndex("promotion_schedule_id")));
					promotion_scheduleModel
							.setDay(cursor.getString(cursor
									.getColumnIndex("promotion_schedule_name")));
					promotion_scheduleModel
							.setCouponId(cursor.getString(cursor
									.getColumnIndex("promotion_schedule_coupoon_id")));

				}

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return promotion_scheduleModel;

	}

	/**
	 * Deletes by coupon id and reports true only when exactly one row went; two rows deleted under
	 * the same coupon id give false even though both are gone.
	 */
	public boolean remove(String promotionScheduleId) {
		String select = "promotion_schedule_coupoon_id=?";
		int result = database.delete(
				"promotions_schedule", select,
				new String[] { String.valueOf(promotionScheduleId) });
		if (result == 1) {
			return true;
		} else
			return false;
	}

	/**
	 * Selects the rows whose timestamp equals the table's largest; if several tie, each overwrites
	 * the same model and the last one read is returned, and null comes back when the table is
	 * empty. The timestamp is not in allColumns, so it is not copied into the model.
	 */
	public CouponScheduleModel findMaxTimestamp() {
		String select = "timestamp=(SELECT MAX(timestamp)from promotions_schedule)";
		Cursor cursor = database.query(
				"promotions_schedule", allColumns, select,
				null, null, null, null);
		CouponScheduleModel promotion_scheduleModel = null;

		if (cursor.getCount() > 0) {
			promotion_scheduleModel = new CouponScheduleModel();
			while (cursor.moveToNext()) {

				promotion_scheduleModel.setId(""
						+ cursor.getInt(cursor
								.getColumnIndex("promotion_schedule_id")));
				promotion_scheduleModel
						.setDay(cursor.getString(cursor
								.getColumnIndex("promotion_schedule_name")));
				promotion_scheduleModel
						.setCouponId(cursor.getString(cursor
								.getColumnIndex("promotion_schedule_coupoon_id")));

			}
		}

		cursor.close();

		return promotion_scheduleModel;
	}

	/**
	 * The row is found by getId() in the row id column; getCouponId() is the new value written.
	 */
	public boolean update(CouponScheduleModel promotion_scheduleModel) {
		ContentValues values = new ContentValues();

		values.put("promotion_schedule_name",
				promotion_scheduleModel.getDay());
		values.put("promotion_schedule_coupoon_id",
				promotion_scheduleModel.getCouponId());
		// True only when exactly one row matched the row id; zero matches return false and change
		// nothing.
		String select = "promotion_schedule_id=?";
		int result = database.update("promotions_schedule",
				values, select,
				new String[] { String.valueOf(promotion_scheduleModel.getId()) });
		if (result == 1) {
			return true;
		} else
			return false;
	}

	/**
	 * execSQL throws on failure, so this returns true whenever it returns at all, without telling
	 * how many rows were removed.
	 */
	public boolean removeAll() {
		database.execSQL("delete from promotions_schedule");
		return true;
	}
}
