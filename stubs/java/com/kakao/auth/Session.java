// Stand-in for the Kakao SDK's Session (not served here): one in-memory session, closed at start
// and opened by a tap on LoginButton, without KakaoTalk or a web page, for the account that the
// system property "stub.kakao.account" (the user id) gives. Without it the session stays closed
// and the callbacks get onSessionClosed(KakaoException). UserManagement reads the rest of the
// profile (stub.kakao.name, stub.kakao.image). close() forgets the login. Callbacks run on the
// main thread.
package com.kakao.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    private static final Session current = new Session();

    private final List<SessionCallback> callbacks = new CopyOnWriteArrayList<SessionCallback>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean opened;

    private Session() {
    }

    public static Session getCurrentSession() {
        return current;
    }

    public void addCallback(SessionCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public boolean isClosed() {
        return !opened;
    }

    /**
     * Called by LoginButton's tap: opens the session for the configured account.
     */
    public void open() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionCallback callback : callbacks) {
                    callback.onSessionOpening();
                }
                String account = System.getProperty("stub.kakao.account");
                if (account == null || account.isEmpty()) {
                    opened = false;
                    for (SessionCallback callback : callbacks) {
                        callback.onSessionClosed(new KakaoException("No Kakao account is set (stub.kakao.account)"));
                    }
                    return;
                }
                opened = true;
                for (SessionCallback callback : callbacks) {
                    callback.onSessionOpened();
                }
            }
        });
    }

    /**
     * Reopens a session that is still open (the real one reuses a stored token); a closed one
     * stays closed.
     */
    public void implicitOpen() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (opened) {
                    for (SessionCallback callback : callbacks) {
                        callback.onSessionOpened();
                    }
                }
            }
        });
    }

    public void close() {
        if (!opened) {
            return;
        }
        opened = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionCallback callback : callbacks) {
                    callback.onSessionClosed(null);
                }
            }
        });
    }

    /**
     * The stand-in login opens no screen, so no activity result is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
