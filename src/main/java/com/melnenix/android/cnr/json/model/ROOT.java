/*
 * Top of the parsed JSON document. Its "data" object holds the deleted ids, the help messages and
 * the list of families, each reached through the getters of DATA.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ROOT {

	private DATA data ;

	/**
	 * @return the data value
	 */
	public DATA getData() {
		return data;
	}

	@JsonProperty("data")
	public void setData(DATA data) {
		this.data = data;
	}

	/**
	 * Declared static so that Jackson can create it without an enclosing ROOT instance.
	 */
	public static class DATA {

		private Deleted deleted ;
		private Help help ;
		private ArrayList<Family> families ;

		public Deleted getDeleted() {
			return deleted;
		}

		@JsonProperty("deleted")
		public void setDeleted(Deleted deleted) {
			this.deleted = deleted;
		}

		public Help getHelp() {
			return help;
		}

		@JsonProperty("help")
		public void setHelp(Help help) {
			this.help = help;
		}

		public ArrayList<Family> getFamilies() {
			return families;
		}

		@JsonProperty("family")
		public void setFamilies(ArrayList<Family> families) {
			this.families = families;
		}
	}
}
