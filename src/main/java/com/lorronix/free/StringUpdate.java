package com.lorronix.free;

/**
 * Capitalizes a string's first character and lowercases the rest; empty input throws.
 */
public class StringUpdate {

	// First letter upper case, the rest lower case
	public static String toSentenceCase(String text) {
		return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
	}
}
