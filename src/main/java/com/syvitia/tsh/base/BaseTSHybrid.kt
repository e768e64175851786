/*
 * Holds the shared settings of the hybrid support SDK and routes incoming remote push messages.
 * Both payload overloads of didReceiveRemoteNotifications accept only data carrying an m_crm key.
 * They build a NotificationData with icons and a launch class from the config and a ticket id from
 * the CRM data, then pass it to the NotificationData overload. That overload posts the message to
 * listeners through NotificationCenter. It then chooses between a system notification and the
 * in-game hook based on foreground state and delivery. The notification style depends on isReady
 * and the subclass type.
 */
package com.syvitia.tsh.base

import android.app.Application
import android.text.TextUtils
import android.util.Log
import app.util.common.NotificationCenter
import app.notification.ActivityNotificationFactory
import app.hybrid.core.notification.ActivityNotificationImpl
import app.notification.DialogNotificationFactory
import app.notification.NotificationData
import app.notification.NotificationFactory
import upload.state.MessageStateManager
import com.syvitia.sdk.payment.IIGGRepayment
import com.syvitia.tsh.TSHUnreadMessageCountCallback
import com.syvitia.tsh.bean.IGGTSHybirdNotificationConfig
import com.syvitia.tsh.bean.IGGTSHybridAppearance
import com.syvitia.tsh.compact.TSHCompactProxy
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.core.IGGTSHVersion
import com.garbelix.wrapper.util.backgroundcheck.SDKBackgroundUtil
import org.json.JSONException
import org.json.JSONObject

abstract class BaseTSHybrid {
  companion object {
    const val TAG = "BaseTSHybrid"
    const val TYPE_DIALOG = "TYPE_DIALOG"
    const val TYPE_ACTIVITY = "TYPE_ACTIVITY"
  }

  /**
   * Set only through registerRepayment; destroy releases it and sets it back to null.
   */
  var repayment: IIGGRepayment? = null
    private set
  var appearanceValue: IGGTSHybridAppearance? = null
  val version: IGGTSHVersion = IGGTSHVersion("1.6.0", 33)
  val versionName: String
    get() = version.generalName

  /**
   * When true, a foreground message that no listener accepted also gets a system notification; it
   * is false by default.
   */
  var enableNotificationsInGame = false
  abstract val type: String

  /**
   * Until isReady holds, this falls back to ActivityNotificationFactory whatever the type is.
   * After that, TYPE_DIALOG picks the dialog factory and any other type, such as TYPE_ACTIVITY,
   * picks ActivityNotificationImpl.
   */
  fun notificationFactory(): NotificationFactory {
    return if (isReady()) {
      Log.d(TAG, "isReady")
      if (TYPE_DIALOG == type) {
        Log.d(TAG, "TSHDialogNotificationImpl")
        DialogNotificationFactory()
      } else {
        Log.d(TAG, "TSHActivityNotificationImpl")
        ActivityNotificationImpl()
      }
    } else {
      Log.d(TAG, "DefaultNotificationFactory")
      ActivityNotificationFactory()
    }
  }

  fun registerRepayment(repayment: IIGGRepayment) {
    this.repayment = repayment
  }

  open fun destroy() {
    repayment?.destroy()
    repayment = null
  }


  /**
   * Ready only when a compact proxy is registered and both its IGGID and gameId are non-empty; a
   * null IGGID or gameId makes this false.
   */
  open fun isReady(): Boolean {
    if (TSHCompactProxyManager.sharedInstance().getTSHCompactProxy() == null) {
      return false
    }
    val iggId = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.IGGID
    val gameId = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.gameId
    return !TextUtils.isEmpty(iggId) && !TextUtils.isEmpty(gameId)
  }

  fun setUnreadMessageCountCallback(unreadMessageCountCallback: TSHUnreadMessageCountCallback) {
    MessageStateManager.getInstance().unreadCallback = unreadMessageCountCallback
  }

  fun setTSHCompactProxy(compactProxy: TSHCompactProxy) {
    TSHCompactProxyManager.sharedInstance().setTSHCompactProxy(compactProxy)
  }

  fun setAppearance(appearance: IGGTSHybridAppearance?) {
    appearanceValue = appearance
  }

  fun setNotificationsEnabledInGame(enabled: Boolean) {
    enableNotificationsInGame = enabled
  }

  /**
   * Returns false for a null map or one without m_crm, and true otherwise. A missing msg or
   * m_title leaves content or title null. A null config gives icons of 0 and an empty class name.
   */
  fun didReceiveRemoteNotifications(application: Application, data: Map<String, String>?,
                                    config: IGGTSHybirdNotificationConfig?): Boolean {
      Log.d(TAG, "didReceiveRemoteNotifications")
      if (null == data) {
          return false
      }
      if(data.containsKey("m_crm")){
        val notification = NotificationData()
        notification.content = data["msg"]
        notification.title = data["m_title"]
        notification.smallIcon = config?.smallIcon ?: 0
        notification.largeIcon = config?.largeIcon ?: 0
        notification.className = config?.launchActivityName ?: ""
        val crmData = data["m_crm"]
        // The CRM payload arrives as a JSON string; an unparsable one leaves the ticket id empty
        notification.ticketId = if (!TextUtils.isEmpty(crmData)) {
          try {
            val crmJson = JSONObject(crmData)
            if (!crmJson.isNull("id")) crmJson.getString("id") else ""
          } catch (e: Exception) {
            Log.e(TAG, "", e)
            ""
          }
        } else ""
        didReceiveRemoteNotifications(application, notification)
        return true
      }else{
          return false
      }
  }

  /**
   * Follows the same flow for a JSONObject payload, except that m_crm must be a nested object. If
   * m_crm holds a string, getJSONObject throws, and the catch leaves the ticket id empty.
   */
  @Throws(JSONException::class)
  fun didReceiveRemoteNotifications(application: Application, data: JSONObject?,
                                    config: IGGTSHybirdNotificationConfig?): Boolean {
      if (data == null) {
          return false
      }
      if(data.has("m_crm")){
        val notification = NotificationData()
        if (!data.isNull("msg")) {
          notification.content = data.getString("msg")
        }
        if (!data.isNull("m_title")) {
          notification.title = data.getString("m_title")
        }
        notification.smallIcon = config?.smallIcon ?: 0
        notification.largeIcon = config?.largeIcon ?: 0
        notification.className = config?.launchActivityName ?: ""
        notification.ticketId = if (!data.isNull("m_crm")) {
          try {
            val crmJson = data.getJSONObject("m_crm")
            if (!crmJson.isNull("id")) crmJson.getString("id") else ""
          } catch (e: Exception) {
            Log.e(TAG, "", e)
            ""
          }
        } else ""
        didReceiveRemoteNotifications(application, notification)
        return true
      }else{
          return false
      }
  }

  open fun didReceiveRemoteNotifications(application: Application, data: NotificationData) {
    // The unread count is synced for every message, before delivery is attempted.
    MessageStateManager.getInstance().syncUnreadCount(application)
    // An open panel takes the message first; otherwise a system notification is shown
    val isDeliver = notifyController(data)
    Log.d(TAG, "notifyControllerResult:$isDeliver")
    // In the background a system notification is shown even when a listener accepted the message;
    // in the foreground an accepted message is not shown again.
    if (!isAppInForeground(application)) {
      notification(application, data)
    } else if (!isDeliver) {
      if (enableNotificationsInGame) {
        notification(application, data)
      }
      // Exceptions from the in-game hook are logged and dropped, so they cannot break push
      // handling; the base hook does nothing.
      try {
        handleNotificationInGame(application, data)
      } catch (e: Exception) {
        Log.e(TAG, "handleNotificationInGame", e)
      }
    }
  }

  open fun notification(application: Application, data: NotificationData) {
    notificationFactory().show(application, data, appearanceValue)
  }


  open fun handleNotificationInGame(application: Application, data: NotificationData) {}
  /**
   * Builds JSON holding only the non-empty title and content, plus the ticket id under
   * question_id. It posts this JSON as a string on ACTION_TSH_NOTIFICATION. The caller reads the
   * boolean that NotificationCenter.post returns as whether the message was delivered.
   */
  open fun notifyController(data: NotificationData): Boolean {
    val json = JSONObject()
    try {
      if (!TextUtils.isEmpty(data.title)) {
        json.put("title", data.title)
      }
      if (!TextUtils.isEmpty(data.content)) {
        json.put("content", data.content)
      }
      if (!TextUtils.isEmpty(data.ticketId)) {
        json.put("question_id", data.ticketId)
      }
    } catch (e: Exception) {
      Log.e(TAG, "notifyController", e)
    }
    return NotificationCenter.post(
        "ACTION_TSH_NOTIFICATION", json.toString()
    )
  }

  open fun isAppInForeground(application: Application): Boolean {
    // Any exception from the background check counts as not in the foreground, which leads the
    // caller to show a system notification.
    try {
      return SDKBackgroundUtil.isGPCSDKAppInForeground(application)
    } catch (ex: Exception) {
      Log.e(TAG, "", ex)
    }
    return false
  }

}
