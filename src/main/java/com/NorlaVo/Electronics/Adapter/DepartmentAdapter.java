/*
 * Lists department names as tappable rows; a tap opens a screen for that department, chosen by the
 * type given at construction. Both screens it can open receive the department's id and name as the
 * extras id and name.
 */
package com.NorlaVo.Electronics.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.NorlaVo.Electronics.Activity.EducationCategoryActivity;
import com.NorlaVo.Electronics.Activity.ProductShopActivity;
import com.NorlaVo.Electronics.Model.DepartmentsModel;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.view.MyTextView;

import java.util.ArrayList;

public class DepartmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored by reference from the caller; null shows as an empty list.
     */
    private ArrayList<DepartmentsModel> List_Item;
    private Context context;
    /**
     * 0 sends taps to ProductShopActivity; any other value sends them to
     * EducationCategoryActivity.
     */
    int type;

    public DepartmentAdapter(ArrayList<DepartmentsModel> list, Context context,int type) {
        this.List_Item = list;
        this.context = context;
        this.type = type;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_category_item, parent, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        MenuItemViewHolder itemHolder = (MenuItemViewHolder) viewHolder;

        // Centring is applied again on each bind along with the name, so every recycled row gets
        // it.
        itemHolder.textCategory.setGravity(Gravity.CENTER);
        itemHolder.textCategory.setText(List_Item.get(position).getName());
        itemHolder.linCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the record at the position captured in this bind and starts the chosen
                // screen from the adapter's context with startActivity, so no result is returned.
                if (type==0) {
                    context.startActivity(new Intent(context, ProductShopActivity.class).putExtra("id", List_Item.get(position).getId())
                            .putExtra("name", List_Item.get(position).getName()));
                }
                else {
                    context.startActivity(new Intent(context, EducationCategoryActivity.class).putExtra("id", List_Item.get(position).getId())
                            .putExtra("name", List_Item.get(position).getName()));
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return List_Item != null ? List_Item.size() : 0;
    }

    /**
     * Caches the name text and its clickable container once per inflated row.
     */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private MyTextView textCategory;
        private LinearLayout linCategory;


        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textCategory = itemView.findViewById(R.id.text_category);
            linCategory = itemView.findViewById(R.id.lin_category);


        }
    }
}
