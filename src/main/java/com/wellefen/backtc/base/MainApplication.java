package com.wellefen.backtc.base;

import android.app.Application;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.wellefen.backtc.common.Pref;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up Pref and the shared Constants once per app start and holds the analytics tracker.
 */
public class MainApplication extends Application {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        Pref.init(this);
        // One launch per process start; DivisionActivity's rating prompt reads the count.
        Pref.setExecCnt(Pref.getExecCnt() + 1);

        Constants.LOCALE_LANGUAGE = Locale.getDefault().getLanguage();
        try {
            Constants.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            log.error(e.getMessage());
        }
    }

    /**
     * The one Tracker of the app, created on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_TRACKING_ID");
        }
        return mTracker;
    }
}
