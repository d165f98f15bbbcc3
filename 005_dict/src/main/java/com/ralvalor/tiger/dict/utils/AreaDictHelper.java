/*
 * Resolves an area code in the area dictionary and walks up its parent chain to build either the
 * path of codes or titles from the top level down, or to find the enclosing province or city
 * entry. All lookups go through DictHelper under the AREA_CODE_ROOT root. Each entry is found by
 * code, and each parent is then found by id. Every public method returns an empty or null result
 * for a blank code. Any exception during a walk is logged at warn level instead of being thrown.
 */
package com.ralvalor.tiger.dict.utils;

import com.ralvalor.tiger.dict.IDict;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <区域字典帮助类>
 */
public final class AreaDictHelper {

    protected static final transient Logger LOGGER = LoggerFactory.getLogger(AreaDictHelper.class);

    public static final String AREA_CODE_TYPE_PROVINCE = "11";

    /**
     * Flag value that makes getAreaCodeCity accept a level-1 entry as the city itself, instead of
     * climbing further or looking for a level-2 entry.
     */
    public static final String AREA_CODE_TYPE_MUNICIPALITY = "10";

    public static final String AREA_CODE_TYPE_CITY = "11";

    /**
     * Dictionary root that all area lookups use; it is also the code of the tree's top entry,
     * which is where the path walks stop.
     */
    public static final String AREA_CODE_ROOT = "AREA_CODE";

    /**
     * <获取区域代码路径>
     */
    public static Collection<String> getAreaCodePath(String code) {
        // Entries are prepended while climbing. For a city C under province P under the top entry,
        // C is added giving [C], then P is added giving [P, C], and the loop breaks on reaching
        // the top entry, so the result is [P, C].
        List<String> locationPath = new ArrayList<String>();
        if (StringUtils.isNotBlank(code)) {
            try {
                IDict codeEntity = DictHelper.search(AREA_CODE_ROOT, code);
                while (true) {
                    if (codeEntity == null) {
                        return locationPath;
                    } else {
                        // Inserting at index 0 keeps the list ordered from the highest level down
                        // to the requested entry.
                        locationPath.add(0, codeEntity.getCode());
                        //向上查询
                        String parentId = codeEntity.getParent();
                        codeEntity = DictHelper.searchById(AREA_CODE_ROOT, parentId);
                        // The walk checks the parent before adding it, so the top entry itself
                        // never appears in the path.
                        if (AREA_CODE_ROOT.equals(codeEntity.getCode())) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("无法获取区域代码路径代码", e);
            }
        }
        return locationPath;
    }

    /**
     * <获取区域代码路径名称>
     */
    public static Collection<String> getAreaCodePathName(String code) {
        List<String> locationPath = new ArrayList<String>();
        if (StringUtils.isNotBlank(code)) {
            try {
                IDict codeEntity = DictHelper.search(AREA_CODE_ROOT, code);
                while (true) {
                    if (codeEntity == null) {
                        return locationPath;
                    } else {
                        // Same climb as getAreaCodePath, but it collects display titles, so the
                        // two lists line up entry for entry.
                        locationPath.add(0, codeEntity.getTitle());
                        //向上查询
                        String parentId = codeEntity.getParent();
                        codeEntity = DictHelper.searchById(AREA_CODE_ROOT, parentId);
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
     * <获取区域代码完整名称>
     */
    public static String getAreaCodeAllName(String code) {
        Collection<String> locationPath = getAreaCodePathName(code);
        // The no-separator join concatenates the titles directly, e.g. ["P", "C"] becomes "PC". An
        // unknown or blank code yields "".
        return StringUtils.join(locationPath.toArray(new String[] {}));
    }

    /**
     * <获取区域代码完整名称>
     */
    public static String getAreaCodeAllName(String code, char split) {
        Collection<String> locationPath = getAreaCodePathName(code);
        // Same as the one-argument form but separates the titles with split, e.g. '/' turns ["P",
        // "C"] into "P/C".
        return StringUtils.join(locationPath.toArray(new String[] {}), split);
    }

    /**
     * <获取区域代码代码省份名称>
     */
    public static String getAreaCodeProvinceTitle(String code) {
        IDict codeEntity = getAreaCodeProvince(code);
        if (codeEntity != null) {
            return codeEntity.getTitle();
        }
        // Returns "" when no province is found, whereas getAreaCodeProvinceCode returns null in
        // the same case.
        return "";
    }

    /**
     * <获取区域代码代码省份代码>
     */
    public static String getAreaCodeProvinceCode(String code) {
        IDict codeEntity = getAreaCodeProvince(code);
        if (codeEntity != null) {
            return codeEntity.getCode();
        }
        return null;
    }

    /**
     * <获取区域代码代码城市代码>
     */
    public static String getAreaCodeCityCode(String code) {
        IDict codeEntity = getAreaCodeCity(code);
        if (codeEntity != null) {
            return codeEntity.getCode();
        }
        return null;
    }

    /**
     * <获取区域代表省份>
     */
    public static IDict getAreaCodeProvince(String code) {
        IDict result = null;
        if (StringUtils.isNotBlank(code)) {
            try {
                // Climbs until it reaches a level-1 entry. A level-3 district goes up to its
                // level-2 parent and then to that parent's level-1 parent, which is returned.
                IDict codeEntity = DictHelper.search(AREA_CODE_ROOT, code);
                while (true) {
                    if (codeEntity != null) {
                        Integer level = codeEntity.getLevel();
                        // Level 0 is the top of the tree, so reaching it means there is no
                        // province above and the result stays null.
                        if (level == 0) {
                            break;
                        } else if (level == 1) {
                            result = codeEntity;
                            break;
                        } else {
                            //向上查询
                            String parentId = codeEntity.getParent();
                            codeEntity = DictHelper.searchById(AREA_CODE_ROOT, parentId);
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("无法获取区域代码省份代码", e);
            }
        }
        return result;
    }

    /**
     * <获取区域代码城市>
     */
    public static IDict getAreaCodeCity(String code) {
        IDict result = null;
        if (StringUtils.isNotBlank(code)) {
            try {
                IDict codeEntity = DictHelper.search(AREA_CODE_ROOT, code);
                while (true) {
                    if (codeEntity != null) {
                        Integer level = codeEntity.getLevel();
                        if (level == 0) {
                            break;
                        } else if ((level == 1 && AREA_CODE_TYPE_MUNICIPALITY.equals(codeEntity.getFlag()))
                                || level == 2) {
                            result = codeEntity;
                            break;
                        } else {
                            //向上查询
                            String parentId = codeEntity.getParent();
                            codeEntity = DictHelper.searchById(AREA_CODE_ROOT, parentId);
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("无法获取区域代码城市代码", e);
            }
        }
        return result;
    }

}
