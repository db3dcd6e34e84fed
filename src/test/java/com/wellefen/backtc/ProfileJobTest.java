/*
 * Exercises the profile screen end to end: it shows the stored nickname, opens the privacy and
 * terms pages, picks a photo through a content picker and uploads it with UploadImageTask.
 * Pressing back saves the nickname and photo, and logout clears the user. The tests write real PNG
 * or text files into the cache directory and hand them back as the picker's result, then use
 * stored() to read the server row and confirm what was saved. The first test spans two screens in
 * order, because the second screen must show the nickname saved by the first.
 */
package com.wellefen.backtc;

import static com.wellefen.backtc.LoginJobsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.wellefen.backtc.async.UploadImageTask;
import com.wellefen.backtc.common.Pref;
import com.wellefen.backtc.dbvo.UserVo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileJobTest extends AppTest {

    private static ProfileActivity start() {
        return Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup().get();
    }

    /**
     * Clicks the view and returns the data URL of the activity that the click started, consuming
     * that one intent from the queue.
     */
    private static String opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void photoAndNicknameAreUploadedAndSavedAndLogoutClearsTheUser() throws Exception {
        login("k1001", "요리왕김씨");
        // Storage permissions are granted before the screen starts, so the photo tap leads
        // straight to the content picker checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity activity = start();
        EditText nickName = activity.findViewById(R.id.nickName);
        ImageView photo = activity.findViewById(R.id.profileImage);
        assertEquals("요리왕김씨", nickName.getText().toString());
        assertEquals("http://api.backtc.example/privacy.html", opened(activity, R.id.privacy));
        assertEquals("http://api.backtc.example/utilization.html", opened(activity, R.id.utilization));

        photo.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(activity.getCacheDir(), "photo.png");
        // An 8×8 RGB image written as a real PNG gives the upload valid image data to read.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The tag is set to the uploaded image URL, and the drawable is set once that image has
        // been loaded into the view.
        waitUntil(() -> photo.getTag() != null && photo.getDrawable() != null);
        String image = (String) photo.getTag();
        // The stored URL is a CDN converter address whose url parameter points into the upload
        // server's profile folder.
        assertTrue(image, image.startsWith("http://contents.media-cdn.example/vh.php?convert=jpgmin&url="
                + "http://img.upload-server.example/upload/backtc_profile/"));

        nickName.setText("김씨네부엌");
        // Back both saves and finishes: the local user info is updated at once, as the next lines
        // assert, while the server row is waited on.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        UserVo user = UserVo.fromJson(Pref.getUserInfo());
        // Both saved fields are compared in one assertion by joining the expected values and the
        // actual values the same way.
        assertEquals("김씨네부엌" + image, user.getNickName() + user.getProfileImage());
        waitUntil(() -> "김씨네부엌".equals(stored("k1001").get("NICK_NAME")));
        assertEquals(image, stored("k1001").get("PROFILE_IMAGE"));

        // A Facebook access token is set so that logout can be seen clearing it.
        AccessToken.setCurrentAccessToken(new AccessToken("k1001"));
        ProfileActivity again = start();
        assertEquals("김씨네부엌", ((EditText) again.findViewById(R.id.nickName)).getText().toString());
        again.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation first, and only the positive button goes on to clear the
        // user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Pref.getUserInfo() == null);
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(Pref.isLogon());
        assertEquals(DivisionActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The server row's LOGON flag turns to "N" once the logout has been stored.
        waitUntil(() -> "N".equals(stored("k1001").get("LOGON")));
    }

    @Test
    public void aPhotoPickedWhileTheScreenIsRecreatedIsUploadedAndAFailedUploadToasts() throws Exception {
        login("k1001", "요리왕김씨");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Keeping the controller allows recreate() below, which rebuilds the activity the way a
        // configuration change does.
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup();
        screen.get().findViewById(R.id.profileImage).performClick();
        Intent pick = shadowOf(screen.get()).getNextStartedActivity();
        // The picker was started by the old instance, but its result is delivered to the recreated
        // one, which must still upload the photo.
        ProfileActivity again = screen.recreate().get();
        File png = new File(again.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitUntil(() -> again.findViewById(R.id.profileImage).getTag() != null);

        // A text file passed as the picked photo makes the upload fail.
        File text = new File(again.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "no picture".getBytes());
        again.findViewById(R.id.profileImage).performClick();
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        waitUntil(() -> "이미지 수정중 오류가 발생하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is dismissed after the failure rather than left on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadRejectsAFileThatIsNoImage() throws Exception {
        login("k1001", "요리왕김씨");
        ProfileActivity activity = start();
        File text = new File(activity.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "no picture".getBytes());
        // get() blocks until the task finishes; a file that is not an image yields a null result.
        assertNull(new UploadImageTask(activity).execute(text.getPath()).get());
    }

    @Test
    public void uploadOfAPhotoThatCannotBeReadAnswersNull() throws Exception {
        login("k1001", "요리왕김씨");
        ProfileActivity activity = start();
        // The file is never created, so the upload cannot read it and the task answers null.
        assertNull(new UploadImageTask(activity).execute(new File(activity.getCacheDir(), "gone.jpg").getPath()).get());
    }
}
