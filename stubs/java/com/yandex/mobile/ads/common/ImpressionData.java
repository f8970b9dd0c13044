// Stand-in for the Yandex Mobile Ads SDK's ImpressionData, handed over with each (paid) impression.
package com.yandex.mobile.ads.common;

public final class ImpressionData {
    private final String mRawData;

    public ImpressionData(String adType, String adUnitId) {
        mRawData = "{\"adType\":\"" + adType + "\",\"adUnitId\":\"" + adUnitId + "\"}";
        System.out.println("Yandex: paid impression " + mRawData);
    }
}
