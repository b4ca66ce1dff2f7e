/*
 * Computes, once when the class loads, a workspace directory on external storage and the paths
 * beneath it for downloads, reading guides, fonts, caches, hyphenation, image and update data and
 * speech licences. The static block resolves the base first and derives every other path from it.
 * Each path ends with a separator, so a file name can be appended directly. Only the download,
 * read-experience, fonts and ttslicense folders, plus the fallback base, are created here; the
 * rest are plain strings. getDownloadFilePath and getReadExperienceFilePath map a document id to a
 * hashed file name inside their folders.
 */
package uniform.ydcustom.configuration;

import android.os.Environment;
import android.text.TextUtils;

import component.toolkit.utils.App;
import component.toolkit.utils.FileUtils;
import component.toolkit.utils.encrypt.MD5;

import java.io.File;

public final class ConfigureCenter {
	
	public static final String fontListFile = "fontList.json";
	
	public static final String defaultFontListFile = "defaultFontList.json";
	
	public static final String copyrightFile = "copyright.json";
	
	public static final String coverpageFile = "coverpage.json";

	public static final String chapterBuyPageFile = "chapterbuypage.json";

    public static final String recommendPageFile = "recommendpage.json";

	public static final String titlePageFile = "titlepage.json";
	
	public static final String payFile = "pay.json";
	
	public static final String coverpageDir = "coverpage";
	
	public static final String titlepageDir = "titlepage";
	
	public static final String copyrightDir = "copyright";
	
	public static final String bodytextDir = "bodytext";
	
	public static final String proWorkSpaceDir = "ProWorkSpace";
	
	public static final String downloadDir = "Download";
	public static final String cacheDir = ".cache";
	public static final String fontsDir = "fonts";
	public static final String defineFileDir = "definefile";
	public static final String hyphenDir = "hyphen";
	public static final String bdefDir = "bdef";
	public static final String ldfDir = "ldf";
	public static final String olDir = "ol";
	public static final String readExperienceDir = "readexperience";
	
	public static final String glideDir = ".glide";
	public static final String updateDir = ".update";
	public static final String ttsLicenseDir = "ttslicense";
	
	public static final String fontsDirName = fontsDir;
	public static final String fontsSubDir = fontsDirName + File.separator;
	public static final String defaultFontListSubPath = fontsSubDir
			+ defaultFontListFile;
	
	/*阅读引导文件路径*/
	public static final String readExperienceDirPath;
	private static final String downloadDirPath;
	
	public static final String cacheDirPath;
	public static final String fontsDirPath;
	public static final String defineFileDirPath;
	public static final String hyphenDirPath;
	public static final String glideDirPath;
	public static final String updateDirPath;
	public static final String ttsLicenseDirPath;
	public static final String bdefDirPath;
	public static final String ldfDirPath;
	public static final String olDirPath;
	public static final String fontListFilePath;
	public static final String defaultFontListFilePath;

	static {
		String baseDir = resolveWorkSpaceDir();
		readExperienceDirPath = createReadExperienceDir(baseDir);
		downloadDirPath = createDownloadDir(baseDir);
		cacheDirPath = getCacheDir(baseDir);
		fontsDirPath = createFontsDir(baseDir);
		defineFileDirPath = getDefineFileDir(baseDir);
		hyphenDirPath = getHyphenDir(baseDir);
		glideDirPath = getGlideDir(baseDir);
		updateDirPath = getUpdateDir(baseDir);
		ttsLicenseDirPath = createTtsLicenseDir(baseDir);
		// Example: with base /x/ProWorkSpace/, cacheDirPath is /x/ProWorkSpace/.cache/,
		// bdefDirPath is .cache/bdef/, ldfDirPath is .cache/ldf/ and olDirPath is .cache/ldf/ol/.
		// Because ol nests inside ldf, ldfDirPath must be assigned first.
		bdefDirPath = cacheDirPath + bdefDir + File.separator;
		ldfDirPath = cacheDirPath + ldfDir + File.separator;
		olDirPath = ldfDirPath + olDir + File.separator;
		fontListFilePath = fontsDirPath +fontListFile;
		defaultFontListFilePath = fontsDirPath + defaultFontListFile;
	}

	/* The names the font code uses for the font paths above. */
	public static final String FONTS_DIR_PATH = fontsDirPath;
	/**
	 * These aliases read fields that the static block assigns, so they must stay below it; placed
	 * above, they would read the blank finals before assignment and the class would not compile.
	 */
	public static final String FONT_LIST_FILE_PATH = fontListFilePath;
	public static final String DEFAULT_FONT_LIST_FILE_PATH = defaultFontListFilePath;
	public static final String DEFAULT_FONT_LIST_SUB_PATH = defaultFontListSubPath;
	
	// 优先使用应用外部私有目录，不可用时退回到外部存储根目录
	private static String resolveWorkSpaceDir() {
		// useFault stays true unless the app-specific directory call completes without throwing. A
		// missing App instance or context throws inside the try block and so also leads to the
		// fallback.
		String baseDir = null;
		boolean useFault = true;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || 
				!Environment.isExternalStorageRemovable()) {
			try {
				// Concatenating with an empty string turns a null directory into the text null,
				// which is why the check below compares against that word.
				baseDir = App.getInstance().context.getExternalFilesDir(proWorkSpaceDir) + "";
				useFault = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// In the fallback, the base is the external storage root plus ProWorkSpace, and it is
		// created explicitly here, since getExternalFilesDir was not what produced it.
		if (useFault || TextUtils.isEmpty(baseDir) || TextUtils.equals(
				"null", baseDir)) {
			baseDir = Environment.getExternalStorageDirectory().getPath();
			baseDir += File.separator + proWorkSpaceDir;
			FileUtils.createDirs(baseDir);
		}
		// The trailing separator lets the helpers below append folder names by plain
		// concatenation.
		return baseDir + File.separator;
	}

	private static String createDownloadDir(String baseDir) {
		baseDir += downloadDir;
		FileUtils.createDirs(baseDir);
		return baseDir + File.separator;
	}

	private static String createReadExperienceDir(String baseDir) {
		baseDir += readExperienceDir;
		FileUtils.createDirs(baseDir);
		return baseDir + File.separator;
	}

	/**
	 * Only builds the path and does not create the folder; the definefile, hyphen, glide and
	 * update helpers below work the same way.
	 */
	private static String getCacheDir(String baseDir) {
		baseDir += cacheDir;
		return baseDir + File.separator;
	}

	private static String createFontsDir(String baseDir) {
		baseDir += fontsDir;
		FileUtils.createDirs(baseDir);
		return baseDir + File.separator;
	}

	private static String getDefineFileDir(String baseDir) {
		baseDir += defineFileDir;
		return baseDir + File.separator;
	}
	
	private static String getHyphenDir(String baseDir) {
		baseDir += hyphenDir;
		return baseDir + File.separator;
	}
	
	private static String getGlideDir (String baseDir) {
		baseDir += glideDir;
		return baseDir + File.separator;
	}

	private static String getUpdateDir(String baseDir) {
		baseDir += updateDir;
		return baseDir + File.separator;
	}
	/**
	 * Null or empty ids become 0, so all of them share one file. Any other id maps to
	 * downloadDirPath plus MD5.encode of the id, giving each id a fixed name.
	 */
	public static String getDownloadFilePath(String docId) {
		if (TextUtils.isEmpty(docId)) {
			docId = "0";
		}
		return downloadDirPath + MD5.encode(docId);
	}
	/**
	 * Same mapping as getDownloadFilePath, but rooted in the read-experience folder.
	 */
	public static String getReadExperienceFilePath(String docId) {
		if (TextUtils.isEmpty(docId)) {
			docId = "0";
		}
		return ConfigureCenter.readExperienceDirPath + MD5.encode(docId);
	}

	/**
	 * Unlike the other helpers this one is public, so a caller can create a licence folder under
	 * any base that ends with a separator.
	 */
	public static String createTtsLicenseDir(String baseDir) {
		baseDir += ttsLicenseDir;
		FileUtils.createDirs(baseDir);

		return baseDir + File.separator;
	}

	/**
	 * Mutable static switches with fixed starting values; nothing in this class reads them.
	 */
	public static boolean disableRemoteConfig = false;
	public static boolean enableFontCache = true;
	public static boolean enableRemoteFonts = true;
}
