/*
 * Drives the video player screen under Robolectric. Each test builds PlayerViewActivity from an
 * intent that carries a category and vod id, or from a share link, and waits for the vod and its
 * reply rows to appear. It then checks the title, counts, reply rows, player state and the
 * activities the screen starts. Tests that send replies or likes call login first, and afterwards
 * read the server's stored replies back through post. ShareJobTest reuses the static helpers vod,
 * loaded and next, so their signatures are shared.
 */
package com.wellefen.backtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class PlayerViewJobsTest extends AppTest {

    /**
     * Builds an explicit intent to the player with the two string extras it reads; leaving the
     * category out is the home-redirect case tested below.
     */
    static Intent vod(String category, String vod) {
        return new Intent(RuntimeEnvironment.getApplication(), PlayerViewActivity.class)
                .putExtra("category", category).putExtra("vod", vod);
    }

    /**
     * setup() runs create, start, resume and visible, so the returned activity already has its
     * layout and has begun loading its vod.
     */
    static PlayerViewActivity open(Intent intent) {
        return Robolectric.buildActivity(PlayerViewActivity.class, intent).setup().get();
    }

    /** Opens the vod and waits until its replies are shown. */
    static PlayerViewActivity loaded(String category, String vod, int replies) {
        // Waiting on both the vod and the exact number of reply rows keeps the assertions from
        // running against a reply list that is only partly filled.
        PlayerViewActivity a = open(vod(category, vod));
        waitUntil(() -> a.vod != null && a.replyLayout.getChildCount() == replies);
        return a;
    }

    /**
     * The cast requires the id to name a TextView, or a subclass of it, under root; any other view
     * type throws ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searching from the decor view finds ids anywhere in the window, not only inside the content
     * layout.
     */
    static String text(PlayerViewActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Pops the next started activity from the shadow's queue, so each call consumes one intent; it
     * answers null when nothing was started.
     */
    static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static int visibility(PlayerViewActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void youTubeVodShowsDetailsAndIsCued() {
        // btcC01v001 is expected to arrive with exactly three replies, which matches the
        // reply_count of "3" asserted below.
        PlayerViewActivity a = loaded("C01", "btcC01v001", 3);
        assertEquals("초간단 김치볶음밥 만들기", a.getSupportActionBar().getTitle());
        assertEquals("3", text(a, R.id.like_count));
        assertEquals("3", text(a, R.id.reply_count));
        assertEquals("초보셰프", text(a.replyLayout.getChildAt(0), R.id.replyName));
        assertEquals("초보도 쉽게 만들었어요 ^^", text(a.replyLayout.getChildAt(0), R.id.reply));
        WebView description = (WebView) a.findViewById(R.id.webview);
        assertTrue(shadowOf(description).getLastLoadData().data.contains("<h3>김치볶음밥 레시피</h3>"));
        assertEquals(View.VISIBLE, visibility(a, R.id.youtubeLayout));
        assertEquals(View.GONE, visibility(a, R.id.naver_view));
        // the player service reports its initialization after the vod has loaded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The player's toString reports the cued video id and a playing flag: "playing:false"
        // means the vod was cued but not started. The same string is the assertion message, so a
        // failure prints the whole player state.
        assertTrue(a.player.toString(), a.player.toString().contains("video:btcC01v001 playing:false"));
    }

    @Test
    public void replyTapBeforeTheVodLoadsAndAPlayerReadyBeforeTheVodIsCued() {
        login("f2002", "집밥러버");
        // AsyncTasks are collected into the list instead of run, which holds the vod load back
        // while the reply tap and the player's initialization happen first.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        PlayerViewActivity a = open(vod("C01", "btcC01v001"));
        ((EditText) a.findViewById(R.id.replyText)).setText("맛있어요");
        a.findViewById(R.id.replyBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the player is ready first
        // Exactly one task is queued, and running it sets a.vod, so it is the vod load; the early
        // reply tap queued no task of its own.
        assertEquals(1, held.size());
        // Running the held task on the test thread lets the load finish now, after the player
        // already reported ready; the player must still end up cued to the video.
        held.remove(0).run();
        waitUntil(() -> a.vod != null);
        assertTrue(a.player.toString(), a.player.toString().contains("video:btcC01v001"));
    }

    @Test
    public void naverLinksShowThumbnailOrInnerView() {
        String target = "http://share.example/back.html?category=C05&vod=1203046";
        // The link wraps the real target in an encoded target_url parameter, which the activity
        // must unwrap to find category C05 and vod 1203046.
        PlayerViewActivity a = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://share.example/back.html?target_url=" + Uri.encode(target))));
        waitUntil(() -> a.vod != null);
        assertEquals("달콤한 호떡", a.getSupportActionBar().getTitle());
        assertEquals(View.GONE, visibility(a, R.id.youtubeLayout));
        assertEquals(View.GONE, visibility(a, R.id.naver_inner_view));
        assertEquals(View.VISIBLE, visibility(a, R.id.naver_view));
        // Tapping the thumbnail view starts a view intent to the Naver TV page built from the vod
        // id.
        a.findViewById(R.id.naver_view).performClick();
        assertEquals("http://tvcast.naver.com/v/1203046", next(a).getDataString());

        // This link puts category and vod straight into the query; for vod 1203045 the page is
        // shown in the inner web view, not as a thumbnail.
        PlayerViewActivity b = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://share.example/back.html?category=C05&vod=1203045")));
        waitUntil(() -> b.vod != null);
        assertEquals(View.GONE, visibility(b, R.id.naver_view));
        assertEquals(View.VISIBLE, visibility(b, R.id.naver_inner_view));
        assertEquals("http://share.example/back.html?category=C05&vod=1203045",
                shadowOf((WebView) b.findViewById(R.id.naver_inner_view)).getLastLoadedUrl());
    }

    @Test
    public void missingIdsGoHomeAndFailedLoadsToast() {
        // The intent has a vod but no category extra, so the screen sends the user home instead of
        // loading anything.
        PlayerViewActivity a = open(new Intent(RuntimeEnvironment.getApplication(), PlayerViewActivity.class)
                .putExtra("vod", "btcC01v001"));
        Intent home = next(a);
        assertEquals(DivisionActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // a code other than "200": the server's message
        open(vod("C01", "none"));
        waitUntil(() -> "영상을 찾을 수 없습니다.".equals(ShadowToast.getTextOfLatestToast()));

        // no body (the request fails): a toast, and back 2 s later
        PlayerViewActivity c = open(vod("C01", "btcC01v001/x"));
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("네트웍상태가 불안정합니다."));
        // Right after the toast the activity is still open; it finishes only once two seconds of
        // main-looper time have passed.
        assertFalse(c.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(c.isFinishing());
    }

    @Test
    public void sentReplyClearsBoxReloadsAndAuthorDeletesIt() throws Exception {
        login("k1001", "요리왕김씨");
        PlayerViewActivity a = loaded("C02", "btcC02v001", 1);
        EditText box = (EditText) a.findViewById(R.id.replyText);
        box.setText("간단하고 좋네요");
        a.findViewById(R.id.replyBtn).performClick();
        // One reply existed before the send, so a second row proves the list was reloaded with the
        // new reply.
        waitUntil(() -> a.replyLayout.getChildCount() == 2);
        assertEquals("", box.getText().toString());
        assertEquals("2", text(a, R.id.reply_count));
        // The newest reply is added at index 0, above the older ones.
        View mine = a.replyLayout.getChildAt(0);
        assertEquals("요리왕김씨", text(mine, R.id.replyName));
        assertEquals("간단하고 좋네요", text(mine, R.id.reply));
        // The older reply belongs to another user, so its delete toolbar is hidden for this login.
        assertEquals(View.GONE, a.replyLayout.getChildAt(1).findViewById(R.id.toolbar).getVisibility());

        Toolbar delete = (Toolbar) mine.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // performIdentifierAction fires the delete item as if it had been chosen from the row's
        // menu.
        delete.getMenu().performIdentifierAction(R.id.delete, 0);
        waitUntil(() -> "1".equals(text(a, R.id.reply_count)) && a.replyLayout.getChildCount() == 1);
        assertEquals("집밥러버", text(a.replyLayout.getChildAt(0), R.id.replyName));
        // Reading the list back from the server shows that the delete was stored, not just removed
        // from the screen.
        assertFalse(post("back/reply/list", "{\"vodId\":\"btcC02v001\"}").contains("간단하고 좋네요"));
    }

    @Test
    public void emptyReplyIsNotSentAndLockStopsASecondSend() throws Exception {
        login("g3003", "초보셰프");
        PlayerViewActivity a = loaded("C02", "btcC02v001", 1);
        View send = a.findViewById(R.id.replyBtn);
        // The first click happens while the box is still empty; the two clicks after setting the
        // text come back to back.
        send.performClick();
        ((EditText) a.findViewById(R.id.replyText)).setText("한 번만");
        send.performClick();
        send.performClick();
        waitUntil(() -> a.replyLayout.getChildCount() == 2);
        // an empty send would have drawn the stand-in's "댓글 내용이 없습니다." toast
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        String list = post("back/reply/list", "{\"vodId\":\"btcC02v001\"}");
        // indexOf equals lastIndexOf only when the text occurs once, and the wait for two rows
        // already showed that it occurs, so the second click was not sent.
        assertEquals(list, list.indexOf("한 번만"), list.lastIndexOf("한 번만"));
    }

    @Test
    public void adminDeletesAnotherUsersReply() throws Exception {
        login("admin01", "관리자닉네임");
        // The only reply on btcC02v001 was written by another user, yet the admin login can delete
        // it.
        PlayerViewActivity a = loaded("C02", "btcC02v001", 1);
        ((Toolbar) a.replyLayout.getChildAt(0).findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.delete, 0);
        waitUntil(() -> "0".equals(text(a, R.id.reply_count)));
        // An empty "data" array in the server's answer shows that the reply was removed from
        // storage.
        assertTrue(post("back/reply/list", "{\"vodId\":\"btcC02v001\"}").contains("\"data\":[]"));
    }

    @Test
    public void likeShowsTheNewCount() throws Exception {
        login("g3003", "초보셰프");
        // btcC01v002 has no replies and starts at 10 likes, so a single like should show 11.
        PlayerViewActivity a = loaded("C01", "btcC01v002", 0);
        assertEquals("10", text(a, R.id.like_count));
        a.findViewById(R.id.like_icon_btn).performClick();
        waitUntil(() -> "11".equals(text(a, R.id.like_count)));
        // The server's like count for this user is 1, confirming the tap was stored.
        assertTrue(post("back/likeCnt", "{\"userId\":\"g3003\"}").contains("\"data\":1"));
    }

    @Test
    public void loggedOutReplyBoxAndLikeOpenLogin() {
        PlayerViewActivity a = loaded("C01", "btcC01v002", 0);
        // Focusing the reply box while logged out opens the login screen at once, with callClass
        // naming the player so the login can return to it.
        a.findViewById(R.id.replyText).requestFocus();
        Intent login = next(a);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(PlayerViewActivity.class.getName(), login.getStringExtra("callClass"));
        a.findViewById(R.id.like_icon_btn).performClick();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        // The like tap only opened the login screen, so the count stays at 10.
        assertEquals("10", text(a, R.id.like_count));
    }
}
