package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A deleted family: its "-id" alone. The other deleted ids extend it.
 */
public class DeletedId {

	private int id ;

	/**
	 * @return the id value
	 */
	public int getId() {
		return id;
	}

	@JsonProperty("-id")
	public void setId(int id) {
		this.id = id;
	}
}
