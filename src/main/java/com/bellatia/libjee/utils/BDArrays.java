package com.bellatia.libjee.utils;

public class BDArrays {
	/**
	 * Parses text such as "[1, 2, 3]". Elements must be separated by a comma and exactly one
	 * space. "[]" gives an empty array.
	 */
	public static long[] toLongArray(String s) {
		s = s.replace("[", "").replace("]", "");
		String[] strArray = s.isEmpty() ? new String[0] : s.split(", ");
		long[] ret = new long[strArray.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = Long.parseLong(strArray[i]);
		}
		return ret;
	}

	/**
	 * The delimiter goes only between elements, and an empty array gives "".
	 */
	public static String toString(String[] strings, String delimiter) {
		String ret = "";
		for (int i = 0; i < strings.length; i++) {
			ret += strings[i] + ((i + 1 < strings.length) ? delimiter : "");
		}
		return ret;
	}
}
