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
		private ArrayList<DeletedId> fs ;
		/**
		 * @return the fs value
		 */
		public ArrayList<DeletedId> getFs() {
			return fs;
		}

		/**
		 * @param fs
		 *            the fs to set
		 */
		public void setFs(ArrayList<DeletedId> fs) {
			this.fs = fs;
		}
	}
	
	public class Indicators {
		private ArrayList<DeletedIndicatorId> is ;
		/**
		 * @return the is value
		 */
		public ArrayList<DeletedIndicatorId> getIs() {
			return is;
		}

		/**
		 * @param is
		 *            the is to set
		 */
		public void setIs(ArrayList<DeletedIndicatorId> is) {
			this.is = is;
		}
	}

	public class Values {
		private ArrayList<DeletedValueId> vs ;
		/**
		 * @return the vs value
		 */
		public ArrayList<DeletedValueId> getVs() {
			return vs;
		}

		/**
		 * @param vs
		 *            the vs to set
		 */
		public void setVs(ArrayList<DeletedValueId> vs) {
			this.vs = vs;
		}
	}

}
