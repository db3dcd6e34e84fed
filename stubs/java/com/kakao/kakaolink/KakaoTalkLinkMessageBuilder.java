// Stand-in for the Kakao SDK's KakaoTalkLinkMessageBuilder (not served here): collects the parts of
// a KakaoTalk link message and build()s it as a JSON string with the keys "text", "image.url",
// "image.width", "image.height", "weblink.text", "weblink.url", "appbutton.text" and
// "appbutton.action" (the AppActionBuilder map), each present only when added. A missing part
// throws KakaoParameterException.
package com.kakao.kakaolink;

import com.kakao.util.KakaoParameterException;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class KakaoTalkLinkMessageBuilder {
    private final Map<String, Object> message = new LinkedHashMap<String, Object>();

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        message.put("text", require(text, "text"));
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String url, int width, int height) throws KakaoParameterException {
        if (width <= 0 || height <= 0) {
            throw new KakaoParameterException("image size must be positive: " + width + "x" + height);
        }
        message.put("image.url", require(url, "image url"));
        message.put("image.width", width);
        message.put("image.height", height);
        return this;
    }

    public KakaoTalkLinkMessageBuilder addInWebLink(String text, String url) throws KakaoParameterException {
        message.put("weblink.text", require(text, "web link text"));
        message.put("weblink.url", require(url, "web link url"));
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text, Map<String, Object> action) throws KakaoParameterException {
        message.put("appbutton.text", require(text, "app button text"));
        message.put("appbutton.action", action);
        return this;
    }

    public String build() throws KakaoParameterException {
        if (message.isEmpty()) {
            throw new KakaoParameterException("the message has no parts");
        }
        // org.json writes "/" as "\/"; plain slashes keep the URLs readable and are equally valid.
        return new JSONObject(message).toString().replace("\\/", "/");
    }

    private static String require(String value, String what) throws KakaoParameterException {
        if (value == null || value.isEmpty()) {
            throw new KakaoParameterException(what + " is missing");
        }
        return value;
    }
}
