/*
 * Mutable settings holder passed from ConfigCompat.Builder to ConfigCompat. Blank string fields
 * are replaced with defaults when ConfigCompat applies them.
 */
package service.config.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import service.interfaces.IConfig;

/**
 * description：配置
 *
 */

public class ConfigController {
    public String rootPath;
    public String baseDir;
    public String zipName;
    public String unzipName;
    public String md5Name;
    /**
     * Split saving is the default when no model is set.
     */
    public IConfig.SaveModel saveModel = IConfig.SaveModel.SAVE_SPLIT;

    public List<String> pageFileNames = new ArrayList<>();

    public Map<String, String> fileNameMapper = new HashMap<>();

    public Map<String,String > keyMapper = new HashMap<>();

    public Context context;

    public ConfigController() {}

    public ConfigController(Context context) {
        this.context = context;
    }
}
