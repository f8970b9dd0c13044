// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MediaContent): a native ad's main media.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {
    Drawable getMainImage();
}
