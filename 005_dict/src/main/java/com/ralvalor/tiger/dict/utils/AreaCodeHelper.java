/*
 * Walks the area-code tree cached under root AREA_CODE, climbing from a given code to its
 * ancestors through parent ids. The path methods collect codes or titles from the leaf upward and
 * stop once the parent is the root. The province and city methods stop at the first ancestor whose
 * level matches. Each lookup goes through CodeHelper, and every walk catches any exception, logs
 * it and returns what it has gathered so far, or null.
 */
package com.ralvalor.tiger.dict.utils;

import com.ralvalor.tiger.dict.entity.Dict;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 地区代码辅助类
 */
public final class AreaCodeHelper {
	
	/**
	 * 系统日志
	 */
	protected final static transient Logger LOGGER = LoggerFactory.getLogger(AreaCodeHelper.class);

	/**
	 * 直辖市省份代码类型 11
	 */
	public final static String AREA_CODE_TYPE_PROVINCE = "11";
	
	/**
	 * 自治直辖市类型 10
	 */
	public final static String AREA_CODE_TYPE_MUNICIPALITY = "10";

	/**
	 * 城市列别代码类型 11
	 */
	public final static String AREA_CODE_TYPE_CITY = "11";
	
	/**
	 * 地区代码
	 */
	public final static String AREA_CODE_ROOT = "AREA_CODE";

	/**
	 * 获取地区代码的路径（List)
	 * @param code code
	 * @return path code list
	 */
	public static Collection<String> getAreaCodePath(String code) {
		// Inserting at index 0 keeps the list ordered from the topmost ancestor down. For chain
		// root, P, C, D, starting at D the list grows to D, then C D, then P C D. The loop stops
		// when P's parent is the root, which itself is never added.
		List<String> locationPath = new ArrayList<String>();
		if(StringUtils.isNotBlank(code)) {
			try {
				//获取城市
				Dict codeEntity = CodeHelper.searchCode(AREA_CODE_ROOT, code);
				while(true) {
					if(codeEntity == null) { // city is null
						break;
					}
					locationPath.add(0, codeEntity.getCode());
					String parentId = codeEntity.getParent();
					codeEntity = CodeHelper.searchCodeById(AREA_CODE_ROOT, parentId);
					// With the cache element shown, an unknown parent id yields null, so this call
					// throws and the catch returns the partial path.
					if(AREA_CODE_ROOT.equals(codeEntity.getCode())) {
						break;
					}
				}
			} catch(Exception e) {
				LOGGER.warn("\u65e0\u6cd5\u83b7\u53d6\u533a\u57df\u4ee3\u7801\u8def\u5f84\u4ee3\u7801", e);
			}
		}
		return locationPath;
	}
	
	/**
	 * 获取地区代码的路径名称（List)
	 * @param code code
	 * @return path name list
	 */
	public static Collection<String> getAreaCodePathName(String code) {
		List<String> locationPath = new ArrayList<String>();
		if(StringUtils.isNotBlank(code)) {
			try {
				//获取城市
				Dict codeEntity = CodeHelper.searchCode(AREA_CODE_ROOT, code);
				while(true) {
					if(codeEntity == null) { // city is null
						break;
					}
					// Same walk as the code path, but it collects titles, ordered from the top
					// ancestor down.
					locationPath.add(0, codeEntity.getTitle());
					String parentId = codeEntity.getParent();
					codeEntity = CodeHelper.searchCodeById(AREA_CODE_ROOT, parentId);
					if(AREA_CODE_ROOT.equals(codeEntity.getCode())) {
						break;
					}
				}
			} catch(Exception e) {
				LOGGER.warn("\u65e0\u6cd5\u83b7\u53d6\u533a\u57df\u4ee3\u7801\u8def\u5f84\u540d\u79f0", e);
			}
		}
		return locationPath;
	}
	
	/**
	 * 获取地区代码代表的名称
	 * @param code code
	 * @return full names
	 */
	public static String getAreaCodeAllName(String code) {
		Collection<String> locationPath = getAreaCodePathName(code);
		// Commons Lang joins with no separator here, so the titles run together.
		return StringUtils.join(locationPath.toArray(new String[]{}));
	}
	
	/**
	 * 获取地区代码代表的名称
	 * @param code code
	 * @param split 拼接字符
	 * @return full names
	 */
	public static String getAreaCodeAllName(String code, char split) {
		Collection<String> locationPath = getAreaCodePathName(code);
		return StringUtils.join(locationPath.toArray(new String[]{}), split);
	}
	
	/**
	 * 获取地区代码的所在省份名称称
	 * @param code code
	 * @return  省份标题
	 */
	public static String getAreaCodeProvinceTitle(String code) {
		Dict codeEntity = getAreaCodeProvince(code);
		if(codeEntity != null) {
			return codeEntity.getTitle();
		} else {
			// A missing province yields an empty title, unlike the code getter, which returns
			// null.
			return "";
		}
	}

	/**
	 * 获取地区代码的所在省份代码
	 * @param code code
	 * @return  省份代码可能为null
	 */
	public static String getAreaCodeProvinceCode(String code) {
		Dict codeEntity = getAreaCodeProvince(code);
		if(codeEntity != null) {
			return codeEntity.getCode();
		} else {
			return null;
		}
	}
	
	/**
	 * 获取地区代码的所在城市代码
	 * @param code code
	 * @return  城市代码可能为null
	 */
	public static String getAreaCodeCityCode(String code) {
		Dict codeEntity = getAreaCodeCity(code);
		if(codeEntity != null) {
			return codeEntity.getCode();
		} else {
			return null;
		}
	}
	
	/**
	 * 获取地区代码的所在省份代码
	 * @param code code
	 * @return 省份代码,可能为null
	 */
	public static Dict getAreaCodeProvince(String code) {
		Dict result = null;
		if(StringUtils.isNotBlank(code)) {
			try {
				//获取城市
				Dict codeEntity = CodeHelper.searchCode(AREA_CODE_ROOT, code);
				while (codeEntity != null) {
					// Level 0 is the root, so reaching it means no ancestor at level 1 exists. A
					// null level fails unboxing and lands in the catch.
					Integer level = codeEntity.getLevel();
					if(level == 0) {
						break;
					} else if (level == 1) {
						result = codeEntity;
						break;
					}
					codeEntity = CodeHelper.searchCodeById(AREA_CODE_ROOT, codeEntity.getParent());
				}
			} catch (Exception e) {
				LOGGER.warn("\u65e0\u6cd5\u83b7\u53d6\u533a\u57df\u4ee3\u7801\u7701\u4efd\u4ee3\u7801", e);
			}
		}
		return result;
	}
	
	/**
	 * 获取地区代码的所在城市代码,直辖市的话,代码就是省份代码,直辖市没有城市
	 * @param code code
	 * @return 城市代码,可能为null
	 */
	public static Dict getAreaCodeCity(String code) {
		Dict result = null;
		if(StringUtils.isNotBlank(code)) {
			try {
				//获取城市
				Dict codeEntity = CodeHelper.searchCode(AREA_CODE_ROOT, code);
				while (codeEntity != null) {
					Integer level = codeEntity.getLevel();
					if (level == 0) {
						// A level-2 node is taken as the city, as is a level-1 node whose flag is
						// AREA_CODE_TYPE_MUNICIPALITY. For a level-3 code the walk climbs once and
						// returns its level-2 parent.
						break;
					} else if (level == 1 && AREA_CODE_TYPE_MUNICIPALITY.equals(codeEntity.getFlag()) 
							|| level == 2) {
						result = codeEntity;
						break;
					}
					codeEntity = CodeHelper.searchCodeById(AREA_CODE_ROOT, codeEntity.getParent());
				}
			} catch (Exception e) {
				LOGGER.warn("\u65e0\u6cd5\u83b7\u53d6\u533a\u57df\u4ee3\u7801\u57ce\u5e02\u4ee3\u7801", e);
			}
		}
		return result;
	}
}
