/*
 * Carries one cart line as ten strings that the constructor sets once and getters read. It is
 * Serializable, so it can travel as a Serializable extra; no value is parsed or checked here.
 */
package com.ixnevan.module;

import java.io.Serializable;

/**
 * 訂單商品: one goods row sent from the cart to StoreOrderCheck. price and point are per unit,
 * quantity is how many are ordered.
 */
public class StoreOrder implements Serializable {

    private String name;
    private String number;
    private String merchantId;
    private String merchantName;
    private String price;
    private String image;
    private String point;
    private String sale;
    private String itemId;
    private String quantity;

    /**
     * All ten parameters are Strings, so passing them in the wrong order still compiles; quantity
     * comes last, right after itemId.
     */
    public StoreOrder(String name, String number, String merchantId, String merchantName, String price,
                      String image, String point, String sale, String itemId, String quantity) {
        this.name = name;
        this.number = number;
        this.merchantId = merchantId;
        this.merchantName = merchantName;
        this.price = price;
        this.image = image;
        this.point = point;
        this.sale = sale;
        this.itemId = itemId;
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    // 商品單價
    public String getPrice() {
        return price;
    }

    // 購買數量
    public String getNumberItem() {
        // Returns the quantity argument, not the number field.
        return quantity;
    }

    public String getPoint() {
        return point;
    }

    public String getItemId() {
        return itemId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getImage() {
        return image;
    }
}
