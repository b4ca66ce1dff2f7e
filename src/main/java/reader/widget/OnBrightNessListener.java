package reader.widget;

// 屏幕亮度监听器
public interface OnBrightNessListener {
}
