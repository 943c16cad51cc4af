/*
 * Immutable record of one calendar entry, passed between screens as a Parcelable. Nulls are
 * replaced in the constructor, so the parcel always carries eight non-null strings in one fixed
 * order and every getter returns a non-null String.
 */
package com.ixnevan.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 行事曆的一筆資料：健康提醒的一筆事項，或公設行事曆的一個時段。
 * 以 "dateList" 放進 Intent 傳給 CalendarEditMatter / CalendarFacilityItem，所以是 Parcelable。
 * 取值時 null 一律回傳空字串（接收端直接把值交給 Log.d）。
 */
public class CalendarData implements Parcelable {

    private final String id;
    private final String title;
    private final String date;
    private final String time_section;
    private final String all_day;
    private final String detail;
    private final String location;
    private final String dateTime;

    /**
     * The parcel constructor passes its reads into this one by position, so the order of these
     * parameters is the parcel format.
     */
    public CalendarData(String id, String title, String date, String time_section, String all_day,
                        String detail, String location, String dateTime) {
        this.id = nonNull(id);
        this.title = nonNull(title);
        this.date = nonNull(date);
        this.time_section = nonNull(time_section);
        this.all_day = nonNull(all_day);
        this.detail = nonNull(detail);
        this.location = nonNull(location);
        this.dateTime = nonNull(dateTime);
    }

    /**
     * Because the parcel constructor also runs through this, values read back from a Parcel get
     * the same null handling.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** yyyy-MM-dd */
    public String getDate() {
        return date;
    }

    /** 時間（HH:mm）或時段（HH:mm-HH:mm，可帶括號說明） */
    public String getTime_section() {
        return time_section;
    }

    public String getAll_day() {
        return all_day;
    }

    public String getDetail() {
        return detail;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Reads in exactly the order writeToParcel writes them: id, title, date, time_section,
     * all_day, detail, location, dateTime. Java evaluates the arguments left to right, so each
     * read lands in the right parameter. A new field must be added at the same position in both
     * places.
     */
    protected CalendarData(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the parcel constructor.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(time_section);
        dest.writeString(all_day);
        dest.writeString(detail);
        dest.writeString(location);
        dest.writeString(dateTime);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<CalendarData> CREATOR = new Creator<CalendarData>() {
        @Override
        public CalendarData createFromParcel(Parcel in) {
            return new CalendarData(in);
        }

        @Override
        public CalendarData[] newArray(int size) {
            return new CalendarData[size];
        }
    };
}
