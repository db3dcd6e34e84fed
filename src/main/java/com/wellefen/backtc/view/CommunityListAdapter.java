/*
 * Feeds a RecyclerView with community posts fetched page by page from the server, ten per request.
 * The constructor requests page 0 and installs a scroll listener that asks for the next page as
 * the user nears the end. response parses each item into a CommunityVo, appends it and notifies
 * one insert at a time. pageNo, isLoading and hasMore are shared by the listener, loadMoreItems
 * and response to keep a single page request in flight. Rows owned by the stored user get a delete
 * menu handled by MenuClickEvent, and tapping a row opens the post detail screen.
 */
package com.wellefen.backtc.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wellefen.backtc.CommunityViewActivity;
import com.wellefen.backtc.R;
import com.wellefen.backtc.async.PostJsonTask;
import com.wellefen.backtc.common.BaseActivity;
import com.wellefen.backtc.common.Pref;
import com.wellefen.backtc.dbvo.CommunityVo;
import com.wellefen.backtc.dbvo.UserVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommunityListAdapter extends RecyclerView.Adapter<CommunityListAdapter.CommunityViewHolder> implements PostJsonTask.Callback {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private List<CommunityVo> itemList = new ArrayList<>();
    private final Context context;
    private BaseActivity activity;
    private ImageLoader imageLoader;
    private Typeface awsomeFont;
    private PostJsonTask postJsonTask;
    private RecyclerView recyclerView;
    /**
     * Starts at 0. The scroll listener increments it before each later request.
     */
    private int pageNo = 0;
    private final int size = 10;
    /**
     * Request paths take the form "back/communityList/<pageNo>/<size>", so the third page is
     * "back/communityList/2/10".
     */
    private final String url = "back/communityList";
    /**
     * isLoading is set by loadMoreItems and cleared only after a non-empty page arrives. hasMore
     * turns false after an empty page, and from then on loadMoreItems sends nothing.
     */
    private boolean isLoading = false;
    private boolean hasMore = true;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * The stored user parsed from Pref. It is null when nothing is stored, and then no delete
     * menus are shown.
     */
    UserVo userVo;

    public CommunityListAdapter(BaseActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.context = activity;
        this.imageLoader = activity.imageLoader;
        this.awsomeFont = activity.awsomeFont();
        this.recyclerView = recyclerView;
        // The RecyclerView must already have a StaggeredGridLayoutManager set, or this cast
        // throws. The scroll listener reads this field.
        layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        loadMoreItems();
        recyclerView.setOnScrollListener(mRecyclerViewOnScrollListener);
        userVo = UserVo.fromJson(Pref.getUserInfo());
    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            // Returns one first-visible position per span. The loop leaves postion at the last
            // span's value, so [8, 9] gives 9, and an empty array leaves 0.
            int[] postions = layoutManager.findFirstVisibleItemPositions(null);
            int postion = 0;
            try {
                for (int i = 0; i < postions.length; i++) {
                    postion = postions[i];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With 20 items loaded, 6 attached children and postion 10, the sum is 16, which is at
            // least 20 - 5 = 15, so the next page is requested. isLoading blocks further
            // increments while a request is pending.
            if (!isLoading && (visibleItemCount + postion) >= totalItemCount - 5) {
                pageNo++;
                loadMoreItems();
            }
        }
    };

    public void loadMoreItems(){
        if(hasMore) {
            isLoading = true;
            postJsonTask = new PostJsonTask(this);
            // The body is a one-entry placeholder map. The paging values travel in the path.
            Map<String, String> dummyMap = new HashMap<>();
            dummyMap.put("dummy", "dummy");
            postJsonTask.setJson(dummyMap);
            postJsonTask.execute(url + "/" + pageNo + "/" + size);
        }
    }
    // Create new views (invoked by the layout manager)
    @Override
    public CommunityViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        // create a new view
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.community_list_item, null);

        CommunityViewHolder communityViewHolder = new CommunityViewHolder(layoutView);
        return communityViewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final CommunityViewHolder holder, final int position) {
        // Adapter positions index itemList directly, so every insert or removal must be notified
        // at the same index.
        CommunityVo communityVo = itemList.get(position);
        // The tag carries the post id, which the holder's onClick reads back.
        holder.itemView.setTag(communityVo.getCommunityId());
        holder.title.setText(communityVo.getTitle());
        holder.userName.setText(communityVo.getUser().getNickName());
        // The icon glyph string from resources renders as an icon because the holder sets
        // awsomeFont on this label.
        holder.likeCount.setText(context.getText(R.string.fa_thumbs_o_up) +"  "+communityVo.getLikes());
        log.info("communityVo.getView_count() :"+communityVo.getView_count());
        holder.viewCount.setText(context.getText(R.string.fa_eye) +"  "+communityVo.getView_count());
        imageLoader.displayImage(communityVo.getThumbnail(), holder.image);
        imageLoader.displayImage(communityVo.getUser().getProfileImage(), holder.userImage);
        // The toolbar is shown when the stored user's id equals the post creator or the nickname
        // equals a fixed literal. A new MenuClickEvent is set on every bind because holders are
        // recycled for other posts. INVISIBLE keeps the toolbar's space, so the row layout stays
        // the same.
        if(userVo != null && (userVo.getId().equals(communityVo.getCreateUser()) || userVo.getNickName().equals("관리자99#$"))){
            holder.toolbar.setVisibility(View.VISIBLE);
            holder.toolbar.setOnMenuItemClickListener(new MenuClickEvent(communityVo.getCommunityId()));
        }else{
            holder.toolbar.setVisibility(View.INVISIBLE);
        }
    }

    // Return the size of your dataSet (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void response(int requestCode, String res) throws ExecutionException, InterruptedException {
        Gson gson = activity.gson;
        // Gson's untyped parse turns JSON numbers into Double, so this check only passes when
        // "code" is the string "200". On a null or failed reply the raw text is logged, a long
        // toast is shown and onBackPressed leaves the screen.
        Map<String, Object> resMap = gson.fromJson(res, Map.class);
        if(resMap == null || !resMap.get("code").equals("200")){
            if(res != null) {
                log.error(res);
            }
            Toast.makeText(context, "서버 시스템 오류! 잠시후에 다시 실행하여 주십시오.", Toast.LENGTH_LONG).show();
            activity.onBackPressed();
        }else {
            // "data" is serialized back to JSON, parsed as a List, and each element is parsed
            // again into a CommunityVo. This turns Gson's untyped maps into typed objects.
            List<Map<String, Object>> dataList = gson.fromJson(gson.toJson(resMap.get("data")), List.class);
            // isLoading is not cleared on this path or on the error path, so the scroll listener
            // stops requesting pages after an empty one.
            if (dataList.size() == 0) {
                hasMore = false;
            } else {
                for (Map<String, Object> map : dataList) {
                    CommunityVo communityVo = gson.fromJson(gson.toJson(map), CommunityVo.class);
                    itemList.add(communityVo);
                    // Each item is notified at its new last index, so a list of 10 receives 10 new
                    // items at positions 10 through 19.
                    notifyItemInserted(itemList.size() - 1);
                }
                isLoading = false;
            }
        }
    }

    /**
     * Keeps the post id captured at bind time and acts as the callback for its own delete request.
     */
    class MenuClickEvent implements Toolbar.OnMenuItemClickListener, PostJsonTask.Callback{
        private int communityId;
        public MenuClickEvent(int communityId){
            this.communityId = communityId;
        }
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:
                    log.info("item delete");

                    // Sends the post id, the current user's id as create_user and delete_yn "Y" to
                    // "back/deleteCommunity". A progress dialog shows after the request starts,
                    // and response dismisses it first.
                    Map<String, Object> reqMap = new HashMap<>();
                    reqMap.put("community_id", communityId);
                    reqMap.put("create_user", userVo.getId());
                    reqMap.put("delete_yn", "Y");
                    PostJsonTask pjt = new PostJsonTask(this, reqMap);
                    pjt.execute("back/deleteCommunity");
                    activity.showProgressDialog("Loading..");
                    return true;
            }

            // Any other menu item is left unhandled.
            return false;
        }

        @Override
        public void response(int requestCode, String res) throws ExecutionException, InterruptedException {
            activity.dismissProgressDialog();
            Gson gson = activity.gson;
            Map<String, Object> resMap = gson.fromJson(res, Map.class);
            try {
                if (resMap.get("code").equals("200")) {
                    int removeIndex = -1;
                    // Scans the whole list and keeps the last matching index. Removing that item
                    // shifts the positions of the later items.
                    for( int i=0; i<itemList.size(); i++){
                        if(itemList.get(i).getCommunityId() == communityId){
                            removeIndex = i;
                        }
                    }
                    if( removeIndex != -1 ) itemList.remove(removeIndex);
                    notifyItemRemoved(removeIndex);
                } else {
                    Toast.makeText(context, resMap.get("message").toString(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Reached on any exception, such as a null reply giving a null map or a missing
                // code or message.
                Toast.makeText(context, "네트웍상태가 불안정합니다. 잠시후 다시 시작하여 주시기 바랍니다.", Toast.LENGTH_LONG).show();
            }
        }
    }



    /**
     * Looks up each child view once, gives the count labels the icon typeface and inflates the
     * delete menu once per holder. The whole row handles clicks.
     */
    public class CommunityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View itemView;
        public TextView title;
        public ImageView image;
        public ImageView userImage;
        public TextView userName;
        public TextView likeCount;
        public TextView viewCount;
        public Toolbar toolbar;

        public CommunityViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            itemView.setOnClickListener(this);
            title = (TextView)itemView.findViewById(R.id.title);
            image = (ImageView)itemView.findViewById(R.id.image);
            userImage = (ImageView)itemView.findViewById(R.id.user_image);
            userName = (TextView)itemView.findViewById(R.id.user_name);
            likeCount = (TextView)itemView.findViewById(R.id.like_count);
            viewCount = (TextView)itemView.findViewById(R.id.view_count);
            toolbar = (Toolbar) itemView.findViewById(R.id.toolbar);
            likeCount.setTypeface(awsomeFont);
            viewCount.setTypeface(awsomeFont);
            toolbar.inflateMenu(R.menu.menu_delete);
        }

        @Override
        public void onClick(View view) {
            // Get the community id stored on the clicked item.
            String communityId = view.getTag().toString();

            // Open the detail screen for this community post
            Intent communityViewIntent =
                    new Intent(context, CommunityViewActivity.class);

            communityViewIntent.putExtra("communityId", communityId);

            context.startActivity(communityViewIntent);
        }
    }

}
