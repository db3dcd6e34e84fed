// Stand-in for the Kakao SDK's KakaoException (not served here): why the stand-in session or
// profile request failed (see Session, UserManagement).
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
