/*
 * Shows an AdMob native ad inside a pop-up style FrameLayout. The XML constructors inflate the ad
 * layout into this frame. onFinishInflate then looks up the NativeAdView and its child views,
 * resizes the back button and scales the ad to the screen. setNativeAd later fills those views
 * from a NativeAd and registers them with the NativeAdView. The static btnSize is read only during
 * onFinishInflate and is shared by every instance, so it must be set before inflation;
 * destroyNativeAd needs setNativeAd to have run first.
 */
package com.belvirex.toolkit.AdNative;

import android.content.Context;
import android.text.TextUtils;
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

import java.text.DecimalFormat;
import java.util.List;

public class PopTemplateViewFrame extends FrameLayout {
    private NativeTemplateStyle styles;
    private int templateType;
    private NativeAdView nativeAdView;
    private NativeAd nativeAd;
    private TextView primaryView;
    private TextView secondaryView;
    public ImageView callToActionView;

    private ImageView iconView;
    private ConstraintLayout background;
    public TextView installBtnText;
    private ImageView mediaImageView;
    private MediaView mediaView;
    private TextView ratingStar;
    private ImageView ratingStarImage;
    private ImageView googlePlayImage;
    private TextView googlePlayText;
    private ImageView adChoiceImage;

    public Button backBtn;
    public TextView delayText;
    /**
     * Percentage applied to the back button's layout size in SetBackBtnSize; 100 leaves it
     * unchanged.
     */
    public static int btnSize = 100;
    public static boolean isCanClick = true;

    /**
     * This constructor inflates no layout, so the child view fields stay null unless something
     * else adds the views.
     */
    public PopTemplateViewFrame(Context context) {
        super(context);
    }

    /**
     * Inflating here means the children already exist when onFinishInflate runs.
     */
    public PopTemplateViewFrame(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PopTemplateViewFrame(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public PopTemplateViewFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Only stores the style object and forces a redraw and relayout; no style value is read in
     * this class.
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

        inflater.inflate(R.layout.pop_native_view_frame, this);
    }

    private void applyStyles() {
        // Once any of these styles are set we call invalidate() and requestLayout() for these changes
        // to take place on screen.
        invalidate();
        requestLayout();
    }



    /**
     * True only when the store is non-empty and the advertiser is null or empty; any advertiser
     * text makes it false.
     */
    public boolean adHasOnlyStore(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return(!TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser));
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String callToAction = nativeAd.getCallToAction();
        Double starRating = nativeAd.getStarRating();
        NativeAd.Image icon = nativeAd.getIcon();
        List<NativeAd.Image> images = nativeAd.getImages();
        MediaContent mediaContent = nativeAd.getMediaContent();
        // Asset views are registered before the final nativeAdView.setNativeAd call so the SDK
        // binds clicks and impressions to them.
        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setHeadlineView(primaryView);
        boolean isRating;
        // A null or zero rating hides the rating row; a rating of 4.56 is shown as "4.6" by the
        // "0.0" pattern below.
        if(starRating != null && starRating > 0){
            isRating = true;
        }else {
            isRating = false;
        }

        // If both store and advertiser are empty, secondaryView keeps its previous text and is
        // registered for neither asset.
        if (adHasOnlyStore(nativeAd)) {
            nativeAdView.setStoreView(secondaryView);
            secondaryView.setText(store);
        } else if (!TextUtils.isEmpty(advertiser)) {
            nativeAdView.setAdvertiserView(secondaryView);
            secondaryView.setText(advertiser);
        }


        primaryView.setText(headline);

        installBtnText.setText(callToAction);
//set Rating
        if(isRating == true){
            ratingStar.setVisibility(VISIBLE);
            ratingStarImage.setVisibility(VISIBLE);
            googlePlayImage.setVisibility(VISIBLE);
            googlePlayText.setVisibility(VISIBLE);
            DecimalFormat df = new DecimalFormat("0.0");

            ratingStar.setText(df.format(starRating));
        }else{
            ratingStar.setVisibility(GONE);
            ratingStarImage.setVisibility(GONE);
            googlePlayImage.setVisibility(GONE);
            googlePlayText.setVisibility(GONE);
        }

        //set icon
        if(isRating == true && icon != null){
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        }else{
            iconView.setVisibility(GONE);
        }

        // Media content takes precedence; the fallback image view becomes INVISIBLE rather than
        // GONE, so it keeps its space in the layout.
        if (mediaContent != null) {
            nativeAdView.setMediaView(mediaView);
            mediaView.setVisibility(View.VISIBLE);
            mediaImageView.setVisibility(View.INVISIBLE);
            mediaView.setMediaContent(nativeAd.getMediaContent());
        } else {
            // Only the first image is shown, and any exception here, such as a null list, is
            // swallowed and leaves the image view unchanged.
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
     * nativeAd is assigned only in setNativeAd, so that must be called first.
     */
    public void destroyNativeAd() {
        nativeAd.destroy();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Initialize native ad view and views.
        nativeAdView = findViewById(R.id.pop_native_view_frame);
        primaryView = findViewById(R.id.primary);
        secondaryView = findViewById(R.id.secondary2);
        callToActionView = findViewById(R.id.installbtn);
        installBtnText = findViewById(R.id.btntext);
        iconView = findViewById(R.id.icon);
        mediaView = findViewById(R.id.media_view);
        mediaImageView = findViewById(R.id.mediaimageView);
        ratingStar = findViewById(R.id.startNum);
        ratingStarImage = findViewById(R.id.imageView6);
        googlePlayImage = findViewById(R.id.imageView7);
        googlePlayText = findViewById(R.id.textView5);

        backBtn = findViewById(R.id.backbtn2);
        delayText = findViewById(R.id.delayTime2);

        adChoiceImage = findViewById(R.id.adchoice);

        SetBackBtnSize();
        SetScale();
    }

    /**
     * Multiplies the layout width and height by btnSize percent with integer division: 120 px at
     * btnSize 75 gives 90, and 101 at 50 gives 50. This assumes fixed pixel sizes in the layout.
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
     * For a 1080x1920 portrait screen the scale is 0.5625 / 1.778 ≈ 0.32. A 1920x1080 screen gives
     * exactly 1, and wider screens give more than 1, which leaves the view unscaled. The scale
     * affects drawing only, not the measured size.
     */
    private void SetScale(){
        // Scale the native ad view down relative to a 16:9 aspect ratio
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float fixedScale = ((float)displayMetrics.widthPixels/(float)displayMetrics.heightPixels) / (16f/9f);
        if(fixedScale < 1){
            nativeAdView.setScaleX(fixedScale);
            nativeAdView.setScaleY(fixedScale);
        }
    }
}
