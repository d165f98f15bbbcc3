/*
 * Groups items under the uppercase first letter of the pinyin of their title's first character,
 * for alphabetical index lists. getFontChar computes one key, and groupByPinyingFontChar applies
 * it to each item.
 */
package com.ralvalor.tiger.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 按标题的拼音首字母分组
 */
public final class PinyingHelper {

	/**
	 * 取数据的标题
	 */
	public interface DataTitle<T> {
		String getTitle(T data);
	}

	private PinyingHelper() {
	}

	/**
	 * 标题首字的拼音首字母（大写）；英文字母为其大写，其他字符为“#”
	 */
	public static char getFontChar(String title) {
		if (title == null || title.length() == 0) {
			return '#';
		}
		char c = title.charAt(0);
		// Non-Chinese characters get no pinyin, so the character itself is kept. A character with
		// several readings uses its first reading. For example, "中国" gives "zhong1" and then 'Z',
		// "apple" gives 'A', and "3D" gives '#'.
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyins != null && pinyins.length > 0) {
			c = pinyins[0].charAt(0);
		}
		c = Character.toUpperCase(c);
		return c >= 'A' && c <= 'Z' ? c : '#';
	}

	/**
	 * 首字母 → 数据，按字母顺序
	 */
	public static <T> Map<Character, Collection<T>> groupByPinyingFontChar(Collection<T> datas, DataTitle<T> dataTitle) {
		// TreeMap orders keys by char code, so '#' (35) comes before 'A' to 'Z'. Within a group,
		// items keep their input order.
		Map<Character, Collection<T>> result = new TreeMap<Character, Collection<T>>();
		if (datas == null) {
			return result;
		}
		for (T data : datas) {
			Character key = getFontChar(dataTitle.getTitle(data));
			Collection<T> group = result.get(key);
			if (group == null) {
				group = new ArrayList<T>();
				result.put(key, group);
			}
			group.add(data);
		}
		return result;
	}
}
