/*
 * Deletes the file at the first given path in the background; the outcome is not reported and
 * exceptions are only printed.
 */
package com.instabug.library.internal.storage.db.AsyncTasks;

import android.os.AsyncTask;

import java.io.File;

public final class DeleteFileTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		return deleteFile(params);
	}


	private static Void deleteFile(String... strings) {
		String filePath = strings[0];
		try {
			//delete file from directory
			File file = new File(filePath);
			file.delete();

		}catch (Exception e){
			e.printStackTrace();
		}

		return null;
	}




}
