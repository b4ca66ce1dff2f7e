/*
 * Wraps common file tasks for the reader: creating directory trees, checking existence, reading
 * bundled assets through the Context's AssetManager, and reading or writing whole text files with
 * an optional gzip layer. Every method is static and keeps no state. Failures are swallowed:
 * readers return null or an empty string, and writers return false, rather than throwing. Text
 * from writeFile reads back through readFile only when both calls pass the same isZipped flag,
 * since both use UTF-8 and the gzip layer must match. The WithEncoding pair works the same way
 * with a charset name the caller gives.
 */
package com.baidu.bdreader.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 文件操作
 */
public class FileUtil {
	/**
	 * 遍历创建多层目录
	 * 
	 * @param dirPath
	 *            --要创建的目录路径
	 * @return
	 */
	public static boolean makeDir(String dirPath) {
		boolean result;
		if (TextUtils.isEmpty(dirPath)) {
			LogUtil.logDebug("FileDao", "makeDir, dirPath is empty, return false");
			result = false;
		} else {
			File file = new File(dirPath);
			// An existing directory counts as success without calling mkdirs. Otherwise mkdirs
			// creates each missing parent and returns false if the path cannot be made, for
			// example when a regular file already sits there.
			result = isDirectory(file) ? true : file.mkdirs(); // 确保文件夹存在
		}
		return result;
	}

	/**
	 * 判断是不是文件夹
	 */
	public static boolean isDirectory(File file) {
		boolean result = isFileExist(file);
		if (result) {
			result = file.isDirectory();
		}
		return result;
	}

	/**
	 * 判断File是否存在
	 * 
	 * @param file
	 * @return
	 */
	public static boolean isFileExist(File file) {
		boolean result;
		if (file == null) {
			LogUtil.logDebug("FileDao", "isFileExist, file is null, return false");
			result = false;
		} else {
			result = file.exists();
		}
		return result;
	}

	/**
	 * 读取assets内文件内容的方法
	 * 
	 * @param assetName
	 * @return
	 */
	public static byte[] readAssetBytes(Context context, String assetName) {
		byte[] bytes = null;
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(assetName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Copies in 10000-byte chunks until read reports end of stream. An empty asset yields
			// a zero-length array, while any failure, such as an unknown asset name, leaves bytes
			// null.
			byte buffer[] = new byte[10000];
			int readLen = 0;

			while ((readLen = inputStream.read(buffer)) > 0) {
				baos.write(buffer, 0, readLen);
			}

			baos.close();
			inputStream.close();

			bytes = baos.toByteArray();
		} catch (Exception e) {
			// 读取失败时返回 null
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return bytes;
	}

	/**
	 * 读取assets内文本文件内容的方法
	 * 
	 * @param assetName
	 * @return
	 */
	public static String readAssetText(Context context, String assetName) {
		byte[] b = readAssetBytes(context, assetName);
		
		// A failed read becomes an empty string, so callers cannot tell a missing asset from an
		// empty one. The bytes are decoded with the platform default charset.
		return null == b ? "" : new String(b);
	}

	/**
	 * 读取本地文本文件内容的方法
	 * 
	 * @param fileName
	 * @return
	 */
	public static String readFileText(String fileName) {
		File file = new File(fileName);
		String res = "";

		if (!file.exists()) {
			return res;
		}

		FileInputStream is = null;
		try {
			is = new FileInputStream(fileName);
			// The buffer is sized from available() and filled by one read call, then decoded with
			// the platform default charset.
			int length = is.available();

			byte[] buffer = new byte[length];
			is.read(buffer);
			res = new String(buffer);

			is.close();
		} catch (Exception e) {
			// 读取失败时返回已读到的内容
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	public static boolean writeFile(String fileName, String text, boolean isZipped) {
		FileOutputStream os = null;
		GZIPOutputStream gos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		boolean res = true;
		try {
			// With append set to false, any existing file is truncated before anything is written,
			// so a later failure can leave it empty or partial.
			os = new FileOutputStream(fileName, false);

			if (isZipped) {
				// The chain is file, gzip, UTF-8 writer, buffer. Closing bw in finally finishes
				// the gzip stream, which writes its trailer, and the later closes act on streams
				// already closed.
				gos = new GZIPOutputStream(os);
				osw = new OutputStreamWriter(gos, "UTF-8");
			} else {
				osw = new OutputStreamWriter(os, "UTF-8");
			}
			bw = new BufferedWriter(osw);
			
			bw.append(text);
			bw.flush();
		} catch (Exception e) {
			// Only errors while opening, appending or flushing make the result false. Errors from
			// the closes in finally are printed, and the method still returns true.
			res = false;
			e.printStackTrace();
		} finally {
			if (null != bw) {
				try {
					bw.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != osw) {
				try {
					osw.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != gos) {
				try {
					gos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != os) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}
	
	public static boolean writeFileWithEncoding(String fileName, String text, boolean isZipped, String encoding) {
		FileOutputStream os = null;
		GZIPOutputStream gos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		boolean res = true;
		try {
			os = new FileOutputStream(fileName, false);

			if (isZipped) {
				gos = new GZIPOutputStream(os);
				// An unknown encoding name throws here after the file was already opened and
				// truncated, and the method returns false.
				osw = new OutputStreamWriter(gos, encoding);
			} else {
				osw = new OutputStreamWriter(os, encoding);
			}
			bw = new BufferedWriter(osw);
			
			bw.append(text);
			bw.flush();
		} catch (Exception e) {
			res = false;
			e.printStackTrace();
		} finally {
			if (null != bw) {
				try {
					bw.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != osw) {
				try {
					osw.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != gos) {
				try {
					gos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != os) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	public static String readFile(String fileName, boolean isZipped) {
		FileInputStream is = null;
		GZIPInputStream gis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String res = "";

		// A missing file, bad gzip data or a decoding error is caught below and gives an empty
		// string. Text read before the error is dropped, because res is set only after the loop.
		try {
			is = new FileInputStream(fileName);
			if (isZipped) {
				// GZIPInputStream reads the gzip header in its constructor, so a plain file read
				// with isZipped true fails here and yields an empty string.
				gis = new GZIPInputStream(is);
				isr = new InputStreamReader(gis, "UTF-8");
			} else {
				isr = new InputStreamReader(is, "UTF-8");
			}
			br = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder("");
			char[] buf = new char[4096];
			int len;
			while ((len = br.read(buf)) > 0) {
				// Reads raw characters, so line terminators are kept as stored.
				sb.append(buf, 0, len);
			}
			
			res = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != br) {
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != isr) {
				try {
					isr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (isZipped) {
				if (null != gis) {
					try {
						gis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (null != is) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}
	
	public static String readFileWithEncoding(String fileName, boolean isZipped, String encoding) {
		FileInputStream is = null;
		GZIPInputStream gis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String res = "";

		try {
			is = new FileInputStream(fileName);
			if (isZipped) {
				gis = new GZIPInputStream(is);
				// Decodes with the caller's charset name. An unsupported name throws, and the
				// method returns an empty string.
				isr = new InputStreamReader(gis, encoding);
			} else {
				isr = new InputStreamReader(is, encoding);
			}
			br = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder("");
			char[] buf = new char[4096];
			int len;
			while ((len = br.read(buf)) > 0) {
				sb.append(buf, 0, len);
			}
			
			res = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != br) {
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != isr) {
				try {
					isr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (isZipped) {
				if (null != gis) {
					try {
						gis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (null != is) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}
}
