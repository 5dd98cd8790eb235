package moj.util;

import java.util.Set;

/**
 * Helpers for arrays of words.
 */
public class ArrayTools {

	/**
	 * Joins the words with the separator between them; no separator after the last word.
	 */
	public static String join(String[] words, String separator) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < words.length; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(words[i]);
		}
		return sb.toString();
	}

	/**
	 * Adds every element of the array to the set.
	 */
	public static <T> void addAll(Set<? super T> set, T[] elements) {
		for (T element : elements) {
			set.add(element);
		}
	}
}
