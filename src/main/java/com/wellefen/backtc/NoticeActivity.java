/*
 * Shows the server's notice page (Constants.BASE_URL + "/notice.html") in a WebView under a
 * toolbar whose up arrow acts as back. onCreate wires two inner clients. WebViewClient shows the
 * base activity's progress dialog from page start to page finish and reveals a thin progress bar
 * for followed links. WebViewChrome feeds load progress to that bar and sends page console output
 * to the logger. The WebView's history, form data and cache are cleared before the load, and files
 * older than one day are pruned from the app's cache directory.
 */
package com.wellefen.backtc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellefen.backtc.base.Constants;
import com.wellefen.backtc.common.BaseActivity;

import java.io.File;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoticeActivity extends BaseActivity {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Bind(R.id.webview)
    WebView mWebView;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.progressBar)
    ProgressBar mProgressBar;

    WebSettings mWebSettings;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notice);
        ButterKnife.bind(this);

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("알려드립니다.");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView.setWebChromeClient(new WebViewChrome());
        mWebSettings = mWebView.getSettings();
        mWebSettings.setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new NoticeActivity.WebViewClient());

        final File cacheDir = getCacheDir();

        // Makes sure the cache directory exists before it is handed to the WebView as its
        // app-cache path.
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }

        /* cache 설정 */
        mWebView.getSettings().setAppCachePath(getCacheDir().getPath());
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        // Clearing history, form data and cache, disk files included, right before loadUrl means
        // the page is fetched from the server again.
        mWebView.clearCache(true);
        mWebView.loadUrl(Constants.BASE_URL + "/notice.html");

        // setWebContentsDebuggingEnabled exists from KitKat on, and it is switched on only for
        // debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) ) ) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        try {
            // Removes cache entries older than one day; a failure here is only printed, so the
            // screen still opens.
            clearCache(this, 1);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /* progress dialog를 제거한다. */
        dismissProgressDialog();
    }

    /**
     * Walks dir recursively and deletes each file or folder last modified before now minus numDays
     * days, returning how many deletions succeeded. For numDays 1 the cutoff is now minus
     * 86,400,000 ms; the int times long product is computed as long. A subfolder's contents are
     * handled before the subfolder itself, so a folder emptied this way can then go; a folder with
     * anything left fails to delete and is not counted. Any exception, a null listing included,
     * ends the walk with the count so far; a null or non-directory dir gives 0.
     */
    private static int clearCacheFolder(final File dir, final int numDays) {

        int deletedFiles = 0;

        if (dir != null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {

                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }

                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        return deletedFiles;

    }

    /**
     * The deletion count from clearCacheFolder is dropped.
     */
    public static void clearCache(final Context context, final int numDays) {
        clearCacheFolder(context.getCacheDir(), numDays);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        log.info("onOptionsItemSelected");

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back button.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * WebView Client
     */
    class WebViewClient extends android.webkit.WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            /* make progress bar */
            mProgressBar.setVisibility(View.VISIBLE);
            // Makes the bar full width and 15 pixels high; onProgressChanged shrinks it to 0 by 0
            // once the load reaches 100.
            mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 15));

            // The link is loaded here, so its progress reaches 100 and hides the bar again. Returning
            // true means the WebView does not load the link a second time.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            mWebSettings.setJavaScriptEnabled(true);

            /* progress dialog를 제거한다. */
            dismissProgressDialog();

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Paired with dismissProgressDialog in onPageFinished, so the dialog covers each page
            // load.
            showProgressDialog("Loading");
        }

    }

    class WebViewChrome extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();

            // DEBUG, TIP and any unlisted level go to debug, LOG goes to info, and WARNING and
            // ERROR go to their own levels.
            switch (level) {
                case DEBUG:
                case TIP:
                    log.debug("line : " + consoleMessage.lineNumber() + ", src : " + consoleMessage.sourceId() + ", msg : " + consoleMessage.message());
                    break;
                case ERROR:
                    log.error("line : " + consoleMessage.lineNumber() + ", src : " + consoleMessage.sourceId() + ", msg : " + consoleMessage.message());
                    break;
                case LOG:
                    log.info("line : " + consoleMessage.lineNumber() + ", src : " + consoleMessage.sourceId() + ", msg : " + consoleMessage.message());
                    break;
                case WARNING:
                    log.warn("line : " + consoleMessage.lineNumber() + ", src : " + consoleMessage.sourceId() + ", msg : " + consoleMessage.message());
                    break;
                default:
                    log.debug("line : " + consoleMessage.lineNumber() + ", src : " + consoleMessage.sourceId() + ", msg : " + consoleMessage.message());
                    break;
            }

            // Returning true tells the WebView the message was handled here.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar shows the percentage; at 100 it is hidden and given zero size, so
            // it stops taking layout space.
            if (newProgress < 100) {
                mProgressBar.setProgress(newProgress);
            }
            else {
                mProgressBar.setVisibility(View.INVISIBLE);
                mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            }
        }

    }


}
