/*
 * Lists the user's favourite bloggers, one row per BloggerFavourit showing its title, a formatted
 * date and its image. A tap on the heart icon passes the blogger's id to
 * FavouritBloggerFragment.like. A tap on the row's blogger layout opens BloggerDetailActivity with
 * that id. The fragment reference is used only for the like call; all row data comes from the list
 * given to the constructor.
 */
package com.NorlaVo.Electronics.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.NorlaVo.Electronics.Activity.BloggerDetailActivity;
import com.NorlaVo.Electronics.Fragment.FavouritBloggerFragment;
import com.NorlaVo.Electronics.Model.BloggerFavourit;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FavouritBloggerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<BloggerFavourit> List_Item;
    private Context context;
    FavouritBloggerFragment favouritBloggerFragment;

    public FavouritBloggerAdapter(ArrayList<BloggerFavourit> List_Item, Context context, FavouritBloggerFragment favouritBloggerFragment ) {
        this.List_Item = List_Item;
        this.context = context;
        this.favouritBloggerFragment=favouritBloggerFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View itemView;
        itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_blogger_item, viewGroup, false);

        return new MenuItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder myHolder, final int position) {

        final MenuItemViewHolder holder = (MenuItemViewHolder) myHolder;
        holder.textBlogger.setText(List_Item.get(position).getTitle());

        // The heart is made visible on every bind, whatever the layout's default visibility is.
        holder.imageFavourit.setVisibility(View.VISIBLE);
        // The stored date is in seconds and ResourceUtil.getDate gets milliseconds, so a value of
        // 60 becomes 60000; the 1000L keeps the product in long arithmetic, so an int seconds
        // value past 2,147,483 would not wrap.
        long date=List_Item.get(position).getDate()*1000L;
        holder.textBloggerDate.setText(ResourceUtil.getDate(date));

        // Picasso loads the blogger image straight into imageBlogger with no placeholder set here.
        Picasso.get()
                .load(List_Item.get(position).getImage())
                .into(holder.imageBlogger);


        holder.imageFavourit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No login check is made here; the fragment receives the id directly on every tap.
                favouritBloggerFragment.like(List_Item.get(position).getId());

            }
        });

        holder.Blogger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the id is sent, under the key "id"; the title and image are not passed to
                // the detail screen.
                context.startActivity(new Intent(context, BloggerDetailActivity.class)
                        .putExtra("id", List_Item.get(position).getId()));

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown and nothing throws.
        return List_Item != null ? List_Item.size() : 0;
    }

    /**
     * Caches the row's views once per inflated row; Blogger is the layout that takes the
     * open-details tap.
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private MyTextView textBlogger;
        private MyTextView textBloggerDate;
        private ImageView imageBlogger;
        private ImageView imageFavourit;
        private LinearLayout Blogger;


        public MenuItemViewHolder(View v) {
            super(v);

            textBlogger = v.findViewById(R.id.text_blogger);
            textBloggerDate = v.findViewById(R.id.text_blogger_date);
            imageBlogger = v.findViewById(R.id.image_blogger);
            imageFavourit = v.findViewById(R.id.image_favourit);
            Blogger=v.findViewById(R.id.blogger);



        }
    }
}
