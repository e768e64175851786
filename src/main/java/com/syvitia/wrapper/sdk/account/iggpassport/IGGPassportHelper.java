package com.syvitia.wrapper.sdk.account.iggpassport;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.syvitia.wrapper.sdk.account.iggpassport.view.IGGPassportParamsDefaultProxy;
import com.syvitia.wrapper.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.unity3d.player.UnityPlayer;

public class IGGPassportHelper {

    private static final String TAG = "IGGPassportHelper";

    /**
     *
     * @param requestCodeParam 请求码
     * @param scenarioParam 场景值
     * @param gameIdParam 游戏ID
     * @param secretKeyParam Secrek Key
     * @param isForAudingParam 是否是审核模式
     * @param versionParam 版本号
     * @param familyParam 平台标识
     * 
     * 调用assistant进行IGG Account的登录或者帮定
     */
    public static void enterNativeApp(int requestCodeParam, int scenarioParam, String gameIdParam, String secretKeyParam, boolean isForAudingParam, String versionParam, String familyParam) {
        // Parameters are concatenated into the query exactly as given, and the audit flag is sent
        // as for_audting=1 or 0.
        Uri assistantAuthURI = Uri.parse("igg://igggameassistant/auth?scenario=" + scenarioParam + "&gameid=" + gameIdParam + "&secrekey=" + secretKeyParam + "&for_audting=" + (isForAudingParam?1:0) + "&version=" + versionParam + "&family=" + familyParam);
        Intent intent = new Intent(Intent.ACTION_VIEW, assistantAuthURI);

        UnityPlayer.currentActivity.startActivityForResult(intent, requestCodeParam);
    }
    
    
    public static void enterWeb(int requestCode, int scenarioParam, String gameIdParam, String secretKeyParam, boolean isForAudingParam, String versionParam, String udidParam, String uiidParam, String userAgentParam, int headerBackgroundParam, String familyParam) {


        Log.i(TAG,"enterWeb family:" + familyParam);
        // OR-ing with 0xFF000000 makes the header colour fully opaque while keeping the RGB bits,
        // so 0x336699 becomes 0xFF336699. The family string is passed on and parsed by the proxy.
        IGGPassportParamsDefaultProxy passportParamsProxy = new IGGPassportParamsDefaultProxy(scenarioParam,gameIdParam,secretKeyParam,
                isForAudingParam,versionParam,udidParam,uiidParam,userAgentParam,0xFF000000 | headerBackgroundParam,familyParam);
        // create IIGGPassportParamsProxy instance
        //must call this method to start activity.and it should call with Activity
        IGGPassportWebViewActivity.startActivityForResult(UnityPlayer.currentActivity,requestCode,passportParamsProxy);
    }
    
   
}
