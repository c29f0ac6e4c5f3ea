// Stand-in for Instabug's listener of the bug-report cache tasks: told the report on success
// (null after a delete) or a message on failure, on the main thread.
package com.instabug.library.internal.storage.callbacks;

import com.instabug.library.model.BugReport;

public interface IssueCacheCallback {

	void onSuccess(BugReport report);

	void onFailure(String message);
}
