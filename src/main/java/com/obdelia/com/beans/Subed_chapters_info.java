/*
 * Holds an info String, a last text id and a set of text ids. The set's toString produces one
 * comma-joined String, so the whole set can be written out as a single value.
 */
package com.obdelia.com.beans;

import java.util.HashSet;

// The chapters of a book the user has bought.
public class Subed_chapters_info {
	private String info;
	private String subed_last_textid;
	/**
	 * The initial set is an IdSet, but the setter accepts any HashSet. A plain HashSet passed in
	 * would print in the standard bracketed form instead of the comma-joined one.
	 */
	private HashSet<String> subed_textid_list = new IdSet();

	// toString joins the ids with "," ("12,15"), the form stored in the history table and split again.
	private static class IdSet extends HashSet<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			// HashSet iteration order is unspecified, so ids come out in no fixed order;
			// {"12","15"} may join as "15,12".
			for (String id : this) {
				sb.append(id).append(',');
			}
			// Cuts off the trailing comma. An empty set yields an empty String rather than a lone
			// comma.
			return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
		}
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getSubed_last_textid() {
		return subed_last_textid;
	}

	public void setSubed_last_textid(String subed_last_textid) {
		this.subed_last_textid = subed_last_textid;
	}

	public HashSet<String> getSubed_textid_list() {
		return subed_textid_list;
	}

	public void setSubed_textid_list(HashSet<String> subed_textid_list) {
		this.subed_textid_list = subed_textid_list;
	}
}
