/*
 * Holds a favourite blog post's id, title, date and image, read through getters only.
 */
package com.NorlaVo.Electronics.Model;

// Blog post in the user's favourites
public class BloggerFavourit {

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
