/*
 * Callback contract that hands a response string to ResponseMessage.
 */
package com.ixnevan.module;

public interface VolleyCallbackResponse {
    void ResponseMessage(String response);
}
