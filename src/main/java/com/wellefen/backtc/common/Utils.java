package com.wellefen.backtc.common;

import android.content.Context;

/**
 * Small helpers shared by the screens.
 */
public class Utils {
    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
