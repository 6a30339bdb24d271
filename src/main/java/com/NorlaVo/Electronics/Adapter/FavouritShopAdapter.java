/*
 * Binds ShopFavourit products into rows from custom_item_shop_product, showing name, rate, price,
 * like state, cart state and the product image. A cart tap calls removeCart or Cart on the
 * fragment with the item's id and position, then flips the item's has_cart in the shared list. The
 * icons follow the new flag only when the row is next bound. A tap on the card opens
 * ProductDetailActivity with the product id and name.
 */
package com.NorlaVo.Electronics.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.Electronics.Activity.ProductDetailActivity;
import com.NorlaVo.Electronics.Fragment.FavouritShopFragment;
import com.NorlaVo.Electronics.Model.ShopFavourit;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists favourite products with rating, price, like and cart state. Like and cart taps need login
 * and go through favouritShopFragment. The fragment is called without a null check, so it must be set.
 */
public class FavouritShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ShopFavourit> List_Item;
    private Context context;
    /**
     * Set only in the constructor; every logged-in like and cart tap reaches it.
     */
    FavouritShopFragment favouritShopFragment;

    public FavouritShopAdapter(ArrayList<ShopFavourit> List_Item, Context context, FavouritShopFragment favouritShopFragment) {
        this.List_Item = List_Item;
        this.context = context;
        this.favouritShopFragment = favouritShopFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View itemView;
        itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_item_shop_product, viewGroup, false);

        return new MenuItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder myHolder, final int position) {

        final MenuItemViewHolder holder = (MenuItemViewHolder) myHolder;

        holder.textProduct.setText(List_Item.get(position).getName());
        // Concatenating with an empty string turns the rate into a String, so the text overload of
        // setText is used even when the rate is numeric.
        holder.textRate.setText(List_Item.get(position).getRate() + "");

        // A nonzero price_after marks a discount: price 100 with price_after 80 shows 100 struck
        // through and 80 as the current price. With zero, only price is shown.
        if (List_Item.get(position).getPrice_after() != 0) {
            holder.textPriceBefore.setVisibility(View.VISIBLE);
            holder.textPriceBefore.setText(List_Item.get(position).getPrice() + context.getString(R.string.sar));
            holder.textPriceAfter.setText(List_Item.get(position).getPrice_after() + context.getString(R.string.sar));
            // ORing in the strike flag keeps any paint flags the view already had.
            holder.textPriceBefore.setPaintFlags(holder.textPriceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Rows are recycled, so the old price is hidden here in case an earlier bind showed
            // it.
            holder.textPriceBefore.setVisibility(View.GONE);
            holder.textPriceAfter.setText(List_Item.get(position).getPrice() + context.getString(R.string.sar));
        }

        // Like state shows only as the heart's background: circle_shape when liked,
        // circle_shape_gray otherwise.
        if (List_Item.get(position).isIs_like()) {
            holder.imageFavourit.setBackgroundResource(R.drawable.circle_shape);
        } else {
            holder.imageFavourit.setBackgroundResource(R.drawable.circle_shape_gray);

        }

        // The background and the icon mark cart state, as the Cart and removeCart replies do:
        // button_boarder and ic_cart_gold when in the cart, button_boarder_gray and ic_cart otherwise.
        if (List_Item.get(position).isHas_cart()) {
            holder.imageCart.setBackgroundResource(R.drawable.button_boarder);
            holder.imageCart.setImageResource(R.drawable.ic_cart_gold);
        } else {
            holder.imageCart.setBackgroundResource(R.drawable.button_boarder_gray);
            holder.imageCart.setImageResource(R.drawable.ic_cart);

        }

        // Picasso loads into imageProduct and, on a recycled row, replaces any earlier request for
        // the same view.
        Picasso.get()
                .load(List_Item.get(position).getImage())
                .into(holder.imageProduct);


        holder.imageFavourit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefManager.getInstance(context).isLoggedIn()) {
                    // Only an item that is already liked calls like(id); tapping an unliked one
                    // does nothing.
                    if (List_Item.get(position).isIs_like()) {
                        favouritShopFragment.like(List_Item.get(position).getId());
                    }
                } else {
                    // The cast needs context to be a BaseActivity; any other Context throws
                    // ClassCastException here.
                    ResourceUtil.showAlertLogin((BaseActivity) context);

                }
            }
        });


        holder.imageCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefManager.getInstance(context).isLoggedIn()) {
                    // Each tap calls the fragment first and then flips the flag: an item in the
                    // cart calls removeCart(id, position) and is then marked false, so its next
                    // tap calls Cart instead.
                    if (List_Item.get(position).isHas_cart()) {
                        favouritShopFragment.removeCart(List_Item.get(position).getId(), position);
                        List_Item.get(position).setHas_cart(false);
                    } else {
                        favouritShopFragment.Cart(List_Item.get(position).getId(), position);
                        List_Item.get(position).setHas_cart(true);

                    }
                } else {
                    ResourceUtil.showAlertLogin((BaseActivity) context);

                }
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the id and the product name are sent, under the keys "id" and "name".
                context.startActivity(new Intent(context, ProductDetailActivity.class)
                        .putExtra("id", List_Item.get(position).getId())
                        .putExtra("name", List_Item.get(position).getName()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown and nothing throws.
        return List_Item != null ? List_Item.size() : 0;
    }

    /**
     * Caches the row's views once per inflated row; cardView is the whole card that takes the
     * open-details tap.
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private MyTextView textProduct, textPriceAfter, textPriceBefore, textRate;
        private ImageView imageProduct;
        private ImageView imageCart;
        private ImageView imageFavourit;
        private CardView cardView;

        public MenuItemViewHolder(View v) {
            super(v);

            textProduct = v.findViewById(R.id.text_product_name);
            imageProduct = v.findViewById(R.id.image_product);
            textPriceBefore = v.findViewById(R.id.product_price_before);
            textPriceAfter = v.findViewById(R.id.product_price_after);
            textRate = v.findViewById(R.id.text_product_rate);
            imageCart = v.findViewById(R.id.image_cart);
            imageFavourit = v.findViewById(R.id.image_favourit);
            cardView = v.findViewById(R.id.cardview_product);


        }
    }
}
