/*
 * Checks the DES ECB PKCS5 helper against a fixed vector and its error for a short key. Also
 * checks two key-diversification utilities against a reference computed here with the JDK's DESede
 * cipher. The reference builds the 16-byte diversification factor with factor() and encrypts it
 * with two-key triple DES under the parent key.
 */
package com.ralvalor.tiger.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import com.ralvalor.tiger.codec.des.DESEcbPKCS5Padding;
import com.ralvalor.tiger.codec.diversify.CmSacDiversifyUtils;
import com.ralvalor.tiger.codec.diversify.SacDiversifyUtils;

/** Known answers come from the JDK's own DESede cipher on the documented diversification steps. */
public class CodecTest {

    private static final byte[] ROOT = hex("404142434445464748494A4B4C4D4E4F");

    /**
     * Prefixing "10" keeps leading zero bytes and avoids a sign byte; the first byte is then
     * dropped. For example "00FF" becomes 0x1000FF, whose bytes 10 00 FF give 00 FF.
     */
    private static byte[] hex(String s) {
        byte[] b = new BigInteger("10" + s, 16).toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }

    /** Two-key 3DES (K1 K2 K1) of 16 bytes, ECB, no padding. */
    private static byte[] tripleDes(byte[] data, byte[] key16) throws Exception {
        // copyOf pads the key to 24 bytes with zeros, and the copy below puts K1 into bytes 16 to
        // 23, giving K1 K2 K1.
        byte[] key24 = Arrays.copyOf(key16, 24);
        System.arraycopy(key16, 0, key24, 16, 8);
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
        return c.doFinal(data);
    }

    /** The factor X (input, padded with 80 00..) and Y (X inverted), or first and last 8 bytes when longer. */
    private static byte[] factor(byte[] in) {
        // For a 7-byte AID A0000003330101, X is A0 00 00 03 33 01 01 80 and Y = ~X is 5F FF FF FC
        // CC FE FE 7F. For a 10-byte ICCID, X is the first 8 bytes and Y the last 8, with no
        // inversion.
        byte[] xy = new byte[16];
        if (in.length > 8) {
            System.arraycopy(in, 0, xy, 0, 8);
            System.arraycopy(in, in.length - 8, xy, 8, 8);
            return xy;
        }
        System.arraycopy(in, 0, xy, 0, in.length);
        // Exactly 8 bytes take no 0x80 marker; X is the input and Y its inverse.
        if (in.length < 8) {
            xy[in.length] = (byte) 0x80;
        }
        for (int i = 0; i < 8; i++) {
            xy[8 + i] = (byte) ~xy[i];
        }
        return xy;
    }

    @Test
    public void desEcbPkcs5RoundTripAndKeyLength() {
        byte[] key = "12345678".getBytes(StandardCharsets.US_ASCII);
        byte[] cipher = DESEcbPKCS5Padding.encrypt("hello".getBytes(StandardCharsets.US_ASCII), key);
        assertArrayEquals(hex("BA16C6A0257125AF"), cipher);
        assertEquals("hello", new String(DESEcbPKCS5Padding.decrypt(cipher, key), StandardCharsets.US_ASCII));
        try {
            // A 4-byte key must make encrypt fail with the RuntimeException message checked below.
            DESEcbPKCS5Padding.encrypt(cipher, "1234".getBytes(StandardCharsets.US_ASCII));
            fail();
        } catch (RuntimeException e) {
            assertEquals("data encrypt error.", e.getMessage());
        }
    }

    @Test
    public void cmSacDiversifyTwoLevels() throws Exception {
        byte[] aid = hex("A0000003330101");
        byte[] iccid = hex("98681012345678901234");
        // First level: the AID factor under the root key. Second level, below: the ICCID with the
        // fourth diversify argument XORed into byte 0 and the key type into byte 1, under that
        // first-level key.
        byte[] dk = tripleDes(factor(aid), ROOT);
        byte[] se = iccid.clone();
        se[0] ^= 0x01;
        se[1] ^= CmSacDiversifyUtils.KEY_TYPE_S_ENC;
        assertArrayEquals(tripleDes(factor(se), dk),
                CmSacDiversifyUtils.diversify(ROOT, aid, iccid, (byte) 0x01, CmSacDiversifyUtils.KEY_TYPE_S_ENC));
        // a short AID takes part in the key: another one of the same length gives another key
        assertFalse(Arrays.equals(CmSacDiversifyUtils.diversify(ROOT, aid, iccid, (byte) 1, (byte) 0x0E),
                CmSacDiversifyUtils.diversify(ROOT, hex("A0000003330102"), iccid, (byte) 1, (byte) 0x0E)));
        try {
            // A 17-byte parent key must be rejected with the length in the message.
            CmSacDiversifyUtils.diversify(ROOT, new byte[17], iccid, (byte) 1, (byte) 0x0E);
            fail();
        } catch (RuntimeException e) {
            assertEquals("paramters length > 16.[17]", e.getMessage());
        }
    }

    @Test
    public void sacDiversifyById() throws Exception {
        // id 123456789 is 00 00 00 00 07 5B CD 15 big-endian, and type 2 with version 3 is 00 00
        // 00 02 00 00 00 03. Their XOR is 00 00 00 02 07 5B CD 16, and that 8-byte value is X,
        // with Y its inverse.
        byte[] se = ByteBuffer.allocate(8).putLong(123456789L).array();
        byte[] typeVersion = ByteBuffer.allocate(8).putInt(2).putInt(3).array();
        for (int i = 0; i < 8; i++) {
            se[i] ^= typeVersion[i];
        }
        assertArrayEquals(tripleDes(factor(se), ROOT), SacDiversifyUtils.diversify(ROOT, 123456789L, 2, 3));
        assertFalse(Arrays.equals(SacDiversifyUtils.diversify(ROOT, 1L, 2, 3), SacDiversifyUtils.diversify(ROOT, 2L, 2, 3)));
    }
}
