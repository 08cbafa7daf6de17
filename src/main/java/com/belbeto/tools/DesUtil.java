/*
 * Encrypts request parameters with DES in ECB mode with PKCS5 padding and returns uppercase hex.
 * encrypt fits the key to the 8 bytes DES takes and runs the cipher, and toHex renders each cipher
 * byte as two characters.
 */
package com.belbeto.tools;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加密工具,用于加密请求参数
 */
public class DesUtil {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * DES/ECB/PKCS5Padding 加密
     *
     * @param text 明文(UTF-8)
     * @param key  秘钥,取其 UTF-8 字节的前 8 位,不足 8 位补 0
     * @return 大写十六进制密文,如 "3F0A...";text 或 key 为 null 或加密出错时返回 null
     */
    public static String encrypt(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        try {
            byte[] keyBytes = new byte[8];
            byte[] rawKey = key.getBytes(UTF_8);
            // A 5-byte key fills bytes 0-4 and leaves bytes 5-7 zero; a 12-byte key keeps only its
            // first 8 bytes.
            System.arraycopy(rawKey, 0, keyBytes, 0, Math.min(rawKey.length, keyBytes.length));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
            // PKCS5 always pads to the next whole 8-byte block: 5 bytes of text give 8 cipher
            // bytes, and 8 bytes give 16.
            byte[] result = cipher.doFinal(text.getBytes(UTF_8));
            return toHex(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a signed byte into 0..255: byte -1 becomes 255, which gives
            // "FF". 0x3F splits into high nibble 3 and low nibble 15, which gives "3F".
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX[v >>> 4];
            chars[i * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(chars);
    }
}
