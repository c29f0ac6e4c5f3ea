/*
 * Stores the links between products and categories in products_categories, one row per pair of
 * product id and category id. Bulk loads upsert on that pair. Reads through findAll and
 * findByProductId only return rows whose country_status is 'active'. The removes and update each
 * match on a single column, so a product linked to several categories touches all of its rows, yet
 * true is reported only when exactly one row was affected.
 */
package com.ralbedor.burgerking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralbedor.burgerking.model.ProductsCategory;
import com.ralbedor.burgerking.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;

public class ProductsCategoriesDatasource {

	SQLiteOpenHelper helper;
	SQLiteDatabase database;
	Context context;
	private static final String TAG = ProductsCategoriesDatasource.class.getCanonicalName();

	// Database fields
	private static final String[] allColumns = { "product_id",
			"category_id"
	};

	public ProductsCategoriesDatasource(Context context) {
		helper = BurgerKingDBOpenHelper.getInstance(context);
		this.context = context;
		database = helper.getWritableDatabase();
	}
	
	/**
	 * Closes only while the handle is still open; afterwards database is null, so other methods on
	 * this instance can no longer be used.
	 */
	public void close() {
		if (database.isOpen()){
			helper.close();
			this.database = null;
			Log.d(TAG, "Database close...!");
		}
   }


	/**
	 * An insert error goes to ExceptionHelper, and the argument is returned whether or not the row
	 * was stored.
	 */
	public ProductsCategory add(ProductsCategory obj) {
		// Write to data base
		ContentValues values = new ContentValues();
		values.put("product_id", obj.getProductId());
		values.put("category_id", obj.getCategoryId());

		try {
			database.insertOrThrow(
					"products_categories", null,
					values);
		} catch (SQLException ex) {
			ExceptionHelper.sendException(this, ex);
		}

		return obj;
	}

	/**
	 * One ContentValues is reused, and both keys are overwritten on every pass.
	 */
	public void insertAll(ArrayList<ProductsCategory> objs) {
		database.beginTransaction();
		try {

			ContentValues values = new ContentValues();

			for (ProductsCategory obj : objs) {
				values.put("product_id", obj.getProductId());
				values.put("category_id", obj.getCategoryId());

				// Write to data base
				long recId = database.insertWithOnConflict(
						"products_categories",
						null, values, SQLiteDatabase.CONFLICT_IGNORE);
				// A conflicting pair updates the row where both ids match, which writes back the
				// same two values, so the batch goes on instead of failing.
				if (recId == -1) { // Yes..! We already have the rec
					database.update("products_categories",
							values,
							"product_id"
									+ "=? AND "
									+ "category_id"
									+ "=?",
							new String[] { obj.getProductId(), obj.getCategoryId() });
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}

	public List<ProductsCategory> findAll() {
		List<ProductsCategory> objs = new ArrayList<ProductsCategory>();

		// The filter uses country_status, which is not among the columns that come back.
		Cursor cursor = database.query(
				"products_categories", allColumns,
				"country_status='active'", null,
				null, null, null);

		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ProductsCategory obj = new ProductsCategory();
				// The product id is read as an integer and turned into text, while the category id
				// keeps its stored string form.
				obj.setProductId(cursor.getInt(cursor
						.getColumnIndex("product_id")) + "");
				obj.setCategoryId(cursor.getString(cursor
						.getColumnIndex("category_id")));

				objs.add(obj);
			}
		}
		cursor.close();
		return objs;
	}

	public ProductsCategory findByProductId(String productId) {
		ProductsCategory obj = null;
		Cursor cursor = null;
		String whereClause = "product_id" + "=? AND "
				+ "country_status='active'";

		try {
			cursor = database.query(
					"products_categories", allColumns, whereClause, new String[] { String.valueOf(productId) },
					null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				obj = new ProductsCategory();

				// If a product has several active categories, each row overwrites the same model,
				// so only the last category read is kept; with no active match the result is null.
				while (cursor.moveToNext()) {
					obj.setProductId(cursor.getInt(cursor
							.getColumnIndex("product_id")) + "");
					obj.setCategoryId(cursor.getString(cursor
							.getColumnIndex("category_id")));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return obj;

	}

	public boolean removeByProductId(String productId) {
		boolean result = false;
		String where = "product_id" + "=?";

		// True only when exactly one row was deleted: a product in two categories loses both rows,
		// yet false is returned.
		if (database.delete("products_categories", where, new String[] { String.valueOf(productId) }) == 1)
			result = true;
		return result;
	}

	public boolean removeByCategoryId(String categoryId) {
		boolean result = false;
		String where = "category_id" + "=?";

		// The same rule holds for a category shared by several products: all its rows are deleted,
		// but true comes only from a single match.
		if (database.delete("products_categories", where, new String[] { String.valueOf(categoryId) }) == 1)
			result = true;
		return result;
	}

	public ProductsCategory findMaxTimestamp() {
		ProductsCategory obj = null;
		Cursor cursor = null;
		// Keeps the rows with the largest timestamp; with ties the last row read wins, and an
		// empty table gives null.
		cursor = database.query(
				"products_categories", allColumns,
				"timestamp=(SELECT MAX(timestamp)from products_categories)",
				null, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			obj = new ProductsCategory();
			while (cursor.moveToNext()) {
				obj.setProductId(cursor.getInt(cursor
						.getColumnIndex("product_id")) + "");
				obj.setCategoryId(cursor.getString(cursor
						.getColumnIndex("category_id")));

			}
		}
		cursor.close();

		return obj;

	}

	public boolean update(ProductsCategory productsCategory) {
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put("product_id",
				productsCategory.getProductId());
		values.put("category_id",
				productsCategory.getCategoryId());

		String where = "product_id"
				+ "=?";

		// Matches on product_id alone. If product 4 is in categories 1 and 2, updating it to
		// category 3 turns both rows into (4, 3) and returns false.
		if (database
				.update("products_categories", values,
						where, new String[] { String.valueOf(productsCategory.getProductId()) }) == (1))
			result = true;

		return result;
	}

	public boolean updateTimestamp(String time) {
		boolean result = false;

		ContentValues values = new ContentValues();
		values.put("timestamp",
				   time);

		// There is no where clause, so every row is stamped, but true comes back only when the
		// table has exactly one row.
		if (database
				.update("products_categories", values,
						null, null) == (1))
			result = true;

		return result;
	}

	public boolean removeAll() {
		// Clears every link and reports true without checking anything.
		database.execSQL("delete from "
				+ "products_categories");
		return true;
	}

}
