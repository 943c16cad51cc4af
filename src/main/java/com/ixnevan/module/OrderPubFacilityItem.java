/*
 * Public-field record of an order number, time and status; isSelected starts false and callers
 * change it directly.
 */
package com.ixnevan.module;

public class OrderPubFacilityItem {

    public String orderNo;
    public String time;
    public String status;
    public boolean isSelected = false;

    public OrderPubFacilityItem(String orderNo, String time, String status) {
        this.orderNo = orderNo;
        this.time = time;
        this.status = status;
    }

}
