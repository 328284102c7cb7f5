package com.torlano.torlano.utils;

import java.util.List;

public class ListUtils {

	/**
	 * The index after current, back to 0 after the last one (and for an empty list).
	 */
	public static int getNextIndex(List<?> list, int current) {
		if (list == null || list.isEmpty() || current < 0)
			return 0;
		return (current + 1) % list.size();
	}
}
