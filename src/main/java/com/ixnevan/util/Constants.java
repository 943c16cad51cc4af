/*
 * Holds a single constant string naming a shared-preferences file.
 */
package com.ixnevan.util;

public class Constants {
    public static final String SHARE_PREFERENCE_NAME = "com.ixnevan.prefs";
}
