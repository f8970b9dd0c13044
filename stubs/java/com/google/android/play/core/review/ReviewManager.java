// Stand-in for Play in-app review's ReviewManager. The review flow needs the Play Store app: without
// com.android.vending installed the request fails, as on a device without it; with it, the flow
// completes (no review dialog is drawn here).
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private final Context mContext;

    ReviewManager(Context context) {
        mContext = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        try {
            mContext.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("review: request failed, the Play Store app is not installed");
            return Tasks.forException(new IllegalStateException("Play Store app is not installed"));
        }
        System.out.println("review: request succeeded");
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        System.out.println("review: flow launched and completed");
        return Tasks.forResult(null);
    }
}
