// Stand-in for the Kakao SDK's AppActionBuilder (not served here): a KakaoTalk app button's action,
// built as a map ("url", "actioninfo": the AppActionInfoBuilder maps) that ends up in the message
// KakaoLink.sendMessage shares.
package com.kakao.kakaolink;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppActionBuilder {
    private final List<Map<String, String>> actionInfos = new ArrayList<Map<String, String>>();
    private String url;

    public AppActionBuilder addActionInfo(Map<String, String> actionInfo) {
        actionInfos.add(actionInfo);
        return this;
    }

    public AppActionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public Map<String, Object> build() {
        Map<String, Object> action = new LinkedHashMap<String, Object>();
        action.put("url", url);
        action.put("actioninfo", actionInfos);
        return action;
    }
}
