/*
 * Binds a list of course records to RecyclerView rows, each showing category, title, duration,
 * price and a Picasso-loaded image. onCreateViewHolder inflates the course row layout and caches
 * its child views in MenuItemViewHolder. onBindViewHolder fills those views from the record at the
 * given position and sets a row tap that opens EducationDetailActivity. The list and Context come
 * from the constructor, are kept by reference, and are read again on every bind and every tap.
 */
package com.NorlaVo.Electronics.Adapter;

import android.annotation.SuppressLint;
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
import com.NorlaVo.Electronics.Model.Courses;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyCoursesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, used as given; if it is null, getItemCount reports zero rows.
     */
    private ArrayList<Courses.DataBean> List_Item;
    private Context context;

    public MyCoursesAdapter(ArrayList<Courses.DataBean> data, Context context) {
        this.List_Item = data;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_course_item, parent
                , false);
        return new MyCoursesAdapter.MenuItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Safe only because onCreateViewHolder always returns a MenuItemViewHolder.
        MenuItemViewHolder menuItemHolder = (MyCoursesAdapter.MenuItemViewHolder) holder;

        menuItemHolder.textCategory.setText(List_Item.get(position).getCategory());
        menuItemHolder.textDesc.setText(List_Item.get(position).getTitle());
        menuItemHolder.textDuration.setText(List_Item.get(position).getDuration());

        // A nonzero discounted price shows both prices: price 100 with price_after 80 gives a
        // struck-through "100" plus the currency string and "80" plus it, while price_after 0
        // hides the old price and shows "100" plus the currency string as the only price.
        if (List_Item.get(position).getPrice_after() != 0) {
            menuItemHolder.textPriceBefore.setVisibility(View.VISIBLE);
            menuItemHolder.textPriceBefore.setText(List_Item.get(position).getPrice() + context.getString(R.string.sar));
            menuItemHolder.textPriceAfter.setText(List_Item.get(position).getPrice_after() + context.getString(R.string.sar));
            // The strike-through flag is ORed in, so any paint flags already set on the view stay
            // set.
            menuItemHolder.textPriceBefore.setPaintFlags(menuItemHolder.textPriceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        } else {
            menuItemHolder.textPriceBefore.setVisibility(View.GONE);
            menuItemHolder.textPriceAfter.setText(List_Item.get(position).getPrice() + context.getString(R.string.sar));

        }

        // The row layout holds favourite and cart controls that course rows never use, so both are
        // hidden on every bind.
        menuItemHolder.imageFavourit.setVisibility(View.GONE);
        menuItemHolder.cart.setVisibility(View.GONE);

        Picasso.get().load(List_Item.get(position).getImage()).
                into(menuItemHolder.imageCourse);


        menuItemHolder.relCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound, so the id and title
                // extras come from that list index.
                context.startActivity(new Intent(context, EducationDetailActivity.class)
                        .putExtra("id", List_Item.get(position).getId())
                        .putExtra("name", List_Item.get(position).getTitle()
                        ));
            }
        });


    }

    @Override
    public int getItemCount() {
        return (null != List_Item ? List_Item.size() : 0);
    }

    /**
     * ViewHolder class
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private MyTextView textCategory, textPriceAfter, textPriceBefore, textDesc, textDuration;
        private ImageView imageFavourit, imageCourse;
        private RelativeLayout relCourse;
        private LinearLayout cart;

        public MenuItemViewHolder(View view) {
            super(view);

            textCategory = view.findViewById(R.id.text_category);
            textPriceAfter = view.findViewById(R.id.product_price_after);
            textPriceBefore = view.findViewById(R.id.product_price_before);
            textDesc = view.findViewById(R.id.text_descrption);
            textDuration = view.findViewById(R.id.text_time);
            cart = view.findViewById(R.id.cart);
            imageCourse = view.findViewById(R.id.image_course);
            imageFavourit = view.findViewById(R.id.image_favourit);
            relCourse = view.findViewById(R.id.rel_course);

        }
    }

}
