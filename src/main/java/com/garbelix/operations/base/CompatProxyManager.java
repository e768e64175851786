/*
 * Keeps one shared manager whose fixed OperationsCompatProxy wrapper forwards each call to an
 * outside proxy that callers supply through setProxy. When no outside proxy is set, or the
 * forwarded call throws, the string getters log the error and return an empty string. In the same
 * cases the web SSO token request reports "-1" with an empty token to the listener. Callers take
 * the wrapper from getProxy, and a later setProxy changes what the wrapper forwards to on its next
 * call.
 */
package com.garbelix.operations.base;

import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.utils.LogUtils;

public class CompatProxyManager {
    public static final String TAG = "CompactProxyManager";
    public static CompatProxyManager sInstance;

    /**
     * Synchronized lazy creation, so concurrent first calls share one manager.
     */
    public static synchronized CompatProxyManager sharedInstance(){
        if(sInstance == null){
            sInstance = new CompatProxyManager();
        }
        return sInstance;
    }

    /**
     * Each override reads outsideProxy at call time, so it needs no rebinding when setProxy runs.
     */
    public OperationsCompatProxy proxy = new OperationsCompatProxy(){
        @Override
        public String getUserId(){
            try {
                if (outsideProxy != null) {
                    return outsideProxy.getUserId();
                }
            } catch (Exception e){
                LogUtils.e(TAG, "proxy getUserId error.", e);
            }
            return "";
        }

        @Override
        public String getGameId() {
            try {
                if (outsideProxy != null) {
                    return outsideProxy.getGameId();
                }
            } catch (Exception e){
                LogUtils.e(TAG, "proxy getGameId error.", e);
            }
            return "";
        }

        @Override
        public String getSecretKey() {
            try {
                if (outsideProxy != null) {
                    return outsideProxy.getSecretKey();
                }
            } catch (Exception e){
                LogUtils.e(TAG, "proxy getSecretKey error.", e);
            }
            return "";
        }

        @Override
        public void getSSOTokenForWeb(GetWebSSOTokenListener getWebSSOTokenListener) {
            try {
                if (outsideProxy != null) {
                    outsideProxy.getSSOTokenForWeb(getWebSSOTokenListener);
                    return;
                }
            } catch (Exception e){
                LogUtils.e(TAG, "proxy getSSOTokenForWeb error.", e);
            }
            // Reached when no outside proxy is set or the forwarded call threw; the listener still
            // gets an answer, with "-1" as the failure code.
            getWebSSOTokenListener.onComplete("-1", "");
        }
    };

    public OperationsCompatProxy getProxy(){
        return proxy;
    }

    public OperationsCompatProxy outsideProxy;

    public void setProxy(OperationsCompatProxy proxy){
        this.outsideProxy = proxy;
    }
}
