// Stand-in for the Kakao SDK's KakaoLink (not served here): instead of KakaoTalk, sendMessage
// starts an Intent(ACTION_SEND), type text/plain, carrying the built message:
//   "share.provider"  "kakaotalk"
//   EXTRA_TEXT        the message text
//   "kakao.message"   the whole message as JSON (see KakaoTalkLinkMessageBuilder)
//   "kakao.<key>"     each part as a string: kakao.text, kakao.image.url, kakao.image.width,
//                     kakao.image.height, kakao.weblink.text, kakao.weblink.url,
//                     kakao.appbutton.text, kakao.appbutton.action (JSON)
// With no app to take it, the share is only logged.
package com.kakao.kakaolink;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.kakao.util.KakaoParameterException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class KakaoLink {
    private KakaoLink() {
    }

    public static KakaoLink getKakaoLink(Context context) {
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(String message, Context context) throws KakaoParameterException {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra("share.provider", "kakaotalk")
                .putExtra("kakao.message", message);
        try {
            JSONObject json = new JSONObject(message);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra("kakao." + key, json.get(key).toString().replace("\\/", "/"));
            }
            intent.putExtra(Intent.EXTRA_TEXT, json.optString("text", null));
        } catch (JSONException e) {
            throw new KakaoParameterException("not a built message: " + message);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("KakaoLink", "no app takes the share: " + message);
        }
    }
}
