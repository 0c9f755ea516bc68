package com.melnenix.android.cnr.util;

import com.melnenix.android.cnr.json.model.Family;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders family ids by the PRIORITY of their family, lowest first.
 */
public class FamilyComparator implements Comparator<Integer> {

	private final Map<Integer, Family> familiesById;

	public FamilyComparator(Map<Integer, Family> familiesById) {
		this.familiesById = familiesById;
	}

	@Override
	public int compare(Integer lhs, Integer rhs) {
		return familiesById.get(lhs).getPriority() - familiesById.get(rhs).getPriority();
	}
}
