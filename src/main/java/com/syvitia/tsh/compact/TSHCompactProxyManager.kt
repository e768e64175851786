/*
 * Holds one TSHCompactProxy for the whole process, created lazily under a lock by sharedInstance.
 * The proxy is null until setTSHCompactProxy runs, and each later call replaces it. The FAMILY
 * constants give two family values.
 */
package com.syvitia.tsh.compact

class TSHCompactProxyManager {
    companion object {
        private var instance: TSHCompactProxyManager? = null
        const val TAG = "TSHCompactProxyManager"

        @Synchronized
        fun sharedInstance(): TSHCompactProxyManager {
            if (instance == null) {
                instance = TSHCompactProxyManager()
            }
            return instance!!
        }

        const val FAMILY_IGG = "IGG"
        const val FAMILY_GAMES_HUB = "GAMES_HUB"
    }

    private var compactProxy: TSHCompactProxy? = null

    fun getTSHCompactProxy(): TSHCompactProxy? {
        return compactProxy
    }

    fun setTSHCompactProxy(compactProxy: TSHCompactProxy) {
        this.compactProxy = compactProxy
    }
}
