/*
 * Feeds a ViewPager one page per BannerModel: instantiateItem inflates a slider layout, loads the
 * model's image with Picasso and wires a tap to an ACTION_VIEW intent for the model's link, while
 * destroyItem detaches that same view. The page view doubles as the pager's key object, which is
 * how isViewFromObject matches them. The stored context serves both the language check and
 * starting activities.
 */
package com.NorlaVo.Electronics.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.Electronics.Model.BannerModel;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

// Pager of banner images; tapping a banner opens its link
public class BannerAdapter extends PagerAdapter {


    /**
     * Assigned by reference in the constructor, not copied; getCount reads its size on each call,
     * so changes to it need notifyDataSetChanged on this adapter.
     */
    private ArrayList<BannerModel> imageModelArrayList;


    private LayoutInflater inflater;
    private Context context;


    public BannerAdapter(Context context, ArrayList<BannerModel> imageModelArrayList) {
        this.context = context;
        this.imageModelArrayList = imageModelArrayList;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageModelArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as its key.
        return view.equals(object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Passing container without attaching gives the view layout params from the container; the
        // view is attached further down.
        View imageLayout = inflater.inflate(R.layout.custom_image_slider, container, false);
        final ImageView imageView = imageLayout.findViewById(R.id.image_slider);


        //to check current langauge and reverse the image to show in arabic side
        if (ResourceUtil.getCurrentLanguage(context).equals("ar")) {

            imageView.setRotationY(180);
        }

        // to check if image is not emplty load image in imagslider
        if (!TextUtils.isEmpty(imageModelArrayList.get(position).getImage())) {
            // Skipped for null or empty URLs, leaving the image view blank.
            Picasso.get().load(imageModelArrayList.get(position).getImage()).into(imageView);

        }

       // open the banner's link when the image is tapped
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The link is read at tap time from the list, using the position captured when
                    // the page was made.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageModelArrayList.get(position).getLink()));
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Any exception, such as no app being able to open the link, is only printed,
                    // so a tap does not crash the app.
                    e.printStackTrace();
                }
            }
        });


        // Index 0 inserts the page before the container's existing children.
        container.addView(imageLayout, 0);

        return imageLayout;
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, so restoreState has nothing to read back.
        return null;
    }

}
