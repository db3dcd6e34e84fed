package com.wellefen.backtc.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across launches in SharedPreferences. init must run first, which MainApplication
 * does.
 */
public class Pref {
    private static final String PREF_NAME = "backtc";
    private static final String LOGON = "logon";
    private static final String USER_INFO = "userInfo";
    private static final String EXEC_CNT = "execCnt";
    private static final String USE_PUSH = "usePush";

    private static SharedPreferences pref;

    public static void init(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLogon() {
        return pref.getBoolean(LOGON, false);
    }

    public static void setLogon(boolean logon) {
        pref.edit().putBoolean(LOGON, logon).commit();
    }

    /**
     * The logged-in user as UserVo JSON, or null when nobody is logged in.
     */
    public static String getUserInfo() {
        return pref.getString(USER_INFO, null);
    }

    public static void setUserInfo(String userInfo) {
        pref.edit().putString(USER_INFO, userInfo).commit();
    }

    /**
     * Number of app launches. The rating prompt sets it to -9999 to stop asking.
     */
    public static int getExecCnt() {
        return pref.getInt(EXEC_CNT, 0);
    }

    public static void setExecCnt(int execCnt) {
        pref.edit().putInt(EXEC_CNT, execCnt).commit();
    }

    /**
     * Whether push messages are shown; on until the user turns it off.
     */
    public static boolean getUsePush() {
        return pref.getBoolean(USE_PUSH, true);
    }

    public static void setUsePush(boolean usePush) {
        pref.edit().putBoolean(USE_PUSH, usePush).commit();
    }
}
