// Stand-in for the Kakao SDK's UserProfile (not served here): the profile UserManagement.requestMe
// returns.
package com.kakao.usermgmt;

public class UserProfile {
    private final String id;
    private final String nickname;
    private final String profileImagePath;

    UserProfile(String id, String nickname, String profileImagePath) {
        this.id = id;
        this.nickname = nickname;
        this.profileImagePath = profileImagePath;
    }

    /**
     * This stub returns a String, but the Kakao SDK's getId returns a long.
     */
    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    @Override
    public String toString() {
        return "{UserProfile id:" + id + " nickname:" + nickname + " profileImagePath:" + profileImagePath + "}";
    }
}
