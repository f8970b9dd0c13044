/*
 * Shows an AdMob native ad in a larger pop-up frame that binds the headline, call-to-action,
 * advertiser or store, star rating, icon and media. The XML constructors inflate the layout, and
 * onFinishInflate looks up the views and resizes the back button and media views without scaling
 * the ad. setNativeAd then fills and registers the views before calling setNativeAd on the
 * NativeAdView. The static btnSize and isCanClick are read only during onFinishInflate, so
 * changing them later does not affect frames that are already inflated.
 */
package com.belvirex.toolkit.AdNative;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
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

public class PopTemplateViewMax extends FrameLayout {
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
     * Back button size as a percentage; shared by every instance.
     */
    public static int btnSize = 100;
    /**
     * Chooses the media width in SetBackBtnSize: true fills the parent, false wraps the content.
     */
    public static boolean isCanClick = true;

    /**
     * Skips inflation, so the view lookups find nothing unless the views come from elsewhere.
     */
    public PopTemplateViewMax(Context context) {
        super(context);
    }

    public PopTemplateViewMax(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PopTemplateViewMax(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public PopTemplateViewMax(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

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

        // Attaches the layout directly under this frame, which lets onFinishInflate find its ids.
        inflater.inflate(R.layout.pop_native_view_max, this);
    }

    private void applyStyles() {
        invalidate();
        requestLayout();
    }



    /**
     * Returns true for a non-empty store with a null or empty advertiser, and false whenever an
     * advertiser is present.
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
        // Views must be registered before the final nativeAdView.setNativeAd call so the SDK binds
        // clicks and impressions to them.
        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setHeadlineView(primaryView);
        boolean isRating;
        // Only a positive, non-null rating counts; 3.95 would show as "4.0" below.
        if(starRating != null && starRating > 0){
            isRating = true;
        }else {
            isRating = false;
        }

        // When neither store nor advertiser is set, secondaryView keeps its old text and is not
        // registered.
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
        // Media content takes precedence, and the image view stays INVISIBLE, so it keeps its
        // layout space.
        if (mediaContent != null) {
            nativeAdView.setMediaView(mediaView);
            mediaView.setVisibility(View.VISIBLE);
            mediaImageView.setVisibility(View.INVISIBLE);
            mediaView.setMediaContent(nativeAd.getMediaContent());
        } else {
            // Falls back to the first image only; exceptions such as a null list are swallowed,
            // leaving the image unchanged.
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
     * Needs an ad stored by setNativeAd first.
     */
    public void destroyNativeAd() {
        nativeAd.destroy();
    }

    @Override
    public void onFinishInflate() {
        // Children inflated by the constructor exist now; the root ad view here uses the
        // pop_native_view_normal id.
        super.onFinishInflate();

        // Initialize native ad view and views.
        nativeAdView = findViewById(R.id.pop_native_view_normal);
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
    }

    /**
     * Scales the back button by btnSize percent using integer math (120 px at 75 gives 90),
     * assuming fixed pixel sizes, then sets the media widths from isCanClick.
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

        // Media fills the width when clickable, otherwise wraps its content
        ViewGroup.LayoutParams mediaParams = mediaView.getLayoutParams();
        mediaParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mediaParams.width= isCanClick ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        mediaView.setLayoutParams(mediaParams);

        // The fallback image view follows the same width rule as the media view.
        ViewGroup.LayoutParams mediaImageParams = mediaImageView.getLayoutParams();
        mediaImageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        mediaImageParams.width =  !isCanClick ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        mediaImageView.setLayoutParams(mediaImageParams);
    }

    public void CallOnClick(){
    }
}
