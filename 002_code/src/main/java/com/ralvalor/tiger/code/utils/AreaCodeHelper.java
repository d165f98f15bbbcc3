/*
 * Answers questions about places held in the area code tree under the AREA_CODE root by walking
 * from a given entry up through parent ids in the code cache. Two methods collect the codes or the
 * titles along that path, and two more join the titles into one string. The rest stop the walk at
 * the first entry of the wanted level and return that province or city entry, its code or its
 * title. Each walking method catches any exception, logs a warning and returns what it has so far,
 * so callers get an empty or partial path, or null, instead of an error.
 */
package com.ralvalor.tiger.code.utils;

import com.ralvalor.tiger.dict.entity.Dict;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AreaCodeHelper {

	protected static final transient Logger LOGGER = LoggerFactory.getLogger(AreaCodeHelper.class);

	// 省份的特定标识
	public static final String AREA_CODE_TYPE_PROVINCE = "11";

	// 直辖市的特定标识
	public static final String AREA_CODE_TYPE_MUNICIPALITY = "10";

	// 城市的特定标识
	public static final String AREA_CODE_TYPE_CITY = "11";

	// 区域代码根节点
	public static final String AREA_CODE_ROOT = "AREA_CODE";

	/**
	 * 根据区（县）代码，返回区域代码路径。
	 * 
	 * @param code
	 *            AREA_CODE下的某个code的值
	 * 
	 * @return 返回从AREA_CODE到code的路径
	 */
	public static Collection<String> getAreaCodePath(String code) {

		// Example: a district whose parent is a city, whose parent is a province directly under
		// the root, yields [province, city, district]. Each step prepends, and the root entry
		// itself is never added.
		List<String> locationPath = new ArrayList<String>();

		// Blank or null input skips the lookup and returns the empty list.
		if (StringUtils.isNotBlank(code)) {

			try {
				Dict codeEntity = CodeHelper.searchCode(AREA_CODE_ROOT, code);
				while (true) {
					if (codeEntity == null) {
						break;
					} else {
						locationPath.add(0, codeEntity.getCode());

						String parentId = codeEntity.getParent();

						codeEntity = CodeHelper.searchCodeById(
								AREA_CODE_ROOT, parentId);

						if (AREA_CODE_ROOT.equals(codeEntity.getCode())) {
							
							break;
						}
					}
				}
			} catch (Exception e) {
				// Any failure, such as the root missing from the cache, ends the walk; the partial
				// path built so far is still returned.
				LOGGER.warn("无法获取区域代码路径代码", e);
			}
		}

		return locationPath;
	}

	/**
	 * 根据区（县）代码，返回区域代码名称路径名称。
	 * 
	 * @param code
	 *            AREA_CODE下的某个code的值
	 * 
	 * @return 返回名称路径
	 */
	public static Collection<String> getAreaCodePathName(String code) {

		List<String> locationPath = new ArrayList<String>();

		if (StringUtils.isNotBlank(code)) {

			try {
				Dict codeEntity = CodeHelper.searchCode(AREA_CODE_ROOT, code);
				while (true) {
					if (codeEntity == null) {
						break;
					} else {
						locationPath.add(0, codeEntity.getTitle());

						String parentId = codeEntity.getParent();

						codeEntity = CodeHelper.searchCodeById(
								AREA_CODE_ROOT, parentId);

						if (AREA_CODE_ROOT.equals(codeEntity.getCode())) {
							break;
						}
					}
				}
			} catch (Exception e) {
				LOGGER.warn("无法获取区域代码路径名称", e);
			}
		}

		return locationPath;
	}

	/**
	 * 获取全部名称
	 * 
	 * @param code
	 *            区域代码
	 * @return 拼接后的路径名称
	 */
	public static String getAreaCodeAllName(String code) {
		Collection<String> locationPath = getAreaCodePathName(code);
		// Joins with no separator, so titles A, B, C give "ABC".
		return StringUtils.join(locationPath.toArray(new String[0]));
	}

	/**
	 * 获取全部名称
	 * 
	 * @param code
	 *            区域代码
	 * @param split
	 *            分隔符
	 * @return 拼接后的路径名称
	 */
	public static String getAreaCodeAllName(String code, char split) {
		Collection<String> locationPath = getAreaCodePathName(code);
		return StringUtils.join(locationPath.toArray(new String[0]), split);
	}

	/**
	 * 根据区（县）代码，返回区域代码所属的省份标题，如：北京市、重庆市、河北省。
	 * 
	 * @param code
	 *            AREA_CODE下的某个code的值
	 * 
	 * @return 省份标题，找不到时返回空串
	 */
	public static String getAreaCodeProvinceTitle(String code) {

		Dict codeEntity = getAreaCodeProvince(code);

		if (codeEntity != null) {
			return codeEntity.getTitle();
		} else {
			// Unlike the code getters, this returns an empty string rather than null when no
			// province is found.
			return "";
		}

	}

	/**
	 * 根据区（县）代码，返回区域代码所属的省份代码，如：11、31、42。
	 * 
	 * @param code
	 *            AREA_CODE下的某个code的值
	 * 
	 * @return 省份代码，找不到时返回null
	 */
	public static String getAreaCodeProvinceCode(String code) {

		Dict codeEntity = getAreaCodeProvince(code);

		if (codeEntity != null) {
			return codeEntity.getCode();
		} else {
			return null;
		}

	}

	/**
	 * 根据区（县）代码，返回区域代码所属的城市代码，如：1101、3101、4201。
	 * 
	 * @param code
	 * @return 城市代码
	 */
	public static String getAreaCodeCityCode(String code) {

		Dict codeEntity = getAreaCodeCity(code);

		if (codeEntity != null) {
			return codeEntity.getCode();
		} else {
			return null;
		}

	}

	/**
	 * 获取省份级别的Code对象。
	 * 
	 * @param code
	 *            AREA_CODE下的某个code的值
	 * 
	 * @return 省份级别的Code对象，找不到时返回null
	 */
	public static Dict getAreaCodeProvince(String code) {

		Dict result = null;

		if (StringUtils.isNotBlank(code)) {

			try {
				Dict codeEntity = CodeHelper.searchCode(AREA_CODE_ROOT, code);

				while (true) {
					if (codeEntity == null) {
						break;
					} else {

						Integer level = codeEntity.getLevel();

						// Level 0 is treated as the top of the tree, so reaching it means no
						// province was found and null is returned.
						if (level == 0) {
							break;
						} else if (level == 1) {
							result = codeEntity;
							break;
						}

						String parentId = codeEntity.getParent();
						codeEntity = CodeHelper.searchCodeById(AREA_CODE_ROOT,
								parentId);
					}
				}
			} catch (Exception e) {
				LOGGER.warn("无法获取区域代码省份代码", e);
			}
		}

		return result;
	}

	/**
	 * 
	 * 获取城市级别的Code对象，如：北京市、重庆市、汉中市。
	 * 
	 * @param code
	 *            AREA_CODE下的某个code的值
	 * 
	 * @return 城市级别的Code对象，找不到时返回null
	 */
	public static Dict getAreaCodeCity(String code) {

		Dict result = null;

		if (StringUtils.isNotBlank(code)) {

			try {
				Dict codeEntity = CodeHelper.searchCode(AREA_CODE_ROOT, code);

				while (true) {

					if (codeEntity == null) {
						break;
					} else {

						Integer level = codeEntity.getLevel();

						// A level 1 entry flagged AREA_CODE_TYPE_MUNICIPALITY counts as a city
						// itself; otherwise the first level 2 entry met is the city. A level 3
						// district returns its level 2 parent, while a level 1 entry with another
						// flag walks on to level 0 and gives null.
						if (level == 0) {
							break;
						} else if (level == 1
								&& AREA_CODE_TYPE_MUNICIPALITY.equals(codeEntity
										.getFlag())) {
							result = codeEntity;
							break;
						} else if (level == 2) {
							result = codeEntity;
							break;
						}

						String parentId = codeEntity.getParent();
						codeEntity = CodeHelper.searchCodeById(AREA_CODE_ROOT,
								parentId);
					}
				}
			} catch (Exception e) {
				LOGGER.warn("无法获取区域代码城市代码", e);
			}
		}

		return result;
	}
}
