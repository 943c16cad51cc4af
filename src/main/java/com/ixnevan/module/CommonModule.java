/*
 * Provides a static MD5 helper that turns text into a lowercase hex digest.
 */
package com.ixnevan.module;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 共用工具。
 */
public class CommonModule {

    /** 字串的 MD5（UTF-8，小寫十六進位），與伺服器存的行事曆密碼比對用 */
    public static String md5(String text) {
        try {
            // text must not be null, because getBytes would throw. The & 0xff turns each signed
            // byte into 0-255 so %02x prints two digits: byte -1 gives "ff" and 10 gives "0a". The
            // 16 digest bytes always give 32 characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this wraps an exception that should not
            // occur in an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
