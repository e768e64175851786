/*
 * Shares a PNG screenshot from the app's external files directory as a photo post and logs the
 * outcome. sharePhoto creates a fresh callback manager each time. If the share dialog can show
 * photo content, it shows the dialog through that manager; otherwise it shares directly through
 * the share API. The host activity must forward its activity results to onActivityResult, or the
 * dialog's callback never fires.
 */
package com.jalletia.igggameplugin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FacebookUtils {

    public  static final String TAG = FacebookUtils.class.getSimpleName();
    /**
     * Replaced on every sharePhoto call. It stays null until the first call, so onActivityResult
     * does nothing before then.
     */
    private static CallbackManager callbackManager;

    public static void sharePhoto() throws FileNotFoundException {
        callbackManager = CallbackManager.Factory.create();
        String screenshotPath = UnityPlayer.currentActivity.getExternalFilesDir(null) + "/screenshots.png";
        Log.d(TAG,"The screenshots path:" + screenshotPath);
        // A missing screenshot file throws FileNotFoundException to the caller before any share UI
        // appears.
        Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(screenshotPath));

        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();

        SharePhotoContent photoContent = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .build();

        FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG,"Facebook::sharePhoto facebook分享成功, 结果:" + result);
            }

            @Override
            public void onCancel() {
                Log.d(TAG,"Facebook::sharePhoto facebook取消分享");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG,"Facebook::sharePhoto facebook分享失败，失败信息:" + error);
            }
        };

        if (ShareDialog.canShow(SharePhotoContent.class)) {
            ShareDialog shareDialog = new ShareDialog(UnityPlayer.currentActivity);
            shareDialog.registerCallback(callbackManager, callback);
            shareDialog.show(photoContent);
        } else {
            // On this fallback path the callback is passed straight to the share API instead of
            // going through the callback manager.
            ShareApi.share(photoContent, callback);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
