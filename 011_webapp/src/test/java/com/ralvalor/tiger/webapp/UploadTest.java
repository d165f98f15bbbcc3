package com.ralvalor.tiger.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.plugin.preference.IPreferenceManager;
import com.ralvalor.tiger.upload.po.FileObject;
import com.ralvalor.tiger.upload.utils.CommonUtil;
import com.ralvalor.tiger.upload.utils.FileToJSONObj;

/** File upload (010_upload): files land under the upload root and are deleted from it. */
public class UploadTest {

    private static WebClient user;

    private static File root;

    @BeforeClass
    public static void uploadRoot() throws Exception {
        root = Files.createTempDirectory("tiger-upload").toFile();
        WebAppServer.bean("iPreferenceManager", IPreferenceManager.class).updatePreference("tiger-upload",
                "tiger.upload.rootPath", root.getPath());
        user = new WebClient();
        assertTrue(user.login("admin", "admin"));
    }

    private static JSONObject upload(String name, byte[] content) throws Exception {
        return JSON.parseObject(user.upload("/upload/upload_uploadFile.action", "filedata", name, content));
    }

    @Test
    public void uploadTwoFiles() throws Exception {
        JSONObject first = upload("report.txt", "first file".getBytes("UTF-8"));
        JSONObject second = upload("photo.png", new byte[] {1, 2, 3});
        assertEquals("report.txt", first.getString("realName"));
        assertEquals(".txt", first.getString("fileType"));
        assertEquals(10L, first.getLongValue("fileSize"));
        assertTrue(first.getString("fileName").startsWith("/uploadFile/"));
        assertFalse(first.getString("fileName").equals(second.getString("fileName")));
        assertArrayEquals("first file".getBytes("UTF-8"), Files.readAllBytes(new File(root, first.getString("fileName")).toPath()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(root, second.getString("fileName")).toPath()));
    }

    @Test
    public void deleteInsideTheRootOnly() throws Exception {
        JSONObject uploaded = upload("old.txt", "x".getBytes("UTF-8"));
        File file = new File(root, uploaded.getString("fileName"));
        assertTrue(file.exists());
        assertEquals("success", user.post("/upload/upload_deleteFile.action", "filePath", uploaded.getString("fileName")));
        assertFalse(file.exists());
        File outside = File.createTempFile("outside", ".txt");
        assertEquals("文件删除失败", user.post("/upload/upload_deleteFile.action", "filePath",
                "/../" + outside.getName()));
        assertTrue(outside.exists());
        outside.delete();
    }

    @Test
    public void formFieldsReadTheUploadReplyBack() throws Exception {
        String reply = user.upload("/upload/upload_uploadFile.action", "filedata", "notes.md", "# notes".getBytes("UTF-8"));
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("newFiles_attach", reply);
        request.addParameter("delFiles_attach", new String[] {"7", "9"});
        List<FileObject> files = CommonUtil.getNewFiles(request, "attach");
        assertEquals(1, files.size());
        assertEquals("notes.md", files.get(0).getRealName());
        assertEquals(7L, files.get(0).getFileSize());
        assertArrayEquals(new String[] {"7", "9"}, CommonUtil.getDelFileIDS(request, "attach"));
        assertEquals(0, CommonUtil.getDelFileIDS(request, null).length);
        FileToJSONObj list = new FileToJSONObj();
        list.putFile(files.get(0).getFileName(), files.get(0).getRealName());
        assertEquals("notes.md", JSON.parseObject(list.getJSONString()).getJSONArray("files").getJSONObject(0).getString("name"));
    }
}
