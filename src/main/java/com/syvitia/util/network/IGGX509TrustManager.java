package com.syvitia.util.network;

import com.garbelix.operations.migrate.utils.network.GPCX509TrustManager;

/**
 * The core's name for the operations core's trust manager: every check is made by the
 * platform's default X509TrustManager.
 */
public class IGGX509TrustManager extends GPCX509TrustManager {
    /**
     * Callers must handle Exception, because this constructor declares it.
     */
    public IGGX509TrustManager() throws Exception {
        super();
    }
}
