// Stand-in for Instabug's local issue cache: bug reports kept in the SQLite table "issues" of the
// given database, through the SDK's own DatabaseTable (rows keyed on _ID = the report's id).
package com.instabug.library.internal.storage;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.instabug.library.internal.storage.db.DatabaseException;
import com.instabug.library.internal.storage.db.DatabaseTable;
import com.instabug.library.model.BugReport;

public class IssueCache extends DatabaseTable {

	public IssueCache(SQLiteDatabase database) {
		super(database);
		database.execSQL("CREATE TABLE IF NOT EXISTS issues (_ID INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT)");
	}

	@Override
	protected String getTableName() {
		return "issues";
	}

	/** Stores the report and gives it its row id; a rejected row throws DatabaseException. */
	public long insert(BugReport report) throws DatabaseException {
		long id = insert(values(report));
		if (id == -1) {
			throw new DatabaseException();
		}
		report.setId(id);
		return id;
	}

	/** False when the report is not stored. */
	public boolean update(BugReport report) throws DatabaseException {
		if (!isStored(report)) {
			return false;
		}
		update(values(report), report.getId());
		return true;
	}

	/** False when the report is not stored. */
	public boolean delete(BugReport report) throws DatabaseException {
		if (!isStored(report)) {
			return false;
		}
		delete(report.getId());
		return true;
	}

	private boolean isStored(BugReport report) {
		return DatabaseUtils.queryNumEntries(database, getTableName(), "_ID = ?",
				new String[]{String.valueOf(report.getId())}) > 0;
	}

	private static ContentValues values(BugReport report) {
		ContentValues cv = new ContentValues();
		cv.put("message", report.getMessage());
		return cv;
	}
}
