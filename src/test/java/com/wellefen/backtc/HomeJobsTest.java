/*
 * Covers the launcher splash and the home category screen, with its side drawer, rating dialog and
 * exit confirmation. The splash error test points the static Constants.BASE_URL at wrong paths,
 * and restore puts it back after each test so later tests see the real address. Helpers read row
 * tags and badge counts from the category list, wait for that list to load, and pump looper time
 * and drawn frames so drawer animations settle. The rating tests drive the launch count kept in
 * Pref, either through extra application onCreate calls or directly with Pref.setExecCnt.
 */
package com.wellefen.backtc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellefen.backtc.base.Constants;
import com.wellefen.backtc.common.Pref;
import com.wellefen.backtc.dbvo.UserVo;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeJobsTest extends AppTest {

    /**
     * Captured at class load so that restore can undo the BASE_URL changes made by
     * splashErrorsToastAndClose.
     */
    static final String BASE = Constants.BASE_URL;

    @After
    public void restore() {
        Constants.BASE_URL = BASE;
    }

    /**
     * A launcher intent, so MainActivity starts as it would from the device's home screen.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void splashFetchesCategoriesAndOpensHome() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        waitUntil(splash::isFinishing);
        Intent home = shadowOf(splash).getNextStartedActivity();
        // The splash passes the category response it fetched to the home screen in the res extra,
        // and its progress bar reads 100 by then.
        assertEquals(DivisionActivity.class.getName(), home.getComponent().getClassName());
        String res = home.getStringExtra("res");
        assertTrue(res, res.contains("\"code\":\"200\"") && res.contains("간식·디저트"));
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progressBar)).getProgress());
        // home opens once, when all 5 category images have loaded
        waitUntil(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().filter(k -> k.contains("/category/")).count() == 5);
        Thread.sleep(300); // their listener calls, posted right after
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashErrorsToastAndClose() {
        // a path the stand-in answers 404 (empty body), and its list call answering code "404"
        String[][] cases = {{"/none", "서버 시스템 오류! 잠시후에 다시 실행하여 주십시오."}, {"/back/list/X", "없는 카테고리입니다."}};
        for (String[] c : cases) {
            // Suffixing the base URL sends the splash's requests to a wrong path, giving either an
            // empty 404 answer or a list answer with code 404.
            Constants.BASE_URL = BASE + c[0];
            // Cleared so that the wait below sees this case's toast, not the one left by the
            // previous case.
            ShadowToast.reset();
            MainActivity splash = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // The splash stays open while the toast shows, and finishes only after a second of
            // looper time, without starting home.
            assertFalse(splash.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
        // With the finish extra, the splash closes during setup and starts nothing.
        MainActivity closed = Robolectric.buildActivity(MainActivity.class, launcher().putExtra("finish", true)).setup().get();
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    /**
     * Reads the string tag of a view inside a list row; for the empty second slot of a pair row it
     * is null.
     */
    static String tag(View row, int id) {
        return (String) row.findViewById(id).getTag();
    }

    /**
     * Finds a category item by its tag and returns its count badge text, or null if the item or
     * its badge view is missing; the tests wait on C05's badge as the sign that the list has
     * loaded.
     */
    static String badge(View list, String category) {
        View item = list.findViewWithTag(category);
        TextView count = item == null ? null : item.findViewById(R.id.categoryCnt);
        return count == null ? null : count.getText().toString();
    }

    @Test
    public void homeListsCategoriesWithBadgesAndOpensThem() {
        DivisionActivity home = Robolectric.buildActivity(DivisionActivity.class).setup().get();
        ViewGroup list = home.findViewById(R.id.division_list);
        waitUntil(() -> badge(list, "C05") != null);
        // Five categories fill four rows: single rows for C01 and C05, a pair for C02 and C03, and
        // C04 alone in a pair row whose second slot has no tag.
        assertEquals(4, list.getChildCount());
        assertEquals("C01", tag(list.getChildAt(0), R.id.category));
        assertEquals("C02C03", tag(list.getChildAt(1), R.id.categorya) + tag(list.getChildAt(1), R.id.categoryb));
        assertEquals("C04null", tag(list.getChildAt(2), R.id.categorya) + tag(list.getChildAt(2), R.id.categoryb));
        assertEquals("C05", tag(list.getChildAt(3), R.id.category));
        // C04 has no badge text, so badge returns null and the joined string shows the word null
        // in that place.
        assertEquals("3 1 1 null 1", badge(list, "C01") + " " + badge(list, "C02") + " " + badge(list, "C03") + " "
                + badge(list, "C04") + " " + badge(list, "C05"));
        // Tapping the second image of the pair row opens C03 and passes its display name.
        list.getChildAt(1).findViewById(R.id.imageb).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("C03", open.getStringExtra("category"));
        assertEquals("밑반찬", open.getStringExtra("name"));
        android.support.v7.widget.Toolbar bar = home.findViewById(R.id.toolbar);
        // The search item's action view handles the tap and starts SearchActivity.
        bar.getMenu().findItem(R.id.item_search).getActionView().performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds the home screen and blocks until the C05 badge appears, so callers start from a fully
     * loaded list.
     */
    static DivisionActivity home() {
        DivisionActivity home = Robolectric.buildActivity(DivisionActivity.class).setup().get();
        waitUntil(() -> badge(home.findViewById(R.id.division_list), "C05") != null);
        return home;
    }

    /** Runs the looper and draws frames, so the drawer's slide animation ends. */
    static void frames(DivisionActivity home) {
        // Five passes of 200 ms of looper time, each drawing the decor view into a 320 by 470
        // bitmap.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        }
    }

    static String started(DivisionActivity home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void backAfterManyLaunchesAsksForRating() {
        // Three extra application starts raise the launch count enough that back shows the rating
        // dialog instead of the exit confirmation.
        for (int i = 0; i < 3; i++) RuntimeEnvironment.getApplication().onCreate();
        DivisionActivity home = home();
        home.onBackPressed();
        // The score button opens this package's store page with ACTION_VIEW.
        ShadowDialog.getLatestDialog().findViewById(R.id.doScore).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.wellefen.backtc", store.getDataString());
    }

    @Test
    public void backClosesOpenDrawerElseConfirmsExit() {
        DivisionActivity home = home();
        // The menu key opens the drawer. Back then closes it without any dialog, and a second back
        // asks whether to exit.
        home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        frames(home);
        assertTrue(home.drawer.isDrawerOpen());
        home.onBackPressed();
        frames(home);
        assertFalse(home.drawer.isDrawerOpen());
        assertNull(ShadowDialog.getLatestDialog());
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("앱을 종료 하시겠습니까?", shadowOf(exit).getMessage().toString());
        // Confirming exit finishes the activity once the looper has run.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void ratingDialogClosesOrStopsAsking() {
        // A count of 4 is enough for back to show the rating dialog.
        Pref.setExecCnt(4);
        DivisionActivity home = home();
        home.onBackPressed();
        // Close finishes the screen and keeps the count at 4, so the next back asks again.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertTrue(home.isFinishing());
        assertEquals(4, Pref.getExecCnt());
        DivisionActivity again = home();
        again.onBackPressed();
        // This choice also finishes the screen, but it sets the count to -9999, so the third home
        // screen gets the plain exit dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.notSee).performClick();
        assertTrue(again.isFinishing());
        assertEquals(-9999, Pref.getExecCnt());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        home().onBackPressed();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void drawerShowsUserAndOpensEntries() {
        // Sending the login info marks this user as signed in before home is built, so the drawer
        // shows a profile.
        new UserVo("k1001", "K", "요리왕김씨", "M", "http://img.backtc.example/profile/k1001.png", "kim@mail.example").sendLoginInfo();
        DivisionActivity home = Robolectric.buildActivity(DivisionActivity.class).setup().get();
        ViewGroup bar = home.findViewById(R.id.toolbar);
        // Clicks every ImageButton in the toolbar, which here includes the navigation button that
        // opens the drawer.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        frames(home);
        assertTrue(home.drawer.isDrawerOpen());
        View drawer = home.drawer.getSlider();
        TextView likeCnt = drawer.findViewById(R.id.likeCnt);
        ImageView photo = drawer.findViewById(R.id.profileImage);
        // The like count and the profile photo arrive asynchronously, so both are polled together.
        waitUntil(() -> likeCnt.getText().toString().equals("3") && photo.getDrawable() != null);
        assertEquals("요리왕김씨", ((TextView) drawer.findViewById(R.id.login_name)).getText().toString());
        assertEquals("1.0 최신 버전 입니다.", ((TextView) drawer.findViewById(R.id.update)).getText().toString());
        String opened = "";
        // Each entry starts one activity; their short class names are joined in tap order and
        // compared as one string.
        for (int id : new int[] {R.id.login, R.id.community, R.id.likes, R.id.notice, R.id.settings}) {
            drawer.findViewById(id).performClick();
            opened += started(home);
        }
        assertEquals(".ProfileActivity.CommunityActivity.LikeListActivity.NoticeActivity.SettingActivity", opened);
    }

    @Test
    public void drawerLoggedOutSendsToLogin() {
        View drawer = home().drawer.getSlider();
        // The drawer view's context is the home activity, which is used to read the intents it
        // started.
        DivisionActivity home = (DivisionActivity) drawer.getContext();
        assertEquals(View.GONE, drawer.findViewById(R.id.profileImage).getVisibility());
        // When logged out, both the profile entry and the likes entry start the login screen.
        drawer.findViewById(R.id.login).performClick();
        drawer.findViewById(R.id.likes).performClick();
        assertEquals(".LoginActivity.LoginActivity", started(home) + started(home));
    }
}
