/*
 * Tests social sign-in on the login screen, where the Facebook, Kakao and Google calls follow the
 * stub system properties. An account and name set before the tap make that sign-in succeed; with
 * none set it is refused. A success must store the user in Pref, mark it logged on and send it to
 * the backend, and assertLoggedIn checks all three. signOut clears the properties and both SDK
 * sessions after each test so that nothing carries into the next one.
 */
package com.wellefen.backtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.kakao.auth.Session;
import com.wellefen.backtc.common.Pref;
import com.wellefen.backtc.dbvo.UserVo;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginJobsTest extends AppTest {

    /** The "data" of a JSON post straight to the backend stand-in. */
    static Object data(String path, String json) {
        // Parses the whole response as a Map, so JSON numbers come back as Double.
        return new Gson().fromJson(post(path, json), Map.class).get("data");
    }

    /** The stand-in's record of a user (an update with the id alone changes nothing). */
    static Map<?, ?> stored(String id) {
        // Cast to a map because the update answers with the full user record.
        return (Map<?, ?>) data("user/update", "{\"USER_ID\":\"" + id + "\"}");
    }

    private static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
    }

    private static void assertLoggedIn(String id, String type, String name) {
        UserVo user = UserVo.fromJson(Pref.getUserInfo());
        assertTrue(Pref.isLogon());
        // Concatenation checks id, login type and nickname in one assertion.
        assertEquals(id + type + name, user.getId() + user.getLogInType() + user.getNickName());
        // The backend update happens asynchronously, so the test waits for LOGON to read Y before
        // checking the type and name stored there.
        waitUntil(() -> "Y".equals(stored(id).get("LOGON")));
        assertEquals(type + name, "" + stored(id).get("LOGIN_TYPE") + stored(id).get("NICK_NAME"));
    }

    @After
    public void signOut() {
        for (String p : new String[] {"facebook.account", "facebook.name", "facebook.expired", "kakao.account",
                "kakao.name", "google.account", "google.name"}) {
            System.clearProperty("stub." + p);
        }
        // The SDK sessions are closed too, because they outlive the activity.
        LoginManager.getInstance().logOut();
        Session.getCurrentSession().close();
    }

    @Test
    public void facebookSignInStoresAndPostsTheUserAndReturns() {
        System.setProperty("stub.facebook.account", "fb900");
        System.setProperty("stub.facebook.name", "페북요리사");
        LoginActivity activity = start();
        activity.findViewById(R.id.facebook).performClick();
        waitUntil(activity::isFinishing);
        assertLoggedIn("fb900", "F", "페북요리사");
    }

    @Test
    public void kakaoAndGoogleSignInsGiveTheirTypes() {
        System.setProperty("stub.kakao.account", "kk900");
        System.setProperty("stub.kakao.name", "카카오요리사");
        LoginActivity kakao = start();
        kakao.findViewById(R.id.kakao).performClick();
        waitUntil(kakao::isFinishing);
        assertLoggedIn("kk900", "K", "카카오요리사");
        // Logs the Kakao user out first; otherwise the next login screen would finish at once as
        // already logged in.
        UserVo.fromJson(Pref.getUserInfo()).sendLogoutnfo();

        System.setProperty("stub.google.account", "gg900");
        System.setProperty("stub.google.name", "구글 요리사!");
        LoginActivity google = start();
        google.findViewById(R.id.googlePlus).performClick();
        waitUntil(google::isFinishing);
        // Neither record keeps the trailing ! of the Google name.
        assertLoggedIn("gg900", "G", "구글 요리사");
    }

    @Test
    public void refusedSignInsStayOnTheScreen() {
        LoginActivity activity = start();
        // With no stub properties set, all three providers refuse.
        for (int id : new int[] {R.id.facebook, R.id.kakao, R.id.googlePlus}) {
            activity.findViewById(id).performClick();
        }
        waitUntil(() -> true);
        assertFalse(activity.isFinishing());
        assertFalse(Pref.isLogon());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginLayout).getVisibility());
    }

    @Test
    public void loggedInReturnsAtOnceUnlessTheFacebookTokenExpired() {
        login("f2002", "집밥러버");
        // A user who is already logged on makes the screen finish during setup.
        assertTrue(start().isFinishing());

        // A current Facebook token marked expired logs the user out, clears the stored user info
        // and keeps the login layout on screen.
        AccessToken.setCurrentAccessToken(new AccessToken("f2002"));
        System.setProperty("stub.facebook.expired", "true");
        LoginActivity activity = start();
        assertFalse(activity.isFinishing());
        assertFalse(Pref.isLogon());
        assertNull(Pref.getUserInfo());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginLayout).getVisibility());
    }
}
