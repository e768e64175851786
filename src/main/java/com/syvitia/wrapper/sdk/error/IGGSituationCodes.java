package com.syvitia.wrapper.sdk.error;

/***
 * IGGSituationCodes defines the error codes of the system API operation.
 *
 */
public interface IGGSituationCodes {

    /***
     * Code for developer to inspect the problem of code.
     */
    public static final String SHOULD_INSPECT = "10";

    /***
     * Code for accident.
     */
    public static final String ACCIDENT = "20";

    /***
     * Code for client network cannot connect.
     */
    String NETWORK_UNAVAILABLE = "31";

    /***
     * Code for server connect failure.
     */
    String NETWORK_FAILURE = "32";

}
