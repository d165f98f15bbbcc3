/*
 * Collects file id and display name pairs in call order and renders them as one JSON object whose
 * files array holds one entry with id and name for each putFile call, duplicates included.
 */
package com.ralvalor.tiger.upload.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 将data转换为 existFiles
 * {"files":[{"id":"20131114183129","name":"fff.png"},
 * {"id":"20131114182540","name":"260-CA.jpg"}]}
 * 
 */
public class FileToJSONObj {
	private JSONArray js = new JSONArray();

	public void putFile(String fileID, String realName) {
		JSONObject obj = new JSONObject();
		obj.put("id", fileID);
		obj.put("name", realName);
		js.add(obj);
	}

	public String getJSONString() {
		JSONObject existFilesObj = new JSONObject();
		existFilesObj.put("files", js);
		return existFilesObj.toString();
	}
}
