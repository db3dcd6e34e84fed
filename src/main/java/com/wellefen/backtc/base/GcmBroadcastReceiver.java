package com.wellefen.backtc.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.wellefen.backtc.PushService;

/**
 * Receives GCM pushes and hands each one, with its extras, to PushService while holding a wake
 * lock. PushService releases it through completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, PushService.class).putExtras(intent);
        startWakefulService(context, service);
        setResultCode(Activity.RESULT_OK);
    }
}
