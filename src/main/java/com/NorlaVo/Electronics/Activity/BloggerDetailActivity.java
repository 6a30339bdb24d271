/*
 * Shows one blog post chosen by the "id" intent extra and lets the user like it or comment on it.
 * onCreate binds the views, then onRefresh requests the post, and every server reply comes back
 * through onCallBackResult, which branches on the request tag. The post reply fills bloggerDetail
 * and commentsBeanArrayList, draws the views and starts a timer that pages through the images. The
 * like and comment actions depend on that state, so their click handlers do nothing until the post
 * has loaded. currentPage and NUM_PAGES are static, so every instance of this screen shares them.
 */
package com.NorlaVo.Electronics.Activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.NorlaVo.Electronics.Adapter.BannerStringAdapter;
import com.NorlaVo.Electronics.Adapter.CommentAdapter;
import com.NorlaVo.Electronics.Model.BloggerDetail;
import com.NorlaVo.Electronics.Model.UserModel;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.utilities.URLS;
import com.NorlaVo.Electronics.view.MyButton;
import com.NorlaVo.Electronics.view.MyEditText;
import com.NorlaVo.Electronics.view.MyTextView;
import com.NorlaVo.Electronics.web.WebRequestOkHttp3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloggerDetailActivity extends BaseActivity implements View.OnClickListener {
    ViewPager pagerBlogger;
    MyTextView textTitle, textDate, textDescrption, textTool;
    MyEditText editComment;
    MyButton buttonAddComment;
    RecyclerView recyclerView;
    CommentAdapter commentAdapter;
    /**
     * Shared by all instances, so a newly opened post starts paging from the index the last one
     * reached; the wrap check in initIndicator brings it back into range.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    BloggerDetail bloggerDetail;
    ArrayList<BloggerDetail.CommentsBean> commentsBeanArrayList;
    ImageView imageFavourit;
    /**
     * The like state sent with the latest like request; the Like reply sets the stored flag to its
     * opposite.
     */
    boolean isLike;
    /**
     * Pages the image pager every 4 seconds; it is replaced on each reload and cancelled in
     * onDestroy.
     */
    Timer swipeTimer;
    Toolbar toolbar;
    RelativeLayout relativeLayout;
    CollapsingToolbarLayout ctl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blogger_detail);
        init();
        onRefresh();
    }


    private void init() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // English gets the ic_back_en arrow; every other language gets ic_back.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        setTitle("");
        pagerBlogger = findViewById(R.id.pager_blogger);
        textTitle = findViewById(R.id.text_title);
        textDate = findViewById(R.id.text_date);
        textDescrption = findViewById(R.id.text_descrption);
        editComment = findViewById(R.id.edit_comment);
        buttonAddComment = findViewById(R.id.btn_comment);
        recyclerView = findViewById(R.id.mrecycle);
        imageFavourit = findViewById(R.id.image_favourit);
        relativeLayout = findViewById(R.id.rel);
        ctl = findViewById(R.id.collapsing_toolbar);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        buttonAddComment.setOnClickListener(this);
        imageFavourit.setOnClickListener(this);

        // For Arabic the pager is mirrored around its vertical axis so the images follow a
        // right-to-left layout.
        if (ResourceUtil.getCurrentLanguage(this).equals("ar")) {
            pagerBlogger.setRotationY(180);
        }

        // Window Manager
        Display display = this.getWindowManager().getDefaultDisplay();

        int width =  display.getWidth();

        android.view.ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        // The header takes a fixed ratio of the screen width, and the int cast drops the fraction:
        // a 1080 px wide screen gives 1080 / 1.4 = 771.43, so the height is 771 px.
        layoutParams.height = (int) (width/1.4);

    }

    /**
     * Only an empty field is rejected; a comment made only of spaces passes.
     */
    private boolean checkText() {
        if (editComment.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_comment), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comment:
                if (SharedPrefManager.getInstance(this).isLoggedIn()) {
                    // A comment sent before the post has loaded is ignored.
                    if (bloggerDetail != null && checkText()) {
                        postComment();
                    }
                } else {
                    ResourceUtil.showAlertLogin(this);
                }
                break;
            // like() is sent the state from before the toggle, and the local flag is flipped only
            // when the reply confirms it. The reply handler uses the saved pre-toggle value to pick
            // the icon. A tap before the post has loaded is ignored.
            case R.id.image_favourit:

                if (SharedPrefManager.getInstance(this).isLoggedIn()) {
                    if (bloggerDetail != null) {
                        like(bloggerDetail.getId(), bloggerDetail.isIs_like());
                    }
                } else {
                    ResourceUtil.showAlertLogin(this);
                }

                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each refresh downloads the whole post again, which rebuilds the comment adapter and restarts
     * the image timer.
     */
    @Override
    public void onRefresh() {
        getDetail();
        super.onRefresh();
    }

    public void getDetail() {
        if (ResourceUtil.isNetworkAvailable(this)) {

            // The URL ends with the intent's "id" extra, or 0 if the extra is missing; the reply
            // arrives tagged Blogger.
            new WebRequestOkHttp3(
                    BloggerDetailActivity.this,
                    URLS.BloggerDetail + getIntent().getIntExtra("id", 0),
                    null,
                    ActivityHelper.Tags.Blogger,
                    ActivityHelper.RequestType.Get,
                    true)
            ;

        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * isLike is saved before the request because the reply carries no like state and the handler
     * needs the value that was sent. With no network the saved value stays as it was and no
     * request is made.
     */
    public void like(int id, boolean is_like) {
        if (ResourceUtil.isNetworkAvailable(this)) {
            isLike = is_like;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            new WebRequestOkHttp3(
                    BloggerDetailActivity.this
                    , URLS.BloggerDetail + id,
                    body,
                    ActivityHelper.Tags.Like,
                    ActivityHelper.RequestType.Put,
                    true)
            ;
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Sends the comment text and post id as a POST tagged BloggerPag. Unlike getDetail and like,
     * it makes no network check. On success the handler reads the text field again, and only then
     * clears it.
     */
    public void postComment() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("comment", editComment.getText().toString());
            jsonObject.put("id", bloggerDetail.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        new WebRequestOkHttp3(
                BloggerDetailActivity.this
                , URLS.Blogger,
                body,
                ActivityHelper.Tags.BloggerPag,
                ActivityHelper.RequestType.Post,
                true)
        ;
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // All reply handling runs on the UI thread because it touches views and shows Toasts. A
        // null reply is dropped without a message, and any exception in the branches, such as a
        // JSON type mismatch, is caught and printed.
        BloggerDetailActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null) {
                        return;
                    } else if (tag == ActivityHelper.Tags.Blogger) {
                        //region blogger Detail
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;
                        if (status) {

                            // A missing "data", "plog" or "comments" key falls back to an empty
                            // object or array, so parsing goes on and the post is built from
                            // whatever fields exist.
                            JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                            JSONObject plog = data.has("plog") ? data.getJSONObject("plog") : new JSONObject("{}");
                            JSONArray comment = plog.has("comments") ? plog.getJSONArray("comments") : new JSONArray("[]");

                            bloggerDetail = new Gson().fromJson(plog.toString(), BloggerDetail.class);

                            commentsBeanArrayList = new ArrayList<>();
                            commentsBeanArrayList = new Gson().fromJson(comment.toString(), new TypeToken<ArrayList<BloggerDetail.CommentsBean>>() {
                            }.getType());

                            butDataToViews();

                            // A fresh adapter is set on every load, so comments from an earlier
                            // load are not kept.
                            commentAdapter = new CommentAdapter(commentsBeanArrayList, BloggerDetailActivity.this);
                            recyclerView.setAdapter(commentAdapter);
                        } else {
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(BloggerDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        //endregion
                    } else if (tag == ActivityHelper.Tags.Like) {
                        //region Like
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;
                        if (status) {
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(BloggerDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                            // The icon follows the value that was sent: if is_like was false, the
                            // flag becomes true and the heart turns gold; if it was true, the flag
                            // becomes false and the heart turns gray.
                            bloggerDetail.setIs_like(!isLike);
                            if (isLike) {
                                imageFavourit.setImageResource(R.drawable.ic_heart_gray);
                            } else {
                                imageFavourit.setImageResource(R.drawable.ic_heart_gold);
                            }

                        } else {
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(BloggerDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        //endregion
                    } else if (tag == ActivityHelper.Tags.BloggerPag) {
                        //region Post comment
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;
                        if (status) {
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(BloggerDetailActivity.this, message, Toast.LENGTH_SHORT).show();

                            UserModel user = SharedPrefManager.getInstance(BloggerDetailActivity.this).getUser();
                            // Rather than reloading the post, the new comment is added to the end
                            // of the local list using the stored user's name and image, with user
                            // id 0.
                            BloggerDetail.CommentsBean.UserBean userBean = new BloggerDetail.CommentsBean.UserBean(0, user.getName(), user.getImage());
                            commentsBeanArrayList.add(new BloggerDetail.CommentsBean(editComment.getText().toString(), 5, userBean));
                            commentAdapter.notifyDataSetChanged();
                            commentAdapter.notifyItemInserted(0);
                            // The new comment is the last item, so the list scrolls to count - 1.
                            recyclerView.scrollToPosition(commentAdapter.getItemCount() - 1);
                            editComment.setText("");
                        } else {
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(BloggerDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        //endregion
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the collapsing title, date, HTML description, heart icon and image pager from
     * bloggerDetail, then starts auto-paging. It assumes bloggerDetail is already set.
     */
    private void butDataToViews() {
        ctl.setTitle(bloggerDetail.getTitle());
        ctl.setCollapsedTitleTextAppearance(R.style.coll_toolbar_title);
        ctl.setExpandedTitleTextAppearance(R.style.exp_toolbar_title);
        Typeface font = Typeface.createFromAsset(getAssets(), "bein_ar_normal.ttf");
        ctl.setCollapsedTitleTypeface(font);
        ctl.setExpandedTitleTypeface(font);
        // The date is in seconds and becomes milliseconds; the long literal makes the product a
        // long, so 1000 s becomes 1,000,000 ms without int overflow.
        final long unix = bloggerDetail.getDate() * 1000L;
        textDate.setText(ResourceUtil.getDate(unix));
        // On API 24 and above the flags overload is used; older versions only have the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textDescrption.setText(Html.fromHtml(bloggerDetail.getDescription(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            textDescrption.setText(Html.fromHtml(bloggerDetail.getDescription()));
        }
        if (bloggerDetail.isIs_like()) {
            imageFavourit.setImageResource(R.drawable.ic_heart_gold);
        } else {
            imageFavourit.setImageResource(R.drawable.ic_heart_gray);
        }
        BannerStringAdapter bannerStringAdapter = new BannerStringAdapter(this, bloggerDetail.getImages());
        pagerBlogger.setAdapter(bannerStringAdapter);
        initIndicator();

    }

    /**
     * Called from inside the UI-thread reply handler, so the Handler belongs to the main thread.
     * The timer thread only posts Update to it, and the pager itself changes on the main thread.
     * The first move comes after 4000 ms and then every 4000 ms.
     */
    private void initIndicator() {
        NUM_PAGES = bloggerDetail.getImages().size();
        /*After setting the adapter use the timer */
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps once the index reaches the page count, or is past it after a post with
                // more images. With 3 images the pages shown are 0, 1, 2, 0, and so on.
                if (currentPage >= NUM_PAGES) {
                    currentPage = 0;
                }
                // Post-increment shows the current index, then moves to the next. With no images
                // NUM_PAGES is 0, so the index resets to 0 on every tick.
                pagerBlogger.setCurrentItem(currentPage++, true);
            }
        };

        // A reload replaces the previous timer, so only one ever advances the pager.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 4000, 4000);
    }

    /**
     * Cancelling the timer stops its thread from posting page changes to the pager of a destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

}
