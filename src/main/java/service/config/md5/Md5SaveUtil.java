/*
 * Copies the .index file from the config's unzip directory onto the config's MD5 file path,
 * replacing its contents, and reads that MD5 file back as one string.
 */
package service.config.md5;

import component.toolkit.utils.FileUtils;

import java.io.File;

import service.config.manager.ConfigCompat;

public class Md5SaveUtil {

    //拷贝.index，从当前指定的目录中读
    public static void syncIndex(ConfigCompat configCompat) {
        String srcFile = configCompat.getUnzipDir() + File.separator + ".index";
        String content = FileUtils.readFileToString(srcFile);
        FileUtils.writeStringToFileOverwrite(configCompat.getMd5FilePath(), content);
    }

    public static String  readConfig(ConfigCompat configCompat){
        return FileUtils.readFileToString(configCompat.getMd5FilePath());
    }

}
