/*
 * Holds one home section: its id, its name and a list of ProductsBean. Each ProductsBean has an
 * id, name, rate, a single int price, an image, and settable is_like and has_cart flags.
 */
package com.NorlaVo.Electronics.Model;

import java.util.ArrayList;

// Home section with its products
public class ProductModel {

    private int id;
    private String name;
    /**
     * getProducts returns this same list, so edits by a caller change the section.
     */
    private ArrayList<ProductsBean> products;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ProductsBean> getProducts() {
        return products;
    }

    public static class ProductsBean {

        private int id;
        private String name;
        private double rate;
        /**
         * Only one price here; there is no price_after, unlike ProductFilter.DataBean.
         */
        private int price;
        private String image;
        private boolean is_like;
        private boolean has_cart;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public double getRate() {
            return rate;
        }

        public int getPrice() {
            return price;
        }

        public String getImage() {
            return image;
        }

        public boolean isIs_like() {
            return is_like;
        }

        public void setIs_like(boolean is_like) {
            this.is_like = is_like;
        }

        public boolean isHas_cart() {
            return has_cart;
        }

        public void setHas_cart(boolean has_cart) {
            this.has_cart = has_cart;
        }
    }
}
