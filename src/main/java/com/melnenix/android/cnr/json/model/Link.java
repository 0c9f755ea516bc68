/*
 * One named link of a referential. Its name comes from "-name" and its ReferentialValue list from
 * the JSON "value" array.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Link {

	private String name ;
	private ArrayList<ReferentialValue> referentialValues ;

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

	/**
	 * @return the referentialValues value
	 */
	public ArrayList<ReferentialValue> getReferentialValues() {
		return referentialValues;
	}

	/**
	 * Uses the same "value" key as Indicator, but the items here become ReferentialValue objects.
	 */
	@JsonProperty("value")
	public void setReferentialValues(ArrayList<ReferentialValue> referentialValues) {
		this.referentialValues = referentialValues;
	}
}
