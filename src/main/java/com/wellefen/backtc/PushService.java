/*
 * Handles push intents handed over by GcmBroadcastReceiver, on the IntentService worker thread.
 * Only regular GCM messages are processed, and only when push is enabled in Pref. The "message"
 * extra is parsed as JSON into a PushVo. A notification is built from it that opens
 * PlayerViewActivity with the category and vod, and it gets a big-picture style when the image URL
 * loads. The wakeful intent is completed after every message type is checked.
 */
package com.wellefen.backtc;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.wellefen.backtc.base.GcmBroadcastReceiver;
import com.wellefen.backtc.common.Pref;
import com.wellefen.backtc.pushvo.PushVo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushService extends IntentService {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private NotificationManager notificationManager;
    /**
     * A fixed id, so each new push replaces the notification still showing instead of adding
     * another.
     */
    private int notificationId = 0x9007;
    /**
     * A fixed request code with FLAG_UPDATE_CURRENT means the pending intent is reused and its
     * category and vod extras are overwritten by the latest push.
     */
    private int REQUEST_CODE = 0x9939;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public PushService() {
        super("PushService");
    }

    @Override
    public void onCreate() {
        log.info("service onCreate");
        super.onCreate();

        // UniversalImageLoader 초기화
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Empty or missing extras skip all handling, but the wake lock below is still released.
        if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
            // Filter messages based on message type.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                log.error("MESSAGE_TYPE_SEND_ERROR");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                log.error("MESSAGE_TYPE_DELETED");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                pushHandle(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void pushHandle(Bundle extras) {
        notificationMessage(extras);  // 푸시알림
    }


    public void notificationMessage(Bundle extras) {
        // When push is turned off in Pref, the message is dropped without a notification.
        if (Pref.getUsePush()) {
            try {
                extras.keySet().iterator();

                // A missing "message" extra or invalid JSON throws here; the catch below logs it
                // and no notification is shown.
                PushVo pushVo = new Gson().fromJson(extras.get("message").toString(), PushVo.class);

                String title = pushVo.getTitle();
                String content = pushVo.getText();
                String ticker = pushVo.getTicker();
                String imageUrl = pushVo.getUrl();
                String category = pushVo.getCategory();
                String vod = pushVo.getVod();

                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                Intent notificationIntent = new Intent(this, PlayerViewActivity.class);
                log.info("category : " + category);
                log.info("vod : " + vod);
                notificationIntent.putExtra("category", category);
                notificationIntent.putExtra("vod", vod);

                PendingIntent contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setSmallIcon(R.drawable.icon);
                mBuilder.setContentText(content);
                mBuilder.setContentTitle(title);
                mBuilder.setTicker(ticker);
                mBuilder.setContentIntent(contentIntent);
                mBuilder.setAutoCancel(true);
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                mBuilder.setPriority(Notification.PRIORITY_HIGH);

                Bitmap bitmap = null;

                if (imageUrl != null) {
                    // loadImageSync blocks, which onHandleIntent's worker thread allows. A null
                    // URL or a failed load leaves bitmap null and gives a plain notification.
                    bitmap = imageLoader.loadImageSync(imageUrl);
                }

                if (bitmap != null) {
                    NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
                    bigPicStyle.bigPicture(bitmap);
                    bigPicStyle.setBigContentTitle(title);
                    bigPicStyle.setSummaryText(content);
                    mBuilder.setStyle(bigPicStyle);
                }

                notificationManager.notify(notificationId, mBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
                log.error(e.getMessage());
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        log.info("service onStartCommand");

        log.info("service start with command");

        Bundle extras = intent.getExtras();
        if (extras != null) {
            log.info("response : " + extras.toString());
        }

        // Must call super, which queues the intent for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public boolean onUnbind(Intent intent) {
        log.info("service onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        log.error("service onDestroy");
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        log.info("service onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }
}
