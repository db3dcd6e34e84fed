package com.wellefen.backtc.common;

import android.content.Context;
import android.util.AttributeSet;

import com.kakao.usermgmt.LoginButton;

/**
 * The Kakao login button of the login screen (id kakao). A tap opens the Kakao session, whose
 * callback in LoginActivity goes on to the profile request.
 */
public class KakaoLogin extends LoginButton {
    public KakaoLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
