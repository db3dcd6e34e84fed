/*
 * Drives the community list and post screens end to end against the test backend, which AppTest
 * resets to three seed posts before each test. Each test builds an activity with Robolectric, then
 * uses waitUntil to run the main looper until the app's PostJsonTask requests have come back.
 * Helpers read the list through its adapter and bound view holders, and settle waits out queued
 * requests by putting one more behind them. Results are checked on screen and by querying the
 * backend directly with post.
 */
package com.wellefen.backtc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.dbvo.CommunityVo;
import com.wellefen.backtc.view.CommunityListAdapter.CommunityViewHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class CommunityJobsTest extends AppTest {

    static void addPosts(int n) throws Exception {
        // Adds n posts straight to the backend, titled 글0 up to 글(n-1) in that order, all by
        // f2002.
        for (int i = 0; i < n; i++) post("back/addCommunity", "{\"title\":\"글" + i + "\",\"createUser\":\"f2002\"}");
    }

    static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recycler_view);
    }

    static int count(Activity a) {
        return list(a).getAdapter().getItemCount();
    }

    /** The bound row at a position, laid out tall enough to hold every row. */
    static CommunityViewHolder row(Activity a, int position) {
        RecyclerView r = list(a);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition answers null for any position not bound.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 20000);
        return (CommunityViewHolder) r.findViewHolderForAdapterPosition(position);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until every request the app queued before has been answered (AsyncTasks run one by one). */
    static void settle() {
        boolean[] done = {false};
        // Only the callback matters; the one-item page request is cheap and its response is
        // ignored.
        new PostJsonTask((code, res) -> done[0] = true).execute("back/communityList/0/1");
        waitUntil(() -> done[0]);
    }

    static void scrollToEnd(RecyclerView r) {
        // Each pass scrolls up and back to the bottom, so the list sees three fresh scrolls to its
        // end and three chances to ask for another page; settle then waits for any such request.
        for (int i = 0; i < 3; i++) {
            r.scrollBy(0, -5000);
            r.scrollBy(0, 5000);
        }
        settle();
    }

    @Test
    public void communityListJob() throws Exception {
        login("k1001", "요리왕김씨");
        CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        waitUntil(() -> count(a) == 3);
        CommunityViewHolder newest = row(a, 0);
        assertEquals("도시락 반찬 모음", newest.title.getText().toString());
        assertEquals("초보셰프", newest.userName.getText().toString());
        // The count text has a label before it, so only the trailing space and number are checked.
        assertTrue(newest.likeCount.getText().toString().endsWith(" 0"));
        assertTrue(newest.viewCount.getText().toString().endsWith(" 3"));
        // Another user's post hides its toolbar, and with it the delete action; row 2, the oldest
        // post, is k1001's own and shows it.
        assertEquals(View.INVISIBLE, newest.toolbar.getVisibility());
        CommunityViewHolder own = row(a, 2);
        assertEquals("오늘 저녁은 김치찌개!", own.title.getText().toString());
        assertEquals(View.VISIBLE, own.toolbar.getVisibility());
        own.toolbar.getMenu().performIdentifierAction(R.id.delete, 0);
        waitUntil(() -> count(a) == 2);
        assertFalse(post("back/communityList/0/10", "{}").contains("김치찌개"));

        row(a, 0).itemView.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(CommunityViewActivity.class.getName(), view.getComponent().getClassName());
        // The newest seed post has id 3, passed as a string extra.
        assertEquals("3", view.getStringExtra("communityId"));

        a.findViewById(R.id.write_button).performClick();
        Intent write = shadowOf(a).getNextStartedActivity();
        assertEquals(CommunityWriteActivity.class.getName(), write.getComponent().getClassName());
        // The write screen is not run; the test adds the post itself, then hands the list a
        // RESULT_OK so it reloads and shows 새 글 first.
        post("back/addCommunity", "{\"title\":\"새 글\",\"createUser\":\"k1001\"}");
        shadowOf(a).receiveResult(write, Activity.RESULT_OK, write);
        waitUntil(() -> count(a) == 3);
        assertEquals("새 글", row(a, 0).title.getText().toString());
    }

    @Test
    public void pagingStopsAtTheEndAndWritingNeedsLogin() throws Exception {
        addPosts(9);
        CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        RecyclerView r = list(a);
        // Scrolling again on every poll keeps the list paging until it holds the 3 seed posts plus
        // 9 new ones.
        waitUntil(() -> {
            r.scrollBy(0, 5000);
            return count(a) == 12;
        });
        scrollToEnd(r);
        // Posts added after the end was reached are not fetched by further scrolling, so the count
        // stays 12.
        addPosts(20);
        scrollToEnd(r);
        assertEquals(12, count(a));
        // Newest first: 글8 to 글0 fill rows 0 to 8 and the three seed posts rows 9 to 11.
        assertEquals("글0", row(a, 8).title.getText().toString());
        for (int i = 0; i < 12; i++) {
            assertNotEquals(View.VISIBLE, row(a, i).toolbar.getVisibility());
        }

        a.findViewById(R.id.write_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminDeletesOthersPosts() throws Exception {
        // With admin01 the delete action also works on a post by someone else; row 1 is the middle
        // seed post.
        login("admin01", "관리자99#$");
        CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        waitUntil(() -> count(a) == 3);
        CommunityViewHolder others = row(a, 1);
        assertEquals("주말 브런치 프렌치토스트", others.title.getText().toString());
        others.toolbar.getMenu().performIdentifierAction(R.id.delete, 0);
        waitUntil(() -> count(a) == 2);
        assertFalse(post("back/communityList/0/10", "{}").contains("프렌치토스트"));
    }

    @Test
    public void communityPostJob() throws Exception {
        login("g3003", "초보셰프");
        Intent intent = new Intent().putExtra("communityId", "1");
        CommunityViewActivity a = Robolectric.buildActivity(CommunityViewActivity.class, intent).setup().get();
        waitUntil(() -> "요리왕김씨".equals(text(a, R.id.user_name)));
        assertEquals("오늘 저녁은 김치찌개!", a.getSupportActionBar().getTitle());
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.item_layer);
        assertEquals(2, rows.getChildCount());
        assertEquals("돼지고기를 먼저 볶아 주세요.", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());
        // Post 1 has two content rows, and the row without an image hides its image view as GONE.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.image).getVisibility());
        assertEquals("5", text(a, R.id.like_count));
        assertEquals("2", text(a, R.id.reply_count));
        assertEquals(2, a.replyLayout.getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.reply_base).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.playerWrap).getVisibility());
        assertEquals("집밥채널", text(a, R.id.channel_title));
        a.findViewById(R.id.move).performClick();
        assertEquals("https://www.youtube.com/watch?v=ytKimchi001", shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.like_icon_btn).performClick();
        // A like raises the count from 5 to 6 once the server answers.
        waitUntil(() -> "6".equals(text(a, R.id.like_count)));
        ((TextView) a.findViewById(R.id.replyText)).setText("좋아요");
        a.findViewById(R.id.replyBtn).performClick();
        waitUntil(() -> "3".equals(text(a, R.id.reply_count)));
        // A sent reply clears the box and adds a third reply view.
        assertEquals("", text(a, R.id.replyText));
        assertEquals(3, a.replyLayout.getChildCount());
        String stored = post("back/communityDetail/1", "{}");
        assertTrue(stored.contains("\"likes\":6") && stored.contains("\"reply\":\"좋아요\""));
    }

    @Test
    public void previewShowsRepliesAndAFetchAfterThePlayerIsReadyIsCued() throws Exception {
        // Parses the detail response as a Map, takes its data entry and turns that back into JSON
        // so Gson can read it as a CommunityVo.
        CommunityVo post = new Gson().fromJson(new Gson().toJson(new Gson().fromJson(post("back/communityDetail/1", "{}"), Map.class).get("data")), CommunityVo.class);
        // Passed whole in the community extra instead of an id, the post still gets its two
        // replies.
        CommunityViewActivity preview = Robolectric.buildActivity(CommunityViewActivity.class, new Intent().putExtra("community", post)).setup().get();
        waitUntil(() -> preview.replyLayout.getChildCount() == 2);

        List<Runnable> held = new ArrayList<>();
        // From here on AsyncTasks are queued in held instead of run, so the post request cannot
        // finish before the player is ready.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        CommunityViewActivity a = Robolectric.buildActivity(CommunityViewActivity.class, new Intent().putExtra("communityId", "1")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the player is ready before the post
        held.forEach(Runnable::run);
        // The post arriving after the player is ready still cues its video.
        waitUntil(() -> a.player.toString().contains("video:ytKimchi001"));
    }

    @Test
    public void replyAfterARefusedReplyIsSent() throws Exception {
        login("g3003", "초보셰프");
        Intent intent = new Intent().putExtra("communityId", "1");
        CommunityViewActivity a = Robolectric.buildActivity(CommunityViewActivity.class, intent).setup().get();
        waitUntil(() -> "2".equals(text(a, R.id.reply_count)));
        TextView box = (TextView) a.findViewById(R.id.replyText);
        // A blank reply is refused; settle waits out anything it queued before the real reply is
        // sent.
        box.setText(" ");
        a.findViewById(R.id.replyBtn).performClick();
        settle();
        box.setText("좋아요");
        a.findViewById(R.id.replyBtn).performClick();
        // The count rising from 2 to 3 shows the refused reply did not block the next one.
        waitUntil(() -> "3".equals(text(a, R.id.reply_count)));
    }
}
