/*
 * Reads a chapter's numbered JSON file from the book folder and returns its text only if it parses
 * as a JSON object, otherwise an empty string. Unencrypted books are read directly. For the
 * others, the token is Base64-decoded into a YueDuDecrypt header, and the file is decrypted into a
 * temporary file beside it, read back and deleted. The parsed header and the albumId it belongs to
 * are shared static state, which the synchronized entry point guards.
 */
package business.voice.controller.voicecontrol.util;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.baidu.bdreader.utils.YueDuDecrypt;

import component.toolkit.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import uniform.ydcustom.configuration.ConfigureCenter;

public class JsonFileUtil {
    /**
     * The albumId whose token produced header. The header is re-parsed only when albumId changes,
     * not when the token does.
     */
    private static String cachedBookId;
    private static YueDuDecrypt.DecryptHeader header;

    public static synchronized String decryptChapterContent(String albumId, String docId,String jsonIndex, String chapterId, String token) {
        String jsonFilePath=ConfigureCenter.bdefDirPath+albumId+"_"+docId+File.separator+jsonIndex+".json";
        // A book without an eheader is not encrypted: its files are stored as plain json, as the reader reads them.
        if(TextUtils.isEmpty(token)){
            String plain=FileUtils.readFileContent(jsonFilePath);
            return isValidJson(plain)?plain:"";
        }
        if(!albumId.equals(cachedBookId)){
            cachedBookId=albumId;
            header=parseDecryptHeader(token);
        }
        // The temp name includes the index and chapter id, so two chapters reading the same file
        // use different paths. It is deleted after reading or after a failed decrypt.
        String path = ConfigureCenter.bdefDirPath + albumId + "_" + docId + File.separator + "temp_voice_"+ jsonIndex + "_" + chapterId + ".json";
        File outFile=new File(path);
        boolean decryptResult=decryptToFile(jsonFilePath,outFile);
        if(!decryptResult){
            outFile.delete();
            outFile=null;
        }
        String content="";
        if(outFile!=null){
            content= FileUtils.readFileContent(outFile);
            outFile.delete();
        }
        if(!isValidJson(content)){
            content="";
        }
        return content;
    }

    private static YueDuDecrypt.DecryptHeader parseDecryptHeader(String base64Token) {
        YueDuDecrypt.DecryptHeader decryptHeader=null;
        if(!TextUtils.isEmpty(base64Token)){
            byte[] headerBytes = Base64.decode(base64Token, Base64.DEFAULT);
            decryptHeader = YueDuDecrypt.parseHeader(headerBytes);
        }
        return decryptHeader;
    }

    /**
     * Requires a header with a non-empty key. Returns true once a decrypt stream was opened and
     * drained, even if writing failed; the caller's JSON check then rejects partial output.
     */
    private static boolean decryptToFile(String encrypedFile, File outFile){
        boolean flag=false;
        if(!TextUtils.isEmpty(encrypedFile)||outFile==null){
            if(header!=null && header.getKey()!=null && !TextUtils.isEmpty(header.getKey())){
                YueDuDecrypt yueDuDecrypt=null;
                try {
                    yueDuDecrypt=YueDuDecrypt.open(header,encrypedFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(yueDuDecrypt!=null){
                    writeDecryptedStream(yueDuDecrypt,outFile);
                    yueDuDecrypt.release();
                    flag=true;
                }
            }
        }
        return flag;
    }


    /**
     * Copies the decrypted stream in 256 KB chunks until read returns 0 or less. Errors are
     * printed and leave whatever was written, and the output stream is closed in finally.
     */
    private static void writeDecryptedStream(YueDuDecrypt yueDuDecrypt, File tempFile) {
        FileOutputStream fileOutputStream=null;
        try {
            fileOutputStream = new FileOutputStream(tempFile);
            byte[] data=new byte[256*1024];
            int dataLength;
            int nDecryptOffset=0;
            while ((dataLength= yueDuDecrypt.read(data,nDecryptOffset,data.length))>0){
                nDecryptOffset+=dataLength;
                fileOutputStream.write(data,0,dataLength);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(fileOutputStream!=null){
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only for non-empty text that fastjson parses to a non-null JSONObject; parse errors are
     * printed and give false.
     */
    public static boolean isValidJson(String tempJsonContent) {
        boolean result=false;
        try {
            if(!TextUtils.isEmpty(tempJsonContent)){
                JSONObject jsonObject= JSONObject.parseObject(tempJsonContent);
                if(jsonObject!=null){
                    result=true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
