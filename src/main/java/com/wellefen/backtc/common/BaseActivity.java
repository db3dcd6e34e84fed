/*
 * Each screen makes sure the process-wide ImageLoader singleton is set up and takes the app's one
 * Tracker from MainApplication. The progress dialog is built on first use and then reused, so
 * showProgressDialog and dismissProgressDialog always act on the same dialog of this activity.
 */
package com.wellefen.backtc.common;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.wellefen.backtc.base.MainApplication;

/**
 * Base of every screen except the splash: the shared image loader, tracker, Gson, icon font and
 * progress dialog.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Font Awesome glyphs, used by the R.string.fa_* labels.
     */
    private static final String AWESOME_FONT = "fonts/fontawesome.ttf";

    public ImageLoader imageLoader;
    public Gson gson = new Gson();
    protected Tracker mTracker;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = ImageLoader.getInstance();
        // The splash screen configures the loader; this covers screens opened without it, e.g.
        // from a push or a link.
        if (!imageLoader.isInited()) {
            // Images are cached in memory and on disk and decoded as ARGB_8888.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
            // One loader thread; the weak memory cache lets bitmaps be collected, and the disk
            // cache keeps at most 2000 files.
            ImageLoaderConfiguration imgLoaderconfig = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).threadPoolSize(1).denyCacheImageMultipleSizesInMemory().threadPriority(Thread.NORM_PRIORITY).memoryCache(new WeakMemoryCache()).diskCacheFileCount(2000).build();
            imageLoader.init(imgLoaderconfig);
        }

        // The cast needs MainApplication to be the app's Application class, or it throws
        // ClassCastException.
        mTracker = ((MainApplication) getApplication()).getDefaultTracker();
    }

    public Typeface awsomeFont() {
        // Loads the font from assets anew on every call, so callers that reuse it should keep the
        // Typeface.
        return Typeface.createFromAsset(getAssets(), AWESOME_FONT);
    }

    public void showProgressDialog(CharSequence message) {
        // Any exception here, such as showing a dialog for a finishing activity, is ignored so the
        // caller goes on.
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
            }

            progressDialog.setMessage(message);
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    public void dismissProgressDialog() {
        try {
            // Before the first show there is no dialog, and nothing happens.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
