/*
 * Pairs record_content text with a time string; time is never parsed, so any format passes
 * through.
 */
package com.obdelia.com.beans;

public class RecordContent {
	private String record_content;
	private String time;

	public String getRecord_content() {
		return record_content;
	}

	public void setRecord_content(String record_content) {
		this.record_content = record_content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
