/*
 * Drives the community post editor through Robolectric in three tests: picking an image from a
 * chooser result, surviving a recreate while a pick is pending, and checking what save and preview
 * refuse. Each test first signs in with the shared login helper. It then reads views and started
 * intents from the shadowed activity, and uses waitUntil for work that finishes off the main
 * thread. The first test reads the finished post back from the backend through post and expects it
 * to have received detail id 4.
 */
package com.wellefen.backtc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CommunityWriteJobTest extends AppTest {

    @Test
    public void writePostJob() throws Exception {
        login("k1001", "요리왕김씨");
        CommunityWriteActivity a = Robolectric.buildActivity(CommunityWriteActivity.class).setup().get();
        // Granted after setup and before the image tap; the assertion below expects that tap to
        // start a GET_CONTENT picker for a result.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.recipe_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File png = new File(a.getCacheDir(), "dish.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A few bytes are enough here, because the test checks only the upload address the
            // screen records, not the image content.
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0});
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The tag stays null until the upload finishes in the background, so it is polled; once
        // set, it holds the uploaded image address used in the final check.
        waitUntil(() -> a.findViewById(R.id.recipe_image).getTag() != null);
        String image = (String) a.findViewById(R.id.recipe_image).getTag();
        assertTrue(image.contains("img.upload-server.example/upload/backtc_contents/"));
        ((TextView) a.findViewById(R.id.editText)).setText("양념을 섞어요");
        ((TextView) a.findViewById(R.id.title)).setText("새 글");
        // Save finishes the activity with RESULT_OK only after the post is stored, so the test
        // waits for isFinishing before reading the result code.
        a.findViewById(R.id.save).performClick();
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Reads the new post back by id 4 and expects the title, the author id and one content
        // block that pairs the uploaded image with the body text, in that key order.
        String stored = post("back/communityDetail/4", "{}");
        assertTrue(stored.contains("\"title\":\"새 글\"") && stored.contains("\"createUser\":\"k1001\""));
        assertTrue(stored.contains("{\"image\":\"" + image + "\",\"text\":\"양념을 섞어요\"}"));
    }

    @Test
    public void anImagePickedWhileTheScreenIsRecreatedIsUploaded() throws Exception {
        login("k1001", "요리왕김씨");
        ActivityController<CommunityWriteActivity> screen = Robolectric.buildActivity(CommunityWriteActivity.class).setup();
        shadowOf(screen.get().getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.get().findViewById(R.id.recipe_image).performClick();
        Intent pick = shadowOf(screen.get()).getNextStartedActivity();
        // recreate replaces the activity, so the picker result goes to the new instance rather
        // than to the one that started the picker.
        CommunityWriteActivity again = screen.recreate().get();
        File jpg = new File(again.getCacheDir(), "dish.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        }
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        // No assertion follows; the test passes once the recreated screen sets a non-null tag from
        // the pick.
        waitUntil(() -> again.findViewById(R.id.recipe_image).getTag() != null);
    }

    /** No image or video, then no title: save and preview only toast; a whole post previews without the like/reply bar. */
    @Test
    public void saveAndPreviewChecks() throws Exception {
        login("k1001", "요리왕김씨");
        CommunityWriteActivity a = Robolectric.buildActivity(CommunityWriteActivity.class).setup().get();
        TextView title = (TextView) a.findViewById(R.id.title);
        title.setText("제목");
        a.findViewById(R.id.save).performClick();
        // Save and preview check for media before the title, each with its own wording, even
        // though a title is already filled in.
        assertEquals("이미지 또는 영상을 등록 하여 주십시오.", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.preview).performClick();
        assertEquals("영상 또는 이미지를 등록 하여 주십시오.", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.reg_vod).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        HashMap<String, String> video = new HashMap<>();
        video.put("id", "ytTteok0001"); video.put("title", "국물 떡볶이 만들기"); video.put("thumbnail", "http://img.backtc.example/yt/ytTteok0001.jpg");
        video.put("channelId", "UCbunsik02"); video.put("channelName", "분식연구소");
        // The video comes back as a map extra under the youtube key with id, title, thumbnail and
        // channel fields; the channel name is checked later in the preview.
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("youtube", video));
        // A title of one space is rejected like an empty one once media is present.
        title.setText(" ");
        a.findViewById(R.id.save).performClick();
        assertEquals("제목을 입력하여 주십시오.", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.preview).performClick();
        // With a blank title, preview starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        title.setText("떡볶이");
        ((TextView) a.findViewById(R.id.editText)).setText("매콤하게");
        a.findViewById(R.id.preview).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        // The preview intent is fed straight into CommunityViewActivity. That screen shows the
        // draft title in the action bar, the channel and player, and the text as the first row,
        // and it hides the reply bar.
        CommunityViewActivity v = Robolectric.buildActivity(CommunityViewActivity.class, preview).setup().get();
        assertEquals("떡볶이", v.getSupportActionBar().getTitle());
        assertEquals("분식연구소", ((TextView) v.findViewById(R.id.channel_title)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.playerWrap).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.reply_base).getVisibility());
        LinearLayout rows = (LinearLayout) v.findViewById(R.id.item_layer);
        assertEquals("매콤하게", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }
}
