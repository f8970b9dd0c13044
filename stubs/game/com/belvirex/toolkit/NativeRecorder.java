// Stand-in for the C++ game's side of the JNI bridge: a Robolectric shadow of FunctionLibrary's
// native callbacks. Each callback is printed as "native name(args)" and kept, in order, for tests.
package com.belvirex.toolkit;

import com.belvirex.toolkit.model.MatchItemData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(FunctionLibrary.class)
public class NativeRecorder {
    /** One callback the game received: its name and arguments. */
    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name).append('(');
            for (int i = 0; i < args.size(); i++) {
                Object arg = args.get(i);
                text.append(i == 0 ? "" : ", ").append(arg instanceof String ? "\"" + arg + "\"" : show(arg));
            }
            return text.append(')').toString();
        }

        /** A rank list shows each entry's fields, as the game reads them. */
        private static Object show(Object arg) {
            if (!(arg instanceof List)) {
                return arg;
            }
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) arg) {
                if (item instanceof MatchItemData) {
                    MatchItemData data = (MatchItemData) item;
                    items.add("{" + data.userKey + " rank=" + data.rank + " name=" + data.name + " score=" + data.score
                            + " avatar=" + data.avatarIndex + " frame=" + data.avatarFrameIndex + "}");
                } else {
                    items.add(String.valueOf(item));
                }
            }
            return items;
        }
    }

    public static final List<Call> CALLS = new CopyOnWriteArrayList<>();

    private static void record(String name, Object... args) {
        Call call = new Call(name, args);
        CALLS.add(call);
        System.out.println("native " + call);
    }

    /** The calls received so far with this name. */
    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        for (Call call : CALLS) {
            if (call.name.equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    /**
     * Runs the main looper and lets real time pass until the game has received {@code count} calls
     * with this name, or until timeoutMs has passed; returns those calls.
     */
    public static List<Call> await(String name, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (calls(name).size() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return calls(name);
    }

    @Implementation
    protected static void nativeOnCopySuc() {
        record("nativeOnCopySuc");
    }

    @Implementation
    protected static void nativeOnCopyFailed() {
        record("nativeOnCopyFailed");
    }

    @Implementation
    protected static void nativeOnGetPlayServicesName(String playerName) {
        record("nativeOnGetPlayServicesName", playerName);
    }

    @Implementation
    protected static void nativeOnSyncUploadSuc(String path) {
        record("nativeOnSyncUploadSuc", path);
    }

    @Implementation
    protected static void nativeOnSyncUploadFailed() {
        record("nativeOnSyncUploadFailed");
    }

    @Implementation
    protected static void nativeOnSyncDownloadSuc(int code, int rev, String path) {
        record("nativeOnSyncDownloadSuc", code, rev, path);
    }

    @Implementation
    protected static void nativeOnSyncDownloadFailed(int code) {
        record("nativeOnSyncDownloadFailed", code);
    }

    @Implementation
    protected static void nativeOnAutoSyncUploadSuc(String path) {
        record("nativeOnAutoSyncUploadSuc", path);
    }

    @Implementation
    protected static void nativeOnAutoSyncUploadFailed() {
        record("nativeOnAutoSyncUploadFailed");
    }

    @Implementation
    protected static void nativeOnDeleteCloudDataSuc() {
        record("nativeOnDeleteCloudDataSuc");
    }

    @Implementation
    protected static void nativeOnDeleteCloudDataFailed() {
        record("nativeOnDeleteCloudDataFailed");
    }

    @Implementation
    protected static void nativeOnPlayCoreReviveSuccessFinish() {
        record("nativeOnPlayCoreReviveSuccessFinish");
    }

    @Implementation
    protected static void nativeOnPlayCoreReviveFaild() {
        record("nativeOnPlayCoreReviveFaild");
    }

    @Implementation
    protected static void nativeOnMatchSuc(String roomID, String prefixPath, String userName, int otherPlayerNumber, int rankIndex, int AvatarIndex, int AvatarFrameIndex) {
        record("nativeOnMatchSuc", roomID, prefixPath, userName, otherPlayerNumber, rankIndex, AvatarIndex, AvatarFrameIndex);
    }

    @Implementation
    protected static void nativeOnJoinMatchSuccess(int matchType, String groupName, String key) {
        record("nativeOnJoinMatchSuccess", matchType, groupName, key);
    }

    @Implementation
    protected static void nativeOnJoinMatchFail(int matchType) {
        record("nativeOnJoinMatchFail", matchType);
    }

    @Implementation
    protected static void nativeOnMatchFailed() {
        record("nativeOnMatchFailed");
    }

    @Implementation
    protected static void nativeOnUpdateMatchRankList(int matchType, List<MatchItemData> data) {
        record("nativeOnUpdateMatchRankList", matchType, data);
    }

    @Implementation
    protected static void nativeUpdateRivalScore(int data) {
        record("nativeUpdateRivalScore", data);
    }

    @Implementation
    protected static void nativeUpdateRivalState(int data) {
        record("nativeUpdateRivalState", data);
    }

    @Implementation
    protected static void nativeUpdateBannerHeight(int bannerHeight) {
        record("nativeUpdateBannerHeight", bannerHeight);
    }

    @Implementation
    protected static void nativeOnInterstitialAdClosed() {
        record("nativeOnInterstitialAdClosed");
    }

    @Implementation
    protected static void nativeOnRewardedAdLoaded() {
        record("nativeOnRewardedAdLoaded");
    }

    @Implementation
    protected static void nativeOnEarnedRewarded() {
        record("nativeOnEarnedRewarded");
    }

    @Implementation
    protected static void nativeOnGiveUpRewarded() {
        record("nativeOnGiveUpRewarded");
    }

    @Implementation
    protected static void nativeOnPurchaseFailed() {
        record("nativeOnPurchaseFailed");
    }

    @Implementation
    protected static void nativeOnConsumeSuccess(String id) {
        record("nativeOnConsumeSuccess", id);
    }

    @Implementation
    protected static void nativeOnNetworkAvailable() {
        record("nativeOnNetworkAvailable");
    }

    @Implementation
    protected static void nativeOnNetworkLost() {
        record("nativeOnNetworkLost");
    }

    @Implementation
    protected static void nativeOnRestoreFailed() {
        record("nativeOnRestoreFailed");
    }

    @Implementation
    protected static void nativeOnRestoreSuccess() {
        record("nativeOnRestoreSuccess");
    }
}
