/*
 * Launches UnityPlayerActivity under Robolectric and checks that CacheHelper reports the absolute
 * cache path of that activity's application.
 */
package com.syvitia.wrapper.unity;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {
    @Test
    public void cacheDirComesFromUnityActivity() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The path comparison only means something if launching made this activity
        // UnityPlayer.currentActivity, so that is checked first.
        assertEquals(activity, UnityPlayer.currentActivity);
        assertEquals(activity.getApplication().getCacheDir().getAbsolutePath(),
                CacheHelper.getCacheDirAbsolutePath());
    }
}
