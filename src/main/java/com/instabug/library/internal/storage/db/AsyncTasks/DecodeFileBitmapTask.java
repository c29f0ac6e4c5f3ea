/*
 * Decodes the image file at the first given path into a Bitmap off the UI thread; a file that
 * cannot be decoded yields null.
 */
package com.instabug.library.internal.storage.db.AsyncTasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

public class DecodeFileBitmapTask extends AsyncTask<String, Void, Bitmap> {


	@Override
	protected Bitmap doInBackground(String... params) {

		return BitmapFactory.decodeFile(params[0]);
	}
}
