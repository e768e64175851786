package com.syvitia.wrapper.sdk.apprating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.syvitia.wrapper.sdk.utils.common.IGGLocalizationHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class DistributorAppStore {

    private static final String TAG = "DistributorAppStore";

    private String name;
    private String gameID;
    private String bundleId;
    private String webURL;

    public interface IGGAppRatingConfirmationListener {
        void onOK();

        void onCancel();
    }

    public DistributorAppStore(String storeName, String gameID, String bundleID, String webURL) {
        this.name = storeName;
        this.gameID = gameID;
        this.bundleId = bundleID;
        this.webURL = webURL;

    }

    /**
     * If the bundle id matches an installed package, the intent goes to that store app for this
     * app's own package name. Otherwise the browser is opened with webURL.
     */
    public void openStore() {
        if (isMarketInstall(this.bundleId)) {
            openStore(getAppPackageName(), this.bundleId);
        } else {
            openBrowser();
        }
    }

    public void openStoreWithConfirmation(final IGGAppRatingConfirmationListener listener) {
        // The store name fills any format specifier in the localized "goto_market_tip" string,
        // which becomes the alert title.
        AlertDialog dlgAlert = new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setTitle(String.format(IGGLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, this.gameID, "goto_market_tip"), this.name))
                .setNegativeButton(IGGLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, this.gameID, "rate_later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setPositiveButton(IGGLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, this.gameID, "rate"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener hears about OK before the store is opened.
                        listener.onOK();
                        // 确认催分弹窗的处理函数
                        openStore();
                    }
                })
                .create();
        // A back press or outside tap closes the alert without calling either listener method,
        // because only the two buttons have handlers.
        dlgAlert.setCancelable(true);
        dlgAlert.show();
    }

    private void openStore(String appPkg, String marketPkg) {
        try {
            // With no app package there is no details page to build, so nothing is launched.
            if (TextUtils.isEmpty(appPkg))
                return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                goMarket.setPackage(marketPkg);
            }
            goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A failure to start, such as no app handling the URI, is caught here and only
            // printed.
            UnityPlayer.currentActivity.startActivity(goMarket);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getAppPackageName() {
        return UnityPlayer.currentActivity.getPackageName();
    }

    private boolean isMarketInstall(String pkgName) {

        // Compares the bundle id against the names of all installed packages. A null or unknown
        // bundle id finds no match, which leads openStore to the browser.
        List<PackageInfo> packageInfo = UnityPlayer.currentActivity.getPackageManager()
                .getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                pName.add(packageInfo.get(i).packageName);
            }
        }
        return pName.contains(pkgName);
    }

    private void openBrowser() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // webURL is used as given; nothing here checks that it is set.
        Uri contentUrl = Uri.parse(webURL);
        intent.setData(contentUrl);
        UnityPlayer.currentActivity.startActivity(intent);
    }

}
