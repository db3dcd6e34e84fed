/*
 * Opens the player for btcC01v001 through PlayerViewJobsTest's helpers, taps the toolbar's share
 * item and drives the ShareDialogActivity that this starts. The KakaoTalk and Facebook buttons
 * each start one intent whose extras carry the video's title, thumbnail and share link. The other
 * button starts a chooser led by a mail intent, with extra intents for the remaining text apps.
 */
package com.wellefen.backtc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareJobTest extends AppTest {

    /**
     * The share link carries the same category and vod that were used to open the player.
     */
    private static final String LINK = "http://share.example/back.html?category=C01&vod=btcC01v001";
    private static final String TITLE = "초간단 김치볶음밥 만들기";

    /** The share item of the player screen, as a user taps it; returns the share dialog. */
    private ShareDialogActivity openShare() {
        PlayerViewActivity player = PlayerViewJobsTest.loaded("C01", "btcC01v001", 3);
        Toolbar toolbar = (Toolbar) player.findViewById(R.id.toolbar);
        // The share item is an action view, so the click goes to that view, as a user's tap would.
        toolbar.getMenu().findItem(R.id.item_share).getActionView().performClick();
        Intent share = PlayerViewJobsTest.next(player);
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        // The intent is only recorded by Robolectric, not launched, so the dialog is built from it
        // here.
        return Robolectric.buildActivity(ShareDialogActivity.class, share).setup().get();
    }

    @Test
    public void kakaoTalkAndFacebookShareTheVideo() {
        ShareDialogActivity dialog = openShare();
        dialog.findViewById(R.id.kakao).performClick();
        Intent kakao = PlayerViewJobsTest.next(dialog);
        assertEquals("kakaotalk", kakao.getStringExtra("share.provider"));
        assertEquals(TITLE, kakao.getStringExtra("kakao.text"));
        assertEquals("http://img.backtc.example/thumb/btcC01v001.jpg", kakao.getStringExtra("kakao.image.url"));
        assertEquals(LINK, kakao.getStringExtra("kakao.weblink.url"));
        assertEquals("레시피 보기", kakao.getStringExtra("kakao.appbutton.text"));

        dialog.findViewById(R.id.facebook).performClick();
        Intent facebook = PlayerViewJobsTest.next(dialog);
        assertEquals("facebook", facebook.getStringExtra("share.provider"));
        // Facebook receives an app link that carries the same category and vod query as the web
        // share link.
        assertEquals("https://fb.me/APP_LINK_ID?category=C01&vod=btcC01v001", facebook.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(TITLE, facebook.getStringExtra("share.description"));
    }

    @Test
    public void otherOffersMailAndTextAppsButFacebookAndKakao() {
        ShareDialogActivity dialog = openShare();
        // Three apps are registered as handlers for plain-text sends; two of them belong to
        // Facebook and KakaoTalk.
        for (String app : new String[] {"com.facebook.katana", "com.kakao.talk", "com.example.memo"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Send";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = app;
            info.nonLocalizedLabel = app;
            shadowOf(dialog.getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        dialog.findViewById(R.id.other).performClick();
        Intent chooser = PlayerViewJobsTest.next(dialog);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's main intent is a mail intent, identified by its message/rfc822 type.
        assertEquals("message/rfc822", mail.getType());
        assertEquals(TITLE, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Parcelable[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // Only the memo app remains among the extra intents, since the Facebook and KakaoTalk
        // packages are left out of the list.
        assertEquals(1, extra.length);
        Intent memo = (Intent) extra[0];
        assertEquals("com.example.memo", memo.getComponent().getPackageName());
        assertEquals(TITLE, memo.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(LINK, memo.getStringExtra(Intent.EXTRA_TEXT));
    }
}
