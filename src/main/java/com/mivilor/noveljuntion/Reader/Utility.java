package com.mivilor.noveljuntion.Reader;

import android.text.TextUtils;

import java.util.ArrayList;

public class Utility {

    /**
     * The folder part of a path inside the book, with its trailing "/" ("" at the root).
     */
    public static String extractPath(String fileName) {
        return fileName.substring(0, fileName.lastIndexOf('/') + 1);
    }

    /**
     * Joins a relative path onto a folder and resolves "." and "..".
     */
    public static String concatPath(String parentPath, String path) {
        ArrayList<String> parts = new ArrayList<>();
        for (String part : (parentPath + path).split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) parts.remove(parts.size() - 1);
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.add(part);
            }
        }
        return TextUtils.join("/", parts);
    }
}
