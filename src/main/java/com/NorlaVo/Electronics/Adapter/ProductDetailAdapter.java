/*
 * Shows one group's products in a horizontal list, each card carrying a name, rounded rate, price,
 * image, favourite toggle and cart toggle. Taps on the favourite or cart control check the login
 * state. A logged-in user's tap calls the owning ProductFragment, then flips the matching flag in
 * the list's model object and swaps the icon at once. A tap on the card asks the fragment to start
 * ProductDetailActivity for a result, so the fragment learns which position to refresh. The model
 * list is shared with whoever built the adapter, so flag changes made here are visible to them.
 */
package com.NorlaVo.Electronics.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.Electronics.Activity.ProductDetailActivity;
import com.NorlaVo.Electronics.Fragment.ProductFragment;
import com.NorlaVo.Electronics.Model.ProductModel;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ProductModel.ProductsBean> List_Item;
    private Context context;
    /**
     * Target of the like, Cart, removeCart and startActivityForResult calls; any tap on the
     * favourite, cart or card control uses it.
     */
    ProductFragment productFragment;

    public ProductDetailAdapter(ArrayList<ProductModel.ProductsBean> data, Context context,
                                ProductFragment productFragment) {
        this.List_Item = data;
        this.context = context;
        this.productFragment = productFragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item_shop_product1
                , parent, false);
        return new ProductDetailAdapter.MenuItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final MenuItemViewHolder menuItemHolder = (ProductDetailAdapter.MenuItemViewHolder) holder;
        menuItemHolder.textProduct.setText(List_Item.get(position).getName());
        // The rate goes through ResourceUtil.round with 2 and is turned into text by appending an
        // empty string.
        menuItemHolder.textRate.setText(ResourceUtil.round(List_Item.get(position).getRate(),2) + "");
        menuItemHolder.textPrice.setText(List_Item.get(position).getPrice() + context.getString(R.string.sar));

        // Both icons are reset from the model flags on every bind, since a recycled holder may
        // carry another product's state.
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
                // A logged-out user gets the login alert instead; that call casts context to
                // BaseActivity, so the adapter must be built with such an activity.
                if(SharedPrefManager.getInstance(context).isLoggedIn()){
                    if (List_Item.get(position).isIs_like()) {

                        // The fragment receives the like flag as it was before the tap (true in
                        // this branch), because the flag is flipped only after the call; the
                        // background switches to gray without waiting on the fragment.
                        productFragment.like(List_Item.get(position).getId(),
                                List_Item.get(position).isIs_like(),
                                position);
                        List_Item.get(position).setIs_like(false);
                        menuItemHolder.imageFavourit.setBackgroundResource(R.drawable.circle_shape_gray);
                    } else {
                        // Here the old flag passed is false; it then becomes true and the
                        // background switches to the active shape.
                        productFragment.like(List_Item.get(position).getId(),
                                List_Item.get(position).isIs_like(),
                                position);
                        List_Item.get(position).setIs_like(true);
                        menuItemHolder.imageFavourit.setBackgroundResource(R.drawable.circle_shape);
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

                        // A product already in the cart is removed, otherwise it is added; in both
                        // cases the flag and the icon change right after the fragment call.
                        productFragment.removeCart(List_Item.get(position).getId(), position);
                        List_Item.get(position).setHas_cart(false);
                        menuItemHolder.imageCart.setImageResource(R.drawable.ic_cart);
                    } else {
                        productFragment.Cart(List_Item.get(position).getId(), position);
                        List_Item.get(position).setHas_cart(true);
                        menuItemHolder.imageCart.setImageResource(R.drawable.ic_cart_gold);
                    }
                }else {
                    ResourceUtil.showAlertLogin((BaseActivity) context);
                }

            }
        });

        menuItemHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the fragment with request code 1 so its result returns to the
                // fragment; "pos" lets that result be matched to this row.
                productFragment.startActivityForResult(new Intent(context, ProductDetailActivity.class)
                        .putExtra("id", List_Item.get(position).getId())
                        .putExtra("name", List_Item.get(position).getName())
                        .putExtra("pos", position), 1);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null product list yields zero cards.
        return (null != List_Item ? List_Item.size() : 0);
    }

    /**
     * ViewHolder class
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private MyTextView textProduct, textPrice, textRate;
        private ImageView imageProduct, imageCart, imageFavourit;
        private CardView cardView;

        public MenuItemViewHolder(View view) {
            super(view);

            textProduct = view.findViewById(R.id.text_product_name);
            imageProduct = view.findViewById(R.id.image_product);
            textPrice = view.findViewById(R.id.text_product_price);
            textRate = view.findViewById(R.id.text_product_rate);
            imageCart = view.findViewById(R.id.image_cart);
            imageFavourit = view.findViewById(R.id.image_favourit);
            cardView = view.findViewById(R.id.cardview_product);

        }
    }

}
