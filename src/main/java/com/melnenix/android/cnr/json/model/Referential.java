package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Referential {

	private String type ;
	private String comment ;
	private ArrayList<Link> links ;

	/**
	 * @return the type value, "part" or "referentiel"
	 */
	public String getType() {
		return type;
	}

	@JsonProperty("-type")
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the comment value, in HTML
	 */
	public String getComment() {
		return comment;
	}

	@JsonProperty("-comment")
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the links value
	 */
	public ArrayList<Link> getLinks() {
		return links;
	}

	@JsonProperty("link")
	public void setLinks(ArrayList<Link> links) {
		this.links = links;
	}
}
