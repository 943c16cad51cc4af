/*
 * Interface constants, implicitly static final; strJuivaUrl joins the server root and API path.
 */
package com.ixnevan.module;

public interface NetworkParameterDefine {

    String serverUrl = "http://203.0.113.10:8080";

    String API_MAIN = "/nsst/dev_sit/";

    String strJuivaUrl = serverUrl + API_MAIN;

}
