package com.wellefen.backtc.common;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.wellefen.backtc.LoginActivity;
import com.wellefen.backtc.dbvo.UserVo;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives the Facebook Graph "me" profile for LoginActivity, records the user as a Facebook ("F")
 * login through UserVo.sendLoginInfo and leaves the login screen. The profile image is the Graph
 * picture URL of the user id. Without a profile (or its id) nothing happens and the screen stays.
 */
public class FacebookMeCallback implements GraphRequest.GraphJSONObjectCallback {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final LoginActivity activity;

    public FacebookMeCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        log.info("facebook me : " + response);
        String id = object == null ? null : object.optString("id", null);
        if (id == null) {
            return;
        }

        UserVo user = new UserVo(id,
                "F",
                object.optString("name", null),
                object.optString("gender", null),
                "https://graph.facebook.com/" + id + "/picture?type=large",
                object.optString("email", null));

        user.sendLoginInfo();
        activity.moveNextScreen();
    }
}
