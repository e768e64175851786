/*
 * Holds one diagnostic event as four nullable strings. The setters build `code` with an "e_" or
 * "http_" prefix, and `setURL` splits a URL into `host` and `path`. `sensitiveData` rewrites every
 * field through SensitiveUtils, and `toJson` copies the current values into a JSONObject, so call
 * them in that order.
 */
package com.garbelix.operations.migrate.utils.common.eventcollection

import android.text.TextUtils
import com.garbelix.operations.migrate.utils.SensitiveUtils
import java.net.URL
import org.json.JSONObject

class SDKEvent {
    /**
     * 错误码或HTTP code，示例：e_-1, http_502
     */
    var code: String? = null

    /**
     * 服务或资源域名
     */
    var host: String? = null

    /**
     * 相对域名路径，示例：/api/res/list?XXX
     */
    var path: String? = null

    /**
     * 关联的错误或异常消息
     */
    var msg: String? = null

    fun sensitiveData() {
        code = SensitiveUtils.process(code)
        host = SensitiveUtils.process(host)
        path = SensitiveUtils.process(path)
        msg = SensitiveUtils.process(msg)
    }

    fun setError(error: String) {
        code = "e_$error"
    }

    fun setException(exception: Throwable) {
        code = "e_" + exception.javaClass.name
    }

    fun setHTTPCode(httpCode: Int) {
        code = "http_$httpCode"
    }

    /**
     * If URL parsing throws, for example on a string without a protocol, the raw string becomes
     * `host` and `path` keeps its previous value.
     */
    fun setURL(urlStr: String) {
        try {
            setURL(URL(urlStr))
        } catch (e: Exception) {
            host = urlStr
        }
    }

    fun setURL(url: URL) {
        val host = url.host
        // With no host, for example in file:/tmp/x, the whole URL goes into `host` and `path` is
        // left untouched.
        if (TextUtils.isEmpty(host)) {
            this.host = url.toString()
        } else {
            this.host = host
            val uri = url.toString()
            val index = uri.indexOf(host)
            path = uri.substring(index + host.length)
        }
    }

    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("code", code)
        jsonObject.put("host", host)
        jsonObject.put("path", path)
        jsonObject.put("msg", msg)
        return jsonObject
    }
}
