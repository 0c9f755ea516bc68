/*
 * Jackson-bound referential point with an id, a date and a float read from key "-val". Its date is
 * moved to the first day of its month when it is set.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReferentialValue {
	
	private int _id ;
	private Date date ;
	private float valeur ;

	/**
	 * Same dd-MM-yyyy parse, then the day is set to 1 and HOUR, minutes, seconds and milliseconds
	 * are set to 0. For example, "15-03-2014" becomes 1 March 2014.
	 */
	public static Date stringToDate (String sDate) {
		Date d = null ;
		
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		    ParsePosition pos = new ParsePosition(0);
			d = formatter.parse (sDate, pos) ;
			
			Calendar calendar = Calendar.getInstance();
			// When parsing failed, d is null, so setTime throws; the catch swallows that exception
			// and null is returned.
			calendar.setTime(d);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			d = calendar.getTime();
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
	 * Takes the raw JSON string; the month normalisation happens here, during deserialisation.
	 */
	@JsonProperty("-date")
	public void setDate(String date) {
		this.date = ReferentialValue.stringToDate(date);
	}

	/**
	 * @return the valeur value
	 */
	public float getValeur() {
		return valeur;
	}

	@JsonProperty("-val")
	public void setValeur(float valeur) {
		this.valeur = valeur;
	}

}
