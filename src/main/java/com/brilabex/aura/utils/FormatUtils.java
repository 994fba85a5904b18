/*
 * Turns a byte count into a readable string with 1024-based units and one decimal place.
 */
package com.brilabex.aura.utils;

public class FormatUtils {
	private static final long KB = 1024;
	private static final long MB = KB * KB;
	private static final long GB = KB * KB * KB;

	private FormatUtils() {}

	/**
	 * Comparisons are strict, so exactly 1024 prints as "1024 B" while 1536 prints as "1.5 KB".
	 * String.format uses the default locale's decimal separator.
	 */
	public static String formatFileSize(long size) {
		if (size > GB) {
			return String.format("%.1f GB", (double) size / GB);
		} else if (size > MB) {
			return String.format("%.1f MB", (double) size / MB);
		} else if (size > KB) {
			return String.format("%.1f KB", (double) size / KB);
		}
		return new StringBuilder().append(size).append(" B").toString();
	}
}
