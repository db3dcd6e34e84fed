/*
 * Lists the videos of one category, whose id and title come from the launching intent's "category"
 * and "name" extras. Pages are requested from "back/list/{category}/{pageNo}/{count}/ALL" through
 * PostJsonTask: once in onCreate, and again each time the scroll view reports the bottom. Each
 * reply is packed into a Message and handed to the VodListView created here. Bottom events are
 * ignored while scrollLock is set or hasNext is false. Back and the up arrow leave with a
 * slide-right animation, and the search item opens SearchActivity.
 */
package com.wellefen.backtc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.base.InteractiveScrollView;
import com.wellefen.backtc.common.BaseActivity;
import com.wellefen.backtc.view.VodListView;

import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerListActivity extends BaseActivity implements PostJsonTask.Callback, InteractiveScrollView.OnBottomReachedListener {

    private final Logger log = LoggerFactory.getLogger(getClass());

    LinearLayout listView;
    LinearLayout searchLayout;
    public LayoutInflater inflater;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    private VodListView vodListView;
    public String category;
    /**
     * pageNo, hasNext and scrollLock are public; this class sets pageNo only to 0 and scrollLock
     * only to true, so any later change to them has to come from outside this class.
     */
    public int pageNo;
    public boolean hasNext = true;
    /**
     * Page size sent in every request.
     */
    public int count = 10;
    private InteractiveScrollView interactiveScrollView;
    private PostJsonTask pjt;
    public boolean scrollLock;

    @Override
    public void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        setContentView(R.layout.playerlist);
        ButterKnife.bind(this);
        category = getIntent().getStringExtra("category");
        String catName = getIntent().getStringExtra("name");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(catName);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vodListView = new VodListView(this);
        pageNo = 0;
        interactiveScrollView = (InteractiveScrollView) findViewById(R.id.scroller);
        interactiveScrollView.setOnBottomReachedListener(this);
        pjt = new PostJsonTask(this);
        // First page request; for category "news" it posts "back/list/news/0/10/ALL".
        pjt.execute("back/list/" + category + "/" + pageNo + "/" + count + "/" + "ALL");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void response(int requesteCode, final String res) throws ExecutionException, InterruptedException {

        // Every reply dismisses the progress dialog, then goes to the list view as raw JSON under
        // the key "res".
        dismissProgressDialog();
        Message uiMsg = new Message();
        Bundle uiBundle = new Bundle();
        uiBundle.putString("res", res);
        uiMsg.setData(uiBundle);

        vodListView.sendMessage(uiMsg);

    }

    @Override
    public void onBottomReached() {

        // scrollLock is set before the request, so further bottom events during the load start no
        // second request.
        if (!scrollLock && hasNext) {

            scrollLock = true;

            try {
                listView = (LinearLayout) findViewById(R.id.vodlist);
                LinearLayout loadingBar = (LinearLayout) inflater.inflate(R.layout.loadingbar, null);
                // Spins the loading image 350 degrees around its centre every 700 ms, repeating
                // forever.
                RotateAnimation anim = new RotateAnimation(0, 350, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setDuration(700);
                loadingBar.findViewById(R.id.loadingimage).startAnimation(anim);
                // Any loading bar already in the list is removed first, so the new one takes its
                // place.
                listView.removeView(interactiveScrollView.findViewById(R.id.loadingbar));
                listView.addView(loadingBar);
                listView.scrollBy(0, loadingBar.getHeight());
                //한번더 리스트를 불러옴.
                pjt = new PostJsonTask(this);
                pjt.execute("back/list/" + category + "/" + pageNo + "/" + count + "/" + "ALL");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Sets the slide-right exit animation after the default back handling.
        overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main,menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        log.info("onPrepareOptionsMenu");

        final MenuItem searchItem = menu.findItem(R.id.item_search);

        // An item with an action view does not pass its clicks to onOptionsItemSelected by itself,
        // so this listener forwards them.
        searchItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(searchItem);
            }
        });

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        log.info("onOptionsItemSelected");

        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaves through onBackPressed, which finishes with the slide-right animation.
                onBackPressed();
                overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
                finish();
                break;
            case R.id.item_search:

                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;

    }


}
