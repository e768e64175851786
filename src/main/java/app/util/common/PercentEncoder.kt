/*
 * Percent-encodes text, leaving letters, digits and -_.~ unescaped; spaces become %20.
 */
package app.util.common

import com.google.api.client.util.escape.PercentEscaper

object PercentEncoder {
    fun encode(str: String?): String {
        return PercentEscaper("-_.~", false).escape(str)
    }
}
