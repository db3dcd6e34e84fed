/*
 * Runs the app from its launcher intent. The splash activity finishes and starts the home
 * activity, which the test then builds and waits on until every tagged image has a drawable. Once
 * the images are in, it prints the screen's visible texts and draws the whole window into a PNG.
 * Native graphics mode makes the canvas draw real pixels, so the PNG shows the actual screen.
 */
package com.wellefen.backtc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (left out of the normal test run): opens the app from its launcher
 * intent, follows it to the home screen, prints the screen's texts and writes target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The home intent is read only after the splash finishes, since that is when it has been
        // started.
        waitUntil(() -> splash.isFinishing());
        Intent home = shadowOf(splash).getNextStartedActivity();
        DivisionActivity activity = Robolectric.buildActivity(DivisionActivity.class, home).setup().get();
        waitUntil(() -> imagesLoaded(activity.findViewById(R.id.division_list)));

        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The decor view was laid out by setup(), so its width and height are already known and
        // give the bitmap its size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** Whether every category image (an ImageView tagged with its category) has been loaded. */
    private static boolean imagesLoaded(View view) {
        // ImageViews without a tag are not category images and count as loaded; a tagged one
        // counts only once it has a drawable.
        if (view instanceof ImageView) {
            return view.getTag() == null || ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The walk stops at the first image that has not loaded, so one missing drawable
                // is enough to keep the caller waiting.
                if (!imagesLoaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void print(View view) {
        // Only TextViews that are shown and hold text are printed, which skips hidden and empty
        // ones.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("screen text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
