/*
 * Builds a user agent of the form gameId/appVersion, then the system http.agent property, then
 * IGGTSH/versionName; a null proxy, gameId or property is appended as the text "null".
 */
package app.util.common

import android.content.Context
import com.syvitia.tsh.compact.TSHCompactProxyManager

object UserAgentBuilder {
    @JvmStatic
    fun buildUserAgent(context: Context?, versionName: String): String {
        return StringBuilder()
            .append(TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.gameId).append("/")
            .append(VersionInfo.getVersionName(context))
            .append(" ")
            .append(System.getProperty("http.agent"))
            .append(" ")
            .append("IGGTSH")
            .append("/")
            .append(versionName)
            .toString()
    }
}
