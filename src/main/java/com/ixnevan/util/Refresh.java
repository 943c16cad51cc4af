package com.ixnevan.util;

/**
 * EventBus event: asks the screens that show a list to load it again.
 */
public class Refresh {
    private final String message;

    public Refresh(String message) {
        // The message is carried as given; this class gives it no meaning.
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
