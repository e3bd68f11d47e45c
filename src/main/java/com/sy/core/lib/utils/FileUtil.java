package com.sy.core.lib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers for the plugin folder: delete and copy. */
public class FileUtil {

    /** Deletes a file, or a folder with all it holds; true when it is gone. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Copies the stream into the file and closes the stream; an existing file is replaced only
     * when overwrite is true. True when the file now holds the stream's bytes.
     */
    public static boolean copyFile(InputStream in, File file, boolean overwrite) {
        try (InputStream input = in) {
            if (file.exists() && !overwrite) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }
}
