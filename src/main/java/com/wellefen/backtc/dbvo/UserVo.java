/*
 * Holds a signed-in user's profile, mapped to upper-case JSON keys through Gson, and moves it
 * between the server, local preferences and the social login SDKs. sendLoginInfo and
 * sendProfileInfo store the JSON form through Pref and post the same object to a login or update
 * path. sendLogoutnfo ends the provider session chosen by the login type, clears the stored info
 * and posts to the logout path. fromJson and checkLogin rebuild an instance from that stored JSON,
 * so the output of toString is the storage format read back later.
 */
package com.wellefen.backtc.dbvo;

import android.content.Context;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.kakao.auth.Session;
import com.wellefen.backtc.LoginActivity;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.base.Constants;
import com.wellefen.backtc.common.Pref;

import java.util.concurrent.ExecutionException;

/**
 * The callback method below is empty, and the tasks built in this class use the no-argument
 * PostJsonTask constructor, so this object is not handed to them as a callback.
 */
public class UserVo implements PostJsonTask.Callback {
    @SerializedName("LOGIN_TYPE")
    private String logInType;
    @SerializedName("NICK_NAME")
    private String nickName;
    @SerializedName("GENDER")
    private String gender;
    @SerializedName("PROFILE_IMAGE")
    private String profileImage;
    @SerializedName("USER_ID")
    private String id;
    @SerializedName("EMAIL")
    private String email;
    @SerializedName("PACKAGE")
    private String packageName = "com.wellefen.backtc";
    @SerializedName("LANGUAGE")
    private String language;

    /**
     * Gson uses this no-argument constructor when parsing. language therefore starts as
     * Constants.LOCALE_LANGUAGE and packageName as its field default, and each keeps that value
     * unless the JSON holds LANGUAGE or PACKAGE.
     */
    public UserVo(){
        language = Constants.LOCALE_LANGUAGE;
    }

    public UserVo(String id, String logInType, String nickName, String gender, String profileImage, String email) {
        this.id = id;
        this.logInType = logInType;
        this.nickName = nickName;
        this.gender = gender;
        this.profileImage = profileImage;
        this.email = email;
        language = Constants.LOCALE_LANGUAGE;
    }
    /**
     * Returns null when Gson throws on malformed input, and Gson also yields null for a null
     * input. Callers must check for null before use.
     */
    public static UserVo fromJson(String json){
        UserVo uservo = null;
        try {
            System.out.println("--------");
            System.out.println(json);
            System.out.println("--------");
            uservo = new Gson().fromJson(json, UserVo.class);
        }catch (Exception e){

        }
        return uservo;
    }
    public String getLogInType() {
        return logInType;
    }

    public void setLogInType(String logInType) {
        this.logInType = logInType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public String toString() {
        // Produces JSON keyed by the SerializedName values, for example
        // {"LOGIN_TYPE":"K","NICK_NAME":"a",...}. Gson leaves out null fields by default. Pref
        // stores this text and fromJson or checkLogin parse it back, so changing this method
        // changes the stored format.
        return new Gson().toJson(this);
    }

    public void sendLoginInfo(){
        // The logged-on flag and the stored copy are written before the request starts, so local
        // state does not depend on the server reply.
        Pref.setLogon(true);
        Pref.setUserInfo(this.toString());
        PostJsonTask postJsonTask = new PostJsonTask();
        postJsonTask.setJson(this);
        postJsonTask.execute("/user/login");
    }

    public void sendProfileInfo(){
        Pref.setLogon(true);
        Pref.setUserInfo(this.toString());
        PostJsonTask postJsonTask = new PostJsonTask();
        postJsonTask.setJson(this);
        postJsonTask.execute("/user/update");
    }

    public void sendLogoutnfo(){
        // Compares against "F", "K" and "G". A null login type throws NullPointerException here,
        // before any local state is cleared. Any other value skips the SDK logout but still clears
        // local state and posts the logout.
        if(getLogInType().equals("F")) {
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.logOut();
        }else if(getLogInType().equals("K")){
            Session session = Session.getCurrentSession();
            session.close();
        }else if(getLogInType().equals("G")) {
            // The Google account is only cleared when the shared client exists and is connected.
            // Otherwise this branch does nothing.
            if (Constants.googleApiClient != null && Constants.googleApiClient.isConnected()) {
                Constants.googleApiClient.clearDefaultAccountAndReconnect();
            }
        }
        // Local state is cleared before the logout request is sent, so a failed request still
        // leaves the device logged out.
        Pref.setLogon(false);
        Pref.setUserInfo(null);
        PostJsonTask postJsonTask = new PostJsonTask();
        postJsonTask.setJson(this);
        postJsonTask.execute("/user/logout");
    }


    @Override
    public void response(int requestCode, String res) throws ExecutionException, InterruptedException {
    }

    public static UserVo checkLogin(Context context){
        // Unlike fromJson, parse exceptions propagate here. When nothing is stored Gson returns
        // null, the login screen is started, and the null is still returned, so callers must check
        // it.
        UserVo uservo = new Gson().fromJson(Pref.getUserInfo(), UserVo.class);
        if(uservo == null){
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
        return uservo;
    }
}
