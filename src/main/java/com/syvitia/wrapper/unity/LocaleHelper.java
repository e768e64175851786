/*
 * Returns the country code of the JVM default locale, which can be empty.
 */
package com.syvitia.wrapper.unity;

import java.util.Locale;

public class LocaleHelper {
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
