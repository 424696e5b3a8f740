/*
 * Encrypts a string with AES and returns the ciphertext as Base64 without line breaks.
 */
package com.qualavel.app.c;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCoder {

    public static String encrypt(String content, String key) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException{
        String str = null;
        // A null key or one whose length is not 16 characters only logs an error and returns null;
        // e.g. a 15-character key yields null rather than an exception.
        if(key == null){
            Log.e("CODER", "Key is null");
        }else if(key.length() != 16){
            Log.e("CODER", "invalid key");
        }else{
            // Key bytes use the platform default charset while the content uses UTF-8; 16
            // non-ASCII characters can encode to another byte length, which Cipher.init rejects
            // with InvalidKeyException. A 16-byte key gives AES-128 in ECB mode with PKCS5
            // padding.
            Key encodingKey = buildKey(key.getBytes());
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, encodingKey);

            byte[] resBytes = cipher.doFinal(content.getBytes("utf-8"));

            str = Base64.encodeToString( resBytes,Base64.NO_WRAP);

        }
        return str;
    }

    private static Key buildKey(byte[] key) {
        return new SecretKeySpec(key, "AES");
    }
}
