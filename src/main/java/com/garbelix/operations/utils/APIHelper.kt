/*
 * Builds request and web-page URLs for several services. Each base URL is looked up by a service
 * key through ModulesManager's family URL manager, either as a web URL or a general URL, and then
 * a fixed path or a query string is appended. The ticket helpers fix a method value and hand off
 * to gotoWebTicket. getGameInfo packs app, device, OS and network details into one URL-encoded
 * value that several page URLs carry.
 */
package com.garbelix.operations.utils

import android.content.Context

import com.garbelix.operations.migrate.utils.modules.ModulesManager

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Service keys passed to getWebUrl or getGeneralUrl to select a base URL.
 */
const val URL_GOTO = "goto"
const val URL_CS_TICKET = "cs-ticket"
const val URL_COMMUNITY = "community"
const val URL_LIVECHAT = "livechat"
const val URL_PRIME = "prime"
const val URL_GAME_STORAGE = "game-storage"

const val UPLOAD_IMAGE = "/upload/addTshImg"
const val UPLOAD_IMAGE_FOR_LIVE_CHAT = "/api/chat/upload"
const val UPLOAD_TOKEN_FOR_LIVE_CHAT = "/api/chat/upload_token"
const val TSH_WEB_LIST = "/list"
const val TSH_WEB_TICKET = "/ticket"
const val TSH_WEB_REPAYMENT = "/repayment"
const val GAME_COMMUNITY_IMAGE_UPLOAD_MESSAGE = "/api/topic/image_upload?sdk=1"
const val PRIME_MEMBERSHIP_INDEX = "/client/user/index"
const val GAME_STORAGE_IMAGE_UPLOAD = "/api/c/image/v1/upload"

fun getGeneralUrl(server: String?): String =
        ModulesManager.getFamilyUrlManager().getGeneralUrl(server).URL()

fun getWebUrl(server: String?): String =
        ModulesManager.getFamilyUrlManager().getWebUrl(server).URL()

fun uploadImageApi(): String = getWebUrl(URL_CS_TICKET).plus(UPLOAD_IMAGE)

fun uploadImageApiForLiveChat(): String =
    getWebUrl(URL_LIVECHAT).plus(UPLOAD_IMAGE_FOR_LIVE_CHAT)

fun uploadTokenApiForLiveChat(): String =
    getWebUrl(URL_LIVECHAT).plus(UPLOAD_TOKEN_FOR_LIVE_CHAT)

fun uploadImageApiForGameCommunity(): String =
    getWebUrl(URL_COMMUNITY).plus(GAME_COMMUNITY_IMAGE_UPLOAD_MESSAGE)

fun userIndexForPrimeMembership(): String = getWebUrl(URL_PRIME).plus(PRIME_MEMBERSHIP_INDEX)
/**
 * Unlike the other endpoints, the resource upload uses the general base URL rather than the web
 * one.
 */
fun uploadImageForResource(): String = getGeneralUrl(URL_GAME_STORAGE).plus(GAME_STORAGE_IMAGE_UPLOAD)

fun gotoWebTicket(context: Context, gameId: String?, webSSOToken: String?,
                             method: String, isPayable: Boolean, ticketId: String? = null): String {
    // Values are spliced in as-is through string templates, so a null gameId or webSSOToken
    // becomes the text "null", and only game_info is percent-encoded (by getGameInfo). For
    // example, gameId "12" with method "list" gives
    // .../game/service/12?mobile=1&login=1&sso_token=...&method=list&l= followed by the optional
    // parameters.
    var url = getWebUrl(URL_GOTO)
            .plus("/game/service/").plus("$gameId")
            .plus("?mobile=1")
            .plus("&login=1")
            .plus("&sso_token=").plus("$webSSOToken")
            .plus("&dev_ver=").plus("${android.os.Build.MODEL}")
            .plus("&game_ver=").plus("${getAppVersionName(context)}")
            .plus("&game_info=").plus("${getGameInfo(context)}")
            .plus("&method=").plus("${method}")
            .plus("&l=")
    // question_id is added only when a ticketId is given, and only tsxhTicketDetail passes one; it
    // always comes before is_payable.
    ticketId?.let {
        url += "&question_id=${it}"
    }
    if (isPayable) {
        url += "&is_payable=1"
    }else {
        url += "&is_payable=0"
    }
            return url
}

fun tshWebTicket(context: Context, gameId: String?,
        signKey: String?, isPayable: Boolean): String {
    val method = ""
    // signKey is passed in the webSSOToken position, so it ends up as the sso_token parameter.
    return gotoWebTicket(context, gameId, signKey, method, isPayable)
}

fun tsxhWebList(context: Context, gameId: String?,
            webSSOToken: String?, isPayable: Boolean): String {
    val method = "list"
    return gotoWebTicket(context, gameId, webSSOToken, method, isPayable)
}

fun tsxhTicketDetail(context: Context, gameId: String?,
                 webSSOToken: String?, isPayable: Boolean, ticketId: String?): String {
    val method = "detail"
    return gotoWebTicket(context, gameId, webSSOToken, method, isPayable, ticketId = ticketId)
}

fun tsxhWebRepayment(context: Context, gameId: String?,
        webSSOToken: String?, isPayable: Boolean): String {
    val method = "repayment"
    return gotoWebTicket(context, gameId, webSSOToken, method, isPayable)
}

fun gameCommunity(gameId: String?, signKey: String?, urlSplice: String?): String {
    var url = getWebUrl(URL_GOTO)
        .plus("/game/community/").plus("$gameId")
        .plus("?sso_token=").plus("$signKey")
    // page_url is added only when urlSplice is neither null nor empty, and it is appended without
    // encoding.
    if(!urlSplice.isNullOrEmpty()){
        url += ("&page_url=").plus("$urlSplice")
    }
    return url
}

fun livechat(context: Context, gameId: String?, userId: String?, signKey: String?): String {
    val url = getWebUrl(URL_GOTO)
            .plus("/game/livechat/").plus(gameId)
            .plus("?sso_token=").plus("$signKey")
            .plus("&uid=").plus("$userId")
            .plus("&game_info=").plus("${getGameInfo(context)}")
            .plus("&x-gpc-live-chat=1")
    return url
}

fun primeMembership(context: Context, gameId: String?, iggId: String?, signKey: String?): String {
    return getWebUrl(URL_PRIME)
            .plus("/index/entry?").plus("sso_token=").plus("$signKey")
            .plus("&game_id=").plus("$gameId")
}

fun getGameInfo(context: Context): String {
    // Produces
    // version:<name>#<code>;device:<maker>,<model>,<display>;os:android,<release>;network:<state>.
    var info = "version:${getAppVersionName(context)}#${getAppVersionCode(context)};"
    info += "device:${android.os.Build.MANUFACTURER},${android.os.Build.MODEL},${getDeviceDisplay(context)};"
    info += "os:android,${android.os.Build.VERSION.RELEASE};"
    info += "network:${getNetworkState(context)}"
    LogUtils.d("getGameInfo", "info:" + info)

    var res = ""
    // Encoding turns the separators into percent escapes, so the whole string fits in one
    // game_info query value. If UTF-8 encoding throws, the error is printed and res keeps its
    // initial value.
    try {
        res = URLEncoder.encode(info, "UTF-8")
    } catch (e: UnsupportedEncodingException) {
        System.err.println(e)
    }
    return res
}
