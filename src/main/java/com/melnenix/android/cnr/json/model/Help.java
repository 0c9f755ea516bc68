/*
 * Holds the help messages that Jackson reads from the JSON "message" array, each one a Message.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Help {

	private ArrayList<Message> listmessages ;

	/**
	 * @return the listmessages value
	 */
	public ArrayList<Message> getListmessages() {
		return listmessages;
	}

	@JsonProperty("message")
	public void setListmessages(ArrayList<Message> listmessages) {
		this.listmessages = listmessages;
	}
}
