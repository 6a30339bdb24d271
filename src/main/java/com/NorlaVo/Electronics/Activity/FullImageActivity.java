package com.NorlaVo.Electronics.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.NorlaVo.Electronics.Adapter.BannerAdapter1;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The pager is filled only when "from_slider" is true. Then the "image" extra is read as a String
 * list, and "pos" picks the first page to show. Otherwise "image" is one path for the full view.
 */
public class FullImageActivity extends AppCompatActivity {
    TouchImageView mImageFull;
    ImageView mImageClose;
    String imageUrl;
    ArrayList<String> images = new ArrayList<>();
    ViewPager pager;
    BannerAdapter1 bannerAdapter;
    boolean fromSlider;
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        mImageClose=findViewById(R.id.image_cancel);
        mImageFull=findViewById(R.id.imgDisplay);
        pager=findViewById(R.id.pager);
        Intent in = getIntent();
        position=in.getIntExtra("pos",0) ;
        imageUrl = in.getStringExtra("image");
        fromSlider = in.getBooleanExtra("from_slider", false);
        if (ResourceUtil.getCurrentLanguage(FullImageActivity.this).equals("ar")) {

            // For Arabic the pager is mirrored around the Y axis, so swiping follows right-to-left
            // order.
            pager.setRotationY(180);
        }
        if (fromSlider) {
            images = getIntent().getStringArrayListExtra("image");
            mImageFull.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            bannerAdapter= new BannerAdapter1(FullImageActivity.this,images);
            pager.setAdapter(bannerAdapter);
            // "pos" defaults to 0 and is meant to index into the image list.
            pager.setCurrentItem(position);
        } else {
            // A single image, given as the "image" String, is shown in the zoomable view.
            Picasso.get().load(imageUrl).into(mImageFull);
        }
        mImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
