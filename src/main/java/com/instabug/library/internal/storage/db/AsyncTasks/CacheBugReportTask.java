/*
 * Saves one bug report into an issue cache on a background thread, then reports the outcome to a
 * callback on the UI thread. The stored report goes to onSuccess. A null report, or any exception
 * during insert, leads to onFailure.
 */
package com.instabug.library.internal.storage.db.AsyncTasks;

import android.os.AsyncTask;

import com.instabug.library.internal.storage.IssueCache;
import com.instabug.library.internal.storage.callbacks.IssueCacheCallback;
import com.instabug.library.model.BugReport;
import com.instabug.library.util.InstabugSDKLogger;

public final class CacheBugReportTask extends AsyncTask<BugReport, Void, BugReport> {
	private IssueCache storage;

	private IssueCacheCallback listener;

	public CacheBugReportTask(IssueCache storage, IssueCacheCallback listener) {
		this.storage = storage;
		this.listener = listener;
	}

	@Override
	protected BugReport doInBackground(BugReport... params) {
		return saveIssue(params);
	}


	/**
	 * Only the first argument is used. After an insert is tried, the storage reference is cleared,
	 * so one task instance inserts at most once.
	 */
	private BugReport saveIssue(BugReport... params) {
		if (params[0] != null) {

			try {
				InstabugSDKLogger.d("CacheBugReportTask: Caching bug");
				storage.insert(params[0]);

				InstabugSDKLogger.d("CacheBugReportTask: Caching done");
			} catch (Exception e) {
				return null;
			}finally {
				storage = null;
			}

			return params[0];
		}

		return null;
	}

	@Override
	protected void onPostExecute(BugReport result) {
		if (result!= null){
			listener.onSuccess(result);
		}else{
			listener.onFailure("Could not save issue to local DB cache");
		}
	}




}
