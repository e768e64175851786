/*
 * Lets a game obtain a web SSO token without handling session details. It fails at once with error
 * 1001 when IGGSessionManager has no current session. Otherwise it asks that session for a token
 * labelled with getTag and relays the result. Errors are logged and passed on with a null token,
 * and success is reported with a fresh none-exception.
 */
package com.syvitia.sdk.account.ssotoken;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

/**
 * 游戏获取Web SSO Token代理层,SDK只做兼容使用，游戏可以不用关注此类
 */
public class IGGSSOTokenDefaultCompatProxy implements IGGSSOTokenCompatProxy {

    public static final String TAG = "WebSSOToken";

    @Override
    public void getSSOTokenForWeb(final IGGGetWebSSOTokenListener listener) {
        if (IGGSessionManager.sharedInstance().currentSession() == null) {
            listener.onComplete(IGGException.exception("1001"),null);
            return;
        }
        IGGSessionManager.sharedInstance().currentSession().requestSSOTokenForWeb(getTag(), new IGGSession.IGGRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(IGGException exception, String webSSOToken) {
                if(exception.isOccurred()){
                    LogUtils.e(TAG,"request web sso token error.errorcode:"+exception.getReadableUniqueCode());
                    listener.onComplete(exception,null);
                }else{
                    listener.onComplete(IGGException.noneException(),webSSOToken);
                }
            }
        });
    }


    /**
     * 获取Tag标识
     */
    public String getTag(){
        // Fixed tag sent with each request; since the method is public and not final, a subclass
        // can override it to send another tag.
        return "GAME_DEFINED";
    }

}
