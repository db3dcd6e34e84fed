/*
 * Lists community posts in a two-column staggered grid under a toolbar with a back arrow, and
 * opens a write screen from a floating button. onCreate binds the views, sets up the action bar
 * and the button, then builds the list through loadList. The write screen is started for a result
 * tagged WRITE_ACTIVITY. When it returns, onActivityResult calls loadList again. Leaving by the
 * back key or the toolbar arrow goes through onBackPressed and its slide animation.
 */
package com.wellefen.backtc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellefen.backtc.common.BaseActivity;
import com.wellefen.backtc.dbvo.UserVo;
import com.wellefen.backtc.view.CommunityListAdapter;
import com.mikepenz.materialdrawer.Drawer;

public class CommunityActivity extends BaseActivity {

    /**
     * Request code that tags the write screen's result; onActivityResult matches on it.
     */
    private final int WRITE_ACTIVITY = 119;

    CommunityListAdapter communityListAdapter;
    private Drawer drawer;

    @Bind (R.id.toolbar)
    Toolbar toolbar;

    @Bind (R.id.write_button)
    FloatingActionButton write;

    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community);
        // Must run before the toolbar and button are touched below, since those fields stay null
        // until ButterKnife fills them.
        ButterKnife.bind(this);

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("커뮤니티");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkLogin returns null the click does nothing; only a non-null user opens
                // the write screen.
                UserVo uservo = UserVo.checkLogin(CommunityActivity.this);

                if(uservo != null) {
                    Intent intent = new Intent(CommunityActivity.this, CommunityWriteActivity.class);
                    startActivityForResult(intent, WRITE_ACTIVITY);
                }
            }
        });

        loadList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code, a cancel included, rebuilds the list, as long as the request came from
        // the write button.
        if(requestCode == WRITE_ACTIVITY) {
            loadList();
        }
    }

    public void loadList() {
        // Each call installs a fresh layout manager and a new CommunityListAdapter, which gets
        // both this activity and the RecyclerView, so the list is replaced rather than updated in
        // place.
        recyclerView.setHasFixedSize(true);
        // Two columns that scroll vertically, where items may differ in height.
        StaggeredGridLayoutManager gaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gaggeredGridLayoutManager);

        communityListAdapter = new CommunityListAdapter(this, recyclerView);
        recyclerView.setAdapter(communityListAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set right after super.onBackPressed so the slide animation applies to this activity's
        // exit.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed so it gets the same exit
            // animation.
            case android.R.id.home:
                onBackPressed();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
