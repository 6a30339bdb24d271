package com.NorlaVo.Electronics.utilities;

public class URLS {
    /**
     * Every path below is concatenated straight onto Base, so Base keeps its trailing slash and
     * the paths start without one.
     * Base can be replaced by the api.base system property (give it the trailing slash too).
     */
    public static final String Base = System.getProperty("api.base", "https://shop.example/api/");
    public static final String AppInfo = Base+"setting";
    public static final String Login = Base+"login";
    public static final String Register = Base+"register";
    public static final String Banners = Base+"banners";
    public static final String Categories = Base+"categories";
    public static final String Departments = Base+"departments";
    public static final String Products = Base+"products";
    /**
     * Ends with "=" so the caller appends the id, e.g. ProductFilter + 3 gives
     * ".../products?department_id=3"; CourseCategory works the same way.
     */
    public static final String ProductFilter = Base+"products?department_id=";
    public static final String Search = Base+"search";
    public static final String Cart = Base+"carts";
    /**
     * Constants ending in "/" expect an id appended, e.g. updateCart + 7 gives ".../carts/7".
     */
    public static final String updateCart = Base+"carts/";
    public static final String Like = Base+"products/";
    public static final String CourseCart = Base+"courses/carts";
    public static final String CourseCategory = Base+"courses?category_id=";
    public static final String Courses = Base+"courses";
    public static final String Favourit = Base+"favorites/";
    public static final String changePassword = Base+"users/1";
    public static final String updateProfile=Base+"users";
    public static final String Blogger=Base+"plogs";
    public static final String BloggerDetail=Base+"plogs/";
    public static final String Video=Base+"video/";
    public static final String logOut = Base+"logout";
    public static final String checkCode = Base+"promoCode";
    public static final String makeOrder = Base+"orders";
    public static final String tokenAccess=Base+"token";
}
