/*
 * Holds one download-and-save configuration and drives it. The Builder fills a ConfigController,
 * and the private constructor validates it and applies defaults. download starts
 * ConfigDownloadManager with a listener, and once an archive unzips, the manager calls saveMd5 and
 * then deliver. The path getters derive every location from baseDir, so the zip, the unzip folder
 * and the md5 index sit side by side. A static list gathers the names of updated files across all
 * instances.
 */
package service.config.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import component.toolkit.utils.FileUtils;
import component.toolkit.utils.sdcard.SDCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import service.config.data.ISaveDeliver;
import service.config.data.SaveAllDeliver;
import service.config.data.SaveRandomDeliver;
import service.config.data.SaveSplitDeliver;
import service.config.md5.Md5SaveUtil;
import service.interfaces.IConfig;

/**
 * description：保存数据并下载的类
 *
 */

public class ConfigCompat implements IConfig.IDownLoad{

    /**
     * Validated copy of the builder's settings; within this class it is written only in
     * applyBuilder.
     */
    private ConfigController controller = new ConfigController();


    public String getMd5FilePath(){
        // Example: with baseDir /x/config and the default names, this is /x/config/.config.txt,
        // the zip is /x/config/set.zip and the unzip folder is /x/config/set.
        return controller.baseDir + File.separator + controller.md5Name;
    }
    public String getRootPath() {
        return controller.rootPath;
    }

    public String getBaseDir() {
        return controller.baseDir;
    }

    public String getZipName() {
        return controller.zipName;
    }

    public String getZipPath() {
        return getBaseDir() + File.separator + controller.zipName;
    }

    public String getUnzipName() {
        return controller.unzipName;
    }

    public String getUnzipDir() {
        return getBaseDir() + File.separator + controller.unzipName;
    }


    public List<String> getPageFileNames() {
        return controller.pageFileNames;
    }

    public Map<String, String> getKeyMapper(){
        return controller.keyMapper;
    }

    public Map<String, String> getFileNameMapper(){
        return controller.fileNameMapper;
    }

    public Context getContext(){return controller.context;}


    private ISaveDeliver deliver;

    /**
     * Picks a save strategy from saveModel on each call and runs it on this instance; any model
     * not listed falls back to split saving. It must run after unzipping, because each strategy
     * reads getUnzipDir.
     */
    public void deliver() {

        switch (controller.saveModel){
            case SAVE_FILE:
                deliver = new SaveAllDeliver();
                break;
            case SAVE_SPLIT:
                deliver = new SaveSplitDeliver();
                break;
            case SAVE_RADOM:
                deliver = new SaveRandomDeliver();
                break;
            default:
                deliver = new SaveSplitDeliver();
        }

        deliver.deliver(ConfigCompat.this);
    }

    /**
     * Delegates to Md5SaveUtil; the download flow calls this before deliver, which deletes the
     * unzip folder.
     */
    public void saveMd5(){
        Md5SaveUtil.syncIndex(this);
    }

    /**
     * Only Builder.build creates instances, so every instance has passed the checks in
     * applyBuilder.
     */
    private ConfigCompat(Builder builder) {
        applyBuilder(builder);
    }

    /**
     * Set by download and read by the download callbacks; it stays null until download is called.
     */
    private IConfig.OnDownloadListener listener;
    public IConfig.OnDownloadListener getListener(){
        return listener;
    }

    /**
     * Throws RuntimeException unless the context is an Application and rootPath is non-empty.
     * Blank baseDir, zipName, unzipName and md5Name get defaults: the external files path plus
     * config, set.zip, set and .config.txt. The lists and maps are copied into this instance's own
     * collections, so builder calls made after build don't affect it.
     */
    private void applyBuilder(Builder builder) {

        ConfigController builderController = builder.controller;

        if(builderController.context == null || !(builderController.context instanceof Application)){
            throw new RuntimeException("上下文不能为空且必须传入application级别的context");
        }
        this.controller.context = builderController.context;

        if (TextUtils.isEmpty(builderController.rootPath)) {
            throw new RuntimeException("根路径不能为空");
        }
        this.controller.rootPath = builderController.rootPath;

        if (!TextUtils.isEmpty(builderController.baseDir)) {
            this.controller.baseDir = builderController.baseDir;
        } else {
            this.controller.baseDir = SDCardUtils.getExternalFilesPath(builderController.context) + File.separator + "config";
        }

        if (!TextUtils.isEmpty(builderController.zipName)) {
            this.controller.zipName = builderController.zipName;
        } else {
            this.controller.zipName = "set.zip";
        }

        if (!TextUtils.isEmpty(builderController.unzipName)) {
            this.controller.unzipName = builderController.unzipName;
        } else {
            this.controller.unzipName = "set";
        }

        if (!TextUtils.isEmpty(builderController.md5Name)) {
            this.controller.md5Name = builderController.md5Name;
        } else {
            this.controller.md5Name = ".config.txt";
        }

        this.controller.pageFileNames.addAll(builderController.pageFileNames);


        this.controller.keyMapper.putAll(builderController.keyMapper);

        this.controller.fileNameMapper.putAll(builderController.fileNameMapper);

        this.controller.saveModel = builderController.saveModel;


    }

    @Override
    public void download(IConfig.OnDownloadListener l) {
        // The listener is stored before starting, so the asynchronous callbacks can reach it
        // through getListener.
        this.listener=l;
        ConfigDownloadManager.startDownload(this);
    }

    /**
     * Called by the save strategies after storing; a missing folder is left alone.
     */
    public void deleteUnzipDir() {
        File file = new File(getUnzipDir());
        if (file.exists()) {
            FileUtils.deleteRecursively(file.getAbsolutePath());
        }
    }

    /**
     * Process-wide and shared by all instances; names are appended after each non-empty unzip and
     * are not removed within this class.
     */
    private static List<String> updateFiles = new ArrayList<>();

    public static void addUpdateFiles(List<String> updateFiles) {
        ConfigCompat.updateFiles.addAll(updateFiles);
    }

    public static List<String> getUpdateFiles() {
        return updateFiles;
    }

    /**
     * Collects settings into a ConfigController. The IBuilder setters forward to the fluent
     * methods, and setUrl sets rootPath. No validation happens until build.
     */
    public static class Builder implements IConfig.IBuilder {

        ConfigController controller;


        @Override
        public IConfig.IBuilder setBaseDir(String baseDir) {
            return baseDir(baseDir);
        }

        @Override
        public IConfig.IBuilder setFileNameMapper(Map map) {
            return fileNameMapper(map);
        }

        @Override
        public IConfig.IBuilder setKeyMapper(Map map) {
            return keyMapper(map);
        }

        @Override
        public IConfig.IBuilder setMd5Name(String md5Name) {
            return md5Name(md5Name);
        }

        @Override
        public IConfig.IBuilder setSaveModel(IConfig.SaveModel model) {
            return saveModel(model);
        }

        @Override
        public IConfig.IBuilder setUrl(String url) {
            return rootPath(url);
        }

        @Override
        public IConfig.IBuilder setUzipName(String uzipName) {
            return unzipName(uzipName);
        }

        @Override
        public IConfig.IBuilder setZipName(String zipName) {
            return zipName(zipName);
        }

        @Override
        public IConfig.IBuilder xPageFileName(String pageFileName) {
            return addPageFileName(pageFileName);
        }

        /**
         * The context is checked only in build, which requires an Application instance.
         */
        public Builder(Context context) {
            controller = new ConfigController(context);
        }

        /**
         * 请求的根地址
         */
        public Builder rootPath(String rootPath) {
            this.controller.rootPath = rootPath;
            return this;
        }

        /**
         * 下载和解压的目录
         */
        public Builder baseDir(String baseDir) {
            this.controller.baseDir = baseDir;
            return this;
        }

        /**
         * 默认set.zip
         */
        public Builder zipName(String zipName) {
            this.controller.zipName = zipName;
            return this;
        }

        /**
         * 默认set
         */
        public Builder unzipName(String unzipName) {
            this.controller.unzipName = unzipName;
            return this;
        }

        /**
         * 默认.config.txt
         */
        public Builder md5Name(String md5Name) {
            this.controller.md5Name = md5Name;
            return this;
        }

        /**
         * 保存模式
         */
        public Builder saveModel(IConfig.SaveModel model) {
            this.controller.saveModel = model;
            return this;
        }

        /**
         * 添加需要保存的文件名的名字
         */
        public Builder addPageFileName(String pageFileName) {
            // Empty names are ignored; duplicates are kept.
            if (!TextUtils.isEmpty(pageFileName)) {
                this.controller.pageFileNames.add(pageFileName);
            }
            return this;
        }

        /**
         * key的命名格式不统一，需要转换
         */
        public Builder keyMapper(Map<String,String> mapper) {
            // Entries merge into earlier ones, and later values replace the same keys; a null map
            // is ignored.
            if(mapper!=null){
                this.controller.keyMapper.putAll(mapper);
            }
            return this;
        }

        /**
         * sp文件名的命名格式不统一，需要转换
         */
        public Builder fileNameMapper(Map<String,String> mapper) {
            if(mapper!=null){
                this.controller.fileNameMapper.putAll(mapper);
            }
            return this;
        }

        @Override
        public IConfig.IDownLoad build(){
            return new ConfigCompat(this);
        }

    }
}
