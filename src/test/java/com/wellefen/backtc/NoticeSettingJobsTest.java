/*
 * Checks the notice screen's web view and the settings screen. The notice test seeds the app cache
 * with one file 25 hours old and one 23 hours old, showing that opening the notice deletes only
 * files older than a day. It then calls the web view's chrome and view clients by hand to check
 * the progress bar. The settings test turns push off, checks that the choice survives a new
 * screen, and opens the feedback mail through a chooser.
 */
package com.wellefen.backtc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.wellefen.backtc.base.Constants;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NoticeSettingJobsTest extends AppTest {

    @Test
    public void noticeLoadsPageWithProgressAndDropsDayOldCache() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File old = new File(cache, "old.tmp"), fresh = new File(cache, "fresh.tmp");
        assertTrue(old.createNewFile() && fresh.createNewFile());
        // The L on 1000 makes the product a long before it is subtracted from the current time.
        old.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
        fresh.setLastModified(System.currentTimeMillis() - 23 * 3600 * 1000L);
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        WebView web = notice.findViewById(R.id.webview);
        assertEquals(Constants.BASE_URL + "/notice.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        ProgressBar bar = notice.findViewById(R.id.progressBar);
        // Progress below 100 is copied into the bar; reaching 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // a tapped link loads in the view, whose progress then hides the bar again
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Constants.BASE_URL + "/notice2.html");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(Constants.BASE_URL + "/notice2.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void settingsStorePushChoiceAndMailWithVersionAndDevice() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton push = setting.findViewById(R.id.push_switch);
        assertTrue(push.isChecked());
        push.performClick();
        // After push is switched off, PushJobTest.push(null) returns an empty result, and a newly
        // built screen shows the toggle off.
        assertEquals(0, PushJobTest.push(null).size());
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((ToggleButton) setting.findViewById(R.id.push_switch)).isChecked());
        setting.findViewById(R.id.email).performClick();
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body ends with an app version line and a device line taken from Build.MODEL.
        assertTrue(text, text.endsWith("App Version : 3.1.4\nDevice : " + Build.MODEL + "\n"));
    }
}
