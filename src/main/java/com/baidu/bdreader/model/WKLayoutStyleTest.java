/*
 * An empty JUnit 3 test case for the layout style, with no tests.
 */
package com.baidu.bdreader.model;

import junit.framework.TestCase;

public class WKLayoutStyleTest extends TestCase {
}
