package component.ufo;

public final class R {
    public static final class anim {
        public static final int ufo_slide_in_from_bottom=0x7f04004b;
        public static final int ufo_slide_in_from_left=0x7f04004c;
        public static final int ufo_slide_in_from_right=0x7f04004d;
        public static final int ufo_slide_out_to_bottom=0x7f04004e;
        public static final int ufo_slide_out_to_left=0x7f04004f;
        public static final int ufo_slide_out_to_right=0x7f040050;
    }
    public static final class attr {
        public static final int addZeroIfSmallThanTen=0x7f0101d2;
        /**
         * 始终显示两个轮子
         */
        public static final int alwaysShowTwoWheel=0x7f0101da;
        /**
         * 可以设置未来时间
         */
        public static final int canSetUpFutureTime=0x7f0101d5;
        /**
         * 可以设置过去时间
         */
        public static final int canSetUpPastTime=0x7f0101d4;
        public static final int isCurrentSelectVisible=0x7f0101de;
        /**
         * 左边轮子可见的线数
         */
        public static final int leftWheelVisibleLine=0x7f0101db;
        public static final int picker_select_textColor=0x7f0100eb;
        public static final int picker_split=0x7f0100ec;
        public static final int picker_split_height=0x7f0100ed;
        public static final int picker_text_color=0x7f0100ea;
        /**
         * 右边轮子可见的线数
         */
        public static final int rightWheelVisibleLine=0x7f0101dc;
        public static final int setCurrentTimeVisible=0x7f0101d3;
        /**
         * 箭头的形状
         */
        public static final int shapeArrow=0x7f0101c2;
        public static final int showDateLastString=0x7f0101d6;
        /**
         * 是否显示台湾地区的年份
         */
        public static final int showTaiwanYear=0x7f0101d1;
        /**
         * 单一轮选择的字体大小
         */
        public static final int singleTextSize=0x7f0101d8;
        /**
         * 时间模式
         */
        public static final int timeMode=0x7f0101d9;
        /**
         * 箭头的颜色
         */
        public static final int triangleColor=0x7f0101c1;
        /**
         * 可见的线数
         */
        public static final int visibleLine=0x7f0101d7;
        /**
         * 左右轮子的字体大小
         */
        public static final int wheelTwoDimensionTextSize=0x7f0101dd;
    }
    public static final class color {
        public static final int tram=0x7f0d017f;
    }
    public static final class drawable {
        public static final int btn_bg_normal=0x7f0200d2;
        public static final int btn_bg_pressed=0x7f0200d3;
        public static final int btn_selector=0x7f0200d7;
        public static final int list_item_divider=0x7f0201ad;
        public static final int listview_divider=0x7f0201ae;
    }
    public static final class id {
        public static final int DOWN=0x7f0f0083;
        public static final int LEFT=0x7f0f0084;
        public static final int RIGHT=0x7f0f0085;
        public static final int UP=0x7f0f0086;
        public static final int countDown=0x7f0f0087;
        public static final int cancel=0x7f0f0145;
        public static final int day=0x7f0f0350;
        public static final int hour=0x7f0f0351;
        public static final int message=0x7f0f035d;
        public static final int minute=0x7f0f0361;
        public static final int month=0x7f0f034f;
        public static final int select=0x7f0f0088;
        public static final int sure=0x7f0f035f;
        public static final int text=0x7f0f001e;
        public static final int title=0x7f0f0022;
        public static final int week=0x7f0f0360;
        public static final int wheelLayout=0x7f0f035e;
        public static final int year=0x7f0f034e;
    }
    public static final class layout {
        public static final int ufo_dialog_pick_time=0x7f0300e5;
        public static final int ufo_wheel_default_inner_text=0x7f0300e6;
        public static final int ufo_wheel_picker=0x7f0300e7;
    }
    public static final class string {
        public static final int app_name=0x7f080029;
    }
    public static final class style {
        public static final int dialog_style=0x7f0a01ce;
    }
    public static final class styleable {
        public static final int[] DatePicker = {
            0x7f0100ea, 0x7f0100eb, 0x7f0100ec, 0x7f0100ed
        };
        public static final int DatePicker_picker_select_textColor=1;
        public static final int DatePicker_picker_split=2;
        public static final int DatePicker_picker_split_height=3;
        public static final int DatePicker_picker_text_color=0;
        public static final int[] TriangleViewStyle = {
            0x7f0101c1, 0x7f0101c2
        };
        public static final int TriangleViewStyle_shapeArrow=1;
        public static final int TriangleViewStyle_triangleColor=0;
        public static final int[] WheelFullDatePickerStyle = {
            0x7f0101d1, 0x7f0101d2, 0x7f0101d3, 0x7f0101d4,
            0x7f0101d5, 0x7f0101d6
        };
        public static final int WheelFullDatePickerStyle_addZeroIfSmallThanTen=1;
        public static final int WheelFullDatePickerStyle_canSetUpFutureTime=4;
        public static final int WheelFullDatePickerStyle_canSetUpPastTime=3;
        public static final int WheelFullDatePickerStyle_setCurrentTimeVisible=2;
        public static final int WheelFullDatePickerStyle_showDateLastString=5;
        public static final int WheelFullDatePickerStyle_showTaiwanYear=0;
        public static final int[] WheelSinglePickerStyle = {
            0x7f0101d7, 0x7f0101d8
        };
        public static final int WheelSinglePickerStyle_singleTextSize=1;
        public static final int WheelSinglePickerStyle_visibleLine=0;
        public static final int[] WheelTimerStyle = {
            0x7f0101d9
        };
        public static final int WheelTimerStyle_timeMode=0;
        public static final int[] WheelTwoDimensionPickerStyle = {
            0x7f0101da, 0x7f0101db, 0x7f0101dc, 0x7f0101dd,
            0x7f0101de
        };
        public static final int WheelTwoDimensionPickerStyle_alwaysShowTwoWheel=0;
        public static final int WheelTwoDimensionPickerStyle_isCurrentSelectVisible=4;
        public static final int WheelTwoDimensionPickerStyle_leftWheelVisibleLine=1;
        public static final int WheelTwoDimensionPickerStyle_rightWheelVisibleLine=2;
        public static final int WheelTwoDimensionPickerStyle_wheelTwoDimensionTextSize=3;
    }
}
