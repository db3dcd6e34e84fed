// Stand-in for the Kakao SDK's AppActionInfoBuilder (not served here): one platform's part of a
// KakaoTalk app button, built as a map ("os", "executeparam", "marketparam") that ends up in the
// message KakaoLink.sendMessage shares.
package com.kakao.kakaolink;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppActionInfoBuilder {
    private final Map<String, String> info = new LinkedHashMap<String, String>();

    private AppActionInfoBuilder(String os) {
        info.put("os", os);
    }

    public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
        return new AppActionInfoBuilder("android");
    }

    public static AppActionInfoBuilder createiOSActionInfoBuilder() {
        return new AppActionInfoBuilder("ios");
    }

    public AppActionInfoBuilder setExecuteParam(String executeParam) {
        info.put("executeparam", executeParam);
        return this;
    }

    public AppActionInfoBuilder setMarketParam(String marketParam) {
        info.put("marketparam", marketParam);
        return this;
    }

    public Map<String, String> build() {
        return info;
    }
}
