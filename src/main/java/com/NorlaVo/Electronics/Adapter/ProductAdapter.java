/*
 * Shows product groups as vertical rows, each with a group name, a horizontal RecyclerView of that
 * group's products, and an "all" link. Each bind builds a new ProductDetailAdapter over the
 * group's product list. That inner adapter receives the same ProductFragment and calls it for
 * like, cart and detail actions. Tapping the link opens ProductShopActivity for the group.
 */
package com.NorlaVo.Electronics.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NorlaVo.Electronics.Activity.ProductShopActivity;
import com.NorlaVo.Electronics.Fragment.ProductFragment;
import com.NorlaVo.Electronics.Model.ProductModel;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.view.MyTextView;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ProductModel> List_Item;
    private Context context;

    /**
     * Not called here; it is only handed down to every inner ProductDetailAdapter.
     */
    ProductFragment productFragment;

    public ProductAdapter(ArrayList<ProductModel> data, Context context,
                          ProductFragment productFragment) {
        this.List_Item = data;
        this.context = context;
        this.productFragment = productFragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item_product, parent
                , false);
        return new ProductAdapter.MenuItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        MenuItemViewHolder menuItemHolder = (ProductAdapter.MenuItemViewHolder) holder;

        menuItemHolder.textProduct.setText(List_Item.get(position).getName());
        // The layout manager and adapter are set again on each bind because a recycled holder may
        // still show another group's products.
        menuItemHolder.recyclerView.setHasFixedSize(true);
        menuItemHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // A fresh inner adapter per bind, so the nested list always reflects the current group's
        // products.
        ProductDetailAdapter productDetailAdapter = new ProductDetailAdapter(List_Item.get(position).getProducts(), context, productFragment);
        menuItemHolder.recyclerView.setAdapter(productDetailAdapter);

        menuItemHolder.textAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the group id and name plus "from" set to true, using the position captured
                // at bind time.
                context.startActivity(new Intent(context, ProductShopActivity.class)
                        .putExtra("id", List_Item.get(position).getId())
                        .putExtra("from", true)
                        .putExtra("name", List_Item.get(position).getName()));
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null group list yields zero rows.
        return (null != List_Item ? List_Item.size() : 0);
    }

    /**
     * ViewHolder class
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private MyTextView textProduct, textAll;
        private RecyclerView recyclerView;

        public MenuItemViewHolder(View view) {
            super(view);

            textProduct = view.findViewById(R.id.text_product_name);
            textAll = view.findViewById(R.id.text_product_all);
            recyclerView = view.findViewById(R.id.recycle_product);

        }
    }

}
