/*
 * Binds product search results into card rows showing the name, rounded rate, price, favourite and
 * cart state, and image. Taps on the favourite and cart icons check login through
 * SharedPrefManager. When logged in, they call back into the owning SearchActivity with the item
 * id and position, then flip the item's flag in the list; otherwise they show a login alert. A tap
 * on the card opens ProductDetailActivity for a result through SearchActivity, passing id, name
 * and position. The list passed to the constructor is stored as given, not copied, so flags
 * flipped here change the caller's items.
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
import com.NorlaVo.Electronics.Activity.SearchActivity;
import com.NorlaVo.Electronics.Model.ProductFilter;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductShopSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each row reads this list by its adapter position, so the position passed to callbacks
     * indexes the same list.
     */
    private ArrayList<ProductFilter.DataBean> List_Item;
    private Context context;
    SearchActivity searchActivity;

    public ProductShopSearchAdapter(ArrayList<ProductFilter.DataBean> List_Item,
                                    Context context, SearchActivity searchActivity) {
        this.List_Item = List_Item;
        this.context = context;
        this.searchActivity = searchActivity;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item_shop_product, parent, false);
        return new ProductShopSearchAdapter.MenuItemViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
        menuItemHolder.textProduct.setText(List_Item.get(position).getName());
        // The rate goes through ResourceUtil.round with 2 digits, and the empty-string
        // concatenation turns the result into text for setText.
        menuItemHolder.textRate.setText(ResourceUtil.round(List_Item.get(position).getRate(),2)+"");
        // A price_after of 0 means no discounted price. Any other value shows the regular price
        // struck through, with the discounted price as the main price.
        if(List_Item.get(position).getPrice_after()!=0)
        {
            menuItemHolder.textPriceBefore.setVisibility(View.VISIBLE);
            // Prices are shown as the number followed by the currency string from resources.
            menuItemHolder.textPriceBefore.setText(List_Item.get(position).getPrice()+context.getString(R.string.sar));
            menuItemHolder.textPriceAfter.setText(List_Item.get(position).getPrice_after()+context.getString(R.string.sar));
            // The OR keeps the view's existing paint flags and adds strike-through. The else
            // branch does not clear it; it hides the view instead.
            menuItemHolder.textPriceBefore.setPaintFlags(menuItemHolder.textPriceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        }
        else
        {
            // With no discount, the struck price is hidden and the regular price takes the main view.
            menuItemHolder.textPriceBefore.setVisibility(View.GONE);
            menuItemHolder.textPriceAfter.setText(List_Item.get(position).getPrice()+context.getString(R.string.sar));

        }
        // The favourite icon's background shows the like state: the normal circle when liked, the
        // gray one when not.
        if(List_Item.get(position).isIs_like()) {
            menuItemHolder.imageFavourit.setBackgroundResource(R.drawable.circle_shape);
        }
        else {
            menuItemHolder.imageFavourit.setBackgroundResource(R.drawable.circle_shape_gray);
        }
        // The cart icon turns gold when the product is already in the cart.
        if(List_Item.get(position).isHas_cart()) {
            menuItemHolder.imageCart.setImageResource(R.drawable.ic_cart_gold);

        }
        else {
            menuItemHolder.imageCart.setImageResource(R.drawable.ic_cart);

        }
        // Picasso loads the image URL asynchronously into the row's image view.
        Picasso.get().load(List_Item.get(position).getImage()).into(menuItemHolder.imageProduct);
        menuItemHolder.imageFavourit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get the login alert and no state changes.
                if (SharedPrefManager.getInstance(context).isLoggedIn()) {
                    if(List_Item.get(position).isIs_like())
                    {
                        // The current like value is passed before it is flipped, so the activity
                        // receives the state from before the tap. No notify call is made here, so
                        // the background changes only when the row is bound again.
                        searchActivity.like(List_Item.get(position).getId(),List_Item.get(position).isIs_like(),position);
                        List_Item.get(position).setIs_like(false);

                    }
                    else
                    {
                        searchActivity.like(List_Item.get(position).getId(),List_Item.get(position).isIs_like(),position);
                        List_Item.get(position).setIs_like(true);

                    }
                }
                else {
                    // The cast requires the adapter's context to be a BaseActivity; any other
                    // context throws ClassCastException.
                    ResourceUtil.showAlertLogin((BaseActivity) context);
                }

            }
        });


        menuItemHolder.imageCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SharedPrefManager.getInstance(context).isLoggedIn()) {
                    // An item already in the cart is removed through removeCart; otherwise Cart
                    // adds it. The local flag is then set to match.
                    if(List_Item.get(position).isHas_cart())
                    {
                        searchActivity.removeCart(List_Item.get(position).getId(),position);
                        List_Item.get(position).setHas_cart(false);

                    }
                    else
                    {
                        searchActivity.Cart(List_Item.get(position).getId(),position);
                        List_Item.get(position).setHas_cart(true);

                    }
                }
                else {
                    ResourceUtil.showAlertLogin((BaseActivity) context);
                }

            }
        });

        menuItemHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 sends the detail screen's result back to SearchActivity. The
                // passed position lets that result be matched to this row.
                searchActivity.startActivityForResult(new Intent(context, ProductDetailActivity.class)
                        .putExtra("id",List_Item.get(position).getId())
                        .putExtra("name",List_Item.get(position).getName())
                        .putExtra("pos",position),1);
            }
        });


    }


    @Override
    public int getItemCount() {

        // A null list yields zero rows instead of a NullPointerException.
        return (null != List_Item ? List_Item.size() : 0);

    }

    /**
     * Looks up the row's child views once at inflation, so binding reuses them for recycled rows.
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private MyTextView  textProduct,textPriceBefore,textPriceAfter,textRate;
        private ImageView imageProduct,imageFavourit,imageCart;
        private CardView cardView;

        public MenuItemViewHolder(View view) {
            super(view);
            this.textProduct=view.findViewById(R.id.text_product_name);
            this.imageProduct=view.findViewById(R.id.image_product);
            this.textPriceBefore=view.findViewById(R.id.product_price_before);
            this.textPriceAfter=view.findViewById(R.id.product_price_after);
            this.textRate=view.findViewById(R.id.text_product_rate);
            this.imageCart=view.findViewById(R.id.image_cart);
            this.imageFavourit=view.findViewById(R.id.image_favourit);
            this.cardView=view.findViewById(R.id.cardview_product);


        }
    }
}
