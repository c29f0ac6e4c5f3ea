/*
 * Keeps facility records in the facilities table: an id taken from the model, a name, a status, a
 * deleted flag and a timestamp. Every method shares the writable database opened in the
 * constructor. close releases the helper and sets that handle to null, so it must be the last call
 * made on an instance. insertAll upserts a batch in one transaction, findMaxTimestamp returns the
 * newest row, and updateTimestamp stamps every row at once.
 */
package com.ralbedor.burgerking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralbedor.burgerking.model.FacilitiesModel;
import com.ralbedor.burgerking.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;

public class FacilitiesDatasource {

	private SQLiteOpenHelper helper;
	SQLiteDatabase database;
	Context context;
	private static final String TAG = FacilitiesDatasource.class
			.getCanonicalName();

	// Database fields
	private static final String[] allColumns = {
			"facility_id",
			"facility_name",
			"timestamp",
			"facility_is_deleted",
			"facility_status"
	};

	public FacilitiesDatasource(Context context) {
		helper = BurgerKingDBOpenHelper.getInstance(context);
		this.context = context;
		database = helper.getWritableDatabase();
	}
	
	/**
	 * Closes through the helper, not the database handle. Afterwards database is null, so any
	 * other method called on this instance throws NullPointerException.
	 */
	public void close() {
		helper.close();
		this.database = null;
		Log.d(TAG, "Database close...!");
	}

	/**
	 * The facility id is written from the model. If that column is a key, a second add with the
	 * same id fails; the failure is only reported through ExceptionHelper, and the model is
	 * returned either way.
	 */
	public FacilitiesModel add(FacilitiesModel obj) {
		// Write to data base
		ContentValues values = new ContentValues();
		values.put("facility_id",
				obj.getId());
		values.put("facility_name",
				obj.getName());
		values.put("timestamp",
				obj.getDatetimeUpdated());
		values.put("facility_status",
				obj.getStatus());
		values.put(
				"facility_is_deleted",
				obj.getIsDeleted());

		try {
			database.insertOrThrow(
					"facilities", null, values);
		} catch (SQLException ex) {
			ExceptionHelper.sendException(this, ex);
		}

		return obj;
	}

	/**
	 * Upserts in one transaction: a row skipped by CONFLICT_IGNORE is updated by facility_id
	 * instead. For example, if facility 5 is already stored, its row is rewritten rather than the
	 * batch failing. One ContentValues is reused, which works because all five keys are put again
	 * on every pass.
	 */
	public void insertAll(ArrayList<FacilitiesModel> objs) {
		database.beginTransaction();
		try {

			ContentValues values = new ContentValues();

			for (FacilitiesModel obj : objs) {
				values.put("facility_id",
						obj.getId());
				values.put("facility_name",
						obj.getName());
				values.put(
						"timestamp",
						obj.getDatetimeUpdated());
				values.put(
						"facility_status",
						obj.getStatus());
				values.put(
						"facility_is_deleted",
						obj.getIsDeleted());

				// Write to data base

				long recId = database.insertWithOnConflict(
						"facilities", null,
						values, SQLiteDatabase.CONFLICT_IGNORE);
				if (recId == -1) { // Yes..! We already have the rec
					database.update(
							"facilities",
							values,
							"facility_id"
									+ "=?", new String[] { obj.getId() });
				}
			}
			// This line runs only if every row went through; otherwise endTransaction rolls back
			// the whole batch.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}

	public List<FacilitiesModel> findAll() {
		List<FacilitiesModel> objs = new ArrayList<FacilitiesModel>();

		Cursor cursor = database.query(
				"facilities", allColumns, null,
				null, null, null, null);

		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				FacilitiesModel obj = new FacilitiesModel();
				// The integer id comes back as text, so 12 becomes "12"; the other columns are
				// read as the strings that are stored.
				obj.setId(cursor
						.getInt(cursor
								.getColumnIndex("facility_id"))
						+ "");
				obj.setName(cursor
						.getString(cursor
								.getColumnIndex("facility_name")));
				obj.setDatetimeUpdated(cursor
						.getString(cursor
								.getColumnIndex("timestamp")));
				obj.setStatus(cursor
						.getString(cursor
								.getColumnIndex("facility_status")));
				obj.setIsDeleted(cursor
						.getString(cursor
								.getColumnIndex("facility_is_deleted")));

				objs.add(obj);
			}

		}

		cursor.close();

		return objs;
	}

	public FacilitiesModel findFacilitiesById(String id) {
		Cursor cursor = null;
		FacilitiesModel obj = null;
		String where = "facility_id" + "=?";

		try {
			cursor = database.query(
					"facilities", allColumns,
					where, new String[] { String.valueOf(id) }, null, null, null);

			if (cursor.getCount() > 0) {
				obj = new FacilitiesModel();
				// Every matching row writes into the same model, so with several matches the last
				// one wins; with no match the result is null.
				while (cursor.moveToNext()) {
					obj.setId(cursor
							.getInt(cursor
									.getColumnIndex("facility_id"))
							+ "");
					obj.setName(cursor
							.getString(cursor
									.getColumnIndex("facility_name")));
					obj.setDatetimeUpdated(cursor
							.getString(cursor
									.getColumnIndex("timestamp")));
					obj.setStatus(cursor
							.getString(cursor
									.getColumnIndex("facility_status")));
					obj.setIsDeleted(cursor
							.getString(cursor
									.getColumnIndex("facility_is_deleted")));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return obj;

	}

	public boolean remove(FacilitiesModel obj) {
		boolean result = false;
		String where = "facility_id" + "=?";

		if (database.delete("facilities",
				where, new String[] { String.valueOf(obj.getId()) }) == 1)
			result = true;
		return result;
	}

	public FacilitiesModel findMaxTimestamp() {
		FacilitiesModel obj = null;
		Cursor cursor = null;

		// Selects the rows whose timestamp equals the table maximum. With ties, the last row read
		// wins, and an empty table gives null.
		cursor = database.query(
				"facilities",
				allColumns,
				"timestamp=(SELECT MAX(timestamp)from facilities)", null, null, null, null);
		if (cursor.getCount() > 0) {
			obj = new FacilitiesModel();
			while (cursor.moveToNext()) {
				obj.setId(cursor
						.getInt(cursor
								.getColumnIndex("facility_id"))
						+ "");
				obj.setName(cursor
						.getString(cursor
								.getColumnIndex("facility_name")));
				obj.setDatetimeUpdated(cursor
						.getString(cursor
								.getColumnIndex("timestamp")));
				obj.setStatus(cursor
						.getString(cursor
								.getColumnIndex("facility_status")));
				obj.setIsDeleted(cursor
						.getString(cursor
								.getColumnIndex("facility_is_deleted")));

			}
		}
		cursor.close();

		return obj;

	}

	/**
	 * facility_id is only the match key and is not among the updated columns; true only when
	 * exactly one row changed.
	 */
	public boolean update(FacilitiesModel obj) {
		boolean result = false;

		ContentValues values = new ContentValues();
		values.put("facility_name",
				obj.getName());
		values.put("timestamp",
				obj.getDatetimeUpdated());
		values.put("facility_status",
				obj.getStatus());
		values.put(
				"facility_is_deleted",
				obj.getIsDeleted());

		String where = "facility_id" + "=?";

		if (database
				.update("facilities", values,
						where, new String[] { String.valueOf(obj.getId()) }) == (1))
			result = true;

		return result;
	}

	public boolean updateTimestamp(String time) {
		boolean result = false;

		ContentValues values = new ContentValues();
		values.put("timestamp",
				time);

		// There is no where clause, so every row gets the new time, but the result is true only
		// when the table holds exactly one row. With three rows, all three are stamped and false
		// is returned.
		if (database
				.update("facilities", values,
						null, null) == (1))
			result = true;

		return result;
	}

	public boolean removeAll() {
		// Clears the table with raw SQL and reports true without checking anything.
		database.execSQL("delete from "
				+ "facilities");
		return true;
	}
}
