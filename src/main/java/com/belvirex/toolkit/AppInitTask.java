/*
 * Runs one-time startup work on a background thread, then replaces the launching activity with the
 * main game activity. The constructor keeps only a weak reference to the caller, so doInBackground
 * and onPostExecute each fetch it again and quietly skip their work if it has been collected. The
 * background step starts the attribution SDK and records in FunctionLibrary whether Play services
 * are usable and whether the locale country is Russia. onPostExecute runs on the main thread only
 * after that step returns, so the flags are set before AppActivity starts. Exceptions and errors
 * in the background step are swallowed.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.ref.WeakReference;

import org.cocos2dx.cpp.AppActivity;

/*
    Initializes 3rd party libraries off the main thread, then starts the main activity.
 */

public class AppInitTask extends AsyncTask<Void, Integer, Void> {

    /**
     * Stays null when the constructor is given a null activity; both later steps then do nothing.
     */
    private WeakReference<Activity> mActivityRef = null;

    public AppInitTask(Activity activity) {
        if (activity != null) {
            try {
                mActivityRef = new WeakReference<>(activity);
            }  catch(Exception | Error e) {
                // ignored
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Any null along this chain ends the step quietly and leaves the FunctionLibrary flags
        // unchanged, so later code cannot assume they were set.
        try {
            if (mActivityRef != null) {
                Activity activity = mActivityRef.get();
                if (activity != null) {
                    Application application = activity.getApplication();
                    if (application != null) {
                        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
                        if (appsFlyerLib != null) {
                            appsFlyerLib.init("YOUR_APPSFLYER_DEV_KEY", null, application);
                            appsFlyerLib.start(application);
                        }

                        // set to FunctionLibrary : google play service
                        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                        // Any result other than SUCCESS, such as an update being required, is
                        // recorded as unavailable.
                        if (googleApiAvailability.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
                            FunctionLibrary.setIsGoogleApiAvailable(true);
                        } else {
                            FunctionLibrary.setIsGoogleApiAvailable(false);
                        }

                        // set to FunctionLibrary : whether the device country is Russia
                        String countryCode = "";
                        // From API 24 the first locale in the configuration's list is used; older
                        // versions read the single locale field.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            countryCode = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
                        } else {
                            countryCode = activity.getResources().getConfiguration().locale.getCountry();
                        }

                        // Case and surrounding spaces are ignored, so " ru" also matches; an empty
                        // country gives false.
                        if (countryCode.trim().toUpperCase().equals("RU")) {
                            FunctionLibrary.setIsRussia(true);
                        } else {
                            FunctionLibrary.setIsRussia(false);
                        }
                    }
                }
            }
        }  catch(Exception | Error e) {
            // ignored
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (mActivityRef != null) {
            Activity activity = mActivityRef.get();
            if (activity != null) {
                if (activity.getApplicationContext() != null ) {
                    // The launch happens even if the background step failed, and finishing this
                    // activity removes it from the back stack.
                    activity.startActivity(new Intent(activity.getApplicationContext(), AppActivity.class));
                    activity.finish();
                }
            }
        }
    }

}
