// Stand-in for the Kakao SDK's SessionCallback (not served here): how Session reports, on the
// main thread, that it is opening, opened, or closed (or failed to open, with the reason).
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface SessionCallback {
    void onSessionOpened();

    void onSessionClosed(KakaoException exception);

    void onSessionOpening();
}
