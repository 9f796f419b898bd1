/*
 * Cuts one bordered span out of a text, using the first start border and the first end border that
 * follows it.
 */
package com.ixnezo.server.voice.util;

public class ParsingUtil {
	/**
	 * Returns the part of text between the first startBorder and the next endBorder after it, with
	 * both borders when includeBorders is set. Without an end border the rest of the text is
	 * taken; without a start border the result is null.
	 */
	public static final String removeUninterestingParts(String text, String startBorder, String endBorder,
			boolean includeBorders) {
		int start = text.indexOf(startBorder);
		if (start < 0)
			return null;
		// Searching for the end border only after the start border lets both borders be the same
		// string; for example "a[b]c" with "[" and "]" gives start 2, end 3, part "b", or "[b]"
		// with borders.
		start += startBorder.length();
		int end = text.indexOf(endBorder, start);
		String part = end < 0 ? text.substring(start) : text.substring(start, end);
		return includeBorders ? startBorder + part + (end < 0 ? "" : endBorder) : part;
	}
}
