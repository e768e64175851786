package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.IGGConfigurationManager
import com.syvitia.sdk.account.IGGSessionManager
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy

/**
 * The SDK's own proxy: the game id of the SDK's configuration and the IGG id of the current
 * login session (null before they exist).
 */
class IGGEventCollectionDefaultCompatProxy : IGGEventCollectionCompatProxy {
    /**
     * Null while the SDK has no configuration yet.
     */
    override fun getGameId(): String? = IGGConfigurationManager.sharedInstance().configuration()?.gameId

    /**
     * Null while nobody is logged in.
     */
    override fun getIGGId(): String? = IGGSessionManager.sharedInstance().currentSession()?.getIGGId()
}
