/*
 * Jackson-bound holder for one indicator reading: an id, a date and a float value, read from JSON
 * keys that start with a hyphen.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IndicatorValue {

	private int _id ;
	private Date date ;
	private float value ;

	public IndicatorValue(int id, Date date, float value) {
		_id = id ;
		this.date = date ;
		this.value = value ;
	}
	
	public IndicatorValue() {
		
	}

	/**
	 * Parses dd-MM-yyyy, so "05-11-2013" gives 5 November 2013. Text that does not parse yields
	 * null rather than an exception, and the runtime exception raised for a null argument is
	 * caught, so the result is again null.
	 */
	public static Date stringToDate (String sDate) {
		Date d = null ;
		
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		    ParsePosition pos = new ParsePosition(0);
			d = formatter.parse (sDate, pos) ;
		}

		catch (RuntimeException e) {
			e.printStackTrace () ;
		}

		return d ;
	}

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
	 * @return the date value
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * JSON supplies the date as text, so this setter takes a String while the getter returns the
	 * parsed Date.
	 */
	@JsonProperty("-date")
	public void setDate(String date) {
		this.date = IndicatorValue.stringToDate(date);
	}

	/**
	 * @return the value value
	 */
	public float getValue() {
		return value;
	}

	@JsonProperty("-value")
	public void setValue(float value) {
		this.value = value;
	}

}
