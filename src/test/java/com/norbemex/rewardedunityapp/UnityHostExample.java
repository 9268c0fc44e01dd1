/*
 * Drives the plug-in once, step by step. It extracts offers, registers two networks and loads
 * their caches, sets a help intent, shows a rewarded video and opens the statistics screen.
 * Nothing is asserted, and all output goes to standard out. Between steps, play() lets the main
 * looper and the background threads run so that callbacks land before the next step starts.
 */
package com.norbemex.rewardedunityapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.galdelin.tapjoy.offers.lib.TapjoyOffersExtractor;
import com.tapjoy.Tapjoy;
import com.velnelin.lib.R;
import com.velnelin.lib.Reward;
import com.velnelin.lib.stats.StatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Plays the Unity game's part: from a plain Activity it calls the plug-in as the game does and prints
 * what comes back. Run: mvn -q -B test -Dtest=UnityHostExample -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /** Lets the game run for a while: the main looper turns, and the plug-in's threads get time. */
    private static void play(int millis) throws InterruptedException {
        // millis / 20 rounds down, so play(100) gives 5 rounds of an idle and a 20 ms sleep, and
        // any value below 20 gives none.
        for (int i = 0; i < millis / 20; i++) {
            // The idle comes first so that main-looper work posted by the previous step runs, then
            // the sleep gives other threads real time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void playTheGame() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        Tapjoy.connect(game, "tapjoy-sdk-key");
        Tapjoy.setPlacementContent("offerwall", "{\"offers\":["
                + "{\"name\":\"Reach level 10\",\"iconURL\":\"https://cdn.example.com/level10.png\",\"amount\":150},"
                + "{\"name\":\"Install and open\",\"iconURL\":\"https://cdn.example.com/install.png\",\"amount\":80}"
                + "],\"currency\":{\"name\":\"points\"}}");
        // The callback indexes offers with the icons index, relying on both arrays having the same
        // length.
        TapjoyOffersExtractor.extractOffers("offerwall", (icons, offers) -> {
            for (int i = 0; i < icons.length; i++) {
                System.out.println("offer " + i + ": icon " + icons[i] + ", json " + offers[i]);
            }
        });
        play(100);

        // Registered in this order, Unity Ads is tried before AdMob when the video is shown.
        Reward.initAllAndLoadCache(game, Arrays.asList(
                new Reward.SdkMeta(Reward.SdkNames.UNITY_ADS_SDK, "unity-game-id"),
                new Reward.SdkMeta(Reward.SdkNames.ADMOB_SDK, "admob-app-id")));
        // A full second gives the cache loads started on their own threads time to run before the
        // show.
        play(1000);
        Reward.setInfoIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/help")));
        Reward.showRewardedVideo(game, new Reward.RewardedVideoListener() {
            @Override
            public void success() {
                System.out.println("rewarded video: success");
            }

            @Override
            public void failed() {
                System.out.println("rewarded video: failed");
            }
        });
        play(200);

        Reward.openStats(game, 30, 1.5f);
        // openStats only starts an intent here, so the started intent is read back and used to
        // build StatisticsActivity by hand.
        Intent stats = shadowOf(game).getNextStartedActivity();
        StatisticsActivity screen = Robolectric.buildActivity(StatisticsActivity.class, stats).setup().get();
        System.out.println("statistics screen: "
                + ((TextView) screen.findViewById(R.id.earnedPointsValue)).getText());
    }
}
