/*
 * Holds the link to the next page of blog posts, and in DataBean the id, title, date and image of
 * a single post, all exposed through getters only.
 */
package com.NorlaVo.Electronics.Model;

// Page of blog posts; items are parsed into DataBean
public class Blogger {

    /**
     * Nothing in this class assigns it, so it stays null unless it is filled from outside.
     */
    private String next_page_url;

    public String getNext_page_url() {
        return next_page_url;
    }

    public static class DataBean {

        private int id;
        private String title;
        private int date;
        private String image;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getDate() {
            return date;
        }

        public String getImage() {
            return image;
        }
    }
}
