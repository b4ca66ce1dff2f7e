package com.baidu.bdreader.model;

/**
 * The layout states the reader shows: laying out, or layout complete.
 */
public enum LayoutEventType {
    TYPE_LAYOUTING,
    TYPE_LAYOUTCOMPLETE
}
