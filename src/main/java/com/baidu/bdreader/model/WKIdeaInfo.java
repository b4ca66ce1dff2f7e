package com.baidu.bdreader.model;

/**
 * A note (idea) on a page, as the layout engine reports it: its rectangles, text and range.
 */
public class WKIdeaInfo {
    public int _tag;
    public int _screen_index;
    public int[][] _rects;
    public boolean _have_str;
    public String _select_string;
    public int _begin_file_index;
    public int _begin_para_index;
    public int _begin_word_index;
    public int _begin_char_index;
    public int _end_file_index;
    public int _end_para_index;
    public int _end_word_index;
    public int _end_char_index;
}
