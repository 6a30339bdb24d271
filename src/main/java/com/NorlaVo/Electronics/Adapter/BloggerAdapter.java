/*
 * Binds blogger posts to RecyclerView rows showing a title, a formatted date and an image, and
 * opens BloggerDetailActivity with the post's id and title on tap. Each row's views are found once
 * in MenuItemViewHolder and reused on every bind, while onBindViewHolder reads the post at the
 * given position from the shared list.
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
import com.NorlaVo.Electronics.Model.Blogger;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BloggerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Assigned by reference from the caller; getItemCount treats null as an empty list.
     */
    private ArrayList<Blogger.DataBean> List_Item;

    private Context context;

    public BloggerAdapter(ArrayList<Blogger.DataBean> List_Item, Context context) {
        this.List_Item = List_Item;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_blogger_item, parent, false);
        return new MenuItemViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MenuItemViewHolder menuHolder = (MenuItemViewHolder) holder;


        menuHolder.textBlogger.setText(List_Item.get(position).getTitle());
        //date comes in seconds; convert to milliseconds
        long timestamp = (long) List_Item.get(position).getDate() * 1000;

        // The timestamp was cast to long before being multiplied by 1000, so a large count such as
        // 3,000,000 seconds gives 3,000,000,000 ms instead of overflowing int.
        menuHolder.textBloggerDate.setText(ResourceUtil.getDate(timestamp));

        // Picasso cancels any earlier request on this view, so a recycled row does not receive a
        // stale image.
        Picasso.get().load(List_Item.get(position).getImage()).into(menuHolder.imageBlogger);



        //Call blogger detail class when click on blogger
        menuHolder.Blogger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time; the extras "id" and "name" carry the
                // post's id and title.
                context.startActivity(new Intent(context, BloggerDetailActivity.class).
                        putExtra("id", List_Item.get(position).getId()).putExtra("name", List_Item.get(position).getTitle()));
            }
        });

    }

    @Override
    public int getItemCount() {

        // A null list yields zero rows instead of an exception.
        return (List_Item != null ? List_Item.size() : 0);
    }


    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private MyTextView textBlogger,textBloggerDate;
        private ImageView imageBlogger;
        private LinearLayout Blogger;





        /**
         * Views are looked up once per inflated row; the ids must exist in custom_blogger_item or
         * the fields stay null.
         */
        public MenuItemViewHolder(View itemView) {
            super(itemView);
            textBlogger = itemView.findViewById(R.id.text_blogger);
            textBloggerDate = itemView.findViewById(R.id.text_blogger_date);
            imageBlogger = itemView.findViewById(R.id.image_blogger);
            Blogger = itemView.findViewById(R.id.blogger);


        }
    }



}
