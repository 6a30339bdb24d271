/*
 * Lists favourite courses with category, title, duration, price, like state and cart state, each
 * row inflated from custom_course_item. Taps on the heart and cart first check login through
 * SharedPrefManager and show the login alert otherwise. Logged-in taps go to
 * FavouritEducationFragment, and only when that fragment is not null. The cart tap also flips the
 * item's has_cart flag in the shared list, so the next bind of that row draws the matching colour.
 * A tap on the course layout opens EducationDetailActivity with the course id and title.
 */
package com.NorlaVo.Electronics.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.NorlaVo.Electronics.Activity.EducationDetailActivity;
import com.NorlaVo.Electronics.Fragment.FavouritEducationFragment;
import com.NorlaVo.Electronics.Model.Courses;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FavouritCoursesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Courses.DataBean> List_Item;
    private Context context;
    /**
     * May be null; logged-in like and cart taps then do nothing, while the login alert for
     * logged-out users still shows.
     */
    FavouritEducationFragment educationFragment;

    public FavouritCoursesAdapter(ArrayList<Courses.DataBean> List_Item, Context context, FavouritEducationFragment educationFragment) {
        this.List_Item = List_Item;
        this.context = context;
        this.educationFragment=educationFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View itemView;
        itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_course_item, viewGroup, false);

        return new MenuItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder myHolder, final int position) {

        final MenuItemViewHolder holder = (MenuItemViewHolder) myHolder;
        holder.textCategory.setText(List_Item.get(position).getCategory());

        holder.textDesc.setText(List_Item.get(position).getTitle());
        holder.textDuration.setText(List_Item.get(position).getDuration());

        // A nonzero price_after marks a discount: price 200 with price_after 150 shows 200 struck
        // through and 150 as the current price. With zero, the old price is hidden and price is
        // shown as the current one.
        if (List_Item.get(position).getPrice_after() != 0) {
            holder.textPriceBefore.setVisibility(View.VISIBLE);
            holder.textPriceBefore.setText(List_Item.get(position).getPrice() + context.getString(R.string.sar));
            holder.textPriceAfter.setText(List_Item.get(position).getPrice_after() + context.getString(R.string.sar));
            // The strike flag is ORed onto the existing paint flags, so any other flags on the
            // view are kept.
            holder.textPriceBefore.setPaintFlags(holder.textPriceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Rows are recycled, so the old price is hidden explicitly in case an earlier bind
            // made it visible.
            holder.textPriceBefore.setVisibility(View.GONE);
            holder.textPriceAfter.setText(List_Item.get(position).getPrice() + context.getString(R.string.sar));
        }

        // Like state shows only as the heart icon: ic_heart_gold when liked, ic_heart_white
        // otherwise.
        if (List_Item.get(position).isIs_like()){
            holder.imageFavourit.setImageResource(R.drawable.ic_heart_gold);

        }else{
            holder.imageFavourit.setImageResource(R.drawable.ic_heart_white);

        }

        // Cart state shows only as price colour, gold when in the cart and white otherwise; both
        // price views are set on each bind, so a recycled row does not keep an old colour.
        if (List_Item.get(position).isHas_cart()){
            holder.textPriceAfter.setTextColor(context.getResources().getColor(R.color.gold));
            holder.textPriceBefore.setTextColor(context.getResources().getColor(R.color.gold));
        }else{
            holder.textPriceAfter.setTextColor(context.getResources().getColor(R.color.white));
            holder.textPriceBefore.setTextColor(context.getResources().getColor(R.color.white));
        }
        Picasso.get()
                .load(List_Item.get(position).getImage())
                .into(holder.imageCourse);


        holder.imageFavourit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked when the icon is tapped, not when the row is bound.
                if (SharedPrefManager.getInstance(context).isLoggedIn()) {
                    if(educationFragment!=null){
                        // Only a course that is already liked calls like(id); tapping an unliked
                        // one does nothing.
                        if (List_Item.get(position).isIs_like()) {
                            educationFragment.like(List_Item.get(position).getId());
                        }
                    }
                }else{
                    // The cast needs context to be a BaseActivity; any other Context throws
                    // ClassCastException here.
                    ResourceUtil.showAlertLogin((BaseActivity)context);

                }
            }
        });



        holder.cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefManager.getInstance(context).isLoggedIn()) {
                    if(educationFragment!=null){
                        if (List_Item.get(position).isHas_cart()) {
                            // Both branches pass the id, the position and the flag as it was
                            // before the tap, then flip the flag: a course in the cart sends true
                            // and is left false. The row is not rebound here.
                            educationFragment.Cart(List_Item.get(position).getId(),position,List_Item.get(position).isHas_cart());
                            List_Item.get(position).setHas_cart(false);
                        }else{
                            educationFragment.Cart(List_Item.get(position).getId(),position,List_Item.get(position).isHas_cart());
                            List_Item.get(position).setHas_cart(true);
                        }
                    }
                }else{
                    ResourceUtil.showAlertLogin((BaseActivity)context);

                }
            }
        });

        holder.relCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title goes to the detail screen under the key "name", next to the id under
                // "id".
                context.startActivity(new Intent(context, EducationDetailActivity.class)
                        .putExtra("id", List_Item.get(position).getId())
                        .putExtra("name", List_Item.get(position).getTitle()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown and nothing throws.
        return List_Item != null ? List_Item.size() : 0;
    }

    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Going by onBindViewHolder, textDesc shows the course title and textDuration its
         * duration.
         */
        private MyTextView textCategory,textPriceAfter,textPriceBefore,textDesc,textDuration;
        private ImageView imageCourse;
        private ImageView imageFavourit;
        private LinearLayout cart;
        private RelativeLayout relCourse;

        public MenuItemViewHolder(View v) {
            super(v);

            textCategory = v.findViewById(R.id.text_category);
            textPriceAfter = v.findViewById(R.id.product_price_after);
            textPriceBefore = v.findViewById(R.id.product_price_before);
            textDesc = v.findViewById(R.id.text_descrption);
            textDuration = v.findViewById(R.id.text_time);
            cart = v.findViewById(R.id.cart);
            imageCourse = v.findViewById(R.id.image_course);
            imageFavourit = v.findViewById(R.id.image_favourit);
            relCourse = v.findViewById(R.id.rel_course);


        }
    }
}
