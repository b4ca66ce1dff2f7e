// Stand-in for the Baidu passport SDK (com.baidu.sapi2) account center request.
package com.baidu.sapi2.dto;

public class AccountCenterDTO {
    public String bduss;
}
