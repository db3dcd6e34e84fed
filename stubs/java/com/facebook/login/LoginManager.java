// Stand-in for the Facebook SDK's LoginManager (not served here): signs in, without any Facebook
// app or web page, the account that these system properties give:
//   stub.facebook.account  the user id; without it a login fails with onError(FacebookException)
//   stub.facebook.name, stub.facebook.email, stub.facebook.gender  the profile GraphRequest returns
//   stub.facebook.expired  "true" makes tokens report isExpired()
// The result goes, on the main thread, to the FacebookCallback registered last. logOut forgets the
// current token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String account = System.getProperty("stub.facebook.account");
                if (account == null || account.isEmpty()) {
                    if (target != null) {
                        target.onError(new FacebookException("No Facebook account is set (stub.facebook.account)"));
                    }
                    return;
                }
                AccessToken token = new AccessToken(account);
                AccessToken.setCurrentAccessToken(token);
                if (target != null) {
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
