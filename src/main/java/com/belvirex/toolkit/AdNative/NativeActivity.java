package com.belvirex.toolkit.AdNative;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvirex.toolkit.FirebaseAnalyticsLibrary;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import raltelio.jewelgames.jewelslegend.R;

/**
 * Full-screen host of the native ads of one NativeWrapper, started by NativeWrapper.show with the
 * extras "nativeKey" and "isRv". The merged set ("MERGE_INT") shows its first two loaded ads side by
 * side; a single ad is shown in one of the six big templates, taken in turn from one show to the
 * next. The close button appears once the delay text has counted down
 * PopTemplateViewMaxIconTop.delayTime; closing reports onAdClosed(true) once, on the item shown.
 */
public class NativeActivity extends Activity {
    private static final int[] BIG_LAYOUTS = {
            R.layout.activity_native_big_frame,
            R.layout.activity_native_big_frame_no_icon,
            R.layout.activity_native_big_max,
            R.layout.activity_native_big_max_icon_top,
            R.layout.activity_native_big_max_no_icon,
            R.layout.activity_native_big_normal};
    private static final int[] BIG_TEMPLATES = {
            R.id.pop_template_frame,
            R.id.pop_template_frame_no_icon,
            R.id.pop_template_max,
            R.id.pop_template_max_icon_top,
            R.id.pop_template_max_no_icon,
            R.id.pop_template_normal};
    /** The next big template to use; shared by every show. */
    private static final AtomicInteger NEXT_TEMPLATE = new AtomicInteger(0);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private NativeItem mShownItem = null;
    private boolean mClosed = false;
    private boolean mCanClose = false;
    private Button mBackBtn = null;
    private TextView mDelayText = null;
    private TextView mBackBtnText = null;
    private long mDelayLeft = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            final String key = getIntent().getStringExtra("nativeKey");
            final NativeWrapper wrapper = key != null ? NativeWrapper.getInstance(key) : null;
            if (wrapper == null || wrapper.getNativeAdCount() == 0) {
                finish();
                return;
            }
            final List<NativeItem> loaded = wrapper.getNativeAdLoadedList();
            // The close is reported on the item shown; with nothing loaded, on the wrapper's first
            // item, so the game still gets its close or reward.
            mShownItem = loaded.isEmpty() ? wrapper.getNativeAdList().get(0) : loaded.get(0);
            if (loaded.isEmpty()) {
                close();
                return;
            }

            if ("MERGE_INT".equals(key)) {
                setContentView(R.layout.activity_native_combine);
                final PopTemplateViewCombine view = findViewById(R.id.pop_template_view_combine);
                for (int index = 0; index < loaded.size() && index < 2; index++) {
                    view.addNativeAd(index, loaded.get(index).getCurNativeAd());
                    loaded.get(index).setMuteThisAdListener();
                }
                mBackBtn = view.btnClose;
                mDelayText = view.textDelay;
            } else {
                showBig(mShownItem);
                mShownItem.setMuteThisAdListener();
            }

            mBackBtn.setVisibility(View.GONE);
            mBackBtn.setOnClickListener(v -> close());
            mDelayLeft = PopTemplateViewMaxIconTop.delayTime;
            countDown();
        } catch (Exception e) {
            FirebaseAnalyticsLibrary.logException("NativeActivity");
            close();
        }
    }

    private void showBig(NativeItem item) {
        int template = Math.floorMod(NEXT_TEMPLATE.getAndIncrement(), BIG_LAYOUTS.length);
        // max_icon_top needs an icon, so an ad without one takes the next template.
        if (BIG_TEMPLATES[template] == R.id.pop_template_max_icon_top && item.getIcon() == null) {
            template = Math.floorMod(NEXT_TEMPLATE.getAndIncrement(), BIG_LAYOUTS.length);
        }
        setContentView(BIG_LAYOUTS[template]);
        final View view = findViewById(BIG_TEMPLATES[template]);
        final NativeAd ad = item.getCurNativeAd();
        if (view instanceof PopTemplateViewFrame) {
            ((PopTemplateViewFrame) view).setNativeAd(ad);
            mBackBtn = ((PopTemplateViewFrame) view).backBtn;
            mDelayText = ((PopTemplateViewFrame) view).delayText;
        } else if (view instanceof PopTemplateViewFrameNoIcon) {
            ((PopTemplateViewFrameNoIcon) view).setNativeAd(ad);
            mBackBtn = ((PopTemplateViewFrameNoIcon) view).backBtn;
            mDelayText = ((PopTemplateViewFrameNoIcon) view).delayText;
        } else if (view instanceof PopTemplateViewMax) {
            ((PopTemplateViewMax) view).setNativeAd(ad);
            mBackBtn = ((PopTemplateViewMax) view).backBtn;
            mDelayText = ((PopTemplateViewMax) view).delayText;
        } else if (view instanceof PopTemplateViewMaxIconTop) {
            ((PopTemplateViewMaxIconTop) view).setNativeAd(ad);
            mBackBtn = ((PopTemplateViewMaxIconTop) view).backBtn;
            mDelayText = ((PopTemplateViewMaxIconTop) view).delayText;
            mBackBtnText = ((PopTemplateViewMaxIconTop) view).backBtnText;
        } else if (view instanceof PopTemplateViewNormalNoIcon) {
            ((PopTemplateViewNormalNoIcon) view).setNativeAd(ad);
            mBackBtn = ((PopTemplateViewNormalNoIcon) view).backBtn;
            mDelayText = ((PopTemplateViewNormalNoIcon) view).delayText;
        } else if (view instanceof PopTemplateViewNormal) {
            ((PopTemplateViewNormal) view).setNativeAd(ad);
            mBackBtn = ((PopTemplateViewNormal) view).backBtn;
            mDelayText = ((PopTemplateViewNormal) view).delayText;
        }
    }

    /**
     * Shows the seconds left in the delay text, then swaps it for the close button.
     */
    private void countDown() {
        if (mClosed) {
            return;
        }
        if (mDelayLeft > 0) {
            mDelayText.setVisibility(View.VISIBLE);
            mDelayText.setText(String.valueOf((mDelayLeft + 999) / 1000));
            final long step = Math.min(1000, mDelayLeft);
            mDelayLeft -= step;
            mHandler.postDelayed(this::countDown, step);
        } else {
            mCanClose = true;
            mDelayText.setVisibility(View.GONE);
            mBackBtn.setVisibility(View.VISIBLE);
            if (mBackBtnText != null) {
                mBackBtnText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finishes and reports the close once; every later call does nothing.
     */
    private void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        finish();
        if (mShownItem != null) {
            mShownItem.onAdClosed(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the ad only once the close button is shown.
        if (mCanClose) {
            close();
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        // An activity torn down without its close still reports it, so the game is not left waiting.
        close();
        super.onDestroy();
    }
}
