/*
 * Tests DistributorAppStore against a launched Unity activity. The store is built with a store
 * name, an id, the store app's package and a web page address. Whether com.store.app is installed
 * decides the route: without it the web page opens in a view intent, and with it a market link is
 * sent to that package. The confirmation dialog and the in-app review path both lead to these two
 * routes. Every outcome is read from the activity's queue of started intents.
 */
package com.garbelix.wrapper.sdk.apprating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.syvitia.wrapper.WrapperTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DistributorAppStoreTest {
    private Activity unity;
    private DistributorAppStore store;

    @Before
    public void setUp() {
        unity = WrapperTestSupport.launchUnity();
        // A fresh store for each test; nothing is installed until installStore runs.
        store = new DistributorAppStore("Store", "1051029902", "com.store.app", "https://store.example/game");
    }

    private void installStore() {
        // Registering a bare PackageInfo with the shadow package manager is enough for the store
        // app to count as installed.
        PackageInfo storeApp = new PackageInfo();
        storeApp.packageName = "com.store.app";
        shadowOf(unity.getPackageManager()).installPackage(storeApp);
    }

    @Test
    public void opensTheStoreAppElseTheWebPage() {
        store.openStore();
        // getNextStartedActivity removes the intent it returns, so each later check sees only
        // newer launches.
        Intent browser = shadowOf(unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://store.example/game", browser.getDataString());

        installStore();
        store.openStore();
        Intent market = shadowOf(unity).getNextStartedActivity();
        // Once the store app is installed, the market link is expected with this fixed id and the
        // intent is bound to the store's package.
        assertEquals("market://details?id=com.brateno", market.getDataString());
        assertEquals("com.store.app", market.getPackage());
    }

    @Test
    public void confirmationOpensTheStoreOnlyOnRate() {
        final List<String> answers = new ArrayList<>();
        DistributorAppStore.GPCAppRatingConfirmationListener listener = new DistributorAppStore.GPCAppRatingConfirmationListener() {
            @Override
            public void onOK() {
                answers.add("ok");
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        };

        store.openStoreWithConfirmation(listener);
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Go to Store and rate this game?", shadowOf(later).getTitle().toString());
        // The negative button answers onCancel and starts nothing; the null check relies on the
        // queue having been emptied by the earlier reads.
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets anything the click posted run before the intent queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(unity).getNextStartedActivity());

        store.openStoreWithConfirmation(listener);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate now", rate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rate now opens the web page here, because the store app is not installed in this test.
        // The listener has recorded cancel, then ok, in call order.
        assertEquals("https://store.example/game", shadowOf(unity).getNextStartedActivity().getDataString());
        assertEquals("[cancel, ok]", answers.toString());
    }

    @Test
    public void inAppReviewNeedsTheStoreAndIsAskedThreeTimesThenTheStoreOpens() {
        // The in-app review is offered only once the store app is installed.
        assertFalse(store.canUseInAppRattingDailog());
        installStore();
        assertTrue(store.canUseInAppRattingDailog());

        // Play's review flow, which no Play Store here answers: the game stays where it is
        for (int i = 0; i < 3; i++) {
            store.openInAppRattingDailog();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(unity).getNextStartedActivity());
        }
        // The fourth call on the same store object no longer stays silent and opens the market
        // link instead.
        store.openInAppRattingDailog();
        assertEquals("market://details?id=com.brateno", shadowOf(unity).getNextStartedActivity().getDataString());
    }
}
