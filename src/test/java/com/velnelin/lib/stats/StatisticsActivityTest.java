/*
 * Tests Reward.openStats and the StatisticsActivity it starts: the intent extras, the
 * earned-points text, picking a payment method by touch, the receive button's toast and event, and
 * the help button. The started intent is not launched by itself, so each test builds the activity
 * from an intent, and analytics events are read through RewardedVideoTest.events().
 */
package com.velnelin.lib.stats;

import static com.velnelin.lib.RewardedVideoTest.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velnelin.lib.R;
import com.velnelin.lib.Reward;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    private static void touchUp(View view) {
        // Sends a lone ACTION_UP at (0, 0), and the assertions below show that this is enough for
        // the screen to register a pick.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The params of the last "receive click" event that reached the analytics stand-in. */
    private static JSONObject lastReceiveClick() throws Exception {
        List<String> events = events();
        String msg = events.get(events.size() - 1);
        // The message is passed to assertTrue so that a failure shows which event came last.
        assertTrue(msg, msg.startsWith("receive click "));
        return new JSONObject(msg.substring("receive click ".length()));
    }

    @Test
    public void openStatsShowsPointsPicksAMethodReceivesAndOpensHelp() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Intent help = new Intent(Intent.ACTION_VIEW);
        Reward.setInfoIntent(help);
        Reward.openStats(game, 30, 1.5f);

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(StatisticsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(30L, started.getLongExtra(StatisticsActivity.NUM_OF_POINTS_EXTRA, -1));
        assertEquals(1.5f, started.getFloatExtra(StatisticsActivity.EXCHANGE_RATE_EXTRA, -1), 0f);
        assertEquals("statistics clicked", events().get(0));

        StatisticsActivity screen = Robolectric.buildActivity(StatisticsActivity.class, started).setup().get();
        // 30 points at a rate of 1.5 show as worth 20.00, so the worth is points divided by rate,
        // 30 / 1.5 = 20, printed with two decimals.
        assertEquals("Earned points: 30 (worth 20.00)",
                ((TextView) screen.findViewById(R.id.earnedPointsValue)).getText().toString());

        View first = screen.findViewById(R.id.firstPaymentMedhodImage);
        View second = screen.findViewById(R.id.secondPaymentMedhodImage);
        View third = screen.findViewById(R.id.thirdPaymentMedhodImage);
        touchUp(second);
        touchUp(third);
        // After touching second and then third, only the last-touched image is disabled. A
        // disabled image marks the chosen method, and the earlier choice is enabled again.
        assertTrue(first.isEnabled());
        assertTrue(second.isEnabled());
        assertFalse(third.isEnabled());

        screen.findViewById(R.id.receiveButton).performClick();
        assertEquals(screen.getString(R.string.payment_failed_cause_not_enough_poins), ShadowToast.getTextOfLatestToast());
        JSONObject params = lastReceiveClick();
        // The event names the picked method by its view tag. limit_reached is false here, with 30
        // points and a method picked, and true in the test below, with 50 points and none picked.
        assertEquals(third.getTag(), params.get("payment_name"));
        assertEquals(false, params.get("limit_reached"));

        View helpButton = screen.findViewById(R.id.helpButton);
        assertEquals(View.VISIBLE, helpButton.getVisibility());
        helpButton.performClick();
        // filterEquals ignores extras, so this matches the intent passed to setInfoIntent.
        assertTrue(help.filterEquals(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void receiveWithNoMethodAndNoHelpIntent() throws Exception {
        // With no info intent, the help button is gone and nothing is started.
        Reward.setInfoIntent(null);
        Intent intent = new Intent().putExtra(StatisticsActivity.NUM_OF_POINTS_EXTRA, 50L)
                .putExtra(StatisticsActivity.EXCHANGE_RATE_EXTRA, 2f);
        StatisticsActivity screen = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();

        assertEquals(View.GONE, screen.findViewById(R.id.helpButton).getVisibility());
        screen.findViewById(R.id.receiveButton).performClick();
        assertEquals(screen.getString(R.string.payment_failed_cause_no_method_received_msg),
                ShadowToast.getTextOfLatestToast());
        JSONObject params = lastReceiveClick();
        // With no method picked, payment_name is JSON null.
        assertTrue(params.isNull("payment_name"));
        assertEquals(true, params.get("limit_reached"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
