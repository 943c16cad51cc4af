/*
 * Holds one goods row of a cart, with every value set once in the constructor and kept as the
 * string it was received as. Numbers such as price and point are not parsed here, so callers
 * convert them.
 */
package com.ixnevan.module;

/**
 * 購物車商品: one goods row in a merchant's part of the cart; image is the bare file name.
 */
public class CartContent {

    private String id;
    private String name;
    private String number;
    private String price;
    private String point;
    private String sale;
    private String image;
    private String status;

    /**
     * All eight parameters are Strings passed by position, so the compiler cannot catch two
     * swapped arguments; callers must keep this exact order.
     */
    public CartContent(String id, String name, String number, String price, String point, String sale,
                       String image, String status) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.price = price;
        this.point = point;
        this.sale = sale;
        this.image = image;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getPoint() {
        return point;
    }

    public String getImage() {
        return image;
    }
}
