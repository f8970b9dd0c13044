// Stand-in for the Yandex Mobile Ads SDK's Reward, handed over when a rewarded ad has been watched.
package com.yandex.mobile.ads.rewarded;

public final class Reward {
    Reward() {
    }
}
