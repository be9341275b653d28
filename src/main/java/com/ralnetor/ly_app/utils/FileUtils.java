package com.ralnetor.ly_app.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.UUID;

/**
 * 文件工具类：the app's files all live in one folder on external storage.
 */
public class FileUtils {

    private static File getDir() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/jtwoyoubao/");
        dir.mkdirs();
        return dir;
    }

    /**
     * A new file path with a unique name and the given extension.
     */
    public static String getPath(String ext) {
        return getPath(ext, UUID.randomUUID().toString());
    }

    public static String getPath(String ext, String name) {
        return new File(getDir(), name + "." + ext).getAbsolutePath();
    }

    public static File getFileByPath(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    /**
     * The size of a file, or of all files under a folder, as B, KB, MB or GB.
     */
    public static String getAutoFileOrFilesSize(String path) {
        long size = getSize(new File(path));
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1048576.0) + "MB";
        }
        return df.format(size / 1073741824.0) + "GB";
    }

    private static long getSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : files) {
            size += getSize(child);
        }
        return size;
    }
}
