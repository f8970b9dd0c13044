// Stand-in for the Yandex Mobile Ads SDK's full-screen ad activity (declared in the manifest, as the
// SDK's merged manifest does): a plain screen built in code with the ad unit, a count down and a
// Close button. It tells the ad that opened it when it is shown, when the count ends and when it closes.
package com.yandex.mobile.ads.common;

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
    /** What the ad that opened this screen hears back. */
    public interface Session {
        void onShown();

        void onCountEnded();

        void onClosed();
    }

    private static final Map<Integer, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Session mSession;
    private TextView mCount;
    private int mSecondsLeft;

    public static void start(Activity from, String title, int seconds, Session session) {
        int id = NEXT_ID.incrementAndGet();
        SESSIONS.put(id, session);
        from.startActivity(new Intent(from, AdActivity.class)
                .putExtra("session", id).putExtra("title", title).putExtra("seconds", seconds));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSession = SESSIONS.remove(getIntent().getIntExtra("session", 0));
        mSecondsLeft = getIntent().getIntExtra("seconds", 0);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(this);
        title.setTextColor(Color.BLACK);
        title.setText(getIntent().getStringExtra("title"));
        mCount = new TextView(this);
        mCount.setTextColor(Color.BLACK);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(title);
        layout.addView(mCount);
        layout.addView(close);
        setContentView(layout);

        if (mSession == null) {
            finish();
            return;
        }
        System.out.println("Yandex: showing " + title.getText());
        mSession.onShown();
        tick();
    }

    private void tick() {
        mCount.setText(String.valueOf(mSecondsLeft));
        if (mSecondsLeft == 0) {
            System.out.println("Yandex: count ended");
            mSession.onCountEnded();
            return;
        }
        mSecondsLeft--;
        mHandler.postDelayed(this::tick, 1000);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (mSession != null && isFinishing()) {
            System.out.println("Yandex: ad closed");
            mSession.onClosed();
            mSession = null;
        }
    }
}
