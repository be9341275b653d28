/*
 * Stores one Java-serializable object per key in app-private SharedPreferences and reads it back.
 * saveObject serializes the object, encodes the bytes as uppercase hex with bytesToHexString and
 * stores the string under the key, in a preferences file also named by the key; readObject
 * reverses this through StringToBytes and ObjectInputStream. clearOut empties that same file.
 */
package com.ralnetor.ly_app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 对象存取工具类
 */
public class SharedPreferencesUtil {
    /**
     * 保存对象
     *
     * @param context
     * @param key
     * @param obj
     */
    public static void saveObject(Context context, String key, Object obj) {
        // If obj is not Serializable, writeObject throws an IOException that is caught here, and
        // nothing is saved.
        try {
            // 保存对象
            SharedPreferences.Editor sharedata = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
            //先将序列化结果写到byte缓存中
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bos);
            //将对象序列化写入byte缓存
            os.writeObject(obj);
            //将序列化的数据转为16进制保存
            String bytesToHexString = bytesToHexString(bos.toByteArray());
            //保存该16进制数组
            sharedata.putString(key, bytesToHexString);
            // apply writes to disk asynchronously, while the in-memory preferences already hold
            // the new value for a following readObject.
            sharedata.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将byte数组转换为16进制字符串
     * @param src
     * @return
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        if (src.length == 0) {
            return "";
        }
        StringBuffer buffer = new StringBuffer(src.length);
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255, e.g. -1 becomes 255, written
            // "FF"; one-digit values get a leading 0, so 10 becomes "0A" and every byte takes
            // exactly two characters.
            String hexString = Integer.toHexString(src[i] & 0xFF);
            if (hexString.length() < 2) {
                buffer.append(0);
            }
            buffer.append(hexString.toUpperCase());
        }
        return buffer.toString();
    }

    /**
     * 读取对象
     * @param context
     * @param key
     * @return
     */
    public static Object readObject(Context context, String key) {
        try {
            SharedPreferences sharedata = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            // A missing key, an empty stored string and any read or class lookup error all end in
            // null, so callers cannot tell absence from failure.
            if (sharedata.contains(key)) {
                //获取16进制保存在本地的数组
                String string = sharedata.getString(key, "");
                if (TextUtils.isEmpty(string)) {
                    return null;
                } else {
                    //将16进制还原为byte数组，再反序列化为对象
                    byte[] stringToBytes = StringToBytes(string);
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(stringToBytes);
                    ObjectInputStream is = new ObjectInputStream(inputStream);
                    return is.readObject();
                }
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将16进制字符串还原为byte数组
     * @param s
     * @return
     */
    public static byte[] StringToBytes(String s) {
        byte bytes[];
        // Uppercasing and trimming let lowercase hex and surrounding spaces decode too.
        s = s.toUpperCase().trim();
        int n = s.length();
        // Odd length, or later any character outside 0-9 and A-F, returns null instead of
        // throwing.
        if (n % 2 != 0)
            return null;
        bytes = new byte[n / 2];
        for (int i = 0; i < n; i += 2) {
            int x1;
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                x1 = c - '0';
            } else if (c >= 'A' && c <= 'F') {
                x1 = c - 'A' + 10;
            } else {
                return null;
            }
            x1 *= 16;
            c = s.charAt(i + 1);
            int x2;
            if (c >= '0' && c <= '9') {
                x2 = c - '0';
            } else if (c >= 'A' && c <= 'F') {
                x2 = c - 'A' + 10;
            } else {
                return null;
            }
            // High digit times 16 plus low digit, e.g. "FF" gives 15*16+15=255, which the byte
            // cast stores as -1, undoing bytesToHexString.
            bytes[i / 2] = (byte) (x1 + x2);
        }
        return bytes;
    }

    /**
     * 清除缓存
     * @param context
     * @param key
     */
    public static void clearOut(Context context, String key){
        // Clears every entry in the preferences file named by key, which is where saveObject
        // stored the object.
        SharedPreferences.Editor sharedata = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        sharedata.clear().apply();
    }
}
