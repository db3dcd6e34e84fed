// Stand-in for the Kakao SDK's KakaoParameterException (not served here): a KakaoTalk link
// message part is missing or invalid (see KakaoTalkLinkMessageBuilder).
package com.kakao.util;

public class KakaoParameterException extends Exception {
    public KakaoParameterException(String message) {
        super(message);
    }
}
