/*
 * Runs a search screen whose query field sits in the toolbar as a custom action bar view. onCreate
 * binds the views, attaches a VodSearchAdapter to the result list and builds the toolbar. onResume
 * then installs the key and editor listeners and reruns any query still in the field. Pressing the
 * keyboard's search action hands the text to the adapter and hides the keyboard, while the
 * toolbar's up arrow acts as back.
 */
package com.wellefen.backtc;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellefen.backtc.common.BaseActivity;
import com.wellefen.backtc.view.VodSearchAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VodSearchActivity extends BaseActivity {
    @Bind(R.id.searchList)
    public ListView searchList;

    private final Logger log = LoggerFactory.getLogger(this.getClass());
    @Bind(R.id.noData)
    public LinearLayout noData;//검색 결과없을때 화면
    /**
     * Taken from the action bar's custom view in onCreate, so it is null until then.
     */
    EditText search;                                   /* 검색할 단어 */
    private VodSearchAdapter searchAdapter;
    private LayoutInflater inflater;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_vod);
        // Must follow setContentView so that the bound ids exist in the inflated layout.
        ButterKnife.bind(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout root = (LinearLayout) findViewById(R.id.rootLayout);
        root.requestFocus();
        searchAdapter = new VodSearchAdapter(this);
        searchList.setAdapter(searchAdapter);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // The custom view is set before getCustomView is read on the next line, and
        // setDisplayShowCustomEnabled below is what makes it visible.
        actionBar.setCustomView(R.layout.actionbar_search_text);
        search = (EditText) actionBar.getCustomView().findViewById(R.id.searchText);
        search.setText("");
        search.setHint("유튜브 제목으로 검색하여 주십시오.");
        actionBar.setHomeAsUpIndicator(R.drawable.back_btn);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Empty search text: hide the result list and the no-data view
        search.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handle = false;
                TextView et = (TextView) v;
                if (et.getText().length() == 0) {
                    noData.setVisibility(View.GONE);
                    searchList.setVisibility(View.GONE);
                    // The key is not consumed, so it still reaches the field.
                }


                return handle;
            }
        });

        /** 검색 - 엔터 입력시 이벤트**/
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handle = false;
                // Only the search action is consumed; other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // hide virtual keyboard : 검색 진행
                    if (textView.getText() != null) {
                        // The adapter receives the field's text as it stands, so an empty field
                        // sends an empty query.
                        searchAdapter.search(textView.getText().toString());
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Passing the field's window token closes the soft keyboard that was
                        // opened for it.
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    }
                    handle = true;
                }

                return handle;
            }
        });


        // When the screen resumes with text still in the field, that search is repeated so the
        // list matches the query shown.
        if (search.getText().length() > 0) {
            searchAdapter.search(search.getText().toString());
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handle = false;
        switch (item.getItemId()) {
            // The up arrow, drawn with back_btn in onCreate, reports this id and is handled like
            // the back key.
            case android.R.id.home:
                onBackPressed();
                handle = true;
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }
}
