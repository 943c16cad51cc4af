/*
 * Declares an empty public class that has no fields or methods.
 */
package com.ixnevan.controller;

public class setObjectImageChang {

}
