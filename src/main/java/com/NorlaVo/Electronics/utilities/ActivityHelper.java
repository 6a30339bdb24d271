package com.NorlaVo.Electronics.utilities;

public class ActivityHelper {
    /**
     * Font files at the assets root, loaded with Typeface.createFromAsset by the custom views.
     */
    public static final String FONT_NAME_EN = "font_en.ttf";
    public static final String FONT_NAME_AR = "font_ar.ttf";

    public enum RequestType {
        Get, Post, Put, Delete
    }

    /**
     * Marks which request a reply belongs to; every onCallBackResult compares it with ==.
     */
    public enum Tags {
        AppInfo, Banners, Blogger, BloggerPag, Cart, CartPag, Courses, CoursesPag,
        Departments, Favourit, Like, Login, Products, Register, Search, Video, changePassword,
        checkCode, logout, makeOrder, productFilter, removeCart, tokenAccess, updateProfile
    }
}
