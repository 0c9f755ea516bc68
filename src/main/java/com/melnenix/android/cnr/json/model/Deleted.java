package com.melnenix.android.cnr.json.model;

import java.util.ArrayList;

public class Deleted {

	private Families families ;
	private Indicators indicators ;
	private Values values ;

	public Families getFamilies() {
		return families;
	}
	public void setFamilies(Families families) {
		this.families = families;
	}
	public Indicators getIndicators() {
		return indicators;
	}
	public void setIndicators(Indicators indicators) {
		this.indicators = indicators;
	}
	public Values getValues() {
		return values;
	}
	public void setValues(Values values) {
		this.values = values;
	}
	
	public class Families {
		private ArrayList<f> fs ;
		/**
		 * @return the fs value
		 */
		public ArrayList<f> getFs() {
			return fs;
		}

		/**
		 * @param fs
		 *            the fs to set
		 */
		public void setFs(ArrayList<f> fs) {
			this.fs = fs;
		}
	}
	
	public class Indicators {
		private ArrayList<i> is ;
		/**
		 * @return the is value
		 */
		public ArrayList<i> getIs() {
			return is;
		}

		/**
		 * @param is
		 *            the is to set
		 */
		public void setIs(ArrayList<i> is) {
			this.is = is;
		}
	}

	public class Values {
		private ArrayList<v> vs ;
		/**
		 * @return the vs value
		 */
		public ArrayList<v> getVs() {
			return vs;
		}

		/**
		 * @param vs
		 *            the vs to set
		 */
		public void setVs(ArrayList<v> vs) {
			this.vs = vs;
		}
	}

}
