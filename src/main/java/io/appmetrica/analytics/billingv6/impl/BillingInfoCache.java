/*
 * Keeps billing info per product id in memory on top of a BillingInfoStorage. The constructor
 * loads the stored list and the first-in-app-check flag, and reads are then served from the map.
 * Each change writes the full current list and the flag back to storage together. Because the map
 * is keyed by productId, a later entry with the same id replaces the earlier value but keeps the
 * earlier insertion position.
 */
package io.appmetrica.analytics.billingv6.impl;

import androidx.annotation.WorkerThread;

import io.appmetrica.analytics.billinginterface.internal.BillingInfo;
import io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoManager;
import io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoStorage;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class BillingInfoCache implements BillingInfoManager {

    public final BillingInfoStorage storage;
    public boolean firstInappCheckOccurred;
    public final LinkedHashMap<String, BillingInfo> billingInfoByProductId;

    public BillingInfoCache(@NotNull BillingInfoStorage storage) {
        this.storage = storage;
        this.firstInappCheckOccurred = storage.isFirstInappCheckOccurred();
        billingInfoByProductId = new LinkedHashMap<>();
        // Entries are inserted in storage order, so if the stored list holds a duplicate
        // productId, the last one wins.
        for (BillingInfo billingInfo : storage.getBillingInfo()) {
            billingInfoByProductId.put(billingInfo.productId, billingInfo);
        }
    }

    @WorkerThread
    @Override
    public final boolean isFirstInappCheckOccurred() {
        return firstInappCheckOccurred;
    }

    @WorkerThread
    @Override
    public final BillingInfo get(@NotNull String productId) {
        return billingInfoByProductId.get(productId);
    }

    @WorkerThread
    @Override
    public final void markFirstInappCheckOccurred() {
        // Storage is written only on the first change from false to true; later calls do nothing.
        if (!firstInappCheckOccurred) {
            firstInappCheckOccurred = true;
            storage.saveInfo(CollectionsKt.toList(billingInfoByProductId.values()), firstInappCheckOccurred);
        }
    }

    @WorkerThread
    @Override
    public final void update(@NotNull Map<String, ? extends BillingInfo> billingInfo) {
        // The keys of the given map are ignored, and each value is re-keyed by its own productId.
        // The full list is saved to storage even when the input is empty.
        for (BillingInfo value : billingInfo.values()) {
            billingInfoByProductId.put(value.productId, value);
        }
        storage.saveInfo(CollectionsKt.toList(billingInfoByProductId.values()), firstInappCheckOccurred);
    }
}
