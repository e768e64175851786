/*
 * Builds the URLs of the ticket endpoints and game service pages. Each host is chosen from the
 * family of the TSHCompactProxy: "GAMES_HUB" picks the secondary hosts, and any other family picks
 * the primary ones. With no proxy the family counts as "IGG". uploadUrl and unreadUrl are getters,
 * so the family is read on every access rather than fixed once. The four build*Url wrappers differ
 * only in the method value they pass to buildGameServiceUrl, which appends device and game details
 * from getGameInfo and VersionInfo.
 */
package app.util.common

import android.content.Context
import android.os.Build
import android.util.Log
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.util.DeviceUtil
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object TicketUrlBuilder {
    val gotoPrimaryHost = "https://goto.primary.example"
    val ticketPrimaryHost = "https://cs-ticket.primary.example"
    val ticketSecondaryHost = "https://cs-ticket.secondary.example"
    val gotoSecondaryHost = "https://goto.secondary.example"
    val uploadImagePath = "/upload/addTshImg"
    val unreadPath = "/messages/unread"
    val ticketPath = "/ticket"
    val listPath = "/list"
    val repaymentPath = "/repayment"

    val uploadUrl: String
        get() = if ((TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.family ?: "IGG") == "GAMES_HUB") {
            ticketSecondaryHost + uploadImagePath
        } else {
            ticketPrimaryHost + uploadImagePath
        }
    val unreadUrl: String
        get() = if ((TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.family ?: "IGG") == "GAMES_HUB") {
            ticketSecondaryHost + unreadPath
        } else {
            ticketPrimaryHost + unreadPath
        }

    fun buildServiceUrl(
        context: Context,
        serviceId: String?,
        ssoToken: String?,
        isPayable: Boolean
    ): String {
        return buildGameServiceUrl(context, serviceId, ssoToken, "", isPayable)
    }

    fun buildListUrl(
        context: Context,
        serviceId: String?,
        ssoToken: String?,
        isPayable: Boolean
    ): String {
        return buildGameServiceUrl(context, serviceId, ssoToken, "list", isPayable)
    }

    fun buildRepaymentUrl(
        context: Context,
        serviceId: String?,
        ssoToken: String?,
        isPayable: Boolean
    ): String {
        return buildGameServiceUrl(context, serviceId, ssoToken, "repayment", isPayable)
    }

    fun buildDetailUrl(
        context: Context,
        serviceId: String?,
        ssoToken: String?,
        isPayable: Boolean,
        questionId: String?
    ): String {
        return buildGameServiceUrl(context, serviceId, ssoToken, "detail", isPayable, questionId)
    }

    fun buildGameServiceUrl(
        context: Context,
        serviceId: String?,
        ssoToken: String?,
        method: String?,
        isPayable: Boolean,
        questionId: String? = null
    ): String {
        // Example: with family "GAMES_HUB", buildListUrl(ctx, "7", "t", false) yields
        // gotoSecondaryHost +
        // "/game/service/7?mobile=1&login=1&sso_token=t&dev_ver=<model>&game_ver=<name>&game_info=<encoded>&method=list&l=&is_payable=0".
        val family = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.family ?: "IGG"
        val sb = StringBuilder(if (family == "GAMES_HUB") {
            gotoSecondaryHost
        } else {
            gotoPrimaryHost
        })
        // serviceId, ssoToken and method are appended as given, without URL-encoding. A null one
        // is appended as the text "null". Only game_info is encoded.
        sb.append("/game/service/")
            .append(serviceId)
            .append("?mobile=1")
            .append("&login=1")
            .append("&sso_token=")
            .append(ssoToken)
            .append("&dev_ver=")
            .append(Build.MODEL)
            .append("&game_ver=")
            .append(VersionInfo.getVersionName(context))
            .append("&game_info=")
            .append(getGameInfo(context))
            .append("&method=")
            .append(method)
            .append("&l=")
        // Of the wrappers, only buildDetailUrl passes a questionId, so only detail URLs carry
        // question_id.
        if (questionId != null) {
            sb.append("&question_id=").append(questionId)
        }
        // is_payable is always present, as 1 or 0.
        if (isPayable) {
            sb.append("&is_payable=1")
        } else {
            sb.append("&is_payable=0")
        }
        return sb.toString()
    }

    fun getGameInfo(context: Context): String {
        var sb: StringBuilder? = null
        try {
            // The raw text looks like
            // "version:1.2#12;device:<maker>,<model>,<display>;os:android,<release>;network:<state>,".
            // The value ends with a trailing comma.
            sb = StringBuilder()
            sb.append("version:").append(VersionInfo.getVersionName(context)).append("#")
                .append(VersionInfo.getVersionCode(context)).append(";")
            sb.append("device:").append(Build.MANUFACTURER).append(",")
                .append(Build.MODEL).append(",")
                .append(DeviceUtil.getDeviceDisplay(context)).append(";")
            sb.append("os:android,").append(Build.VERSION.RELEASE).append(';')
            sb.append("network:").append(DeviceUtil.getNetworkState(context))
                .append(',')
            Log.e("getGameInfo", "info:$sb")
            // Encoding makes ':', '#', ';' and ',' travel as one query value instead of breaking
            // the URL's parameters.
            return URLEncoder.encode(sb.toString(), "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            System.err.println(e)
        }
        // Reached only when encoding throws, which leaves game_info empty in the URL.
        return ""
    }
}
