/*
 * Runs once for each pair from networks(): the SdkNames constant to register and the sdk_name
 * expected in that network's success event. Each run starts from freshGame(), so no network
 * registered by an earlier run is tried. Afterwards ads.nofill is cleared so that an unfilled
 * network does not carry into later tests.
 */
package com.velnelin.lib;

import static com.velnelin.lib.RewardedVideoTest.events;
import static com.velnelin.lib.RewardedVideoTest.passTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velnelin.lib.video.AdWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.Arrays;
import java.util.Collection;

/** A rewarded video through each network alone, and its failure falling back to another. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NetworkShowTest {

    /**
     * name = "{0}" labels each run with its first column, the SdkNames value.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> networks() {
        // The AdMob row expects the rewarded ad class name after its prefix in sdk_name, unlike
        // the other rows.
        return Arrays.asList(new Object[][]{
                {Reward.SdkNames.STARTAPP_SDK, "startapp"},
                {Reward.SdkNames.IRONSOURCE_SDK, "ironsource"},
                {Reward.SdkNames.APPLOVIN_SDK, "applovin"},
                {Reward.SdkNames.UNITY_ADS_SDK, "unityads"},
                {Reward.SdkNames.ADCOLONY_SDK, "adcolony"},
                {Reward.SdkNames.ADMOB_SDK, "admob-com.google.android.gms.ads.rewarded.RewardedAd"},
        });
    }

    private final String sdk;
    private final String sdkName;
    private Activity activity;

    public NetworkShowTest(String sdk, String sdkName) {
        this.sdk = sdk;
        this.sdkName = sdkName;
    }

    @Before
    public void setUp() throws Exception {
        activity = RewardedVideoTest.freshGame();
    }

    @After
    public void tearDown() {
        System.clearProperty("ads.nofill");
    }

    @Test
    public void rewardsThroughItsSdk() {
        Reward.init(activity, sdk, "key");
        RewardedVideoTest.assertRewardedBy(sdkName, RewardedVideoTest.show(activity));

        // A second show runs its timer on the thread that the first one used.
        long timerThreads = timerThreads();
        RewardedVideoTest.assertRewardedBy(sdkName, RewardedVideoTest.show(activity));
        // Counting threads whose names end in -timer before and after the second show proves that
        // the show started no new timer thread.
        assertEquals(timerThreads, timerThreads());
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().endsWith("-timer")).count();
    }

    @Test
    public void unfilledFailsOnToTheNext() {
        // The fallback must differ from the network under test, so Unity Ads falls back to AdMob
        // and every other network falls back to Unity Ads.
        String next = sdk.equals(Reward.SdkNames.UNITY_ADS_SDK) ? Reward.SdkNames.ADMOB_SDK : Reward.SdkNames.UNITY_ADS_SDK;
        // ads.nofill names the network whose loads go unfilled.
        System.setProperty("ads.nofill", sdk);
        Reward.init(activity, sdk, "key");
        Reward.init(activity, next, "key");
        RewardedVideoTest.Outcome outcome = RewardedVideoTest.show(activity);
        // If the unfilled network has not answered yet, only its timer can fail it, so the clock
        // moves by DEFAULT_TIMEOUT to fire the timer and let the next network run.
        if (outcome.calls.isEmpty()) {
            passTime(AdWrapper.DEFAULT_TIMEOUT);
        }

        assertEquals(Arrays.asList("success"), outcome.calls);
        // One success event from the fallback and none from the unfilled network shows that the
        // show moved on exactly once.
        assertEquals(1, events().stream().filter(e -> e.startsWith("success {\"sdk_name\":\"" + next)).count());
        assertTrue(events().stream().noneMatch(e -> e.startsWith("success {\"sdk_name\":\"" + sdk)));
    }
}
