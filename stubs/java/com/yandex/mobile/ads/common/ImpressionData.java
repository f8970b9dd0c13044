// Stand-in for the Yandex Mobile Ads SDK's ImpressionData, handed over with each (paid) impression.
package com.yandex.mobile.ads.common;

public final class ImpressionData {
    public ImpressionData(String adType, String adUnitId) {
        System.out.println("Yandex: paid impression {\"adType\":\"" + adType + "\",\"adUnitId\":\"" + adUnitId + "\"}");
    }
}
