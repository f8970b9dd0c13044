/*
 * Inflates a pop-up native ad template without an icon and fills it from a NativeAd. After XML
 * inflation, onFinishInflate finds the child views, scales the back button and sets the media
 * widths from the static btnSize and isCanClick. These statics are separate from the same-named
 * ones in the icon-top template and must be set before inflation. setNativeAd binds the headline,
 * call to action and either the MediaView or the first image, registering each with the
 * NativeAdView before passing it the ad.
 */
package com.belvirex.toolkit.AdNative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import raltelio.jewelgames.jewelslegend.R;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

public class PopTemplateViewNormalNoIcon extends FrameLayout {

    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    public Button backBtn;

    public ImageView callToActionView;
    public TextView installBtnText;
    public TextView delayText;

    private MediaView mediaView;
    private TextView primaryView;
    private ImageView mediaImageView;
    private ImageView adChoiceImage;

    private int templateType;
    private NativeTemplateStyle styles;

    /**
     * A static percentage applied to the back button's size during inflation; for example, 80
     * turns a 100-pixel height into 80.
     */
    public static int btnSize = 100;
    /**
     * A static flag read at inflation: true gives the media views MATCH_PARENT width, false gives
     * WRAP_CONTENT.
     */
    public static boolean isCanClick = true;

    public PopTemplateViewNormalNoIcon(Context context) {
        super(context);
    }

    public PopTemplateViewNormalNoIcon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public PopTemplateViewNormalNoIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    public PopTemplateViewNormalNoIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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

    /**
     * Attaches the no-icon layout's views as children of this frame, and onFinishInflate later
     * looks them up.
     */
    public void initView(Context context, AttributeSet attrs){
        LayoutInflater.from(context).inflate(R.layout.pop_native_view_max_no_icon, this);
    }

    private void applyStyles(){
        invalidate();
        requestLayout();
    }
    /**
     * The call-to-action and headline views are registered before nativeAdView.setNativeAd. That
     * call must come last for the SDK to bind the ad to them.
     */
    public void setNativeAd(NativeAd nativeAd){
        this.nativeAd = nativeAd;

        String headline = nativeAd.getHeadline();
        List<NativeAd.Image> images = nativeAd.getImages();
        MediaContent mediaContent = nativeAd.getMediaContent();
        String callToAction = nativeAd.getCallToAction();

        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setHeadlineView(primaryView);
        installBtnText.setText(callToAction);
        primaryView.setText(headline);

        // The MediaView is used whenever media content exists; otherwise the first image fills the
        // image view. INVISIBLE keeps the hidden view's space either way.
        if (mediaContent != null){
            mediaView.setVisibility(VISIBLE);
            mediaImageView.setVisibility(INVISIBLE);

            nativeAdView.setMediaView(mediaView);
            mediaView.setMediaContent(nativeAd.getMediaContent());
        } else {
            mediaView.setVisibility(INVISIBLE);
            mediaImageView.setVisibility(VISIBLE);

            nativeAdView.setImageView(mediaImageView);
            // Failures are swallowed, so a bad image leaves the view empty instead of aborting the
            // bind.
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
     * Releases the ad held from the last setNativeAd.
     */
    public void destroyNativeAd(){
        nativeAd.destroy();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        nativeAdView= findViewById(R.id.pop_native_view_max_no_icon);
        callToActionView=findViewById(R.id.installbtn);

        mediaView= findViewById(R.id.media_view);
        mediaImageView = findViewById(R.id.mediaimageView);
        primaryView= findViewById(R.id.primary);

        backBtn = findViewById(R.id.backbtn2);
        delayText = findViewById(R.id.delayTime2);
        installBtnText = findViewById(R.id.btntext);
        adChoiceImage = findViewById(R.id.adschoice);
        // Runs once per inflation, so later changes to btnSize or isCanClick don't reach this
        // view.
        SetBackBtnSize();
    }

    public void SetBackBtnSize(){
        ViewGroup.LayoutParams params = backBtn.getLayoutParams();
        int height = params.height*btnSize/100;
        int width = params.width*btnSize/100;
        params.width = width;
        params.height = height;
        backBtn.setLayoutParams(params);

        // Only the width changes for the media views; their heights stay as the layout sets them.
        ViewGroup.LayoutParams mediaParams = mediaView.getLayoutParams();
        mediaParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mediaParams.width = isCanClick ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        mediaView.setLayoutParams(mediaParams);

        ViewGroup.LayoutParams mediaImageParams = mediaImageView.getLayoutParams();
        mediaImageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mediaImageParams.width = isCanClick ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        mediaImageView.setLayoutParams(mediaImageParams);
    }
}
