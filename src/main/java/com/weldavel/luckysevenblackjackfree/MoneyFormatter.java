/*
 * Formats a cent amount as dollars with a leading '$' and two-digit cents only when they are
 * non-zero, e.g. 1205 gives "$12.05" and 1200 gives "$12".
 */
package com.weldavel.luckysevenblackjackfree;

public class MoneyFormatter {
    public static String formatDollars(int nCents) {
        Integer dollars = nCents / 100;
        Integer cents = nCents % 100;

        String valStr = "$" + dollars.toString();
        if (cents != 0) {
            valStr += ".";
            if (cents < 10) {
                valStr += "0";
            }
            valStr += cents.toString();
        }
        return valStr;
    }
}
