/*
 * Produces the current epoch time in seconds as a plain decimal string with exactly three fraction
 * digits.
 */
package com.syvitia.wrapper.unity;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class EventCollectionHelper {
    public static String getAWSServerTimestamp() {
        BigDecimal b = new BigDecimal(Double.toString(System.currentTimeMillis()/1000.0));
        // Double.toString uses exponent form such as 1.7E9 for values of 10^7 or more, and
        // toPlainString writes the digits out in full.
        return b.setScale(3, RoundingMode.HALF_UP).toPlainString();
    }
}
