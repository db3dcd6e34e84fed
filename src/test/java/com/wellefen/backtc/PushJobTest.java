/*
 * Sends a GCM receive broadcast carrying a JSON message and checks that the receiver starts
 * PushService. It then runs that service by hand and reads the notifications it posted. A message
 * with no message_type becomes one notification that opens the player on the message's category
 * and vod; the error types post none.
 */
package com.wellefen.backtc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushJobTest extends AppTest {

    /**
     * Each field feeds the notification: title, text and ticker become its texts, url its big
     * picture, and category and vod the extras of the intent it opens.
     */
    static final String MSG = "{\"title\":\"오늘의 레시피\",\"text\":\"김치볶음밥\",\"ticker\":\"새 영상\","
            + "\"url\":\"http://img.backtc.example/thumb/btcC01v001.jpg\",\"category\":\"C01\",\"vod\":\"btcC01v001\"}";

    /** Broadcasts a GCM message, runs the service the receiver started; answers the notifications. */
    static ShadowNotificationManager push(String type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", MSG);
        // With a null type the extra is left out entirely, which is the plain-message case.
        if (type != null) gcm.putExtra("message_type", type);
        app.sendBroadcast(gcm);
        waitUntil(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        // The started service is not run by itself in Robolectric, so the test builds it from the
        // captured intent and calls handleIntent directly.
        Robolectric.buildIntentService(PushService.class, started).create().handleIntent();
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
    }

    @Test
    public void pushShowsNotificationOpeningVideo() {
        Notification n = push(null).getAllNotifications().get(0);
        assertEquals("오늘의 레시피", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("김치볶음밥", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("새 영상", n.tickerText.toString());
        // A big picture is present, loaded from the message's url.
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        // The notification's content intent is a PendingIntent; its saved intent shows which
        // activity opens on a tap, and with which extras.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PlayerViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("C01", open.getStringExtra("category"));
        assertEquals("btcC01v001", open.getStringExtra("vod"));
    }

    /** Push off: see NoticeSettingJobsTest, which turns it off in the settings screen. */
    @Test
    public void errorTypesShowNothing() {
        // Both calls read the same notification manager, so a size of 0 after each shows that
        // neither error type posted anything.
        assertEquals(0, push("send_error").size());
        assertEquals(0, push("deleted_messages").size());
    }
}
