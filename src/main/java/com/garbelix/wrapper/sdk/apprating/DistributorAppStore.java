/*
 * Sends the player to an app store page or to a review prompt for the running game, always through
 * the current Unity activity. A store is described by a display name, a game id used to look up
 * localized strings, the package of the store app and a fallback web URL. openStore opens the
 * store app on this game's page when that store app is installed, and opens the web URL otherwise.
 * openInAppRattingDailog uses the Play in-app review flow a limited number of times before falling
 * back to openStore, and openStoreWithConfirmation asks the player first in an alert dialog.
 */
package com.garbelix.wrapper.sdk.apprating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.syvitia.wrapper.sdk.utils.common.IGGLocalizationHelper;
import com.syvitia.util.LocalStorage;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class DistributorAppStore {
	private static final String TAG = DistributorAppStore.class.getSimpleName();

    private static final int RATE_MAX_TIMES_PER_YEAR = 3;
    private static final String RATE_TIME_PRE_YEAR_KEY = "rate_time_pre_year";
    private static final String RATE_CACHE_FILE_NAME = "rate_cache";

    private String name;
    private String gameID;
    private String bundleId;
    private String webURL;

	/**
	 * Created together with the object, so UnityPlayer.currentActivity must already be set when a
	 * DistributorAppStore is constructed; it holds the review-prompt counter.
	 */
	@SuppressWarnings("deprecation")
	private LocalStorage localStorage = new LocalStorage(UnityPlayer.currentActivity.getApplicationContext(), RATE_CACHE_FILE_NAME);

    public DistributorAppStore(String name, String gameID, String bundleId, String webURL) {
        this.name = name;
        this.gameID = gameID;
        this.bundleId = bundleId;
        this.webURL = webURL;
    }

    public void openStore() {
        if (isMarketInstall(this.bundleId)) {
            openStore(getAppPackageName(), this.bundleId);
        } else {
            openBrowser();
        }
    }

    /**
     * True only when the store app named by bundleId is installed and the device runs API 21 or
     * later.
     */
    public boolean canUseInAppRattingDailog() {
        return isMarketInstall(this.bundleId) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The stored counter is incremented before the review request is made, so an attempt counts
     * even if the request fails. With a stored count of 2 the call writes 3 and requests the flow;
     * the next call reads 3, reaches the limit and opens the store instead.
     */
    public void openInAppRattingDailog() {
        int rateTime = this.localStorage.readInt(RATE_TIME_PRE_YEAR_KEY);
        if (rateTime >= RATE_MAX_TIMES_PER_YEAR) {
            this.openStore();
        } else {
            this.localStorage.writeInt(RATE_TIME_PRE_YEAR_KEY, rateTime + 1);
            Activity activity = UnityPlayer.currentActivity;
            final ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(@NonNull Task<ReviewInfo> task) {
                    // A failed request is dropped without any fallback. On success the review UI
                    // is launched on whatever activity is current at that moment.
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The negative button reports onCancel, and the positive button reports onOK and then opens
     * the store. Because the dialog is cancelable and no cancel listener is set, dismissing it
     * with back or an outside tap calls neither callback.
     */
    public void openStoreWithConfirmation(final GPCAppRatingConfirmationListener listener) {
        AlertDialog ratingDialog = new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setTitle(String.format(IGGLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "goto_market_tip"), this.name))
                .setNegativeButton(IGGLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "rate_later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setPositiveButton(IGGLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "rate"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOK();
                        openStore();
                    }
                })
                .create();
        ratingDialog.setCancelable(true);
        ratingDialog.show();
    }

	/**
	 * Builds a market details link for packageName and, when bundleId is given, pins the intent to
	 * that store app so no other handler receives it. An empty packageName does nothing, and a
	 * failure to start the activity is caught and printed.
	 */
	private void openStore(String packageName, String bundleId) {
		try {
			if (TextUtils.isEmpty(packageName)) {
				return;
			}
			Uri uri = Uri.parse("market://details?id=" + packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (!TextUtils.isEmpty(bundleId)) {
				intent.setPackage(bundleId);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UnityPlayer.currentActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getAppPackageName() {
		return UnityPlayer.currentActivity.getPackageName();
	}

	/**
	 * Scans every package returned by getInstalledPackages for an exact name match; a null list
	 * counts as nothing installed.
	 */
	private boolean isMarketInstall(String packagename) {
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String pn = packageInfos.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packagename);
	}

	private void openBrowser() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(this.webURL));
		UnityPlayer.currentActivity.startActivity(intent);
	}

	public interface GPCAppRatingConfirmationListener {

		void onOK();

		void onCancel();
	}
}
