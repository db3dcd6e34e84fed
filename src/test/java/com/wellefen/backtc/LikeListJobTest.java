/*
 * Tests the liked videos list for a signed-in user: two videos per row, tapping one opens the
 * player, edit mode marks and deletes likes, and the list pages as it scrolls. The list is read
 * through its ListAdapter, building row views on demand with getView. Tests wait on the adapter
 * count because loads finish off the main thread. The final like count is read from the backend
 * with the data helper from LoginJobsTest.
 */
package com.wellefen.backtc;

import static com.wellefen.backtc.LoginJobsTest.data;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class LikeListJobTest extends AppTest {

    /**
     * Reads the text of the given TextView inside a row view.
     */
    private static String title(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void likesListTwoARowOpenAndAreDeletedInEditMode() {
        login("f2002", "집밥러버");
        LikeListActivity activity = Robolectric.buildActivity(LikeListActivity.class, new Intent()).setup().get();
        ListAdapter adapter = activity.listView.getAdapter();
        // The first page fills ten rows.
        waitUntil(() -> adapter.getCount() == 10);
        View row = adapter.getView(0, null, activity.listView);
        assertEquals("초간단 갈비찜 만들기", title(row, R.id.subtitlea));
        assertEquals("초간단 해물파전 만들기", title(row, R.id.subtitleb));
        row.findViewById(R.id.menua).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerViewActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the video id and its category as separate extras.
        assertEquals("btcC01v022" + "C01", player.getStringExtra("vod") + player.getStringExtra("category"));

        // The edit item reloads the list in edit mode, with a check mark view shown in each slot.
        activity.toolbar.getMenu().performIdentifierAction(R.id.edit, 0);
        activity.listView.requestLayout(); // a layout pass while the list reloads
        activity.listView.layout(0, 0, 1080, 1920);
        waitUntil(() -> adapter.getCount() == 10);
        View editRow = adapter.getView(0, null, activity.listView);
        assertEquals(View.VISIBLE, editRow.findViewById(R.id.edita).getVisibility());
        // In edit mode a tap marks the slot instead of opening the player. A freshly built view
        // shows the mark through its checkTrue tag, so the mark lives in the adapter's data.
        editRow.findViewById(R.id.menua).performClick();
        View shownAgain = adapter.getView(0, null, activity.listView);
        assertEquals("checkTrue", shownAgain.findViewById(R.id.edita).getTag());
        shownAgain.findViewById(R.id.menub).performClick();
        // Leaving edit mode deletes the two marked videos and reloads, so the first row starts
        // with a different video.
        activity.toolbar.getMenu().performIdentifierAction(R.id.edit, 0);
        waitUntil(() -> adapter.getCount() == 10
                && "초간단 어묵볶음 만들기".equals(title(adapter.getView(0, null, activity.listView), R.id.subtitlea)));
        assertEquals(View.GONE, adapter.getView(0, null, activity.listView).findViewById(R.id.edita).getVisibility());
        // The backend then reports 20 likes for this user; Gson reads JSON numbers into a Map as
        // Double, hence 20.0.
        assertEquals(20.0, data("back/likeCnt", "{\"userId\":\"f2002\"}"));
    }

    @Test
    public void pagingStopsAfterAnEmptyPage() {
        login("f2002", "집밥러버");
        AtomicInteger requests = new AtomicInteger();
        // each request runs at once, its answer then waits on the main looper
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            requests.incrementAndGet();
            task.run();
        });
        LikeListActivity activity = Robolectric.buildActivity(LikeListActivity.class, new Intent()).setup().get();
        ListAdapter adapter = activity.listView.getAdapter();
        waitUntil(() -> adapter.getCount() == 10);
        // Selecting the last row asks for the next page, which adds one row.
        activity.listView.setSelection(9);
        waitUntil(() -> adapter.getCount() == 11);
        View last = adapter.getView(10, null, activity.listView);
        assertEquals("초간단 계란말이 만들기", title(last, R.id.subtitlea));
        assertEquals("초간단 김치볶음밥 만들기", title(last, R.id.subtitleb));
        assertEquals(3, requests.get()); // pages 0, 1 (2 likes) and the empty page 2
        // After the empty page no further request is made, even with the last row in view.
        activity.listView.setSelection(10);
        waitUntil(() -> activity.listView.getLastVisiblePosition() == 10);
        assertEquals(3, requests.get());
        assertEquals(11, adapter.getCount());
        // Toggling edit mode reloads from the first page, and paging works again afterwards.
        activity.toolbar.getMenu().performIdentifierAction(R.id.edit, 0);
        waitUntil(() -> adapter.getCount() == 10);
        activity.listView.setSelection(9);
        waitUntil(() -> adapter.getCount() == 11); // paging runs again after the reload
    }
}
