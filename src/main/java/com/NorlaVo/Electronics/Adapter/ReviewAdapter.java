/*
 * Shows product reviews in a RecyclerView, each row holding the reviewer's name and picture, the
 * comment text and a star rating. Rows are inflated from custom_rating_item. The holder finds its
 * views once, and binding fills them from the review at the row's position.
 */
package com.NorlaVo.Electronics.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.NorlaVo.Electronics.Model.ProductDetail;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ProductDetail.ReviewsBean> List_Item;
    private Context context;

    public ReviewAdapter(ArrayList<ProductDetail.ReviewsBean> List_Item,
                         Context context) {
        this.List_Item = List_Item;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_rating_item, parent, false);
        return new ReviewAdapter.MenuItemViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
        // getUser() must return a user for every review; a review with no user throws here when
        // its row is bound.
        menuItemHolder.textUser.setText(List_Item.get(position).getUser().getName());
       menuItemHolder.textDescrption.setText(List_Item.get(position).getComment());
        // The review's rate is shown directly as the RatingBar's star value.
        menuItemHolder.ratingBar.setRating(List_Item.get(position).getRate());
      // Picasso loads the reviewer's image URL asynchronously into the row.
      Picasso.get().load(List_Item.get(position).getUser().getImage()).into(menuItemHolder.imageUser);

    }


    @Override
    public int getItemCount() {

        // A null list yields zero rows.
        return (null != List_Item ? List_Item.size() : 0);

    }

    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private MyTextView textUser,textDescrption;
        private ImageView imageUser;
        private RatingBar ratingBar;

        public MenuItemViewHolder(View view) {
            super(view);
            this.textUser=view.findViewById(R.id.user_name);
            this.textDescrption=view.findViewById(R.id.text_descrption);
            this.imageUser=view.findViewById(R.id.user_image);
            this.ratingBar=view.findViewById(R.id.rate);
        }
    }
}
