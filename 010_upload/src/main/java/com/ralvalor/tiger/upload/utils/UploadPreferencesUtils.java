/*
 * Resolves upload storage paths from platform preferences, falling back to the system temp
 * directory and /uploadFile/. The constructor registers the first instance in a static slot and
 * refuses any second one, so the static getUploadRootPath works only after that instance exists.
 */
package com.ralvalor.tiger.upload.utils;

import com.ralvalor.tiger.plugin.preference.PlatformCorePreferenceUtils;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class UploadPreferencesUtils extends PlatformCorePreferenceUtils {
	private static String DEFAULT_ROOTPATH = System.getProperty("java.io.tmpdir");
	private static String DEFAULT_FILEPATH = "/uploadFile/";
	private static UploadPreferencesUtils INSTANCE = null;
	
	public UploadPreferencesUtils() {
		super();
		if (INSTANCE == null) {
			INSTANCE = this;
		} else {
			throw new RuntimeException("参数工具类不能进行多次的实例化，只能由Platform的Spring环境进行初始化。");
		}
	}

	public String getRootPath() {
		String rootPath = this.getStringValue("tiger.upload.rootPath");
		if (StringUtils.isBlank(rootPath)) {
			rootPath = System.getProperty("java.io.tmpdir");
		}
		if (StringUtils.isBlank(rootPath)) {
			rootPath = DEFAULT_ROOTPATH;
		}
		return rootPath;
	}

	public String getFilePath() {
		String tempPath = this.getStringValue("tiger.upload.tempPath");
		if (StringUtils.isBlank(tempPath)) {
			tempPath = DEFAULT_FILEPATH;
		}
		// 如果不是以“/”结尾的话，需要加上
		if (!tempPath.endsWith("/")) {
			tempPath += "/";
		}
		// Creates the directory under the root on first use as a side effect, while the returned
		// value stays relative to the root.
		File uploadFileFolder = new File(getRootPath() + tempPath);
		if (!uploadFileFolder.exists()) {
			uploadFileFolder.mkdirs();
		}
		return tempPath;
	}

	private static UploadPreferencesUtils getInstance() {
		if (INSTANCE == null) {
			throw new RuntimeException("参数工具类为初始化，不能使用");
		}
		return INSTANCE;
	}
	
	public static String getUploadRootPath() {
		return getInstance().getRootPath();
	}

	public String getUploadFilePath() {
		return getInstance().getFilePath();
	}
}
