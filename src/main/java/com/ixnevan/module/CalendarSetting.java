package com.ixnevan.module;

import java.io.Serializable;

/**
 * CalendarAdvanced 的自訂重複設定，以 "MESSAGE" 回傳給 CalendarAddMatter。
 * unit：true 為每 N 週，false 為每 N 天；value：N；
 * week：7 格，0 為未勾選，1-6 為週一至週六，7 為週日。
 */
public class CalendarSetting implements Serializable {

    private final boolean unit;
    private final String value;
    private final int[] week;

    public CalendarSetting(Boolean unit, String value, int[] week) {
        // A null Boolean counts as false (every N days) instead of throwing on unboxing.
        this.unit = unit != null && unit;
        this.value = value;
        // A null week becomes seven zeros, meaning no day ticked; a given array is copied.
        this.week = week == null ? new int[7] : week.clone();
    }

    public boolean getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    public int[] getWeek() {
        return week;
    }
}
