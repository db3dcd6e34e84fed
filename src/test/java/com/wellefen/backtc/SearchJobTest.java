/*
 * Tests the keyword search screen. On start it lists six recommended keywords, and either a tap on
 * one or the keyboard's search key runs a search. The result list, the recommendation view and the
 * no-data view then switch visibility depending on the result. Each result row holds two items, a
 * and b, and a tap on either opens the player for a backend video or an outside link for a Fusion
 * video.
 */
package com.wellefen.backtc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchJobTest extends AppTest {

    private static SearchActivity start() {
        return Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
    }

    @Test
    public void keywordTapListsBackendAndFusionResultsThatOpenTheirTargets() {
        SearchActivity activity = start();
        // The recommendation list is filled in the background, so the test waits for all six
        // keyword rows.
        waitUntil(() -> activity.recommend.getChildCount() == 6);
        TextView first = activity.recommend.getChildAt(0).findViewById(R.id.searchText);
        // The label carries a rank prefix, "1. ", but tapping it puts only the bare keyword into
        // the search box.
        assertEquals("1. 김치", first.getText().toString());
        first.performClick();
        assertEquals("김치", activity.search.getText().toString());
        // 3 videos with 김치 in the title, then the 2 Fusion rows with 김치 in their keywords
        waitUntil(() -> activity.searchList.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, activity.searchList.getVisibility());
        assertEquals(View.GONE, activity.recommendView.getVisibility());
        // Row 1 is built directly from the adapter with no view to reuse, so its texts come
        // straight from that row's data.
        View row = activity.searchList.getAdapter().getView(1, null, activity.searchList);
        assertEquals("김치찌개 황금레시피", ((TextView) row.findViewById(R.id.subtitlea)).getText().toString());
        assertEquals("엄마표 김치찌개", ((TextView) row.findViewById(R.id.subtitleb)).getText().toString());

        // Item a of the row is a backend video, so its tap starts the player with that video's vod
        // and category.
        row.findViewById(R.id.imagea).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("btcC02v001", player.getStringExtra("vod"));
        assertEquals("C02", player.getStringExtra("category"));
        // Item b is a Fusion result, so its tap opens its YouTube link with a view intent.
        row.findViewById(R.id.imageb).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.youtube.com/watch?v=fusionKim01", link.getDataString());
    }

    @Test
    public void keywordWithASlashFindsItsVideo() {
        SearchActivity activity = start();
        // A keyword that contains a slash must still reach the search as one term and match its
        // single video.
        activity.search.setText("짜장면/짬뽕");
        // Passing IME_ACTION_SEARCH has the same effect as pressing the keyboard's search key.
        activity.search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> activity.searchList.getAdapter().getCount() == 1);
    }

    @Test
    public void searchWithoutAnyResultShowsTheNoDataView() {
        SearchActivity activity = start();
        activity.search.setText("마카롱");
        activity.search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> activity.noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.searchList.getVisibility());
        assertEquals(View.GONE, activity.recommendView.getVisibility());
        // Once the box is empty, a key press brings the recommendations back instead of leaving
        // the no-data view showing.
        activity.search.setText("");
        activity.search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(View.VISIBLE, activity.recommendView.getVisibility());
        assertEquals("a", activity.search.getText().toString()); // the key still reaches the empty field
    }
}
