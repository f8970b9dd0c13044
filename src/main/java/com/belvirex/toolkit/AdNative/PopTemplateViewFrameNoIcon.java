/*
 * Shows an AdMob native ad in a pop-up frame that binds only the headline, call-to-action and
 * media. The XML constructors inflate the no-icon layout into this frame. onFinishInflate looks up
 * the views, resizes the back button and scales the ad. setNativeAd fills and registers the views
 * before handing the ad to the NativeAdView. The static btnSize is shared by all instances and is
 * read only while a frame finishes inflating.
 */
package com.belvirex.toolkit.AdNative;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import raltelio.jewelgames.jewelslegend.R;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

public class PopTemplateViewFrameNoIcon extends FrameLayout {
    private NativeTemplateStyle styles;
    private int templateType;
    private NativeAdView nativeAdView;
    private NativeAd nativeAd;
    private TextView primaryView;
    public ImageView callToActionView;

    private ConstraintLayout background;
    public TextView installBtnText;
    private ImageView mediaImageView;
    private MediaView mediaView;
    private ImageView adChoiceImage;

    public Button backBtn;
    public TextView delayText;
    /**
     * Percentage applied to the back button's layout size; 100 keeps the inflated size.
     */
    public static int btnSize = 100;
    public static boolean isCanClick = true;

    /**
     * Inflates no layout, so the view fields stay null unless the views come from elsewhere.
     */
    public PopTemplateViewFrameNoIcon(Context context) {
        super(context);
    }

    public PopTemplateViewFrameNoIcon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PopTemplateViewFrameNoIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public PopTemplateViewFrameNoIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Only stores the style object and forces a redraw and relayout.
     */
    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
        applyStyles();
    }

    public NativeAdView getNativeAdView() {
        return nativeAdView;
    }

    public void initView(Context context, AttributeSet attributeSet) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.pop_native_view_frame_no_icon, this);
    }

    private void applyStyles() {
        // Once any of these styles are set we call invalidate() and requestLayout() for these changes
        // to take place on screen.
        invalidate();
        requestLayout();
    }



    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String callToAction = nativeAd.getCallToAction();
        List<NativeAd.Image> images = nativeAd.getImages();
        MediaContent mediaContent = nativeAd.getMediaContent();
        // Registration comes before nativeAdView.setNativeAd, which binds the SDK's click and
        // impression handling to these views.
        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setHeadlineView(primaryView);

        primaryView.setText(headline);

        installBtnText.setText(callToAction);

        // Media content wins; the image view is made INVISIBLE, not GONE, so the layout keeps its
        // space.
        if (mediaContent != null) {
            nativeAdView.setMediaView(mediaView);
            mediaView.setVisibility(View.VISIBLE);
            mediaImageView.setVisibility(View.INVISIBLE);
            mediaView.setMediaContent(nativeAd.getMediaContent());
        } else {
            // Without media, only the first image is shown, and any exception, such as a null
            // list, is swallowed and leaves the image view unchanged.
            nativeAdView.setImageView(mediaImageView);
            mediaView.setVisibility(View.INVISIBLE);
            mediaImageView.setVisibility(View.VISIBLE);
            try {
                if(!images.isEmpty()){
                    if(images.size() > 0){
                        mediaImageView.setImageDrawable(images.get(0).getDrawable());
                    }
                }
            }catch (Exception e){
            }
        }

        // Finally, set the native ad on nativeAdView.
        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Depends on setNativeAd having stored an ad first.
     */
    public void destroyNativeAd() {
        nativeAd.destroy();
    }

    @Override
    public void onFinishInflate() {
        // The constructor already inflated the children, so these lookups resolve, and the two
        // sizing calls need backBtn and nativeAdView found.
        super.onFinishInflate();

        // Initialize native ad view and views.
        nativeAdView = findViewById(R.id.pop_native_view_frame);
        primaryView = findViewById(R.id.primary);
        callToActionView = findViewById(R.id.installbtn);
        installBtnText = findViewById(R.id.btntext);
        mediaView = findViewById(R.id.media_view);
        mediaImageView = findViewById(R.id.mediaimageView);

        backBtn = findViewById(R.id.backbtn2);
        delayText = findViewById(R.id.delayTime2);

        adChoiceImage = findViewById(R.id.adchoice);

        SetBackBtnSize();
        SetScale();
    }

    /**
     * Integer scaling by btnSize percent: a 120 px side at btnSize 75 becomes 90, and 101 at 50
     * becomes 50. Fixed pixel sizes are assumed.
     */
    public  void SetBackBtnSize()
    {
        ViewGroup.LayoutParams layoutParams = backBtn.getLayoutParams();
        int originalHeight = layoutParams.height;
        int newHeight = originalHeight * btnSize / 100; // Calcula el nuevo tamaño
        int originalWidth = layoutParams.width;
        int newWidth = originalWidth * btnSize / 100; // Calcula el nuevo tamaño
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        backBtn.setLayoutParams(layoutParams);
    }

    public void CallOnClick(){
    }

    /**
     * Uses the height/width ratio: 1080x1920 gives 1.778 / 1.778 = 1 and no scaling, 1080x1600
     * gives ≈ 0.83, and 1920x1080 gives ≈ 0.32. Scaling changes drawing, not the layout size.
     */
    private void SetScale(){
        // Scale the native ad view down relative to a 16:9 aspect ratio
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float fixedScale = ((float)displayMetrics.heightPixels/(float)displayMetrics.widthPixels) / (16f/9f);
        if(fixedScale < 1){
            nativeAdView.setScaleX(fixedScale);
            nativeAdView.setScaleY(fixedScale);
        }
    }
}
