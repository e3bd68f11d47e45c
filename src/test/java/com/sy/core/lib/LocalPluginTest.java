/*
 * Runs PluginHelper's start-up steps under Robolectric against the app's real files folder and
 * SharedPreferences. checkLocalPlugin is expected to extract a usable downloaded archive from the
 * plugin folder, or else the default archive from assets, and checkPluginConfig to copy the
 * extracted config into SP. Each test sets up its start state by writing files or SP keys
 * directly, then checks the extracted file contents and the SP status keys.
 */
package com.sy.core.lib;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.plugin.sy.base.utils.DeviceUtil;
import com.sy.core.lib.utils.FileUtil;
import com.sy.core.lib.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 1, 2 and the local half of 4, as a host app calls them at start. */
@RunWith(RobolectricTestRunner.class)
public class LocalPluginTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registers the application with the utilcode library before any SDK call runs.
        Utils.init(RuntimeEnvironment.getApplication());
    }

    /** A plugin archive as the server hands it out, with `tag` in its dex1 and without `leftOut`. */
    static byte[] pluginArchive(String tag, String... leftOut) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Pairs of entry name and text; dex1 holds tag, so reading plugin1.dex shows which
            // archive was extracted.
            String[][] entries = {{"dex1", tag}, {"dex2", "dex two"}, {"res", "res"},
                    {"config.properties", "plugin_info=" + tag + "\nplugin_version=2.0.0\n"},
                    {"libs/armeabi-v7a/libplugin.so", "lib"}};
            for (String[] entry : entries) {
                // leftOut drops entries, e.g. pluginArchive("x", "dex2") gives a zip without dex2.
                if (Arrays.asList(leftOut).contains(entry[0])) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private File dex1() {
        return SdkPluginPath.getApkPluginDexList(context).get(0);
    }

    private String sp(String key) {
        return SpUtil.getSpValue(context, key, "");
    }

    @Test
    public void checkLocalPluginExtractsTheDefaultArchiveFromAssets() throws IOException {
        assertTrue(PluginHelper.checkLocalPlugin(context).blockingGet());

        // The default archive's dex entries end in a newline and pluginArchive's don't, so the
        // exact text tells the two apart.
        assertEquals("dex one\n", read(dex1()));
        assertEquals("dex two\n", read(SdkPluginPath.getApkPluginDexList(context).get(1)));
        assertTrue(PluginHelper.hasPluginFile(context));
        assertTrue(new File(SdkPluginPath.getApkPluginConfigLibs(context), "arm64-v8a/libplugin.so").isFile());
        // The archive file is expected to be gone once extracted, leaving only the files taken
        // from it.
        assertFalse(SdkPluginPath.getApkPluginPathFile(context).exists());
        // The recorded SDK version is what a later start compares against to decide whether to
        // extract again.
        assertEquals("5.6.33", sp("sp_key_last_sdk_version"));
        assertEquals("unzip_default_plugin_success_status", sp("sp_key_plugin_network_load_status"));
    }

    @Test
    public void checkPluginConfigReadsTheExtractedConfig() {
        // With nothing extracted yet there is no config to read, so the check ends false.
        assertFalse(PluginHelper.checkPluginConfig(context).blockingGet());

        PluginHelper.checkLocalPlugin(context).blockingGet();

        assertTrue(PluginHelper.checkPluginConfig(context).blockingGet());
        assertEquals("default-channel", sp("sp_key_plugin_channel_name"));
        assertEquals("1.0.0", sp("sp_key_plugin_version"));
        assertEquals("1.0.0", DeviceUtil.getPluginVersion(context));
    }

    @Test
    public void extractedFilesStayWhileTheSdkVersionIsUnchangedAndGoWhenItChanges() throws IOException {
        PluginHelper.checkLocalPlugin(context).blockingGet();
        // Overwriting dex1 marks the files, showing that an unchanged SDK version keeps them
        // rather than extracting again.
        Files.write(dex1().toPath(), "kept".getBytes(StandardCharsets.UTF_8));

        assertTrue(PluginHelper.checkLocalPlugin(context).blockingGet());
        assertEquals("kept", read(dex1()));

        // An older recorded SDK version makes the next start extract the default again and clear
        // any downloaded plugin's record id.
        SpUtil.setSpValue(context, "sp_key_last_sdk_version", "5.6.32");
        SpUtil.setSpValue(context, "sp_key_plugin_record_id", "old-record");
        assertTrue(PluginHelper.checkLocalPlugin(context).blockingGet());
        assertEquals("dex one\n", read(dex1()));
        assertEquals("", sp("sp_key_plugin_record_id"));
        assertEquals("5.6.33", sp("sp_key_last_sdk_version"));
    }

    @Test
    public void aDownloadedArchiveIsExtractedInsteadOfTheDefault() throws IOException {
        PluginHelper.checkLocalPlugin(context).blockingGet();
        File archive = SdkPluginPath.getApkPluginPathFile(context);
        // A file at the archive path is what a finished download leaves; the next start extracts
        // it instead of the default and deletes it.
        Files.write(archive.toPath(), pluginArchive("downloaded"));

        assertTrue(PluginHelper.checkLocalPlugin(context).blockingGet());

        assertEquals("downloaded", read(dex1()));
        assertTrue(new File(SdkPluginPath.getApkPluginConfigLibs(context), "armeabi-v7a/libplugin.so").isFile());
        assertFalse(archive.exists());
        assertEquals("unzip_new_plugin_success_status", sp("sp_key_plugin_network_load_status"));
    }

    @Test
    public void anEmptyFolderOrUnreadableOrIncompleteArchiveFallsBackToAssets() throws IOException {
        File archive = SdkPluginPath.getApkPluginPathFile(context);
        // Four broken states in turn: an empty archive file, a folder in the archive's place,
        // bytes that are not a zip, and a zip without dex2.
        for (int i = 0; i < 4; i++) {
            // Clearing the whole folder first keeps one round's extracted files from satisfying
            // the next round's checks.
            FileUtil.delete(archive.getParentFile());
            archive.getParentFile().mkdirs();
            if (i == 0) {
                archive.createNewFile();
            } else if (i == 1) {
                new File(archive, "inner").mkdirs();
            } else if (i == 2) {
                Files.write(archive.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
            } else {
                Files.write(archive.toPath(), pluginArchive("no second dex", "dex2"));
            }

            assertTrue(PluginHelper.checkLocalPlugin(context).blockingGet());
            assertEquals("dex one\n", read(dex1()));
            assertEquals("unzip_default_plugin_success_status", sp("sp_key_plugin_network_load_status"));
        }
    }

    @Test
    public void aRevokedPluginIsReplacedByTheDefault() throws IOException {
        PluginHelper.checkLocalPlugin(context).blockingGet();
        Files.write(SdkPluginPath.getApkPluginPathFile(context).toPath(), pluginArchive("revoked"));
        // Cancel status 3 is what a revoke from the server leaves; the next start must drop the
        // downloaded archive, copy 3 to the cancel-load key and clear both the cancel status and
        // the record id.
        SpUtil.setSpValue(context, "sp_key_plugin_cancel_status", "3");
        SpUtil.setSpValue(context, "sp_key_plugin_record_id", "r1");

        assertTrue(PluginHelper.checkLocalPlugin(context).blockingGet());

        assertEquals("dex one\n", read(dex1()));
        assertEquals("3", sp("sp_key_plugin_cancel_load_status"));
        assertEquals("", sp("sp_key_plugin_cancel_status"));
        assertEquals("", sp("sp_key_plugin_record_id"));
    }
}
