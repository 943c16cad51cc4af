/*
 * Holds one line of an order as seven strings fixed in the constructor; cost and amount stay text.
 * It implements Serializable so it can be carried in an Intent along with its order.
 */
package com.ixnevan.module;

import java.io.Serializable;

/**
 * 訂單明細: one goods row of an order; image is the bare file name.
 */
public class OrderRcordDetail implements Serializable {

    private String id;
    private String name;
    private String image;
    private String good_name;
    private String cost;
    private String amount;
    private String class_name;

    /**
     * Seven String parameters passed by position; the compiler cannot catch swapped arguments, so
     * callers must keep this order.
     */
    public OrderRcordDetail(String id, String name, String image, String good_name, String cost, String amount,
                            String class_name) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.good_name = good_name;
        this.cost = cost;
        this.amount = amount;
        this.class_name = class_name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getCost() {
        return cost;
    }

    public String getAmount() {
        return amount;
    }
}
