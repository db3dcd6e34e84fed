/*
 * Builds the division screen's category list from a server reply posted to this Handler as a JSON
 * string under "res". handleMessage checks the reply's code, turns each entry of data into a
 * DivisionVo and, by its view type, adds a full-width main item, a bar item, or a tile row holding
 * one or two tiles. Every image gets a click listener that opens the player list for its category.
 * Items are appended to the container without clearing it first.
 */
package com.wellefen.backtc.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wellefen.backtc.DivisionActivity;
import com.wellefen.backtc.PlayerListActivity;
import com.wellefen.backtc.R;
import com.wellefen.backtc.dbvo.DivisionVo;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DivisionListView extends Handler {

    private final Logger log = LoggerFactory.getLogger(getClass());

    DivisionActivity divisionActivity;

    LinearLayout listView;

    public DivisionListView(DivisionActivity divisionActivity) {
        this.divisionActivity = divisionActivity;
        listView = (LinearLayout) divisionActivity.findViewById(R.id.division_list);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Gson gson = new Gson();

        String res = msg.getData().getString("res");
        // Gson returns null for a null or empty string, which gets the toast; a code other than
        // the string "200" is only logged.
        Map<String, Object> map = gson.fromJson(res, Map.class);

        if (map == null) {
            Toast.makeText(divisionActivity, "서버 시스템 오류", Toast.LENGTH_LONG).show();
        } else if (!map.get("code").equals("200")) {
            log.error("Server System Error");
        } else {

            ArrayList<Object> arrayList = (ArrayList<Object>) map.get("data");
            if(arrayList != null && arrayList.size() >0) {

                for (int i = 0; i < arrayList.size(); i++) {
                    // Entries from a raw Map come back as generic maps, so each is written back to
                    // JSON and read again as a DivisionVo.
                    DivisionVo divisionVo = gson.fromJson(gson.toJson(arrayList.get(i)), DivisionVo.class);

                    // View types other than "M", "T" and "B" add nothing.
                    if (divisionVo.getViewType().equals("M")) {
                        viewMainCategory(divisionVo);
                    } else if (divisionVo.getViewType().equals("T")) {

                        LinearLayout listItem = (LinearLayout) divisionActivity.inflater.inflate(R.layout.division_tile_item, null);
                        viewTileCategory(listItem, divisionVo, 0);

                        // check next item = tile
                        int idx = i;
                        DivisionVo nextDivisionVo = null;
                        // Two tiles share one row: when the next entry is also a tile it fills the
                        // second slot and i is advanced to skip it. For example, types T, T, T, M
                        // give a row of entries 0 and 1, a row of entry 2 alone, then main item 3.
                        try {
                            idx++;
                            // Past the end of the list get() throws; the empty catch then leaves
                            // the row with only its first tile.
                            nextDivisionVo = gson.fromJson(gson.toJson(arrayList.get(idx)), DivisionVo.class);
                            if (nextDivisionVo.getViewType().equals("T")) {
                                viewTileCategory(listItem, nextDivisionVo, 1);
                                i++;
                            }
                        } catch (Exception e) {
                        }

                        listView.addView(listItem);
                    } else if (divisionVo.getViewType().equals("B")) {
                        viewBarCategory(divisionVo);
                    }
                }

            }
        }

    }

    /**
     * Main and bar items differ only in their layout: both tag the image with its DivisionVo for
     * the click handler and the category layout with the category string.
     */
    private void viewMainCategory(DivisionVo divisionVo) {

        RelativeLayout listItem = (RelativeLayout) divisionActivity.inflater.inflate(R.layout.division_main_item, null);

        RelativeLayout eventLayout = (RelativeLayout)listItem.findViewById(R.id.category);
        ImageView image = (ImageView) listItem.findViewById(R.id.image);
        divisionActivity.imageLoader.displayImage(divisionVo.getImageUrl(), image);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        image.setTag(divisionVo);
        eventLayout.setTag(divisionVo.getCategory());
        image.setOnClickListener(new VodImageEvent());

        listView.addView(listItem);
    }

    private void viewBarCategory(DivisionVo divisionVo) {
        LinearLayout listItem = (LinearLayout) divisionActivity.inflater.inflate(R.layout.division_bar_item, null);

        RelativeLayout eventLayout = (RelativeLayout)listItem.findViewById(R.id.category);
        ImageView image = (ImageView) listItem.findViewById(R.id.image);
        divisionActivity.imageLoader.displayImage(divisionVo.getImageUrl(), image);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        image.setTag(divisionVo);
        eventLayout.setTag(divisionVo.getCategory());
        image.setOnClickListener(new VodImageEvent());

        listView.addView(listItem);
    }

    /**
     * idx 0 fills the views whose ids end in "a"; any other value fills those ending in "b".
     */
    private void viewTileCategory(LinearLayout listItem, DivisionVo divisionVo, int idx) {

        RelativeLayout eventLayout;
        ImageView image;

        if(idx == 0) {
            eventLayout = (RelativeLayout)listItem.findViewById(R.id.categorya);
            image = (ImageView) listItem.findViewById(R.id.imagea);
        } else {
            eventLayout = (RelativeLayout)listItem.findViewById(R.id.categoryb);
            image = (ImageView) listItem.findViewById(R.id.imageb);
        }

        divisionActivity.imageLoader.displayImage(divisionVo.getImageUrl(), image);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        image.setTag(divisionVo);
        eventLayout.setTag(divisionVo.getCategory());
        image.setOnClickListener(new VodImageEvent());

    }

    /**
     * Reads the DivisionVo from the clicked view's tag, so it works only on images tagged the way
     * the three builders above tag them.
     */
    public class VodImageEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(divisionActivity, PlayerListActivity.class);
            DivisionVo divisionVo = (DivisionVo) v.getTag();
            intent.putExtra("category", divisionVo.getCategory());
            intent.putExtra("name", divisionVo.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            divisionActivity.startActivity(intent);
        }
    }
}
