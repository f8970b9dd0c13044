// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.AdChoicesView): the place of
// the AdChoices mark.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
