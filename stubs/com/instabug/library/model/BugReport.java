// Stand-in for Instabug's bug report model: a message, and the row id the IssueCache stand-in
// gives it when it is stored (0 until then).
package com.instabug.library.model;

public class BugReport {

	private long id;
	private String message;

	public BugReport(String message) {
		this.message = message;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
