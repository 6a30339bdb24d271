/*
 * Shows a list of image URL strings as ViewPager pages, each a TouchImageView loaded with Picasso
 * and mirrored when the current language is "ar". Pages have no click handling; instantiateItem
 * returns the inflated page view, which serves as its own key for isViewFromObject and
 * destroyItem.
 */
package com.NorlaVo.Electronics.Adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BannerAdapter1 extends PagerAdapter {
    // Declare Variables
    private ArrayList<String> imageArrayList;
    private LayoutInflater inflater;
    private Context context;

    public BannerAdapter1(Context context, ArrayList<String> imageArrayList) {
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

        View imageLayout = inflater.inflate(R.layout.custom_image_slider1, container, false);
        // The layout must hold a TouchImageView with this id, since the result is assigned to that
        // type.
        final TouchImageView imageView = imageLayout.findViewById(R.id.image_slider1);



        if (ResourceUtil.getCurrentLanguage(context).equals("ar")) {

            imageView.setRotationY(180);
        }

        // Null or empty strings skip loading and leave the page blank.
        if (!TextUtils.isEmpty(imageArrayList.get(position))) {
            Picasso.get().load(imageArrayList.get(position)).into(imageView);

        }



        // Adds the page at index 0 of the container's children.
        container.addView(imageLayout, 0);

        return imageLayout;


    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returns no saved state, so the pager restores nothing for this adapter.
        return null;
    }
}
