/*
 * Returns strictly increasing longs, shared by all instances, from a compare-and-set loop.
 */
package com.ralvalor.tiger.extend.jdbc.incrementer;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 排序号生成器：按当前时间（毫秒）递增，同一毫秒内也不重复
 */
public class LongOrderNumberIncrementer {

	private static final AtomicLong LAST = new AtomicLong();

	public long nextLongValue() {
		while (true) {
			long last = LAST.get();
			// Example: with last at 1000, a clock of 1000 gives 1001 and a clock of 1005 gives
			// 1005. A lost race retries with the new last value.
			long next = Math.max(last + 1, System.currentTimeMillis());
			if (LAST.compareAndSet(last, next)) {
				return next;
			}
		}
	}
}
