package com.NorlaVo.Electronics.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.Electronics.Activity.ShopCartActivity;
import com.NorlaVo.Electronics.Model.CartModel;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

// This class to show all items in cart
public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CartModel.CartsBean.DataBean> List_Item;

    private Context context;
    /**
     * totalprice and count are shared by every row and listener. The buttons keep
     * cartActivity.total up to date, so each bind starts from the cart's current total.
     */
    ShopCartActivity cartActivity;
    int totalprice;
     int count;



    public CartAdapter(List<CartModel.CartsBean.DataBean> List_Item,
                       Context context, ShopCartActivity cartActivity) {
        this.List_Item = List_Item;
        this.context = context;
        this.cartActivity = cartActivity;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_shop_cart_item, parent, false);
        return new MenuItemViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
        final CartModel.CartsBean.DataBean model = List_Item.get(position);

        menuItemHolder.textDelete.setGravity(Gravity.CENTER);
        // The unit price is shown with the currency string appended directly, with no separator.
        menuItemHolder.textPrice.setText(model.getProduct().getPrice() + context.getString(R.string.sar));
        menuItemHolder.textName.setText(model.getProduct().getName());
        menuItemHolder.textQuantity.setText(model.getQuantity() + "");
        //start from the cart's current total
        totalprice = cartActivity.total;
        //load image of product in cart item; without one the row is cleared, so a recycled row
        //does not keep the previous product's image
        if (!TextUtils.isEmpty(model.getProduct().getImage())) {
            Picasso.get().load(model.getProduct().getImage()).into(menuItemHolder.imageCart);
        } else {
            Picasso.get().cancelRequest(menuItemHolder.imageCart);
            menuItemHolder.imageCart.setImageDrawable(null);
        }


        // to lower the quantity of the product
        menuItemHolder.imageDecrese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //get current quantity of the item
                count = model.getQuantity();
                // if quantity is 1 delete the product from the cart
                if (count == 1) {
                    cartActivity.DeleteCart(model.getId());
                    // else subtract quantity  and change price amount
                } else {
                    count--;
                    model.setQuantity(count);
                    menuItemHolder.textQuantity.setText(count + "");
                    // The displayed total moves by one unit price per tap. For example, a total of
                    // 500 with a price of 120 shows 380 after a decrease.
                    totalprice = totalprice - model.getProduct().getPrice();
                    cartActivity.total = totalprice;
                    cartActivity.textPrice.setText(totalprice + context.getString(R.string.sar));
                    // AddCart is sent 2 on a decrease and 1 on an increase.
                    cartActivity.AddCart(model.getId(), 2);
                }
            }
        });


        // to raise the quantity of the product
        menuItemHolder.imageIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //get current quantity of the item
                count = model.getQuantity();
                count = count + 1;
                menuItemHolder.textQuantity.setText(count + "");
                model.setQuantity(count);
                // The total is updated on screen only after the model's quantity is bumped. The
                // server change goes through AddCart.
                totalprice = totalprice + model.getProduct().getPrice();
                cartActivity.total = totalprice;
                cartActivity.textPrice.setText(totalprice + context.getString(R.string.sar));
                cartActivity.AddCart(model.getId(), 1);
            }
        });

        // to delete Product from Cart
        menuItemHolder.textDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletes the entry whatever its quantity is.
                cartActivity.DeleteCart(model.getId());
            }
        });

    }

    @Override
    public int getItemCount() {

        // A null list is treated as empty.
        return (List_Item != null ? List_Item.size() : 0);
    }


    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private MyTextView textName, textQuantity, textPrice;
        private MyTextView textDelete;
        private ImageView imageDecrese, imageIncrease, imageCart;


        public MenuItemViewHolder(View itemView) {
            super(itemView);
            imageDecrese = itemView.findViewById(R.id.image_remove);
            imageIncrease = itemView.findViewById(R.id.image_add);
            imageCart = itemView.findViewById(R.id.image_cart);
            textDelete = itemView.findViewById(R.id.txt_delete);
            textName = itemView.findViewById(R.id.text_name);
            textPrice = itemView.findViewById(R.id.text_price);
            textQuantity = itemView.findViewById(R.id.text_quntity);

        }
    }
}
