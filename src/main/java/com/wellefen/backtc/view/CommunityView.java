/*
 * Fills a community post screen from a Message carrying a CommunityVo under "community": the
 * author header, the like and reply counts, and one inflated body row per detail. Because the
 * class is a Handler, a sender posts that Message to it, and handleMessage does all the view work.
 * Outside preview mode, handleMessage also wires the like, reply, jump-to-reply and login-on-focus
 * listeners, binding them to the newest CommunityVo. A like goes through PostJsonTask and comes
 * back to response here, while a reply's answer is handed on to the activity.
 */
package com.wellefen.backtc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wellefen.backtc.CommunityViewActivity;
import com.wellefen.backtc.LoginActivity;
import com.wellefen.backtc.R;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.common.Pref;
import com.wellefen.backtc.dbvo.CommunityVo;
import com.wellefen.backtc.dbvo.UserVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommunityView extends Handler implements PostJsonTask.Callback {

    private final Logger log = LoggerFactory.getLogger(getClass());

    CommunityViewActivity communityViewActivity;

    LinearLayout listView;
    LayoutInflater inflater;

    ImageView likeIconBtn;
    LinearLayout replyBase;
    TextView likeCount;
    TextView replyCount;
    ImageView userImage;
    TextView userName;
    Button replyBtn;
    ImageView replyIconBtn;
    ScrollView scrollView;
    LinearLayout replyLayout;
    EditText replyText;

    /**
     * Set by a reply post and cleared when its answer arrives; until then further taps on the
     * reply button send nothing.
     */
    private boolean replyLock = false;

    /**
     * When true, handleMessage hides the whole like and reply footer and wires no listeners, so
     * setPreview must be called before the message arrives.
     */
    boolean isPreview;

    /**
     * Looks up every view once from the activity's current layout, so the activity must already
     * have its content view set; an id missing from that layout leaves its field null.
     */
    public CommunityView(CommunityViewActivity communityViewActivity) {

        likeIconBtn = (ImageView) communityViewActivity.findViewById(R.id.like_icon_btn);
        replyBase = (LinearLayout) communityViewActivity.findViewById(R.id.reply_base);
        likeCount = (TextView) communityViewActivity.findViewById(R.id.like_count);
        replyCount = (TextView) communityViewActivity.findViewById(R.id.reply_count);
        userImage = (ImageView) communityViewActivity.findViewById(R.id.user_image);
        userName = (TextView) communityViewActivity.findViewById(R.id.user_name);
        replyBtn = (Button) communityViewActivity.findViewById(R.id.replyBtn);
        replyIconBtn = (ImageView) communityViewActivity.findViewById(R.id.reply_icon_btn);
        scrollView = (ScrollView) communityViewActivity.findViewById(R.id.scroller);
        replyLayout = (LinearLayout) communityViewActivity.findViewById(R.id.replyLayout);
        replyText = (EditText) communityViewActivity.findViewById(R.id.replyText);

        this.communityViewActivity = communityViewActivity;

        listView = (LinearLayout) communityViewActivity.findViewById(R.id.item_layer);
        inflater = (LayoutInflater) communityViewActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // The message must carry a CommunityVo under "community"; without it communityVo is null
        // and the next line throws.
        CommunityVo communityVo = (CommunityVo) msg.getData().getSerializable("community");
        ArrayList<CommunityVo.Detail> detailList = communityVo.getDetails();

        if( isPreview ) {
            replyBase.setVisibility(View.GONE);
        } else {
            // 프로파일 이미지 및 이름 셋팅
            communityViewActivity.imageLoader.displayImage(communityVo.getUser().getProfileImage(), userImage);
            userName.setText(communityVo.getUser().getNickName());

            // 카운트 입력
            String likes = String.valueOf(communityVo.getLikes());
            // The reply count shown is the size of the replies list, so getReplies() must not
            // return null here.
            String replies = String.valueOf(communityVo.getReplies().size());
            likeCount.setText(likes);
            replyCount.setText(replies);

            // Runs on every non-preview message, so the listeners are replaced each time and act
            // on the latest CommunityVo.
            setButtonEvent(communityVo);
        }



        // 순차적으로 추가.
        if(detailList != null && detailList.size()>0) {

            // Old rows are cleared only when the new post has at least one detail; a null or empty
            // list leaves the previous rows on screen.
            listView.removeAllViewsInLayout();

            for(int i=0 ; i < detailList.size() ; i++){
                // community_view_item

                CommunityVo.Detail detail = detailList.get(i);

                // Inflated with a null parent, so the root's layout_* attributes from the XML are
                // dropped and the container's default params apply when it is added.
                LinearLayout listItem = (LinearLayout)inflater.inflate(R.layout.community_view_item, null);
                ImageView imageView = (ImageView)listItem.findViewById(R.id.image);
                TextView textView = (TextView)listItem.findViewById(R.id.text);

                // 이미지 URL 이랑 텍스트 입력
                String imageUrl = detail.getImage();
                String text = detail.getText();

                // A blank or whitespace-only URL or text hides its view instead of leaving an
                // empty slot, so a row may show an image, text, both or neither.
                if( imageUrl != null && imageUrl.trim().length() > 0 ) {
                    communityViewActivity.imageLoader.displayImage(imageUrl, imageView);
                } else {
                    imageView.setVisibility(View.GONE);
                }

                if( text != null && text.trim().length() > 0 ) {
                    textView.setText(text);
                } else {
                    textView.setVisibility(View.GONE);
                }

                listView.addView(listItem);
            }

        }

    }

    public void setButtonEvent(final CommunityVo communityVo) {


        // 좋아요 버튼
        likeIconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user from checkLogin ends the click with nothing sent.
                UserVo uservo = UserVo.checkLogin(communityViewActivity);
                if( uservo == null || communityVo == null) return;

                // Built with this object as the only callback and no request code, so the server's
                // answer lands in response() below, which reads it as a like result.
                PostJsonTask pjt = new PostJsonTask(CommunityView.this);
                Map<String, Object> reqData = new HashMap<String , Object>();
                reqData.put("community_id", communityVo.getCommunityId());
                reqData.put("user_id", uservo.getId());
                pjt.setJson(reqData);
                pjt.execute("back/likeCommunity");
                // The dialog opens after the request starts; response() is where it is dismissed.
                communityViewActivity.showProgressDialog("Loading..");
            }
        });

        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (communityVo == null) return;

                UserVo uservo = UserVo.checkLogin(communityViewActivity);
                if (uservo == null) return;

                String text = replyText.getText().toString();

                // Only an empty string is refused, so text made only of spaces is still sent.
                // While replyLock is set, taps are dropped without notice.
                if (text != null && text.length() != 0 && !replyLock) {

                    replyLock = true;
                    // posting
                    Map<String, Object> reqMap = new HashMap<String, Object>();
                    reqMap.put("userId", uservo.getId());
                    reqMap.put("reply", text);
                    reqMap.put("community_id", communityVo.getCommunityId());

                    // The answer clears the lock and goes on to the activity, so the reply result
                    // is handled outside response() below.
                    PostJsonTask postJsonTask = new PostJsonTask(new PostJsonTask.Callback() {
                        @Override
                        public void response(int requestCode, String res) throws ExecutionException, InterruptedException {
                            replyLock = false;
                            communityViewActivity.response(requestCode, res);
                        }
                    }, CommunityViewActivity.SEND_REPLY);
                    postJsonTask.setJson(reqMap);
                    postJsonTask.execute("/back/communityReply");

                }
            }
        });

        replyIconBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Created inside onClick on the UI thread, so the runnable runs on that thread
                // after the click handler returns.
                Handler handler = new Handler();

                Runnable runner = new Runnable() {
                    public void run() {

                        replyLayout.requestFocus();
                        // Leaves one reply-button height above the reply area; for example, a top
                        // of 1200 px and a button height of 100 px scroll to y 1100.
                        scrollView.smoothScrollTo(0, replyLayout.getTop() - replyBtn.getHeight());
                    }
                };
                handler.post(runner);

            }
        });


        replyText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focusing the reply box while logged out opens the login screen and passes this
                // activity's class name as "callClass".
                if( !Pref.isLogon() && hasFocus) {
                    Intent intent = new Intent(communityViewActivity, LoginActivity.class);
                    intent.putExtra("callClass", CommunityViewActivity.class.getName());
                    communityViewActivity.startActivity(intent);
                }
            }
        });

    }

    @Override
    public void response(int requestCode, String res) throws ExecutionException, InterruptedException {

        // Dismissed before parsing, so the dialog closes even when the body cannot be read.
        communityViewActivity.dismissProgressDialog();
        Gson gson = communityViewActivity.gson;

        // Parsed outside the try below, so an unreadable body is not caught here; Gson reads JSON
        // numbers in a raw Map as Double.
        Map<String, Object> resMap = gson.fromJson(res, Map.class);
        try {
            log.info("res :" + res);
            // The code is compared as the string "200". A missing code or message throws inside
            // the try and is only printed.
            if (resMap.get("code").equals("200")) {
                // data arrives as a Double such as 12.0; its text "12.0" is parsed as a float and
                // cast to int, so 12 is shown.
                int likeCnt = (int) Float.parseFloat(resMap.get("data").toString());
                likeCount.setText(String.valueOf(likeCnt));
            } else {
                Toast.makeText(communityViewActivity, resMap.get("message").toString(), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
