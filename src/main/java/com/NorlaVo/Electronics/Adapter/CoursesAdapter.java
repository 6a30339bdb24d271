/*
 * Shows course records as cards in a RecyclerView and sends each card's taps back to whichever
 * screen owns the list. onBindViewHolder fills a recycled row from the record at its position,
 * then attaches three listeners: the heart toggles favourite, the cart area toggles cart, and the
 * card body opens the detail screen. Favourite and cart taps first pass the record's current flag
 * to the owning fragment or activity, then flip that flag in the shared list, so the next tap
 * sends the opposite value. The fragment gets these calls when it is non-null; otherwise
 * educationCategoryActivity does.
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

import com.NorlaVo.Electronics.Activity.EducationCategoryActivity;
import com.NorlaVo.Electronics.Activity.EducationDetailActivity;
import com.NorlaVo.Electronics.Fragment.RecentlyEducationFragment;
import com.NorlaVo.Electronics.Model.Courses;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CoursesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, so the like and cart flags flipped here also change
     * the caller's records; a null list shows as zero rows.
     */
    private ArrayList<Courses.DataBean> List_Item;
    private Context context;
    /**
     * Takes like, cart and detail calls whenever it is non-null; when it is null, every such call
     * goes to educationCategoryActivity instead.
     */
    RecentlyEducationFragment educationFragment;
    EducationCategoryActivity educationCategoryActivity;

    public CoursesAdapter(ArrayList<Courses.DataBean> list, Context context, RecentlyEducationFragment educationFragment, EducationCategoryActivity educationCategoryActivity) {
        this.List_Item = list;
        this.context = context;
        this.educationFragment = educationFragment;
        this.educationCategoryActivity = educationCategoryActivity;


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Every row uses the same layout, so the view type argument is ignored and only one holder
        // type is ever created.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_course_item, parent, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        MenuItemViewHolder itemHolder = (MenuItemViewHolder) viewHolder;

        itemHolder.textCategory.setText(List_Item.get(position).getCategory());
        itemHolder.textDesc.setText(List_Item.get(position).getTitle());
        itemHolder.textDuration.setText(List_Item.get(position).getDuration());


        // A non-zero discounted price shows both values: for price 200 and price_after 150, the
        // struck-through field reads 200 followed by the R.string.sar text and the main field
        // reads 150 with the same suffix. With price_after 0, only the main field is shown, and it
        // holds price.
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
            // Runs after the price block, so these GONE calls override any VISIBLE that block set,
            // whatever price_after holds.
            itemHolder.textPriceAfter.setVisibility(View.GONE);
            itemHolder.textPriceBefore.setVisibility(View.GONE);
            itemHolder.imageFavourit.setVisibility(View.GONE);
        } else {
            // textPriceBefore is left alone here, so its visibility stays as the discount check
            // above chose.
            itemHolder.textPriceAfter.setVisibility(View.VISIBLE);
            itemHolder.imageFavourit.setVisibility(View.VISIBLE);
        }

        // The heart icon follows the favourite flag: gold when liked, white otherwise.
        if (List_Item.get(position).isIs_like()) {
            itemHolder.imageFavourit.setImageResource(R.drawable.ic_heart_gold);
        } else
            itemHolder.imageFavourit.setImageResource(R.drawable.ic_heart_white);


        // Both price fields turn gold while the course is in the cart and white otherwise, even
        // when one is hidden, so a recycled row does not keep the other state's colour.
        if (List_Item.get(position).isHas_cart()) {
            itemHolder.textPriceAfter.setTextColor(context.getResources().getColor(R.color.gold));
            itemHolder.textPriceBefore.setTextColor(context.getResources().getColor(R.color.gold));
        } else {
            itemHolder.textPriceAfter.setTextColor(context.getResources().getColor(R.color.white));
            itemHolder.textPriceBefore.setTextColor(context.getResources().getColor(R.color.white));
        }


        // Picasso loads the course image into the row's image view asynchronously, so binding does
        // not wait for the download.
        Picasso.get().load(List_Item.get(position).getImage()).into(itemHolder.imageCourse);
        // The listeners are set again on every bind and capture this bind's position; each tap
        // looks the record up in List_Item again at click time.
        itemHolder.imageFavourit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user only gets the login prompt: no callback is made and no flag
                // changes.
                if (SharedPrefManager.getInstance(context).isLoggedIn()) {
                    if (educationFragment!=null) {
                        // Both branches pass the flag as it was before the change, then store its
                        // opposite. For a liked course, like(id, true, position) is called and
                        // is_like becomes false. The heart icon itself only changes on the next
                        // bind.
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
                            educationCategoryActivity.like(List_Item.get(position).getId(), List_Item.get(position).isIs_like(), position);
                            List_Item.get(position).setIs_like(false);

                        } else {
                            educationCategoryActivity.like(List_Item.get(position).getId(), List_Item.get(position).isIs_like(), position);
                            List_Item.get(position).setIs_like(true);

                        }
                    }
                } else {
                    // This cast needs the adapter's context to be a BaseActivity; any other
                    // Context throws ClassCastException here.
                    ResourceUtil.showAlertLogin((BaseActivity) context);
                }

            }
        });

        // Uses the same pattern as the heart: Cart receives the id, the has_cart value before the
        // change and the position, then the local flag is inverted. The price colours update only
        // when the row is bound again.
        itemHolder.cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefManager.getInstance(context).isLoggedIn()) {
                    if (educationFragment!=null) {
                        if (List_Item.get(position).isHas_cart()) {
                            educationFragment.Cart(List_Item.get(position).getId(), List_Item.get(position).isHas_cart(), position);
                            List_Item.get(position).setHas_cart(false);

                        } else {
                            educationFragment.Cart(List_Item.get(position).getId(), List_Item.get(position).isHas_cart(), position);
                            List_Item.get(position).setHas_cart(true);

                        }
                    }
                    else {
                        if (List_Item.get(position).isHas_cart()) {
                            educationCategoryActivity.Cart(List_Item.get(position).getId(), List_Item.get(position).isHas_cart(), position);
                            List_Item.get(position).setHas_cart(false);

                        } else {
                            educationCategoryActivity.Cart(List_Item.get(position).getId(), List_Item.get(position).isHas_cart(), position);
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
                // Starts the detail screen for a result with request code 1 and extras id, name
                // and pos. It starts from the fragment when one is present, so the fragment's own
                // onActivityResult gets the reply; otherwise it starts from the activity.
                if (educationFragment!=null) {
                    educationFragment.startActivityForResult(new Intent(context, EducationDetailActivity.class).putExtra("id", List_Item.get(position).getId())
                            .putExtra("name", List_Item.get(position).getTitle()).putExtra("pos", position), 1);
                } else {
                    educationCategoryActivity.startActivityForResult(new Intent(context, EducationDetailActivity.class).putExtra("id", List_Item.get(position).getId())
                            .putExtra("name", List_Item.get(position).getTitle()).putExtra("pos", position), 1);

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return List_Item != null ? List_Item.size() : 0;
    }

    /**
     * Looks up the card's views once per inflated row, so each bind only sets values and
     * listeners.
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
