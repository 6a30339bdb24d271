/*
 * Holds one course: prices, duration, description, category, main video, image and three state
 * flags, with VideosBean for each lesson video. is_like and has_cart have setters, so a screen can
 * flip them after a like or cart action, while is_buy is read-only. VideosBean carries its own
 * title, duration, video and image, and two settable flags, is_view and play.
 */
package com.NorlaVo.Electronics.Model;

// Course details; videos are parsed into VideosBean
public class CourseDetail {

    private int id;
    private String title;
    /**
     * price and price_after are both ints; this class does not relate them to each other.
     */
    private int price;
    private int price_after;
    /**
     * Kept as a String, so it is shown as given and no arithmetic is done on it.
     */
    private String duration;
    private String description;
    private String category;
    private String video;
    private String image;
    private boolean is_like;
    private boolean has_cart;
    /**
     * Has no setter, unlike the two flags above it.
     */
    private boolean is_buy;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    public int getPrice_after() {
        return price_after;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getVideo() {
        return video;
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

    public boolean isIs_buy() {
        return is_buy;
    }

    /**
     * One lesson video of the course.
     */
    public static class VideosBean {

        private int id;
        private String title;
        private String duration;
        private String video;
        private String image;
        /**
         * Settable, so a single video can be marked without reloading the course.
         */
        private boolean is_view;
        /**
         * Defaults to false and changes only through setPlay.
         */
        private boolean play;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDuration() {
            return duration;
        }

        public String getVideo() {
            return video;
        }

        public String getImage() {
            return image;
        }

        public boolean isIs_view() {
            return is_view;
        }

        public void setIs_view(boolean is_view) {
            this.is_view = is_view;
        }

        public boolean isPlay() {
            return play;
        }

        public void setPlay(boolean play) {
            this.play = play;
        }
    }
}
