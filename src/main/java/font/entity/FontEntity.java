/*
 * Holds one font entry, read from and written back as JSON by fastjson with the JSONField names as
 * keys, plus a download progress kept in memory by the download code. The state constants split
 * entries in two: values 0 to 3 belong to the server-configured list, and 4 and 5 belong to fonts
 * configured or imported locally. isServerConfig applies that test.
 */
package font.entity;

import com.alibaba.fastjson.annotation.JSONField;

import service.net.model.BaseModel;

public class FontEntity extends BaseModel implements Cloneable{

    public static final int  DOWNLOAD_STATE_NO       = 0;
    public static final int  DOWNLOAD_STATE_ING      = 1;
    public static final int  DOWNLOAD_STATE_ED       = 2;
    public static final int  DOWNLOAD_STATE_WAITING  = 3;
    public static final int  DOWNLOAD_STATE_LOCAL_CONFIG  = 4;
    public static final int  DOWNLOAD_STATE_LOCAL_IMPORT  = 5;

    @JSONField(name = "fileName")
    public String mFileName;            //字体文件名
    @JSONField(name = "fileSize")
    public String mFileSize;            //字体文件大小
    @JSONField(name = "fontTitle")
    public String mFontTitle;           //字体名称
    @JSONField(name = "fileNameIcon")
    public String mFontNameIcon;        //字体的展示名称的图标
    @JSONField(name = "postScript")
    public String mPostScript;

    @JSONField(name = "sort")
    public int mSort;                   //排序值

    @JSONField(name = "downloadUrl")
    public String mDownloadUrl;         //字体下载url
    @JSONField(name = "localDownloadState")
    public int mLocalDownloadState = DOWNLOAD_STATE_NO;      //本地下载状态

    //字体名，由文件名去掉扩展名得到
    public String mFontFamily;

    /**
     * Percentage from 0 to 100, written by the download progress callback.
     */
    public int mDownLoadProgress = 0;

    /**
     * Copies through super.clone and returns null if that throws CloneNotSupportedException.
     */
    @Override
    public FontEntity clone(){
        FontEntity entity = null;
        try {
            entity = (FontEntity)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * e.g. state 3 (waiting) gives true, state 5 (local import) gives false, and a null entity
     * gives false.
     */
    public static boolean isServerConfig(FontEntity entity){
        return entity != null && entity.mLocalDownloadState <= DOWNLOAD_STATE_WAITING;
    }

}
