/*
 * A singleton that maps font names to locations and turns names into Typeface objects, caching
 * each one after its first load. Names come from font files in ConfigureCenter.fontsDirPath and
 * from the app's "fonts" asset folder. loadFonts runs in the constructor and again after
 * deleteFont, and each run clears and rebuilds fontPaths. The class also stores font choices in
 * shared preferences and deletes font files.
 */
package uniform.ydcustom.utils.manager;

import android.graphics.Typeface;
import android.text.TextUtils;

import component.toolkit.utils.App;
import component.toolkit.utils.FileUtils;
import component.toolkit.utils.SPUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import uniform.ydcustom.configuration.ConfigureCenter;

/**
 * Font Manager
 */

public class FontManager {

    private static FontManager instance = null;
    private Typeface defaultTypeface = null;
    private HashMap<String, String> fontPaths = new HashMap<>();
    /**
     * Keyed by font name; loadFonts never clears it, so a Typeface stays cached after its file is
     * deleted.
     */
    private HashMap<String, Typeface> typefaceCache = new HashMap<>();
    private FontManager() {
        loadFonts();
    }

    public static FontManager getInstance(){
        if(instance == null){
            instance = new FontManager();
        }
        return instance;
    }

    public void loadFonts(){
        if(defaultTypeface == null){
            try {
                defaultTypeface = Typeface.DEFAULT;
            } catch (Exception e) {
                defaultTypeface = Typeface.DEFAULT;
            }
        }
        try {
            fontPaths.clear();
            // Empty paths make the built-in names known to containsKey; getTypefaceByName returns
            // the system typefaces for them before reading any path.
            fontPaths.put("DEFAULT","");
            fontPaths.put("DEFAULT_BOLD","");
            String[] files = new File(ConfigureCenter.fontsDirPath).list();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String fileName = files[i];
                    if (fileName.endsWith(".ttf")||fileName.endsWith(".TTF")
                            ||fileName.endsWith(".otf")||fileName.endsWith(".OTF")) {
                        // This compares the full file name, while keys are stored without the
                        // extension; "Foo.ttf" and "Foo.otf" both map to "Foo", and the one listed
                        // later wins.
                        if(fontPaths.containsKey(fileName)){
                            continue;
                        }
                        // Removes every extension occurrence: "Serif.ttf" becomes "Serif".
                        String font = fileName.replace(".ttf","").replace(".TTF","").replace(".OTF","").replace(".otf","");
                        fontPaths.put(font,ConfigureCenter.fontsDirPath+fileName);
                    }else{
                        continue;
                    }
                }
            }
            // Assets are scanned after storage, and the containsKey check below skips a bundled
            // font whose name a stored file already took.
            String[] assetsFontFiles = App.getInstance().app.getAssets().list("fonts");
            if (assetsFontFiles != null) {
                for (int i = 0; i < assetsFontFiles.length; i++) {
                    String fileName = assetsFontFiles[i];
                    if (fileName.endsWith(".ttf")||fileName.endsWith(".TTF")
                            ||fileName.endsWith(".otf")||fileName.endsWith(".OTF")) {
                        String font = fileName.replace(".ttf","").replace(".TTF","").replace(".OTF","").replace(".otf","");
                        if(fontPaths.containsKey(font)){
                            continue;
                        }
                        fontPaths.put(font,"assets://"+ConfigureCenter.fontsSubDir+fileName);
                    }else{
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live internal map, which the next loadFonts clears and refills.
     */
    public Map<String,String> getFontPaths(){
        return fontPaths;
    }

    /**
     * Tries comma-separated names in order and returns the result for the first known name. Names are not
     * trimmed, so "A, B" looks up " B", and names must not be null.
     */
    public Typeface getTypefaceByNames(String names){
        Typeface typeface = null;
        String[] typefaceNames = names.split(",");
        if(typefaceNames != null){
            for (int i = 0; i < typefaceNames.length; i++) {
                typeface = getTypefaceByName(typefaceNames[i]);
                // The loop stops only at a known name; unknown names yield Typeface.DEFAULT, so
                // "Foo,Bar" with neither known returns Typeface.DEFAULT.
                if(typeface != null && fontPaths.containsKey(typefaceNames[i])){
                    break;
                }
            }
        }

        return typeface;
    }

    public Typeface getTypefaceByName(String name){
        // Unknown names and load failures both end up returning this default.
        Typeface typeface = Typeface.DEFAULT;
        if(fontPaths.containsKey(name)){
            try {
                if(name.equals("DEFAULT")){
                    return Typeface.DEFAULT;
                }
                if(name.equals("DEFAULT_BOLD")){
                    return Typeface.DEFAULT_BOLD;
                }
                // The cache is checked after the built-ins, so only file and asset fonts are ever
                // cached.
                if(typefaceCache.containsKey(name)){
                    return typefaceCache.get(name);
                }
                String fontPath = fontPaths.get(name);
                if(fontPath == null){
                    return Typeface.DEFAULT;
                }
                if(fontPath.startsWith("assets://")){
                    // Removing the prefix leaves a path relative to the assets root.
                    fontPath = fontPath.replace("assets://","");
                    typeface =  Typeface.createFromAsset(App.getInstance().app.getAssets(),fontPath);
                }else{
                    typeface = Typeface.createFromFile(fontPaths.get(name));
                }
                typefaceCache.put(name,typeface);
                return typeface;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return typeface;
    }

    public Typeface getDefaultTypeface(){
        return defaultTypeface;
    }

    /**
     * Reads the family the reader uses, stored by BDFontListManager.useFont in the "bdreader"
     * preferences file; it defaults to "DEFAULT".
     */
    public String getSavedFontFamily(){
        return SPUtils.getInstance("bdreader").getString("bdreader_font_family","DEFAULT");
    }

    /**
     * Ignores empty names; this writes to "pro_sp_1", a different preferences file from the one
     * getSavedFontFamily reads.
     */
    public void saveFontNormalName(String fontName){
        if(TextUtils.isEmpty(fontName)){
            return;
        }
        SPUtils.getInstance("pro_sp_1").putString("read_font_normal_name",fontName);
    }

    public void deleteFontFile(String fontName){
        if(TextUtils.isEmpty(fontName)){
            return;
        }
        // Deletes fontName + ".json" under the fonts directory, not the font file; fontPaths is
        // not reloaded here.
        String fontDir = fontName+".json";
        FileUtils.deleteRecursively(ConfigureCenter.fontsDirPath+fontDir);
    }

    public void deleteFont(String name) {
        String path = fontPaths.get(name);
        // Built-ins map to "" and unknown names to null, so neither deletes anything.
        if(TextUtils.isEmpty(path)){
            return;
        }
        FileUtils.deleteRecursively(path);
        // Rebuilds fontPaths so the deleted name disappears; typefaceCache still holds it.
        loadFonts();
    }
}
