/*
 * Stores each visible file in the unzipped config directory whole, as one JSON string in its own
 * SharedPreferences, then deletes the directory. The file name gives both the preferences name and
 * the key, each optionally renamed through the ConfigCompat mappers.
 */
package service.config.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import component.toolkit.utils.FileUtils;
import component.toolkit.utils.StringUtils;

import java.io.File;
import java.util.Map;

import service.config.manager.ConfigCompat;

/**
 * description：每个文件的内容整体保存为一个字符串
 *
 */

public class SaveAllDeliver implements ISaveDeliver{


    @Override
    public void deliver(ConfigCompat params) {

        String unzipDir = params.getUnzipDir();

        File file = new File(unzipDir);

        // When the directory is absent, nothing is stored and nothing is deleted.
        if(file.exists()){
            for(File f : file.listFiles()){
                if(!f.isHidden()){

                    String temp = FileUtils.readFileToString(f);

                    // Empty files and not-exist placeholders are skipped, which leaves that file's
                    // earlier preferences untouched.
                    if(TextUtils.isEmpty(temp)) continue;

                    if("not_exist".equals(temp) || "not exist".equals(temp)) continue;

                    if ("\"not exist\"".equals(temp)) continue;

                    if ("[]".equals(temp)) continue;
                    Object parsed = JSON.parse(StringUtils.cleanJson(temp));
                    // Only JSON objects or arrays are stored; a bare value such as a number is
                    // skipped.
                    if (!(parsed instanceof JSON)) continue;
                    JSON json = (JSON) parsed;
                    String xmlName = mapName(f.getName(),params.getFileNameMapper());
                    SharedPreferences sharedPreferences = params.getContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
                    //先清空sharedPf中的，再往有内容的，保存到sharedPref中
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Clearing first leaves this file's preferences holding just the one key;
                    // apply writes asynchronously.
                    editor.clear();
                    editor.putString(mapName(f.getName(),params.getKeyMapper()),json.toJSONString());
                    editor.apply();
                }
            }


            //保存完毕后删除解压文件
            params.deleteUnzipDir();
        }


    }

    /**
     * Returns the mapped name, or the input when unmapped: with {a.txt=cfg}, a.txt gives cfg and
     * b.txt stays b.txt.
     */
    private String mapName(String filename,Map<String,String > mapper){
        return mapper.containsKey(filename) ? mapper.get(filename) : filename;
    }
}
