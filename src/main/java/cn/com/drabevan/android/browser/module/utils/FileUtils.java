/*
 * Deletes a directory tree depth-first, optionally keeping the top directory itself.
 */
package cn.com.drabevan.android.browser.module.utils;

import java.io.File;

public class FileUtils {

    /**
     * 删除目录下的所有文件和子目录
     *
     * @param dir        目录
     * @param deleteRoot 是否连目录本身一起删除
     */
    public static void deleteDirectory(File dir, boolean deleteRoot) {
        // A null or missing path does nothing.
        if (dir == null || !dir.exists()) {
            return;
        }
        // listFiles is null when dir is a plain file or cannot be listed; then only the deleteRoot
        // step runs, which deletes a plain file.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file, true);
                } else {
                    file.delete();
                }
            }
        }
        if (deleteRoot) {
            dir.delete();
        }
    }
}
