// Stand-in for the Facebook SDK's GraphRequest (not served here): a "me" request answers, on the
// main thread, with the profile of the stand-in login (see LoginManager) from system properties:
// "id" is the token's user id, "name", "email" and "gender" come from stub.facebook.name,
// stub.facebook.email and stub.facebook.gender. Only the fields named in the "fields" parameter
// (default "id,name") that have a value are returned; others (birthday, link, ...) are left out.
// A token that is no longer current (logged out) or is expired gets a null JSONObject.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                String error = null;
                if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
                    error = "no current access token";
                } else if (accessToken.isExpired()) {
                    error = "access token expired";
                } else {
                    json = profile();
                }
                callback.onCompleted(json, new GraphResponse(json, error));
            }
        });
    }

    private JSONObject profile() {
        String fields = parameters.getString("fields", "id,name");
        JSONObject json = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                String value = null;
                if (field.equals("id")) {
                    value = accessToken.getUserId();
                } else if (field.equals("name") || field.equals("email") || field.equals("gender")) {
                    value = System.getProperty("stub.facebook." + field);
                }
                if (value != null) {
                    json.put(field, value);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
