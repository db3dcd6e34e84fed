// Stand-in for the Facebook SDK's ShareDialog (not served here): instead of Facebook's share
// screen it starts an Intent(ACTION_SEND), type text/plain, carrying the link:
//   EXTRA_TEXT        the content URL
//   EXTRA_SUBJECT     the content title
//   "share.provider"  "facebook"
//   "share.description", "share.imageUrl"  the description and the image URL
// With no app to take it, the share is only logged.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    private ShareDialog() {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra("share.provider", "facebook")
                .putExtra(Intent.EXTRA_TEXT, text(content.getContentUrl()))
                .putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle())
                .putExtra("share.description", content.getContentDescription())
                .putExtra("share.imageUrl", text(content.getImageUrl()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("ShareDialog", "no app takes the share: " + intent.getExtras());
        }
    }

    private static String text(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
