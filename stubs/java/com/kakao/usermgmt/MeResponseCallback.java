// Stand-in for the Kakao SDK's me-request callback (not served here): how UserManagement.requestMe
// answers, on the main thread.
package com.kakao.usermgmt;

import com.kakao.util.exception.KakaoException;

public abstract class MeResponseCallback {
    public abstract void onSuccess(UserProfile userProfile);

    public abstract void onSessionClosed(KakaoException exception);

    public abstract void onFailure(KakaoException exception);
}
