/*
 * Renders a video's reply list on the player screen and lets a reply's author, or the admin
 * nickname, delete it. A server JSON response arrives as a Handler message. handleMessage parses
 * it, updates the reply count and adds one inflated reply_item row per entry to the activity's
 * replyLayout. A row's delete menu calls deleteReply, which posts to the server with this object
 * as callback. response then either asks the activity to show replies and clears the current rows,
 * or toasts the server's message.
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
import com.wellefen.backtc.PlayerViewActivity;
import com.wellefen.backtc.R;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.common.Pref;
import com.wellefen.backtc.dbvo.ReplyVo;
import com.wellefen.backtc.dbvo.UserVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplyListView extends Handler implements PostJsonTask.Callback {
    private final Logger log = LoggerFactory.getLogger(getClass());
    private PlayerViewActivity playerViewActivity = null;
    private Gson gson;
    /**
     * Signed-in user, read once from preferences at construction. When it is null, no row gets a
     * delete menu, so deleteReply is never reached without a user.
     */
    private UserVo userVo;

    public ReplyListView(PlayerViewActivity playerViewActivity) {
        this.playerViewActivity = playerViewActivity;
        userVo = UserVo.fromJson(Pref.getUserInfo());
        gson = new Gson();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The response JSON is carried in the message bundle under the key res.
        String res = msg.getData().getString("res");
        Map<String, Object> resultMap;
        ArrayList<Map<String, Object>> replyArry;
        // Gson parses into an untyped map, so nested objects become maps and JSON numbers become
        // Double. That is why data is read below as a list of maps.
        resultMap = gson.fromJson(res, Map.class);
        replyArry = (ArrayList<Map<String, Object>>) resultMap.get("data");
        // The count label is the number of entries in this response; for example, 7 entries set it
        // to 7.
        playerViewActivity.replyCnt.setText(String.valueOf(replyArry.size()));
        for (Map<String, Object> replyMap : replyArry) {
            // Each map is turned back into JSON so Gson can bind it to ReplyVo's typed fields.
            final ReplyVo replyVo = gson.fromJson(gson.toJson(replyMap), ReplyVo.class);
            LinearLayout reply = (LinearLayout) playerViewActivity.inflater.inflate(R.layout.reply_item, null);
            // Type P rows show the user id as the name and get no image or delete menu. Every
            // other type shows the stored name and may get both.
            if (replyVo.getType().equals("P")) {
                ImageView replyImage = (ImageView) reply.findViewById(R.id.replyImage);
                TextView replyName = (TextView) reply.findViewById(R.id.replyName);
                TextView replyText = (TextView) reply.findViewById(R.id.reply);
                replyName.setText(replyVo.getUserId());
                replyText.setText(replyVo.getReply());
                playerViewActivity.replyLayout.addView(reply);
            } else {
                ImageView replyImage = (ImageView) reply.findViewById(R.id.replyImage);
                TextView replyName = (TextView) reply.findViewById(R.id.replyName);
                TextView replyText = (TextView) reply.findViewById(R.id.reply);
                replyName.setText(replyVo.getName());
                replyText.setText(replyVo.getReply());

                // the author of the reply or the admin nickname may delete it
                if (userVo != null && (userVo.getId().equals(replyVo.getUserId()) || userVo.getNickName().equals("관리자닉네임"))) {
                    final Toolbar toolbar = (Toolbar) reply.findViewById(R.id.toolbar);
                    // The reply id is kept on the toolbar tag and read back by the click listener,
                    // so each row's listener deletes its own reply.
                    toolbar.setTag(replyVo.getId());
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.inflateMenu(R.menu.menu_delete);
                    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                                                           @Override
                                                           public boolean onMenuItemClick(MenuItem item) {
                                                               boolean result = false;
                                                               // Only the delete item returns true, marking the
                                                               // click as consumed; any other item is reported as
                                                               // unhandled.
                                                               switch (item.getItemId()) {
                                                                   case R.id.delete:
                                                                       deleteReply(toolbar.getTag().toString());
                                                                       result = true;
                                                                       break;

                                                                   default:
                                                                       break;

                                                               }
                                                               return result;
                                                           }
                                                       }
                    );
                }

                log.info("----" + replyVo.getImage() + "----");
                // Only a non-empty image URL is loaded; otherwise the row keeps the layout's
                // default image.
                if (replyVo.getImage() != null && replyVo.getImage().length() > 0) {
                    playerViewActivity.imageLoader.displayImage(replyVo.getImage(), replyImage);
                }
                playerViewActivity.replyLayout.addView(reply);
            }
        }
    }

    private void deleteReply(String replyId) {
        Map<String, Object> reqMap = new HashMap<>();
        // The request body holds the reply id from the toolbar tag, the current user's id and a
        // delete flag set to Y. It is posted to back/deleteReply, with this object receiving the
        // result in response.
        reqMap.put("reply_id", replyId);
        reqMap.put("user_id", userVo.getId());
        reqMap.put("delete_yn", "Y");
        PostJsonTask pjt = new PostJsonTask(this, reqMap);
        pjt.execute("back/deleteReply");
    }

    @Override
    public void response(int requestCode, String res) throws ExecutionException, InterruptedException {
        try {
            Map<String, Object> resMap = gson.fromJson(res, Map.class);
            // The code is compared as a string, so it must arrive quoted. In Gson's untyped map a
            // bare 200 parses as Double 200.0 and takes the else branch. On success the activity
            // is asked to show replies, then the rows now in replyLayout are removed.
            if (resMap.get("code").equals("200")) {
                playerViewActivity.showReply();
                playerViewActivity.replyLayout.removeAllViewsInLayout();
            } else {
                Toast.makeText(playerViewActivity, resMap.get("message").toString(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure while parsing or reading the result, such as a missing code or message,
            // ends here with a fixed network-error toast instead of a crash.
            Toast.makeText(playerViewActivity, "네트웍상태가 불안정합니다. 잠시후 다시 시작하여 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
        }

    }
}
