package com.melnenix.android.cnr.util;

import java.util.SortedSet;
import java.util.TreeMap;

public class TreeMapUtils {

	/**
	 * @return the keys of the map, greatest first
	 */
	public static <K> SortedSet<K> getDescendingKeySet(TreeMap<K, ?> map) {
		return map.descendingKeySet();
	}
}
