/*
 * Groups NativeItem slots under a string key and registers each wrapper in a static map, so
 * getInstance can find it by that key until destroy removes it. Slots are loaded by list position
 * but receive loaded ads by matching their own index, and they can be reordered so that loaded
 * slots come first. show starts NativeActivity and passes only the key and the isRv flag as
 * extras.
 */
package com.belvirex.toolkit.AdNative;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeWrapper
{
    //單例
    private static final Map<String, NativeWrapper> INSTANCES = new HashMap<String, NativeWrapper>();

    //Native廣告列表
    private final List<NativeItem> mNativeAdList;
    /**
     * Registry key; a second wrapper built with the same key replaces the first one in INSTANCES.
     */
    private final String mKey;
    private final boolean mIsRv;

    public NativeWrapper(@NonNull String key, boolean isRv)
    {
        mNativeAdList   = new ArrayList<NativeItem>();
        mKey            = key;
        mIsRv           = isRv;

        //加入實例
        INSTANCES.put(mKey, this);
    }

    @Nullable
    public static NativeWrapper getInstance(@NonNull String key) {

        return INSTANCES.get(key);
    }

    public void addNativeItem(@NonNull NativeItem item) {

        mNativeAdList.add(item);
    }

    /**
     * Returns the live list, so sorting and later additions show through it; getNativeAdLoadedList
     * builds a new list instead.
     */
    public List<NativeItem> getNativeAdList() {
        return mNativeAdList;
    }

    public int getNativeAdCount() {
        return mNativeAdList.size();
    }

    public List<NativeItem> getNativeAdLoadedList()
    {
        List<NativeItem> list = new ArrayList<NativeItem>();
        for(NativeItem item : mNativeAdList) {
            if(item.isLoaded()) {
                list.add(item);
            }
        }
        return list;
    }

    public int getNativeAdLoadedCount()
    {
        int count = 0;
        for(NativeItem item : mNativeAdList) {
            if(item.isLoaded()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Collections.sort is stable, so loaded items move to the front while each group keeps its
     * order; any exception is caught and dropped.
     */
    public void sortNativeAdList()
    {
        //加載完成的放前面
        try {
            Collections.sort(mNativeAdList);
        }
        catch (Exception e) {
        }
    }

    /**
     * index is a position in the current list, which can differ from an item's own index after
     * sorting; out-of-range positions and slots that already hold an ad are skipped.
     */
    public void loadAd(@NonNull Activity activity, int index)
    {
        try {
            if(index < 0 || index >= mNativeAdList.size()) {
                return;
            }
            NativeItem nativeItem = mNativeAdList.get(index);
            if(!nativeItem.isLoaded()) {
                nativeItem.loadAd(activity);
            }
        }
        catch (Exception e) {
        }
    }

    public void show(@NonNull Activity activity)
    {
        try {
            //顯示Activity
            Intent intent = new Intent(activity, NativeActivity.class);
            intent.putExtra("nativeKey", mKey);
            intent.putExtra("isRv", mIsRv);
            activity.startActivity(intent);
        }
        catch (Exception e) {
        }
    }

    /**
     * Matches on NativeItem.getIndex, not list position, and stores the ad in the first match; if
     * no slot has that index, the ad is destroyed at once. Example: after sorting, the item with
     * index 2 may sit at position 0 and still receive the ad for index 2.
     */
    public void setCurNativeAd(@NonNull NativeAd nativeAd, int index)
    {
        //更新廣告顯示
        for(NativeItem item : mNativeAdList) {
            if(item.getIndex() == index) {
                item.setCurNativeAd(nativeAd);
                return;
            }
        }

        nativeAd.destroy();
    }

    /**
     * Frees every slot's ad but keeps the slots so they can be loaded again; destroy also clears
     * the list and removes the key from the registry.
     */
    public void destroyAllCurNativeAd()
    {
        for(NativeItem item : mNativeAdList) {
            item.destroyCurNativeAd();
        }
    }

    public void destroy()
    {
        for(NativeItem item : mNativeAdList) {
            item.destroy();
        }
        mNativeAdList.clear();

        INSTANCES.remove(mKey);
    }
}
