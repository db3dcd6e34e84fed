/*
 * Shows keyword search results as rows of two thumbnails and returns the tapped result to the
 * search activity. search clears the list and posts the keyword through a PostJsonTask to
 * /back/youtubesearch. response, called back by that task, parses the JSON reply with Gson,
 * appends its data entries to resultList and switches the activity between its empty and list
 * views. getCount and getView read resultList two entries per row, and each thumbnail carries a
 * map of its entry's fields as its tag, which a click sends back as the activity result.
 */
package com.wellefen.backtc.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellefen.backtc.R;
import com.wellefen.backtc.VodSearchActivity;
import com.wellefen.backtc.async.PostJsonTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VodSearchAdapter extends BaseAdapter
		                      implements PostJsonTask.Callback {

	private final Logger log =LoggerFactory.getLogger(getClass());
	private LayoutInflater        inflater;
	private ArrayList<Map<String,String>>         resultList = new ArrayList<Map<String,String>>();
	VodSearchActivity searchActivity;
	private String keyword;
	private int pageNo;
	private int count;
	private Gson gson = new Gson();
	private PostJsonTask postJsonTask;
	
	/**
	 * Reads the map that getView stored as the clicked view's tag, returns it under the "youtube"
	 * extra with RESULT_OK, then finishes the activity so the caller receives it.
	 */
	public class VodImageEvent implements View.OnClickListener {
    	@Override
    	public void onClick(View v) {
    		Intent intent = new Intent();
    		intent.putExtra("youtube", (Serializable)v.getTag());
    		VodSearchAdapter.this.searchActivity.setResult(Activity.RESULT_OK, intent);
	    	searchActivity.finish();
		}
	}	
	
	public VodSearchAdapter(VodSearchActivity searchActivity) {
       this.inflater = (LayoutInflater) searchActivity.getSystemService
    		        (Activity.LAYOUT_INFLATER_SERVICE);
       this.searchActivity=searchActivity;
	}

	/**
	 * A null or blank keyword is ignored and keeps the current results. Otherwise the list is
	 * cleared and an earlier request still running is cancelled, so the response only appends
	 * fresh results.
	 */
	public void search(String keyword) {
		if(keyword==null || keyword.trim().equals("")) {
			return;
		}
		pageNo=0;
		count=100;		
		resultList.clear();
		notifyDataSetChanged();
		this.keyword=keyword;
		Map<String,Object> paramMap = new HashMap<String,Object>();
    	paramMap.put("search",keyword);
    	if(postJsonTask!=null) postJsonTask.cancel(false);
    	postJsonTask =new PostJsonTask(this, paramMap);
		postJsonTask.execute(new String[]{"/back/youtubesearch"});
	}
	
	@Override
	public int getCount() {
		// Each row holds two results, so odd sizes round up: 5 results give ceil(2.5) = 3 rows,
		// the last with one entry, and an empty list gives 0.
		return (int)Math.ceil(resultList.size() / 2.0);
	}

	@Override
	public Object getItem(int position) {	
		// Row position maps to entries 2*position and 2*position+1; on the last row of an
		// odd-sized list the second get throws, is caught, and the returned list holds one map.
		int positiona = position*2;
		int positionb = position*2 + 1;
		
		ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();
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
		// A new row is inflated on every call and the recycled view argument is ignored, so tags
		// and listeners never carry over from another row.
		FrameLayout originalView = (FrameLayout)inflater.inflate(R.layout.vod_list, null);
		Map<String,String> tagMap = new HashMap<String,String>();
		try
		{	
			ImageView imagea = (ImageView) originalView.findViewById(R.id.imagea);
			TextView subtitlea = (TextView) originalView.findViewById(R.id.subtitlea);

			Map<String, String> youTubeMap = resultList.get(position*2);
			String id = youTubeMap.get("vod_id").toString();
			String title = youTubeMap.get("vod_title").toString();
			String thumbnail = youTubeMap.get("thumbnail").toString();
			String channelId=youTubeMap.get("channel_id");
			String channelName=youTubeMap.get("channel_title");
			
			// These keys are what the click handler hands back to the activity in the result
			// intent.
			tagMap.put("id",id);
			tagMap.put("title",title);
			tagMap.put("thumbnail",thumbnail);
			tagMap.put("channelId",channelId);
			tagMap.put("channelName",channelName);			
			this.searchActivity.imageLoader.displayImage(thumbnail,imagea);
			imagea.setTag(tagMap);
			imagea.setOnClickListener(new VodImageEvent());
			subtitlea.setText(title);

			ImageView imageb = (ImageView) originalView.findViewById(R.id.imageb);
			TextView subtitleb = (TextView) originalView.findViewById(R.id.subtitleb);

			// On the last row of an odd-sized list this get throws and the catch below ends
			// filling; the left half is already set, so the row still shows one result and the
			// right half keeps its layout defaults.
			Map<String, String> youTubeMap1 = resultList.get(position*2+1);
			id = youTubeMap1.get("vod_id").toString();
			title = youTubeMap1.get("vod_title").toString();
			thumbnail = youTubeMap1.get("thumbnail").toString();
			channelId=youTubeMap1.get("channel_id");
			channelName=youTubeMap1.get("channel_title");
			
			// the first image keeps its own tag map
			tagMap = new HashMap<String,String>();
			tagMap.put("id",id);
			tagMap.put("title",title);
			tagMap.put("thumbnail",thumbnail);
			tagMap.put("channelId",channelId);
			tagMap.put("channelName",channelName);
			this.searchActivity.imageLoader.displayImage(thumbnail,imageb);
			imageb.setTag(tagMap);
			imageb.setOnClickListener(new VodImageEvent());
			subtitleb.setText(title);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return originalView;
	}

	@Override
	public void response(int reqCode, String res) 
			     throws ExecutionException, InterruptedException {
		
		log.debug(res);
		// Parsed without a type token, so nested objects come back as generic maps and the data
		// array as a list.
		HashMap<String,Object> resMap=gson.fromJson(res,HashMap.class);
		// Only a code equal to the string "200" is handled; any other reply leaves the list and
		// both views unchanged.
		if(resMap.get("code").equals("200")) {
			ArrayList<Map<String,String>> youTubeVos = (ArrayList<Map<String, String>>) resMap.get("data");
			// Non-empty data is appended to the current results and the empty-state view is
			// hidden; empty data shows that view and hides the list.
			if(youTubeVos.size()>0) {
				searchActivity.noData.setVisibility(View.GONE);				
				searchActivity.searchList.setVisibility(View.VISIBLE);
				log.info("youTubeVos.size() :" + youTubeVos.size());
				for(int i=0;i< youTubeVos.size();i++) {
					final Map<String,String> youTubeMap = youTubeVos.get(i);
					resultList.add(youTubeMap);
				}
			} else {
				searchActivity.noData.setVisibility(View.VISIBLE);
				searchActivity.searchList.setVisibility(View.GONE);
			}
			notifyDataSetChanged();
		}
	}
}
