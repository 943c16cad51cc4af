/*
 * Holds one goods record together with its merchant and class fields as nineteen strings, all set
 * once in the constructor. Values are kept as the text they were received as, and callers parse
 * any numbers themselves.
 */
package com.ixnevan.module;

/**
 * 商品詳情: one goods item as getItemData returns it, with its merchant.
 */
public class GoodsDetail {

    private String id;
    private String merchant_id;
    private String class_id;
    private String name;
    private String number;
    private String price;
    private String point;
    private String sale;
    private String description;
    private String image;
    private String is_top;
    private String status;
    private String created_at;
    private String updated_at;
    private String merchant_name;
    private String merchant_status;
    private String mid;
    private String merchant_image;
    private String class_name;

    /**
     * Nineteen String parameters passed by position, so the compiler cannot catch swapped
     * arguments. Callers must follow this exact order; for example, price is 6th and point is 7th.
     */
    public GoodsDetail(String id, String merchant_id, String class_id, String name, String number, String price,
                       String point, String sale, String description, String image, String is_top, String status,
                       String created_at, String updated_at, String merchant_name, String merchant_status,
                       String mid, String merchant_image, String class_name) {
        this.id = id;
        this.merchant_id = merchant_id;
        this.class_id = class_id;
        this.name = name;
        this.number = number;
        this.price = price;
        this.point = point;
        this.sale = sale;
        this.description = description;
        this.image = image;
        this.is_top = is_top;
        this.status = status;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.merchant_name = merchant_name;
        this.merchant_status = merchant_status;
        this.mid = mid;
        this.merchant_image = merchant_image;
        this.class_name = class_name;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returned as text; nothing here checks that it is a number.
     */
    public String getPrice() {
        return price;
    }

    public String getNumber() {
        return number;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public String getMerchant_image() {
        return merchant_image;
    }
}
