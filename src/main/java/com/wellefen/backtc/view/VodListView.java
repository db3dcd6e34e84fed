/*
 * Builds the player-list screen's paged video list and starts playback or like requests from it. A
 * server JSON page arrives as a Handler message. handleMessage adds one two-video row per pair of
 * entries to the activity's vodlist layout, badges new items and updates the activity's paging
 * fields. It then removes the loading bar and clears the activity's scrollLock flag. Thumbnail
 * taps open PlayerViewActivity, and LikeClickEvent posts a like and writes the returned count onto
 * the tapped button.
 */
package com.wellefen.backtc.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wellefen.backtc.PlayerListActivity;
import com.wellefen.backtc.PlayerViewActivity;
import com.wellefen.backtc.R;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.dbvo.YouTubeVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VodListView extends Handler {
    private final Logger log = LoggerFactory.getLogger(getClass());
    PlayerListActivity playerListActivity;
    int newIdx = 0;
    public VodListView(PlayerListActivity playerListActivity) {
        this.playerListActivity = playerListActivity;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Gson gson = new Gson();
        String res = msg.getData().getString("res");
        log.info("res : " + res);
        // Gson parses into an untyped map, so code must arrive as a JSON string to equal 200, and
        // numbers inside each item become Double before binding.
        Map<String, Object> map = gson.fromJson(res, Map.class);
        LinearLayout listView = (LinearLayout) playerListActivity.findViewById(R.id.vodlist);
        // A null map, which Gson returns for null or empty input, gets a user-facing error toast;
        // a non-200 code is only logged.
        if (map == null) {
            Toast.makeText(playerListActivity, "서버 시스템 오류", Toast.LENGTH_LONG).show();
        } else {
            if (!map.get("code").equals("200")) {
                log.error("Server System Error");
            } else {
                ArrayList<Object> arrayList = (ArrayList<Object>) map.get("data");

                if (arrayList != null && arrayList.size() > 0) {
                    log.debug("contents length : " + arrayList.size());
                    // Shared layout for the new badge: 93 by 51 pixels, offset 10 pixels from the
                    // top and left of its slot.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(93, 51);
                    params.setMargins(10, 10, 0, 0);
                    // each row shows two videos
                    for (int i = 0; i < arrayList.size(); i = i + 2) {
                        // Entries i and i+1 fill the left and right slots. With an odd count, the
                        // last row's second lookup throws and the catch skips the rest, so the row
                        // is added with only its left slot.
                        FrameLayout listItem = (FrameLayout) playerListActivity.inflater.inflate(R.layout.vod_list, null);
                        try {
                            // Thumbnails are scaled to the exact view size and cached on disk.
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).build();
                            YouTubeVo vod = gson.fromJson(gson.toJson(arrayList.get(i)), YouTubeVo.class);
                            ImageView image = (ImageView) listItem.findViewById(R.id.imagea);
                            TextView title = (TextView) listItem.findViewById(R.id.subtitlea);
                            playerListActivity.imageLoader.displayImage(vod.getThumbnail(), image, options);
                            image.setAdjustViewBounds(true);
                            image.setScaleType(ImageView.ScaleType.FIT_XY);
                            image.setTag(vod);
                            title.setText(vod.getTitle());
                            image.setOnClickListener(new VodImageEvent());

                            // An order of 0 adds the new_icon badge over that slot.
                            if (vod.getOrder() == 0) {
                                ImageView newImage = new ImageView(playerListActivity);
                                newImage.setLayoutParams(params);
                                newImage.setBackgroundResource(R.drawable.new_icon);
                                RelativeLayout menua = (RelativeLayout) listItem.findViewById(R.id.menua);
                                menua.addView(newImage);
                            }
                            YouTubeVo vod1 = gson.fromJson(gson.toJson(arrayList.get(i + 1)), YouTubeVo.class);
                            ImageView image1 = (ImageView) listItem.findViewById(R.id.imageb);
                            TextView title1 = (TextView) listItem.findViewById(R.id.subtitleb);
                            playerListActivity.imageLoader.displayImage(vod1.getThumbnail(), image1, options);
                            image1.setAdjustViewBounds(true);
                            image1.setScaleType(ImageView.ScaleType.FIT_XY);
                            image1.setTag(vod1);
                            title1.setText(vod1.getTitle());
                            image1.setOnClickListener(new VodImageEvent());
                            if (vod1.getOrder() == 0) {
                                ImageView newImage = new ImageView(playerListActivity);
                                newImage.setLayoutParams(params);
                                newImage.setBackgroundResource(R.drawable.new_icon);
                                RelativeLayout menub = (RelativeLayout) listItem.findViewById(R.id.menub);
                                menub.addView(newImage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        listView.addView(listItem);
                    }
                    // A full page means more may follow. With count 20, for example, 20 entries
                    // set hasNext and advance pageNo, while 13 clear hasNext. An empty or missing
                    // data list leaves both unchanged.
                    if (arrayList.size() < playerListActivity.count) {
                        playerListActivity.hasNext = false;
                    } else {
                        playerListActivity.hasNext = true;
                        playerListActivity.pageNo++;
                    }
                }
            }
        }
        // Reached after the null-map, error and success paths, so the loading bar is removed and
        // scrollLock released whether or not rows were added.
        listView.removeView(listView.findViewById(R.id.loadingbar));
        playerListActivity.scrollLock = false;
    }


    public class VodImageEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            YouTubeVo vod = (YouTubeVo) v.getTag();
            Intent intent = new Intent(playerListActivity, PlayerViewActivity.class);
            if (vod != null) {
                intent.putExtra("vod", vod.getVodId());
                // The category passed on is the activity's current one, not a field of the tapped
                // item.
                intent.putExtra("category", playerListActivity.category);
                playerListActivity.startActivity(intent);
            }
        }
    }

    /**
     * Like-button handler bound to one video id. It keeps the clicked button so the response can
     * update that button.
     */
    public class LikeClickEvent implements View.OnClickListener, PostJsonTask.Callback {
        private String vodId;
        private Button button;

        public LikeClickEvent(String vodId) {
            this.vodId = vodId;
        }

        @Override
        public void onClick(View v) {
            button = (Button) v;
            PostJsonTask pjt = new PostJsonTask(this);
            Map<String, Object> reqMap = new HashMap<>();
            reqMap.put("vodId", vodId);
            // The body holds only vodId and is set on the task before it is posted to back/like,
            // with this handler as callback.
            pjt.setJson(reqMap);
            pjt.execute("back/like");
        }

        @Override
        public void response(int requesteCode, String res) throws ExecutionException, InterruptedException {
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(res, Map.class);
            if (map.get("code").equals("200")) {
                try {
                    // The count arrives as a JSON number, which Gson's untyped map gives as
                    // Double, so it is parsed and truncated; for example, 12.0 becomes 12. Missing
                    // or non-numeric data is caught and the button keeps its text.
                    int likes = (int) Double.parseDouble(map.get("data").toString());
                    button.setText(String.valueOf(likes));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any non-200 code shows a fixed server-error toast.
                Toast.makeText(playerListActivity, "서버 시스템 오류입니다.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
