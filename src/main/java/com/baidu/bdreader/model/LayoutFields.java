/*
 * Integer keys for the layout, selection, image and screen data passed around the reader. Each is
 * a compile-time constant, so callers inline the value and must be recompiled when one changes.
 * The values are distinct within this class, but several equal codes in WKEvents (10020, 10030 and
 * 10040 among them), so layout keys and event codes must not share one map or switch.
 */
package com.baidu.bdreader.model;

public class LayoutFields
{
    public static final int screenIndex = 10020;    // 屏编号
    public static final int fileOffset = 10040;    // 文件偏移
    public static final int screenOffset = 10050;    // 屏偏移
    public static final int screenCount = 10060;    // 屏数
    public static final int lastScreenCount = 10070;      // 最后一屏
    public static final int pageInLdf = 10080;      // 由LDF返回的页号
    public static final int handler = 10090;   // 主线程Handler
    public static final int error = 10100;      // 是否出错
    public static final int message = 10110;      // 出错信息
    public static final int notationTag = 10111;      // selectString对应笔记、划线的notationId
    public static final int haveCustomeStr = 101591;      // 是否是用户自定义划线 笔记 1表示自定义的笔记或划线 2表示非自定转码笔记或划线
    public static final int iExtandWidth = 10112;      // mIpCanvas的宽
    public static final int iExtandHeight = 10113;      // mIpCanvas的高
    /**
     * x, y, width and height together describe one character's box on the current screen.
     */
    public static final int x = 10120;      // 屏内当前字符x坐标（dp)
    public static final int y = 10130;      // 屏内当前字符y坐标(dp)
    public static final int z = 10495;      // 当前页是否遮罩 选中图片 根据此值判断 1 遮罩 0 不遮罩
    public static final int width = 10140;      // 屏内当前字符的显示宽
    public static final int height = 10150;      // 屏内当前字符的显示高
    public static final int data = 10180;      // position 或image的data
    public static final int imageType = 10151;      // 图片以及图片属性的类型 0为图片 1为头和尾
    public static final int type = 10170;      // "coverpage","catalog","content"等
    public static final int rectData = 10152;      // 256*256图片的自定义属性region
    public static final int headBeforeTailAfter = 10153;      // 头和尾的相关标志字段
    public static final int operationType = 10154;      //操作类型 如点击笔记、点击高亮等
    public static final int selectString = 10155;      //用户选中文字的相关信息
    public static final int offsetInfo = 10156;      //选中文字偏移值相关信息
    public static final int deleteTags = 10157;      //已删除标记
    public static final int deteleCurrentNotation = 10158;      //删除当前标记【根据坐标】得到的所有笔记和划线id
    public static final int validNotation = 10159;      //获取笔记层中有用的笔记
    public static final int fileIndex = 10160;      //ldf文件编号
    /**
     * leftScreenCount and rightScreenCount are a pair that count screens on either side of the
     * current one.
     */
    public static final int leftScreenCount = 10600;      //左边先行多少屏
    public static final int rightScreenCount = 10700;      //右边先后多少屏
    /**
     * ldfstartfileIndex and ldfendfileIndex bound a range of file indices and are read as a pair.
     */
    public static final int ldfstartfileIndex = 10553;   //sdf开始fileindex
    public static final int ldfendfileIndex   = 10554;   //sdf结束fileindex
    public static final int retrievalPosData = 10550;  // 生成检索文件或检索初始条件
    public static final int retrievalcontent = 10551;
    public static final int videotype = 10555;
    /** sdf补充数据 */
    public static final int action = 10320;    // action 动作
    public static final int pageCount = 10210;  // 页总数.
    public static final int isLast      = 10250;   // 是否为尾.
    public static final int needNext    = 10220;   // 是否需要取下一个ldf.
    /**
     * fileIndex, paragraphIndex and wordIndex form the same three-part position that WKBookmark
     * stores.
     */
    public static final int paragraphIndex = 10230;  // 段Index
    public static final int wordIndex   = 10240;        // 字符Index
    public static final int target      = 10310;  // 下次需要处理的数据.
    public static final int ldfIndex    = 10300;    // 上次刷新的位置.
    public static final int ldfText     = 10290; // LDF的文字输出.
    /**
     * endFileIndex, endParagraphIndex and endWordIndex form the matching end point, so a ranged
     * request carries all six position keys.
     */
    public static final int endFileIndex     = 10260; // sdf 请求终止点文件index
    public static final int endParagraphIndex= 10270; // sdf 请求终止点段index
    public static final int endWordIndex     = 10280; // sdf 请求终止点字符index
    /** 图片类补充数据 */
    public static final int coverIndex   = 10190;   // 封面索引.
    public static final int sdfIndex     = 10420;   // 给SDF分配的索引.
    /** sdf补充数据 */
    public static final int sdfText      = 10390;   // sdf文字内容.
    /** sdf补充数据 */
    public static final int brackOff     = 10030;   // 括号偏移.

    public static final int charIndex    = 10400;      // 字符index
    public static final int endCharIndex = 10410;      // sdf 请求终止点字符index
    public static final int pageInSdf    = 10430;
    public static final int refresh      = 10440;      // 是否需要重刷.
    public static final int progressBar  = 10450;      // 下载过程的百分比.
    public static final int preparedFile = 10451;      // 若干个文件下载好了
    public static final int bookUri      = 10010;      // 书籍URI
    public static final int bkgColor     = 10370;      // 背景颜色
    public static final int isFullScreen = 10380;   // 是否为全屏样式
    /**
     * fullX, fullY, fullWidth and fullHeight together give the full-screen rectangle that goes
     * with the isFullScreen flag.
     */
    public static final int fullX        = 10330;   // 全屏左偏移
    public static final int fullY        = 10340;   // 全屏上偏移
    public static final int fullWidth    = 10350;  // 全屏宽度
    public static final int fullHeight   = 10360; // 全屏高度
    public static final int fontsize     = 10460;     // 字号
    public static final int fontname     = 10470;     // 字体
    public static final int linecount    = 10480;    // 行数
    public static final int imageSourcewidth = 10490;    // 原始图片宽度
    /**
     * The four xreaderimageorigin keys give x, y, width and height of the source image, but their
     * values run 10493, 10494, 10491, 10492, not in field order.
     */
    public static final int xreaderimageoriginx = 10493;
    public static final int xreaderimageoriginy = 10494;
    public static final int xreaderimageoriginwidth = 10491;
    public static final int xreaderimageoriginheight = 10492;
    public static final int bgimage = 10496;
    public static final int xreaderpageimagecount = 10497;
    public static final int pagetype     = 10500;    // 页类型
    public static final int bookmark     = 10510;    // 书签
    public static final int pagestate    = 10520;   // 页状态
    /**
     * wordBeginIndex and wordEndIndex mark the two ends of one page.
     */
    public static final int wordBeginIndex = 10530;   // 页开始的段index
    public static final int wordEndIndex   = 10540;   // 页结束的段index
    public static final int pagelayoutheight      = 10552;   // 画图区域像素高

}
