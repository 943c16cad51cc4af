/*
 * Holds one option's label in a mutable field; name stays null until setName is called.
 */
package com.ixnevan.module;

/**
 * MultiSelectionSpinner 的一個選項（公設的一個可預約時段）。
 */
public class MultiSpinnerItems {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
