/*
 * Binds blog comments to RecyclerView rows, each showing the commenting user's name and image plus
 * the comment text, read from the list at the bound position. Rows have no click handling, and
 * view lookups happen once per row in MenuItemViewHolder.
 */
package com.NorlaVo.Electronics.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.Electronics.Model.BloggerDetail;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference; a null list counts as empty in getItemCount.
     */
    private ArrayList<BloggerDetail.CommentsBean> List_Item;

    private Context context;


    public CommentAdapter(ArrayList<BloggerDetail.CommentsBean> List_Item, Context context) {
        this.List_Item = List_Item;

        this.context = context;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_comment_item, parent, false);
        return new MenuItemViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MenuItemViewHolder menuHolder = (MenuItemViewHolder) holder;


        // The name and the image both come from the comment's nested user object.
        menuHolder.textUser.setText(List_Item.get(position).getUser().getName());

        menuHolder.textDescrption.setText(List_Item.get(position).getComment());


        // Picasso cancels earlier requests on this view, so recycled rows show only the current
        // user's image.
        Picasso.get().load(List_Item.get(position).getUser().getImage()).into(menuHolder.imageUser);

    }

    @Override
    public int getItemCount() {

        // Returns zero for a null list, so RecyclerView shows no rows.
        return (List_Item != null ? List_Item.size() : 0);
    }


    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private MyTextView textUser, textDescrption;
        private ImageView imageUser;


        /**
         * Runs once per inflated row; later binds reuse these references.
         */
        public MenuItemViewHolder(View itemView) {
            super(itemView);
            textUser = itemView.findViewById(R.id.user_name);
            textDescrption = itemView.findViewById(R.id.text_descrption);
            imageUser = itemView.findViewById(R.id.user_image);

        }
    }
}
