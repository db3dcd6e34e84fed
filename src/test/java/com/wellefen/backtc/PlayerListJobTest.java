/*
 * Tests the video list of one category, which shows two videos per row in a scroll view and loads
 * the next page when scrolled to the bottom. open starts the list for C01 and waits for the first
 * five rows. rows counts the list's children but leaves out the loading bar while it is attached.
 * scrollToBottom scrolls as a user would, reports whether the loading bar appeared, and then waits
 * for the expected row count with the bar gone.
 */
package com.wellefen.backtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PlayerListJobTest extends AppTest {

    private PlayerListActivity activity;

    private ViewGroup list() {
        return (ViewGroup) activity.findViewById(R.id.vodlist);
    }

    private int rows() {
        // While a page loads, the loading bar is a child of the same list, so it is subtracted
        // from the count.
        return list().getChildCount() - (list().findViewById(R.id.loadingbar) == null ? 0 : 1);
    }

    private String title(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerListActivity.class)
                .putExtra("category", "C01").putExtra("name", "누구나 하는 집밥");
        activity = Robolectric.buildActivity(PlayerListActivity.class, intent).setup().get();
        waitUntil(() -> rows() == 5);
    }

    /** Scrolls to the bottom as a user does; returns whether the loading bar showed. */
    private boolean scrollToBottom(int rowsAfter) {
        ScrollView scroller = (ScrollView) activity.findViewById(R.id.scroller);
        // Waits for layout to make the list taller than the scroller; until then there is nothing
        // to scroll.
        waitUntil(() -> list().getHeight() > scroller.getHeight());
        // Going to the top first makes the jump to the bottom a real change of position, even if
        // the view was already at the bottom.
        scroller.scrollTo(0, 0);
        scroller.scrollTo(0, list().getHeight());
        // Checked right after the scroll, before the new page arrives and removes the bar.
        boolean loading = list().findViewById(R.id.loadingbar) != null;
        waitUntil(() -> rows() == rowsAfter && list().findViewById(R.id.loadingbar) == null);
        return loading;
    }

    @Test
    public void listShowsTwoVideosARowPagesAtBottomAndOpensVideo() {
        open();
        assertEquals("누구나 하는 집밥", activity.getSupportActionBar().getTitle());
        assertEquals("초간단 김치볶음밥 만들기", title(0, R.id.subtitlea));
        assertEquals("초간단 계란말이 만들기", title(0, R.id.subtitleb));
        assertEquals("초간단 제육볶음 만들기", title(1, R.id.subtitleb));
        // NEW badge on order 0 only (videos 1-3), none on video 4 (order 1)
        assertEquals(2, ((ViewGroup) list().getChildAt(1).findViewById(R.id.menua)).getChildCount());
        assertEquals(1, ((ViewGroup) list().getChildAt(1).findViewById(R.id.menub)).getChildCount());

        // The first scroll loads page two, adding five rows.
        assertTrue(scrollToBottom(10));
        assertEquals("초간단 김치전 만들기", title(6, R.id.subtitlea));

        list().getChildAt(6).findViewById(R.id.imageb).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("C01", started.getStringExtra("category"));
        assertEquals("btcC01v014", started.getStringExtra("vod"));
    }

    @Test
    public void shortPageStopsPaging() {
        open();
        scrollToBottom(10);
        // 23 videos: the third page has 3, so it is the last
        assertTrue(scrollToBottom(12));
        assertEquals("초간단 김밥 만들기", title(11, R.id.subtitlea));
        // After the short page hasNext is false, so another scroll shows no loading bar and adds
        // no rows.
        assertFalse(activity.hasNext);
        assertFalse(scrollToBottom(12));
    }
}
