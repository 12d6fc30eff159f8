/*
 * Orders files by absolute path in natural order: runs of digits compare by numeric value, letters
 * compare ignoring case, and other characters compare by code. compare stores both paths, their
 * lengths and two cursors in fields. Its helpers read those fields and advance pos1 and pos2, so
 * compare resets them before each comparison. At any position, digits sort before other
 * characters, which sort before letters.
 */
package com.ValsaLix;

import java.io.File;
import java.util.Comparator;

public class FileSorting implements Comparator<File> {
	
	private String str1;
	private String str2;
	private int len1;
	private int pos1;
	private int len2;
	private int pos2;
	private int compareOther(boolean ignoreCase) {
		char c1;
		char c2;
		c1 = str1.charAt(pos1);
		c2 = str2.charAt(pos2);
		// Identical characters match before any case folding is done.
		if (c1 == c2)return 0;
		if (ignoreCase) {
			c1 = Character.toUpperCase(c1);
			c2 = Character.toUpperCase(c2);
			if (c1 != c2) {
				c1 = Character.toLowerCase(c1);
				c2 = Character.toLowerCase(c2);
			}
		}
		return c1 - c2;
	}
	/**
	 * Skips leading zeros in both digit runs, then ranks the longer significant run higher; runs
	 * of equal length compare digit by digit. On a full tie it leaves both cursors on the last
	 * digit, so compare's increment steps past the run. It then returns length2 - length1: '007'
	 * against '7' gives 1 - 3 = -2, so the zero-padded form sorts first.
	 */
	private int compareNumbers() {
		int end1 = 0;
		int end2 = 0;
		int length2 = 0;
		int i = pos1;
		int j = pos2;
		int length1 = 0;
		int index1 = 0;
		int index2 = 0;
		int result = 0;
		do {
			end1 = ++i;
		} while (i < len1 && Character.isDigit(str1.charAt(i)));
		length1 = end1 - pos1;
		for (index1 = pos1; index1 < end1; ++index1)
			if (str1.charAt(index1) != '0')break;
			else ++pos1;
		do {
			end2 = ++j;
		} while (j < len2 && Character.isDigit(str2.charAt(j)));
		length2 = end2 - pos2;
		for (index2 = pos2; index2 < end2; ++index2)
			if (str2.charAt(index2) != '0') break;
			else ++pos2;
		// For '9' against '10' this gives 1 - 2 = -1, so 9 sorts before 10.
		result = (end1 - pos1) - (end2 - pos2);
		if (result != 0) return result;
		for (index1 = pos1, index2 = pos2; index1 < end1 && index2 < end2; index2++, ++index1) {
			char c1 = str1.charAt(index1);
			char c2 = str2.charAt(index2);
			result = c1 - c2;
			if (result != 0) return result;
		}
		i--;
		pos1 = i;
		pos2 = j - 1;
		result = length2 - length1;
		return result;
	}
	
	@Override
	public int compare(File s1, File s2) {
		char c1;
		char c2;
		int result = 0;
		str1 = s1.getAbsolutePath();
		str2 = s2.getAbsolutePath();
		len1 = str1.length();
		len2 = str2.length();
		pos1 = pos2 = 0;
		while (result == 0 && pos1 < len1 && pos2 < len2) {
			c1 = str1.charAt(pos1);
			c2 = str2.charAt(pos2);
			if (Character.isDigit(c1)) {
				if (Character.isDigit(c2)) {
					result = compareNumbers();
				} else {
					result = -1;
				}
			} else if (Character.isLetter(c1)) {
				if (Character.isLetter(c2)) {
					result = compareOther(true);
				} else {
					result = 1;
				}
			} else {
				if (Character.isDigit(c2)){
					result = 1;
				} else if (Character.isLetter(c2)) {
					result = -1;
				} else {
					result = compareOther(false);
				}
			}
			pos1++;
			pos2++;
		}
		// When one path is a prefix of the other, the shorter path sorts first.
		if (result == 0)
			return len1 - len2;
		return result;
	}
}
