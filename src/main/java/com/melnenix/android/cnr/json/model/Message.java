/*
 * One help message: a string id read from "-id" and its text from "-content", both set by Jackson
 * through the annotated setters.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Message {

	/**
	 * This id is kept as a String, unlike the int ids of Family and Indicator.
	 */
	private String _id ;
	private String content ;

	/**
	 * @return the _id value
	 */
	public String get_id() {
		return _id;
	}

	@JsonProperty("-id")
	public void set_id(String _id) {
		this._id = _id;
	}

	/**
	 * @return the content value
	 */
	public String getContent() {
		return content;
	}

	@JsonProperty("-content")
	public void setContent(String content) {
		this.content = content;
	}
}
