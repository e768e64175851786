// Stand-in for WeChat OpenSDK's WXAPIFactory: WeChat is not installed, and pays nothing, unless a test's own calls say so.
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * An installed WeChat answers a pay request as WeChat does: later (on the main Looper) it starts
 * the app's activity {@code <package>.wxapi.WXPayEntryActivity} with the answer in the intent,
 * cancelled by the user (-2) unless a test has set the next payment paid (0).
 */
public final class WXAPIFactory {
    private static final int ERR_OK = 0;
    private static final int ERR_USER_CANCEL = -2;

    private static boolean installed;
    private static int supportApi;
    private static boolean nextPayPaid;

    private WXAPIFactory() {
    }

    /**
     * The app ID is ignored here, though the SDK binds the API to it.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WeChat(context);
    }

    /** Test hook: WeChat is installed with this API level. */
    public static synchronized void installWeChat(int wxAppSupportApi) {
        installed = true;
        supportApi = wxAppSupportApi;
    }

    /** Test hook: WeChat pays the next order. */
    public static synchronized void setNextPayPaid() {
        nextPayPaid = true;
    }

    /** Test hook: WeChat is not installed and pays nothing. */
    public static synchronized void reset() {
        installed = false;
        supportApi = 0;
        nextPayPaid = false;
    }

    private static final class WeChat implements IWXAPI {
        private final Context context;

        WeChat(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            synchronized (WXAPIFactory.class) {
                return installed;
            }
        }

        @Override
        public int getWXAppSupportAPI() {
            synchronized (WXAPIFactory.class) {
                return supportApi;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            // The app ID is ignored; this succeeds exactly when WeChat counts as installed.
            return isWXAppInstalled();
        }

        /** Only pay requests are answered. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled() || !(req instanceof PayReq) || !req.checkArgs()) {
                return false;
            }
            final PayResp resp = new PayResp();
            synchronized (WXAPIFactory.class) {
                resp.errCode = nextPayPaid ? ERR_OK : ERR_USER_CANCEL;
                nextPayPaid = false;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                Bundle answer = new Bundle();
                resp.toBundle(answer);
                Intent intent = new Intent()
                        .setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtras(answer)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // An app without the entry activity gets no answer, as from WeChat.
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only pay answers reach the handler, while the SDK passes other types too.
            if (intent == null || intent.getExtras() == null
                    || intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.fromBundle(intent.getExtras());
            handler.onResp(resp);
            return true;
        }
    }

    private static final class PayResp extends BaseResp {
        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_PAY_BY_WX;
        }

        @Override
        public boolean checkArgs() {
            return true;
        }
    }
}
