/*
 * Checked exception with no message or cause, declared by DatabaseTable's update and delete.
 */
package com.instabug.library.internal.storage.db;

public final class DatabaseException extends Exception  {

	public DatabaseException() {

		super();

	}

}
