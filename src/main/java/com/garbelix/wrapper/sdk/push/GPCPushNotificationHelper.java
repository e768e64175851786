/*
 * Stores push registration data in a local profile and turns it into tasks for a task manager.
 * registerDevice builds a device-profile JSON and queues a push/register task; mark queues a
 * push/set_open state update. Game and user ids are written ahead of time by
 * saveRegisterDeviceInfo through the Unity activity and read back at registration. The last
 * registration id is kept so each register task can carry the id it replaces. A switcher object
 * decides whether a given game, user and id combination needs registering again.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.wrapper.sdk.push.strategy.IGGSwitcherOfDeviceRegister;
import com.garbelix.wrapper.sdk.task.GPCTaskManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCPushNotificationHelper{
    private static final String TAG = "PushNotificationHelper";

    private GPCTaskManager taskManager;
    /**
     * Its canRegister result gates every registration; OnForciblyRegisterForNextTime asks it to
     * let the next attempt through.
     */
    private IGGSwitcherOfDeviceRegister switcherOfDeviceRegister;

    public GPCPushNotificationHelper() {
        taskManager = new GPCTaskManager();
        switcherOfDeviceRegister = new IGGSwitcherOfDeviceRegister();
    }

    private static final String BUSINESS_NAME = "push";
    // 注册设备的function名称
    private static final String FUNCTION_REGISTER_NAME = "register";
    // 更新消息状态的function名称
    private static final String FUNCTION_SET_OPEN_NAME = "set_open";

    /**
     * Every key below lives in this one profile file, so the Unity-injected ids and the saved reg
     * id share storage.
     */
    private static final String PUSH_PROFILE_FOR_UNITY_FILE_NAME = "push_profile_for_unity.profile";
    private static final String PUSH_REGID_KEY = "push_reg_id";
    private static final String PUSH_GAME_ID_KEY = "push_game_id";
    private static final String PUSH_USER_ID_KEY = "push_user_id";
    private static final String PUSH_UDID_KEY = "push_udid";
    private static final String PUSH_UIID_KEY = "push_uiid";

    /**
     * 供unity提前注入push应该使用的参数，保存到本地
     */
    public static void saveRegisterDeviceInfo(String gameId, String userId, String udid, String uiid){
        // Requires UnityPlayer.currentActivity to be set, since its application context opens the
        // profile. Unlike the other writers, this method takes no Context argument.
        Log.i(TAG,"saveRegisterDeviceInfo gameId："+gameId);
        LocalStorage localStorage = new LocalStorage(UnityPlayer.currentActivity.getApplicationContext(), PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        localStorage.writeString(PUSH_GAME_ID_KEY,gameId);
        localStorage.writeString(PUSH_USER_ID_KEY,userId);
        localStorage.writeString(PUSH_UDID_KEY,udid);
        localStorage.writeString(PUSH_UIID_KEY,uiid);
    }
    /**
     *     下次注册设备时强制重新注册
     */
    public void OnForciblyRegisterForNextTime(){
        switcherOfDeviceRegister.registerForciblyNextTime();
    }

    /**
     * Only this reader guards a null context, returning ""; the others pass the context straight
     * to LocalStorage.
     */
    public String getPushGameId(Context context){
        if (context != null) {
            return new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME).readString(PUSH_GAME_ID_KEY);
        }else{
            return "";
        }
    }

    public String getPushUserId(Context context){
        return new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME).readString(PUSH_USER_ID_KEY);
    }

    public String getPushUDID(Context context){
        return new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME).readString(PUSH_UDID_KEY);
    }

    public String getPushUIID(Context context){
        return new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME).readString(PUSH_UIID_KEY);
    }

    public void saveRegId(Context context, String regId) {
        LocalStorage localStorage = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        localStorage.writeString(PUSH_REGID_KEY, regId);
    }

    public void saveUserId(Context context, String userId) {
        LocalStorage localStorage = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        localStorage.writeString(PUSH_USER_ID_KEY, userId);
    }

    public void saveGameId(Context context, String gameId) {
        LocalStorage localStorage = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        localStorage.writeString(PUSH_GAME_ID_KEY, gameId);
    }

    public String getRegId(Context context) {
        LocalStorage localStorage = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        return localStorage.readString(PUSH_REGID_KEY);
    }

    private boolean shouldSkipRegister(String gameId, String userId, String regId) {
        return !switcherOfDeviceRegister.canRegister(gameId, userId, regId);
    }

    /**
     * An empty stored user id ends registration here. A token that arrives before
     * saveRegisterDeviceInfo has run is not registered by this call.
     */
    public void registerDevice(Context context, String regId, String pushType) {
        String userId = getPushUserId(context);
        if(TextUtils.isEmpty(userId)){
            Log.i(TAG,"UserId is Empty");
            return;
        }
        String gameId = getPushGameId(context);
        Log.i(TAG,"registerDevice gameId："+gameId);

        registerDevice(context,regId,pushType,userId,gameId);
    }

    public void registerDevice(Context context, String regId, String pushType,String userId,String gameId) {
        // The switcher check runs before the emptiness checks, so it also sees empty values.
        // canRegister must return true for registration to continue.
        if (shouldSkipRegister(gameId, userId, regId)){
            Log.i(TAG,"canRegister");
            return;
        }

        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(gameId)
            || TextUtils.isEmpty(pushType) || TextUtils.isEmpty(regId)
            || TextUtils.isEmpty(regId)){
            Log.i(TAG,"canRegister1");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("push_messge_type", pushType);
            jsonObject.put("user_id", userId);
            jsonObject.put("gameid", gameId);
            jsonObject.put("reg_id", regId);
            // Computed before saveCurrentRegId overwrites the stored id, so the value read here is
            // still the previous one.
            jsonObject.put("last_reg_id", getCommitOldRegId(regId, getLastRegId(context)));
            jsonObject.put("timezone", DeviceUtil.getTimeZoneOffset());
            jsonObject.put("country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
            jsonObject.put("language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
            jsonObject.put("nickname", userId);
            jsonObject.put("adid", DeviceUtil.getAdvertisingId(context));
            jsonObject.put("serial_id", DeviceUtil.getDeviceSerial());
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("os_version", Build.VERSION.RELEASE);
            // Each operator lookup is wrapped separately, so a failure in one sends an empty
            // string instead of aborting the whole registration.
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator_code;
            try {
                operator_code = telephonyManager.getSimOperator();
            } catch (Exception e) {
                operator_code = "";
                e.printStackTrace();
            }
            jsonObject.put("operator_code",operator_code);
            String operator_name;
            try {
                operator_name = telephonyManager.getNetworkOperatorName();
            } catch (Exception e) {
                operator_name = "";
                e.printStackTrace();
            }
            jsonObject.put("operator_name",operator_name);

            // The new reg id is stored only after the task is queued. If any put above throws
            // JSONException, neither happens, and the old id is still sent as last_reg_id on the
            // next attempt.
            taskManager.addTask(context, BUSINESS_NAME, FUNCTION_REGISTER_NAME, jsonObject);
            saveCurrentRegId(context, regId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveCurrentRegId(Context context, String regId) {
        saveRegId(context, regId);
    }

    private String getLastRegId(Context context) {
        // 上一次注册时保存的regID，首次注册为空
        return getRegId(context);
    }

    /**
     * Sends the previous id only when it differs. Current "b" with last "a" gives "a"; current "a"
     * with last "a" gives ""; no stored id gives "".
     */
    private String getCommitOldRegId(String currentRegId, String lastRegId) {
        if (TextUtils.equals(currentRegId, lastRegId)) {
            return "";
        } else {
            return lastRegId == null ? "" : lastRegId;
        }
    }

    /**
     * Called by GPCMessageMarker for both arrival and read states; the id and state are queued as
     * given. A JSONException from put is printed, and no task is queued.
     */
    public void mark(Context context, String messageId, String messageState) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("message_id",messageId);
            jsonObject.put("message_state",messageState);

            taskManager.addTask(context, BUSINESS_NAME, FUNCTION_SET_OPEN_NAME, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
