/*
 * Derives a 16-byte key in a single level from a 16-byte root key and a numeric id, key type and
 * key version. diversify writes the id into one 8-byte array and the type and version into another
 * through DesUtils, combines the two with DesUtils.xOr, and expands the result into blocks X and Y
 * with createDiversifyParametersXY. It then runs each block through diversifyDes under the root
 * key to fill the two halves of the output.
 */
package com.ralvalor.tiger.codec.diversify;

import com.ralvalor.tiger.codec.des.DesUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分散算法
 * 
 */
public class SacDiversifyUtils {
	
	/**
	 * LOGGER
	 */
	protected static final transient Logger LOGGER = LoggerFactory
			.getLogger(SacDiversifyUtils.class);

	/**
	 * 使用根密钥和由ID、密钥类型、密钥版本构造的分散因子分散出密钥
	 * 
	 * @param rootkey
	 * @param id
	 * @param keyType
	 * @param keyVersion
	 * @return
	 * @throws Exception
	 */
	public static byte[] diversify(byte[] rootkey, Long id, Integer keyType,
			Integer keyVersion) throws Exception {
		// 1.关键数据，构造字符串
		byte[] keyId = new byte[8];
		DesUtils.long2byte(id, keyId, 0);
		byte[] keyTypeVersion = new byte[8];
		DesUtils.int2byte(keyType, keyTypeVersion, 0);
		DesUtils.int2byte(keyVersion, keyTypeVersion, 4);
		byte[] seParameters = DesUtils.xOr(keyId, keyTypeVersion);
		// 2.1 使用根密钥和构造的分散因子加密得到密钥因子
		byte[][] seParametersXY = createDiversifyParametersXY(seParameters);
		// X gives bytes 0-7 and Y gives bytes 8-15 of the result; rootkey must hold at least 16
		// bytes for diversifyDes to split it.
		byte[] resultKeyDl = diversifyDes(seParametersXY[0], rootkey);
		byte[] resultKeyDr = diversifyDes(seParametersXY[1], rootkey);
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
		// The first and second 8-byte halves of the key are the two keys of the
		// encrypt-decrypt-encrypt sequence below; bytes beyond 16 are not used.
		System.arraycopy(key, 0, kl, 0, 8);
		byte[] kr = new byte[8];
		System.arraycopy(key, 8, kr, 0, 8);
		// 分散加密
		byte[] result = DesUtils.encryptByDesEcb(content, kl);
		result = DesUtils.decryptByDesEcb(result, kr);
		result = DesUtils.encryptByDesEcb(result, kl);
		return result;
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
		if (parameters == null) {
			throw new NullPointerException("paramters is null.");
		}
		// Inputs of 9 to 16 bytes use the first and last 8 bytes. Inputs of up to 8 bytes are
		// padded with 0x80 and then zeros to form X, and Y is X with every bit flipped. Inputs
		// longer than 16 bytes are rejected.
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
