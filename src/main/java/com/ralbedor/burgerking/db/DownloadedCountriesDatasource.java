/*
 * Adds, looks up and removes country ids in the selected_countries table and hands them back as
 * text. Every method uses the writable database opened in the constructor. findLeastRecentCountry
 * returns the country with the smallest seleted_countries_id, and remove deletes rows by country
 * id, so the two can be used together to drop that entry.
 */
package com.ralbedor.burgerking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbedor.burgerking.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadedCountriesDatasource {
	SQLiteOpenHelper helper;
	SQLiteDatabase database;
	Context context;
	private static final String LOGTAG = DownloadedCountriesDatasource.class.getCanonicalName();

	// Database fields
	private static final String[] allColumns = {
			"seleted_countries_id",
			"seleted_countries_country_id"

	};

	public DownloadedCountriesDatasource(Context context) {
		helper = BurgerKingDBOpenHelper.getInstance(context);
		this.database = helper.getWritableDatabase();
		this.context = context;
	}

	/**
	 * Returns the new row id, or -1 when the insert throws; the exception goes to ExceptionHelper
	 * instead of the caller.
	 */
	public long add(String countryId){
		ContentValues values = new ContentValues();
		long status = -1;
		values.put(
				"seleted_countries_country_id",
				countryId);

		try {
			status = database.insertOrThrow(
					"selected_countries", null,
					values);
		} catch (SQLException ex) {
			ExceptionHelper.sendException(this, ex);

			return status;
		}

		return status;
	}

	/**
	 * Returns null, not an empty list, when the table has no rows, so callers must check for null.
	 */
	public List<String> findAll() {
		Cursor cursor = database.query(
				"selected_countries", allColumns, null,
				null, null, null, null);

		List<String> objs = null;

		if (cursor.getCount() > 0) {
			objs = new ArrayList<String>();

			while (cursor.moveToNext()) {

				// The value is read with getInt and turned back into text, so it always comes back
				// in plain integer form.
				String obj = cursor.getInt(cursor
						.getColumnIndex("seleted_countries_country_id")) + "";
				objs.add(obj);
			}
		}

		cursor.close();

		return objs;
	}

	public String findCountryById(String id) {
		String obj = null;
		Cursor cursor = null;
		String whereClause = "seleted_countries_country_id"
				+ "=?";

		try {
			cursor = database.query(
					"selected_countries", allColumns,
					whereClause, new String[] { String.valueOf(id) }, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					obj = cursor.getInt(cursor
							.getColumnIndex("seleted_countries_country_id"))
							+ "";
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return obj;

	}

	public String findLeastRecentCountry() {
		String obj = null;
		Cursor cursor = null;
		// The limit is carried inside the orderBy argument, so the query returns at most one row:
		// the one with the smallest seleted_countries_id.
		String limit = "seleted_countries_id" +" ASC Limit 1";


		try {
			cursor = database.query(
					"selected_countries", allColumns,
					null, null, null, null, limit);

			if (cursor != null && cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					obj = cursor.getInt(cursor
							.getColumnIndex("seleted_countries_country_id"))
							+ "";
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return obj;



	}

	public boolean remove(String id){

		boolean result = false;
		String where ="seleted_countries_country_id"+ "=?";

		// True only when exactly one row with this country id was deleted; no match, or duplicates
		// that are all deleted, give false.
		if(database.delete("selected_countries", where, new String[] { String.valueOf(id) })==(1))
			result = true;
		return result;
	}

	public boolean removeAll() {
		database.execSQL("delete from "+ "selected_countries");
		return true;
	}
}
