/*
 * Derives a 16-byte card key from a 16-byte root key in two levels. First the AID is expanded into
 * two 8-byte blocks, and each block is run through two-key triple DES under the root key to form
 * an intermediate key. Then the ICCID, with key version and key type XOR-ed into its first two
 * bytes, is expanded the same way and enciphered under that intermediate key. diversify drives the
 * sequence, the two create methods build the input blocks, and diversifyDes does the
 * encrypt-decrypt-encrypt step through single-DES helpers that build a new unpadded cipher on each
 * call.
 */
package com.ralvalor.tiger.codec.diversify;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CM个人化分散算法
 * 1. 使用母密钥和AID分散出离散密钥DK
 * 2. 使用DK和ICCID分散出离散密钥SK
 * 
 */
public class CmSacDiversifyUtils {
	
	/**
	 * LOGGER
	 */
	protected static final transient Logger LOGGER = LoggerFactory
			.getLogger(CmSacDiversifyUtils.class);
	
	/**
     * 密钥类型 S-ENC
     */
    public static final byte KEY_TYPE_S_ENC = 0x0E;
    
    /**
     * 密钥类型 S-MAC
     */
    public static final byte KEY_TYPE_S_MAC = 0x0C;
    
    /**
     * 密钥类型 S-DEK
     */
    public static final byte KEY_TYPE_S_DEK = 0x0D;
    
    /**
     * 密钥类型 S-DAP
     */
    public static final byte KEY_TYPE_S_DAP = 0x0A;
    
    /**
     * 1. 使用母密钥和AID分散出离散密钥DK 
     * 2. 使用DK和ICCID分散出离散密钥SK
     * 
     * @param rootkey
     * @param aid
     * @param iccid
     * @param keyVersion
     * @param keyType
     * @return
     * @throws Exception
     */
	public static byte[] diversify(byte[] rootkey, byte[] aid, byte[] iccid,
			byte keyVersion, byte keyType) throws Exception {
		// 1.1使用母密钥加密得到密钥因子
		byte[][] aidParametersXY = createDiversifyParametersXY(aid);
		// The left half of the intermediate key comes from block X and the right half from block
		// Y; rootkey must hold at least 16 bytes or diversifyDes fails while splitting it.
		byte[] keyDl = diversifyDes(aidParametersXY[0], rootkey);
		byte[] keyDr = diversifyDes(aidParametersXY[1], rootkey);
		// 1.2通过密钥因子生成密钥
		byte[] levelOneAidkey = new byte[16];
		System.arraycopy(keyDl, 0, levelOneAidkey, 0, 8);
		System.arraycopy(keyDr, 0, levelOneAidkey, 8, 8);
		
		// 2.1 使用KEY(PK或DK)和构造的ICCID分散因子加密得到密钥因子
		byte[] seParameters = createDiversifyParameters(iccid, keyVersion,
				keyType);
		// For a 10-byte ICCID the parameters stay 10 bytes long, so X is bytes 0-7 and Y is bytes
		// 2-9, overlapping in six bytes.
		byte[][] seParametersXY = createDiversifyParametersXY(seParameters);
		byte[] resultKeyDl = diversifyDes(seParametersXY[0], levelOneAidkey);
		byte[] resultKeyDr = diversifyDes(seParametersXY[1], levelOneAidkey);
		// 2.2通过密钥因子生成密钥
		byte[] levelTwoResultkey = new byte[16];
		System.arraycopy(resultKeyDl, 0, levelTwoResultkey, 0, 8);
		System.arraycopy(resultKeyDr, 0, levelTwoResultkey, 8, 8);
		// 3 返回分散密钥
		return levelTwoResultkey;
	}
	
	/**
	 * DES的分散算法
	 * 
	 * @param content
	 * @param key
	 * @return
	 * @throws Exception
	 */
	protected static byte[] diversifyDes(byte[] content, byte[] key)
			throws Exception {
		// 获取密钥
		byte[] kl = new byte[8];
		// Bytes 0-7 and bytes 8-15 of the key become the two DES keys; any bytes past 16 are
		// ignored.
		System.arraycopy(key, 0, kl, 0, 8);
		byte[] kr = new byte[8];
		System.arraycopy(key, 8, kr, 0, 8);
		// 分散加密
		byte[] result = encryptByDesEcb(content, kl);
		// Encrypt under kl, decrypt under kr, then encrypt under kl again: two-key triple DES on
		// one block, so content must be a multiple of 8 bytes, which the 8-byte X and Y always
		// are.
		result = decryptByDesEcb(result, kr);
		result = encryptByDesEcb(result, kl);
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
	protected static byte[] encryptByDesEcb(byte[] content, byte[] key)
			throws Exception {
		// 1.创建密钥
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// DESKeySpec reads only the first 8 bytes of the key and throws InvalidKeyException for a
		// shorter key.
		SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(key));
		// 2.加密
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		return cipher.doFinal(content);
	}
	
    /**
     * DES解密
     * 
     * @param content
     * @param key
     * @return
     * @throws Exception
     */
	protected static byte[] decryptByDesEcb(byte[] content, byte[] key)
			throws Exception {
		// 1.创建密钥
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(key));
		// 2.解密
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		return cipher.doFinal(content);
	}
	
    /**
     * 根据分散参数生成分散因子之Parameter1。
     * 
     * @param iccid
     * @param keyVersion
     * @param keyType
     * @return
     */
	protected static byte[] createDiversifyParameters(byte[] iccid,
			byte keyVersion, byte keyType) {
		// iccid needs at least 2 bytes or the XOR lines throw ArrayIndexOutOfBoundsException; the
		// caller's array is left unchanged because the XOR is written to the copy.
		byte[] result = new byte[iccid.length];
		// 拷贝原串
		System.arraycopy(iccid, 0, result, 0, iccid.length);
		// 第0字节异或密钥版本，第1字节异或密钥类型
		result[0] = (byte) (iccid[0] ^ keyVersion);
		result[1] = (byte) (iccid[1] ^ keyType);
		return result;
	}
	
    /**
     * 根据分散参数生成分散因子XY。
     * 
     * @param parameters
     * @return
     */
	protected static byte[][] createDiversifyParametersXY(byte[] parameters) {
		byte[][] result = new byte[8][2];
		// Lengths 9 to 16 take the first and the last 8 bytes, which overlap below 16; longer
		// input is rejected with a RuntimeException.
		if (parameters == null) {
			throw new NullPointerException("paramters is null.");
		}
		if (parameters.length > 16) {
			throw new RuntimeException("paramters length > 16."
					+ "[" + parameters.length + "]");
		} else if (parameters.length > 8) {
			// 大于8个字节，取前8个字节和后8个字节
			byte[] x = new byte[8];
			byte[] y = new byte[8];
			System.arraycopy(parameters, 0, x, 0, 8);
			System.arraycopy(parameters, parameters.length - 8, y, 0, 8);
			result[0] = x;
			result[1] = y;
		} else {
			// 不超过8个字节，拷贝原串，不足的地方补“0x80”及0
			byte[] x = new byte[8];
			// Example: A1 A2 A3 A4 gives X = A1 A2 A3 A4 80 00 00 00 and its bitwise complement Y
			// = 5E 5D 5C 5B 7F FF FF FF; exactly 8 bytes get no 0x80 marker, and empty input gives
			// X = 80 followed by seven zeros.
			System.arraycopy(parameters, 0, x, 0, parameters.length);
			if (parameters.length < 8) {
				x[parameters.length] = (byte) 0x80;
			}
			byte[] y = new byte[8];
			for (int i = 0; i < 8; i++) {
				y[i] = (byte) (x[i] ^ 0xFF);
			}
			result[0] = x;
			result[1] = y;
		}
		return result;
	}
}
