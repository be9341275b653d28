package com.ralnetor.ly_app.entity;

/**
 * The data of app/queryVersionUpdate when a newer version is out.
 */
public class AppVersionEntity {
    private String updateLog;//更新内容
    private String fileSize;//文件大小
    private String downloadUrl;//下载地址

    public String getUpdateLog() {
        return updateLog;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
