/*
 * One scale of an indicator: a name and a number of months, read from "-name" and "-nbmonths".
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Scale {

	private int nbMonths ;
	private String name ;

	/**
	 * @return the nbMonths value
	 */
	public int getNbMonths() {
		return nbMonths;
	}

	/**
	 * The JSON key is all lower case, while the field is nbMonths.
	 */
	@JsonProperty("-nbmonths")
	public void setNbMonths(int nbMonths) {
		this.nbMonths = nbMonths;
	}

	/**
	 * @return the name value
	 */
	public String getName() {
		return name;
	}

	@JsonProperty("-name")
	public void setName(String name) {
		this.name = name;
	}
}
