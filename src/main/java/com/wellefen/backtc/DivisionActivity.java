/*
 * Shows the category screen. On creation it fills a DivisionListView with the category list, taken
 * either from a JSON string passed in the launching intent or from a post to /back/categoryList.
 * It then posts to /back/newCnt to add count badges to matching category views. Both replies come
 * back through response, told apart by request code, so the new-count fetch always follows the
 * list. A custom-view drawer sits over the toolbar: the menu key opens it and back closes it
 * first. Otherwise back shows a rating prompt or an exit confirmation, and the search action opens
 * SearchActivity.
 */
package com.wellefen.backtc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.common.BaseActivity;
import com.wellefen.backtc.common.Pref;
import com.wellefen.backtc.view.DivisionListView;
import com.wellefen.backtc.view.MenuDrawer;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DivisionActivity extends BaseActivity implements PostJsonTask.Callback {

	private final Logger log = LoggerFactory.getLogger(this.getClass());
	public LayoutInflater inflater;
	DrawerBuilder drawerBuilder;
	public Drawer drawer;
	MenuDrawer menuDrawer;
	/**
	 * Request codes given to PostJsonTask and handed back to response, telling the category list
	 * (1) from the per-category new counts (2).
	 */
	private final int REQ_CATEGORY_LIST = 1, REQ_CATEGORY_NEW = 2;
	DivisionListView divisionListView;
	@Bind(R.id.scrollView) ScrollView scrollView;
	@Bind(R.id.toolbar) Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.division_new);
		ButterKnife.bind(this);
		
		// Created before any response can run, because response forwards the list data to it.
		divisionListView = new DivisionListView(this);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		PostJsonTask postJsonTask = new PostJsonTask(this,REQ_CATEGORY_LIST);
		// 액션바 타이틀 색상 흰색 변경
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setTitle(getString(R.string.app_name));
	
		// A list JSON already supplied by the caller skips the first network fetch; if handling it
		// throws, the list is fetched instead.
		String res = getIntent().getStringExtra("res");
		if (res!=null ){
			try {
				response(REQ_CATEGORY_LIST,res);
			} catch (Exception e) {
				e.printStackTrace();
				postJsonTask.execute("/back/categoryList");
			}
		}else{
			postJsonTask.execute("/back/categoryList");
		}
		// Built here because onResume, onKeyDown and onBackPressed all use drawer or menuDrawer.
		menuDrawer = new MenuDrawer(this);
		drawerBuilder = new DrawerBuilder();
		drawerBuilder.withToolbar(toolbar);
		drawerBuilder.withActivity(this);
		drawerBuilder.withCustomView(menuDrawer.getDrawerLayout());
		drawer = drawerBuilder.build();
		// Position -1 leaves no drawer item selected, and false keeps the selection from firing
		// the item click.
		drawer.setSelectionAtPosition(-1, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 오픈된 드로어 닫기
		if (drawer.isDrawerOpen()) {
			drawer.closeDrawer();
		}
		// Reruns menuDrawer.setLayout each time the screen comes back to the foreground.
		menuDrawer.setLayout();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 메뉴 버튼이 들어오면 드로어를 엽니다.
		boolean result = false;
		// The menu key is always reported handled and opens the drawer only when it is closed;
		// other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			result = true;
			if (!drawer.isDrawerOpen()) {
				drawer.openDrawer();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer. Otherwise a Pref.getExecCnt above 3 shows the rating
		// dialog, and any lower value asks whether to exit.
		if(drawer!=null && drawer.isDrawerOpen()){
			drawer.closeDrawer();
		}else if(Pref.getExecCnt() > 3){
			final Dialog dialog = new Dialog(DivisionActivity.this);
			dialog.setContentView(R.layout.score_dialog);
			dialog.setTitle("누구나 하는 요리");
			Button doScore = (Button)dialog.findViewById(R.id.doScore);
			doScore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens this app's store page through a market URI built from the package
					// name.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			});
			try{
				// Finds the platform dialog title view by name to recolor it; a failed lookup only
				// prints the trace and the dialog still shows.
				int textViewId = dialog.getContext().getResources().getIdentifier("android:id/title", null, null);
				TextView tv = (TextView) dialog.findViewById(textViewId);
				tv.setTextColor(Color.parseColor("#ffba3d"));
			}catch (Exception e){
				e.printStackTrace();
			}
			Button notSee = (Button)dialog.findViewById(R.id.notSee);
			notSee.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// -9999 puts the count far below the threshold of 3 checked above, so the
					// rating branch is not taken while it stays there.
					Pref.setExecCnt(-9999);
					dialog.dismiss();
					DivisionActivity.super.onBackPressed();
				}
			});
			Button close = (Button)dialog.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					DivisionActivity.super.onBackPressed();
				}
			});
			dialog.show();
			// Records an analytics event each time the rating dialog is shown, whichever button is
			// pressed later.
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("doScore").build());
		}else{
			showCloseDialog();
		}
	}
	/**
	 * Yes finishes the activity; no has a null listener, so it only dismisses the dialog.
	 */
	private void showCloseDialog(){
		new AlertDialog.Builder(this)
				.setTitle("누구나 하는 요리")
				.setMessage("앱을 종료 하시겠습니까?")
				.setIcon(R.drawable.alert_icon)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
						DivisionActivity.super.onBackPressed();
					}
				})
				.setNegativeButton(android.R.string.no, null).show();
	}
	@Override
	public void response(int requestCode, String res) throws ExecutionException, InterruptedException {
		// The raw list JSON goes to divisionListView under the key "res" in a Message, and only
		// then does the new-count request start.
		if(REQ_CATEGORY_LIST == requestCode ){
			Message uiMsg = new Message();
			Bundle uiBundle = new Bundle();
			uiBundle.putString("res", res);
			uiMsg.setData(uiBundle);
			divisionListView.sendMessage(uiMsg);
			PostJsonTask postJsonTask = new PostJsonTask(this,REQ_CATEGORY_NEW);
			postJsonTask.execute("/back/newCnt");
		} else if(REQ_CATEGORY_NEW == requestCode){
			Gson gson = new Gson();
			// Gson decodes into plain maps, so code must be the JSON string "200" and each CNT
			// arrives as a Double.
			HashMap<String, Object> resMap = gson.fromJson(res, HashMap.class);
			
			if(resMap.get("code").equals("200")){
				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				ArrayList<Map<String, Object>> newCntList = (ArrayList<Map<String, Object>>) resMap.get("data");
				
				if(newCntList.size() > 0){
	 				for(int i=0; i<newCntList.size(); i++){
	 					Map<String, Object> newCntMap = newCntList.get(i);
	 					RelativeLayout categoryCntView = (RelativeLayout)inflater.inflate(R.layout.category_cnt, null);
						int cnt = 0;
						try{
							// Unboxes the Double, then narrows it, so 3.0 becomes 3; an entry with
							// a missing or non-numeric CNT is skipped.
							cnt = (int)(double)(newCntMap.get("CNT"));
						}catch (Exception e){
							e.printStackTrace();
							continue;
						}
						TextView categoryCntText = (TextView)categoryCntView.findViewById(R.id.categoryCnt);
	 					categoryCntText.setText(String.valueOf(cnt));
						RelativeLayout relativeLayout = null;
						try{
							// The badge goes into the view inside scrollView whose tag equals the
							// CATEGORY text; if no view has that tag or CATEGORY is missing, the
							// badge is dropped.
							relativeLayout = (RelativeLayout) scrollView.findViewWithTag(newCntMap.get("CATEGORY").toString());
							relativeLayout.addView(categoryCntView);
						}catch (Exception e){

						}
	 				}
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		log.info("onPrepareOptionsMenu");
		final MenuItem searchItem = menu.findItem(R.id.item_search);
		// The search item uses an action view, which takes its own clicks, so those clicks are
		// forwarded to onOptionsItemSelected to act like selecting the item.
		searchItem.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DivisionActivity.this.onOptionsItemSelected(searchItem);
			}
		});
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		log.info("onOptionsItemSelected");
		boolean result;
		switch (item.getItemId()) {
			case R.id.item_search:
				
				Intent intent = new Intent(this, SearchActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				result = true;
				break;
			// Item ids other than search fall back to the default handling.
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
