package com.wellefen.backtc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellefen.backtc.dbvo.UserVo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the backend stand-in in stubs/, which it brings up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() {
        backend.BackendServer.ensureStarted();
    }

    /** Each test starts from the stand-in's seed data. */
    @Before
    public void resetBackend() {
        post("__backend/reset", "{}");
    }

    /** Posts JSON straight to the backend stand-in and answers the body. */
    public static String post(String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://api.backtc.example/" + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs a user in as the sign-ins do: the UserVo stored through Pref and posted to /user/login. */
    public static UserVo login(String id, String nickName) {
        UserVo user = new UserVo(id, "F", nickName, "male", null, id + "@mail.example");
        user.sendLoginInfo();
        return user;
    }

    /** Runs the main looper while the app's background requests finish, until done holds (20 s at most). */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
