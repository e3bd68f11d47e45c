/*
 * Extracts one top-level folder of a zip by walking every entry, skipping those outside it and
 * copying files through FileUtil.copyFile with overwrite on.
 */
package com.sy.core.lib.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Extracts folders of the plugin archive. */
public class ZipUtil {

    /**
     * Extracts the archive's entries under dirName/ into outPath/dirName/; false when the archive
     * can't be read or written out.
     */
    public static boolean zipToFile(File archive, String dirName, String outPath) {
        // The trailing slash keeps dirName libs from matching an entry such as libsX/a.so.
        String prefix = dirName + "/";
        try (ZipFile zip = new ZipFile(archive)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.getName().startsWith(prefix)) {
                    continue;
                }
                // The name keeps its prefix, so entry libs/arm64-v8a/x.so lands at
                // outPath/libs/arm64-v8a/x.so.
                File target = new File(outPath, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                // One failed copy stops the walk and returns false; entries written before it stay
                // on disk.
                if (!FileUtil.copyFile(zip.getInputStream(entry), target, true)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            Log.w("sy-sdk-hotfix", "ZipUtil zipToFile " + dirName + " error=" + e);
            return false;
        }
    }
}
