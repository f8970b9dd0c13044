// Stand-in for the Facebook SDK's login activity (com.facebook.FacebookActivity), declared in the
// manifest as the SDK's merged manifest would. A plain screen built in code asks to continue as the
// device's Facebook user (whose app-scoped id is made once, at random, and kept in the
// SharedPreferences "facebook_user"); Continue finishes with that user and a token valid for 60 days, Cancel or
// Back finishes cancelled.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES_AT = "expires_at";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        TextView text = new TextView(this);
        text.setTextColor(0xFF1C1E21);
        text.setText("Log in with Facebook\nThe app asks for: " + getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS));
        layout.addView(text);
        Button proceed = new Button(this);
        proceed.setText("Continue");
        proceed.setOnClickListener(v -> {
            Intent data = new Intent()
                    .putExtra(EXTRA_USER_ID, userId())
                    .putExtra(EXTRA_EXPIRES_AT, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
            setResult(RESULT_OK, data);
            finish();
        });
        layout.addView(proceed);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        layout.addView(cancel);
        setContentView(layout);
        System.out.println("facebook: login shown");
    }

    private String userId() {
        SharedPreferences prefs = getSharedPreferences("facebook_user", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = String.valueOf(100000000000000L + (new SecureRandom().nextLong() >>> 1) % 900000000000000L);
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
