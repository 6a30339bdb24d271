/*
 * Shows course cart entries in a RecyclerView, binding each CartsBean's title, price and image
 * into a row inflated from custom_education_cart_item. When the adapter is built with type 1, each
 * row also gets a delete icon, and a tap on it passes that entry's id to
 * EducationCartActivity.Cart. The list, context and activity all come from the constructor and are
 * read on each bind and each tap.
 */
package com.NorlaVo.Electronics.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.Electronics.Activity.EducationCartActivity;
import com.NorlaVo.Electronics.Model.EducationCart;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EducationCartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<EducationCart.CartsBean> List_Item;
    private Context context;
    /**
     * Selects the row mode; only the value 1 makes rows show the delete icon and give it a
     * listener.
     */
    int type;

    EducationCartActivity educationCartActivity;

    public EducationCartAdapter(List<EducationCart.CartsBean> List_Item, Context context, EducationCartActivity educationCartActivity, int type) {
        this.List_Item = List_Item;
        this.educationCartActivity = educationCartActivity;
        this.context = context;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's own size attributes apply.
        itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_education_cart_item, viewGroup, false);
        return new MenuItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder myHolder, final int position) {

        final MenuItemViewHolder holder = (MenuItemViewHolder) myHolder;
        final EducationCart.CartsBean item = List_Item.get(position);

        // The price is concatenated with the sar string with nothing between them, so a price of
        // 150 shows as 150 followed directly by that string.
        holder.textPrice.setText(item.getPrice() + context.getString(R.string.sar));
        holder.textName.setText(item.getTitle());
        // The image loads only for a non-empty URL. A null or empty one clears imageCart, so a
        // recycled row does not keep the previous course's image.
        if (!TextUtils.isEmpty(item.getImage())) {
            Picasso.get()
                    .load(item.getImage())
                    .into(holder.imageCart);
        } else {
            Picasso.get().cancelRequest(holder.imageCart);
            holder.imageCart.setImageDrawable(null);
        }

        // Only type 1 touches the delete icon; for any other type this method does not change it.
        if (type == 1) {
            holder.imageDelete.setVisibility(View.VISIBLE);
            holder.imageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The entry is read again by the position captured at bind time, and only its
                    // id is handed to the activity.
                    educationCartActivity.Cart(List_Item.get(position).getId());
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return List_Item != null ? List_Item.size() : 0;
    }

    /**
     * Looks up the four row views once per inflated row, so each later bind reuses them without
     * searching the view tree.
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageCart;
        private MyTextView textName;
        private MyTextView textPrice;
        private ImageView imageDelete;

        public MenuItemViewHolder(View v) {
            super(v);
            imageCart = v.findViewById(R.id.image_cart);
            textName = v.findViewById(R.id.text_name);
            textPrice = v.findViewById(R.id.text_price);
            imageDelete = v.findViewById(R.id.image_delete);

        }
    }
}
