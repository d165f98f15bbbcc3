package com.ralvalor.tiger.codec.des;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES的ECB模式（无填充）加解密及字节转换工具类。
 * 
 */
public class DesUtils {

	/**
	 * 长整数按高位在前写入字节数组
	 * 
	 * @param value
	 * @param dest
	 * @param offset
	 */
	public static void long2byte(long value, byte[] dest, int offset) {
		// Byte i takes bits 63-8i down to 56-8i; e.g. 0x0102030405060708L writes 01 02 ... 08.
		// dest needs 8 bytes from offset.
		for (int i = 0; i < 8; i++) {
			dest[offset + i] = (byte) (value >>> (56 - 8 * i));
		}
	}

	/**
	 * 整数按高位在前写入字节数组
	 * 
	 * @param value
	 * @param dest
	 * @param offset
	 */
	public static void int2byte(int value, byte[] dest, int offset) {
		// For example, 0x0A0B0C0D writes 0A 0B 0C 0D; dest needs 4 bytes from offset.
		for (int i = 0; i < 4; i++) {
			dest[offset + i] = (byte) (value >>> (24 - 8 * i));
		}
	}

	/**
	 * 两个字节数组逐字节异或
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	public static byte[] xOr(byte[] a, byte[] b) {
		// The length follows a. b must be at least as long, and its extra bytes are ignored.
		byte[] result = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			result[i] = (byte) (a[i] ^ b[i]);
		}
		return result;
	}

	/**
	 * DES加密
	 * 
	 * @param content
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptByDesEcb(byte[] content, byte[] key) throws Exception {
		return desEcb(Cipher.ENCRYPT_MODE, content, key);
	}

	/**
	 * DES解密
	 * 
	 * @param content
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static byte[] decryptByDesEcb(byte[] content, byte[] key) throws Exception {
		return desEcb(Cipher.DECRYPT_MODE, content, key);
	}

	private static byte[] desEcb(int mode, byte[] content, byte[] key) throws Exception {
		// A new Cipher per call, because Cipher instances are not thread-safe. With no padding,
		// content must be a multiple of 8 bytes, or doFinal throws IllegalBlockSizeException.
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		// DESKeySpec uses the first 8 bytes of key and throws InvalidKeyException if there are
		// fewer.
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
		cipher.init(mode, secretKey);
		return cipher.doFinal(content);
	}
}
