/*
 * Deletes one bug report from an issue cache in the background. On the UI thread it calls the
 * callback's onSuccess with null when the cache reports a deletion, and onFailure otherwise.
 */
package com.instabug.library.internal.storage.db.AsyncTasks;

import android.os.AsyncTask;

import com.instabug.library.internal.storage.IssueCache;
import com.instabug.library.internal.storage.callbacks.IssueCacheCallback;
import com.instabug.library.model.BugReport;

public final class DeleteBugReportTask extends AsyncTask<BugReport, Void, Boolean> {

	private IssueCache storage;

	private IssueCacheCallback listener;

	public DeleteBugReportTask(IssueCache storage, IssueCacheCallback listener) {
		this.storage = storage;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(BugReport... params) {
		return deleteIssue(params);
	}


	/**
	 * Passes on the cache's own delete result. A null report, or an exception (which is printed),
	 * gives false, and the storage reference is dropped after the attempt.
	 */
	private Boolean deleteIssue(BugReport... params) {
			if(params[0] != null){

				try {
					return storage.delete(params[0]);
				} catch (Exception e1) {
					e1.printStackTrace();
				}finally {
					storage = null;
				}
			}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result){
			listener.onSuccess(null);
		}else{
			listener.onFailure("Could not delete issue from local DB cache");
		}
	}



}
