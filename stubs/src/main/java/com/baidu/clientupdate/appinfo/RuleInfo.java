// Stand-in for the Baidu client update SDK (com.baidu.clientupdate): rules sent with a check result
// (the app reads none of them).
package com.baidu.clientupdate.appinfo;

import java.io.Serializable;

/**
 * Server rules that come with a check result.
 */
public class RuleInfo implements Serializable {
}
