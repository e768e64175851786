package com.garbelix.operations.migrate.familyurl;

/**
 * Turns the family configuration file's text into its JSON text, or null when it can't.
 */
public interface IParser {
    /**
     * Null means the text could not be turned into JSON text.
     */
    String parse(String configStr);
}
