package com.wellefen.backtc.base;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;

/**
 * App-wide settings and values shared between screens.
 */
public class Constants {
    /**
     * Server root without a trailing slash; paths such as "/notice.html" are appended to it.
     */
    public static String BASE_URL = "http://api.backtc.example";

    /**
     * Device language, set by MainApplication and sent with the user info.
     */
    public static String LOCALE_LANGUAGE;

    /**
     * The Google client built by LoginActivity, kept so a logout can clear its account.
     */
    public static GoogleApiClient googleApiClient;

    /**
     * Whether a newer version is in the store; the drawer then offers the update.
     */
    public static boolean isUpdatable;

    /**
     * Installed version name, set by MainApplication.
     */
    public static String versionName;

    /**
     * The ad entry; "ad_image" holds its image URL. Null when there is no ad.
     */
    public static Map<String, Object> adMap;
}
