/*
 * Links restaurants to facilities as pairs of ids in the restaurant_facilities table, read and
 * written as RestaurantFacilitiesModel objects. The constructor opens a writable database kept in
 * a field that every method uses until close() nulls it. insertAll() writes a batch in one
 * transaction. findAll() and remove() read or drop pairs, with remove() acting on every facility
 * of a restaurant at once.
 */
package com.ralbedor.burgerking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralbedor.burgerking.model.RestaurantFacilitiesModel;
import com.ralbedor.burgerking.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;

//CRUD Database operations
public class RestaurantFacilitiesDatasource {
	// Database fields
	SQLiteDatabase database;
	SQLiteOpenHelper helper;
	Context context;
	private static final String LOGTAG = RestaurantFacilitiesDatasource.class
			.getCanonicalName();
	/**
	 * Only the two id columns are read, with no row id, so rows are found by restaurant id, or by
	 * restaurant and facility id together.
	 */
	private static final String[] allColumns = {
			"restaurant_facilities_restaurant_id",
			"restaurant_facilities_facilities_id" };

	/**
	 * Opens the writable database once, here, for every later call on this instance.
	 */
	public RestaurantFacilitiesDatasource(Context context) {
		helper = BurgerKingDBOpenHelper.getInstance(context);
		this.context = context;
		database = helper.getWritableDatabase();
	}

	/**
	 * After this the database field is null and any further call on this instance throws
	 * NullPointerException.
	 */
	public void close() {
		helper.close();
		database = null;
		Log.d(LOGTAG, "Database close...!");

	}

	/**
	 * A failed insert is handed to ExceptionHelper instead of being thrown, and the model is
	 * returned unchanged either way.
	 */
	public RestaurantFacilitiesModel add(
			RestaurantFacilitiesModel restaurantFacilitiesModel) {
		ContentValues values = new ContentValues();
		values.put("restaurant_facilities_restaurant_id",
				restaurantFacilitiesModel.getRestaurantId());
		values.put("restaurant_facilities_facilities_id",
				restaurantFacilitiesModel.getFacilitesId());
		try {
			database.insertOrThrow(
					"restaurant_facilities", null, values);
		} catch (SQLException e) {
			ExceptionHelper.sendException(this, e);
		}
		return restaurantFacilitiesModel;
	}

	/**
	 * The batch runs in one transaction; if anything throws, endTransaction() discards every pair
	 * written so far.
	 */
	public void insertAll(ArrayList<RestaurantFacilitiesModel> restaurantFacilitiesModels) {

		database.beginTransaction();

		try {
			// Reused for each model; both keys are overwritten on every pass, so no id carries
			// over.
			ContentValues values = new ContentValues();
			for (RestaurantFacilitiesModel restaurantFacilitiesModel : restaurantFacilitiesModels) {
				values.put(
						"restaurant_facilities_restaurant_id",
						restaurantFacilitiesModel.getRestaurantId());
				values.put(
						"restaurant_facilities_facilities_id",
						restaurantFacilitiesModel.getFacilitesId());

				// Update the existing row when the insert is ignored
				long id = database
						.insertWithOnConflict(
								"restaurant_facilities",
								null, values, SQLiteDatabase.CONFLICT_IGNORE);
				// On an ignored insert, only the restaurant's row with this facility id is
				// rewritten, so its other facilities stay.
				if (id == -1) {
					// Since the values written equal the match keys, the update leaves the matched
					// row's two ids as they were.
					database.update(
							"restaurant_facilities",
							values,
							"restaurant_facilities_restaurant_id=? AND restaurant_facilities_facilities_id=?",
							new String[] { restaurantFacilitiesModel
											.getRestaurantId(), restaurantFacilitiesModel.getFacilitesId() });

				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * Returns null, not an empty list, when the table has no rows. Both ids are read with getInt
	 * and turned back into text, so a stored 15 comes back as "15".
	 */
	public List<RestaurantFacilitiesModel> findAll() {
		Cursor cursor = database.query(
				"restaurant_facilities", allColumns, null,
				null, null, null, null);
		List<RestaurantFacilitiesModel> restaurantFacilitiesList = null;
		if (cursor.getCount() > 0) {
			restaurantFacilitiesList = new ArrayList<RestaurantFacilitiesModel>();
			while (cursor.moveToNext()) {
				RestaurantFacilitiesModel restaurantFacilitiesModel = new RestaurantFacilitiesModel();
				restaurantFacilitiesModel
						.setFacilitesId(""
								+ cursor.getInt(cursor
										.getColumnIndex("restaurant_facilities_facilities_id")));
				restaurantFacilitiesModel
						.setRestaurantId(""
								+ cursor.getInt(cursor
										.getColumnIndex("restaurant_facilities_restaurant_id")));
				restaurantFacilitiesList.add(restaurantFacilitiesModel);
			}
		}
		cursor.close();
		return restaurantFacilitiesList;

	}

	/**
	 * True when at least one facility row of the restaurant was deleted.
	 */
	public boolean remove(String restaurant_id) {
		// A restaurant with three facilities loses all three rows and the call returns true; a
		// restaurant with none returns false.
		String select = "restaurant_facilities_restaurant_id=?";
		int result = database.delete(
				"restaurant_facilities", select,
				new String[] { String.valueOf(restaurant_id) });
		if (result > 0) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns true whenever execSQL does not throw; no row count is reported.
	 */
	public boolean removeAll() {
		database.execSQL("delete from restaurant_facilities");
		return true;
	}
}
