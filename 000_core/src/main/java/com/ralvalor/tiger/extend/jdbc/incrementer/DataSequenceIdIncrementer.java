/*
 * Builds 20-character string keys: a 17-digit millisecond timestamp followed by a three-digit
 * sequence. The last stamp and sequence are static, so all instances share them under a class
 * lock.
 */
package com.ralvalor.tiger.extend.jdbc.incrementer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串主键生成器：日期时间（到毫秒）加三位序号，在本进程中不重复
 */
public class DataSequenceIdIncrementer {

	private static long lastStamp = 0;

	private static int sequence = 0;

	public String nextStringValue() {
		long stamp;
		int seq;
		// Within one millisecond the sequence counts 0, 1, 2 and so on. After 999 the stamp moves
		// one millisecond past the last one, so keys can run ahead of the clock. A clock that goes
		// back reuses the last stamp.
		synchronized (DataSequenceIdIncrementer.class) {
			stamp = System.currentTimeMillis();
			if (stamp <= lastStamp) {
				stamp = lastStamp;
				if (++sequence > 999) {
					stamp = ++lastStamp;
					sequence = 0;
				}
			} else {
				sequence = 0;
			}
			lastStamp = stamp;
			seq = sequence;
		}
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(stamp)) + String.format("%03d", seq);
	}
}
