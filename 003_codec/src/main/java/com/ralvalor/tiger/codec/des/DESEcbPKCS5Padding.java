/*
 * Encrypts and decrypts byte arrays with single DES in ECB mode with PKCS5 padding. Each call
 * builds a fresh Cipher and key from the raw key bytes, so the two static methods share no state,
 * and decrypt reverses encrypt only under the same key.
 */
package com.ralvalor.tiger.codec.des;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Des算法的ECB模式加解密工具类。
 * 使用PKCS5填充方式。
 * 
 */
public class DESEcbPKCS5Padding {
   
    /**
     * DES Encryption
     * 
     * @param content
     *            需要加密的内容
     * @param key
     *            密钥
     * @return 密文
     */
	public static byte[] encrypt(byte[] content, byte[] key) {
		try {
			// PKCS5 padding always adds 1 to 8 bytes, so a 20-byte input gives 24 bytes of
			// ciphertext and a 16-byte input also gives 24.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			SecretKey secureKey = new SecretKeySpec(key, "DES");
			cipher.init(Cipher.ENCRYPT_MODE, secureKey);
			return cipher.doFinal(content);
		} catch (Exception e) {
			throw new RuntimeException("data encrypt error.", e);
		}
	}
    
    /**
     * DES decryption
     * 
     * @param content
     *            需要解密的内容
     * @param key
     *            密钥
     * @return 明文
     */
	public static byte[] decrypt(byte[] content, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			SecretKey secureKey = new SecretKeySpec(key, "DES");
			cipher.init(Cipher.DECRYPT_MODE, secureKey);
			return cipher.doFinal(content);
		} catch (Exception e) {
			throw new RuntimeException("data encrypt error:", e);
		}
	}
}
