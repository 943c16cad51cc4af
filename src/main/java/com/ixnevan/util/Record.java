package com.ixnevan.util;

/**
 * EventBus event: "order" tells the store's list screens that an order was placed from a detail
 * page, so they close.
 */
public class Record {
    private final String message;

    public Record(String message) {
        // Stored unchecked, so any text is accepted, not only "order".
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
