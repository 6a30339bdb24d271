/*
 * Shows a filtered product list in which each card carries a name, rounded rate, regular or
 * discounted price, image, favourite toggle and cart toggle. onBindViewHolder sets every view from
 * the model at the given position, including both toggle icons, because holders are recycled. Taps
 * on the favourite and cart controls check the login state. For a logged-in user they call the
 * hosting ProductShopActivity and then flip the flag on the shared model object. A card tap starts
 * ProductDetailActivity for a result through that activity, passing the row position.
 */
package com.NorlaVo.Electronics.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.Electronics.Activity.ProductDetailActivity;
import com.NorlaVo.Electronics.Activity.ProductShopActivity;
import com.NorlaVo.Electronics.Model.ProductFilter;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for the shop product list. The field productShopActivity holds the hosting
 * ProductShopActivity, which handles like, cart and detail taps.
 */
public class ProductShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ProductFilter.DataBean> List_Item;
    private Context context;

    /**
     * Must be non-null for any favourite, cart or card tap.
     */
    ProductShopActivity productShopActivity;

    public ProductShopAdapter(ArrayList<ProductFilter.DataBean> data, Context context,
                              ProductShopActivity productShopActivity) {
        this.List_Item = data;
        this.context = context;
        this.productShopActivity = productShopActivity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item_shop_product, parent
                , false);
        return new ProductShopAdapter.MenuItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Safe only because onCreateViewHolder always returns a MenuItemViewHolder.
        MenuItemViewHolder menuItemHolder = (ProductShopAdapter.MenuItemViewHolder) holder;

        menuItemHolder.textProduct.setText(List_Item.get(position).getName());
        // The rate goes through ResourceUtil.round with 2 and is turned into text by appending an
        // empty string.
        menuItemHolder.textRate.setText(ResourceUtil.round(List_Item.get(position).getRate(), 2) + "");


        // With price 200 and price_after 150, a struck-through "200" and a "150" show, each
        // followed by the currency string; with price_after 0 the old price is hidden and "200"
        // shows alone.
        if (List_Item.get(position).getPrice_after() != 0) {
            menuItemHolder.textPriceBefore.setVisibility(View.VISIBLE);
            menuItemHolder.textPriceBefore.setText(List_Item.get(position).getPrice() + context.getString(R.string.sar));
            menuItemHolder.textPriceAfter.setText(List_Item.get(position).getPrice_after() + context.getString(R.string.sar));
            // The strike-through flag is ORed in so other paint flags on the view are kept.
            menuItemHolder.textPriceBefore.setPaintFlags(menuItemHolder.textPriceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            menuItemHolder.textPriceBefore.setVisibility(View.GONE);
            menuItemHolder.textPriceAfter.setText(List_Item.get(position).getPrice() + context.getString(R.string.sar));
        }

        // The favourite background and cart icon follow the model flags on every bind, so a row
        // shows new flag values once it is bound again.
        if (List_Item.get(position).isIs_like()) {
            menuItemHolder.imageFavourit.setBackgroundResource(R.drawable.circle_shape);
        } else {
            menuItemHolder.imageFavourit.setBackgroundResource(R.drawable.circle_shape_gray);
        }

        if (List_Item.get(position).isHas_cart()) {
            menuItemHolder.imageCart.setImageResource(R.drawable.ic_cart_gold);
        } else {
            menuItemHolder.imageCart.setImageResource(R.drawable.ic_cart);
        }

        Picasso.get().load(List_Item.get(position).getImage()).
                into(menuItemHolder.imageProduct);

        menuItemHolder.imageFavourit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user gets the login alert; that call casts context to BaseActivity,
                // so the adapter must be built with such an activity.
                if(SharedPrefManager.getInstance(context).isLoggedIn()){
                    if (List_Item.get(position).isIs_like()) {

                        // The activity receives the flag's value from before the tap, since
                        // setIs_like runs after the call; in this branch it gets true and the flag
                        // becomes false.
                        productShopActivity.like(List_Item.get(position).getId(), List_Item.get(position).isIs_like(), position);
                        // Only the model flag changes here; the favourite background is not
                        // touched in this handler and takes the new state on the next bind.
                        List_Item.get(position).setIs_like(false);
                    } else {
                        productShopActivity.like(List_Item.get(position).getId(), List_Item.get(position).isIs_like(), position);
                        List_Item.get(position).setIs_like(true);
                    }
                }else {
                    ResourceUtil.showAlertLogin((BaseActivity) context);
                }

            }
        });

        menuItemHolder.imageCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SharedPrefManager.getInstance(context).isLoggedIn()){
                    if (List_Item.get(position).isHas_cart()) {

                        // An item already in the cart is removed, otherwise it is added; only the
                        // has_cart flag changes here, and the cart icon follows it on the next
                        // bind.
                        productShopActivity.removeCart(List_Item.get(position).getId(), position);
                        List_Item.get(position).setHas_cart(false);
                    } else {
                        productShopActivity.Cart(List_Item.get(position).getId(), position);
                        List_Item.get(position).setHas_cart(true);
                    }
                }else {
                    ResourceUtil.showAlertLogin((BaseActivity) context);
                }


            }
        });

        menuItemHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 routes the result to ProductShopActivity; "pos" is the bind-time
                // position, so the activity can update that row.
                productShopActivity.startActivityForResult(new Intent(context, ProductDetailActivity.class)
                        .putExtra("id", List_Item.get(position).getId())
                        .putExtra("name", List_Item.get(position).getName())
                        .putExtra("pos", position), 1);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list yields zero cards.
        return (null != List_Item ? List_Item.size() : 0);
    }

    /**
     * ViewHolder class
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private MyTextView textProduct, textPriceAfter, textPriceBefore, textRate;
        private ImageView imageProduct, imageCart, imageFavourit;
        private CardView cardView;

        public MenuItemViewHolder(View view) {
            super(view);

            textProduct = view.findViewById(R.id.text_product_name);
            imageProduct = view.findViewById(R.id.image_product);
            textPriceBefore = view.findViewById(R.id.product_price_before);
            textPriceAfter = view.findViewById(R.id.product_price_after);
            textRate = view.findViewById(R.id.text_product_rate);
            imageCart = view.findViewById(R.id.image_cart);
            imageFavourit = view.findViewById(R.id.image_favourit);
            cardView = view.findViewById(R.id.cardview_product);

        }
    }

}
