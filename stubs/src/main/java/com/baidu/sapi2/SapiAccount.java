// Stand-in for the Baidu passport SDK (com.baidu.sapi2) account: one signed-in user.
package com.baidu.sapi2;

public class SapiAccount {
    public String uid;
    public String bduss;
    public String displayname;
    public String username;
    /** The stand-in sign-in asks for a name only, so phone and email stay null. */
    public String phone;
    public String email;
}
