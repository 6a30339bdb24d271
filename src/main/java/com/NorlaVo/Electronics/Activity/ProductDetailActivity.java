/*
 * Shows one product: its name, its prices, a banner of images that advances on a timer, and tabs
 * for description and reviews. onCreate sets up the views, then onRefresh fetches the detail using
 * the "id" extra. onCallBackResult turns the reply into productDetail and reviewsBeans, builds the
 * tabs and fills the views. The heart icon sends a like request carrying the current state, and a
 * successful Like reply flips productDetail's flag and the icon. productDetail stays null until
 * the first successful reply; onBackPressed and onClick check for this, and on leaving, the like
 * and cart flags go back to the caller as the activity result.
 */
package com.NorlaVo.Electronics.Activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.Electronics.Adapter.BannerStringAdapter;
import com.NorlaVo.Electronics.Adapter.SectionsPageAdapter1;
import com.NorlaVo.Electronics.Fragment.DescrptionFragment;
import com.NorlaVo.Electronics.Fragment.RatingFragment;
import com.NorlaVo.Electronics.Model.ProductDetail;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.utilities.URLS;
import com.NorlaVo.Electronics.view.MyTextView;
import com.NorlaVo.Electronics.view.MyViewPager;
import com.NorlaVo.Electronics.web.WebRequestOkHttp3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {
    MyTextView textName, textPrice, text_price_before;
    /**
     * This is set only by a successful Products reply and is null before one arrives.
     */
    public ProductDetail productDetail;
    MyViewPager myViewPagerTab;
    TabLayout tabLayout;
    ViewPager viewPagerPanner;
    MyTextView mTextToolTile;
    Toolbar toolbar;
    CirclePageIndicator circlePageIndicator;

    /**
     * Both fields are static, so every instance of this activity shares them. NUM_PAGES holds the
     * image count, and currentPage holds the next banner page the timer will show.
     */
    private static int NUM_PAGES = 0;
    private static int currentPage = 0;
    /**
     * These reviews are parsed from the same reply and passed to the rating tab.
     */
    ArrayList<ProductDetail.ReviewsBean> reviewsBeans;
    ImageView imageFavourit;
    /**
     * This is the like state at the moment the last like request was sent; the Like reply uses it
     * to pick the new state and icon.
     */
    boolean isLike=false;
    /**
     * Drives the banner's auto-advance. It is kept so it can be cancelled when a new detail
     * arrives or in onDestroy.
     */
    Timer swipeTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        init();
        // init runs first because the reply handler fills views that init looks up.
        onRefresh();
    }

    private void init() {


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (ResourceUtil.getCurrentLanguage(this).equals("en")){
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        }else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
         setTitle("");
        mTextToolTile = findViewById(R.id.toolbar_title);
        textName = findViewById(R.id.text_name);
        textPrice = findViewById(R.id.text_price);
        text_price_before = findViewById(R.id.text_price_before);
        viewPagerPanner = findViewById(R.id.pager_panner);
        myViewPagerTab = findViewById(R.id.pager_tab);
        imageFavourit = findViewById(R.id.image_favourit);
        tabLayout = findViewById(R.id.tabs);
        circlePageIndicator = findViewById(R.id.indicator);

        // The toolbar shows the caller's "name" extra right away, before the detail request
        // returns.
        mTextToolTile.setText(getIntent().getStringExtra("name"));

        // For Arabic, the banner and its dots are mirrored around the vertical axis so they run
        // right to left.
        if (ResourceUtil.getCurrentLanguage(this).equals("ar")) {
            viewPagerPanner.setRotationY(180);
            circlePageIndicator.setRotationY(180);

        }
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams params = viewPagerPanner.getLayoutParams();

        // The banner height is the display width divided by 1.4, truncated; a 1080-pixel-wide
        // display gives 771.
        params.height = (int) (width/1.4);

        myViewPagerTab.setPagingEnabled(false);

        // Selecting a tab moves the content pager to the same index.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                myViewPagerTab.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The activity itself handles the heart's click, in onClick.
        imageFavourit.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {

        getDetail();
        super.onRefresh();
    }

    @Override
    public void onBackPressed() {

        // Before the detail has arrived there is nothing to send back.
        if (productDetail == null) {
            super.onBackPressed();
            return;
        }
        Intent returnIntent = new Intent();
        // Sends back the current like and cart flags, the product id and the caller's "pos" extra
        // (0 if absent), so the caller can update that entry.
        returnIntent.putExtra("is_liked",productDetail.isIs_like());
        returnIntent.putExtra("is_cart",productDetail.isHas_cart());
        returnIntent.putExtra("position",getIntent().getIntExtra("pos",0));
        returnIntent.putExtra("id",productDetail.getId());

        setResult(RESULT_OK,returnIntent);

        super.onBackPressed();
    }

    public void getDetail() {

        // The product id from the "id" extra is appended to URLS.Like; if the extra is missing, 0
        // is appended.
        String url = URLS.Like + getIntent().getIntExtra("id", 0);

        if (ResourceUtil.isNetworkAvailable(ProductDetailActivity.this)) {
            // The Products tag tells onCallBackResult to parse the reply as the product detail.
            new WebRequestOkHttp3(ProductDetailActivity.this, url, null, ActivityHelper.Tags.Products, ActivityHelper.RequestType.Get, true);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    //like

    public void like(int id,boolean is_like) {
        String url = URLS.Like + id;
        if (ResourceUtil.isNetworkAvailable(this)) {
            // isLike is recorded only when a request is actually sent; with no network, the old
            // value stays.
            isLike=is_like;
            JSONObject jsonBody = new JSONObject();
            try {
                // The id is sent both in the URL and in the JSON body.
                jsonBody.put("id", id);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());

            // Sent as a PUT tagged Like; its reply flips the like state in onCallBackResult.
            new WebRequestOkHttp3(this, url, requestBody, ActivityHelper.Tags.Like, ActivityHelper.RequestType.Put, true);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }



    @Override
    public void onClick(View v) {

        if (v.getId()==R.id.image_favourit){
            // Guests get the login alert instead of a like request.
            if (SharedPrefManager.getInstance(this).isLoggedIn()){
                // A tap before the detail has arrived is ignored.
                if (productDetail == null)
                    return;
                // Sends the old state. The local flag flips when the Like response confirms it, so
                // onBackPressed reports the state the server holds.
                like(productDetail.getId(),productDetail.isIs_like());

            }else {

                ResourceUtil.showAlertLogin(this);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_cart) {
            // Only signed-in users can open the cart screen; guests get the login alert.
            if (SharedPrefManager.getInstance(this).isLoggedIn()){
                startActivity(new Intent(this,ShopCartActivity.class));

            }else {
                ResourceUtil.showAlertLogin(this);
            }
            return true;
        }else if (id == android.R.id.home) {
            // Up goes through onBackPressed, so the same result intent is set as with the system
            // back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setupViewPager(ViewPager viewPager) {
        try {
            ImageSpan imageSpan = new ImageSpan(this, R.drawable.ic_star);
            // The tab label is the rating text, then the rate passed through ResourceUtil.round
            // with 2, then the space string. The star image is drawn over the last character of
            // the label.
            SpannableString spanString = new SpannableString(getString(R.string.rating) + ResourceUtil.round(productDetail.getRate(),2) + getString(R.string.space));

            spanString.setSpan(imageSpan, spanString.length() - 1, spanString.length(), 1);


            // Tab 0 is the description and tab 1 the ratings; this order sets the index the tab
            // listener passes to setCurrentItem.
            SectionsPageAdapter1 adapter = new SectionsPageAdapter1(getSupportFragmentManager());
            adapter.addFragment(DescrptionFragment.newInstance(productDetail.getId(), productDetail.getDescription()), SpannableString.valueOf(getString(R.string.descrption)));
            adapter.addFragment(RatingFragment.newInstance(reviewsBeans, productDetail.getId()), spanString);


            viewPager.setAdapter(adapter);


        } catch (Exception e) {
            // Any error here is only logged, which leaves the pager without tabs.
            e.printStackTrace();

        }
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // Views are updated on the UI thread whatever thread the callback arrives on, and a null
        // model is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model != null) {

                        if (tag == ActivityHelper.Tags.Products) {
                            // A missing status counts as a failure and shows the server message,
                            // or empty text if there is none.
                            boolean status = false;
                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }
                            if (status) {
                                JSONObject data = new JSONObject();
                                if (model.has("data")) {
                                    data = model.getJSONObject("data");
                                } else {
                                    // A missing data, product or reviews entry falls back to empty
                                    // JSON, so Gson still builds a ProductDetail, with default
                                    // field values.
                                    data = new JSONObject("{}");
                                }
                                JSONObject product = new JSONObject();
                                if (data.has("product")) {
                                    product = data.getJSONObject("product");
                                } else {
                                    product = new JSONObject("{}");
                                }

                                JSONArray reviews = new JSONArray();

                                if (product.has("reviews")) {
                                    reviews = product.getJSONArray("reviews");
                                } else {
                                    reviews = new JSONArray("[]");
                                }

                                productDetail = new Gson().fromJson(product.toString(), ProductDetail.class);
                                reviewsBeans=new ArrayList<>();
                                // The TypeToken keeps the element type, so each review becomes a
                                // ReviewsBean rather than a generic map.
                                reviewsBeans=new Gson().fromJson(reviews.toString(),new TypeToken<ArrayList<ProductDetail.ReviewsBean>>() {
                                }.getType());


                                myViewPagerTab.setPagingEnabled(false);

                                // Order matters here. The adapter must be set on the pager before
                                // setupWithViewPager builds tabs from its page titles, and the
                                // tabs must exist before their font is set.
                                setupViewPager(myViewPagerTab);
                                tabLayout.setupWithViewPager(myViewPagerTab);
                                ResourceUtil.setTabFont(tabLayout,ProductDetailActivity.this);
                                butDataToViews();

                            } else {
                                String error_message = "";
                                if (model.has("message"))
                                    error_message = model.getString("message");
                                Toast.makeText(ProductDetailActivity.this, error_message, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (tag==ActivityHelper.Tags.Like){
                            boolean status = false;
                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }
                            if (status) {

                                String error_message = "";
                                if (model.has("message"))
                                    error_message = model.getString("message");
                                // On success, the server message is also shown as a toast.
                                Toast.makeText(ProductDetailActivity.this, error_message, Toast.LENGTH_SHORT).show();
                                // isLike holds the state that was sent, so the new state is its
                                // opposite. Sending true sets the flag to false and shows the gray
                                // heart; sending false sets it to true and shows the gold heart.
                                productDetail.setIs_like(!isLike);
                                if (isLike) {
                                    imageFavourit.setImageResource(R.drawable.ic_heart_gray);
                                }else {
                                    imageFavourit.setImageResource(R.drawable.ic_heart_gold);
                                }

                            } else {
                                String error_message = "";
                                if (model.has("message"))
                                    error_message = model.getString("message");
                                Toast.makeText(ProductDetailActivity.this, error_message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void butDataToViews() {
        textName.setText(productDetail.getName());
        // A nonzero price_after marks a discount. With price 100 and price_after 80, 100 is shown
        // struck through and 80 as the current price, each followed by the sar string. With
        // price_after 0, only price is shown.
        if (productDetail.getPrice_after()!=0)
        {
            text_price_before.setText(productDetail.getPrice() + getString(R.string.sar));
            // OR-ing in the strike-through flag keeps the view's other paint flags.
            text_price_before.setPaintFlags(text_price_before.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
            textPrice.setText(productDetail.getPrice_after() + getString(R.string.sar));
        }else
        {
            textPrice.setText(productDetail.getPrice() + getString(R.string.sar));
        }
        // The heart icon matches the like flag from the reply: gold when liked, gray when not.
        if (productDetail.isIs_like()) {
            imageFavourit.setImageResource(R.drawable.ic_heart_gold);
        }else {
            imageFavourit.setImageResource(R.drawable.ic_heart_gray);
        }

        // The banner pages come from the product's image list.
        BannerStringAdapter bannerStringAdapter=new BannerStringAdapter(this,productDetail.getImages());
        viewPagerPanner.setAdapter(bannerStringAdapter);

        initIndicator();

    }

    private void initIndicator() {
        // The indicator is bound to the banner pager before its page listener is set.
        circlePageIndicator.setViewPager(viewPagerPanner);
        final float density = getResources().getDisplayMetrics().density;
        // The dot radius is 4 dp converted to pixels; on a display with density 2, that is 8
        // pixels.
        circlePageIndicator.setRadius(4 * density);
        // The timer's wrap point follows this product's image count.
        NUM_PAGES = productDetail.getImages().size();

        // Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps around after the last image, or past it after a product with more
                // images. With 3 images, the slides go 0, 1, 2, then back to 0.
                if (currentPage >= NUM_PAGES) {
                    currentPage = 0;
                }
                viewPagerPanner.setCurrentItem(currentPage++, false);
            }
        };
        // A detail that arrives again replaces the timer instead of adding one.
        if (swipeTimer != null)
            swipeTimer.cancel();
        swipeTimer = new Timer();
        // The first tick comes after 3 seconds and then every 3 seconds. The timer thread only
        // posts Update to the handler, which changes the page.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 3000);

        // Pager listener over indicator
        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The selected page is recorded in currentPage, which the next timer tick reads.
                currentPage = position;

            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so that no more page changes are posted once the activity is destroyed.
        if (swipeTimer != null)
            swipeTimer.cancel();
        super.onDestroy();
    }
}
