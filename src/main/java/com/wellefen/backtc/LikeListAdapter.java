/*
 * Shows the user's liked videos as a two-column list, with two LikeVo items per row, fetched page
 * by page from "/back/likelist". The constructor and editMode post page 0. ListPager posts the
 * next page once scrolling passes the halfway point, gated by lock and hasNext. response appends
 * the parsed items and redraws. In edit mode a click toggles an item in removeList, which getView
 * reads to draw the check marks; otherwise a click opens PlayerViewActivity. Requests carry the
 * reload counter, so answers from before a reload are ignored.
 */
package com.wellefen.backtc;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.common.Pref;
import com.wellefen.backtc.dbvo.LikeVo;
import com.wellefen.backtc.dbvo.UserVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to show likes and delete
 */
public class LikeListAdapter extends BaseAdapter implements PostJsonTask.Callback {

    private final Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * All loaded items in server order; adapter row n shows indices 2n and 2n+1.
     */
    private ArrayList<LikeVo> resultList = new ArrayList<>();
    /**
     * Items checked for deletion in edit mode; lookups and removal use LikeVo equality through
     * contains and remove.
     */
    private ArrayList<LikeVo> removeList = new ArrayList<>();

    private LayoutInflater inflater;
    private int resource;
    /**
     * True from the moment a next-page request is sent until its current-generation answer
     * arrives, so repeated onScroll calls in between send nothing.
     */
    private boolean lock = false;
    private ListView listView;
    /**
     * Cleared once a page comes back empty, which stops any further paging until the list reloads.
     */
    private boolean hasNext = true;
    private LikeListActivity likeListActivity;
    /**
     * pageNo is the last page requested and count is the page size in items, always 20 here.
     */
    private int pageNo, count;

    UserVo userVo;

    private boolean isEditMode;

    /**
     * Request code of the current list. editMode raises it, so pages asked for before a reload
     * are dropped when they answer.
     */
    private int reload;

    public LikeListAdapter(LikeListActivity activity, ListView listView, int resource) {
        resultList.clear();
        // reload is still 0 here, so this first page is tagged with the initial request code.
        PostJsonTask task = new PostJsonTask(this, reload);
        pageNo = 0;
        count = 20;
        Map<String, Object> map = new HashMap<>();
        // The user read here is kept in userVo and reused by ListPager for every later page.
        userVo = UserVo.fromJson(Pref.getUserInfo());
        map.put("userId", userVo.getId());
        map.put("loginType", userVo.getLogInType());
        map.put("pageNo", pageNo);
        map.put("count", count);

        task.setJson(map);
        task.execute("/back/likelist");

        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.listView = listView;
        this.listView.setOnScrollListener(new ListPager());
        this.likeListActivity = activity;
    }

    /**
     * This method set list in edit mode.
     *
     * @param isEditMode
     */
    public void editMode(boolean isEditMode) {
        // Reloads from page 0. The old items and checks are dropped at once, so the grid is empty
        // until the first page returns.
        resultList.clear();
        removeList.clear();
        notifyDataSetChanged();
        this.isEditMode = isEditMode;
        // reload is raised before the task is built so pending pages carry an older code; e.g.
        // page 2 sent under code 0 is dropped once this page 0 goes out under code 1.
        PostJsonTask task = new PostJsonTask(this, ++reload);
        pageNo = 0;
        // Reset so paging resumes even if an earlier page had come back empty.
        hasNext = true;
        count = 20;
        Map<String, Object> map = new HashMap<>();
        userVo = UserVo.fromJson(Pref.getUserInfo());
        map.put("userId", userVo.getId());
        map.put("loginType", userVo.getLogInType());
        map.put("pageNo", pageNo);
        map.put("count", count);

        task.setJson(map);
        task.execute("/back/likelist");
        this.listView.setOnScrollListener(new ListPager());
    }

    public ArrayList<LikeVo> getRemoveList() {
        return removeList;
    }

    /**
     * Attached to each item's RelativeLayout, whose tag holds that item's LikeVo.
     */
    public class VodImageEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            log.info("clicked");
            if (isEditMode) {
                // The check image is found by its tag string, and getView sets it to exactly one
                // of the two, so only one branch runs; the swapped tag makes the next click take
                // the other branch.
                View checkFalse = v.findViewWithTag("checkFalse");
                View checkTrue = v.findViewWithTag("checkTrue");

                if (checkFalse != null) {
                    checkFalse.setBackgroundResource(R.drawable.edit_checkbox_on);
                    checkFalse.setTag("checkTrue");
                    removeList.add((LikeVo) v.getTag());
                }

                if (checkTrue != null) {
                    checkTrue.setBackgroundResource(R.drawable.edit_checkbox_off);
                    checkTrue.setTag("checkFalse");
                    removeList.remove((LikeVo) v.getTag());
                }
            } else {
                // Outside edit mode, the clicked item's id and category are passed to the player
                // screen.
                LikeVo vod = (LikeVo) v.getTag();
                Intent intent = new Intent(likeListActivity, PlayerViewActivity.class);
                if (vod != null) {
                    intent.putExtra("vod", vod.getVodId());
                    intent.putExtra("category", vod.getCategory());

                    log.info("---------------------------------------");
                    log.info(String.valueOf(intent.getExtras()));
                    log.info(vod.getVodId());
                    log.info(vod.getCategory());
                    log.info("---------------------------------------");

                    likeListActivity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Returns the row's pair as a list; on an odd last row the second get throws and is caught,
     * e.g. 5 items, position 2 reads index 4, then fails on 5, giving a one-item list.
     */
    public Object getItem(int position) {
        int positionA = position * 2;
        int positionB = positionA + 1;

        ArrayList<LikeVo> result = new ArrayList<>();

        try {
            result.add(resultList.get(positionA));
            result.add(resultList.get(positionB));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows, not items: ceil(size / 2), so 5 items give 3 rows and an empty list gives 0.
     */
    public int getCount() {
        double size = this.resultList.size();
        size /= 2.0D;
        return (int) Math.ceil(size);
    }

    /**
     * This method returns a view to show on list
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated on every call. Check marks are set
        // from removeList each time.
        FrameLayout inView = (FrameLayout) this.inflater.inflate(this.resource, null);

        try {
            //Left Item
            RelativeLayout leftRl = (RelativeLayout) inView.findViewById(R.id.menua);
            ImageView leftImage = (ImageView) inView.findViewById(R.id.imagea);
            ImageView leftEdit = (ImageView) inView.findViewById(R.id.edita);
            TextView leftSubTitle = (TextView) inView.findViewById(R.id.subtitlea);

            // Left item of the row is always at an even index.
            LikeVo leftVo = resultList.get(2 * position);
            likeListActivity.imageLoader.displayImage(leftVo.getThumbnail(), leftImage);

            leftSubTitle.setText(leftVo.getTitle());

            leftRl.setTag(leftVo);
            leftRl.setOnClickListener(new VodImageEvent());

            //수정여부 부분 입니다.
            leftEdit.setTag(removeList.contains(leftVo) ? "checkTrue" : "checkFalse");
            // These tag strings are the ones VodImageEvent searches for, so the tag and the
            // drawable must stay in step.
            leftEdit.setBackgroundResource(removeList.contains(leftVo) ? R.drawable.edit_checkbox_on : R.drawable.edit_checkbox_off);
            // The check icon is shown only in edit mode, matching the branch VodImageEvent takes
            // on click.
            if (isEditMode) {
                leftEdit.setVisibility(View.VISIBLE);
            } else {
                leftEdit.setVisibility(View.GONE);
            }

            //Right Item
            RelativeLayout rightRl = (RelativeLayout) inView.findViewById(R.id.menub);
            ImageView rightImage = (ImageView) inView.findViewById(R.id.imageb);
            ImageView rightEdit = (ImageView) inView.findViewById(R.id.editb);
            TextView rightSubTitle = (TextView) inView.findViewById(R.id.subtitleb);

            // On an odd last row this index is past the end; the catch below returns the row with
            // the left half filled and the right half as inflated.
            LikeVo rightVo = resultList.get(2 * position + 1);
            likeListActivity.imageLoader.displayImage(rightVo.getThumbnail(), rightImage);

            rightSubTitle.setText(rightVo.getTitle());

            rightRl.setTag(rightVo);
            rightRl.setOnClickListener(new VodImageEvent());

            //수정여부 부분 입니다.
            rightEdit.setTag(removeList.contains(rightVo) ? "checkTrue" : "checkFalse");
            rightEdit.setBackgroundResource(removeList.contains(rightVo) ? R.drawable.edit_checkbox_on : R.drawable.edit_checkbox_off);
            if (isEditMode) {
                rightEdit.setVisibility(View.VISIBLE);
            } else {
                rightEdit.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return inView;
    }

    /**
     * This method is for pagination in list
     */
    public class ListPager implements AbsListView.OnScrollListener {

        public void onScrollStateChanged(AbsListView v, int state) {

        }

        public void onScroll(AbsListView v, int first, int visible, int total) {
            // total is the adapter row count, each row holding two items, so a 20-item page adds
            // 10 rows.
            if (total != 0 && !lock && hasNext) {
                // e.g. 20 rows with the first visible row at 11 gives 0.55, which is over 0.5, so
                // the next page is requested.
                double scrolledFraction = (double) first / total;
                if (scrolledFraction > 0.5D) {
                    PostJsonTask task = new PostJsonTask(LikeListAdapter.this, reload);
                    // Incremented before the answer arrives; response undoes it on failure.
                    pageNo++;
                    lock = true;

                    Map<String, Object> map = new HashMap<>();
                    map.put("userId", userVo.getId());
                    map.put("loginType", userVo.getLogInType());
                    map.put("pageNo", pageNo);
                    map.put("count", count);

                    task.setJson(map);
                    task.execute("/back/likelist");
                }
            }
        }
    }

    @Override
    public void response(int requestCode, String res) throws ExecutionException, InterruptedException {
        log.info("res : " + res);
        // Answers tagged with an older reload value belong to a list that editMode has already
        // cleared.
        if (requestCode != reload) {
            return;
        }
        Gson gson = new Gson();
        // The lock is released whatever the outcome. After a failed page, the next scroll asks for
        // the same page again.
        lock = false;

        // Gson turns JSON strings into String, so "code" matches only when the server sends it as
        // the string "200"; a numeric code would arrive as a Double. An empty or null body parses
        // to null and counts as a failure.
        HashMap<String, Object> resMap = gson.fromJson(res, HashMap.class);
        if (resMap != null && "200".equals(resMap.get("code"))) {
            ArrayList<Map<String, Object>> likeVos = (ArrayList<Map<String, Object>>) resMap.get("data");
            log.info("likeVos.size() : " + likeVos.size());
            if (likeVos.size() > 0) {
                for (int i = 0; i < likeVos.size(); i++) {
                    log.info(gson.toJson(likeVos.get(i)));
                    // Each entry is re-serialized and parsed again so it becomes a typed LikeVo.
                    LikeVo likeVo = gson.fromJson(gson.toJson(likeVos.get(i)), LikeVo.class);
                    resultList.add(likeVo);
                }
                notifyDataSetChanged();
            } else {
                // An empty page stops paging; pageNo is left on that empty page.
                hasNext = false;
            }
        } else {
            pageNo--;
        }
    }

}
