package com.garbelix.wrapper.util;

/**
 * Small helpers of the garbelix wrapper.
 */
public class UtilTool {

    /**
     * The maker's concealed brand word (the wrapper's user-agent domain and the web dialog's
     * JavaScript object name). The product keeps it hidden and it is not in these files, so none
     * is given here: the answer is empty.
     */
    public static String getConcealWord() {
        // Every call gives the same empty text.
        return "";
    }
}
