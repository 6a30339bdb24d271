/*
 * Holds one blog post: id, title, date, description, like state and image list, together with
 * CommentsBean for a comment and its author in UserBean. is_like is the only post field with a
 * setter, so it is the one value a screen can change after the post is loaded. Both nested classes
 * also have all-argument constructors, so a comment can be built locally without parsing.
 */
package com.NorlaVo.Electronics.Model;

import java.util.ArrayList;

// Blog post details; comments are parsed into CommentsBean
public class BloggerDetail {

    private int id;
    private String title;
    private int date;
    private String description;
    private boolean is_like;
    /**
     * getImages returns this same list object, so changes made by a caller show up in this post;
     * it is null if never filled.
     */
    private ArrayList<String> images;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public boolean isIs_like() {
        return is_like;
    }

    /**
     * The only setter on the post itself.
     */
    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public static class CommentsBean {

        private String comment;
        private int id;
        private UserBean user;

        /**
         * Leaves comment and user null and id 0.
         */
        public CommentsBean() {
        }

        /**
         * Builds a comment from values already in hand, for example one just posted by the current
         * user.
         */
        public CommentsBean(String comment, int id, UserBean user) {
            this.comment = comment;
            this.id = id;
            this.user = user;
        }

        public String getComment() {
            return comment;
        }

        public UserBean getUser() {
            return user;
        }

        public static class UserBean {

            /**
             * Stored, but there is no getter for it in this class.
             */
            private int id;
            private String name;
            private String image;

            public UserBean() {
            }

            public UserBean(int id, String name, String image) {
                this.id = id;
                this.name = name;
                this.image = image;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }
        }
    }
}
