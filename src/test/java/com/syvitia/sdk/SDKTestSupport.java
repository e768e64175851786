package com.syvitia.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brateno.standin.Games;
import com.brateno.standin.StandInServer;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the SDK as a game does, against the stand-in server.
 */
public final class SDKTestSupport {
    public static final String GAME_ID = "1051029902";
    /**
     * The server checks request signatures against this secret, so a builder given another key
     * gets refused.
     */
    public static final String SECRET_KEY = "game-secret";

    private SDKTestSupport() {
    }

    public static IGGConfigurationBuilder builder() throws Exception {
        // Runs on every builder() call, so each test that builds a configuration first brings the
        // server up and registers the game.
        StandInServer.start();
        Games.register(GAME_ID, SECRET_KEY);
        return new IGGConfigurationBuilder()
                .setGameId(GAME_ID)
                .setSecretKey(SECRET_KEY)
                .setRegionalCenter(IGGSDKConstant.IGGIDC.SND)
                .setFamily(IGGSDKConstant.IGGFamily.IGG);
    }

    /**
     * onCreate, then the three-argument initialize; returns once onSuccess came.
     */
    public static IGGSDKFundamental start(Application app, IGGConfigurationBuilder builder) throws Exception {
        IGGSDKFundamental sdk = new IGGSDKFundamental();
        sdk.onCreate();
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> outcome = new AtomicReference<>();
        // Either callback counts the latch down, so a failed start does not hang the wait below.
        sdk.initialize(app, builder, new IGGSDKFundamental.InitFinishedListener() {
            @Override
            public void onSuccess() {
                outcome.set("success");
                done.countDown();
            }

            @Override
            public void onFailed() {
                outcome.set("failed");
                done.countDown();
            }
        });
        await(done);
        // The message names the callback that did come, for example "initialize ended with
        // failed".
        assertTrue("initialize ended with " + outcome.get(), "success".equals(outcome.get()));
        return sdk;
    }

    public static void await(CountDownLatch latch) throws InterruptedException {
        // await returns false on timeout, which turns a hang into a test failure.
        assertTrue("no answer in time", latch.await(60, TimeUnit.SECONDS));
    }
}
