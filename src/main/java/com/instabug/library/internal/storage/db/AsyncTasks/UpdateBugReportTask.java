/*
 * Updates one bug report in an issue cache in the background, then on the UI thread passes the
 * report to the callback's onSuccess or calls onFailure with a message.
 */
package com.instabug.library.internal.storage.db.AsyncTasks;

import android.os.AsyncTask;

import com.instabug.library.internal.storage.IssueCache;
import com.instabug.library.internal.storage.callbacks.IssueCacheCallback;
import com.instabug.library.model.BugReport;

public final class UpdateBugReportTask extends AsyncTask<BugReport, Void, BugReport> {
	private IssueCache storage;

	private IssueCacheCallback listener;

	public UpdateBugReportTask(IssueCache storage, IssueCacheCallback listener) {
		this.storage = storage;
		this.listener = listener;
	}

	@Override
	protected BugReport doInBackground(BugReport... params) {
		return updateIssue(params);
	}


	/**
	 * The report is returned only when the cache's update returns true. A false result, a null
	 * report or an exception (printed) all give null, which onPostExecute treats as failure.
	 */
	private BugReport updateIssue(BugReport... params) {
		if (params[0] != null) {

			try {
					if (storage.update(params[0])) {
						return params[0];
					}

			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				storage = null ;
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(BugReport result) {
		if (result!= null){
			listener.onSuccess(result);
		}else{
			listener.onFailure("Could not update issue in local DB cache");
		}
		this.storage = null;
		super.onPostExecute(result);
	}



}
