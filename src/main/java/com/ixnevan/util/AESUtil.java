/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, deriving both the key
 * and the IV from the SHA-384 digest of the static KeyAES string. Both methods repeat the same
 * derivation, so data round-trips only while KeyAES is unchanged between the two calls. Any
 * failure, including bad padding on decryption, makes them return null rather than throw.
 */
package com.ixnevan.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;

public class AESUtil {

    public static String KeyAES  = "YOUR_AES_KEY" ;
    public static byte[] EncryptAES(byte[] origin) {


        byte[] sha384 = DigestUtils.sha384(KeyAES);
        // The 48-byte SHA-384 digest fills exactly these 32 + 16 bytes, giving an AES-256 key.
        byte[] rawKey  = new byte[32];
        byte[] keyIV  = new byte[16];

        // first 32 bytes of the digest form the key, the remaining 16 the IV
        for (int i = 0; i < DigestUtils.sha384(KeyAES).length; i++) {
            if (i<32)
                rawKey[i] = sha384[i];
            else
                keyIV[i-32]= sha384[i] ;
        }

        byte[] encrypted;

        try {
            IvParameterSpec iv = new IvParameterSpec(keyIV);
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec , iv);
            // Output is the input length rounded up to the next multiple of 16, with a full extra
            // block when already aligned: a 16-byte input gives 32 bytes.
            encrypted = cipher.doFinal(origin);
            return encrypted;
        }catch (Exception e){

            return null;
        }

    }

    public static byte[] DecryptAES(byte[] origin) {

        byte[] sha384 = DigestUtils.sha384(KeyAES);
        byte[] rawKey  = new byte[32];
        byte[] keyIV  = new byte[16];

        for (int i = 0; i < DigestUtils.sha384(KeyAES).length; i++) {
            if (i<32)
                rawKey[i] = sha384[i];
            else
                keyIV[i-32]= sha384[i] ;
        }

        byte[] decrypted;

        try {
            IvParameterSpec iv = new IvParameterSpec(keyIV);
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            decrypted = cipher.doFinal(origin);
            return decrypted;
        }catch (Exception e){

            return null;
        }

    }

}
