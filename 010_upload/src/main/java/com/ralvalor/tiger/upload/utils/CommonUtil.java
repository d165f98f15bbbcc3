/*
 * Reads attachment changes posted by a page. getNewFiles turns each JSON string under a newFiles
 * parameter into a FileObject, and getDelFileIDS returns the IDs under a delFiles parameter. A
 * non-blank esign suffixes both parameter names so that several upload areas on one page stay
 * apart.
 */
package com.ralvalor.tiger.upload.utils;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.upload.po.FileObject;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class CommonUtil {

	/**
	 * 获取JS中传来的新增文件对象
	 * 
	 * @param request
	 * @param esign
	 * @return FileObject集合
	 */
	public static List<FileObject> getNewFiles(HttpServletRequest request,
			String esign) {
		List<FileObject> files = new ArrayList<FileObject>();
		// 获取新增的附件信息
		if (StringUtils.isNotBlank(esign)) {
			// For example, esign "photo" reads the parameter newFiles_photo, while a blank or null
			// esign falls back to plain newFiles.
			esign = "newFiles_" + esign;
		} else {
			esign = "newFiles";
		}
		String[] newFiles = request.getParameterValues(esign);
		// 保存附件信息
		if (newFiles != null) {
			for (String newFile : newFiles) {
				JSONObject jsonObj = (JSONObject) JSONObject.parse(newFile);
				// Values that parse to null or to an empty object are skipped, so the list holds
				// only real entries and is empty, not null, when the parameter is absent.
				if (jsonObj != null && !jsonObj.isEmpty()) {
					String fileName = jsonObj.getString("fileName");
					String realName = jsonObj.getString("realName");
					String fileType = jsonObj.getString("fileType");
					long fileSize = jsonObj.getLong("fileSize");
					FileObject file = new FileObject();
					file.setFileName(fileName);
					file.setFileType(fileType);
					file.setRealName(realName);
					file.setFileSize(fileSize);
					files.add(file);
				}
			}
		}
		return files;
	}

	/**
	 * 获取删除文件的ID
	 * 
	 * @param request
	 * @param esign
	 * @return delFiles 删除的文件ID
	 */
	public static String[] getDelFileIDS(HttpServletRequest request,
			String esign) {
		if (StringUtils.isNotBlank(esign)) {
			esign = "delFiles_" + esign;
		} else {
			esign = "delFiles";
		}
		String[] fileIDS = request.getParameterValues(esign);
		if(fileIDS==null){
			fileIDS = new String[0];
		}
		return fileIDS;
	}

}
