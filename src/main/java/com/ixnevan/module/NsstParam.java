/*
 * A single process-wide static switch for tag logging, off until code sets it.
 */
package com.ixnevan.module;

public class NsstParam {
    //是否對TAG LOG;
    public static boolean isLog = false;

}
