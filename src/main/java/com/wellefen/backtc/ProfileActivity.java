/*
 * Shows and edits the signed-in user's nickname and profile image, and offers logout and two web
 * pages. onCreate loads the stored user JSON and fills the views, keeping the current image URL in
 * the image view's tag. Tapping the image checks storage permissions and then opens the picker.
 * The picked file arrives in onImageChosen, is uploaded by UploadImageTask, and comes back in
 * response, which updates the tag and isChanged. onBackPressed compares against the stored user
 * and sends and saves any change. chooserType and filePath survive activity recreation through the
 * saved state so the picker result can still be delivered.
 */
package com.wellefen.backtc;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.wellefen.backtc.async.UploadImageTask;
import com.wellefen.backtc.base.Constants;
import com.wellefen.backtc.common.BaseActivity;
import com.wellefen.backtc.common.Pref;
import com.wellefen.backtc.dbvo.UserVo;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileActivity extends BaseActivity implements UploadImageTask.Callback, ImageChooserListener {
    private final Logger log = LoggerFactory.getLogger(getClass());

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.profileImage)
    ImageView profileImage;

    @Bind(R.id.nickName)
    EditText nickName;

    @Bind(R.id.content_layout)
    LinearLayout contentLayout;

    /**
     * Is null after the activity is recreated, so onActivityResult rebuilds it before submitting a
     * result.
     */
    ImageChooserManager imageChooserManager;

    /**
     * Holds the value returned by choose(), which is saved in the instance state and handed to
     * reinitialize.
     */
    private String filePath;
    private int chooserType;
    private ImageView logout;
    private UserVo userVo;
    private TextView privacy, utilization;
    /**
     * Set only by a successful upload in response, so that onBackPressed saves even when the
     * nickname is unchanged.
     */
    private boolean isChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        // Must run after setContentView so the four @Bind fields are found, because the toolbar is
        // used right below.
        ButterKnife.bind(this);

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This local shadows the field, and the logout listener captures the local. If the stored
        // info does not parse to a user, the screen closes at once.
        UserVo userVo = UserVo.fromJson(Pref.getUserInfo());
        if(userVo == null) {
            // Calling super skips this class's onBackPressed, so nothing is compared or saved for
            // a missing user.
            super.onBackPressed();
            return;
        }

        // 닉네임, 프로파일 이미지 넣기
        if (userVo.getProfileImage() != null && userVo.getProfileImage().length() > 0) {
            imageLoader.displayImage(userVo.getProfileImage(), profileImage);
        }
        // The tag is set even when the URL is null or empty, because onBackPressed reads it back
        // as the profile image to save.
        profileImage.setTag(userVo.getProfileImage());
        nickName.setText(userVo.getNickName());

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execGallery();
            }
        });

        logout = (ImageView) findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ProfileActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage("로그아웃 하시겠습니까?")
                        .setIcon(R.drawable.alert_icon)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                userVo.sendLogoutnfo();
                                Intent intent = new Intent(ProfileActivity.this, DivisionActivity.class);
                                // The "logout" extra is added only for login type "G"; other types
                                // open DivisionActivity without it.
                                if(userVo.getLogInType().equals("G")){
                                    intent.putExtra("logout", true);
                                }
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

        privacy = (TextView) findViewById(R.id.privacy);
        utilization = (TextView) findViewById(R.id.utilization);

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links open pages under Constants.BASE_URL with whatever app handles
                // ACTION_VIEW. setData repeats the URI already given to the constructor.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.BASE_URL + "/privacy.html"));
                intent.setData(Uri.parse(Constants.BASE_URL + "/privacy.html"));
                startActivity(intent);
            }
        });

        utilization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.BASE_URL + "/utilization.html"));
                intent.setData(Uri.parse(Constants.BASE_URL + "/utilization.html"));
                startActivity(intent);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Re-reads the stored user instead of using the one from onCreate, so the comparison is
        // against the last saved nickname.
        UserVo userVo = UserVo.fromJson(Pref.getUserInfo());
        // Saves when the typed nickname differs or an upload succeeded. For example, a stored
        // "kim" with "kim" typed and isChanged false sends nothing.
        if(!userVo.getNickName().equals(nickName.getText().toString()) || isChanged) {
            userVo.setProfileImage((String)profileImage.getTag());
            userVo.setNickName(nickName.getText().toString());

            // 유저 정보 서버에 알리기
            userVo.sendProfileInfo();

            // 로컬에 저장
            Pref.setUserInfo(userVo.toString());
        }
        super.onBackPressed();
        // The slide transition is applied after super.onBackPressed has finished the activity.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    public void execGallery() {
        // Both read and write permission must be granted; if either is missing, the request path
        // runs instead of the picker.
        int hasReadExternalStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasWriteExternalStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasReadExternalStoragePermission == PackageManager.PERMISSION_GRANTED
                && hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
            chooseImage();
        } else {
            requestGalleryPermission();
        }
    }

    private void chooseImage() {
        // Recorded so reinitializeImageChooser can rebuild the manager with the same type after
        // recreation.
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE, true);
        imageChooserManager.setImageChooserListener(this);
        try {
            // If choose() throws, the trace is printed, no picker opens, and filePath keeps its
            // earlier value.
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 2 is matched in onRequestPermissionsResult. Code 3 is used when opening the settings
     * screen, and onActivityResult only acts on REQUEST_PICK_PICTURE.
     */
    private static final int PERMISSION_REQUEST_GALLERY = 2;
    private static final int REQUEST_PERMISSION_SETTING = 3;

    private void requestGalleryPermission() {
        // The rationale snackbar appears only when both permissions want a rationale, and the
        // request then waits for the user to tap its action. Otherwise the request is made at once
        // while a short snackbar shows.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(contentLayout, "저장소 권한이 필요합니다 허용하시겠습니까?", Snackbar.LENGTH_INDEFINITE)
                    .setAction("예", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_GALLERY);
                        }
                    })
                    .show();
        } else {
            Snackbar.make(contentLayout, "저장소 권한이 필요합니다. 앱설정 화면으로 이동 하시겠습니까?", Snackbar.LENGTH_SHORT)
                    .show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_GALLERY);
        }
    }

    /**
     * Used when the activity was recreated while the picker was open. It rebuilds the listener
     * link and restores state from the saved filePath.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Kept for reinitializeImageChooser when this activity is recreated while the picker is open.
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // getInt gives 0 when the key is absent.
        chooserType = savedInstanceState.getInt("chooser_type");
        filePath = savedInstanceState.getString("media_path");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result first clears an open dialog. A successful pick shows a new one, which
        // response or onError dismisses.
        dismissProgressDialog();
        if (requestCode == ChooserType.REQUEST_PICK_PICTURE && resultCode == RESULT_OK) {
            showProgressDialog("imaging");
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            // Hands the picked data to the manager, which reports back through onImageChosen or
            // onError.
            imageChooserManager.submit(requestCode, data);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        log.info("onPause");
    }

    /*
  * Get the real path from the URI
  */

    private String getRealPathFromUri(Uri contentUri) {
        // Returns the DATA column of the first row. It is null when the URI is null or the query
        // has no rows, and falls back to the URI's own path when the resolver returns no cursor.
        String path = null;
        String[] proj = {MediaStore.MediaColumns.DATA};
        if (contentUri != null) {
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    path = cursor.getString(column_index);
                }
                cursor.close();
            } else {
                path = contentUri.getPath();
            }
        }
        return path;
    }

    /**
     * Inserts the bitmap into the MediaStore images under the title "profile_image" and parses the
     * returned path string into a URI.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "profile_image", null);
        return Uri.parse(path);
    }

    @Override
    public void response(Map<String, Object> res) throws ExecutionException, InterruptedException {
        // A failed upload answers null, which takes the error branch.
        Map<String, Object> headRes = res == null ? null : (Map<String, Object>) res.get("HEAD");
        Map<String, Object> bodyRes = res == null ? null : (Map<String, Object>) res.get("BODY");

        if (headRes != null && headRes.get("CODE").equals("0000")) {
            // Wraps BODY's "thumbnailImg" in a fixed conversion URL. The tag and isChanged let
            // onBackPressed save the new image.
            String imageUrl = "http://contents.media-cdn.example/vh.php?convert=jpgmin&url=" + bodyRes.get("thumbnailImg") + "&rt=800";
            imageLoader.displayImage(imageUrl, profileImage);
            profileImage.setTag(imageUrl);
            isChanged = true;
        } else {
            Toast.makeText(this, "이미지 수정중 오류가 발생하였습니다.", Toast.LENGTH_LONG).show();
        }
        // The progress dialog is dismissed on both branches.
        dismissProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        log.info("onOptionsItemSelected");

        boolean handled;

        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so unsaved changes are sent and
            // the transition runs.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        String path = image.getFilePathOriginal();
        log.info("path : " + path);
        // Uploads the original file path, with this activity as the callback whose response method
        // receives the server reply.
        new UploadImageTask(this).execute(path);
    }

    @Override
    public void onError(String reason) {
        dismissProgressDialog();
        // The failure toast is posted through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String toastMessage = "이미지를 가져올 수 없습니다.";
                Toast.makeText(ProfileActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_GALLERY: {
                // Both entries must be granted, in the order requested: read, then write. An empty
                // result array counts as a denial.
                if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {// 저장소 권한이 있는 경우
                    chooseImage();
                } else {
                    // On denial, the action opens this package's app details settings screen,
                    // where the user can grant storage access by hand.
                    Snackbar.make(contentLayout, "저장소 권한이 필요합니다 허용하시겠습니까?", Snackbar.LENGTH_INDEFINITE)
                            .setAction("예", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                                }
                            })
                            .show();

                }
            }
            break;
        }

    }
}
