/*
 * Computes an MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex.
 */
package com.brameria.certificationsystem.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具类
 */
public class CrcUtil {

    /**
     * MD5加密
     *
     * @param source 原文，按UTF-8编码
     * @return 32位小写十六进制摘要
     */
    public static String MD5(String source) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        byte[] digest = messageDigest.digest(source.getBytes(Charset.forName("UTF-8")));
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff maps a negative byte into 0 to 255, so -1 prints as ff, and %02x
            // pads to two digits, so 10 prints as 0a; 16 bytes give 32 characters.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
