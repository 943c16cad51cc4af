package com.ixnevan.module;

/**
 * 購物車: one merchant's part of the cart; item_array is the JSON array text of its goods.
 */
public class Cart {

    private String name;
    private String status;
    private String merchant_id;
    /**
     * Kept as unparsed JSON text; nothing here checks that it is a valid array.
     */
    private String item_array;

    /**
     * Values are stored as given, null included.
     */
    public Cart(String name, String status, String merchant_id, String item_array) {
        this.name = name;
        this.status = status;
        this.merchant_id = merchant_id;
        this.item_array = item_array;
    }

    public String getName() {
        return name;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public String getItem_array() {
        return item_array;
    }
}
