package com.garbelix.operations.migrate.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Masks secrets before they reach a log or an event.
 */
public class SensitiveUtils {

    /**
     * Group 1 keeps the name, optional quote and separator; group 2 is the value up to &, a quote,
     * whitespace, a comma or }. Names also match inside longer words, e.g. the key in apikey=.
     */
    public static final Pattern SENSITIVE_PARAM = Pattern.compile(
            "((?:access_token|token|secret|secret_key|key|password|sso_token)[\"']?\\s*[=:]\\s*[\"']?)([^&\"'\\s,}]+)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Keeps the first and last two characters of a value and hides the rest; values of four
     * characters or fewer are hidden whole.
     */
    public static String mask(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        if (value.length() <= 4) {
            return "****";
        }
        // For example, "abcdef" gives "ab****ef".
        return value.substring(0, 2) + "****" + value.substring(value.length() - 2);
    }

    /**
     * Masks the values of token, key, secret and password parameters in a text (query strings,
     * JSON or messages); other text is kept.
     */
    public static String process(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        Matcher m = SENSITIVE_PARAM.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement keeps a $ or \ in a value from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + mask(m.group(2))));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
