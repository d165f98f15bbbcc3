/*
 * Handles file upload and delete requests against the configured upload directory. uploadFile
 * moves the received temporary file to a UUID-based name under the root and replies with JSON
 * holding fileName, realName, fileSize and fileType, the same keys that getNewFiles reads back.
 * deleteFile removes a file given by its path relative to the root. fileData, fileName and
 * preferencesUtils must be set before uploadFile runs.
 */
package com.ralvalor.tiger.upload.web.action;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.core.web.action.BaseAction;
import com.ralvalor.tiger.upload.utils.UUIDGenerator;
import com.ralvalor.tiger.upload.utils.UploadPreferencesUtils;

import java.io.File;

public class UploadAction extends BaseAction {
	private static final long serialVersionUID = 1L;
	protected File fileData;
	protected String fileName;
	protected String contentType;
	private UploadPreferencesUtils preferencesUtils;
	 
	
    /**
     * 文件上传处理方法
     * @throws Exception
     */
    public void uploadFile() throws Exception {
        long fileSize = fileData.length();
        // 没有扩展名的文件使用空的文件类型
        int dotIndex = fileName.lastIndexOf(".");
        // The type keeps the dot and only the last extension, so "a.tar.gz" gives ".gz" and
        // "README" gives an empty type.
        String fileType = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        // The result is relative to the root, such as /uploadFile/<uuid>.png, and the client gets
        // back this relative form.
        String storedFileName = preferencesUtils.getUploadFilePath() + UUIDGenerator.generateUUID() + fileType;
		File destFile = new File(preferencesUtils.getRootPath() + storedFileName);
		if (fileData.renameTo(destFile)) {
            log.debug("成功上传文件到：" + fileData + "-->" + destFile);
            JSONObject obj = new JSONObject();
            obj.put("fileName", storedFileName);
            obj.put("realName", this.fileName);
            obj.put("fileSize", fileSize);
            obj.put("fileType", fileType);
            ajaxOutPutJson(obj.toString());
        } else {
            log.debug("上传文件失败：" + fileData + "-->" + destFile);
            JSONObject obj = new JSONObject();
            // The marker "error" in fileName tells the client that the move failed, while the
            // other fields still echo the request.
            obj.put("fileName", "error");
            obj.put("realName", this.fileName);
            obj.put("fileSize", fileSize);
            obj.put("fileType", fileType);
            ajaxOutPutJson(obj.toString());
        }
    }
    
    /**
     * 删除对应的文件
     * @throws Exception
     */
    public void deleteFile() throws Exception {
		String filePath = this.getParameter("filePath");
		File rootDir = new File(preferencesUtils.getRootPath());
		File file = new File(preferencesUtils.getRootPath() + filePath);
		// 只允许删除上传根目录下的文件
		if (!file.getCanonicalPath().startsWith(rootDir.getCanonicalPath() + File.separator)) {
			ajaxOutPutText("文件删除失败");
			return;
		}
		if (file.exists()) {
			if (file.delete()) {
				ajaxOutPutText("success");
			} else {
				ajaxOutPutText("文件删除失败");
			}
		} else {
			// A missing file counts as deleted, so a repeated delete still reports success.
			ajaxOutPutText("success");
		}
	}

    /**
     * 设置文件名字
     */
	public void setFiledataFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 设置文件类型
	 */
	public void setFiledataContentType(String contentType) {
		this.contentType = contentType;
	}
	
	/**
	 * 设置上传的文件
	 * @param filedata
	 */
	public void setFiledata(File filedata) {
		this.fileData = filedata;
	}
	
	public void setPreferencesUtils(UploadPreferencesUtils preferencesUtils) {
		this.preferencesUtils = preferencesUtils;
	}
}
