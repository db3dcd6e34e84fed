/*
 * Shows the share options for one recipe video. The launching intent carries a category string and
 * the video as JSON, which is parsed into a YouTubeVo. Clicking the Facebook, KakaoTalk or other
 * option builds a share that links the category and the video id. onCreate also registers a
 * Facebook login callback that stores the access token when a result with the matching request
 * code comes back through onActivityResult. The progress dialog shown for a Facebook share is
 * dismissed in onResume and onActivityResult, when control returns here.
 */
package com.wellefen.backtc;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.kakao.kakaolink.AppActionBuilder;
import com.kakao.kakaolink.AppActionInfoBuilder;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;
import com.wellefen.backtc.common.BaseActivity;
import com.wellefen.backtc.dbvo.YouTubeVo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareDialogActivity extends BaseActivity {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private LinearLayout kakaotalk;
    private LinearLayout facebook;
    private LinearLayout other;
    private String category;
    private String vodJson;
    private YouTubeVo vod;
    private Intent launchIntent;

    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private AccessToken accessToken;
    /**
     * onActivityResult passes results with this request code to the Facebook callback manager and
     * only logs other codes.
     */
    private final int FACEBOOK_LOGIN = 64206;

    private Uri localUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share);
        kakaotalk = (LinearLayout) findViewById(R.id.kakao);
        facebook = (LinearLayout) findViewById(R.id.facebook);
        other = (LinearLayout) findViewById(R.id.other);

        // The Facebook SDK is initialized before the callback manager and login manager are
        // created below.
        FacebookSdk.sdkInitialize(this);

        launchIntent = getIntent();
        category = launchIntent.getStringExtra("category");
        vodJson = launchIntent.getStringExtra("vod");
        // The "vod" extra is a JSON string, kept in vodJson so onResume can parse it again.
        vod = new Gson().fromJson(vodJson, YouTubeVo.class);

        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(final FacebookException e) {
            }
        });

    }

    @Override
    protected void onResume() {
        // Dismissing here closes a progress dialog left open by a share that was started earlier.
        dismissProgressDialog();

        super.onResume();

        // Parses vod again from the same JSON, so each resume starts from the launch data.
        vod = new Gson().fromJson(vodJson, YouTubeVo.class);

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog("loading");
                // In the link content, the description is the video title and the link carries the
                // category and video id as query parameters. The image swaps "mqdefault" for
                // "hqdefault" in the thumbnail URL, so .../mqdefault.jpg becomes
                // .../hqdefault.jpg.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle("누구나 하는 요리 - 백주부 레시피")
                        .setContentDescription(vod.getTitle())
                        .setContentUrl(Uri.parse("https://fb.me/APP_LINK_ID?category="+category+"&vod="+vod.getVodId()))
                        .setImageUrl(Uri.parse(vod.getThumbnail().replace("mqdefault", "hqdefault")))
                        .build();
                ShareDialog.show(ShareDialogActivity.this, linkContent);
            }
        });

        kakaotalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The Kakao message holds the title, the thumbnail at 320 by 180, a web link
                    // and an app button, and all of them use the same category and vod query.
                    final KakaoLink kakaoLink = KakaoLink.getKakaoLink(ShareDialogActivity.this);
                    final KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder =
                            kakaoLink.createKakaoTalkLinkMessageBuilder();
                    kakaoTalkLinkMessageBuilder.addText(vod.getTitle());
                    kakaoTalkLinkMessageBuilder.addImage(vod.getThumbnail(), 320, 180);
                    kakaoTalkLinkMessageBuilder.addInWebLink("웹으로보기", "http://share.example/back.html?category="+category+"&vod="+vod.getVodId());
                    // The app button carries the query as the Android and iOS execute parameters,
                    // plus a market referrer for Android and the web page URL.
                    kakaoTalkLinkMessageBuilder.addAppButton("레시피 보기",
                            new AppActionBuilder()
                                    .addActionInfo(AppActionInfoBuilder
                                            .createAndroidActionInfoBuilder()
                                            .setExecuteParam("category="+category+"&vod="+vod.getVodId())
                                            .setMarketParam("referrer=kakaotalklink")
                                            .build())
                                    .addActionInfo(AppActionInfoBuilder
                                            .createiOSActionInfoBuilder()
                                            .setExecuteParam("category="+category+"&vod="+vod.getVodId())
                                            .build())
                                    .setUrl("http://share.example/back.html?category="+category+"&vod="+vod.getVodId())
                                    .build());
                    kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build(), ShareDialogActivity.this);
                } catch (KakaoParameterException e) {
                    e.printStackTrace();
                }
            }
        });

        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager pm = getPackageManager();
                // The base intent is an email-type send with a Play Store link as text and the
                // high-quality thumbnail URI as stream, and it becomes the chooser's main target.
                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, vod.getTitle());
                emailIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.koreadatasystem.backtc");
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(vod.getThumbnail().replace("mqdefault", "hqdefault")));
                emailIntent.setType("message/rfc822");

                Intent openInChooser = Intent.createChooser(emailIntent, "레시피를 공유하세요");

                // Every activity that accepts a plain-text send is queried, so the chooser can
                // also list those apps, each with an intent carrying the share page link.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
                List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
                for (int i = 0; i < resInfo.size(); i++) {
                    // Wrap each text share target in a LabeledIntent, skipping Facebook and Kakao
                    ResolveInfo ri = resInfo.get(i);
                    String packageName = ri.activityInfo.packageName;
                    Intent targetIntent = new Intent();
                    targetIntent.setAction(Intent.ACTION_SEND);
                    targetIntent.setComponent(new ComponentName(packageName,ri.activityInfo.name));
                    targetIntent.putExtra(Intent.EXTRA_SUBJECT, vod.getTitle());
                    targetIntent.putExtra(Intent.EXTRA_TEXT, "http://share.example/back.html?category="+category+"&vod="+vod.getVodId());
                    if (localUri != null) {
                        targetIntent.putExtra(Intent.EXTRA_STREAM, localUri);
                    }
                    // The match is case-sensitive, so a package name containing "Facebook" in
                    // capitals would still be listed.
                    if(!packageName.contains("facebook") && !packageName.contains("kakao")) {
                        intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));
                    }
                }
                // These are set as initial intents, which the chooser lists ahead of the targets
                // for the email-type intent.
                LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                startActivity(openInChooser);

            }
        });

    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Closes the progress dialog for any returning result; only the Facebook request code is
        // passed to callbackManager, which then calls the login callback registered in onCreate.
        super.onActivityResult(requestCode, resultCode, data);
        dismissProgressDialog();
        log.info("requestCode" + requestCode);
        log.info("resultCode" + resultCode);
        if (requestCode == FACEBOOK_LOGIN) {
            callbackManager.onActivityResult(requestCode, resultCode, data);

        }

    }
}
