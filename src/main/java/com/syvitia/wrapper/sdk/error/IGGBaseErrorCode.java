package com.syvitia.wrapper.sdk.error;

/**
 * IGGBaseErrorCode defines common error codes for wrapper.
 */
public interface IGGBaseErrorCode {

    /**
     * Unknow error.
     */
    public static final int ERROR_FOR_UNKNOW = 1001;

    /**
     * No data for remote.
     */
    public static final int ERROR_FOR_REMOTE_DATA_EMPTY = 1003;

    /**
     * Format of the remote data is invalid.
     */
    public static final int ERROR_FOR_REMOTE_DATA_FORMAT = 1004;

    /**
     * Invalid parameters for request server.
     */
    public static final int ERROR_FOR_REQUEST_SERVER_PARAMS = 1005;

}
