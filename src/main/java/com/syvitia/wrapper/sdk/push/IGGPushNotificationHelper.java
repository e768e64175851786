/*
 * Keeps the push registration identity (game id, IGGID, udid, uiid and reg id) in one local
 * profile file and builds the device registration request from it. saveRegisterDeviceInfo writes
 * the profile through Unity's current activity. registerDevice reads the IGGID and game id back
 * and asks the switcher whether to go on. It then builds a JSON payload from device, locale and
 * telephony data, queues it on the task manager as business "push", function "register", and saves
 * the new reg id so the next call can send it as last_reg_id. mark queues a "set_open" task for a
 * message.
 */
package com.syvitia.wrapper.sdk.push;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.wrapper.sdk.push.strategy.IGGSwitcherOfDeviceRegister;
import com.syvitia.wrapper.sdk.service.IGGMobileDeviceService;
import com.syvitia.wrapper.sdk.task.IGGTaskManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGPushNotificationHelper {


    private IGGMobileDeviceService mobileDeviceService ;

    private IGGTaskManager taskManager ;

    /**
     * Its canRegister result gates every registerDevice call, and OnForciblyRegisterForNextTime
     * forwards to its registerForciblyNextTime.
     */
    private IGGSwitcherOfDeviceRegister switcherOfDeviceRegister ;

    private static final String TAG = "PushNotificationHelper";

    /**
     * Every getter and setter opens a fresh LocalStorage on this one file name, so values written
     * by the static saver are seen by instance readers.
     */
    private static final String PUSH_PROFILE_FOR_UNITY_FILE_NAME = "push_profile_for_unity.profile";
    private static final String PUSH_REGID_KEY = "push_reg_id";
    private static final String PUSH_IGGID_KEY = "push_iggid";
    private static final String PUSH_GAME_ID_KEY = "push_game_id";
    private static final String PUSH_UDID_KEY = "push_udid";
    private static final String PUSH_UIID_KEY = "push_uiid";

    private final static String BUSINESS_NAME = "push";
    private final static String FUNCTION_SET_OPEN_NAME = "set_open";
    private final static String FUNCTION_REGISTER_NAME = "register";

    /**
     * Static, so it works without an instance, but it dereferences UnityPlayer.currentActivity and
     * so needs a current Unity activity to exist.
     */
    public static void saveRegisterDeviceInfo(String gameId, String iggId, String udid, String uiid)
    {
        Log.i(TAG,"saveRegisterDeviceInfo gameId："+gameId);
        LocalStorage localStorage = new LocalStorage(UnityPlayer.currentActivity.getApplicationContext(),PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        localStorage.writeString(PUSH_GAME_ID_KEY,gameId);
        localStorage.writeString(PUSH_IGGID_KEY,iggId);
        localStorage.writeString(PUSH_UDID_KEY,udid);
        localStorage.writeString(PUSH_UIID_KEY,uiid);

    }


    public IGGPushNotificationHelper() {
        mobileDeviceService = new IGGMobileDeviceService();
        taskManager = new IGGTaskManager();
        switcherOfDeviceRegister = new IGGSwitcherOfDeviceRegister();
    }

    public void OnForciblyRegisterForNextTime(){ switcherOfDeviceRegister.registerForciblyNextTime(); }

    /**
     * Unlike the other getters, it checks for a null context and then returns an empty string
     * instead of reading storage.
     */
    public String getPushGameId(Context context)
    {
        String gameId = "";
        if(context != null) {
            LocalStorage localStorage = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
            gameId = localStorage.readString(PUSH_GAME_ID_KEY);
        }

        return gameId;
    }

    public String getPushIGGID(Context context)
    {
        LocalStorage localStorage = new LocalStorage(context,PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        return localStorage.readString(PUSH_IGGID_KEY);
    }

    public String getPushUDID(Context context)
    {
        LocalStorage localStorage = new LocalStorage(context,PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        return localStorage.readString(PUSH_UDID_KEY);
    }

    public String getPushUIID(Context context)
    {
        LocalStorage localStorage = new LocalStorage(context,PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        return localStorage.readString(PUSH_UIID_KEY);
    }

    /**
     * registerDevice overwrites this after each queued request, so it holds the reg id most
     * recently sent.
     */
    public void saveRegId(Context context, String regId)
    {
        LocalStorage localStorage = new LocalStorage(context,PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        localStorage.writeString(PUSH_REGID_KEY,regId);
    }
    public void saveIGGID(Context context, String iggId)
    {
        LocalStorage localStorage = new LocalStorage(context,PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        localStorage.writeString(PUSH_IGGID_KEY,iggId);
    }

    public void saveGameId(Context context, String gameId)
    {
        LocalStorage localStorage = new LocalStorage(context,PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        localStorage.writeString(PUSH_GAME_ID_KEY,gameId);
    }

    public String getRegId(Context context){
        LocalStorage localStorage = new LocalStorage(context,PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        return localStorage.readString(PUSH_REGID_KEY);
    }

    // Returns true when the switcher says registration should be skipped.
    private boolean shouldSkipRegister(String gameId, String iggId, String newRegId){

        if(switcherOfDeviceRegister.canRegister(gameId,iggId,newRegId))
        {
            return false;
        }
        else{
            return  true;
        }
    }

    /**
     * Returns without queuing anything when the stored IGGID is empty. Note the argument order:
     * newRegID, pushType here are passed on as pushType, newRegId.
     */
    public void registerDevice(Context context, String newRegID, String pushType){
        String iggId = getPushIGGID(context);
        if(TextUtils.isEmpty(iggId))
        {
            Log.i(TAG,"IGGID is Empty");
            return;
        }
        else{
            String gameId = getPushGameId(context);
            Log.i(TAG,"registerDevice gameId："+gameId);
            registerDevice(context,pushType,newRegID,iggId,gameId);
        }

    }

    public void registerDevice(Context context, String pushType, String newRegId, String iggId, String gameId){

        // The switcher is asked before the empty-field check below, so it also sees empty values.
        if(shouldSkipRegister(gameId,iggId,newRegId))
        {
            return;
        }

        // Any empty field drops the request silently: no task is queued and no reg id is saved.
        if(TextUtils.isEmpty(iggId)
                || TextUtils.isEmpty(gameId)
                || TextUtils.isEmpty(pushType)
                || TextUtils.isEmpty(newRegId)
                || TextUtils.isEmpty(newRegId)
                )
        {
            return;
        }

        String serialId = DeviceUtil.getDeviceSerial();

        try {
            JSONObject param = new JSONObject();
            param.put("push_messge_type",pushType);
            param.put("iggid",iggId);
            param.put("gameid",gameId);
            param.put("reg_id",newRegId);
            // The previously saved reg id is sent only when it differs from the new one. Otherwise
            // an empty string is sent.
            param.put("last_reg_id",getCommitOldRegId(newRegId,getLastRegId(context)));
            param.put("timezone",DeviceUtil.getTimeZoneOffset());
            String country = DeviceUtil.getCountryCode(context);
            // Locale.US keeps the upper-casing the same whatever the device locale is, so for
            // example a Turkish locale does not turn i into a dotted capital I.
            param.put("country",country.toUpperCase(Locale.US));
            String language = DeviceUtil.getLanguage(context);
            param.put("language",language.toUpperCase(Locale.US));
            param.put("nickname",iggId);
            param.put("adid", DeviceUtil.getAdvertisingId(context));
            param.put("serial_id",serialId);
            param.put("model",Build.MODEL);
            param.put("manufacturer",Build.MANUFACTURER);
            param.put("os_version",Build.VERSION.RELEASE);
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            // Each telephony lookup is wrapped on its own, so a failure, including a null manager,
            // leaves only that field empty and the request still goes out.
            String operatorCode = "";
            try{
                operatorCode = manager.getSimOperator();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            param.put("operator_code",operatorCode);
            String operatorName = "";
            try{
                operatorName = manager.getNetworkOperatorName();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            param.put("operator_name",operatorName);

            taskManager.addTask(context,BUSINESS_NAME,FUNCTION_REGISTER_NAME,param);
            // This runs after the task is queued and only if no JSONException was thrown, so a
            // failed build keeps the old reg id for the next last_reg_id.
            saveCurrentRegId(context, newRegId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void saveCurrentRegId(Context context, String newRegId) {
        saveRegId(context,newRegId);
    }

    private String getLastRegId(Context context){
        return getRegId(context);
    }

    /**
     * Example: new "B" with stored "A" gives "A". New "A" with stored "A" gives "". A null stored
     * value gives "".
     */
    private String getCommitOldRegId(String newRegId, String lastRegId)
    {
        if(TextUtils.equals(newRegId, lastRegId))
        {
            lastRegId = "";
        }

        return lastRegId!=null ? lastRegId : "";
    }

    /**
     * Queues the message id and state exactly as given, with no emptiness check. A JSONException
     * only prints a stack trace and queues nothing.
     */
    public void mark(Context context, String messageId, String messageState)
    {
        try {
            JSONObject param = new JSONObject();
            param.put("message_id",messageId);
            param.put("message_state",messageState);

            taskManager.addTask(context,BUSINESS_NAME,FUNCTION_SET_OPEN_NAME,param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
