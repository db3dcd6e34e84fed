/*
 * Builds the reply rows of a community post screen inside the replyLayout of the owning
 * CommunityViewActivity. setReplyArry must be called before a message reaches handleMessage, which
 * inflates one row per reply, fills name, text and profile image, and appends the row to the
 * layout. Rows owned by the stored user, or shown to a fixed nickname, get a delete menu that
 * calls deleteReply. On a success code, response clears the layout and asks the activity to show
 * replies again.
 */
package com.wellefen.backtc.view;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wellefen.backtc.CommunityViewActivity;
import com.wellefen.backtc.R;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.common.Pref;
import com.wellefen.backtc.dbvo.CommunityVo;
import com.wellefen.backtc.dbvo.UserVo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implicit no-argument Handler constructor binds to the Looper of the constructing thread, so
 * handleMessage builds views on that thread.
 */
public class CommunityReplyListView extends Handler implements PostJsonTask.Callback {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private List<CommunityVo.Reply> replyArry;
    private CommunityViewActivity communityViewActivity;
    private UserVo userVo;
    private Gson gson;

    public CommunityReplyListView(CommunityViewActivity communityViewActivity){
        this.communityViewActivity = communityViewActivity;
        // Null when no user is stored, and then no row gets a delete menu.
        userVo = UserVo.fromJson(Pref.getUserInfo());
        this.gson = new Gson();
    }
    public void setReplyArry(List<CommunityVo.Reply> replyArry) {
        this.replyArry = replyArry;
    }

    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        // replyArry must be set first. Each message appends one row per reply without removing
        // earlier rows, so handling two messages duplicates rows unless the layout is cleared
        // first, as response does.
        for( final CommunityVo.Reply replyVo : replyArry ){
            LinearLayout reply = (LinearLayout) communityViewActivity.inflater.inflate(R.layout.reply_item, null);
            ImageView replyImage = (ImageView)reply.findViewById(R.id.replyImage);
            TextView replyName = (TextView)reply.findViewById(R.id.replyName);
            TextView replyText = (TextView)reply.findViewById(R.id.reply);
            replyName.setText(replyVo.getNickName());
            replyText.setText(replyVo.getReply());
            if(userVo != null) {
                // This uses the same ownership rule as the post list: matching user id or the
                // fixed nickname literal.
                if(userVo.getId().equals(replyVo.getUserId()) || userVo.getNickName().equals("관리자99#$")){
                    final Toolbar toolbar = (Toolbar) reply.findViewById(R.id.toolbar);
                    // The tag holds the value from getCommmunityId, and it reaches deleteReply as
                    // a String.
                    toolbar.setTag(replyVo.getCommmunityId());
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.inflateMenu(R.menu.menu_delete);
                    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.delete:
                                    deleteReply(toolbar.getTag().toString());
                                    return true;
                            }
                            return false;
                        }
                    });
                }
            }
            // The image is loaded only when a URL exists. Otherwise replyImage keeps its layout
            // default.
            if(replyVo.getProfileImage() != null) {
                communityViewActivity.imageLoader.displayImage(replyVo.getProfileImage(), replyImage);
            }
            communityViewActivity.replyLayout.addView(reply);
        }
    }

    private void deleteReply(String replyId){
        // Only shows a short toast. The id argument is not used and no request is sent.
        Toast.makeText(communityViewActivity, "삭제 기능 준비 중입니다. 다음 업데이트를 기다려 주세요", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void response(int requestCode, String res) throws ExecutionException, InterruptedException {
                try {
                    // Success requires "code" to equal the string "200". It clears replyLayout and
                    // calls showReply so the rows are rebuilt. Any exception, such as from a null
                    // reply, shows the network toast.
                    Map<String, Object> resMap = gson.fromJson(res, Map.class);
                    if (resMap.get("code").equals("200")) {
                        communityViewActivity.replyLayout.removeAllViewsInLayout();
                        communityViewActivity.showReply();
                        //덧글 처리는 게시판을 다시 불러오는 걸로 처리한다.
                    } else {
                        Toast.makeText(communityViewActivity, resMap.get("message").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(communityViewActivity, "네트웍상태가 불안정합니다. 잠시후 다시 시작하여 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
                }
    }
}
