/*
 * Loads one video item from the server by category and id and shows it with its description, like
 * count and replies, taking those keys from intent extras or from a launch URI. Every server call
 * is a PostJsonTask tagged with a request code, and each result comes back into response(), which
 * branches on that code. SEARCH_VOD fills vod, picks the YouTube player or a web view and starts
 * READ_REPLY. SEND_REPLY clears the input and rereads replies, and VOD_LIKE updates the count. The
 * YouTube player initialises in parallel, so the vod and player fields are shared, and either
 * onInitializationSuccess or the SEARCH_VOD branch can cue the video, depending on which finds the
 * other already set.
 */
package com.wellefen.backtc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.gson.Gson;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.base.MainApplication;
import com.wellefen.backtc.common.BaseActivity;
import com.wellefen.backtc.common.Pref;
import com.wellefen.backtc.common.Utils;
import com.wellefen.backtc.dbvo.UserVo;
import com.wellefen.backtc.dbvo.YouTubeVo;
import com.wellefen.backtc.view.ReplyListView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity that is both the PostJsonTask callback for its own requests and the YouTube player
 * initialisation listener.
 */
public class PlayerViewActivity extends BaseActivity  implements PostJsonTask.Callback, YouTubePlayer.OnInitializedListener {
	    private final Logger log = LoggerFactory.getLogger(getClass());	    
	    /**
	     * Request codes handed to each PostJsonTask and returned as requesteCode in response();
	     * they must stay distinct for the branching there to work.
	     */
	    private final int SEND_REPLY=1;
	    private final int READ_REPLY=2;
	    private final int SEARCH_VOD=3;
	    private final int VOD_LIKE=4;
	    
	    /**
	     * Request code passed to getErrorDialog when player initialisation fails with a
	     * recoverable error.
	     */
	    private static final int RECOVERY_DIALOG_REQUEST = 1; 
	    private PostJsonTask pjt;
	    /**
	     * Stays null until a SEARCH_VOD response is parsed; the reply, like and share handlers
	     * check it before use.
	     */
	    public YouTubeVo vod;
	    private String category;
	    private String vodId;
	    private ReplyListView replyListView;
	    /**
	     * Last orientation reported to onConfigurationChanged.
	     */
	    private int orientation;
	    WebView webView;
	    // flag to lock reply button
	    private boolean replyLock = false;
	    private boolean isInitailzed = false;
	    /**
	     * Parses every response into a raw Map, and is also used to turn the nested "data" value
	     * into a YouTubeVo and to serialise vod for sharing.
	     */
	    Gson gson = new Gson();

	    public YouTubePlayer player;
	    public LayoutInflater inflater;
	    
	    Button replyBtn;
	    EditText replyText;
	    TextView likeCnt;
	    public TextView replyCnt;
	    ImageView likeIconBtn;
	    ImageView replyIconBtn;
	    YouTubePlayerFragment youtubeView;
	    RelativeLayout naverWebView;
	    WebView naverInnerView;	    
	    LinearLayout youtubeLayout;
	    public LinearLayout replyLayout;
	    public LinearLayout detail;
	    Toolbar toolbar;
	    protected Tracker mTracker;
	    private ProgressDialog progressDialog;
	    private LinearLayout menuBtn;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playerview);
		
		// 1.youtubeLayout: youtube와 네이버 동영상 중 등록된 동영상에 따라 즉, naverwebview와 youtubeview중 보여줄 레이아웃 부모 레이아웃
		// 2.naverWebView: 이미지를 누르면 intent를 이용해서 naver TV 주소를 연다.
		// 3.naverInnerView: 네이버 웹뷰 동영상을 위한 별도 공간 inner
        // 4.detail : youtubeLayout아래 눈에 보이는 좋아요~해설~댓글
        youtubeView=(YouTubePlayerFragment)getFragmentManager().findFragmentById(R.id.youtube_view);
        // Initialisation is asynchronous; its result arrives in onInitializationSuccess or
        // onInitializationFailure.
        youtubeView.initialize("YOUR_YOUTUBE_API_KEY", this); 
        youtubeLayout=(LinearLayout)findViewById(R.id.youtubeLayout);
        replyText=(EditText)findViewById(R.id.replyText);
        replyLayout=(LinearLayout)findViewById(R.id.replyLayout);
        webView=(WebView)findViewById(R.id.webview);
        naverWebView=(RelativeLayout)findViewById(R.id.naver_view);
        naverInnerView=(WebView)findViewById(R.id.naver_inner_view);
        detail=(LinearLayout)findViewById(R.id.detail);
        likeIconBtn=(ImageView)findViewById(R.id.like_icon_btn);
        replyIconBtn=(ImageView)findViewById(R.id.reply_icon_btn);
        likeCnt=(TextView)findViewById(R.id.like_count);
        replyCnt=(TextView)findViewById(R.id.reply_count);
        replyBtn=(Button)findViewById(R.id.replyBtn);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        // JavaScript and a WebChromeClient are set up front so the page later loaded into
        // naverInnerView by response() can run scripts.
        naverInnerView.getSettings().setJavaScriptEnabled(true);
        naverInnerView.setWebChromeClient(new WebChromeClient());
        replyListView=new ReplyListView(this);
        // Below API 16 the window is made fullscreen through the window flag.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // 1. intent
        Intent launchIntent=this.getIntent();
        category=launchIntent.getStringExtra("category");
        vodId=launchIntent.getStringExtra("vod");
        // Extras win; only when category is missing or empty are both keys read from the launch
        // URI, where a target_url parameter replaces the URI first, so a URI whose target_url
        // holds "...?category=a&vod=b" gives category "a" and vodId "b".
        if (category==null || category.equals("")){
	        Uri uri=launchIntent.getData();
	        if (uri!=null){
	        	// from browser
		        if (uri.getQueryParameter("target_url")!=null) {
		        	// target_url이 있으면 그 주소의 파라미터를 사용한다.
		        	uri=Uri.parse((uri.getQueryParameter("target_url")));
		        }
		        category=uri.getQueryParameter("category");
		        vodId=uri.getQueryParameter("vod");		        	        	
	        }
        }
        // Both keys are needed to fetch the vod; otherwise DivisionActivity is started instead.
        if (category != null && vodId != null) {
	        showProgressDialog(Utils.getString(this, R.string.loading));
	        // 2. search vod
	        PostJsonTask pjt=new PostJsonTask(this,SEARCH_VOD);
	        // Path is built from both keys, so category "k" and vod "x1" request "/back/vod/k/x1".
	        pjt.execute("/back/vod/"+category+"/"+vodId);
	        inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			// Fades the detail area in from fully transparent.
			detail.setAlpha(0);        
			detail.animate().translationY(0).alpha(1);
	        replyBtn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Only a non-null UserVo from checkLogin lets the reply go out.
					UserVo uservo=UserVo.checkLogin(PlayerViewActivity.this);
					if (uservo!=null) {
						String text=replyText.getText().toString();						
						// replyLock blocks a second send until a response arrives. Empty text is
						// never sent, nor anything before the vod has loaded.
						if (text!=null && text.length()!=0 && !replyLock && vod!=null){
							// Set before the request is sent; response() clears it for every
							// result, so a failed send still unlocks the button.
							replyLock=true;
			    			// Request body for the reply: category, vod id, user id, reply text
			    			// and login type.
			    			Map<String,Object> reqMap=new HashMap<String,Object>();
			    			reqMap.put("category",category);
			    			reqMap.put("vodId",vod.getVodId());
			    			reqMap.put("userId",uservo.getId());
			    			reqMap.put("reply",text);
			    			reqMap.put("type",uservo.getLogInType());
			    			// send reply
			    			PostJsonTask pjt=new PostJsonTask(PlayerViewActivity.this, SEND_REPLY);
			    			pjt.setJson(reqMap);
			    			pjt.execute("/back/reply");
						}
					}
				}
			});
			// 1. 로그인하지 않은 상태에서 댓글 입력란에 포커스가 가면 로그인 화면으로 이동
			replyText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Gaining focus while not logged on opens LoginActivity, passing this class
					// name as callClass.
					if (Pref.isLogon()==false&&hasFocus){
				        Intent intent=new Intent(PlayerViewActivity.this, LoginActivity.class);
				        intent.putExtra("callClass", PlayerViewActivity.class.getName());
				        startActivity(intent);					
					}
				}
			});
			// 2. Like Button 누를시 
			likeIconBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserVo uservo=UserVo.checkLogin(PlayerViewActivity.this);
					if (uservo !=null && vod!=null) {
						// Like request; the progress dialog shown after execute is dismissed at
						// the top of response().
						PostJsonTask pjt=new PostJsonTask(PlayerViewActivity.this,VOD_LIKE);
						// sending like
						Map<String,Object> reqData=new HashMap<>();
						reqData.put("vodId", vod.getVodId());
						reqData.put("category", vod.getCategory());
						reqData.put("userId", uservo.getId());
						reqData.put("loginType", uservo.getLogInType());
						pjt.setJson(reqData);
						pjt.execute("back/like");
						showProgressDialog("Loading..");
					}
				}
			});
        } else {
        	// 4.go back to DivisionActivity
        	Intent intent=new Intent(this, DivisionActivity.class);
	        // CLEAR_TOP brings an existing DivisionActivity forward and drops activities above it.
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);    	        		
        }

    }	    
	@Override
	protected void onPause() {
		super.onPause();
        log.info("onPause");
        // Paired with the flag added at the end of onResume, so the screen is kept on only while
        // this activity is in front.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  			
	}
	@Override
	protected void onResume() {
		super.onResume();
        // The toolbar is set up again as the action bar on every resume.
        toolbar.setTitleTextColor(Color.WHITE);       
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A failure to find or load the ad only prints a stack trace and does not stop the resume.
        try {		        	
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e){
        	e.printStackTrace();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  	
	}
	/**
	 * Clears the shown replies and asks for the list again; the result is handled under
	 * READ_REPLY. Needs vod to be non-null for its id.
	 */
	public void showReply(){
    	// clear view
		replyLayout.removeAllViews();
		Map<String,Object> reqMap=new HashMap<String,Object>();
		reqMap.put("category",category);
		reqMap.put("vodId",vod.getVodId());
		// The app package name goes with the list request.
		reqMap.put("package",getPackageName());
		//send reread request
		PostJsonTask pjt=new PostJsonTask(PlayerViewActivity.this, READ_REPLY);
		pjt.setJson(reqMap);
		pjt.execute("/back/reply/list");			
	}
	    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		    // 1. super call
		    super.onConfigurationChanged(newConfig);
		    // 2. caching
		    orientation=newConfig.orientation;
		    log.info("onConfigurationChanged");
		    switch (orientation) {
			    case Configuration.ORIENTATION_LANDSCAPE:
			        break;
			    case Configuration.ORIENTATION_PORTRAIT:
			        break;
		    }			        
	}
	    
    /**
     * The dialog is created once and reused, with only its message replaced; any exception on show
     * is swallowed, so a show after the window is gone fails silently.
     */
    @Override
    public void showProgressDialog(CharSequence message) {
    	try {
	        if (progressDialog == null) {
	            progressDialog = new ProgressDialog(this);
	            progressDialog.setIndeterminate(true);
	        }
	
	        progressDialog.setMessage(message);
	        progressDialog.show();
    	} catch (Exception e){}
    }
    @Override
    public void dismissProgressDialog() {
    	// Safe to call before any dialog exists, since null is checked and exceptions are
    	// swallowed.
    	try {
	        if (progressDialog != null) {
	        	progressDialog.dismiss();
	        }
        } catch (Exception e){}
    }
 	@Override
	public void response(int requesteCode, String res) throws ExecutionException, InterruptedException {
    	replyLock=false;
		Map<String,Object> resMap=gson.fromJson(res, Map.class);
    	//dismiss progressDialog;
    	dismissProgressDialog();
		try {
    		// Compared against the string "200"; Gson reads a numeric JSON code into a Map as a
    		// Double, which never equals that string and so goes to the message toast.
    		if (resMap.get("code").equals("200")){
    			// 1.Request: SEND Reply
    			if (requesteCode==SEND_REPLY){
	    			// 1. reset text
	    			replyText.setText("");
	    			// 2. hide keyboard
	    			View view=this.getCurrentFocus();
	    			if (view!=null){
		    			InputMethodManager inputManager=(InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);    			
						// Hides the soft keyboard through the window token of whichever view has
						// focus.
						inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    			}
	    			// 3. refresh the reply
	    			showReply();
    			} else if (requesteCode==READ_REPLY){
    				// display read replies
    				Message uiMsg=new Message();
    				Bundle uiBundle=new Bundle();
    				uiBundle.putString("res", res);
    				uiMsg.setData(uiBundle);
    				replyListView.sendMessage(uiMsg);
    				// The reply icon gets its click handler only after a reply list has been read;
    				// before that, tapping it does nothing.
    				replyIconBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final ScrollView scrollView=(ScrollView)findViewById(R.id.scroller);
							Handler mainHandler=new Handler();
							// Posted to the main looper so focus is requested first; the scroll
							// target is replyLayout's top minus the reply button height, so a top
							// of 1200 and a height of 100 scrolls to y 1100.
							mainHandler.post(new Runnable() {
									public void run() {
										replyLayout.requestFocus();
										scrollView.smoothScrollTo(0, replyLayout.getTop()-replyBtn.getHeight());
									}
							});
						}
					});
    			} else if (requesteCode==SEARCH_VOD){
	    			// find the matching vod : 네트워크 상태에 따라서 null이 될 수 있다
	                vod=gson.fromJson(gson.toJson(resMap.get("data")),YouTubeVo.class);
	                if (vod==null) {
	                	Toast.makeText(this,"네트웍상태가 불안정합니다. 잠시후 다시 시작하여 주시기 바랍니다.", Toast.LENGTH_LONG).show();
	    				// Goes back two seconds after the toast, letting the message be read
	    				// first.
	    				new Handler().postDelayed(new Runnable() {
	    					@Override
	    					public void run() {
	    						onBackPressed();
	    					}
	    				}, 2000);
	                }
                	try {
		                // Null vod, null type or type "Y" takes the YouTube path, "N" takes the
		                // web path, and any other type leaves the layout visibility as it was.
		                if (vod==null || vod.getVodType()==null || vod.getVodType().equals("Y"))	{
		                	isInitailzed = false;
		                	// 1. naver web hide
		                	naverWebView.setVisibility(View.GONE);
		                	// 2. inner web hide
		                	naverInnerView.setVisibility(View.GONE);
		                	// 3. show Youtube
		                	youtubeLayout.setVisibility(View.VISIBLE);
		                	// A player that is ready already cues the vod here, as onInitializationSuccess.
		                	if (player!=null && !player.isPlaying()) {
		                		// Covers the case where the player initialised before the vod
		                		// arrived; cueVideo loads the video without starting it.
		                		player.cueVideo(vod.getVodId());
		                	}
		                } else if (vod.getVodType().equals("N")){
		                	youtubeLayout.setVisibility(View.GONE);
		                	// 1. Naver layout show,youtube hide
		                	// 1 : image load
		                	ImageView thumbnail=(ImageView)naverWebView.findViewById(R.id.thumnail);
		                	imageLoader.displayImage(vod.getThumbnail(), thumbnail);
		                	// Without a vod URL, tapping the thumbnail opens the external video
		                	// page for the vod id; with one, the URL plays inside naverInnerView.
		                	if (vod.getVodUrl()==null) {
		                		// 1 : onclickListener for imageView: open Naver TV
		                		naverWebView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://tvcast.naver.com/v/"+vod.getVodId()));
										// The browser is opened in a new task and kept out of the
										// history stack.
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);    
									}
								});
		                		// 2. show naverWeb, hide naverInnerView
		                		naverWebView.setVisibility(View.VISIBLE);			                	
		                		naverInnerView.setVisibility(View.GONE);
		                	} else {
			                	// show Naver inner movie
		                		naverInnerView.setVisibility(View.VISIBLE);
		                		naverInnerView.loadUrl(vod.getVodUrl());
		                		naverWebView.setVisibility(View.GONE);
		                	}			                	
		                }	  
		                // The vod comments are wrapped in an HTML page with a device-width
		                // viewport and loaded as UTF-8 data.
		                String html = "<html><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"+vod.getComments()+"</html>";
		                webView.loadData(html, "text/html; charset=utf-8", "UTF-8");
		                // 2. Set the search title (1)
		                getSupportActionBar().setTitle(vod.getTitle());
		                // 3. Set likes (1)
		                likeCnt.setText(String.valueOf(vod.getLikes()));
		                // 5. read the replies
		                showReply();

	                    // Analytics failures only print a stack trace, leaving the screen as
	                    // loaded.
	                    try {					        
					        // Obtain the shared Tracker instance.
					        MainApplication application = (MainApplication) getApplication();
					        mTracker = application.getDefaultTracker();
					        mTracker.setScreenName(getClass().getName());
					        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
					        // handling event
					        mTracker.send(new HitBuilders.EventBuilder()
					            .setCategory("Action")
					            .setAction("playerView")
					            .setLabel(vod.getTitle()).build());        	
		                } catch (Exception e){
		                	e.printStackTrace();
		                }
	                } catch (Exception e){}
    			} else if (requesteCode==VOD_LIKE){
	            // Gson parses JSON numbers in a Map as Double, hence the cast and truncation: 12.0
	            // shows as "12".
	            double like=(double)resMap.get("data");
	            likeCnt.setText(String.valueOf((int)like));
    			}
    		} else {
    			Toast.makeText(this,resMap.get("message").toString(), Toast.LENGTH_SHORT).show();
    		}
    	} catch (Exception e){
    		e.printStackTrace();
    		Toast.makeText(this, "네트웍상태가 불안정합니다. 잠시후 다시 시작하여 주시기 바랍니다.", Toast.LENGTH_LONG).show();
    		// A failed like keeps the screen open; other failures leave it after two seconds.
    		if (requesteCode!=VOD_LIKE) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						onBackPressed();
					}
				}, 2000);    			
    		}
    	}
	}
 	@Override
 	public void onBackPressed() {
 		//release player
 		if (player!=null){
 			try {
 				player.release();
 			} catch (Exception e){
 				e.printStackTrace();
 			}
 		}

		try {
	 		super.onBackPressed();
			// The slide-out transition is applied, then the activity is finished.
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			finish();	        
	 	} catch (Exception e){}
 	}
	@Override
	protected void onDestroy() {
		// The player is released here too, so this also covers exits that bypass onBackPressed; a
		// repeat release only prints a stack trace.
		super.onDestroy();
 		//release player
 		if (player!=null){
 			try {
 				player.release();
 			} catch (Exception e){
 				e.printStackTrace();
 			}
 		}
	}
	// Youtube onInitialized listeners
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// Closes the shared progress dialog, whichever of this and the SEARCH_VOD response comes
		// first.
		dismissProgressDialog();
		isInitailzed = true;
        this.player=player;
        // The player can finish initialising before or after SEARCH_VOD returns. If vod is still
        // null here, nothing is cued until it arrives.
        YouTubeVo vod=this.vod;
        try {
	        if (vod!=null) {
	        	// A fresh player only cues the video, while a restored one resumes playing; an
	        	// IllegalStateException from the player is ignored.
	        	if(!wasRestored)  {
	        		log.debug("vod is not null");
	        		if (!player.isPlaying()){
		            	player.cueVideo(this.vod.getVodId());
	        		}
	        	} else {
	        		if (!player.isPlaying())
	        			player.play();
	        	}
	        }
        } catch (IllegalStateException e){
        	
        }
	}
	    @Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
	        // Recoverable errors show the library's dialog with RECOVERY_DIALOG_REQUEST; others
	        // show the error_player text formatted with the reason.
	        if (errorReason.isUserRecoverableError()) {
	            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
	        } else {
	            String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());
	            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
	        }
	}
	
		@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			// Inflates the share menu into the action bar.
			getMenuInflater().inflate(R.menu.menu_share, menu);
			return true;
	}
	    //  update any Menu options before calling them:onPrepareOptionsMenu(Menu)
		@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	        log.info("onPrepareOptionsMenu");
	        // The share item uses a custom action view, which does not trigger
	        // onOptionsItemSelected by itself, so its click is routed there by hand.
	        final MenuItem shareItem=menu.findItem(R.id.item_share);
	        shareItem.getActionView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onOptionsItemSelected(shareItem);
				}
			});	        
	        return true;
	}
		@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	        log.info("onOptionsItemSelected");
	        boolean ret=true;
			// Home goes back and so releases the player; share opens ShareDialogActivity with vod
			// as JSON plus the category; other items go to the superclass.
			switch (item.getItemId()) {
		        case android.R.id.home :
		        	onBackPressed();
		        	break;
		        // 4. 공유
		        case R.id.item_share:
		        	// Nothing is shared before the vod has loaded.
		        	if (vod==null) break;
		        	// 1. start Activity
		        	Intent intent=new Intent(PlayerViewActivity.this, ShareDialogActivity.class);
		        	// The vod goes to the share screen as JSON.
		        	intent.putExtra("vod", gson.toJson(vod));
		        	intent.putExtra("category", category);
		        	startActivity(intent);
		        	break;
		        default:
		        	ret=super.onOptionsItemSelected(item);
			}
			return ret;
	}
}
