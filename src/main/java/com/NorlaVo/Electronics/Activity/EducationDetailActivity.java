/*
 * Shows one course, fetched by the "id" extra: its title, prices, description, category, an intro
 * video in the embedded JZ player, and a RecyclerView of its videos backed by VideoAdapter.
 * onCreate binds the views in init and then onRefresh requests the course. Every server reply
 * comes back through onCallBackResult, which branches on the request tag (Courses, Video, Like,
 * Cart) on the UI thread. The public methods showVideo and showVideoNoRequest take a list position
 * and pass the chosen video to the player and the reply handler through the fields videoLink,
 * imageLink, position, currentPosition and isFirst, while the play flags in videosBeanArrayList
 * follow the player state. On back, the like and cart flags and the caller's "pos" extra go back
 * as the activity result.
 */
package com.NorlaVo.Electronics.Activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUserAction;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.NorlaVo.Electronics.Adapter.VideoAdapter;
import com.NorlaVo.Electronics.Model.CourseDetail;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.utilities.URLS;
import com.NorlaVo.Electronics.view.MyTextView;
import com.NorlaVo.Electronics.web.WebRequestOkHttp3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class EducationDetailActivity extends BaseActivity implements View.OnClickListener {
    JZVideoPlayerStandard jzVideoPlayerStandard;
    MyTextView textToolTile, textCategory, textDescrption, textDuration, textTitle, product_price_before, product_price_after;
    RecyclerView recyclerView;
    VideoAdapter videoAdapter;
    ArrayList<CourseDetail.VideosBean> videosBeanArrayList;
    Toolbar toolbar;
    ImageView imageVideo, imageFavourit;
    LinearLayout cart, linBuy, linLine, linCourses;
    CourseDetail courseDetail;
    String videoLink, imageLink;
    /**
     * Index of the list item whose play flag was last set; it starts at 0, so the first switch
     * clears item 0's flag before setting the new one.
     */
    int currentPosition = 0;
    NestedScrollView nestedScrollView;
    /**
     * Stays false until a video is picked from the list; until then the start-button listener
     * pauses and resumes without touching any list item's play flag.
     */
    boolean isFirst;
    /**
     * List position and id of the video most recently chosen; position is read again when the
     * matching Video reply arrives.
     */
    int position, videoId;
    /**
     * Like and cart states as they stood when the request was sent; the reply handlers store the
     * opposite value and pick colours from these.
     */
    boolean isLike, isCart;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_detail);
        init();
        onRefresh();

    }

    /**
     * Must run after setContentView and before any reply arrives, since every reply handler writes
     * into the views bound here.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Only the "en" language gets ic_back_en; every other language uses ic_back.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        setTitle("");
        textToolTile = findViewById(R.id.toolbar_title);
        // The toolbar title comes from the "name" extra, so it shows before the course reply
        // arrives.
        textToolTile.setText(getIntent().getStringExtra("name"));
        recyclerView = findViewById(R.id.mrecycle);
        product_price_before = findViewById(R.id.product_price_before);
        product_price_after = findViewById(R.id.product_price_after);
        cart = findViewById(R.id.cart);
        textCategory = findViewById(R.id.text_category);
        textDescrption = findViewById(R.id.text_descrption);
        textDuration = findViewById(R.id.text_time);
        textTitle = findViewById(R.id.text_title);
        imageFavourit = findViewById(R.id.image_favourit);
        jzVideoPlayerStandard = findViewById(R.id.videoplayer);
        linBuy = findViewById(R.id.lin_buy);
        linLine = findViewById(R.id.lin_line);
        linCourses = findViewById(R.id.lin_courses);
        nestedScrollView = findViewById(R.id.nested);
        imageVideo = findViewById(R.id.image_video);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        imageFavourit.setOnClickListener(this);
        cart.setOnClickListener(this);
        // Custom start button handling that keeps the list's play state in sync with the player
        jzVideoPlayerStandard.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the normal (not yet started) state, a remote source on a connection without
                // Wi-Fi first shows the Wi-Fi tip dialog, but only while that tip has not yet been
                // shown. A source starting with "file" or "/" is treated as local and skips the
                // check, so an "https" link on mobile data shows the dialog and a "/sdcard" path
                // starts at once.
                if (jzVideoPlayerStandard.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {
                    if (!JZUtils.getCurrentFromDataSource(jzVideoPlayerStandard.dataSourceObjects, jzVideoPlayerStandard.currentUrlMapIndex).toString().startsWith("file") && !
                            JZUtils.getCurrentFromDataSource(jzVideoPlayerStandard.dataSourceObjects, jzVideoPlayerStandard.currentUrlMapIndex).toString().startsWith("/") &&
                            !JZUtils.isWifiConnected(jzVideoPlayerStandard.getContext()) && !JZVideoPlayerStandard.WIFI_TIP_DIALOG_SHOWED) {
                        jzVideoPlayerStandard.showWifiDialog();
                        return;
                    }
                    jzVideoPlayerStandard.startVideo();
                    jzVideoPlayerStandard.onEvent(JZUserAction.ON_CLICK_START_ICON);
                } else if (jzVideoPlayerStandard.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                    jzVideoPlayerStandard.onEvent(JZUserAction.ON_CLICK_PAUSE);
                    JZMediaManager.pause();
                    jzVideoPlayerStandard.onStatePause();
                    if (isFirst) {
                        videosBeanArrayList.get(position).setPlay(false);
                        videoAdapter.notifyDataSetChanged();
                    }
                } else if (jzVideoPlayerStandard.currentState == JZVideoPlayer.CURRENT_STATE_PAUSE) {
                    jzVideoPlayerStandard.onEvent(JZUserAction.ON_CLICK_RESUME);
                    JZMediaManager.start();
                    jzVideoPlayerStandard.onStatePlaying();
                    if (isFirst) {
                        videosBeanArrayList.get(position).setPlay(true);
                        videoAdapter.notifyDataSetChanged();
                    }
                } else if (jzVideoPlayerStandard.currentState == JZVideoPlayer.CURRENT_STATE_AUTO_COMPLETE) {
                    jzVideoPlayerStandard.onEvent(JZUserAction.ON_CLICK_START_AUTO_COMPLETE);
                    jzVideoPlayerStandard.startVideo();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow goes through onBackPressed so that the result intent is filled in.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The course request is sent before the base class's refresh runs.
        getCourseDetail();
        super.onRefresh();
    }

    private void getCourseDetail() {
        if (ResourceUtil.isNetworkAvailable(this)) {
            // A GET to URLS.Courses + "/" + id; a missing "id" extra gives 0, so id 12 requests
            // Courses/12 and no extra requests Courses/0.
            new WebRequestOkHttp3(this, URLS.Courses + "/" + getIntent().getIntExtra("id", 0)
                    , null, ActivityHelper.Tags.Courses, ActivityHelper.RequestType.Get, true);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Marks the item as viewed at once, stores its link, image, position and id, then asks the
     * server about the video. The player switches only when the Video reply comes back with status
     * true. The path is URLS.Video + videoId, with no slash added, unlike the course path.
     */
    public void showVideo(int videoId, String video, int position, String image, ImageView imageSelected) {
        if (ResourceUtil.isNetworkAvailable(this)) {
            videosBeanArrayList.get(position).setIs_view(true);
            videoAdapter.notifyDataSetChanged();
            videoLink = video;
            imageLink = image;
            this.position = position;
            this.videoId = videoId;
            isFirst = true;
            new WebRequestOkHttp3(this, URLS.Video + videoId
                    , null, ActivityHelper.Tags.Video, ActivityHelper.RequestType.Get, true);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * With this_item true, the same video is toggled between play and pause. Otherwise the player
     * is loaded with the new link and started, with no server request.
     */
    public void showVideoNoRequest(int videoId, String video, int position, String image, ImageView imageSelected, boolean this_item) {
        videoLink = video;
        imageLink = image;
        this.position = position;
        isFirst = true;
        if (this_item) {
            // When the item is not marked as playing, playback resumes and the flag moves; with
            // currentPosition 2 and position 2, item 2 is cleared and then set again.
            if (!videosBeanArrayList.get(position).isPlay()) {
                JZMediaManager.start();
                jzVideoPlayerStandard.onStatePlaying();
                videosBeanArrayList.get(currentPosition).setPlay(false);
                currentPosition = position;
                videosBeanArrayList.get(position).setPlay(true);
                videoAdapter.notifyDataSetChanged();
            } else {
                JZMediaManager.pause();
                jzVideoPlayerStandard.onStatePause();
                videosBeanArrayList.get(position).setPlay(false);
                videoAdapter.notifyDataSetChanged();
            }
        } else {
            // Both release calls run before setUp, so the earlier player instance stops before the
            // new source loads.
            JZVideoPlayer.releaseAllVideos();
            JZVideoPlayerStandard.releaseAllVideos();
            jzVideoPlayerStandard.setUp(videoLink, JZVideoPlayer.SCREEN_WINDOW_NORMAL);
            Picasso.get().load(imageLink).into(jzVideoPlayerStandard.thumbImageView);
            videosBeanArrayList.get(currentPosition).setPlay(false);
            currentPosition = position;
            videosBeanArrayList.get(position).setPlay(true);
            videoAdapter.notifyDataSetChanged();
            jzVideoPlayerStandard.startVideo();
            // Scrolls to the top so the player is in view once the new video starts.
            nestedScrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // A result is set only after the course has loaded; otherwise the caller gets the default
        // cancelled result.
        if (courseDetail != null) {
            returnIntent.putExtra("is_liked", courseDetail.isIs_like());
            returnIntent.putExtra("is_cart", courseDetail.isHas_cart());
            // The caller's own "pos" extra is echoed back so it can tell which of its items to
            // update.
            returnIntent.putExtra("position", getIntent().getIntExtra("pos", 0));
            setResult(RESULT_OK, returnIntent);
        }
        super.onBackPressed();
    }

    /**
     * Sends a PUT to Courses/id with the body {"id": id}; the reply goes to the Like branch of
     * onCallBackResult.
     */
    public void like(int id, boolean isLiked) {
        isLike = isLiked;
        if (ResourceUtil.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            new WebRequestOkHttp3(this, URLS.Courses + "/" + id, body
                    , ActivityHelper.Tags.Like, ActivityHelper.RequestType.Put, true);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Sends a POST to URLS.Courses with the body {"id": id}; the reply goes to the Cart branch of
     * onCallBackResult.
     */
    public void Cart(int id, boolean hasCart) {
        isCart = hasCart;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        new WebRequestOkHttp3(this, URLS.Courses, body
                , ActivityHelper.Tags.Cart, ActivityHelper.RequestType.Post, true);
    }

    @Override
    public void onClick(View v) {
        // Taps before the course reply has loaded are ignored, because both actions need
        // courseDetail.
        if (courseDetail == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.cart:
                if (SharedPrefManager.getInstance(this).isLoggedIn()) {
                    // The current cart state is sent, and the local flag is flipped only when the
                    // reply confirms the change. The reply handler reads the sent value through
                    // isCart.
                    Cart(courseDetail.getId(), courseDetail.isHas_cart());
                } else {
                    ResourceUtil.showAlertLogin(this);
                }
                break;
            case R.id.image_favourit:
                if (SharedPrefManager.getInstance(this).isLoggedIn()) {
                    // The current like state is sent, and the local flag is flipped only when the
                    // reply confirms the change. The reply handler reads the sent value through
                    // isLike.
                    like(courseDetail.getId(), courseDetail.isIs_like());
                } else {
                    ResourceUtil.showAlertLogin(this);
                }
                break;
        }
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {

        // Views are touched only inside runOnUiThread, so the handler works whichever thread
        // delivers the reply.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null reply is dropped without any message.
                    if (model == null)
                        return;
                    if (tag == ActivityHelper.Tags.Courses) {
                        boolean status = false;
                        // A reply with no "status" counts as a failure, and a failure with no
                        // "message" shows a toast with empty text.
                        if (model.has("status"))
                            status = model.getBoolean("status");
                        if (status) {
                            JSONObject data = null;
                            // Missing "data", "course" or "videos" keys fall back to empty JSON,
                            // so a course with no videos array gives an empty list and hides
                            // lin_courses.
                            if (model.has("data"))
                                data = model.getJSONObject("data");
                            else
                                data = new JSONObject("{}");
                            JSONObject info = null;
                            if (data.has("course"))
                                info = data.getJSONObject("course");
                            else
                                info = new JSONObject("{}");
                            JSONArray infoAry = null;
                            if (info.has("videos"))
                                infoAry = info.getJSONArray("videos");
                            else
                                infoAry = new JSONArray("[]");

                            // The course object and its videos array are parsed separately; the
                            // list replaces any earlier one, so the adapter is rebuilt below on
                            // every refresh.
                            courseDetail = new Gson().fromJson(info.toString(), CourseDetail.class);
                            videosBeanArrayList = new ArrayList<>();
                            videosBeanArrayList = new Gson().fromJson(infoAry.toString(), new TypeToken<ArrayList<CourseDetail.VideosBean>>() {
                            }.getType());
                            // courseDetail has to be set before this call, since every view it
                            // fills reads from courseDetail.
                            butDataToViews();
                            if (videosBeanArrayList.size() == 0) {
                                linCourses.setVisibility(View.GONE);
                            }
                            // The adapter gets the course's bought flag and this activity.
                            videoAdapter = new VideoAdapter(videosBeanArrayList, EducationDetailActivity.this, courseDetail.isIs_buy(), EducationDetailActivity.this);
                            recyclerView.setAdapter(videoAdapter);

                        } else {
                            String error_message = "";
                            if (model.has("message"))
                                error_message = model.getString("message");
                            Toast.makeText(EducationDetailActivity.this, error_message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tag == ActivityHelper.Tags.Like) {
                        boolean status = false;
                        if (model.has("status"))
                            status = model.getBoolean("status");
                        if (status) {
                            String error_message = "";
                            if (model.has("message"))
                                error_message = model.getString("message");
                            Toast.makeText(EducationDetailActivity.this, error_message, Toast.LENGTH_SHORT).show();
                            // isLike holds the state from before the tap, so false means the
                            // course is now liked and gets circle_shape, the same mapping
                            // butDataToViews uses.
                            courseDetail.setIs_like(!isLike);
                            if (isLike) {
                                imageFavourit.setBackgroundResource(R.drawable.circle_shape_gray);
                            } else {
                                imageFavourit.setBackgroundResource(R.drawable.circle_shape);
                            }
                        } else {
                            String error_message = "";
                            if (model.has("message"))
                                error_message = model.getString("message");
                            Toast.makeText(EducationDetailActivity.this, error_message, Toast.LENGTH_SHORT).show();
                        }

                    } else if (tag == ActivityHelper.Tags.Cart) {
                        boolean status = false;
                        if (model.has("status"))
                            status = model.getBoolean("status");
                        if (status) {
                            String error_message = "";
                            if (model.has("message"))
                                error_message = model.getString("message");
                            Toast.makeText(EducationDetailActivity.this, error_message, Toast.LENGTH_SHORT).show();
                            // isCart holds the cart state before the tap, so true means the course
                            // was just removed and the price goes white.
                            courseDetail.setHas_cart(!isCart);
                            if (isCart) {
                                product_price_after.setTextColor(getResources().getColor(R.color.white));
                                product_price_before.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                product_price_after.setTextColor(getResources().getColor(R.color.gold));
                                product_price_before.setTextColor(getResources().getColor(R.color.gold));
                            }
                        } else {
                            String error_message = "";
                            if (model.has("message"))
                                error_message = model.getString("message");
                            Toast.makeText(EducationDetailActivity.this, error_message, Toast.LENGTH_SHORT).show();
                        }

                    } else if (tag == ActivityHelper.Tags.Video) {
                        boolean status = false;
                        if (model.has("status"))
                            status = model.getBoolean("status");
                        if (status) {

                            // On success the player switches to the link stored by showVideo,
                            // following the same steps as the non-request path in
                            // showVideoNoRequest.
                            JZVideoPlayer.releaseAllVideos();
                            JZVideoPlayerStandard.releaseAllVideos();
                            jzVideoPlayerStandard.setUp(videoLink, JZVideoPlayer.SCREEN_WINDOW_NORMAL);
                            Picasso.get().load(imageLink).into(jzVideoPlayerStandard.thumbImageView);
                            jzVideoPlayerStandard.startVideo();
                            nestedScrollView.scrollTo(0, 0);

                            // The play flag moves from the old item to the chosen one, and the
                            // list is then redrawn.
                            videosBeanArrayList.get(currentPosition).setPlay(false);
                            currentPosition = position;
                            videosBeanArrayList.get(position).setPlay(true);
                            videoAdapter.notifyDataSetChanged();

                        } else {
                            String error_message = "";
                            if (model.has("message"))
                                error_message = model.getString("message");
                            Toast.makeText(EducationDetailActivity.this, error_message, Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When price_after is not 0, the price appears struck through next to price_after; for price
     * 200 and price_after 150, "200" is struck through and "150" is shown, each followed by the
     * sar string. When price_after is 0, only "200" is shown and the struck-through view is
     * hidden.
     */
    private void butDataToViews() {
        textTitle.setText(courseDetail.getTitle());
        if (courseDetail.getPrice_after() != 0) {
            product_price_before.setVisibility(View.VISIBLE);
            product_price_before.setText(courseDetail.getPrice() + getString(R.string.sar));
            product_price_before.setPaintFlags(product_price_before.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            product_price_after.setText(courseDetail.getPrice_after() + getString(R.string.sar));
        } else {
            product_price_after.setText(courseDetail.getPrice() + getString(R.string.sar));
            product_price_before.setVisibility(View.GONE);
        }
        textDuration.setText(courseDetail.getDuration());
        textDescrption.setText(courseDetail.getDescription());
        textCategory.setText(courseDetail.getCategory());
        // The intro video is loaded but not started; the player waits for a tap on its start
        // button.
        jzVideoPlayerStandard.setUp(courseDetail.getVideo(), JZVideoPlayer.SCREEN_WINDOW_NORMAL);
        imageVideo.setVisibility(View.GONE);
        Picasso.get().load(courseDetail.getImage()).into(jzVideoPlayerStandard.thumbImageView);
        if (courseDetail.isIs_like()) {
            imageFavourit.setBackgroundResource(R.drawable.circle_shape);
        } else {
            imageFavourit.setBackgroundResource(R.drawable.circle_shape_gray);
        }
        // Gold prices mean the course is in the cart and white means it is not, the same mapping
        // the Cart reply applies.
        if (courseDetail.isHas_cart()) {
            product_price_after.setTextColor(getResources().getColor(R.color.gold));
            product_price_before.setTextColor(getResources().getColor(R.color.gold));
        } else {
            product_price_after.setTextColor(getResources().getColor(R.color.white));
            product_price_before.setTextColor(getResources().getColor(R.color.white));
        }

        // For a bought course the cart and favourite controls are hidden, so their click handlers
        // cannot fire.
        if (courseDetail.isIs_buy()) {
            cart.setVisibility(View.GONE);
            imageFavourit.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen releases both players, so a return shows the player in its normal
        // state again.
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
        JZVideoPlayerStandard.releaseAllVideos();
    }
}
