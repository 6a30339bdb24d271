/*
 * Holds one product: name, two int prices, a double rate, description, image list, and the is_like
 * and has_cart flags, which both have setters. ReviewsBean pairs a comment and a float rate with a
 * UserBean holding the reviewer's name and image.
 */
package com.NorlaVo.Electronics.Model;

import java.util.ArrayList;

// Product details; reviews are parsed into ReviewsBean
public class ProductDetail {

    private int id;
    private String name;
    private int price;
    private int price_after;
    /**
     * A double here, while each review's rate is a float.
     */
    private double rate;
    private String description;
    /**
     * getImages returns this same list, so edits by a caller change this object; it is null if
     * never filled.
     */
    private ArrayList<String> images;
    private boolean is_like;
    private boolean has_cart;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getPrice_after() {
        return price_after;
    }

    public double getRate() {
        return rate;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getImages() {
        return images;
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

    public static class ReviewsBean {

        private UserBean user;
        private String comment;
        /**
         * A float, unlike the product's double rate.
         */
        private float rate;

        public UserBean getUser() {
            return user;
        }

        public String getComment() {
            return comment;
        }

        public float getRate() {
            return rate;
        }

        public static class UserBean {

            private String name;
            private String image;

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }
        }
    }
}
