package upload.state

import android.app.Application
import android.util.Log
import app.util.common.SessionCookies
import app.util.common.TicketUrlBuilder
import com.syvitia.tsh.TSHUnreadMessageCountCallback
import com.syvitia.tsh.net.TSHHttpRequest
import org.json.JSONObject
import upload.api.UploadCallback
import kotlin.concurrent.thread

/**
 * Keeps the game's count of unread ticket replies: syncUnreadCount asks the ticket server
 * (TicketUrlBuilder.unreadUrl) with the page's session cookie and hands the count to
 * unreadCallback. The answer is {"code": 1, "data": {"count": n}}; another code is a refusal.
 */
class MessageStateManager {
    companion object {
        const val TAG = "MessageStateManager"
        private var instance: MessageStateManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): MessageStateManager {
            if (instance == null) {
                instance = MessageStateManager()
            }
            return instance!!
        }
    }

    var unreadCallback: TSHUnreadMessageCountCallback? = null

    /**
     * Asks on its own thread and calls back there; without a callback nothing is asked, and a
     * failed or refused request is only logged.
     */
    fun syncUnreadCount(application: Application) {
        val callback = unreadCallback ?: return
        val cookie = SessionCookies.loadCookie(application, SessionCookies.sessionCookieName, "")
        thread {
            TSHHttpRequest().get(TicketUrlBuilder.unreadUrl, hashMapOf("Cookie" to cookie), null,
                object : UploadCallback {
                    override fun onProgress(progress: Float) {}

                    override fun onResponse(response: ByteArray) {
                        try {
                            val json = JSONObject(String(response))
                            if (json.optInt("code") != 1) {
                                Log.e(TAG, "unread count refused: " + json.optString("msg"))
                                return
                            }
                            callback.onResult(json.getJSONObject("data").getInt("count"))
                        } catch (e: Exception) {
                            Log.e(TAG, "unread count answer is not valid.", e)
                        }
                    }

                    override fun onError(e: Exception) {
                        Log.e(TAG, "unread count failed.", e)
                    }
                })
        }
    }
}
