package com.baidu.bdreader.utils;

import java.io.IOException;

/**
 * Reader of encrypted book files (a header, then the encrypted file). This code holds no key and
 * no decryption: a parsed header carries an empty key, so encrypted content stays unreadable and
 * the callers take their failure paths; plain (unencrypted) books are read without this class.
 */
public class YueDuDecrypt {

    /** Key data parsed from a book's header. */
    public static class DecryptHeader {

        /** @return the access key; empty, as no key is available here */
        public String getak() {
            return "";
        }

        public String getKey() {
            return getak();
        }
    }

    private YueDuDecrypt() {
    }

    /** @return the header of the given header bytes, null for none */
    public static DecryptHeader parseHeader(byte[] data) {
        return data == null ? null : new DecryptHeader();
    }

    /** @throws IOException always: the file cannot be decrypted without a key */
    public static YueDuDecrypt create(DecryptHeader header, String path) throws IOException {
        throw new IOException("no key to decrypt " + path);
    }

    public static YueDuDecrypt open(DecryptHeader header, String path) throws Exception {
        return create(header, path);
    }

    /** @return the number of bytes read into buffer, or -1 at the end */
    public int read(byte[] buffer, int offset, int length) {
        return -1;
    }

    public void close() {
    }

    public void release() {
        close();
    }
}
