package com.sy.core.lib;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.sy.core.lib.down.PluginDownloadManager;
import com.sy.core.lib.utils.SpUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 3 to 6 against a plugin server on 127.0.0.1. PluginDownloadManager is a process-wide
 * singleton that keeps the first business host it reads, so all tests share one server.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginServerTest {

    private static MockWebServer server;
    /**
     * Static and volatile because the dispatcher reads them on the server's threads while tests
     * set them on the test thread.
     */
    private static volatile String info;
    private static volatile boolean cutDownload;

    private Context context;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/plugin/info")) {
                    return new MockResponse().setBody(info);
                }
                if (request.getPath().equals("/files/plugin.dat")) {
                    try {
                        MockResponse archive = new MockResponse()
                                .setBody(new Buffer().write(LocalPluginTest.pluginArchive("from-server")));
                        // With cutDownload set, the connection drops partway through the body, so
                        // any download of the offered plugin fails.
                        return cutDownload ? archive.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) : archive;
                    } catch (IOException e) {
                        throw new AssertionError(e);
                    }
                }
                return new MockResponse().setBody("{\"data\":true}");
            }
        });
        // Port 0 lets the system choose a free port; server.url then gives the real address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.shutdown();
    }

    @Before
    public void setUp() throws InterruptedException {
        context = RuntimeEnvironment.getApplication();
        Utils.init(RuntimeEnvironment.getApplication());
        // The SDK is expected to read the plugin server's base URL from the sy_hotfix_server key
        // of this JSON; writing it before every test keeps it present whatever state the test
        // starts with.
        context.getSharedPreferences("ywhy_sy_business_cache_sp", Context.MODE_PRIVATE).edit()
                .putString("ywhy_sy_business_list", "{\"sy_hotfix_server\":\"" + server.url("/") + "\"}")
                .commit();
        cutDownload = false;
        // takeRequest gives null after 100 ms with nothing queued, which ends the loop; without
        // it, take() could hand back a late report from an earlier test.
        while (server.takeRequest(100, TimeUnit.MILLISECONDS) != null) {
            // requests of an earlier test
        }
    }

    private static String info(String id, String url, String status) {
        return "{\"data\":{\"id\":\"" + id + "\",\"url\":\"" + url + "\",\"status\":\"" + status
                + "\",\"logCollect\":0}}";
    }

    private RecordedRequest take() throws InterruptedException {
        // Waits up to five seconds, since a request sent in the background may arrive after the
        // call under test returns.
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    private String sp(String key) {
        return SpUtil.getSpValue(context, key, "");
    }

    @Test
    public void aNewPluginIsDownloadedReportedAndExtractedAtTheNextStart() throws Exception {
        PluginHelper.checkLocalPlugin(context).blockingGet();
        PluginHelper.checkPluginConfig(context).blockingGet();
        info = info("p-1", server.url("/files/plugin.dat").toString(), "1");

        // blockingFirst waits for the whole chain of query, download and report; true means a new
        // archive was saved.
        assertTrue(PluginDownloadManager.getInstance().requestPluginVersion(context).blockingFirst());

        // The first request is the update query; its JSON body must contain each of these field
        // values.
        String query = take().getBody().readUtf8();
        for (String field : new String[]{"\"appkey\":\"host-app-key\"", "\"channel\":\"host-channel\"",
                "\"contractGameId\":\"contract-7\"", "\"versionCode\":\"5.6.33\"",
                "\"pluginVersionCode\":\"1.0.0\"", "\"packageName\":\"com.sy.host\""}) {
            assertTrue(query, query.contains(field));
        }
        assertEquals("/files/plugin.dat", take().getPath());
        RecordedRequest report = take();
        assertEquals("/plugin/report/download", report.getPath());
        assertTrue(report.getBody().readUtf8().contains("\"id\":\"p-1\""));
        assertEquals("p-1", sp("sp_key_plugin_record_id"));
        assertEquals("download_success_status", sp("sp_key_plugin_network_load_status"));

        // The download only takes effect at the next checkLocalPlugin, which extracts it over the
        // default.
        assertTrue(PluginHelper.checkLocalPlugin(context).blockingGet());
        assertEquals("from-server", LocalPluginTest.read(SdkPluginPath.getApkPluginDexList(context).get(0)));
    }

    @Test
    public void noUpdateEndsFalseAndKeepsTheRecordId() throws Exception {
        String url = server.url("/files/plugin.dat").toString();
        // Four answers that must not end in an update: no data, the id already recorded, an empty
        // url, and a new id whose download is cut off.
        String[] answers = {"{\"data\":null}", info("p-same", url, "1"), info("p-2", "", "1"), info("p-2", url, "1")};
        for (String answer : answers) {
            SpUtil.setSpValue(context, "sp_key_plugin_record_id", "p-same");
            info = answer;
            cutDownload = true;

            assertFalse(answer, PluginDownloadManager.getInstance().requestPluginVersion(context).blockingFirst());
            assertEquals(answer, "p-same", sp("sp_key_plugin_record_id"));
        }
        // A cut-off download must leave no partial archive at the archive path.
        assertFalse(SdkPluginPath.getApkPluginPathFile(context).exists());
    }

    @Test
    public void aRevokeMarksTheCancelStatusForTheNextStart() throws Exception {
        PluginHelper.checkLocalPlugin(context).blockingGet();
        // A revoke carries no url: the check ends false and only marks the cancel status, which
        // the next start acts on.
        info = info("p-1", "", "3");

        assertFalse(PluginDownloadManager.getInstance().requestPluginVersion(context).blockingFirst());
        assertEquals("3", sp("sp_key_plugin_cancel_status"));

        assertTrue(PluginHelper.checkLocalPlugin(context).blockingGet());
        assertEquals("3", sp("sp_key_plugin_cancel_load_status"));
    }

    @Test
    public void aLoadedDownloadedPluginIsReportedOnce() throws Exception {
        PluginHelper.checkLocalPlugin(context).blockingGet();
        SpUtil.setSpValue(context, "sp_key_plugin_record_id", "p-5");
        // With record id p-5 set, extracting this archive puts a downloaded plugin in use for the
        // load check.
        Files.write(SdkPluginPath.getApkPluginPathFile(context).toPath(), LocalPluginTest.pluginArchive("p-5"));
        PluginHelper.checkLocalPlugin(context).blockingGet();

        // Called twice, yet only one load report may reach the server; the 500 ms wait for a
        // second request must come back empty.
        PluginHelper.checkNetWorkVersionLoadStatus(context);
        PluginHelper.checkNetWorkVersionLoadStatus(context);

        RecordedRequest report = take();
        assertEquals("/plugin/report/load", report.getPath());
        assertTrue(report.getBody().readUtf8().contains("\"id\":\"p-5\""));
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aFailedLoadIsMarkedAndReported() throws Exception {
        // The fail status must be in SP once the call returns, while the report to
        // /plugin/report/fail may arrive later.
        PluginHelper.reportPluginLoadFailed(context, "no class Plugin", "1");

        assertEquals("plugin_load_fail_status", sp("sp_key_plugin_network_load_status"));
        RecordedRequest report = take();
        assertEquals("/plugin/report/fail", report.getPath());
        String body = report.getBody().readUtf8();
        assertTrue(body, body.contains("\"content\":\"no class Plugin\"") && body.contains("\"errorType\":\"1\""));
    }
}
