/*
 * Backs the search screen's list, showing video results two per row and opening a tapped video.
 * search resets state and posts the keyword to the app server. On a 200 answer, its items are
 * appended and a GET query looks up the same keyword in a Google Fusion Tables table, whose rows
 * are appended after them. Both callbacks switch the activity's recommend, no-data and result
 * views, and getCount, getItem and getView all read the shared resultList. Tapping a thumbnail
 * opens PlayerViewActivity for server items or hands a table item's link to the system.
 */
package com.wellefen.backtc.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellefen.backtc.PlayerViewActivity;
import com.wellefen.backtc.R;
import com.wellefen.backtc.SearchActivity;
import com.wellefen.backtc.async.GetJsonTask;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.dbvo.YouTubeVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchAdapter extends BaseAdapter implements PostJsonTask.Callback, GetJsonTask.Callback {
    private final Logger log = LoggerFactory.getLogger(getClass());
    SearchActivity searchActivity;
    private LayoutInflater inflater;
    /**
     * Flat list of results in arrival order, server items first and then table rows; two
     * consecutive entries make one list row.
     */
    private ArrayList<YouTubeVo> resultList = new ArrayList<YouTubeVo>();
    private Gson gson = new Gson();
    private String keyword;
    private int pageNo;
    private int count;
    private PostJsonTask postJsonTask;
    private GetJsonTask getJsonTask;
    private String googleApiUrl = "https://www.googleapis.com/fusiontables/v2/query?key=YOUR_API_KEY";
    /**
     * Query template whose $keyword$ placeholder is filled in the first response callback. Around
     * it, the template holds URL-encoded quote and percent signs, giving a LIKE match on the
     * keyword anywhere in the keywords column.
     */
    private String googleApiWhere = "&sql=SELECT+*+FROM+1rbpWnv952Gse5v9kmq_FZ-AbyiOSGPZL78XacAL1+WHERE+keywords+LIKE+%27%25$keyword$%25%27";

    public SearchAdapter(SearchActivity searchActivity) {
        inflater = (LayoutInflater) searchActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.searchActivity = searchActivity;
    }

    public void search(String keyword) {
        // A null, empty or blank keyword is ignored and leaves the current results on screen.
        if (keyword == null || keyword.trim().equals("")) {
            return;
        }
        // Each search starts at page 0 with up to 100 items; nothing in this class advances
        // pageNo, so only the first page is requested.
        pageNo = 0;
        count = 100;
        resultList.clear();
        // Notifying right after clearing empties the visible list before the new request returns.
        notifyDataSetChanged();
        this.keyword = keyword;
        // Earlier tasks are cancelled before new ones start. Both callbacks append to resultList,
        // so a late result for the previous keyword would otherwise mix into the new list.
        if (postJsonTask != null) postJsonTask.cancel(false);
        if (getJsonTask != null) getJsonTask.cancel(false);
        postJsonTask = new PostJsonTask(this);
        // Uri.encode keeps the keyword to one path segment; for example, a/b becomes a%2Fb.
        postJsonTask.execute("/back/vodSearch/" + Uri.encode(keyword) + "/" + pageNo + "/" + count);
    }

    // each row shows two videos
    @Override
    public int getCount() {
        // Rounds up so an odd last item still gets a row; for example, 5 results give 3 rows.
        return (int) Math.ceil(resultList.size() / (double) 2);
    }

    @Override
    public Object getItem(int position) {
        ArrayList<YouTubeVo> result = new ArrayList<YouTubeVo>();
        // Row n covers flat indexes 2n and 2n+1. For the last row of an odd list the second get
        // throws, is caught, and a one-element list is returned.
        int positiona = position * 2;
        int positionb = positiona + 1;
        try {
            result.add(resultList.get(positiona));
            result.add(resultList.get(positionb));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the view passed in is not reused.
        FrameLayout originalView = (FrameLayout) inflater.inflate(R.layout.vod_list, null);
        try {
            ImageView imageView = (ImageView) originalView.findViewById(R.id.imagea);
            TextView title = (TextView) originalView.findViewById(R.id.subtitlea);
            YouTubeVo youTubeVo = resultList.get(position * 2);
            searchActivity.imageLoader.displayImage(youTubeVo.getThumbnail(), imageView);
            imageView.setTag(youTubeVo);
            title.setText(youTubeVo.getTitle());
            imageView.setOnClickListener(new VodImageEvent());

            ImageView imageView1 = (ImageView) originalView.findViewById(R.id.imageb);
            TextView title1 = (TextView) originalView.findViewById(R.id.subtitleb);
            // For the last row of an odd list this get throws, and the catch leaves the right half
            // of the row unfilled.
            YouTubeVo youTubeVo1 = resultList.get((position * 2) + 1);
            searchActivity.imageLoader.displayImage(youTubeVo1.getThumbnail(), imageView1);
            imageView1.setTag(youTubeVo1);
            title1.setText(youTubeVo1.getTitle());
            imageView1.setOnClickListener(new VodImageEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalView;
    }

    @Override
    public void response(int requestCode, String res) throws ExecutionException, InterruptedException {
        log.debug(res);
        HashMap<String, Object> resMap = gson.fromJson(res, HashMap.class);
        // The table query runs only after a 200 answer, even one with no items. Any other code
        // leaves the list and views as search left them.
        if (resMap.get("code").equals("200")) {
            ArrayList<Map<String, Object>> youTubeVos = (ArrayList<Map<String, Object>>) resMap.get("data");

            // Only a non-empty server result switches to the list here; an empty one leaves the
            // no-data decision to the table callback.
            if (youTubeVos.size() > 0) {
                searchActivity.recommendView.setVisibility(View.GONE);
                searchActivity.noData.setVisibility(View.GONE);
                searchActivity.searchList.setVisibility(View.VISIBLE);
                log.info("youTubeVos.size() :" + youTubeVos.size());
                for (int i = 0; i < youTubeVos.size(); i++) {
                    // Each map is serialised back to JSON and bound to YouTubeVo for typed fields.
                    YouTubeVo youTubeVo = gson.fromJson(gson.toJson(youTubeVos.get(i)), YouTubeVo.class);
                    resultList.add(youTubeVo);
                }
            }
            try {
                getJsonTask = new GetJsonTask(this);
                // The keyword sits in a quoted literal of the query, so its backslashes and quotes
                // are escaped with a backslash.
                String encodedKeyword = URLEncoder.encode(keyword.replace("\\", "\\\\").replace("'", "\\'"), "UTF-8");
                // URLEncoder turns spaces into plus signs and encodes the escapes; for example,
                // O'Neil becomes O\'Neil and then O%5C%27Neil.
                final String googleApiRequest = googleApiUrl + googleApiWhere.replace("$keyword$", encodedKeyword);
                getJsonTask.execute(googleApiRequest);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Shows the server items while the table query is still running.
            notifyDataSetChanged();

        }
    }

    @Override
    public void response(String res) throws ExecutionException, InterruptedException {
        log.debug("--------------");
        log.debug(res);
        log.debug("--------------");

        HashMap<String, Object> resMap = gson.fromJson(res, HashMap.class);
        // The table response lists its rows as arrays of column values.
        ArrayList<ArrayList<String>> rowsArray = (ArrayList<ArrayList<String>>) resMap.get("rows");
        if (rowsArray != null && rowsArray.size() > 0) {
            searchActivity.recommendView.setVisibility(View.GONE);
            searchActivity.noData.setVisibility(View.GONE);
            searchActivity.searchList.setVisibility(View.VISIBLE);
            for (int i = 0; i < rowsArray.size(); i++) {
                try {
                    ArrayList<String> row = rowsArray.get(i);
                    YouTubeVo youTubeVo = new YouTubeVo();
                    // Columns are read by position: 0 is the thumbnail, 1 the title and 3 the
                    // video link. A row that is too short or has a null cell is skipped by the
                    // catch. The search category marks these items for the click handler.
                    youTubeVo.setThumbnail(row.get(0).toString());
                    youTubeVo.setTitle(row.get(1).toString());
                    youTubeVo.setVodId(row.get(3).toString());
                    youTubeVo.setCategory("search");
                    resultList.add(youTubeVo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            notifyDataSetChanged();
        }
        // Runs after the table results: the no-data view appears only when neither source produced
        // any item.
        if (resultList.size() == 0) {
            searchActivity.recommendView.setVisibility(View.GONE);
            searchActivity.noData.setVisibility(View.VISIBLE);
            searchActivity.searchList.setVisibility(View.GONE);
        }
    }


    public class VodImageEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag holds the YouTubeVo set in getView; a view with no tag does nothing.
            YouTubeVo vod = (YouTubeVo) v.getTag();
            Intent intent = new Intent(searchActivity, PlayerViewActivity.class);
            if (vod != null) {
                // Table items hold a full link in vodId and are opened by whatever app handles
                // that URI, in a new task kept out of history. Server items go to
                // PlayerViewActivity with their id and category.
                if (vod.getCategory().equals("search")) {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(vod.getVodId()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_TASK);

                } else {
                    intent.putExtra("vod", vod.getVodId());
                    intent.putExtra("category", vod.getCategory());
                }
                searchActivity.startActivity(intent);
            }
        }
    }
}
