// Stand-in for the MBridge SDK (com.mbridge.msdk.MBridgeSDK): the privacy setters.
package com.mbridge.msdk;

import android.content.Context;

public interface MBridgeSDK {
    void setConsentStatus(Context context, int status);

    void setDoNotTrackStatus(boolean status);
}
