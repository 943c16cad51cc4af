package com.ixnevan.module;

import java.util.Map;

/**
 * EventBus event: the quantities chosen in the cart ("item"), goods id to quantity.
 */
public class GoodsNumber {
    private final String message;
    private final Map<String, Integer> orderList;

    public GoodsNumber(String message, Map<String, Integer> orderList) {
        this.message = message;
        // The map is kept, not copied, so later changes by the sender show through to subscribers.
        this.orderList = orderList;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Integer> getOrderList() {
        return orderList;
    }
}
