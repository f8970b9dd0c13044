/*
 * Drives NativeActivity through NativeWrapper.show with StandInNativeAd objects and inspects the
 * views each pop-up template fills in. NEXT_TEMPLATE is a static counter in NativeActivity that
 * picks the layout for the next show; the tests set it by reflection, then show, check and close,
 * and the first test relies on it moving on by one per show in the order of BIG. Closing goes
 * through a named button and waits for nativeOnInterstitialAdClosed to reach a running total,
 * since calls are counted over the whole test. launch, until, calls, logged, find and host come
 * from AdsHost.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirex.toolkit.AdNative.NativeActivity;
import com.belvirex.toolkit.AdNative.NativeItem;
import com.belvirex.toolkit.AdNative.NativeWrapper;
import com.belvirex.toolkit.AdNative.PopTemplateViewMaxIconTop;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.StandInNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import raltelio.jewelgames.jewelslegend.R;

/** NativeActivity showing the native ads of NativeWrapper.show in the pop-up templates. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class, instrumentedPackages = "com.belvirex.toolkit.FunctionLibrary")
public class NativeTemplatesTest extends AdsHost {
    /**
     * Template ids in the order NEXT_TEMPLATE selects them, index 0 first; the first test expects
     * show number i to land on BIG[i].
     */
    private static final int[] BIG = {R.id.pop_template_frame, R.id.pop_template_frame_no_icon, R.id.pop_template_max,
            R.id.pop_template_max_icon_top, R.id.pop_template_max_no_icon, R.id.pop_template_normal};
    /** The templates whose layout holds an icon; normal holds neither an icon nor the texts. */
    private static final List<Integer> WITH_ICON = List.of(R.id.pop_template_frame, R.id.pop_template_max,
            R.id.pop_template_max_icon_top);

    /**
     * Sets the private static counter by reflection so that the next show uses the template at
     * index.
     */
    private static void nextTemplate(int index) throws Exception {
        Field field = NativeActivity.class.getDeclaredField("NEXT_TEMPLATE");
        field.setAccessible(true);
        ((AtomicInteger) field.get(null)).set(index);
    }

    /** Shows this ad through the interstitial's "INT" wrapper and returns the native screen. */
    private Activity show(NativeAd ad) throws Exception {
        // Only the wrapper's first NativeItem is given the ad; show starts from the current top
        // activity, and the native screen is awaited for up to 2000 ms.
        NativeWrapper wrapper = NativeWrapper.getInstance("INT");
        wrapper.getNativeAdList().get(0).setCurNativeAd(ad);
        wrapper.show(host.top());
        until("native screen", 2000, () -> host.top() instanceof NativeActivity);
        return host.top();
    }

    private void close(Activity screen, String button, int closes) throws Exception {
        host.click(button);
        // Both conditions are needed: the screen must be finishing and the closed-callback total
        // must equal closes, which counts every close since the test began.
        until("closed", 2000, () -> screen.isFinishing() && calls("nativeOnInterstitialAdClosed") == closes);
    }

    private static NativeAd noIcon(String unit) {
        // A StandInNativeAd whose icon is null, the case that makes the activity skip a template
        // that needs an icon.
        return new StandInNativeAd(unit, null) {
            @Override
            public Image getIcon() {
                return null;
            }
        };
    }

    @Test
    public void eachTemplateShowsTheAdsAssetsAndClosesWithItsButton() throws Exception {
        launch(4096);
        nextTemplate(0);
        for (int i = 0; i < BIG.length; i++) {
            NativeAd ad = new StandInNativeAd("unit-" + i, null);
            Activity screen = show(ad);
            View template = screen.findViewById(BIG[i]);
            assertNotNull("template " + i, template);
            // normal holds neither the texts nor the icon, so only its media image is checked, and
            // the store text exists only in frame and max.
            if (BIG[i] != R.id.pop_template_normal) {
                assertEquals(ad.getHeadline(), ((TextView) template.findViewById(R.id.primary)).getText().toString());
                assertEquals("Install", ((TextView) template.findViewById(R.id.btntext)).getText().toString());
            }
            if (BIG[i] == R.id.pop_template_frame || BIG[i] == R.id.pop_template_max) {
                assertEquals(ad.getStore(), ((TextView) template.findViewById(R.id.secondary2)).getText().toString());
            }
            if (WITH_ICON.contains(BIG[i])) {
                ImageView icon = template.findViewById(R.id.icon);
                assertEquals(View.VISIBLE, icon.getVisibility());
                assertSame(ad.getIcon().getDrawable(), icon.getDrawable());
            }
            // The MediaView shows the main image through an ImageView inside it; the first one
            // find returns must hold that very drawable.
            ImageView image = find(template.findViewById(R.id.media_view), ImageView.class).get(0);
            assertSame(ad.getMediaContent().getMainImage(), image.getDrawable());
            close(screen, "backbtn2", i + 1);
        }
        // Each of the six shows logs one native interstitial ad_impression, which this prefix
        // matches.
        assertEquals(BIG.length, logged("ad_impression {ad_format=native interstitial,").size());

        // An ad with no icon skips max_icon_top, which needs one.
        nextTemplate(3);
        // Index 3 is max_icon_top in BIG; with no icon the activity shows max_no_icon, the next
        // entry, and this is the seventh close.
        Activity screen = show(noIcon("no-icon"));
        assertNotNull(screen.findViewById(R.id.pop_template_max_no_icon));
        close(screen, "backbtn2", BIG.length + 1);
    }

    @Test
    public void theMergedSetShowsItsFirstTwoAdsAndClosesOnce() throws Exception {
        launch(4096);
        // All three items of MERGE_INT get ads, but only slots 0 and 1 are expected in the
        // combined template, each with its own headline, action, icon and media views.
        NativeWrapper wrapper = NativeWrapper.getInstance("MERGE_INT");
        for (int i = 0; i < 3; i++) {
            wrapper.getNativeAdList().get(i).setCurNativeAd(new StandInNativeAd("merge-" + i, null));
        }
        wrapper.show(host.top());
        until("merged screen", 2000, () -> host.top() instanceof NativeActivity);
        Activity screen = host.top();
        View combine = screen.findViewById(R.id.pop_template_view_combine);
        for (int slot = 0; slot < 2; slot++) {
            NativeItem item = wrapper.getNativeAdList().get(slot);
            TextView headline = combine.findViewById(slot == 0 ? R.id.primary_1 : R.id.primary_2);
            TextView action = combine.findViewById(slot == 0 ? R.id.text_call_action_1 : R.id.text_call_action_2);
            ImageView icon = combine.findViewById(slot == 0 ? R.id.icon_1 : R.id.icon_2);
            MediaView media = combine.findViewById(slot == 0 ? R.id.content_media_1 : R.id.content_media_2);
            assertEquals(item.getHeadline(), headline.getText().toString());
            assertEquals("Install", action.getText().toString());
            assertSame(item.getIcon().getDrawable(), icon.getDrawable());
            assertSame(item.getMediaContent().getMainImage(), find(media, ImageView.class).get(0).getDrawable());
        }
        // Closing once with btn_back and then pumping 200 ms more checks that no second closed
        // callback follows.
        close(screen, "btn_back", 1);
        host.pump(200);
        assertEquals(1, calls("nativeOnInterstitialAdClosed"));
    }

    @Test
    public void theCloseButtonShowsOnceTheDelayHasCountedDown() throws Exception {
        launch(4096);
        // A static delay in ms; 2000 shows as the countdown 2, and the close button stays hidden
        // until the countdown runs out.
        PopTemplateViewMaxIconTop.delayTime = 2000;
        nextTemplate(0);
        Activity screen = show(new StandInNativeAd("delayed", null));
        TextView delay = screen.findViewById(R.id.delayTime2);
        View button = screen.findViewById(R.id.backbtn2);
        assertEquals("2", delay.getText().toString());
        assertEquals(View.GONE, button.getVisibility());
        // Back during the countdown is ignored: the screen stays on top and is not finishing;
        // after 2100 ms the countdown is gone, the button shows and back closes.
        host.back();
        assertTrue(host.top() == screen && !screen.isFinishing());

        host.pump(2100);
        assertEquals(View.GONE, delay.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        host.back();
        until("closed", 2000, () -> calls("nativeOnInterstitialAdClosed") == 1);
    }

    @Test
    public void frameTemplatesScaleToTheScreenAndTheCloseWordIsTranslated() throws Exception {
        launch(4096);
        DisplayMetrics metrics = host.top().getResources().getDisplayMetrics();
        nextTemplate(0);
        Activity screen = show(new StandInNativeAd("frame", null));
        // Expected scale is the screen's width over height divided by 16:9, capped at 1; for
        // example a 1080 by 1920 portrait screen gives 0.5625 / 1.7778 ≈ 0.316.
        float scale = ((float) metrics.widthPixels / metrics.heightPixels) / (16f / 9f);
        assertEquals(Math.min(scale, 1f), screen.findViewById(R.id.pop_native_view_frame).getScaleX(), 0.001f);
        close(screen, "backbtn2", 1);
        screen = show(new StandInNativeAd("frame-no-icon", null));
        // frame_no_icon uses height over width instead, so the same portrait screen gives 1.7778 /
        // 1.7778 = 1.
        scale = ((float) metrics.heightPixels / metrics.widthPixels) / (16f / 9f);
        assertEquals(Math.min(scale, 1f), screen.findViewById(R.id.pop_native_view_frame).getScaleX(), 0.001f);
        close(screen, "backbtn2", 2);

        // Pairs of a locale code and the close word that template 3 shows in that language; the
        // default locale is put back after the loop.
        String[][] words = {{"de", "Schließen"}, {"pl", "Zamknij"}, {"id", "Tutup"}};
        Locale before = Locale.getDefault();
        for (int i = 0; i < words.length; i++) {
            Locale.setDefault(new Locale(words[i][0]));
            // Index 3 is set again each time because the counter moves on after every show.
            nextTemplate(3);
            screen = show(new StandInNativeAd("word-" + i, null));
            assertEquals(words[i][1], ((TextView) screen.findViewById(R.id.btntext2)).getText().toString());
            close(screen, "backbtn2", i + 3);
        }
        Locale.setDefault(before);
    }
}
