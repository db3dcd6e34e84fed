// Stand-in for the Kakao SDK's UserManagement (not served here): requestMe answers, on the main
// thread, with the profile of the stand-in login from system properties: id "stub.kakao.account",
// nickname "stub.kakao.name", profile image URL "stub.kakao.image". A closed Session gets
// onSessionClosed; an open one whose account setting is gone gets onFailure.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.util.exception.KakaoException;

public final class UserManagement {
    private UserManagement() {
    }

    public static void requestMe(final MeResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String account = System.getProperty("stub.kakao.account");
                if (Session.getCurrentSession().isClosed()) {
                    callback.onSessionClosed(new KakaoException("The Kakao session is closed"));
                } else if (account == null || account.isEmpty()) {
                    callback.onFailure(new KakaoException("No Kakao account is set (stub.kakao.account)"));
                } else {
                    callback.onSuccess(new UserProfile(account, System.getProperty("stub.kakao.name"),
                            System.getProperty("stub.kakao.image")));
                }
            }
        });
    }
}
