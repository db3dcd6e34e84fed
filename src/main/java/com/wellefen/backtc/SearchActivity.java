/*
 * Runs the search screen, which shows a numbered list of recommended keywords fetched from the
 * server and, after a search, the results held by a list adapter. onCreate binds the views, starts
 * a POST task whose reply comes back through response(), and places an editable search field in
 * the toolbar as a custom view. onResume attaches listeners to that field, so onCreate must
 * already have set search and searchAdapter. The recommendation panel, the no-data panel and the
 * result list are switched by visibility.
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
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.common.BaseActivity;
import com.wellefen.backtc.view.SearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchActivity extends BaseActivity implements PostJsonTask.Callback {
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * This field has no binding annotation because it sits inside the toolbar's custom view, and
     * onCreate looks it up after that view is set.
     */
    EditText search;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.searchList)
    public ListView searchList;
    @Bind(R.id.noData)
    public LinearLayout noData;
    @Bind(R.id.recommend)
    public LinearLayout recommend;
    @Bind(R.id.recommendView)
    public ScrollView recommendView;
    private LayoutInflater inflater;
    private SearchAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search);
        ButterKnife.bind(this);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout root = (LinearLayout) findViewById(R.id.rootLayout);
        root.requestFocus();

        // This activity is passed as the task's callback, and inflater is assigned above because
        // response() needs it to build the rows.
        PostJsonTask postJsonTask = new PostJsonTask(this);
        postJsonTask.execute("/back/recommend");

        searchAdapter = new SearchAdapter(this);
        searchList.setAdapter(searchAdapter);

        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setCustomView(R.layout.actionbar_search_text);
        // The field can only be found after setCustomView has inflated the custom layout into the
        // action bar.
        search = (EditText) ab.getCustomView().findViewById(R.id.searchText);

        ab.setHomeAsUpIndicator(R.drawable.back_btn);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button behaves like the back key, and other items go to the superclass.
        boolean result = false;
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are set again on every resume, each replacing the previous one. While the
        // field is empty, any key returns to the recommendation panel and still reaches the
        // field (returns false).
        search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                TextView text = (TextView) view;
                if(text.getText().length() == 0) {
                    recommendView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    searchList.setVisibility(View.GONE);
                }
                return false;
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is consumed; any other action returns false
                // and keeps its default handling.
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Runs the adapter search with the typed text, then hides the soft keyboard
                    // for this field.
                    if(textView.getText() != null) {
                        searchAdapter.search(textView.getText().toString());
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Repeats the search on resume when the field still holds text, so results show again
        // after returning to the screen.
        if(search.getText().length() > 0) {
            searchAdapter.search(search.getText().toString());
        }

    }

    @Override
    public void response(int requestCode, String res) throws ExecutionException, InterruptedException {
        log.info("res :" + res);
        Gson gson = new Gson();
        HashMap<String, Object> resMap = gson.fromJson(res, HashMap.class);
        if(resMap.get("code").equals("200")) {
            ArrayList<Map<String, Object>> recommendList = (ArrayList<Map<String, Object>>) resMap.get("data");

            // Each entry's "KEYWORD" value becomes one row. For a first entry with keyword "soup",
            // the label reads "1. soup" and the tag holds just "soup", so a click uses the keyword
            // without its number.
            if(recommendList.size() > 0) {
                for(int i = 0; i < recommendList.size(); i++) {
                    final Map<String, Object> recommendMap = recommendList.get(i);

                    LinearLayout recomendLinearLayout = (LinearLayout) inflater.inflate(R.layout.recommend_item, null);
                    TextView textView = (TextView) recomendLinearLayout.findViewById(R.id.searchText);
                    textView.setText((i+1)+". "+recommendMap.get("KEYWORD").toString());
                    textView.setTag(recommendMap.get("KEYWORD").toString());
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A click fills the field with the keyword, searches it and hides the
                            // keyboard, the same as pressing search.
                            search.setText(view.getTag().toString());
                            searchAdapter.search(view.getTag().toString());
                            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                        }
                    });

                    recommend.addView(recomendLinearLayout);
                }

            }
        }


    }
}
