/*
 * Inflates a plain pop-up native ad template and binds only the ad's media to it. setNativeAd
 * shows either a MediaView or the first ad image, registers whichever is shown with the
 * NativeAdView, and then hands the ad over. No headline, call to action or icon is bound, and
 * onFinishInflate only looks up views without resizing anything.
 */
package com.belvirex.toolkit.AdNative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import raltelio.jewelgames.jewelslegend.R;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

public class PopTemplateViewNormal extends FrameLayout {

    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    public Button backBtn;

    private MediaView mediaView;
    private ImageView mediaImageView;
    public TextView delayText;
    private ImageView adChoiceImage;

    private int templateType;
    private NativeTemplateStyle styles;

    public PopTemplateViewNormal(Context context) {
        super(context);
    }

    public PopTemplateViewNormal(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public PopTemplateViewNormal(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    public PopTemplateViewNormal(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context,attrs);
    }

    public void setStyles(NativeTemplateStyle styles){
        this.styles = styles;
        applyStyles();
    }

    public NativeAdView getNativeAdView() {
        return nativeAdView;
    }

    public void initView(Context context, AttributeSet attrs){
        LayoutInflater.from(context).inflate(R.layout.pop_native_view_normal, this);
    }

    private void applyStyles(){
        invalidate();
        requestLayout();
    }
    /**
     * onFinishInflate must have set the view fields first. Only the media asset is registered
     * before the ad is handed to nativeAdView.
     */
    public void setNativeAd(NativeAd nativeAd){
        this.nativeAd = nativeAd;

        List<NativeAd.Image> images = nativeAd.getImages();

        // Media content wins over images. The unused view is made INVISIBLE, so it keeps its
        // layout space.
        if (nativeAd.getMediaContent() != null){
            mediaView.setVisibility(VISIBLE);
            mediaImageView.setVisibility(INVISIBLE);

            nativeAdView.setMediaView(mediaView);
            mediaView.setMediaContent(nativeAd.getMediaContent());
        } else {
            mediaView.setVisibility(INVISIBLE);
            mediaImageView.setVisibility(VISIBLE);

            nativeAdView.setImageView(mediaImageView);
            // Errors reading the first image are swallowed, which leaves the image view blank.
            try {
                if (!images.isEmpty() && images.size() > 0){
                    mediaImageView.setImageDrawable(images.get(0).getDrawable());
                }
            }
            catch (Exception e){}
        }
        nativeAdView.setNativeAd(nativeAd);


    }
    public void CallOnClick(){
    }
    /**
     * Releases the ad stored by the last setNativeAd, so a setNativeAd call must come first.
     */
    public void destroyNativeAd(){
        nativeAd.destroy();
    }

    /**
     * Called after XML inflation completes, when the children added by initView in the constructor
     * are present.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        nativeAdView= findViewById(R.id.pop_native_view_normal);


        mediaView= findViewById(R.id.media_view);
        mediaImageView = findViewById(R.id.mediaimageView);

        backBtn = findViewById(R.id.backbtn2);
        delayText = findViewById(R.id.delayTime2);
        adChoiceImage = findViewById(R.id.adchoice);
    }
}
