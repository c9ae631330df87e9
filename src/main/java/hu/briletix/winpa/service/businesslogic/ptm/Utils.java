/*
 * Splits a string into comma-separated tokens, after removing every space and one enclosing pair
 * of square brackets.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {
	public static List<String> getTokens(String s) {
		List<String> list = new ArrayList<>();
		String data = s.replace(" ", "");

		if (data.matches("\\[.*?\\]"))
			data = data.substring(1, data.length() - 1);

		if (!data.isEmpty())
			list = Arrays.asList(data.split(","));

		return list;
	}
}
