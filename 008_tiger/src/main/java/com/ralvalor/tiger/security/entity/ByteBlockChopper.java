/*
 * Splits a byte array into pieces of at most BLOCK_SIZE bytes, and concatenates such pieces back
 * in list order. For 9000 bytes, chopItUp gives blocks of 4000, 4000 and 1000, and gluing them
 * returns the same 9000 bytes.
 */
package com.ralvalor.tiger.security.entity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 把字节切成固定大小的块（每块一行储存），及拼回原样
 */
public class ByteBlockChopper {

	/**
	 * 块的大小（字节）
	 */
	public static final int BLOCK_SIZE = 4000;

	public static List<byte[]> chopItUp(byte[] bytes) {
		// A null input gives null out; an empty array gives an empty list.
		if (bytes == null) {
			return null;
		}
		List<byte[]> blocks = new ArrayList<byte[]>();
		for (int from = 0; from < bytes.length; from += BLOCK_SIZE) {
			blocks.add(Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + BLOCK_SIZE)));
		}
		return blocks;
	}

	public static byte[] glueChopsBackTogether(List<byte[]> blocks) {
		if (blocks == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] block : blocks) {
			out.write(block, 0, block.length);
		}
		return out.toByteArray();
	}
}
