/*
 * Holds the shop cart: a total, plus CartsBean with the next-page link, whose DataBean entries
 * each carry an id, a quantity and a ProductBean with price, name and image. quantity is the only
 * field with a setter, so an entry's count can be changed in place. total is a plain int field and
 * is not recomputed when quantity changes.
 */
package com.NorlaVo.Electronics.Model;

// Shop cart: total and a page of entries; entries are parsed into CartsBean.DataBean
public class CartModel {

    /**
     * Read as stored; nothing here derives it from the entries' prices or quantities.
     */
    private int total;
    private CartsBean carts;

    public int getTotal() {
        return total;
    }

    public CartsBean getCarts() {
        return carts;
    }

    public static class CartsBean {

        private String next_page_url;

        public String getNext_page_url() {
            return next_page_url;
        }

        public static class DataBean {

            private int id;
            private int quantity;
            private ProductBean product;

            public int getId() {
                return id;
            }

            public int getQuantity() {
                return quantity;
            }

            /**
             * Changes only this object; total in CartModel is left as it was.
             */
            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }

            public ProductBean getProduct() {
                return product;
            }

            public static class ProductBean {

                /**
                 * Stored as an int, so prices have no fractional part here.
                 */
                private int price;
                private String name;
                private String image;

                public int getPrice() {
                    return price;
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
}
