package com.belvirex.toolkit.model;

/**
 * The ad sources a slot can request: a single native ad, a merged set of native ads, or a standard
 * ad.
 */
public enum BiddingItemType {
    NATIVE,
    NATIVE_MERGE,
    NORMAL
}
