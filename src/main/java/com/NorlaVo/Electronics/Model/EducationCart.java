package com.NorlaVo.Electronics.Model;

import java.io.Serializable;

// Course cart: total; entries are parsed into CartsBean
public class EducationCart {

    private int total;

    public int getTotal() {
        return total;
    }

    // Sent to the payment screen as an intent extra
    public static class CartsBean implements Serializable {

        private int id;
        private String title;
        private int price;
        private String image;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getPrice() {
            return price;
        }

        public String getImage() {
            return image;
        }
    }
}
