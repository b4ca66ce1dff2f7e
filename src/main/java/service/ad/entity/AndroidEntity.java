package service.ad.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 移动端Android的展示类型实体
 */
public class AndroidEntity implements Serializable{


    /**
     * 广告标题
     */
    public String title;
    /**
     * 应用描述
     */
    public String description;
    /**
     * 图标Url
     */
    public String icon;
    /**
     * 图片URL
     */
    public String imageUrl;
    /**
     * 模板类型
     */
    public int template_type;
    /**
     * 广告点击事件监控地址列表
     */
    public String[] clickUrl;
    /**
     * 广告曝光事件监控地址列表
     */
    public String[] exposureUrl;
    /**
     * 广告素材加载事件监控地址列表
     */
    public String[] loadedUrl;
    /**
     * 跳转类型
     */
    public int jumpType;
    /**
     * 链接地址
     */
    public String linkUrl;
    /**
     * 书籍信息
     */
    public BookDetailEntity book_detail;
    /**
     * 广告类型
     */
    public int type;
    /**
     * 专题信息
     */
    public TopicDetailEntity topic_detail;
    /**
     * 对象包名
     */
    public String package_name;
    /**
     * 安装包地址
     */
    public String apk_url;
    /**
     * 安装包MD5
     */
    public String apk_md5;
    /**
     * 安装包的大小
     */
    public int apk_size;
    /**
     * 	安装完成后回调
     */
    public String installed_callback;
    /**
     * 安装成功监控信息
     */
    public int installed_count;
    /**
     * 展示地址
     */
    @JSONField(name = "impr_url")
    public String imprUrl;

    /**
     * H5展示地址
     */
    public String H5Url;
    /**
     * 是否可点击
     */
    public int isClickable;
    /**
     * 是否支持deeplink唤起
     */
    @JSONField(name = "support_deeplink")
    public boolean mSupportDeepLink;
    /**
     * deeplink 地址
     */
    @JSONField(name = "deeplink")
    public String mDeepLinkUrl;
}
