/*
 * Shows the user's earned points and their value at an exchange rate, lets them pick one of three
 * payment methods, and handles the receive button. onCreate reads the point count and rate from
 * intent extras before the views are wired. One touch listener is shared by the three method
 * images; it records the chosen image's tag and keeps only that image disabled. The receive button
 * reads that state to choose a toast message and to send a "receive click" analytics event.
 */
package com.velnelin.lib.stats;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnelin.lib.R;
import com.velnelin.lib.Reward;
import com.velnelin.lib.analytics.EventsSender;

import java.util.HashMap;
import java.util.Map;

public class StatisticsActivity extends Activity {

    public static final String NUM_OF_POINTS_EXTRA = "num_of_points";
    public static final String EXCHANGE_RATE_EXTRA = "exchange_rate";

    private long mNumOfPoints;
    private float mExchangeRate;
    private boolean mPaymentMethodSelected;
    private String mCurrentPaymentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        // Missing extras give 0 points and a rate of 1, so by default the shown value equals the
        // point count and the division is not by zero.
        mNumOfPoints = getIntent().getLongExtra(NUM_OF_POINTS_EXTRA, 0);
        mExchangeRate = getIntent().getFloatExtra(EXCHANGE_RATE_EXTRA, 1);
        initViews();
    }

    private void initViews() {
        final View firstPaymentButton = findViewById(R.id.firstPaymentMedhodImage);
        final View secondPaymentButton = findViewById(R.id.secondPaymentMedhodImage);
        final View thirdPaymentButton = findViewById(R.id.thirdPaymentMedhodImage);
        // On finger-up all three images are re-enabled and then the touched one is disabled, so
        // exactly one method looks selected; returning false lets the view's own touch handling go
        // on.
        final View.OnTouchListener paymentListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mPaymentMethodSelected = true;
                    firstPaymentButton.setEnabled(true);
                    secondPaymentButton.setEnabled(true);
                    thirdPaymentButton.setEnabled(true);
                    view.performClick();
                    view.setEnabled(false);
                    // String.valueOf turns a missing tag into the text "null" rather than a null
                    // name.
                    mCurrentPaymentName = String.valueOf(view.getTag());
                }
                return false;
            }
        };
        firstPaymentButton.setOnTouchListener(paymentListener);
        secondPaymentButton.setOnTouchListener(paymentListener);
        thirdPaymentButton.setOnTouchListener(paymentListener);
        findViewById(R.id.receiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg;
                // Both branches show a failure message: with a method chosen it is about too few
                // points, otherwise about no method chosen.
                if (mPaymentMethodSelected) {
                    msg = getString(R.string.payment_failed_cause_not_enough_poins);
                } else {
                    msg = getString(R.string.payment_failed_cause_no_method_received_msg);
                }
                Toast.makeText(StatisticsActivity.this, msg, Toast.LENGTH_SHORT).show();
                Map<String, Object> params = new HashMap<>();
                // Before any method is touched the payment name is null.
                params.put(EventsSender.PAYMENT_NAME_KEY, mCurrentPaymentName);
                // True when the converted value exceeds 20, e.g. 300 points at rate 10 give 30.0
                // and true, while 200 points give exactly 20.0 and false.
                params.put(EventsSender.LIMIT_REACHED_KEY, (mNumOfPoints / mExchangeRate) > 20);
                EventsSender.sendEvent("receive click", params);
            }
        });
        TextView earnedPointsValue = findViewById(R.id.earnedPointsValue);
        // The format gets the raw points and the float quotient, e.g. 150 points at rate 2 give
        // 150 and 75.0.
        earnedPointsValue.setText(String.format(getString(R.string.earned_points_format), mNumOfPoints, mNumOfPoints / mExchangeRate));
        // Help is hidden when Reward has no info intent; otherwise the click asks Reward for the
        // intent again at click time.
        if (Reward.getInfoIntent() == null) {
            findViewById(R.id.helpButton).setVisibility(View.GONE);
        } else {
            findViewById(R.id.helpButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(Reward.getInfoIntent());
                }
            });
        }
    }
}
