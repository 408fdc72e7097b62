/*
 * Encrypts text with AES in CBC mode and decrypts hex ciphertext back to bytes. Before encrypting,
 * it pads the text with spaces to whole 16-byte blocks because the cipher adds no padding of its
 * own, and decrypted bytes still carry that padding. One cipher built in the constructor is
 * re-initialised by each encrypt and decrypt call. The static helpers convert between bytes and
 * the lowercase hex that decrypt expects.
 */
package com.belrazo.meetsdk.util;

import com.belrazo.util.Log;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AESEncodeDecode is a class which help us to do encode and decode.
 */

public class AESEncodeDecode {

    private static final String TAG = AESEncodeDecode.class.getSimpleName();

    private IvParameterSpec iv;
    private SecretKeySpec secretKey;
    private Cipher cipher;
    private String key;

    public AESEncodeDecode(String pKey, String pIV) throws Exception {
        if (pKey == null || pIV == null) {
            throw new Exception("Key is null");
        }
        // Lengths are not checked here: AES needs a 16, 24 or 32 byte key and CBC a 16 byte IV, so
        // a wrong size fails only at init inside encrypt or decrypt.
        iv = new IvParameterSpec(pIV.getBytes());
        key = pKey;
        secretKey = new SecretKeySpec(key.getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (GeneralSecurityException e) {
            // If this fails, cipher stays null and the failure appears only on the next encrypt or
            // decrypt call.
            Log.d(TAG, e.getMessage());
        }
    }

    public byte[] encrypt(String text) throws Exception {
        if (text == null || text.length() == 0) {
            throw new Exception("Empty string");
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            // NoPadding accepts only whole 16-byte blocks, so the encoded bytes are padded with
            // spaces up to the next multiple of 16; a full block is added when already aligned.
            byte[] data = text.getBytes();
            // Example sizes: 5 bytes pad to 16, 20 bytes pad to 32, and 16 bytes pad to 32.
            byte[] padded = Arrays.copyOf(data, data.length + 16 - data.length % 16);
            Arrays.fill(padded, data.length, padded.length, (byte) ' ');
            byte[] encrypted = cipher.doFinal(padded);
            return encrypted;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }

    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0) {
            throw new Exception("Empty string");
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // The result keeps the trailing spaces added by encrypt, so the caller has to strip
            // them.
            byte[] decrypted = cipher.doFinal(hexToBytes(code));
            return decrypted;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        }

        int len = data.length;
        String str = "";
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF maps negative bytes to 0..255 (-1 gives ff), and the leading zero
            // keeps two characters per byte (10 gives 0a).
            if ((data[i] & 0xFF) < 16)
                str = str + "0" + java.lang.Integer.toHexString(data[i] & 0xFF);
            else
                str = str + java.lang.Integer.toHexString(data[i] & 0xFF);
        }
        return str;
    }

    public static byte[] hexToBytes(String data) {
        if (data == null) {
            return null;
        }

        int len = data.length();

        if (len < 2) {
            return null;
        }

        // An odd trailing character is dropped: "abc" yields one byte, 0xab.
        int size = len / 2;

        byte[] result = new byte[size];

        for (int i = 0; i < size; i++) {
            String substr = data.substring(i * 2, i * 2 + 2); // get 2 chars
            result[i] = (byte) Integer.parseInt(substr, 16);
        }

        return result;
    }
}
