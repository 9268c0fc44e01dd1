/*
 * Exercises the Reward entry points under Robolectric: registration, cache loading, the order
 * networks are tried in, timeouts, late answers and the single report to the game's listener. Its
 * static helpers are shared by the other test classes. freshGame resets the AdsHandler singleton,
 * show and Outcome record what the listener heard and on which thread, and events reads the
 * analytics log. wrappers and noneCaching read the handler's private wrapper map by reflection.
 * Tests set ads.nofill to a comma-separated list of networks to leave unfilled, and tearDown
 * clears it.
 */
package com.velnelin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velnelin.lib.video.AdWrapper;
import com.velnelin.lib.video.AdsHandler;
import com.yandex.metrica.YandexMetrica;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = freshGame();
    }

    /** Forgets every registered network, as at the game's start, and returns its activity. */
    static Activity freshGame() throws Exception {
        // sInstance is static and so outlives a single test; setting it to null on the class, with
        // no instance needed, is what drops the networks an earlier test registered.
        Field instance = AdsHandler.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("ads.nofill");
    }

    /** Records what the game's listener was told, and on which thread. */
    static class Outcome implements Reward.RewardedVideoListener {
        final List<String> calls = new ArrayList<>();
        /**
         * Starts true and is ANDed with each call's check, so a single call off the main thread
         * makes it false for good.
         */
        boolean onMainThread = true;

        @Override
        public void success() {
            record("success");
        }

        @Override
        public void failed() {
            record("failed");
        }

        private void record(String call) {
            calls.add(call);
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }
    }

    /** The events that reached the analytics stand-in, in order. */
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        // Each log message is the event name, followed, for events with params, by a space and the
        // params as JSON, as the assertions expect.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(YandexMetrica.TAG)) {
            events.add(item.msg);
        }
        return events;
    }

    /** Runs the main looper, giving the wrappers' own threads time, until done or about 3 s. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of a 10 ms sleep give the bound of about 3 s. The loop stops early once done
        // is true, and reaching the bound raises nothing, so callers assert afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the clock on and runs what the wrappers' timers and the SDKs post by then. */
    static void passTime(long millis) {
        // Advancing the shadow clock makes delayed posts such as the wrappers' timeout runnables
        // due, and idling every looper, background timer loopers included, runs them.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        // The main looper is idled once more so that results posted to it by work run in the loop
        // are delivered too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows a rewarded video as the game does and runs what the networks post. */
    static Outcome show(Activity activity) {
        Outcome outcome = new Outcome();
        Reward.showRewardedVideo(activity, outcome);
        // Only the main looper is idled, so delayed work such as a timer stays pending until
        // passTime.
        shadowOf(Looper.getMainLooper()).idle();
        return outcome;
    }

    static void assertRewardedBy(String sdkName, Outcome outcome) {
        assertEquals(Arrays.asList("success"), outcome.calls);
        assertTrue(outcome.onMainThread);
        // The event text is matched exactly, so sdk_name must be the only param.
        assertTrue(events().contains("success {\"sdk_name\":\"" + sdkName + "\"}"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, AdWrapper> wrappers() throws Exception {
        // mWrappers is private in AdsHandler, and its keys are alias names such as unityads and
        // admob, as the tests below use them.
        Field field = AdsHandler.class.getDeclaredField("mWrappers");
        field.setAccessible(true);
        return (Map<String, AdWrapper>) field.get(AdsHandler.getInstance());
    }

    static boolean noneCaching() {
        try {
            for (AdWrapper wrapper : wrappers().values()) {
                if (wrapper.isCaching()) return false;
            }
            return true;
        } catch (Exception e) {
            // Reflection failures become an AssertionError so that noneCaching fits
            // BooleanSupplier, which cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void initRegistersEachAliasOnceAndReinitsOnlyOnANewKey() throws Exception {
        // Four init calls follow. Two register new networks, the repeat with the same key is
        // expected to change nothing, and the last gives Unity Ads a new key.
        Reward.init(activity, Reward.SdkNames.UNITY_ADS_SDK, "");
        Reward.init(activity, Reward.SdkNames.APPLOVIN_SDK, "sdk");
        AdWrapper unity = wrappers().get("unityads");
        Reward.init(activity, Reward.SdkNames.UNITY_ADS_SDK, "");
        Reward.init(activity, Reward.SdkNames.UNITY_ADS_SDK, "game");

        // Every init call logs init called, the repeat included, so the count is 4 while the map
        // keeps only 2 wrappers.
        assertEquals(4, events().stream().filter(e -> e.startsWith("init called")).count());
        assertEquals("init called {\"sdk_name\":\"applovin\"}", events().get(1));
        assertEquals(2, wrappers().size());
        // This identity check shows that re-initialising with a new key reuses the same wrapper
        // object instead of registering another.
        assertTrue(unity == wrappers().get("unityads"));
        // Unity Ads, first in the order, now fills only because it was initialised again with the key.
        assertRewardedBy("unityads", show(activity));
    }

    @Test
    public void initAllRegistersEachThenLoadsTheCacheOnce() throws Exception {
        Reward.initAllAndLoadCache(activity, Arrays.asList(
                new Reward.SdkMeta(Reward.SdkNames.ADCOLONY_SDK, "app"),
                new Reward.SdkMeta(Reward.SdkNames.UNITY_ADS_SDK, "game")));

        assertEquals(Arrays.asList("init called {\"sdk_name\":\"adcolony\"}", "init called {\"sdk_name\":\"unityads\"}"),
                events());
        // isCaching is already true when initAllAndLoadCache returns, because the loads run on
        // their own threads, as in UnityAdsAdWrapper.loadCache.
        assertTrue(wrappers().get("adcolony").isCaching());
        assertTrue(wrappers().get("unityads").isCaching());
        runUntil(RewardedVideoTest::noneCaching);
        assertTrue(noneCaching());
    }

    @Test
    public void loadCacheKeepsAnAdForTheNextShow() throws Exception {
        Reward.init(activity, Reward.SdkNames.ADMOB_SDK, "app");
        Reward.init(activity, Reward.SdkNames.ADCOLONY_SDK, "app");
        Reward.loadCache(activity);
        assertTrue(wrappers().get("admob").isCaching());
        runUntil(RewardedVideoTest::noneCaching);
        assertTrue(noneCaching());

        // New requests now go unfilled: only the cached ad can reward, and the failed refill behind
        // it reports nothing.
        System.setProperty("ads.nofill", "admob,adcolony");
        assertRewardedBy("admob-com.google.android.gms.ads.rewarded.RewardedAd", show(activity));
    }

    @Test
    public void cacheLoadThatGetsNoAdEndsCachingQuietly() throws Exception {
        // All three networks are unfilled, so each cache load fails. Caching must still end, and
        // no failure is reported because no show is waiting.
        System.setProperty("ads.nofill", "startapp,applovin,adcolony");
        Reward.init(activity, Reward.SdkNames.STARTAPP_SDK, "app");
        Reward.init(activity, Reward.SdkNames.APPLOVIN_SDK, "sdk");
        Reward.init(activity, Reward.SdkNames.ADCOLONY_SDK, "app");
        Reward.loadCache(activity);
        runUntil(RewardedVideoTest::noneCaching);
        assertTrue(noneCaching());

        // Without an activity, the networks that need one to load end caching at once.
        System.clearProperty("ads.nofill");
        Reward.init(activity, Reward.SdkNames.UNITY_ADS_SDK, "game");
        Reward.init(activity, Reward.SdkNames.ADMOB_SDK, "app");
        // Passing the application context rather than an Activity takes the early exit in Unity
        // Ads' show(), which clears caching without loading.
        Reward.loadCache(activity.getApplicationContext());
        runUntil(RewardedVideoTest::noneCaching);
        assertTrue(noneCaching());
    }

    @Test
    public void showTriesNetworksInRegistrationOrder() throws Exception {
        Reward.init(activity, Reward.SdkNames.UNITY_ADS_SDK, "game");
        Reward.init(activity, Reward.SdkNames.ADMOB_SDK, "app");
        assertRewardedBy("unityads", show(activity));
        // Indices 0 and 1 hold the two init events, so this show's events start at index 2.
        assertEquals(Arrays.asList("show clicked", "success {\"sdk_name\":\"unityads\"}"), events().subList(2, 4));
    }

    @Test
    public void allNetworksUnfilledFailOnceAndNoNetworkFailsAtOnce() throws Exception {
        Outcome none = new Outcome();
        Reward.showRewardedVideo(activity, none);
        // With no network registered, failed is reported at once, before any looper has run.
        assertEquals(Arrays.asList("failed"), none.calls);
        assertEquals(Arrays.asList("show clicked", "show failed"), events());

        System.setProperty("ads.nofill", "unityads,startapp");
        Reward.init(activity, Reward.SdkNames.UNITY_ADS_SDK, "game");
        Reward.init(activity, Reward.SdkNames.STARTAPP_SDK, "app");
        Outcome outcome = show(activity);
        assertEquals(Arrays.asList("failed"), outcome.calls);
        assertTrue(outcome.onMainThread);
        // The count spans the whole log, so it covers one show failed from the empty show above
        // and one from this show, which gives a single failure for two unfilled networks.
        assertEquals(2, events().stream().filter("show failed"::equals).count());
    }

    @Test
    public void showWhileOneRunsIsDropped() throws Exception {
        Reward.init(activity, Reward.SdkNames.UNITY_ADS_SDK, "game");
        Outcome first = new Outcome();
        // The first show is not idled, so it is still running when the second starts. The second
        // then gets no call at all, neither success nor failed.
        Reward.showRewardedVideo(activity, first);
        Outcome second = show(activity);

        assertEquals(Arrays.asList("success"), first.calls);
        assertTrue(second.calls.isEmpty());
        assertEquals(1, events().stream().filter(e -> e.startsWith("success")).count());
    }

    @Test
    public void networksStillCachingAreSkipped() throws Exception {
        Reward.init(activity, Reward.SdkNames.ADCOLONY_SDK, "app");
        Reward.init(activity, Reward.SdkNames.STARTAPP_SDK, "app");
        // Unity Ads is registered after the cache loads have started, so it is the only network
        // not caching when show runs.
        Reward.loadCache(activity);
        Reward.init(activity, Reward.SdkNames.UNITY_ADS_SDK, "game");
        Outcome outcome = show(activity);
        // Waiting here for the cache loads to end lets the assertions below check that they logged
        // no success of their own.
        runUntil(RewardedVideoTest::noneCaching);

        assertRewardedBy("unityads", outcome);
        assertFalse(events().contains("success {\"sdk_name\":\"adcolony\"}"));
        assertFalse(events().contains("success {\"sdk_name\":\"startapp\"}"));
    }

    @Test
    public void networkThatNeverAnswersFailsOnAfterTheTimeout() throws Exception {
        Reward.init(activity, Reward.SdkNames.ADCOLONY_SDK, "");
        Reward.init(activity, Reward.SdkNames.UNITY_ADS_SDK, "game");
        Outcome outcome = show(activity);
        // One millisecond short of DEFAULT_TIMEOUT the first network's timer has not fired, so the
        // game has heard nothing. The final millisecond fires it, and Unity Ads, tried next,
        // rewards.
        passTime(AdWrapper.DEFAULT_TIMEOUT - 1);
        assertTrue(outcome.calls.isEmpty());

        passTime(1);
        assertRewardedBy("unityads", outcome);
    }

    /** Shows as the game does, but lets the timeouts pass before the networks' first answers run. */
    private static Outcome showAnsweredLate(Activity activity) {
        Outcome outcome = new Outcome();
        Reward.showRewardedVideo(activity, outcome);
        // Unlike passTime, the main looper is skipped in the loop, so timeouts on the background
        // loopers fire before anything queued on the main looper runs.
        ShadowSystemClock.advanceBy(Duration.ofMillis(AdWrapper.DEFAULT_TIMEOUT));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return outcome;
    }

    @Test
    public void answersAfterTheTimeoutAreIgnored() throws Exception {
        // A load that fails after the timeout fails the network only once.
        System.setProperty("ads.nofill", "applovin");
        Reward.init(activity, Reward.SdkNames.APPLOVIN_SDK, "sdk");
        Reward.init(activity, Reward.SdkNames.UNITY_ADS_SDK, "game");
        assertRewardedBy("unityads", showAnsweredLate(activity));

        // StartApp's rewarded video that loads after its timeout is not shown beside the interstitial.
        System.clearProperty("ads.nofill");
        activity = freshGame();
        Reward.init(activity, Reward.SdkNames.STARTAPP_SDK, "app");
        assertRewardedBy("startapp", showAnsweredLate(activity));
    }
}
