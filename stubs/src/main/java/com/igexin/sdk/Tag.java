// Stand-in for the Getui push SDK's tag (com.igexin.sdk.Tag), which no registry serves.
package com.igexin.sdk;

public class Tag {

    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
