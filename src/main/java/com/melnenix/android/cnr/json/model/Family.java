package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Family {

	private int _id ;
	private String name ;
	private int displayed ;
	private int priority ;
	private ArrayList<Indicator> listIndicator ;

	/**
	 * @return the _id value
	 */
	public int get_id() {
		return _id;
	}

	@JsonProperty("-id")
	public void set_id(int _id) {
		this._id = _id;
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

	/**
	 * @return the displayed value, 1 when the family is shown
	 */
	public int getDisplayed() {
		return displayed;
	}

	@JsonProperty("-displayed")
	public void setDisplayed(int displayed) {
		this.displayed = displayed;
	}

	/**
	 * @return the priority value
	 */
	public int getPriority() {
		return priority;
	}

	@JsonProperty("-priority")
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * @return the listIndicator value
	 */
	public ArrayList<Indicator> getListIndicator() {
		return listIndicator;
	}

	@JsonProperty("indicator")
	public void setListIndicator(ArrayList<Indicator> listIndicator) {
		this.listIndicator = listIndicator;
	}
}
