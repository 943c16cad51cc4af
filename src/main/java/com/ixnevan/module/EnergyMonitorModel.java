/*
 * A public-field record for one energy reading, with every value kept as a string and no
 * accessors.
 */
package com.ixnevan.module;

public class EnergyMonitorModel {
    public String id;
    public String name;
    public String tag;
    public String value;
    public String value_type;
    public String trigger_time;
}
