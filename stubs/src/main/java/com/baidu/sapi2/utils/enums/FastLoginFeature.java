// Stand-in for the Baidu passport SDK (com.baidu.sapi2) setting type FastLoginFeature; no value is used by the app.
package com.baidu.sapi2.utils.enums;

public enum FastLoginFeature {
}
