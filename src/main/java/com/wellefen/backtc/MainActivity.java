/*
 * Launch screen that requests the category list from "/back/categoryList", loads every category
 * image into Universal Image Loader's caches, and then opens DivisionActivity with the raw JSON
 * reply. onCreate starts the request and sets up the shared ImageLoader. response() either shows
 * an error and closes after one second, or starts one image load per category with a single
 * ImageLoading listener. That listener counts loads and opens the next screen when the count
 * reaches the total; an empty list opens it at once.
 */
package com.wellefen.backtc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.base.Constants;
import com.wellefen.backtc.dbvo.DivisionVo;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends Activity implements PostJsonTask.Callback {

	private final Logger log = LoggerFactory.getLogger(getClass());

	private ProgressBar progressBar;
	/**
	 * Created when the activity is instantiated, so its posts run on the main thread; ImageLoading
	 * uses it to move the progress bar from image-loader callbacks.
	 */
	private Handler handler = new Handler();
	public ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		Intent splashIntent = getIntent();
		boolean isFinish = splashIntent.getBooleanExtra("finish",false);

		// An intent extra "finish" set to true closes this screen straight away, with no request
		// and no image-loader setup.
		if (isFinish) {

			finish();

		}
		else {

			progressBar = (ProgressBar) findViewById(R.id.progressBar);

			PostJsonTask postJsonTask = new PostJsonTask(this);
			postJsonTask.execute("/back/categoryList");
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();

			imageLoader = ImageLoader.getInstance();
			// One loader thread, so category images load one at a time, with a weak-reference
			// memory cache, one cached size per image and at most 2000 files on disk. response()
			// uses imageLoader, so init must have run before the request's callback arrives.
			ImageLoaderConfiguration imgLoaderconfig = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).threadPoolSize(1).denyCacheImageMultipleSizesInMemory().threadPriority(Thread.NORM_PRIORITY).memoryCache(new WeakMemoryCache()).diskCacheFileCount(2000).build();
			imageLoader.init(imgLoaderconfig);
		}

	}

	@Override
	public void response(int requestCode, final String res) throws ExecutionException, InterruptedException {

		Gson gson = new Gson();

		// Gson reads JSON numbers into an untyped Map as Double, so the code check below passes
		// only when "code" is the string "200"; a numeric 200 takes the error branch.
		Map<String, Object> map = gson.fromJson(res, Map.class);

		if (map == null) {

			Toast.makeText(this, "서버 시스템 오류! 잠시후에 다시 실행하여 주십시오." ,Toast.LENGTH_LONG).show();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.finish();
				}
			},1000);

		}
		else if (!map.get("code").equals("200")) {

			log.error("Server System Error");

			Toast.makeText(this, map.get("message").toString() ,Toast.LENGTH_LONG).show();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.finish();
				}
			},1000);
		}
		else {

			ArrayList<Object> list = (ArrayList<Object>) map.get("data");

			// The total is the list size, or 0 for a missing list; with 0 no load starts, so the
			// listener's division by the total is never reached.
			ImageLoading imageLoading = new ImageLoading(list == null ? 0 : list.size(),res);

			if (list != null && list.size() > 0) {

				for (int seq=0; seq < list.size(); seq++) {

					// Each list entry comes back from Gson as a map, so it is serialized and
					// parsed again to get a typed DivisionVo with its image URL.
					DivisionVo vo = gson.fromJson(gson.toJson(list.get(seq)), DivisionVo.class);
					imageLoader.loadImage(vo.getImageUrl(),imageLoading);

				}
				// Home opens once the images have loaded (ImageLoading), not here as well.
				return;
			}

			progressBar.setProgress(100);

			Intent divisionIntent = new Intent(this, DivisionActivity.class);
			divisionIntent.putExtra("res",res);
			// Reached only for an empty or missing list; these flags clear the back stack, while
			// the image-loading path starts DivisionActivity with no flags.
			divisionIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(divisionIntent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);

			if (Constants.adMap != null) {
				// With no listener, this only pulls the ad image into the memory and disk caches
				// that the default options enable.
				imageLoader.loadImage(Constants.adMap.get("ad_image").toString(), null);
			}

			finish();
		}

	}

	/**
	 * Shared by all image loads of one response; nowCnt counts failures as well as successes, so a
	 * broken URL still lets the screen move on.
	 */
	private class ImageLoading extends SimpleImageLoadingListener {

		int totalCnt, nowCnt;
		String res;

		public ImageLoading(int totalCnt, String res) {
			super();
			this.totalCnt = totalCnt;
			this.res = res;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			setProgress();
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			setProgress();
		}

		private void setProgress() {

			nowCnt++;
			// Truncated percentage: with 3 images the bar goes 33, 66, 100.
			final int progressStatus = (int) ((double) nowCnt * 100.0/(double) totalCnt);

			log.info("progressStatus : " + progressStatus);

			handler.post(new Runnable() {
				@Override
				public void run() {
					progressBar.setProgress(progressStatus);
				}
			});

			// The last callback, success or failure, opens DivisionActivity with the stored
			// response and closes this screen.
			if (nowCnt >= totalCnt) {
				progressBar.setProgress(100);
				Intent divisionIntent = new Intent(MainActivity.this, DivisionActivity.class);
                divisionIntent.putExtra("res",res);
				startActivity(divisionIntent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				finish();
			}

		}

	}

}
