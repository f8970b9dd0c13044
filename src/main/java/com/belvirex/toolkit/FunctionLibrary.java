/*
 * Gathers static helpers that open the share sheet, email, store page and web pages, copy text to
 * the clipboard and start the review flow through the current activity. It also declares the
 * native callbacks that Java code elsewhere invokes, mostly through CurrentActivity.runOnGLThread.
 * Each helper swallows exceptions, so a failed intent simply does nothing.
 */
package com.belvirex.toolkit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.belvirex.toolkit.model.MatchItemData;

import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class FunctionLibrary {

    /**
     * Returns false when there is no activity or the check throws; true only for
     * ConnectionResult.SUCCESS.
     */
    public static boolean isGoogleApiAvailable(){
        boolean result = false;
        try{
            AppActivity currentActivity = CurrentActivity.get();
            if(currentActivity != null){
                int error = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(currentActivity);
                result = (error == ConnectionResult.SUCCESS);
            }
        }catch(Exception ignored){}
        return result;
    }

    public static void share(){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            // Share uses a fixed store link, while rate builds its link from the runtime package
            // name.
            String urlName = "https://play.google.com/store/apps/details?id=raltelio.jewelgames.jewelslegend";
            intent.putExtra(Intent.EXTRA_TEXT, "I'm Playing Block Puzzle, Free Download and Play it Now. \n" + urlName);

            intent.setType("text/plain");
            // A null chooser title lets the system use its default title.
            CurrentActivity.startActivity(Intent.createChooser(intent, null));
        }catch(Exception ignored) {}
    }

    public static void sendEmail(){
        try
        {
            Uri uri = Uri.parse("mailto:support@publisher.example");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Block Puzzle Jewel");
            // The body carries the device model and Android release as "(model, release)", for
            // example "(ModelX, 13)".
            intent.putExtra(Intent.EXTRA_TEXT, String.format("(%s, %s)", Build.MODEL, Build.VERSION.RELEASE));
            CurrentActivity.startActivity(Intent.createChooser(intent, ""));
        }
        catch (Exception ignored){}
    }

    public static void rate(){
        try {
            String url = "https://play.google.com/store/apps/details?id="+ Cocos2dxHelper.getCocos2dxPackageName();
            // The market scheme opens the Play Store app when Play Services is available; otherwise
            // the https store link is used, which a browser opens. Both are built from the runtime
            // package name.
            if(isGoogleApiAvailable()){
                url = "market://details?id="+ Cocos2dxHelper.getCocos2dxPackageName();
            }
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse(url));
            CurrentActivity.startActivity(rateIntent);
        }catch(Exception ignored) {}
    }

    public static void showPrivacyPolicy(){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.studio.example/PrivacyPolicy.html"));
            CurrentActivity.startActivity(intent);
        }catch(Exception ignored) {}
    }

    public static void showServiceTerms(){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.studio.example/TermsOfUse.html"));
            CurrentActivity.startActivity(intent);
        }catch(Exception ignored) {}
    }

    // ---copy to clipboard
    public static void copyID(final String id){
        try {
            AppActivity currentActivity = CurrentActivity.get();
            if (currentActivity != null) {
                // With no current activity, neither callback fires; only an exception reports
                // failure.
                ClipboardManager clipboard = (ClipboardManager) currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("label", id));

                CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnCopySuc);
            }
        }catch (Exception ignored){
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnCopyFailed);
        }
    }
    /**
     * Implementations come from the native library, which must be loaded before any of these is
     * called, or an UnsatisfiedLinkError is thrown.
     */
    public static native void nativeOnCopySuc();
    public static native void nativeOnCopyFailed();


    // Launch Google Play
    public static void launchGooglePlay(){
        // The review flow is started on the UI thread; with no current activity nothing happens
        // and no callback is sent.
        CurrentActivity.runOnUiThread(()->{
            try {
                AppActivity currentActivity = CurrentActivity.get();
                if(currentActivity != null){
                    GooglePlayCore.getInstance().launchGooglePlay(currentActivity);
                }
            } catch (Exception ignored) {}
        });
    }

    //Game service
    public static native void nativeOnGetPlayServicesName(String playerName);
    //Cloud Saved
    public static native void nativeOnSyncUploadSuc(String path);
    public static native void nativeOnSyncUploadFailed();
    public static native void nativeOnSyncDownloadSuc(int code, int rev, String path);
    public static native void nativeOnSyncDownloadFailed(int code);
    //自动上传成功
    public static native void nativeOnAutoSyncUploadSuc(String path);
    public static native void nativeOnAutoSyncUploadFailed();
    public static native void nativeOnDeleteCloudDataSuc();
    public static native void nativeOnDeleteCloudDataFailed();
    //GooglePlay core
    public static native void nativeOnPlayCoreReviveSuccessFinish();
    public static native void nativeOnPlayCoreReviveFaild();
    //Match
    public static native void nativeOnMatchSuc(String roomID, String prefixPath, String userName, int otherPlayerNumber, int rankIndex, int AvatarIndex, int AvatarFrameIndex);
    public static native void nativeOnJoinMatchSuccess(int matchType, String groupName, String key);
    public static native void nativeOnJoinMatchFail(int matchType);
    public static native void nativeOnMatchFailed();
    /**
     * Receives the Java list of MatchItemData objects built in FirebaseMatch.dataChange.
     */
    public static native void nativeOnUpdateMatchRankList(int matchType, List<MatchItemData> data);
//    Rival
    public static native void nativeUpdateRivalScore(int data);
    public static native void nativeUpdateRivalState(int data);

    //Banner Ad
    public static native void nativeUpdateBannerHeight(int bannerHeight);
    //Interstitial Ad
    public static native void nativeOnInterstitialAdClosed();
    //Rewarded Ad
    public static native void nativeOnRewardedAdLoaded();
    public static native void nativeOnEarnedRewarded();
    public static native void nativeOnGiveUpRewarded();
    //iapItem
    public static native void nativeOnPurchaseFailed();
    public static native void nativeOnConsumeSuccess(String id);
    //Connected
    public static native void nativeOnNetworkAvailable();
    public static native void nativeOnNetworkLost();

    //Billing Restore
    public static native void nativeOnRestoreFailed();
    public static native void nativeOnRestoreSuccess();
}
