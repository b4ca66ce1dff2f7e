/*
 * Serializable config service contract with typed SharedPreferences reads, each taking a context,
 * a preference name and a key, with or without a default. It also offers a fluent builder for a
 * download job. A caller gets an IBuilder from makeDownBuilder and chains setters for the URL,
 * base directory, file names, key and file-name mappers and save model. build() then yields an
 * IDownLoad, whose download reports through onSuccess or onFail. ServiceTransfer loads it under
 * "xPage".
 */
package service.interfaces;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IConfig extends Serializable {

    enum SaveModel {
        SAVE_FILE, SAVE_SPLIT, SAVE_RADOM
    }

    List<String> getUpdateFile();

    Boolean getBoolean(Context context, String spName, String key);

    Boolean getBoolean(Context context, String spName, String key, boolean defaultValue);

    Integer getInt(Context context, String spName, String key);

    Integer getInt(Context context, String spName, String key, int defaultValue);

    String getString(Context context, String spName, String key);

    String getString(Context context, String spName, String key, String defaultValue);

    SharedPreferences getSp(Context context, String spName);

    IBuilder makeDownBuilder(Context context);

    interface OnDownloadListener {
        void onSuccess();

        void onFail(Exception e);
    }

    interface IDownLoad {
        void download(OnDownloadListener listener);
    }

    interface IBuilder {
        IBuilder setSaveModel(SaveModel saveModel);

        IBuilder setUrl(String url);

        IBuilder setKeyMapper(Map<String, String> keyMappr);

        IBuilder setBaseDir(String basePath);

        IBuilder setZipName(String zipName);

        IBuilder setMd5Name(String md5Name);

        IBuilder setUzipName(String unzipName);

        IBuilder xPageFileName(String xPageFileName);

        IBuilder setFileNameMapper(Map<String, String> fileNameMapper);

        IDownLoad build();
    }
}
