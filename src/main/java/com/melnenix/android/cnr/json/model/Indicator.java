/*
 * One indicator as Jackson reads it from JSON. Its scalar settings come from keys that start with
 * a dash. Its values, referentials and scales come from the nested "value", "referential" and
 * "scale" arrays. The getters return the fields exactly as set. An int key missing from the JSON
 * leaves 0, and a missing string or array leaves null.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Indicator {

	private int _id ;
	private int type ;
	private int indexationgazole ;
	private int decimales ;
	/**
	 * IndicatorComparator sorts indicator ids by this number, lowest first.
	 */
	private int priority ;
	private int selected ;
	private String desc ;
	private String name ;
	private String shortdesc ;
	private String unit ;
	/**
	 * IndicatorValue items in the order the JSON array lists them.
	 */
	private ArrayList<IndicatorValue> indicator_value ;
	private ArrayList<Referential> referential ;
	private ArrayList<Scale> scale ;

	/**
	 * @return the _id value
	 */
	public int get_id() {
		return _id;
	}

	/**
	 * Only the setters carry annotations, so each dashed key reaches its field through the setter
	 * and never by the field's name.
	 */
	@JsonProperty("-id")
	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * @return the type value
	 */
	public int getType() {
		return type;
	}

	@JsonProperty("-type")
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the indexationgazole value
	 */
	public int getIndexationgazole() {
		return indexationgazole;
	}

	@JsonProperty("-indexationgazole")
	public void setIndexationgazole(int indexationgazole) {
		this.indexationgazole = indexationgazole;
	}

	/**
	 * @return the decimales value
	 */
	public int getDecimales() {
		return decimales;
	}

	@JsonProperty("-decimales")
	public void setDecimales(int decimales) {
		this.decimales = decimales;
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
	 * @return the selected value
	 */
	public int getSelected() {
		return selected;
	}

	@JsonProperty("-selected")
	public void setSelected(int selected) {
		this.selected = selected;
	}

	/**
	 * @return the desc value
	 */
	public String getDesc() {
		return desc;
	}

	@JsonProperty("-desc")
	public void setDesc(String desc) {
		this.desc = desc;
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
	 * @return the shortdesc value
	 */
	public String getShortdesc() {
		return shortdesc;
	}

	@JsonProperty("-shortdesc")
	public void setShortdesc(String shortdesc) {
		this.shortdesc = shortdesc;
	}

	/**
	 * @return the unit value
	 */
	public String getUnit() {
		return unit;
	}

	@JsonProperty("-unit")
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * @return the indicator_value value
	 */
	public ArrayList<IndicatorValue> getIndicator_value() {
		return indicator_value;
	}

	/**
	 * The JSON key is "value", not the field name; this annotation alone makes the link.
	 */
	@JsonProperty("value")
	public void setIndicator_value(ArrayList<IndicatorValue> indicator_value) {
		this.indicator_value = indicator_value;
	}

	/**
	 * @return the referential value
	 */
	public ArrayList<Referential> getReferential() {
		return referential;
	}

	/**
	 * Each Referential here brings its own links and their ReferentialValue lists, so the
	 * structure nests three levels below the indicator.
	 */
	@JsonProperty("referential")
	public void setReferential(ArrayList<Referential> referential) {
		this.referential = referential;
	}

	/**
	 * @return the scale value
	 */
	public ArrayList<Scale> getScale() {
		return scale;
	}

	@JsonProperty("scale")
	public void setScale(ArrayList<Scale> scale) {
		this.scale = scale;
	}
}
