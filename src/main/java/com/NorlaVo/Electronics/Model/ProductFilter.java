/*
 * Holds a page of products with the next-page link, and in DataBean each product's id, name,
 * double rate, two int prices, image, and the is_like and has_cart flags. Both flags have setters,
 * so a list row can reflect a like or cart change in place.
 */
package com.NorlaVo.Electronics.Model;

// Page of products (department, section, search); items are parsed into DataBean
public class ProductFilter {

    /**
     * Nothing in this class assigns it, so it stays null unless filled from outside.
     */
    private String next_page_url;

    public String getNext_page_url() {
        return next_page_url;
    }

    public static class DataBean {

        private int id;
        private String name;
        private double rate;
        private int price;
        private int price_after;
        private String image;
        private boolean is_like;
        /**
         * Defaults to false until set or filled.
         */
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

        public int getPrice_after() {
            return price_after;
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
