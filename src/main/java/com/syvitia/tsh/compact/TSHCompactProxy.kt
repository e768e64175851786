/*
 * Adds IGGID, game id and family to the SSO token proxy contract.
 */
package com.syvitia.tsh.compact

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy

interface TSHCompactProxy : IGGSSOTokenCompatProxy {
    val IGGID:String
    val gameId:String
    val family:String
}
