/*
 * Inflates a pop-up native ad template with an icon at the top and fills it from a Google Mobile
 * Ads NativeAd. XML inflation runs initView in the constructor and then onFinishInflate.
 * onFinishInflate looks up the child views and resizes the back button and media area from the
 * static btnSize and isCanClick, so those statics must be set before inflation. setNativeAd binds
 * the headline, call to action, icon and either a MediaView or the first image, registering each
 * with the NativeAdView before handing it the ad. destroyNativeAd later releases that ad.
 */
package com.belvirex.toolkit.AdNative;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import java.util.Locale;

public class PopTemplateViewMaxIconTop extends FrameLayout {

    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    public ConstraintLayout adsposlayout;
    public Button backBtn;
    private TextView primaryView;

    public ImageView callToActionView;
    public TextView installBtnText;
    public TextView backBtnText;
    public TextView delayText;

    private ImageView iconView;
    private MediaView mediaView;
    private ImageView mediaImageView;
    private ImageView adChoiceImage;

    private int templateType;
    private NativeTemplateStyle styles;
    public static long delayTime = 5000;
    /**
     * This is static and shared by every instance. SetBackBtnSize reads it during inflation: true
     * gives the media views MATCH_PARENT width, false gives WRAP_CONTENT.
     */
    public static boolean isCanClick = true;
    /**
     * This is a percentage applied to the back button's layout width and height at inflation, and
     * 100 leaves them unchanged. Because it is static, a change affects only views inflated later.
     */
    public static int btnSize = 100;


    public PopTemplateViewMaxIconTop(Context context) {
        super(context);
    }

    /**
     * Only the constructors that take attributes inflate the template, which is the path XML
     * inflation uses.
     */
    public PopTemplateViewMaxIconTop(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public PopTemplateViewMaxIconTop(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    public PopTemplateViewMaxIconTop(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        LayoutInflater.from(context).inflate(R.layout.pop_native_view_max_icon_top, this);
    }

    private void applyStyles(){
        invalidate();
        requestLayout();
    }

    /**
     * Returns true when the ad has store text but no advertiser, treating null and empty alike.
     * Store text with an empty advertiser gives true, and both set gives false.
     */
    public boolean adHasOnlyStore(NativeAd nativeAd){
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    /**
     * onFinishInflate must have set the child fields first. Each asset view is registered with
     * nativeAdView before the final setNativeAd call, which is when the SDK ties the ad to the
     * registered views.
     */
    public void setNativeAd(NativeAd nativeAd){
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

        backBtnText.setText(GetBackBtnTextString());

        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setHeadlineView(primaryView);
        primaryView.setText(headline);
        installBtnText.setText(callToAction);
        iconView.setVisibility(VISIBLE);
        iconView.setImageDrawable(icon.getDrawable());

        // The MediaView is preferred whenever the ad carries media content. INVISIBLE rather than
        // GONE keeps the hidden view's layout space, so the template does not shift between the
        // two cases.
        if (mediaContent != null){
            nativeAdView.setMediaView(mediaView);
            mediaView.setVisibility(VISIBLE);
            mediaImageView.setVisibility(INVISIBLE);
            mediaView.setMediaContent(nativeAd.getMediaContent());
        } else {
            nativeAdView.setImageView(mediaImageView);
            mediaView.setVisibility(INVISIBLE);
            mediaImageView.setVisibility(VISIBLE);
            // Any failure reading the first image is swallowed, which leaves the image view empty
            // but still registered and visible.
            try {
                if (!images.isEmpty() && images.size() > 0){
                    mediaImageView.setImageDrawable(images.get(0).getDrawable());
                }
            }
            catch (Exception e){}
        }
        nativeAdView.setNativeAd(nativeAd);
        ShowAnim();
    }

    public void CallOnClick(){
    }

    public void destroyNativeAd(){
        nativeAd.destroy();
    }

    /**
     * Runs after this view's XML inflation completes, by which time the constructor's initView has
     * added the template, so the lookups below find its views.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        nativeAdView= findViewById(R.id.pop_native_view_max_icon_top);

        primaryView= findViewById(R.id.primary);
        callToActionView=findViewById(R.id.installbtn);
        installBtnText= findViewById(R.id.btntext);
        iconView= findViewById(R.id.icon);

        mediaView= findViewById(R.id.media_view);
        mediaImageView = findViewById(R.id.mediaimageView);

        backBtn = findViewById(R.id.backbtn2);
        backBtnText = findViewById(R.id.btntext2);
        delayText = findViewById(R.id.delayTime2);
        adChoiceImage = findViewById(R.id.adchoice);
        adsposlayout = findViewById(R.id.adsposlayout);

        // Resizing happens once per inflation, so btnSize and isCanClick must be set before the
        // view is inflated.
        SetBackBtnSize();
    }

    /**
     * Scales the back button with integer arithmetic that truncates: width 150 and btnSize 75 give
     * 150*75/100 = 112.
     */
    public void SetBackBtnSize(){
        ViewGroup.LayoutParams params = backBtn.getLayoutParams();
        int height = params.height*btnSize/100;
        int width = params.width*btnSize/100;
        params.width = width;
        params.height = height;
        backBtn.setLayoutParams(params);

        ViewGroup.LayoutParams mediaParams = mediaView.getLayoutParams();
        mediaParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mediaParams.width = isCanClick ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        mediaView.setLayoutParams(mediaParams);

        ViewGroup.LayoutParams mediaImageParams = mediaImageView.getLayoutParams();
        mediaImageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mediaImageParams.width = isCanClick ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        mediaImageView.setLayoutParams(mediaImageParams);

    }

    /**
     * Matches the bare language code of the default locale. Indonesian is listed as both "id" and
     * "in" because Java locales have reported it under the older code. Any unlisted language falls
     * back to "Close".
     */
    private String GetBackBtnTextString(){
        String lang = Locale.getDefault().getLanguage();
        switch(lang){
            case "zh": return "关闭";
            case "hi": return "बंद करें";
            case "es": return "Cerrar";
            case "fr": return "Fermer";
            case "ru": return "Закрыть";
            case "pt": return "Fechar";
            case "id": case "in": return "Tutup";
            case "de": return "Schließen";
            case "ja": return "閉じる";
            case "ko": return "닫기";
            case "it": return "Chiudere";
            case "vi": return "Đóng";
            case "tr": return "Kapat";
            case "pl": return "Zamknij";
            case "th": return "ปิด";
        }
        return "Close";
    }

    private void ShowAnim(){
    }
}
