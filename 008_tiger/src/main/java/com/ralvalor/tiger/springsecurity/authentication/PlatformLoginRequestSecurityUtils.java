/*
 * Static helpers for one RSA key pair per HTTP session, used in a fixed order:
 * createHttpSessionKeyPair before the page is shown, decryptByHttpSessionPrivateKey on the posted
 * form in the same session, then removeHttpSessionKeyPair to clear the pair and both public key
 * attributes.
 */
package com.ralvalor.tiger.springsecurity.authentication;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;

/**
 * 登录及改密请求中密码的加密：每个会话一个RSA密钥对，页面用公钥（模数与指数，十六进制）加密，
 * 服务端用会话中的私钥解密（RSA/ECB/PKCS1Padding，密文为Base64）。
 */
public final class PlatformLoginRequestSecurityUtils {

	public static final String KEY_PAIR_ATTRIBUTE = "platformLoginKeyPair";

	public static final String MODULUS_ATTRIBUTE = "publicKeyModulus";

	public static final String EXPONENT_ATTRIBUTE = "publicKeyExponent";

	private PlatformLoginRequestSecurityUtils() {
	}

	/**
	 * 为会话生成密钥对，公钥的模数和指数放入请求及会话属性
	 */
	public static void createHttpSessionKeyPair(HttpServletRequest request) throws NoSuchAlgorithmException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key has a 128-byte modulus, so PKCS#1 v1.5 padding leaves at most 128 - 11 =
		// 117 bytes of plaintext.
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();
		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
		// getSession() creates a session when none exists; a second call replaces the earlier
		// pair, so text encrypted with the old public key no longer decrypts.
		HttpSession session = request.getSession();
		session.setAttribute(KEY_PAIR_ATTRIBUTE, keyPair);
		// BigInteger.toString(16) gives lowercase hex without a prefix or leading zeros, e.g.
		// exponent 65537 becomes 10001.
		session.setAttribute(MODULUS_ATTRIBUTE, publicKey.getModulus().toString(16));
		session.setAttribute(EXPONENT_ATTRIBUTE, publicKey.getPublicExponent().toString(16));
		// Also set on the request so the page rendered in this request can read them directly.
		request.setAttribute(MODULUS_ATTRIBUTE, publicKey.getModulus().toString(16));
		request.setAttribute(EXPONENT_ATTRIBUTE, publicKey.getPublicExponent().toString(16));
	}

	/**
	 * 用会话的私钥解密
	 */
	public static String decryptByHttpSessionPrivateKey(HttpServletRequest request, String cipherText) throws Exception {
		HttpSession session = request.getSession(false);
		// No session and a session without the pair end in the same IllegalStateException.
		KeyPair keyPair = session == null ? null : (KeyPair) session.getAttribute(KEY_PAIR_ATTRIBUTE);
		if (keyPair == null) {
			throw new IllegalStateException("no key pair in the session.");
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
		// doFinal throws if the ciphertext was made with another key or is not one full block.
		return new String(cipher.doFinal(Base64.decodeBase64(cipherText)), StandardCharsets.UTF_8);
	}

	/**
	 * Does nothing when there is no session, and never creates one.
	 */
	public static void removeHttpSessionKeyPair(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session != null) {
			session.removeAttribute(KEY_PAIR_ATTRIBUTE);
			session.removeAttribute(MODULUS_ATTRIBUTE);
			session.removeAttribute(EXPONENT_ATTRIBUTE);
		}
	}
}
