/*
 * Shows one community post with its YouTube video, channel title and replies. The intent carries
 * either a communityId or a serialized CommunityVo. showRequest turns the id into a detail request
 * that is answered in response. preview shows the serialized post at once, with isPreview set.
 * Both paths end in show, which sets the title, reveals the player area, passes the post to
 * CommunityView and redraws the replies through showReply. Because the YouTube fragment
 * initializes asynchronously, show and onInitializationSuccess each cue vodId when the other side
 * is already ready.
 */
package com.wellefen.backtc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.common.BaseActivity;
import com.wellefen.backtc.dbvo.CommunityVo;
import com.wellefen.backtc.view.CommunityReplyListView;
import com.wellefen.backtc.view.CommunityView;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommunityViewActivity extends BaseActivity implements
        YouTubePlayer.OnInitializedListener, PostJsonTask.Callback {
    /**
     * Request code for the YouTube recovery dialog shown on recoverable initialization failures.
     */
    public static final int RECOVERY_DIALOG_REQUEST = 1;

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.replyText)
    EditText replyText;

    @Bind(R.id.playerWrap)
    LinearLayout playerWrap;

    @Bind(R.id.channel_title)
    TextView channelTitle;

    @Bind(R.id.move)
    TextView moveYoutube;

    @Bind(R.id.replyBtn)
    Button replyBtn;

    @Bind(R.id.replyLayout)
    public LinearLayout replyLayout;

    /**
     * True only when the post arrives serialized in the intent; show passes it on to
     * CommunityView.
     */
    private boolean isPreview = false;

    /**
     * Request codes given to PostJsonTask; response switches on them to tell a reply answer from a
     * detail fetch.
     */
    public static final int SEND_REPLY = 1;

    public static final int SEARCH_COMMUNITY = 3;

    CommunityVo communityVo;

    CommunityView communityView;

    CommunityReplyListView replyListView;
    YouTubePlayerFragment youtubeView;
    /**
     * Stays null until onInitializationSuccess; show checks it before cueing.
     */
    public YouTubePlayer player;
    private boolean isInitailzed = false;
    /**
     * Video id of the post shown last, shared by show, the player callback and the YouTube link's
     * click handler.
     */
    private String vodId = null;
    public LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_view);
        ButterKnife.bind(this);
        // Hidden until show finds a video id for the post.
        playerWrap.setVisibility(View.GONE);

        youtubeView = (YouTubePlayerFragment) getFragmentManager().findFragmentById(
                R.id.youtube_view);
        // Initialization finishes later, through onInitializationSuccess or
        // onInitializationFailure on this activity.
        youtubeView.initialize("YOUR_YOUTUBE_API_KEY", this);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("커뮤니티 보기");

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 키보드 input 영역 감추기
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        Intent intent = getIntent();
        // Created before showRequest and preview because preview can reach show and showReply at
        // once, and those use this view.
        replyListView = new CommunityReplyListView(this);
        // Both calls run. With only communityId the post appears when the request returns, and
        // with only community it appears now. With both, the preview shows first and the fetched
        // detail redraws it. With neither, nothing is shown.
        showRequest(intent);
        preview(intent);
    }

    private void showRequest(Intent intent) {
        String communityId = intent.getStringExtra("communityId");

        // Without an id, no request starts and no progress dialog appears.
        if (communityId != null) {
            PostJsonTask pjt = new PostJsonTask(this, SEARCH_COMMUNITY);
            pjt.execute("back/communityDetail/" + communityId);

            // Closed in response, or earlier by onInitializationSuccess.
            showProgressDialog("Loading");
        }
    }

    private void preview(Intent intent) {
        communityVo = (CommunityVo) intent.getSerializableExtra("community");

        if (communityVo != null) {
            isPreview = true;

            show(communityVo);
        }
    }

    private void show(CommunityVo communityVo) {
        String title = communityVo.getTitle();
        vodId = communityVo.getVodId();

        // A null or blank title skips all display, replies included; a title of three spaces trims
        // to length 0, leaving the player hidden and the default action bar title in place.
        if (title != null && title.trim().length() != 0) {
            getSupportActionBar().setTitle(title);

            if (vodId != null) {
                playerWrap.setVisibility(View.VISIBLE);
                // A player that is ready already cues the video here, as onInitializationSuccess.
                if (player != null && !player.isPlaying()) {
                    player.cueVideo(vodId);
                }
            }
            channelTitle.setText(communityVo.getChannelTitle());
            // The click reads the vodId field when tapped, so it opens the video of the post shown
            // last.
            moveYoutube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://www.youtube.com/watch?v=" + vodId));
                    startActivity(browserIntent);
                }
            });

            // A new CommunityView is made on each show call, carrying the current preview flag.
            communityView = new CommunityView(this);
            communityView.setPreview(isPreview);

            // The post reaches CommunityView as a Serializable under the key community, inside
            // this Message's data bundle.
            Message uiMsg = new Message();

            Bundle uiBundle = new Bundle();
            uiBundle.putSerializable("community", communityVo);
            uiMsg.setData(uiBundle);

            communityView.sendMessage(uiMsg);

            showReply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any failure while loading the ad, such as findViewById returning null, is only printed,
        // so the screen-on flag below is still set.
        try {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON: 화면 켜짐 옵션
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        // release is tried when either flag is set; an exception from it is printed and back
        // navigation continues.
        if (isInitailzed || player != null) {
            try {
                player.release();
            } catch (Exception e) {

                e.printStackTrace();

            }
        }
        // The transition follows super.onBackPressed so it applies to this exit; finish is then
        // called as well.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

        finish();
    }

    // ------------- YouTube Listener -------------

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer,
            boolean wasRestored) {
        // Also closes a progress dialog opened by showRequest or by a reply refetch.
        dismissProgressDialog();

        player = youTubePlayer;
        isInitailzed = true;

        log.debug("onInitializationSuccess");
        log.debug("wasRestored " + wasRestored);

        // With no vodId yet nothing is cued here, and show cues it once a post with a video
        // arrives. A fresh player cues the video without starting it, while a restored one resumes
        // with play.
        if (vodId != null) {
            if (!wasRestored) {
                log.debug("vod is not null");

                if (!player.isPlaying()) {
                    player.cueVideo(vodId);
                }

            } else {
                if (!player.isPlaying()) {
                    player.play();
                }
            }
        }

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
            YouTubeInitializationResult errorReason) {
        // Recoverable errors get the library's dialog under RECOVERY_DIALOG_REQUEST; others get a
        // long toast built from R.string.error_player and the reason's text.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format(getString(R.string.error_player),
                    errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }

    }

    // ------------- End of YouTube -------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showReply() {
        // Clears replyLayout first, so each call starts from an empty container; with a null
        // communityVo or null replies it stays empty.
        replyLayout.removeAllViewsInLayout();

        if (communityVo != null && communityVo.getReplies() != null) {
            try {
                // The replies go to replyListView, and sendEmptyMessage(0) then asks it to handle
                // them; any exception is only printed.
                replyListView.setReplyArry(communityVo.getReplies());
                replyListView.sendEmptyMessage(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void response(int requestCode, String res) throws ExecutionException, InterruptedException {
        dismissProgressDialog();

        // gson is inherited from BaseActivity; parsing into a plain Map leaves nested objects as
        // maps.
        Map<String, Object> resMap = gson.fromJson(res, Map.class);

        try {
            // Passes only for a string code: a quoted "200" matches, while a bare 200 parses as
            // the Double 200.0 and falls to the message toast. A missing code throws and is caught
            // by the outer handler.
            if (resMap.get("code").equals("200")) {
                switch (requestCode) {
                    case SEND_REPLY:
                        replyText.setText("");
                        View view = this.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        // After a successful reply the post is fetched again by its id, so the new
                        // reply shows through show and showReply; this needs communityVo to be
                        // set.
                        PostJsonTask pjt = new PostJsonTask(this, SEARCH_COMMUNITY);
                        pjt.execute("back/communityDetail/" + communityVo.getCommunityId());

                        showProgressDialog("Loading");
                        break;

                    case SEARCH_COMMUNITY:
                        // data arrives as a nested Map, so it is written back to JSON and parsed
                        // again to get a typed CommunityVo.
                        communityVo = gson.fromJson(gson.toJson(resMap.get("data")), CommunityVo.class);
                        show(communityVo);
                        break;
                }

            } else {
                try {
                    // A non-200 answer shows the server's message; a missing message is caught
                    // here and no toast appears.
                    Toast.makeText(this, resMap.get("message").toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
