package com.wellefen.backtc.common;

import com.kakao.usermgmt.MeResponseCallback;
import com.kakao.usermgmt.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.wellefen.backtc.LoginActivity;
import com.wellefen.backtc.dbvo.UserVo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives the Kakao profile for LoginActivity, records the user as a Kakao ("K") login through
 * UserVo.sendLoginInfo and leaves the login screen. Kakao gives no gender or email, so both stay
 * null. On failure the screen stays, with its progress dialog closed.
 */
public class KaKaoMeCallback extends MeResponseCallback {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final LoginActivity activity;

    public KaKaoMeCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(UserProfile userProfile) {
        log.info("kakao me : " + userProfile);
        UserVo user = new UserVo(userProfile.getId(),
                "K",
                userProfile.getNickname(),
                null,
                userProfile.getProfileImagePath(),
                null);

        user.sendLoginInfo();
        activity.moveNextScreen();
    }

    @Override
    public void onSessionClosed(KakaoException exception) {
        log.info("kakao me, session closed : " + exception.getMessage());
        activity.dismissProgressDialog();
    }

    @Override
    public void onFailure(KakaoException exception) {
        log.error("kakao me failed : " + exception.getMessage());
        activity.dismissProgressDialog();
    }
}
