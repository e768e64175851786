package com.syvitia.sdk.error;

import com.garbelix.operations.migrate.error.UnderlyingErrorCode.ServiceErrorCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps of a module's transport error codes (UnderlyingErrorCode.ServiceErrorCode) to the codes
 * the module reports; see IGGException.createException.
 */
public class IGGErrorCodeMaps {
    /**
     * Web SSO token: 115001 invalid URL, 115002 network failure, 115003 server error status;
     * every other failure is 115004, and an unreadable reply 115005.
     */
    public static final Map<String, String> REQUEST_SSO_TOKEN_MAP;

    static {
        Map<String, String> map = new HashMap<>();
        // Keys are the transport codes as decimal strings. A lookup must convert the int code the
        // same way, or it finds nothing.
        map.put(String.valueOf(ServiceErrorCode.INVALID_REQUEST_URL), "115001");
        map.put(String.valueOf(ServiceErrorCode.SYSTEM_NETWORK_ERROR), "115002");
        map.put(String.valueOf(ServiceErrorCode.REMOTE_SERVICE_ERROR), "115003");
        // Unmodifiable, so no module can change the shared map.
        REQUEST_SSO_TOKEN_MAP = Collections.unmodifiableMap(map);
    }
}
