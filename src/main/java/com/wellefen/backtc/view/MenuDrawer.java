/*
 * Builds the side menu's view and keeps it in step with the saved user. The constructor inflates
 * the drawer layout and looks up its views. setLayout then reads the saved user, fills the header,
 * sets each entry's click handling and shows or hides the update entry. For a logged-in user it
 * also asks the server for the like count, which response writes into the menu. The handlers keep
 * the user seen at that call, so setLayout has to run again after a login or logout.
 */
package com.wellefen.backtc.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.wellefen.backtc.CommunityActivity;
import com.wellefen.backtc.DivisionActivity;
import com.wellefen.backtc.LikeListActivity;
import com.wellefen.backtc.LoginActivity;
import com.wellefen.backtc.NoticeActivity;
import com.wellefen.backtc.ProfileActivity;
import com.wellefen.backtc.R;
import com.wellefen.backtc.SettingActivity;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.base.Constants;
import com.wellefen.backtc.common.Pref;
import com.wellefen.backtc.dbvo.UserVo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuDrawer implements PostJsonTask.Callback {

    private final Logger log = LoggerFactory.getLogger(getClass());
    public LayoutInflater inflater;

    RelativeLayout drawerLayout;
    LinearLayout community;
    LinearLayout updateBtn;
    LinearLayout likes;
    LinearLayout notice;
    LinearLayout follow;
    RelativeLayout login;
    TextView loginName;
    ImageView profileImage;

    /**
     * Owning activity, used to start screens, load images, supply the label font and close its
     * drawer.
     */
    private DivisionActivity baseActivity;

    LinearLayout settings;
    TextView settingText;
    TextView likeText;
    TextView followText;
    TextView communityText;
    TextView noticeText;
    TextView likeCnt;

    public MenuDrawer(DivisionActivity baseActivity) {
        this.baseActivity = baseActivity;
        init(this.baseActivity);
    }

    /**
     * Built once in the constructor, so every call returns the same view for the host to place in
     * its drawer.
     */
    public RelativeLayout getDrawerLayout() {
        return drawerLayout;
    }
    private void init(Context context) {


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        drawerLayout = (RelativeLayout) inflater.inflate(R.layout.drawer, null);

        ButterKnife.bind(drawerLayout);

        login = (RelativeLayout) drawerLayout.findViewById(R.id.login);
        loginName = (TextView) drawerLayout.findViewById(R.id.login_name);
        profileImage = (ImageView) drawerLayout.findViewById(R.id.profileImage);

        community = (LinearLayout) drawerLayout.findViewById(R.id.community);
        likes   = (LinearLayout) drawerLayout.findViewById(R.id.likes);
        settings = (LinearLayout) drawerLayout.findViewById(R.id.settings);
        notice = (LinearLayout) drawerLayout.findViewById(R.id.notice);
        follow = (LinearLayout) drawerLayout.findViewById(R.id.follow);

        communityText = (TextView)drawerLayout.findViewById(R.id.community_text);
        likeText      = (TextView)drawerLayout.findViewById(R.id.like_text);
        settingText   = (TextView)drawerLayout.findViewById(R.id.setting_text);
        noticeText    = (TextView)drawerLayout.findViewById(R.id.notice_text);
        followText    = (TextView)drawerLayout.findViewById(R.id.follow_text);

        // All five menu labels use the activity's awsomeFont() typeface.
        communityText.setTypeface(baseActivity.awsomeFont());
        likeText.setTypeface(baseActivity.awsomeFont());
        settingText.setTypeface(baseActivity.awsomeFont());
        noticeText.setTypeface(baseActivity.awsomeFont());
        followText.setTypeface(baseActivity.awsomeFont());

        updateBtn = (LinearLayout)drawerLayout.findViewById(R.id.updateBtn);
    }


    public void setLayout() {

        UserVo userVo = null;

        try {
            // A failed read of the saved user info is printed and treated as logged out.
            userVo = UserVo.fromJson(Pref.getUserInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(userVo != null) {


            profileImage.setVisibility(View.VISIBLE);

            // With a missing or empty image URL the image view stays visible, but nothing is
            // loaded into it.
            if(userVo.getProfileImage() != null && userVo.getProfileImage().length() > 0) {
                baseActivity.imageLoader.displayImage(userVo.getProfileImage(), profileImage);
            }

            loginName.setText(userVo.getNickName());
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(baseActivity, ProfileActivity.class);
                    baseActivity.startActivity(intent);

                    closeDrawer();
                }
            });

        } else {

            profileImage.setVisibility(View.GONE);
            // The logged-out header asks the user to log in, and tapping it opens the login
            // screen.
            loginName.setText("로그인 해 주세요");
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveLogin();
                }
            });
        }

        community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, CommunityActivity.class);
                baseActivity.startActivity(intent);
                closeDrawer();
            }
        });


        // Captured at this call, so the likes entry chooses between the liked list and the login
        // screen by the login state seen here.
        final UserVo finalUserVo = userVo;
        likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finalUserVo == null) {
                    moveLogin();
                } else {
                    Intent intent = new Intent(baseActivity, LikeListActivity.class);
                    baseActivity.startActivity(intent);
                    closeDrawer();
                }
            }
        });

        notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, NoticeActivity.class);
                baseActivity.startActivity(intent);
                closeDrawer();
            }
        });

        TextView updateText = (TextView)drawerLayout.findViewById(R.id.update);

        // Constants.isUpdatable decides whether the update entry shows; both labels include
        // Constants.versionName.
        if(Constants.isUpdatable) {
            updateText.setText("현재 버전 " + Constants.versionName);
            updateBtn.setVisibility(View.VISIBLE);
        } else {
            updateText.setText(Constants.versionName + " 최신 버전 입니다.");
            updateBtn.setVisibility(View.GONE);
        }

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, SettingActivity.class);
                baseActivity.startActivity(intent);
                closeDrawer();
            }
        });

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW on a market: URI opens this app's store page in the app that handles
                // that scheme.
                intent.setData(Uri.parse("market://details?id=com.wellefen.backtc"));//다운로드 URL
                baseActivity.startActivity(intent);
                closeDrawer();
            }
        });

        // Looked up before the request that fills it is sent, so the field is set by the time
        // response runs.
        likeCnt = (TextView) drawerLayout.findViewById(R.id.likeCnt);

        // The like count is requested only for a logged-in user. Otherwise the count goes back to
        // the layout's 0.
        if(userVo!=null) {
            PostJsonTask postJsonTask = new PostJsonTask(this);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userId", userVo.getId());
            // The user's id and login type are both sent so the server can find the count for that
            // account.
            map.put("loginType", userVo.getLogInType());
            postJsonTask.setJson(map);
            postJsonTask.execute("/back/likeCnt");
        } else {
            likeCnt.setText("0");
        }
    }

    private void moveLogin() {
        Intent intent = new Intent(baseActivity, LoginActivity.class);
        baseActivity.startActivity(intent);
        closeDrawer();
    }


    @Override
    public void response(int requestCode, String res) throws ExecutionException, InterruptedException {
        Gson gson = new Gson();
        Map<String, Object> resMap = gson.fromJson(res, Map.class);
        // A code other than the string "200" leaves the shown count unchanged.
        if(resMap.get("code").equals("200")){
            // Gson reads data into a Double, so a count of 7 arrives as 7.0 and is shown as 7
            // after the int cast.
            double like = (double)resMap.get("data");
            likeCnt.setText(String.valueOf((int)like));
        }
    }


    private void closeDrawer() {
        try {
            // Any exception here, for example before the activity's drawer exists, is swallowed so
            // the click handler does not fail.
            baseActivity.drawer.closeDrawer();
        }catch (Exception e) {
        }
    }
}
