/*
 * Turns a list of image URLs into ViewPager pages: each page loads its URL with Picasso, is sized
 * from the screen width and is mirrored in Arabic. A tap starts FullImageActivity with the whole
 * list and the tapped index, so that screen receives every image rather than just one. As with the
 * other pagers here, the inflated page is its own key for isViewFromObject and destroyItem.
 */
package com.NorlaVo.Electronics.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.NorlaVo.Electronics.Activity.FullImageActivity;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

// Pager of image URLs; tapping an image opens it in FullImageActivity
public class BannerStringAdapter extends PagerAdapter {


    private ArrayList<String> imageArrayList;


    private LayoutInflater inflater;
    private Context context;


    public BannerStringAdapter(Context context, ArrayList<String> imageArrayList) {
        this.context = context;
        this.imageArrayList = imageArrayList;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflating against container without attaching is what gives the image view the non-null
        // layout params that the height change below relies on.
        View imageLayout = inflater.inflate(R.layout.custom_image_slider, container, false);
        final ImageView imageView = imageLayout.findViewById(R.id.image_slider);

        //reverse image to check if current language is arabic
        if (ResourceUtil.getCurrentLanguage(context).equals("ar")) {
            imageView.setRotationY(180);
        }

        // Null or empty URLs are skipped, leaving the view blank.
        if (!TextUtils.isEmpty(imageArrayList.get(position))) {
            Picasso.get().load(imageArrayList.get(position)).into(imageView);
        }

        //get size of screen
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        // Height is the width divided by 1.4 and truncated to int, so a 1080 px wide screen gives
        // 771 px: a fixed 1.4:1 box whatever the image's own shape.
        imageView.getLayoutParams().height = (int) (width / 1.4);

        //when click on image to show full image call full Activity to show full image from array list
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FullImageActivity.class);
                // Flags the launch as coming from this pager.
                intent.putExtra("from_slider", true);
                intent.putExtra("image", imageArrayList);
                // This is the index captured when the page was made, so it points at the right
                // image only while the list keeps its order.
                intent.putExtra("pos", position);
                context.startActivity(intent);
            }
        });


        // Index 0 puts the page ahead of the container's other children.
        container.addView(imageLayout, 0);

        return imageLayout;
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
