/*
 * Holds one order as thirteen strings set in the constructor, Serializable so it can be passed in
 * an Intent. Its goods are not parsed here: list_data keeps the raw JSON array text, and the
 * screen that uses it parses that text into rows.
 */
package com.ixnevan.module;

import java.io.Serializable;

/**
 * 訂單紀錄: one order as getShoppingOrder returns it; list_data is the JSON array text of its
 * goods. Travels to StoreRecordDetail.
 */
public class OrderRecord implements Serializable {

    private String id;
    private String name;
    private String image;
    private String cost;
    private String status;
    private String address;
    private String no;
    private String use_point;
    private String point;
    private String assess;
    private String memo;
    private String created_at;
    private String list_data;

    /**
     * Thirteen String parameters passed by position, so argument order must match exactly;
     * list_data is the last one.
     */
    public OrderRecord(String id, String name, String image, String cost, String status, String address, String no,
                       String use_point, String point, String assess, String memo, String created_at,
                       String list_data) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.cost = cost;
        this.status = status;
        this.address = address;
        this.no = no;
        this.use_point = use_point;
        this.point = point;
        this.assess = assess;
        this.memo = memo;
        this.created_at = created_at;
        this.list_data = list_data;
    }

    /**
     * Returns list_data under a different name, as the same unparsed text each time, for the
     * caller to parse.
     */
    public String getList() {
        return list_data;
    }

    public String getName() {
        return name;
    }

    public String getCost() {
        return cost;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getAddress() {
        return address;
    }

    public String getMemo() {
        return memo;
    }

    public String getStatus() {
        return status;
    }
}
