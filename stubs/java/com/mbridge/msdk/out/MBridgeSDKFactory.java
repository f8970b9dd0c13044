// Stand-in for the MBridge SDK (com.mbridge.msdk.out.MBridgeSDKFactory): one SDK object whose
// privacy setters keep and print the value given.
package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;

public class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK() {
        @Override
        public void setConsentStatus(Context context, int status) {
            System.out.println("mbridge: consent status " + status);
        }

        @Override
        public void setDoNotTrackStatus(boolean status) {
            System.out.println("mbridge: do not track " + status);
        }
    };

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }
}
