/*
 * Static helpers for a null-tolerant positive check and for filtering and escaping text.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import java.util.HashMap;

public class EfjUtils {

    /**
     * Used by normalize: & becomes &amp;, quotes become entities, and < and > are removed.
     */
    static HashMap<Character, String> substitutionMap = new HashMap<>();

    static {
        substitutionMap.put('&', "&amp;");
        substitutionMap.put('<', "");
        substitutionMap.put('>', "");
        substitutionMap.put('\'', "&apos;");
        substitutionMap.put('"', "&quot;");
    }

    /**
     * Null counts as not positive; the comparison uses floatValue, so 0.0001 is positive.
     */
    public static boolean greaterThanZero(final Number value) {
        return value != null && value.floatValue() > 0;
    }

    /**
     * Keeps codes 32–159 and above 191, dropping control characters (tab and newline too) and
     * U+00A0–U+00BF, then substitutes from the map: a<b & "c" plus a newline becomes ab &amp;
     * &quot;c&quot;.
     */
    public static String normalize(final String value) {
        String n = "";
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            Integer charCode = (int) c;
            if ((charCode > 31 && charCode < 0xA0) || charCode > 0xBF) {
                String subst = substitutionMap.get(c);
                if (subst != null) {
                    n += subst;
                } else {
                    n += c;
                }
            }
        }
        return n;
    }
}
