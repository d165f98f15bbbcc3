/*
 * Shared registry mapping type names to ExtField instances.
 */
package com.ralvalor.tiger.security.web.tag.extfiled;

import java.util.Collections;
import java.util.Map;

public class ExtFieldHelper{
	
	private static Map<String, ExtField> extFields = Collections.emptyMap();

	/**
	 * An instance setter that replaces the static map; before any call the map is empty and every
	 * lookup returns null.
	 */
	public void setExtFields(Map<String, ExtField> extFields) {
		ExtFieldHelper.extFields = extFields;
	}
	
	public static Map<String, ExtField> getExtFields() {
		return extFields;
	}
	
	/**
	 * 通过类型获得扩展字段的实例对象
	 */
	public static ExtField getExtField(String extFieldType) {
		return extFields.get(extFieldType);
	}

}
