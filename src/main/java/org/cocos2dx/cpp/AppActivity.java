package org.cocos2dx.cpp;

import android.os.Bundle;

import com.belvirex.toolkit.AdsLibrary;
import com.belvirex.toolkit.CurrentActivity;
import com.belvirex.toolkit.FirebaseAnalyticsLibrary;
import com.belvirex.toolkit.FirebaseRemoteLibrary;
import com.belvirex.toolkit.MemoryMonitor;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CurrentActivity.set(this);
        MemoryMonitor.register(this);
        FirebaseAnalyticsLibrary.initialize(this);
        FirebaseRemoteLibrary.initialize();
        FirebaseRemoteLibrary.fetchAndActivate();
        AdsLibrary.initialize(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsLibrary.resume();
    }

    @Override
    protected void onPause() {
        AdsLibrary.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AdsLibrary.destroy();
        super.onDestroy();
    }
}
