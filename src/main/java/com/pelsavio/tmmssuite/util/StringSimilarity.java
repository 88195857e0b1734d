package com.pelsavio.tmmssuite.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Text similarity by letter pairs.
 */
public class StringSimilarity {

    /**
     * Dice coefficient of the two texts' letter pairs (bigrams): 1 for the same pairs, 0 for none
     * in common.
     */
    public static double diceSimilarity(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase(Locale.ENGLISH);
            b = b.toLowerCase(Locale.ENGLISH);
        }
        List<String> pairsA = pairs(a);
        List<String> pairsB = pairs(b);
        int total = pairsA.size() + pairsB.size();
        if (total == 0) {
            return a.equals(b) ? 1 : 0;
        }
        int common = 0;
        for (String pair : pairsA) {
            if (pairsB.remove(pair)) {
                common++;
            }
        }
        return 2.0 * common / total;
    }

    private static List<String> pairs(String text) {
        List<String> pairs = new ArrayList<String>();
        for (int i = 0; i + 1 < text.length(); i++) {
            pairs.add(text.substring(i, i + 2));
        }
        return pairs;
    }
}
