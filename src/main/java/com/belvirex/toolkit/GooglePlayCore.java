/*
 * Runs the Play in-app review flow through a lazily created singleton. It requests review info
 * and, on success, launches the flow; once the launch task completes, whatever its outcome, native
 * code gets the finish callback, while a failed request gets the failure callback, both on the GL
 * thread. A null activity does nothing, and exceptions or Errors thrown while starting are
 * ignored.
 */
package com.belvirex.toolkit;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class GooglePlayCore {
    public static GooglePlayCore getInstance(){
        return SingletonInstance.INSTANCE;
    }

    public void launchGooglePlay(Activity activity) {
        if(activity != null){
            try {
                ReviewManager manager = ReviewManagerFactory.create(activity);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(requestTask -> {
                    if (requestTask.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = requestTask.getResult();

                        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        // The finish callback fires on launch completion even when the launch task
                        // fails.
                        flow.addOnCompleteListener(launchTask -> CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnPlayCoreReviveSuccessFinish));
                    } else {
                        // There was some problem, notify native code
                        CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnPlayCoreReviveFaild);

                    }
                });
            } catch (Exception | Error ignored) {}
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates INSTANCE exactly once across threads.
     */
    private static class SingletonInstance {
        private static final GooglePlayCore INSTANCE = new GooglePlayCore();
    }
}
