/*
 * Declares an empty interface with no methods or constants.
 */
package com.baidu.bdreader.interfaceset;

public interface IBridgeListener {
}
