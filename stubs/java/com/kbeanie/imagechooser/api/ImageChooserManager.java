// Stand-in for the image chooser library's ImageChooserManager (not served here), gallery picks
// only: choose() starts an ACTION_GET_CONTENT Intent for image/* with startActivityForResult(intent,
// type); submit() turns the returned Uri into a local file (a file: Uri gives its path, a content:
// Uri is copied into the cache directory as imagechooser_<time>.<extension of its type, else jpg>)
// and posts onImageChosen, or onError when there is no usable image or the request code is not
// the chooser's type, to the main thread.
// Thumbnails are never made, whatever the constructor's flag says.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private final Activity activity;
    private final int type;
    private ImageChooserListener listener;

    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /**
     * @return null: a gallery pick makes no file before the result comes back
     */
    public String choose() {
        if (type != ChooserType.REQUEST_PICK_PICTURE) {
            throw new IllegalArgumentException("Unsupported chooser type " + type);
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, type);
        return null;
    }

    /**
     * A gallery pick keeps nothing between choose() and submit(), so there is nothing to restore.
     */
    public void reinitialize(String path) {
    }

    public void submit(int requestCode, Intent data) {
        String path = null;
        String error = null;
        try {
            if (requestCode != type) {
                throw new IllegalArgumentException("Result of request " + requestCode + " given to a chooser of type " + type);
            }
            path = toFile(data == null ? null : data.getData());
        } catch (IOException e) {
            error = e.getMessage();
        } catch (RuntimeException e) {
            error = String.valueOf(e);
        }
        final String chosen = path;
        final String reason = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (chosen != null) {
                    listener.onImageChosen(new ChosenImage(chosen));
                } else {
                    listener.onError(reason);
                }
            }
        });
    }

    private String toFile(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No image was returned");
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            throw new IOException("Unsupported image uri " + uri);
        }
        ContentResolver resolver = activity.getContentResolver();
        String mimeType = resolver.getType(uri);
        String extension = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        File file = new File(activity.getCacheDir(),
                "imagechooser_" + System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension));
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file.getPath();
    }
}
