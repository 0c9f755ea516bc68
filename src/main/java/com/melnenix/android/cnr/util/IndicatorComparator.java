/*
 * Compares indicator ids by looking up each Indicator in the given map and subtracting their
 * priorities, so ids sort by ascending priority.
 */
package com.melnenix.android.cnr.util;

import com.melnenix.android.cnr.json.model.Indicator;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders indicator ids by the PRIORITY of their indicator, lowest first.
 */
public class IndicatorComparator implements Comparator<Integer> {

	private final Map<Integer, Indicator> indicatorsById;

	public IndicatorComparator(Map<Integer, Indicator> indicatorsById) {
		this.indicatorsById = indicatorsById;
	}

	@Override
	public int compare(Integer lhs, Integer rhs) {
		// Both ids must be keys of the map. For example, priorities 2 and 5 give -3, so lhs sorts
		// first.
		return indicatorsById.get(lhs).getPriority() - indicatorsById.get(rhs).getPriority();
	}
}
