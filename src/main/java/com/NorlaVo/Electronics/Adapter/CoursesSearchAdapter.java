/*
 * Shows course search results as cards, using the same row layout and binding rules as the course
 * list, and sends taps to the owning fragment or, when that is null, to searchActivity. Each bind
 * sets the text, the discount display, the bought, liked and in-cart looks and the image, then
 * attaches heart, cart and card-body listeners. Heart and cart taps pass the record's flag as it
 * was before the tap, then flip it in the shared list. The one difference is searchActivity's Cart
 * call, which gets only the id and the position, not the current cart flag.
 */
package com.NorlaVo.Electronics.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.NorlaVo.Electronics.Activity.EducationDetailActivity;
import com.NorlaVo.Electronics.Activity.SearchActivity;
import com.NorlaVo.Electronics.Fragment.RecentlyEducationFragment;
import com.NorlaVo.Electronics.Model.Courses;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CoursesSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored by reference, so flags flipped by the listeners also change the caller's records;
     * null gives zero rows.
     */
    private ArrayList<Courses.DataBean> List_Item;
    private Context context;
    RecentlyEducationFragment educationFragment;
    /**
     * Gets like, cart and detail calls only while educationFragment is null.
     */
    SearchActivity searchActivity;

    public CoursesSearchAdapter(ArrayList<Courses.DataBean> list, Context context, RecentlyEducationFragment educationFragment, SearchActivity searchActivity) {
        this.List_Item = list;
        this.context = context;
        this.educationFragment = educationFragment;
        this.searchActivity = searchActivity;


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // One layout and one holder type serve every row, so the view type argument goes unused.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_course_item, parent, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        MenuItemViewHolder itemHolder = (MenuItemViewHolder) viewHolder;

        itemHolder.textCategory.setText(List_Item.get(position).getCategory());
        itemHolder.textDesc.setText(List_Item.get(position).getTitle());
        itemHolder.textDuration.setText(List_Item.get(position).getDuration());


        // Only a non-zero price_after shows a struck-through original price. For example, price 90
        // and price_after 60 show 90 crossed out beside 60, each followed by the R.string.sar
        // text. With price_after 0, only price appears, in the main field.
        if (List_Item.get(position).getPrice_after() != 0) {
            itemHolder.textPriceBefore.setVisibility(View.VISIBLE);
            itemHolder.textPriceBefore.setText(List_Item.get(position).getPrice() + context.getString(R.string.sar));
            itemHolder.textPriceAfter.setText(List_Item.get(position).getPrice_after() + context.getString(R.string.sar));
            itemHolder.textPriceBefore.setPaintFlags(itemHolder.textPriceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            itemHolder.textPriceBefore.setVisibility(View.GONE);
            itemHolder.textPriceAfter.setText(List_Item.get(position).getPrice() + context.getString(R.string.sar));

        }

        // Bought courses hide both prices and the favourite icon; the others show the price and the icon.
        if (List_Item.get(position).isIs_buy() ){
            // Comes after the price block, so a bought course's prices stay hidden even when a
            // discount made the old price visible.
            itemHolder.textPriceAfter.setVisibility(View.GONE);
            itemHolder.textPriceBefore.setVisibility(View.GONE);
            itemHolder.imageFavourit.setVisibility(View.GONE);
        } else {
            // The original-price field is not touched here; it keeps the visibility the discount
            // check gave it.
            itemHolder.textPriceAfter.setVisibility(View.VISIBLE);
            itemHolder.imageFavourit.setVisibility(View.VISIBLE);
        }

        if (List_Item.get(position).isIs_like()) {
            itemHolder.imageFavourit.setImageResource(R.drawable.ic_heart_gold);
        } else
            itemHolder.imageFavourit.setImageResource(R.drawable.ic_heart_white);


        // Colours are set in both branches so a recycled row drops the previous course's cart
        // look: gold while in the cart, white otherwise.
        if (List_Item.get(position).isHas_cart()) {
            itemHolder.textPriceAfter.setTextColor(context.getResources().getColor(R.color.gold));
            itemHolder.textPriceBefore.setTextColor(context.getResources().getColor(R.color.gold));
        } else {
            itemHolder.textPriceAfter.setTextColor(context.getResources().getColor(R.color.white));
            itemHolder.textPriceBefore.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The image download is asynchronous; the view is filled when Picasso finishes.
        Picasso.get().load(List_Item.get(position).getImage()).into(itemHolder.imageCourse);
        itemHolder.imageFavourit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When not logged in, the tap only shows the login prompt and leaves the like flag
                // as it was.
                if (SharedPrefManager.getInstance(context).isLoggedIn()) {
                    if (educationFragment!=null) {
                        // The callback always receives the flag before it is toggled. An unliked
                        // course sends like(id, false, position), then is_like is set to true, so
                        // the next tap sends true.
                        if (List_Item.get(position).isIs_like()) {
                            educationFragment.like(List_Item.get(position).getId(), List_Item.get(position).isIs_like(), position);
                            List_Item.get(position).setIs_like(false);

                        } else {
                            educationFragment.like(List_Item.get(position).getId(), List_Item.get(position).isIs_like(), position);
                            List_Item.get(position).setIs_like(true);

                        }
                    }
                    else {
                        if (List_Item.get(position).isIs_like()) {
                            searchActivity.like(List_Item.get(position).getId(), List_Item.get(position).isIs_like(), position);
                            List_Item.get(position).setIs_like(false);

                        } else {
                            searchActivity.like(List_Item.get(position).getId(), List_Item.get(position).isIs_like(), position);
                            List_Item.get(position).setIs_like(true);

                        }
                    }
                } else {
                    // Requires a BaseActivity as the adapter's context; any other kind makes this
                    // cast throw.
                    ResourceUtil.showAlertLogin((BaseActivity) context);
                }

            }
        });

        itemHolder.cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefManager.getInstance(context).isLoggedIn()) {
                    if (educationFragment!=null) {
                        if (List_Item.get(position).isHas_cart()) {
                            // On the fragment path, Cart receives the pre-toggle has_cart value
                            // before the local flag is inverted.
                            educationFragment.Cart(List_Item.get(position).getId(), List_Item.get(position).isHas_cart(), position);
                            List_Item.get(position).setHas_cart(false);

                        } else {
                            educationFragment.Cart(List_Item.get(position).getId(), List_Item.get(position).isHas_cart(), position);
                            List_Item.get(position).setHas_cart(true);

                        }
                    }
                    else {
                        if (List_Item.get(position).isHas_cart()) {
                            // searchActivity.Cart receives no flag, so it has to track the cart
                            // state from its own data; the local flag is still inverted
                            // afterwards.
                            searchActivity.Cart(List_Item.get(position).getId(), position);
                            List_Item.get(position).setHas_cart(false);

                        } else {
                            searchActivity.Cart(List_Item.get(position).getId(), position);
                            List_Item.get(position).setHas_cart(true);

                        }
                    }
                } else {
                    ResourceUtil.showAlertLogin((BaseActivity) context);
                }

            }
        });

        itemHolder.relCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 and the extras id, name and pos go to the detail screen. It is
                // started from the fragment when present, so the result comes back there;
                // otherwise it comes back to searchActivity.
                if (educationFragment!=null) {
                    educationFragment.startActivityForResult(new Intent(context, EducationDetailActivity.class).putExtra("id", List_Item.get(position).getId())
                            .putExtra("name", List_Item.get(position).getTitle()).putExtra("pos", position), 1);
                } else {
                    searchActivity.startActivityForResult(new Intent(context, EducationDetailActivity.class).putExtra("id", List_Item.get(position).getId())
                            .putExtra("name", List_Item.get(position).getTitle()).putExtra("pos", position), 1);

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list yields zero items rather than an exception.
        return List_Item != null ? List_Item.size() : 0;
    }

    /**
     * Holds each card's views, found once when the row is inflated and reused on every bind.
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private MyTextView textCategory;
        private MyTextView textPriceAfter;
        private MyTextView textPriceBefore;

        private MyTextView textDesc;
        private MyTextView textDuration;

        private ImageView imageCourse;
        private ImageView imageFavourit;

        private LinearLayout cart;
        private RelativeLayout relCourse;


        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textCategory = itemView.findViewById(R.id.text_category);
            textPriceAfter = itemView.findViewById(R.id.product_price_after);
            textPriceBefore = itemView.findViewById(R.id.product_price_before);


            textDesc = itemView.findViewById(R.id.text_descrption);
            textDuration = itemView.findViewById(R.id.text_time);

            cart = itemView.findViewById(R.id.cart);

            imageCourse = itemView.findViewById(R.id.image_course);
            imageFavourit = itemView.findViewById(R.id.image_favourit);

            relCourse = itemView.findViewById(R.id.rel_course);


        }
    }
}
