/*
 * Holds a page of courses: the next-page link, and in DataBean each course's id, title, category,
 * duration, two int prices, image and three flags. is_like and has_cart have setters so a list row
 * can be updated in place; is_buy does not. There is no description or video field here, unlike
 * CourseDetail.
 */
package com.NorlaVo.Electronics.Model;

// Page of courses; items are parsed into DataBean
public class Courses {

    /**
     * Nothing in this class assigns it, so it stays null unless filled from outside.
     */
    private String next_page_url;

    public String getNext_page_url() {
        return next_page_url;
    }

    public static class DataBean {

        private int id;
        private String title;
        private String category;
        private String duration;
        private int price;
        private int price_after;
        private String image;
        /**
         * Read-only; only is_like and has_cart below can be changed after load.
         */
        private boolean is_buy;
        private boolean is_like;
        private boolean has_cart;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCategory() {
            return category;
        }

        public String getDuration() {
            return duration;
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

        public boolean isIs_buy() {
            return is_buy;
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
