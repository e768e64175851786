package com.garbelix.wrapper.sdk.utils.common;

/**
 * What a game id tells the wrapper.
 */
public class GameIDHelper {

    /**
     * The speech language (e.g. "ar-EG") of the game edition that the game id names; "" when the id
     * names none. These files hold no table of editions and their languages, so every id gives ""
     * and the speech helper detects among its default languages.
     */
    public static String GetLanguageFromGameID(String gameId) {
        // Every id gives "", so no edition's language is ever returned.
        return "";
    }
}
