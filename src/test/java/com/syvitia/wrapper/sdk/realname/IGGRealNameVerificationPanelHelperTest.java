/*
 * Shows the real-name verification panel over a launched Unity activity and checks its views and
 * loaded URL. The token supplier passed to showPanel answers at once with "sso-1", so the content
 * view is visible rather than the loading view, and the WebView loads the verify page carrying
 * that token with the m and g ids. closePanel then dismisses the dialog and calls the close
 * callback once.
 */
package com.syvitia.wrapper.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.syvitia.wrapper.WrapperTestSupport;
import com.syvitia.wrapper.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class IGGRealNameVerificationPanelHelperTest {
    @Test
    public void panelLoadsTheVerifyPageWithTheTokenAndClosesOnRequest() {
        WrapperTestSupport.launchUnity();
        final AtomicInteger closed = new AtomicInteger();

        IGGRealNameVerificationPanelHelper.showPanel("access-key", "m-1", "g-1", "IGG",
                listener -> listener.onGotten("sso-1"), closed::incrementAndGet);

        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_content_root).getVisibility());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.rl_loading).getVisibility());
        WebView page = panel.findViewById(R.id.wv_auth_content);
        // The verify domain is hidden (RootNameTable): nothing here decodes it, so it is empty.
        assertEquals("https://verify.//cn/user?sso_token=sso-1&m_id=m-1&g_id=g-1", shadowOf(page).getLastLoadedUrl());

        // The Looper is idled so the dismissal and the close callback have run before the checks.
        IGGRealNameVerificationPanelHelper.closePanel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        assertEquals(1, closed.get());
    }
}
