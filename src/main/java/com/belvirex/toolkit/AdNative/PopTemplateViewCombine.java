/*
 * Custom FrameLayout that inflates a layout holding two native ad views, a close button and a
 * delay text. onFinishInflate gathers the views of each ad into a NativeGroup, with the _1 views
 * as index 0 and the _2 views as index 1. addNativeAd(index, ad) fills one group from the ad's
 * assets and binds it with setNativeAd. Which assets the ad supplies decides between an icon row
 * with headline and star rating or a headline-only layout, and between video media or a static
 * image. The static btnSize percent scales the close button when inflation finishes.
 */
package com.belvirex.toolkit.AdNative;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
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
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PopTemplateViewCombine extends FrameLayout {
    public static boolean isCanClick = true;
    public Button btnClose = null;
    public TextView textDelay = null;
    /**
     * Percent applied to the close button's width and height by setBackBtnSize, where 100 leaves
     * the size unchanged; because it is static and read in onFinishInflate, it must be set before
     * the view is inflated to have an effect.
     */
    public static int btnSize = 100;
    public  void CallOnClick()
    {

    }

    /** 兩個view 顯示 */
    static class NativeGroup
    {
        /**
         * Views of one ad slot, found in onFinishInflate; nativeAd holds the ad last passed to
         * addNativeAd for this slot.
         */
        public NativeAdView nativeAdView;
        public MediaView mediaView;
        public ImageView imageView;
        public ConstraintLayout iconLayout;
        public ImageView icon;  // 圖示
        public TextView primary;
        public ImageView iconStar;
        public TextView textStar;
        public ImageView iconGoogle;
        public TextView textGoogle;
        public TextView textSecondary;
        public TextView primaryNoIcon;
        public Button btnCallAction;
        public TextView textCallAction;
        public AdChoicesView choicesView;
        public NativeAd nativeAd;
    }

    /**
     * Filled in onFinishInflate with exactly two groups, so the valid indices for addNativeAd are
     * 0 and 1.
     */
    private List<NativeGroup>   _nativeGroupList;

    private NativeTemplateStyle styles;
    private int templateType;

    /**
     * Creates only the empty group list; unlike the other constructors, it does not inflate the
     * layout.
     */
    public PopTemplateViewCombine(Context context) {
        super(context);
        _nativeGroupList   = new ArrayList<NativeGroup>(2);
    }

    public PopTemplateViewCombine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        _nativeGroupList   = new ArrayList<NativeGroup>(2);
        initView(context, attrs);
    }

    public PopTemplateViewCombine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _nativeGroupList   = new ArrayList<NativeGroup>(2);
        initView(context, attrs);
    }

    public PopTemplateViewCombine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        _nativeGroupList   = new ArrayList<NativeGroup>(2);
        initView(context, attrs);
    }

    public void setStyles(NativeTemplateStyle style){
        this.styles=style;
        applyStyles();
    }

    /**
     * Attaches the inflated children directly to this view, so findViewById on this view can find
     * them afterwards.
     */
    public void initView(Context context, AttributeSet attrs){
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pop_native_view_combine,this,true);
    }

    private void applyStyles() {

        invalidate();
        requestLayout();
    }

    /**
     * Needs onFinishInflate to have run first; an index other than 0 or 1 makes the list throw
     * IndexOutOfBoundsException.
     */
    public void addNativeAd(int index, NativeAd nativeAd){
        NativeGroup nativeGroup = _nativeGroupList.get(index);
        nativeGroup.nativeAd = nativeAd;

        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        Double starRating = nativeAd.getStarRating();
        NativeAd.Image icon = nativeAd.getIcon();
        List<NativeAd.Image> images = nativeAd.getImages();
        MediaContent mediaContent = nativeAd.getMediaContent();

        // icon
        if (icon == null || headline == null || store == null) {
            // 無圖示
            nativeGroup.iconLayout.setVisibility(View.GONE);

            // The headline-only layout is used when any of icon, headline or store is null; for
            // example, an ad with an icon and a headline but no store still takes this path and
            // shows no icon.
            nativeGroup.primaryNoIcon.setVisibility(View.VISIBLE);
            nativeGroup.primaryNoIcon.setText(headline);
            nativeGroup.nativeAdView.setHeadlineView(nativeGroup.primaryNoIcon);

            // The media and image views are re-anchored to end above the headline-only text with a
            // 10dp gap, so the large picture does not cover it.
            ConstraintLayout.LayoutParams mediaParams = (ConstraintLayout.LayoutParams) nativeGroup.mediaView.getLayoutParams();
            mediaParams.bottomToTop = -1;//取消
            mediaParams.bottomToTop = nativeGroup.primaryNoIcon.getId();   // 設置依賴
            mediaParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            nativeGroup.mediaView.setLayoutParams(mediaParams);

            ConstraintLayout.LayoutParams imageParams = (ConstraintLayout.LayoutParams) nativeGroup.imageView.getLayoutParams();
            imageParams.bottomToTop = -1;//取消
            imageParams.bottomToTop = nativeGroup.primaryNoIcon.getId();   // 設置依賴
            imageParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            nativeGroup.imageView.setLayoutParams(imageParams);
        }
        else
        {
            // Only this branch touches the icon, the star text and primary, so reaching it means
            // icon, headline and store are all non-null.
            nativeGroup.iconLayout.setVisibility(View.VISIBLE);

            nativeGroup.primaryNoIcon.setVisibility(View.GONE);
            nativeGroup. primary.setText(headline);
            nativeGroup.nativeAdView.setHeadlineView(nativeGroup.primary);
            // A missing or zero rating empties the star text, so no earlier ad's rating stays.
            if(starRating != null && starRating > 0.0) {
                // Formats with one decimal place, so 4 becomes 4.0 and 4.56 becomes 4.6.
                DecimalFormat df = new DecimalFormat("0.0");
                nativeGroup.textStar.setText(df.format(starRating));
            } else {
                nativeGroup.textStar.setText("");
            }
            nativeGroup.icon.setImageDrawable(icon.getDrawable());
        }

        //大圖
        if(mediaContent != null) {
            // INVISIBLE rather than GONE keeps the hidden view's space in the layout; whichever
            // view is shown is the one registered with the NativeAdView.
            nativeGroup. mediaView.setVisibility(VISIBLE);
            nativeGroup. imageView.setVisibility(INVISIBLE);
            nativeGroup. mediaView.setMediaContent(mediaContent);
            nativeGroup. nativeAdView.setMediaView( nativeGroup. mediaView);
        }
        else {
            nativeGroup. mediaView.setVisibility(INVISIBLE);
            nativeGroup. imageView.setVisibility(VISIBLE);
            // With no media content and no images, the image view is still shown and registered as
            // the ad's image view.
            if (!images.isEmpty()) {
                nativeGroup. imageView.setImageDrawable(images.get(0).getDrawable());
            }
            nativeGroup. nativeAdView.setImageView(nativeGroup. imageView);
        }

        //動作按鈕
        nativeGroup.nativeAdView.setCallToActionView(nativeGroup.btnCallAction);
        // The button is the registered click target for the call to action, while its label is set
        // on a separate TextView.
        nativeGroup.textCallAction.setText(cta);
        // setNativeAd comes last, after every asset view has been assigned, so the ad is bound
        // with the complete set of views.
        nativeGroup.nativeAdView.setAdChoicesView(nativeGroup.choicesView);
        //設置廣告
        nativeGroup.nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * True when the store name is non-empty and the advertiser is null or empty; an ad with both a
     * store and an advertiser gives false.
     */
    public boolean hasStoreOnly(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    /**
     * Runs once the layout's children exist and builds the two groups in order, so list index 0
     * maps to the _1 views and index 1 to the _2 views; the close button is sized last because
     * setBackBtnSize needs btnClose to be found first.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        {
            NativeGroup nativeGroup = new NativeGroup();
            _nativeGroupList.add(nativeGroup);

            nativeGroup.nativeAdView = findViewById(R.id.native_ad_view_1);
            nativeGroup.mediaView = findViewById(R.id.content_media_1);
            nativeGroup.imageView = findViewById(R.id.content_image_1);
            nativeGroup.iconLayout = findViewById(R.id.layout_icon_1);
            nativeGroup.icon = findViewById(R.id.icon_1);
            nativeGroup.primary = findViewById(R.id.primary_1);
            nativeGroup.iconStar = findViewById(R.id.image_star_1);
            nativeGroup.textStar = findViewById(R.id.text_star_1);
            nativeGroup.iconGoogle = findViewById(R.id.image_google_1);
            nativeGroup.textGoogle = findViewById(R.id.text_google_1);
            nativeGroup.textSecondary = findViewById(R.id.secondary_1);
            nativeGroup.primaryNoIcon = findViewById(R.id.primary_no_icon_1);
            nativeGroup.btnCallAction = findViewById(R.id.btn_call_action_1);
            nativeGroup.textCallAction = findViewById(R.id.text_call_action_1);
            nativeGroup.choicesView = findViewById(R.id.ad_choice_1);
        }

        {
            NativeGroup nativeGroup = new NativeGroup();
            _nativeGroupList.add(nativeGroup);

            nativeGroup.nativeAdView = findViewById(R.id.native_ad_view_2);
            nativeGroup.mediaView = findViewById(R.id.content_media_2);
            nativeGroup.imageView = findViewById(R.id.content_image_2);
            nativeGroup.iconLayout = findViewById(R.id.layout_icon_2);
            nativeGroup.icon = findViewById(R.id.icon_2);
            nativeGroup.primary = findViewById(R.id.primary_2);
            nativeGroup.iconStar = findViewById(R.id.image_star_2);
            nativeGroup.textStar = findViewById(R.id.text_star_2);
            nativeGroup.iconGoogle = findViewById(R.id.image_google_2);
            nativeGroup.textGoogle = findViewById(R.id.text_google_2);
            nativeGroup.textSecondary = findViewById(R.id.secondary_2);
            nativeGroup.primaryNoIcon = findViewById(R.id.primary_no_icon_2);
            nativeGroup.btnCallAction = findViewById(R.id.btn_call_action_2);
            nativeGroup.textCallAction = findViewById(R.id.text_call_action_2);
            nativeGroup.choicesView = findViewById(R.id.ad_choice_2);
        }

        btnClose = findViewById(R.id.btn_back);
        textDelay = findViewById(R.id.text_delay);
        setBackBtnSize();
    }

    /**
     * Uses the system display density, so 10dp at density 2.0 gives 20 px, with any fraction
     * truncated toward zero.
     */
    public int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Scales the close button's current layout width and height by btnSize percent, multiplying
     * before dividing so integer math keeps precision: a 120 px height at btnSize 80 becomes
     * 120*80/100 = 96. Each call scales the current values again.
     */
    public void setBackBtnSize()
    {
        if (btnClose != null) {
            try {
                // 获取 Button 的布局参数
                ViewGroup.LayoutParams params = btnClose.getLayoutParams();

                // 修改宽高
                params.height = params.height * btnSize/100;
                params.width = params.width * btnSize/100;

                // 应用新的布局参数
                btnClose.setLayoutParams(params);
            } catch (Exception e) {
                // ignore exception
            } catch (Error e) {
                //ignore exception
            }
        }
    }

    public void destroyNativeAd()
    {

    }
}
