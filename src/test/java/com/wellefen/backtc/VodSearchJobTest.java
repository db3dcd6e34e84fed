/*
 * Tests the video picker that the community write screen opens. search() types a word into the
 * action bar's search box and presses the search key; results fill searchList, and a search with
 * no results shows noData. The pick test starts from CommunityWriteActivity, picks a row, hands
 * the result back, and checks that the write form fills in.
 */
package com.wellefen.backtc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VodSearchJobTest extends AppTest {

    static VodSearchActivity search(Intent intent, String word) {
        VodSearchActivity s = Robolectric.buildActivity(VodSearchActivity.class, intent).setup().get();
        // The search box lives in the action bar's custom view, not in the content layout, so it
        // is looked up there.
        TextView box = (TextView) s.getSupportActionBar().getCustomView().findViewById(R.id.searchText);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return s;
    }

    @Test
    public void pickVideoJob() throws Exception {
        login("k1001", "요리왕김씨");
        CommunityWriteActivity w = Robolectric.buildActivity(CommunityWriteActivity.class).setup().get();
        w.findViewById(R.id.reg_vod).performClick();
        Intent open = shadowOf(w).getNextStartedActivity();
        VodSearchActivity s = search(open, "김치");
        waitUntil(() -> s.searchList.getAdapter().getCount() == 1);
        FrameLayout row = (FrameLayout) s.searchList.getAdapter().getView(0, null, s.searchList);
        assertEquals("김치볶음밥 황금 비율", ((TextView) row.findViewById(R.id.subtitleb)).getText().toString());
        // Tapping item a of the row picks that video, sets the result and finishes the picker.
        row.findViewById(R.id.imagea).performClick();
        assertTrue(s.isFinishing());
        Intent result = shadowOf(s).getResultIntent();
        // The chosen video comes back as a serialized map with id, title, thumbnail and
        // channelName keys.
        Map<?, ?> video = (Map<?, ?>) result.getSerializableExtra("youtube");
        assertEquals("ytKimchi001", video.get("id"));
        assertEquals("초간단 김치찌개 끓이는 법", video.get("title"));
        assertEquals("http://img.backtc.example/yt/ytKimchi001.jpg", video.get("thumbnail"));
        assertEquals("집밥채널", video.get("channelName"));
        // Delivering the picker's result to the write screen stands in for the return from the
        // picker.
        shadowOf(w).receiveResult(open, Activity.RESULT_OK, result);
        // The button label becomes the channel name followed by "의 영상", and the title field takes
        // the video's title.
        assertEquals("집밥채널의 영상", ((TextView) w.findViewById(R.id.reg_vod)).getText().toString());
        assertEquals("초간단 김치찌개 끓이는 법", ((TextView) w.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void noResultsShowNoDataView() {
        VodSearchActivity s = search(new Intent(), "없는영상");
        waitUntil(() -> s.noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, s.searchList.getVisibility());
        // After the box is emptied, a key press hides the no-data view.
        s.search.setText("");
        s.search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(View.GONE, s.noData.getVisibility());
        assertEquals("a", s.search.getText().toString()); // the key still reaches the empty field
    }

    @Test
    public void newSearchLaysOutBeforeItsReply() {
        VodSearchActivity s = search(new Intent(), "김치");
        waitUntil(() -> s.searchList.getAdapter().getCount() == 1);
        TextView box = (TextView) s.getSupportActionBar().getCustomView().findViewById(R.id.searchText);
        box.setText("없는영상");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Laying out the list between the new search and its reply must not keep the no-data view
        // from appearing once the empty result arrives.
        s.searchList.layout(0, 0, 1080, 1920);
        waitUntil(() -> s.noData.getVisibility() == View.VISIBLE);
    }
}
