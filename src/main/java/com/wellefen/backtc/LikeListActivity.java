/*
 * Shows the user's liked list through LikeListAdapter and lets entries be removed in two steps
 * from one menu item. The first press switches the adapter into edit mode; the second posts the
 * checked vod ids to /back/disLike. The server reply arrives in response, which leaves edit mode
 * on success. The edit item is captured when the menu is prepared, and the user record used in the
 * request is read at creation.
 */
package com.wellefen.backtc;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.common.BaseActivity;
import com.wellefen.backtc.dbvo.UserVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LikeListActivity extends BaseActivity implements PostJsonTask.Callback{

	private final Logger log = LoggerFactory.getLogger(this.getClass());
	LikeListAdapter likeListAdapter;
	@Bind(R.id.vodlist) ListView listView;
	@Bind(R.id.toolbar) Toolbar toolbar;
	UserVo userVo;
	/**
	 * Set in onPrepareOptionsMenu; response and the edit handler retitle it, so they rely on the
	 * menu having been prepared first.
	 */
	MenuItem edit;
	/**
	 * True between the first and second press of the edit item, and passed on to the adapter
	 * through editMode.
	 */
	private boolean isEditable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.likelist);
		ButterKnife.bind(this);

		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("맛있겠다 찜 목록");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		likeListAdapter = new LikeListAdapter(this, listView, R.layout.like_list);
		listView.setAdapter(likeListAdapter);
		
		// Read once here and used for the user id and login type sent with a removal.
		userVo = UserVo.checkLogin(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void response(int requestCode, String res) throws ExecutionException, InterruptedException {
		// Closes the progress dialog opened with the request before the reply is parsed;
		// requestCode goes unchecked because this screen sends only one kind of request.
		dismissProgressDialog();
		Gson gson = new Gson();
    	HashMap map = gson.fromJson(res, HashMap.class);
        try {
            // A reply whose code is not "200", or that has no code, shows the same error toast and
            // leaves edit mode on.
            if (map.get("code").equals("200")) {
            	isEditable = false;
    			edit.setTitle("편집");
    			likeListAdapter.editMode(isEditable);
            } else {
                Toast.makeText(this, "서버 시스템 오류. 잠시 후 다시 진행하여 주시기 바랍니다.", Toast.LENGTH_LONG).show();
            }
        } catch(Exception e) {
            Toast.makeText(this, "서버 시스템 오류. 잠시 후 다시 진행하여 주시기 바랍니다.", Toast.LENGTH_LONG).show();
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_like, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		log.info("onPrepareOptionsMenu");
		edit = menu.findItem(R.id.edit); 
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		log.info("onOptionsItemSelected");
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.edit:
				if(!isEditable){
					isEditable = true;
					edit.setTitle("삭제");
					likeListAdapter.editMode(isEditable);
				}else{
					// With checked entries, their ids are sent with the user's id and login type;
					// with none, the press just leaves edit mode.
					if(likeListAdapter.getRemoveList().size() > 0){
						Map<String, Object> requestMap = new HashMap<>();
						requestMap.put("userId", userVo.getId());
						requestMap.put("loginType", userVo.getLogInType());
						ArrayList<String> vodIds = new ArrayList<>();
						for(int i =0; i<likeListAdapter.getRemoveList().size(); i++){
						    // Only the vod ids of the checked entries are sent.
						    vodIds.add(likeListAdapter.getRemoveList().get(i).getVodId());
						}
						requestMap.put("vodIds", vodIds);
						// No request code is given here, and response does not read one.
						PostJsonTask postJsonTask = new PostJsonTask(this);
						postJsonTask.setJson(requestMap);
						postJsonTask.execute("/back/disLike");
						showProgressDialog("Processing..");
					}else{
						isEditable = false;
		    			edit.setTitle("편집");
						likeListAdapter.editMode(isEditable);
					}
				}
				break;
			default:
				// Other items get the default handling; home and edit are reported handled.
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
}
