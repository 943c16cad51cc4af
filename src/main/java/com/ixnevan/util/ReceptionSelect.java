package com.ixnevan.util;

/**
 * EventBus event: the visitee chosen in the reception dialog, as "name*tel*doorplate".
 */
public class ReceptionSelect {
    private final String message;

    public ReceptionSelect(String message) {
        // Stored as given; nothing here checks the three-part format.
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
