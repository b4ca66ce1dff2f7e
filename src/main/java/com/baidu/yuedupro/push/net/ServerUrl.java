/*
 * Token-upload endpoints built from baseUrl at class load, so reassigning baseUrl later leaves
 * them unchanged.
 */
package com.baidu.yuedupro.push.net;

public class ServerUrl {

    public static String baseUrl = "https://api.example";
    public static String noLoginTokenUrl = baseUrl + "/naapi/push/storenologintoken?";
    public static String loginTokenUrl = baseUrl + "/naapi/push/storelogintoken?";

}
