// Stand-in for the Facebook SDK's FacebookCallback (not served here): how LoginManager reports a
// login, on the main thread.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
