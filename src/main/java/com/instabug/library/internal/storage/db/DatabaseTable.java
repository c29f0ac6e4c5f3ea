/*
 * Base for single SQLite tables: subclasses supply the table name, and the shared database handle
 * serves inserts, plus updates and deletes matched on the _ID column.
 */
package com.instabug.library.internal.storage.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseTable {

	protected SQLiteDatabase database ;

	public DatabaseTable(SQLiteDatabase database) {

		this.database = database ;

	}

	protected abstract String getTableName();

	/**
	 * Returns the new row id, or -1 when SQLite reports an insert error.
	 */
	public final long insert(ContentValues cv) {

		return database.insert(getTableName(), null, cv);

	}

	public final void update(ContentValues cv, long id) throws DatabaseException {
		database.update(getTableName(), cv, "_ID = " + id, null);
	}

	public final void delete(long rowId) throws DatabaseException {
		database.delete(getTableName(), "_ID = " + rowId, null);
	}
}
