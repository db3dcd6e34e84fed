/*
 * Lets a user compose a community post from a title, an optional YouTube video picked in
 * VodSearchActivity, and a list of image-and-text rows, then preview or save it. Rows are inflated
 * into itemLayer with sequential integer tags; tapping a row's image checks storage permissions
 * and opens the image chooser, and the picked file is uploaded by UploadImageTask. The upload
 * answer arrives in response(Map), which writes the resulting URL into that image's tag.
 * setCommunityVo later reads these tags, the video map kept in vodButton's tag and the logged-in
 * user from Pref to build a CommunityVo. That object is either shown by CommunityViewActivity or
 * posted by PostJsonTask, whose reply comes back through response(int, String).
 */
package com.wellefen.backtc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.async.UploadImageTask;
import com.wellefen.backtc.common.BaseActivity;
import com.wellefen.backtc.common.Pref;
import com.wellefen.backtc.dbvo.CommunityVo;
import com.wellefen.backtc.dbvo.UserVo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommunityWriteActivity extends BaseActivity implements UploadImageTask.Callback, PostJsonTask.Callback, ImageChooserListener {
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Request codes: 2 ties onRequestPermissionsResult to the storage request, 3 launches the app
     * settings screen, and 1 marks the VOD search result in onActivityResult.
     */
    private static final int PERMISSION_REQUEST_GALLERY = 2;
    private static final int REQUEST_PERMISSION_SETTING = 3;
    private static final int REQ_VOD = 1;

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.title) EditText titleTxt;
    @Bind(R.id.reg_vod) Button vodButton;
    @Bind(R.id.check_vod) AppCompatCheckBox checkVod;
    @Bind(R.id.add_item) TextView addItem;
    @Bind(R.id.item_layer) LinearLayout itemLayer;
    @Bind(R.id.preview) Button preview;
    @Bind(R.id.save) Button save;
    @Bind(R.id.content_layout) LinearLayout contentLayout;

    /**
     * Tag of the row whose image was last tapped; response(Map) uses it to find which row's image
     * receives the uploaded URL.
     */
    private int atItem = 0;

    LayoutInflater inflater;

    /**
     * Next row tag and also the loop bound in setCommunityVo; it only grows, because deleted rows
     * are hidden rather than removed.
     */
    int itemCnt = 0;
    ArrayList<RelativeLayout> itemLayerList = new ArrayList<>();

    ImageChooserManager imageChooserManager;
    /**
     * Chooser type and path are saved in onSaveInstanceState so that reinitializeImageChooser can
     * rebuild the manager after the activity is recreated.
     */
    private int chooserType;
    private String filePath;

    /**
     * Only the gallery request is handled. Both read and write storage must be granted, meaning
     * two results that are both granted, before the chooser opens. Any denial, or an interrupted
     * request with empty results, shows an indefinite Snackbar whose action opens this app's
     * system settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_GALLERY:
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    chooseImage();
                } else {
                    Snackbar.make(contentLayout, "저장소 권한이 필요합니다 허용하시겠습니까?", Snackbar.LENGTH_INDEFINITE)
                            .setAction("예", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                                }
                            }).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views, configures the toolbar, and installs listeners for the VOD checkbox, VOD
     * search, row adding, preview and save.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_write);
        ButterKnife.bind(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 툴바
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("커뮤니티 글쓰기");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Checking the box hides and disables the VOD button but leaves any video already stored
        // in its tag, so setCommunityVo still reads it.
        checkVod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    vodButton.setEnabled(false);
                    vodButton.setVisibility(View.GONE);
                } else {
                    vodButton.setEnabled(true);
                    vodButton.setVisibility(View.VISIBLE);
                }
            }
        });

        vodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected video comes back to onActivityResult under REQ_VOD.
                Intent intent = new Intent(CommunityWriteActivity.this, VodSearchActivity.class);
                startActivityForResult(intent, REQ_VOD);
            }
        });

        addItem.setText(getString(R.string.fa_plus_square_o));
        addItem.setTypeface(awsomeFont());
        addItem.setOnClickListener(new View.OnClickListener() {
            TextView delete;
            ImageView recipeImage;

            @Override
            public void onClick(View v) {
                // Each tap inflates a new row tagged with the current itemCnt, so rows are tagged
                // 0, 1, 2 and so on in creation order; setCommunityVo and response(Map) look rows
                // up by these tags.
                final RelativeLayout communityItem = (RelativeLayout)inflater.inflate(R.layout.community_write_item, null);

                delete = (TextView)communityItem.findViewById(R.id.delete);
                recipeImage = (ImageView)communityItem.findViewById(R.id.recipe_image);

                delete.setText(getString(R.string.fa_close));
                delete.setTypeface(awsomeFont());
                communityItem.setTag(itemCnt);
                ++itemCnt;

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides rather than removes the row, so every tag from 0 to itemCnt-1
                        // still resolves in setCommunityVo, which skips rows that are not visible.
                        communityItem.setVisibility(View.GONE);
                    }
                });

                recipeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ActivityCompat.checkSelfPermission(CommunityWriteActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(CommunityWriteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            chooseImage();
                        } else {
                            requestGalleryPermission();
                        }

                        // Set after the permission check and the chooser launch return; the picked
                        // image only arrives later through onActivityResult, so the index is in
                        // place by the time the upload answer reaches response(Map).
                        atItem = (Integer)communityItem.getTag();
                    }
                });

                itemLayer.addView(communityItem);
            }
        });

        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview and save share the same checks. A thumbnail must exist, which needs
                // either a video or at least one uploaded row image, and the title must not be
                // blank.
                CommunityVo communityVo = setCommunityVo();
                if(communityVo.getThumbnail() == null) {
                    Toast.makeText(CommunityWriteActivity.this, "영상 또는 이미지를 등록 하여 주십시오.", Toast.LENGTH_SHORT).show();
                } else if(communityVo.getTitle() == null || communityVo.getTitle().trim().length() == 0) {
                    Toast.makeText(CommunityWriteActivity.this, "제목을 입력하여 주십시오.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent previewIntent = new Intent(CommunityWriteActivity.this, CommunityViewActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("community", communityVo);
                    previewIntent.putExtras(extras);
                    startActivity(previewIntent);
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityVo communityVo = setCommunityVo();

                if(communityVo.getThumbnail() == null) {
                    Toast.makeText(CommunityWriteActivity.this, "이미지 또는 영상을 등록 하여 주십시오.", Toast.LENGTH_SHORT).show();
                } else if(communityVo.getTitle() == null || communityVo.getTitle().trim().length() == 0) {
                    Toast.makeText(CommunityWriteActivity.this, "제목을 입력하여 주십시오.", Toast.LENGTH_SHORT).show();
                } else {
                    PostJsonTask pjt = new PostJsonTask(CommunityWriteActivity.this, communityVo);
                    // The server reply is delivered to response(int, String).
                    pjt.execute("back/addCommunity");
                }
            }
        });

        // Adds the first row, so the form starts with one image-and-text row.
        addItem.performClick();
    }

    /**
     * Called by the chooser with the picked file, whose original path is uploaded with the
     * argument backtc_contents. The progress dialog opened in onActivityResult stays up until
     * response(Map) or onError closes it.
     */
    @Override
    public void onImageChosen(ChosenImage image) {
        String path = image.getFilePathOriginal();
        log.info("path : " + path);
        new UploadImageTask(this, "backtc_contents").execute(path);
    }

    /**
     * Chooser failure: closes the progress dialog and posts the toast through runOnUiThread, so it
     * is shown on the main thread whichever thread reports the error.
     */
    @Override
    public void onError(String reason) {
        dismissProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CommunityWriteActivity.this, "이미지를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates a fresh picture chooser on each call and keeps its type and returned path in fields
     * that onSaveInstanceState persists. choose() starts the picker, and its result returns
     * through onActivityResult. Exceptions are only printed, and in that case no picker opens.
     */
    private void chooseImage() {
        // 이미지 선택 요청 코드
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManager(CommunityWriteActivity.this,
                ChooserType.REQUEST_PICK_PICTURE, true);
        imageChooserManager.setImageChooserListener(this);

        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the system advises a rationale for both permissions, asks first with an indefinite
     * Snackbar whose action issues the request; otherwise requests immediately. Either way the
     * answer lands in onRequestPermissionsResult under PERMISSION_REQUEST_GALLERY.
     */
    private void requestGalleryPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(contentLayout, "저장소 권한이 필요합니다 허용하시겠습니까?", Snackbar.LENGTH_INDEFINITE)
                    .setAction("예", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(CommunityWriteActivity.this, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_GALLERY);
                        }
                    }).show();
        } else {
            Snackbar.make(contentLayout, "저장소 권한이 필요합니다. 앱설정 화면으로 이동 하시겠습니까?", Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(CommunityWriteActivity.this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_GALLERY);
        }
    }

    /**
     * Builds the post from the current form without validating it; the preview and save listeners
     * check the thumbnail and title afterwards.
     */
    private CommunityVo setCommunityVo() {
        CommunityVo communityVo = new CommunityVo();

        communityVo.setTitle(titleTxt.getText() == null ? "" : titleTxt.getText().toString());

        ArrayList<CommunityVo.Detail> details = new ArrayList<CommunityVo.Detail>();
        // Walks tags 0 to itemCnt-1 and skips hidden (deleted) rows. Each kept row contributes its
        // editable text and its image view's tag, which holds the URL set in response(Map), or
        // null when nothing was uploaded.
        for(int i = 0; i < itemCnt; ++i) {
            RelativeLayout rl = (RelativeLayout)itemLayer.findViewWithTag(i);

            if(rl.getVisibility() == View.VISIBLE) {
                CommunityVo.Detail detail = new CommunityVo.Detail();

                View image = rl.findViewById(R.id.recipe_image);
                EditText editText = (EditText) rl.findViewById(R.id.editText);

                detail.setImage(image.getTag());
                detail.setText(editText.getText());

                details.add(detail);
            }
        }

        // 사용자 Id (login id)
        UserVo userVo = UserVo.fromJson(Pref.getUserInfo());
        communityVo.setCreateUser(userVo.getId());

        communityVo.setDetails(details);

        // vodButton's tag holds the map from VodSearchActivity, or null. Its id, thumbnail,
        // channelId and channelName entries are read with toString, so each must be present
        // whenever a video is set.
        @SuppressWarnings("unchecked") Map<String, Object> youtube = (Map<String, Object>)vodButton.getTag();

        if(youtube != null) {
            communityVo.setVodId(youtube.get("id").toString());
            communityVo.setThumbnail(youtube.get("thumbnail").toString());
            communityVo.setChannelId(youtube.get("channelId").toString());
            communityVo.setChannelTitle(youtube.get("channelName").toString());
        }

        // 썸네일 등록
        ArrayList<CommunityVo.Detail> detailList = communityVo.getDetails();
        // Any row image overrides the video thumbnail, and the last row with an image wins: with
        // images in rows 0 and 2, the thumbnail becomes row 2's URL.
        for(int i = 0; i < detailList.size(); i++) {
            CommunityVo.Detail detail = detailList.get(i);

            if(detail.getImage() != null) {
                communityVo.setThumbnail(detail.getImage());
            }
        }

        System.out.println(communityVo);
        return communityVo;
    }

    /**
     * Inserts the bitmap into the MediaStore images collection under the title image and parses
     * the returned location into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "image", null);
        return Uri.parse(path);
    }

    /**
     * Resolves a content URI to a file path through the DATA column. A null URI gives null, a null
     * cursor falls back to the URI's own path, and a cursor with no rows gives null; the cursor is
     * closed before returning.
     */
    private String getRealPathFromUri(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };

        if(contentUri == null) return null;

        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(columnIndex);
            }

            cursor.close();
        } else {
            res = contentUri.getPath();
        }

        return res;
    }

    /**
     * Adds the slide-right animation after the default back handling; the toolbar's up arrow also
     * comes through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Home is consumed as a back press; any other item returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default :
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * Upload answer from UploadImageTask. It finds the row tagged atItem. On HEAD CODE "0000" it
     * puts BODY thumbnailImg into a fixed converter address, loads that image, clears the
     * placeholder padding and stores the URL in the view's tag for setCommunityVo. Any other code
     * or a null reply shows an error toast; the progress dialog is closed in both cases.
     */
    @Override
    public void response(Map<String, Object> res) throws ExecutionException, InterruptedException {
        // 결과 이미지 처리
        ImageView recipeImage = (ImageView)itemLayer.findViewWithTag(atItem).findViewById(R.id.recipe_image);

        // A failed upload answers null, which takes the error branch.
        @SuppressWarnings("unchecked") Map<String, Object> headRes = res == null ? null : (Map<String, Object>)res.get("HEAD");
        @SuppressWarnings("unchecked") Map<String, Object> bodyRes = res == null ? null : (Map<String, Object>)res.get("BODY");

        if(headRes != null && headRes.get("CODE").equals("0000")) {
            String imageUrl = "http://contents.recipe-images.example/vh.php?convert=jpgmin&url=" + bodyRes.get("thumbnailImg") + "&rt=800";

            recipeImage.setPadding(0, 0, 0, 0);
            imageLoader.displayImage(imageUrl, recipeImage);
            recipeImage.setTag(imageUrl);
        } else {
            System.out.println(res);
            Toast.makeText(this, "이미지 등록중 오류가 발생하였습니다.", Toast.LENGTH_LONG).show();
        }

        dismissProgressDialog();
    }

    /**
     * Rebuilds the chooser from the saved type and path, so that submit() in onActivityResult has
     * a manager after recreation.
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
        // Reads the keys written by onSaveInstanceState; a missing key yields 0 and null.
        chooserType = savedInstanceState.getInt("chooser_type");
        filePath = savedInstanceState.getString("media_path");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Any progress dialog is closed first. A picked picture reopens it for the upload, and
     * response(Map) or onError closes it again; a cancelled pick leaves none open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dismissProgressDialog();

        if (requestCode == ChooserType.REQUEST_PICK_PICTURE && resultCode == Activity.RESULT_OK) {
            // 결과 이미지 업로드 처리
            showProgressDialog("imaging");

            if(imageChooserManager == null) {
                reinitializeImageChooser();
            }

            imageChooserManager.submit(requestCode, data);
        } else if (requestCode == REQ_VOD && resultCode == Activity.RESULT_OK) {
            @SuppressWarnings("unchecked")
            Map<String, Object> youtube = (Map<String, Object>)data.getSerializableExtra("youtube");

            // A null map resets the button to its default label and clears the stored video.
            if(youtube == null) {
                vodButton.setText("유튜브 영상 등록하기");
                vodButton.setTag(null);
            } else {
                // 제목 미등록시 영상 제목으로
                if(titleTxt.getText() == null || titleTxt.getText().toString().trim().length() == 0) {
                    titleTxt.setText(youtube.get("title") == null ? "" : youtube.get("title").toString());
                }

                // A channel name such as X gives the label "X의 영상"; a missing name uses a fixed
                // fallback label.
                String vodLabel = (youtube.get("channelName") == null ? "채널명 없음" : youtube.get("channelName").toString() + "의 영상");

                vodButton.setText(vodLabel);
                // This tag is the source that setCommunityVo reads for the video fields.
                vodButton.setTag(youtube);
            }
        }
    }

    /**
     * Save reply from PostJsonTask, parsed as JSON. code "200" means saved: the activity returns
     * RESULT_OK with its launching intent and finishes. Any other code shows the server's message,
     * and a reply that Gson parses to null, such as empty text, shows a generic error.
     */
    @Override
    public void response(int requestCode, String res) throws ExecutionException, InterruptedException {
        Gson gson = new Gson();
        @SuppressWarnings("unchecked") Map<String, Object> resMap = gson.fromJson (res, Map.class);
        log.info(res);

        if(resMap != null && resMap.get("code") .equals("200")) {
            Toast.makeText(this, "저장 되었습니다.", Toast.LENGTH_LONG).show();
            Intent intent = getIntent();
            setResult(RESULT_OK, intent);
            finish();
        } else if(resMap != null) {
            Toast.makeText(this, "저장중 오류가 발생하였습니다.[" + resMap.get("message") + "]", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "저장중 오류가 발생하였습니다.", Toast.LENGTH_LONG).show();
        }
    }
}
