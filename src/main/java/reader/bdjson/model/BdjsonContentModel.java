/*
 * Reads bdjson chapter text for online books from a per-book cache directory under
 * ConfigureCenter.bdefDirPath, and for local books from the book's own directory. When the book
 * carries a header, the file is decrypted with YueDuDecrypt into a "tmp_" file, read back and
 * deleted. readContent picks the online or local path by whether pmBookPath is empty. If the text
 * does not parse as a JSON object, a retry method re-parses the header and decrypts again. The
 * fields decryptHeader and headerContent are caches shared by every read method and cleared by
 * release. Downloads of bdjson files and images run on FunctionalThread background tasks; bdjson
 * outcomes are reported through EventDispatcher events 10 (success) and 15 (failure) and an
 * optional callback.
 */
package reader.bdjson.model;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.baidu.bdreader.utils.YueDuDecrypt;
import com.bumptech.glide.Glide;

import component.event.Event;
import component.event.EventDispatcher;
import component.net.NetHelper;
import component.thread.FunctionalThread;
import component.toolkit.utils.App;
import component.toolkit.utils.FileUtils;
import component.toolkit.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import reader.bdjson.entity.BdjsonDownloadRequestEntity;
import reader.helper.BookEntityHelper;

import uniform.ydcustom.base.AbstractBaseModel;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;
import uniform.ydcustom.configuration.ConfigureCenter;

/**
 * <p>Bdjson容器内容模型</p>
 */
public class BdjsonContentModel extends AbstractBaseModel {

    /**
     * 解密Header
     */
    private YueDuDecrypt.DecryptHeader decryptHeader;
    /**
     * Cached text of the local book's header.enc; null means not read yet. Once set,
     * readLocalContent keeps using it until release or readContentWithRetry resets it.
     */
    private String headerContent = null;

    /**
     * <p>获取章节内容</p>
     */
    public synchronized String readContent(BookEntity book, String contentPath) {
        // Stays null for a null book; otherwise takes whatever the chosen reader returns, which
        // may be null or "" on failure.
        String result = null;
        if (book == null) {
            return result;
        }
        // An empty pmBookPath marks an online book whose files live in the download cache; any
        // other value is the local directory that holds the chapter files and header.enc.
        if (TextUtils.isEmpty(book.pmBookPath)) {
            // 在线
            result = readCachedContent(book, contentPath);
        } else {
            // 本地
            result = readLocalContent(book, contentPath);
        }

        return result;
    }

    /**
     * <p>判断文件是否存在</p>
     * @param book 书籍
     * @param fileIndex 文件索引
     * @param filePath 文件路径
     * @return 文件是否存在
     */
    public synchronized boolean checkFileExists(BookEntity book, int fileIndex, String filePath) {
        boolean isExist = false;
        // A null book reports false, so callers treat it as missing.
        if (book == null) {
            LogUtils.warn("BdjsonContentModel", "readFileExists, return false");
            return isExist;
        }

        if (TextUtils.isEmpty(book.pmBookPath)) {

            // 在线
            if (fileIndex < BookEntityHelper.getFileCount()) {
                File file = new File(filePath);
                isExist = file != null ? file.exists() : false;
            } else {
                isExist = true;
            }
        } else {
            // 本地
            if (fileIndex < BookEntityHelper.getFileCount()) {
                // An empty local path leaves the result false.
                if (!TextUtils.isEmpty(filePath)) {
                    if (filePath.indexOf("assets://") == 0) {
                        // 内置书
                        return true;
                    } else if (filePath.indexOf("file://") == 0) {
                        filePath = filePath.substring("file://".length());
                    }
                    File file = new File(filePath);
                    isExist = file.exists();
                }
            } else {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * <p>保存图片到指定文件</p>
     * @param imgUrl 图片路径imgUrl
     * @param targetFile 目标文件
     * @param sync 是否同步保存，异步保存时始终返回false
     */
    public boolean saveImage(final String imgUrl, final File targetFile, boolean sync) {
        // If the parent directories cannot be created, nothing is downloaded and false is
        // returned.
        if (FileUtils.createParentDirs(targetFile.getAbsolutePath())) {
            if (sync) {
                try {
                    // Integer.MIN_VALUE is Glide's original-size marker, so the image is fetched
                    // at full size; get() blocks until Glide has the file in its cache, which is
                    // then copied to targetFile.
                    File file = Glide.with(App.getInstance().app)
                            .load(imgUrl)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    // The sync result is the copy result; any Glide or copy exception is printed
                    // and the method falls through to false.
                    return FileUtils.copyFile(file, targetFile);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                // The async branch only schedules the work, so the caller gets false at once,
                // whatever the outcome.
                FunctionalThread.getInstance().plan(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            File file = Glide.with(App.getInstance().app)
                                    .load(imgUrl)
                                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                    .get();
                            FileUtils.copyFile(file, targetFile);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }).onBackground().execute();
            }

        }
        return false;
    }

    /**
     * <p>同步保存图片到指定文件</p>
     * @param imgUrl 图片路径imgUrl
     * @param targetFile 目标文件
     */
    public boolean saveImageSync(final String imgUrl, final File targetFile) {
         // Same blocking Glide download and copy as the sync branch of saveImage; false when
         // directories cannot be made or any step throws.
         if (FileUtils.createParentDirs(targetFile.getAbsolutePath())) {
            try {
                    File file = Glide.with(App.getInstance().app)
                            .load(imgUrl)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    return FileUtils.copyFile(file, targetFile);
                } catch (Exception exception) {
                    exception.printStackTrace();
            }
        }
        return false;
    }
    
    // 下载bdjson
    public void downloadBdjson(final BookEntity entity, final String taskId, 
    		final BdjsonDownloadRequestEntity request, boolean isPreDown, final int pageIndex, final ICallback callback) {
    	
    	// With no task id, request or book the call returns silently: no event is published and
    	// the callback is never called.
    	if (TextUtils.isEmpty(taskId) || request == null || entity == null) {
    		return;
    	}

    	FunctionalThread.getInstance().plan(new Runnable() {

			@Override
			public void run() {
				// All work below runs on a background thread, so events and callbacks arrive off
				// the caller's thread.
				LogUtils.error("miaoping", "downloadOnlineBdjson, download fileIndex:" + request.pmPn);
				// 如果本地json文件存在，直接返回成功
				if (isBdjsonExist(entity.pmBookId, entity.pmNewestVersion, request.pmPn)) {
					String bdjsonFilePath = ConfigureCenter.bdefDirPath + entity.pmBookId + "_" + entity.pmNewestVersion
							+ File.separator + request.pmPn + ".json";
                    // Event payload order is taskId, file path, pmOriginPn, book id, pageIndex;
                    // the failure events below use the same order.
                    EventDispatcher.getInstance().publish(new Event(10, new Object[]{ taskId, bdjsonFilePath, request.pmOriginPn, entity.pmBookId, pageIndex }));
                    if (callback != null) {
                        callback.onSuccess(0, bdjsonFilePath);
                    }
				} else {
					boolean result = false;
		            String filePath = null;
					try {
                        // The GET request runs synchronously, which is allowed here only because
                        // this is already a background task.
                        String response = NetHelper.getInstance().newGetRequest().url(request.pmUri).params(request.mBodyMap).build().executeSync(String.class);

						if (!TextUtils.isEmpty(response)) {
		                        byte[] data = null;
		                        try {
		                            // A body containing "{" is taken as plain JSON; anything else
		                            // is treated as Base64. If decoding throws, the raw bytes are
		                            // written instead.
		                            if (response.contains("{")) {
		                            	data = response.getBytes();
		                            } else {
		                            	data = Base64.decode(response, Base64.DEFAULT);
		                            }
		                        } catch (Exception e) {
		                            data = response.getBytes();
		                        }
		                        // Same layout that isBdjsonExist checks: book id "b1", version "3"
		                        // and pmPn "5" give bdefDirPath + "b1_3/5.json".
		                        filePath = ConfigureCenter.bdefDirPath + entity.pmBookId + "_" + entity.pmNewestVersion
		                        		+ File.separator + request.pmPn + ".json";
		
		                        result = FileUtils.writeBytesToPath(data, filePath, false);
		                        if (!result) {
		                            // A failed write clears the path so the failure event does not
		                            // point at a partial file.
		                            filePath = null;
		                        }
		                    }
						
						// 保存文件失败
		                if (!result) {
		                    EventDispatcher.getInstance().publish(new Event(15, new Object[] { taskId, filePath, request.pmOriginPn, entity.pmBookId, pageIndex }));
		                    if (callback != null) {
		                        callback.onFail(-1, null);
		                    }
		                } else {
		                    EventDispatcher.getInstance().publish(new Event(10, new Object[] { taskId, filePath, request.pmOriginPn, entity.pmBookId, pageIndex }));
		                    if (callback != null) {
		                        callback.onSuccess(0, filePath);
		                    }
		                }
					} catch (Exception e) {
						e.printStackTrace();
						LogUtils.error("miaoping", "downloadOnlineBdjson failed " + e.getMessage());
						
						// On an exception the failure event carries "" as the path rather than
						// null.
						EventDispatcher.getInstance().publish(new Event(15, new Object[]{ taskId, "", request.pmOriginPn, entity.pmBookId, pageIndex }));
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                        return;
					}
				}
			}
    		
    	}).onBackground().execute();
    }

    /**
     * <p>空实现</p>
     */
    public synchronized void placeholder() {

    }

    //======================================== 释放资源 ========================================//

    /**
     * <p>释放Model的数据及变量，恢复到初始状态</p>
     */
    public void release() {
        // Clearing both caches makes the next read reload header.enc and re-parse the decrypt
        // header.
        if (decryptHeader != null) {
            decryptHeader = null;
        }

        if (headerContent != null) {
            headerContent = null;
        }
    }

    //=========================================  读取内容 =========================================//

    /**
     * <p>获取在线资源的内容</p>
     * @param book      在线书籍信息
     * @param pageIndex 章节索引
     * @return 章节内容
     */
    private String readCachedContent(BookEntity book, String pageIndex) {
        String value = null;
        if (book == null) {
            return null;
        }
        // 存文件的路径
        String dirPath = ConfigureCenter.bdefDirPath + book.pmBookId + "_" + book.pmNewestVersion;
        String decryptFilePath = dirPath + File.separator + pageIndex;
        // For online books the header comes from the book entity rather than a header.enc file.
        if (TextUtils.isEmpty(book.pmHeader)) {
            // 说明不带加密
            value = FileUtils.readTextFile(decryptFilePath);
            if (value != null) {
                LogUtils.info("READ_FILE_CACHE", "path:" + decryptFilePath + "size:" + value.length());
            }
        } else {
            // The parsed header is reused by later reads until release or a retry clears it.
            if (decryptHeader == null) {
                decryptHeader = parseDecryptHeader(book.pmHeader);
            }
            String decryptTmpFilePath = ConfigureCenter.bdefDirPath + book.pmBookId + "_"
                    + book.pmNewestVersion + File.separator + "tmp_" + pageIndex;
            File decryptTmpFile = new File(decryptTmpFilePath);
            boolean isDecrypted = false;
            // On a failed decrypt, any partial tmp file is removed and the text becomes "", which
            // then fails the JSON check.
            if (!(isDecrypted = decryptFile(decryptFilePath, decryptTmpFile))) {
                decryptTmpFile.delete();
                value = "";
            }
            if (isDecrypted) {
                // The tmp file only holds the plaintext long enough to read it; it is deleted
                // right after.
                value = FileUtils.readFileContent(decryptTmpFile);
                decryptTmpFile.delete();
            }

            // Invalid or empty output triggers two more attempts, each of which re-parses the
            // header from pmHeader.
            if (!isValidJson(value)) {
                value = readCachedContentWithRetry(book, pageIndex, 2);
            }
        }
        return value;
    }

    private String readLocalContent(BookEntity book, String pageIndex) {
        // Returns "" rather than null when the book is null or decryption fails.
        String value = "";
        if (book == null) {
            LogUtils.warn("BdjsonContentModel", "readLocalContent, book is null, return empty");
            return value;
        }

        // 获取headerContent
        if (headerContent == null) {
            headerContent = readHeaderContent(book);
        }
        if (TextUtils.isEmpty(headerContent)) {
            // 不存在头部，则说明不需要解密，直接读取文件
            String decryptFilePath = book.pmBookPath + File.separator + pageIndex;
            File decryptFile = new File(decryptFilePath);
            value = FileUtils.readFileContent(decryptFile);
        } else {
            if (decryptHeader == null) {
                decryptHeader = parseDecryptHeader(headerContent);
            }

            String decryptFilePath = book.pmBookPath + File.separator + pageIndex;
            // The tmp file sits beside the encrypted file in the book directory.
            String decryptTmpFilePath = book.pmBookPath + File.separator + "tmp_" + pageIndex;
            File decryptTmpFile = new File(decryptTmpFilePath);
            boolean isDecrypted = false;
            if (!(isDecrypted = decryptFile(decryptFilePath, decryptTmpFile))) {
                LogUtils.debug("BdjsonContentModel", "decrypFile fail, return empty, del tmpFile");
                decryptTmpFile.delete();
                value = "";
            }
            if (isDecrypted) {
                value = FileUtils.readFileContent(decryptTmpFile);
                decryptTmpFile.delete();

                if (!TextUtils.isEmpty(book.pmBookId) && !isValidJson(value)) {
                }
            }

            // Invalid output leads to a fresh reload of header.enc and up to two further decrypt
            // attempts.
            if (!isValidJson(value)) {
                value = readContentWithRetry(book, pageIndex, 2);
            }
        }
        return value;
    }

    /**
     * Unlike readLocalContent, this drops both caches first, so header.enc is always reread.
     */
    public String readContentWithRetry(BookEntity book, String pageIndex, int retryCount) {
        String value = "";
        if (book == null) {
            LogUtils.warn("BdjsonContentModel", "readLocalContent, book is null, return empty");
            return value;
        }

        this.headerContent = null;
        this.decryptHeader = null;

        // 获取headerContent
        headerContent = readHeaderContent(book);
        // An unencrypted book gets a single plain read, without a JSON check.
        if (TextUtils.isEmpty(headerContent)) {
            // 不存在头部，则说明不需要解密，直接读取文件
            String decryptFilePath = book.pmBookPath + File.separator + pageIndex;
            File decryptFile = new File(decryptFilePath);
            value = FileUtils.readFileContent(decryptFile);
        } else {
            // With retryCount 2 and two bad decrypts, the loop runs twice and returns ""; with
            // retryCount 0 it returns "" at once.
            for (int i = 0; i < retryCount; ++i) {
                if (decryptHeader == null) {
                    decryptHeader = parseDecryptHeader(headerContent);
                }

                String decryptFilePath = book.pmBookPath + File.separator + pageIndex;
                String decryptTmpFilePath = book.pmBookPath + File.separator + "tmp_" + pageIndex;
                File decryptTmpFile = new File(decryptTmpFilePath);
                boolean isDecrypted = false;
                if (!(isDecrypted = decryptFile(decryptFilePath, decryptTmpFile))) {
                    decryptTmpFile.delete();
                    value = "";
                }
                if (isDecrypted) {
                    value = FileUtils.readFileContent(decryptTmpFile);
                    decryptTmpFile.delete();
                }

                if (isValidJson(value)) {
                    break;
                }

                // The header is cleared so the next pass parses it again from headerContent; value
                // is reset, so failure after the last pass yields "".
                this.decryptHeader = null;
                value = "";
            }
        }

        return value;
    }

    /**
     * A null book gives null here, whereas the local retry gives "".
     */
    private String readCachedContentWithRetry(BookEntity book, String pageIndex, int retryCount) {
        String value = "";
        if (book == null) {
            return null;
        }
        // Only the parsed header is dropped; it is rebuilt from book.pmHeader on the first pass.
        this.decryptHeader = null;
        // 存文件的路径
        String dirPath = ConfigureCenter.bdefDirPath + book.pmBookId + "_" + book.pmNewestVersion;
        String decryptFilePath = dirPath + File.separator + pageIndex;
        if (TextUtils.isEmpty(book.pmHeader)) {
            // 说明不带加密
            value = FileUtils.readTextFile(decryptFilePath);
            if (value != null) {
                LogUtils.info("READ_FILE_CACHE", "path:" + decryptFilePath + "size:" + value.length());
            }
        } else {
            // Here value is not reset after a bad pass, so if every attempt fails the last text
            // read is returned even though it is not valid JSON.
            for (int i = 0; i < retryCount; ++i) {
                if (decryptHeader == null) {
                    decryptHeader = parseDecryptHeader(book.pmHeader);
                }
                String decryptTmpFilePath = ConfigureCenter.bdefDirPath + book.pmBookId + "_"
                        + book.pmNewestVersion + File.separator + "tmp_" + pageIndex;
                File decryptTmpFile = new File(decryptTmpFilePath);
                boolean isDecrypted = false;
                if (!(isDecrypted = decryptFile(decryptFilePath, decryptTmpFile))) {
                    value = "";
                    decryptTmpFile.delete();
                }
                if (isDecrypted) {
                    value = FileUtils.readFileContent(decryptTmpFile);
                    decryptTmpFile.delete();
                }

                if (isValidJson(value)) {
                    break;
                }

                this.decryptHeader = null;
            }
        }
        return value;
    }

    //=========================================  公共方法或工具类 =========================================//

    /**
     * <p>获取DecryptHeader, 处理getHeaderContent获取到的字符串</p>
     * @param headerContent 加密字符串
     * @return 对象
     */
    private YueDuDecrypt.DecryptHeader parseDecryptHeader(String headerContent) {
        // An empty header yields null, and decryptFile then fails its header check.
        if (TextUtils.isEmpty(headerContent)) {
            LogUtils.debug("BdjsonContentModel", "getDecryptHeader, headerContent is empty, return null");
            return null;
        }
        // The header string is Base64 text; its decoded bytes are what YueDuDecrypt.parseHeader
        // reads.
        YueDuDecrypt.DecryptHeader decryptHeader = YueDuDecrypt.parseHeader(
                Base64.decode(headerContent, Base64.DEFAULT));
        return decryptHeader;
    }

    /**
     * <p>获取Header内容</p>
     * @param book 书籍信息
     * @return 内容
     */
    private String readHeaderContent(BookEntity book) {
        if (book == null) {
            LogUtils.debug("BdjsonContentModel", "readerHeaderContent book is null, return empty char");
            return "";
        }
        // Local books keep their header in a file named "header.enc" next to the chapter files.
        String headerFilePath = book.pmBookPath + File.separator + "header.enc";
        return FileUtils.readFileContent(headerFilePath);
    }


    /**
     * <p>解密文件</p>
     * @param decryptFilePath 加密文件路径
     * @param tmpFile       解密为内容，暂存在这个临时文件
     * @return 是否成功
     */
    private boolean decryptFile(String decryptFilePath, File tmpFile) {
        // An empty source path is rejected when a tmp file is given.
        if ((TextUtils.isEmpty(decryptFilePath) && tmpFile != null)) {
            LogUtils.warn("BdjsonContentModel", "decryptFile decryptFilePath or tmpFile is null, reurn false");
            return false;
        }

        // Decryption needs a parsed header whose ak string is non-empty.
        if (decryptHeader == null || decryptHeader.getak() == null) {
            LogUtils.warn("BdjsonContentModel", "decryptFile mDecryptHeader or mDecryptHeader.getak() is null, reurn false");
            return false;
        }

        if (TextUtils.isEmpty(decryptHeader.getak())) {
            LogUtils.warn("BdjsonContentModel", "decryptFile keyString is empty, reurn false");
            return false;
        }

        YueDuDecrypt decrypter = null;
        try {
            // If the decrypter cannot be created, the exception is printed and the method returns
            // false.
            decrypter = YueDuDecrypt.create(
                    decryptHeader, decryptFilePath);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // True is returned once writing was attempted, even if writeDecrypted caught an I/O error;
        // callers rely on the JSON check to catch bad output.
        if (decrypter != null) {
            writeDecrypted(decrypter, tmpFile);
            decrypter.close();
            return true;
        }
        return false;
    }

    /**
     * <p>将解密得到的内容写入到暂存的目标文件中</p>
     * @param decrypter 解密工具
     * @param tmpFile   临时存的文件
     */
    private void writeDecrypted(YueDuDecrypt decrypter, File tmpFile) {
        FileOutputStream fos = null;
        try {
            // 调用读方法输出内容到目标文件
            fos = new FileOutputStream(tmpFile);
            // A 262144-byte (1 << 18) buffer is filled on each read.
            byte[] buffer_cache = new byte[1 << 18];
            int length = 0;
            int offset = 0;
            do {
                // The loop stops at the first read returning 0 or less; offset holds the total
                // bytes written so far and is passed back to read each time.
                length = decrypter.read(buffer_cache, offset, buffer_cache.length);
                if (length > 0) {
                    offset += length;
                    fos.write(buffer_cache, 0, length);
                }
            } while (length > 0);
        } catch (FileNotFoundException e) {
            LogUtils.error("BdjsonContentModel", e.getMessage());
        } catch (IOException e) {
            LogUtils.error("BdjsonContentModel", e.getMessage());
        } finally {
            // The stream is closed in finally, so the tmp file is released even after a read
            // error.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.error("BdjsonContentModel", e.getMessage());
                }
            }
        }
    }

    
    /**
     * <p>判断在线bdjson是否存在</p>
     * @param bookId   书Id
     * @param version  版本
     * @param filePath bdjson文件索引
     */
    public static boolean isBdjsonExist(String bookId, String version, String filePath) {
    	// Book id "b1", version "3" and index "5" are checked at bdefDirPath + "b1_3/5.json",
    	// matching where downloadBdjson writes.
    	File file = new File(ConfigureCenter.bdefDirPath + bookId + "_" + version + File.separator + filePath + ".json");
        if (file.exists()) {
            return true;
        } else {
            LogUtils.debug("BdjsonContentModel", "isExist, not exist!!!:" + file.getAbsolutePath());
            return false;
        }
    }
    
    /**
     * Only text that fastjson parses into a non-null JSONObject counts; null or empty text is
     * false, and any parse exception is printed and also yields false.
     */
    public boolean isValidJson(String content) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = JSONObject.parseObject(content);
                if (jsonObject != null) {
                    isValid = true;
                } else {
                    isValid = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isValid;
    }
}
