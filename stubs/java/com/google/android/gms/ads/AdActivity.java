// Stand-in for Google Mobile Ads' full-screen ad activity (com.google.android.gms.ads.AdActivity,
// declared in the app's manifest as the SDK's merged manifest would). No ad server is reachable, so
// the stand-in's full-screen ads show this plain screen, built in code: a title, a count of seconds
// and a Close button. It also holds the stand-in's load timing: loads answer on the main thread after
// a short delay, a non-empty ad unit id with an ad, an empty one with an error.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AdActivity extends Activity {
    /** How long a load takes before its callback arrives. */
    public static final long LOAD_DELAY_MS = 300;
    /** Value of one impression, in micros of USD, by format: what the stand-in's paid events report. */
    public static final long BANNER_MICROS = 1500, NATIVE_MICROS = 4000, INTERSTITIAL_MICROS = 8000, REWARDED_MICROS = 12000;

    /** What a full-screen ad does on this screen. */
    public interface Presenter {
        String title();

        int seconds();

        void onShown();

        void onCountEnded();

        void onClosed();
    }

    private static final Map<Integer, Presenter> PENDING = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Presenter mPresenter;
    private int mLeft;
    private TextView mCount;

    /** Runs the result of a load on the main thread after the load delay. */
    public static void afterLoad(Runnable result) {
        MAIN.postDelayed(result, LOAD_DELAY_MS);
    }

    public static LoadAdError invalidRequest() {
        return new LoadAdError(1, "Invalid request: empty ad unit id", "com.google.android.gms.ads");
    }

    /** Opens this screen for the ad over the given activity. */
    public static void present(Activity from, Presenter presenter) {
        int id = NEXT_ID.incrementAndGet();
        PENDING.put(id, presenter);
        from.startActivity(new Intent(from, AdActivity.class).putExtra("adId", id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = PENDING.remove(getIntent().getIntExtra("adId", 0));
        if (mPresenter == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(32, 33, 36));
        TextView title = new TextView(this);
        title.setText(mPresenter.title());
        title.setTextColor(Color.WHITE);
        mCount = new TextView(this);
        mCount.setTextColor(Color.WHITE);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(title);
        layout.addView(mCount);
        layout.addView(close);
        setContentView(layout);
        mLeft = mPresenter.seconds();
        mCount.setText(String.valueOf(mLeft));
        System.out.println("ads: showing " + mPresenter.title());
        mPresenter.onShown();
        MAIN.postDelayed(this::tick, 1000);
    }

    private void tick() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mLeft--;
        mCount.setText(String.valueOf(mLeft));
        if (mLeft > 0) {
            MAIN.postDelayed(this::tick, 1000);
        } else {
            mPresenter.onCountEnded();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            System.out.println("ads: closed " + mPresenter.title());
            mPresenter.onClosed();
            mPresenter = null;
        }
    }
}
