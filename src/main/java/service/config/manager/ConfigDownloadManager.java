/*
 * Builds the request URL from the saved md5 index and the page file names, then downloads the
 * config zip on a new thread and unzips it. On a non-empty unzip it records the updated file list,
 * saves the md5 index and stores the preferences, in that order. After that it notifies the
 * listener. If the URL comes out empty, nothing is downloaded and no listener is called.
 */
package service.config.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import component.net.NetHelper;
import component.net.callback.DownloadFileCallback;
import component.toolkit.utils.FileUtils;
import component.toolkit.utils.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import service.config.md5.Md5SaveUtil;

/**
 * description：下载配置文件的工具类
 *
 */

class ConfigDownloadManager {

    /**
     * 下载方法
     */
    public static void startDownload(final ConfigCompat compat) {

        // A separate thread keeps the URL build, which reads the index file, off the caller's
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();

                String downloadUrl = buildDownloadUrl(compat);
                if (!TextUtils.isEmpty(downloadUrl)) {
                    //先删除解压目录
                    File file = new File(compat.getBaseDir(), compat.getUnzipName());
                    if (file.exists()) {
                        FileUtils.deleteRecursively(file.getAbsolutePath());
                    }

                    NetHelper.getInstance().newDownloadRequest()
                            .url(downloadUrl).dir(compat.getBaseDir()).fileName(compat.getZipName()).build()
                            .execute(new DownloadFileCallback() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                }

                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    //解压，保存数据
                                    List<String > result = ZipUtils.unzip(compat.getZipPath(), compat.getUnzipDir());
                                    // An empty or null unzip result skips saving, but success is
                                    // still reported below.
                                    if(result!=null&&result.size()>0){
                                        //添加更新数据
                                        ConfigCompat.addUpdateFiles(result);
                                        //记录md5索引
                                        compat.saveMd5();
                                        //保存数据
                                        compat.deliver();

                                    }


                                    if(compat.getListener()!=null)compat.getListener().onSuccess();

                                }

                                @Override
                                public void onFail(Exception exception) {
                                    super.onFail(exception);
                                    exception.printStackTrace();

                                    // The listener is told of failures only through this path;
                                    // nothing is saved.
                                    if(compat.getListener()!=null)compat.getListener().onFail(exception);

                                }
                            });
                }

            }
        }.start();

    }

    /**
     * Fixed flags are appended right after rootPath with no separator added, so rootPath must
     * already end where query parameters can continue.
     */
    private static String buildDownloadUrl(ConfigCompat compat) {
        String rootPath = compat.getRootPath();
        StringBuilder builder = new StringBuilder(rootPath);
        builder.append("na_uncheck=1");
        builder.append("&_iszip=1");
        String configInfoStr = Md5SaveUtil.readConfig(compat);
        JSONObject localJson = null;
        try {
            // A parse failure is swallowed and treated like a missing index.
            if (!TextUtils.isEmpty(configInfoStr)) localJson = JSON.parseObject(configInfoStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no readable index, the request names only the page files: pages a and b give
        // &_services=a,b. With no page files it returns an empty string, and no download happens.
        if (localJson == null) {
            if (compat.getPageFileNames().size() == 0) return "";
            builder.append("&_services=");
            for (String service : compat.getPageFileNames()) {
                builder.append(service).append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
        } else {
            Map<String, String> map = new HashMap<>();
            Map<String, String> pinyinMap = new HashMap<>();
            for (Map.Entry<String, Object> entry : localJson.entrySet()) {

                // Each index entry is expected to be an object with filename and md5; names
                // containing pinyin are collected apart.
                JSONObject obj = (JSONObject) entry.getValue();
                String filename = obj.getString("filename");
                int last = filename.lastIndexOf("pinyin");
                String md5 = obj.getString("md5");
                if (last == -1) {
                    map.put(filename, md5);
                } else {
                    pinyinMap.put(filename, md5);
                }
            }

            /*拼音文件的md5合并为一项*/
            String pinyins = joinPinyinFiles(pinyinMap);
            // All pinyin md5s travel as one pinYin service, whose value is empty when there are
            // none.
            if (pinyins.isEmpty()) {
                map.put("pinYin", "empty");
            } else {
                map.put("pinYin", pinyins);
            }


            for (String filename : compat.getPageFileNames()) {

                int last = filename.lastIndexOf("pinyin");
                // Page files missing from the index are requested with md5 empty. Pinyin names are
                // excluded because the pinYin entry covers them.
                if (!map.containsKey(filename) && last == -1/*拆分了的拼音文件就不会空标记*/) {
                    map.put(filename, "empty");
                }

            }

            StringBuilder services = new StringBuilder();
            StringBuilder md5 = new StringBuilder();

            // The services and md5 lists are built from the same entries in one pass, so their
            // positions pair up. The HashMap order is otherwise arbitrary. For example, {a=1,
            // pinYin=empty} can give &_services=a,pinYin&_md5=1,empty.
            for (Map.Entry<String, String> fileMd5 : map.entrySet()) {
                services.append(fileMd5.getKey()).append(",");
                md5.append(fileMd5.getValue()).append(",");
            }

            // The guard avoids deleting from empty builders; in this branch map always holds
            // pinYin, so a trailing comma is always present.
            if (services.length() > 0) {
                services.deleteCharAt(services.length() - 1);
                md5.deleteCharAt(md5.length() - 1);
            }
            builder.append("&_services=").append(services.toString()).append("&_md5=").append(md5.toString());
        }

        return builder.toString();
    }

    /**
     * Joins md5s with colons in a fixed order: multipinyina.txt through multipinyinz.txt, then
     * pinyin.txt. Other pinyin names are ignored. Example: a=y, b=x and pinyin.txt=z give y:x:z.
     * Returns an empty string when nothing matches.
     */
    private static String joinPinyinFiles(Map<String, String> pinyinMap) {
        String pinyinMd5s = "";
        String[] letters = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
        for (int i = 0; i < letters.length; i++) {
            String filename = "multipinyin" + letters[i] + ".txt";
            if (pinyinMap.containsKey(filename)) {
                String md5 = pinyinMap.get(filename);
                if (pinyinMd5s.isEmpty()) {
                    pinyinMd5s = md5;
                } else {
                    pinyinMd5s += ":" + md5;
                }
            }
        }


        if (pinyinMap.containsKey("pinyin.txt")) {
            String md5 = pinyinMap.get("pinyin.txt");
            if (pinyinMd5s.isEmpty()) {
                pinyinMd5s = md5;
            } else {
                pinyinMd5s += ":" + md5;
            }
        }
        return pinyinMd5s;
    }

}
