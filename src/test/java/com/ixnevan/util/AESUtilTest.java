/*
 * Checks that AESUtil encrypts a stored credential so that it survives a Base64 round trip, and
 * that it refuses ciphertext that cannot be decrypted.
 */
package com.ixnevan.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AESUtilTest {

    @Test
    public void savedCredentialComesBackFromItsBase64Form() {
        byte[] password = "密碼pass123".getBytes(StandardCharsets.UTF_8);
        String saved = Base64.encodeToString(AESUtil.EncryptAES(password), Base64.DEFAULT);

        // The stored form must not be the plain password bytes.
        assertFalse(Arrays.equals(password, Base64.decode(saved, Base64.DEFAULT)));
        // Base64.DEFAULT inserts line breaks, and decoding still gives back exactly the original
        // UTF-8 bytes.
        assertArrayEquals(password, AESUtil.DecryptAES(Base64.decode(saved, Base64.DEFAULT)));
    }

    @Test
    public void damagedCipherTextGivesNull() {
        // Three bytes cannot be a whole AES block, so decryption fails, and the passing assertNull
        // shows that DecryptAES returns null and does not throw.
        assertNull(AESUtil.DecryptAES(new byte[]{1, 2, 3}));
    }
}
