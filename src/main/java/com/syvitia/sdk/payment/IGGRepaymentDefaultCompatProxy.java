package com.syvitia.sdk.payment;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;

/**
 * The IGG id of the current login session; null when there is none.
 */
public class IGGRepaymentDefaultCompatProxy implements IGGRepaymentCompatProxy {

    @Override
    public String getIGGID() {
        // Read on every call, so a login or logout made later is picked up.
        IGGSession session = IGGSessionManager.sharedInstance().currentSession();
        return session == null ? null : session.getIGGId();
    }
}
