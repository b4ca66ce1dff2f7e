/*
 * Describes one element of a share-image template, either an image or a text, parsed from JSON
 * with its size, position, colour, font and layer. Comparable orders elements by zPosition so
 * lower layers come first. The bitmap field caches the rendered text and is not mapped to any JSON
 * key.
 */
package uniform.ydcustom.base.entity;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 分享连载图模板元素实体
 */
public class SharePSDataEntity implements Comparable{
    @JSONField(name = "type")
    public int type;       // 0 图片 1文字

    @JSONField(name = "width")
    public int width;

    @JSONField(name = "height")
    public int height;
    @JSONField(name = "url")
    public String url;     // 当前类型是背景的话为url,否则存本地地址
    @JSONField(name = "position")
    public String position;
    @JSONField(name = "content")
    public String content;
    @JSONField(name = "color")
    public String color;    // 文本字体颜色

    @JSONField(name = "z_position")
    public int zPosition = 0;       // 文本图层。 应该有一个图层(zPosition)属性 确定字体层级 原有处理方式为默认图片为 0
                                // 字体为 1. 这样做 当位置重合后 相当于背景布与之重合 点击不会触发编辑功能

    @JSONField(name = "font_size")
    public int fontSize;    // px值

    @JSONField(name = "font_type")
    public int fontType = -1;    // 0 常规顺序 1 竖排逆序 默认 -1

    @JSONField(name = "text_alignment")
    public int textAlignment = 0;   // 0 左对齐  1 右对齐  默认 0

    public Bitmap bitmap;// 当前类型字体转化的位图。 当发生字体颜色 类型变化 需要重新转化为位图。提高效率。

    /**
     * Casts the argument, so comparing with an object of another type throws ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return compareByZPosition((SharePSDataEntity)o);
    }

    /**
     * Subtracts the layer values, for example 0 against 1 gives -1, so the image at layer 0 sorts
     * before the text at layer 1, and equal layers compare as 0.
     */
    public int compareByZPosition(@NonNull SharePSDataEntity psDataEntity) {
        return zPosition - psDataEntity.zPosition;
    }
}
