/*
 * Holds one goods row of the store lists. It implements Serializable so it can travel as an Intent
 * extra; all twelve fields are Strings, which are serializable, so it needs no custom
 * serialization code.
 */
package com.ixnevan.module;

import java.io.Serializable;

/**
 * 商城商品: one goods row of the store lists; image is the bare file name under the store's image
 * folder. Travels in the Intent that opens StoreMainPage.
 */
public class MerchantGoods implements Serializable {

    private String id;
    private String merchant_id;
    private String class_id;
    private String name;
    private String number;
    private String price;
    private String sale;
    private String description;
    private String image;
    private String is_top;
    private String status;
    private String point;

    /**
     * Twelve String parameters passed by position. point is the last one here, while in
     * GoodsDetail it comes right after price, so the two constructors cannot be called with the
     * same argument order.
     */
    public MerchantGoods(String id, String merchant_id, String class_id, String name, String number, String price,
                         String sale, String description, String image, String is_top, String status, String point) {
        this.id = id;
        this.merchant_id = merchant_id;
        this.class_id = class_id;
        this.name = name;
        this.number = number;
        this.price = price;
        this.sale = sale;
        this.description = description;
        this.image = image;
        this.is_top = is_top;
        this.status = status;
        this.point = point;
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
