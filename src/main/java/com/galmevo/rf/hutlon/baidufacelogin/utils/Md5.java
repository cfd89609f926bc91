package com.galmevo.rf.hutlon.baidufacelogin.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string, written as 32 lower-case hex digits. The face login uses it to turn the
 * install's unique id into the user id kept by the face cloud.
 */
public class Md5 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * @param source  text to digest
     * @param charset charset of the bytes digested, e.g. "utf-8"
     * @return the digest in hex, or "" when source is null or the charset is unknown
     */
    public static String MD5(String source, String charset) {
        if (source == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(charset == null ? source.getBytes() : source.getBytes(charset));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
