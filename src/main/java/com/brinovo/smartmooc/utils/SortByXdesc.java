package com.brinovo.smartmooc.utils;

import java.util.Comparator;

/**
 * Sorts the request parameter keys in descending (reverse lexicographic) order for the sign.
 */
public class SortByXdesc implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		return rhs.compareTo(lhs);
	}
}
