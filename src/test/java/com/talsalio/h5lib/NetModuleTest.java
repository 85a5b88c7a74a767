/*
 * Runs a JDK HttpServer on a free localhost port before each test and stops it after. Its one
 * handler answers by path and records the method and raw query of the latest request in seen.
 * request posts Net.request with a fresh callback id, then keeps running the main looper until
 * received() shows that id, because the answer is produced on another thread. The download and
 * remote-save tests use the same server for file bodies.
 */
package com.talsalio.h5lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.i.network.FileDownloader;
import com.talsalio.h5lib.i.response.ProgressCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Net requests and remote Album saves against a server on this machine.
 */
public class NetModuleTest extends BridgeTestBase {
    /**
     * Serves as both the image body and the download body, so saved files can be compared with it
     * byte for byte.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    /**
     * A new server is created before each test and stopped after it.
     */
    private HttpServer server;
    private String base;
    private String seen;
    private int calls;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, and base records it for building URLs.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Written on the server's thread and read by the test only after the answer has
            // arrived.
            seen = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery();
            byte[] body = new byte[0];
            int status = 200;
            if (path.equals("/crops")) {
                // An envelope with Ret 200 and a Data object; the module answers with Data's
                // contents as data.
                body = "{\"Ret\":200,\"InfoMsg\":\"成功\",\"Data\":{\"name\":\"小麦\"}}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/empty")) {
                // Ret 200 with no Data is answered as code 1005 in failuresAnswerTheirCodes.
                body = "{\"Ret\":200,\"InfoMsg\":\"暂无数据\"}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/busy")) {
                body = "{\"Ret\":501,\"InfoMsg\":\"服务繁忙\"}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/garbled")) {
                // A non-numeric Ret is answered as 1001.
                body = "{\"Ret\":\"busy\"}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/img/farm.png")) {
                body = IMAGE;
            } else {
                // Unknown paths answer 404; only /broken answers 500.
                status = path.equals("/broken") ? 500 : 404;
            }
            // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body
            // instead.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private JSONObject request(String method, String url, String data) throws InterruptedException {
        // Each call gets a new id (cb1, cb2 and so on), so the wait can tell this answer from the
        // one before it.
        String id = "cb" + (++calls);
        // data is inserted as raw JSON rather than as a string, and a null data leaves the key
        // out.
        String settings = "{\"url\":\"" + url + "\",\"method\":\"" + method + "\"" + (data == null ? "" : ",\"data\":" + data) + "}";
        post("Net", "request", "{\"callbackId\":\"" + id + "\",\"settings\":" + settings + "}");
        // received() reads the last loaded script, which may still be the previous answer, so the
        // wait also matches the id.
        waitUntil(() -> received() != null && id.equals(received().getString("callbackId")));
        return received();
    }

    @Test
    public void getAndPostWithAndWithoutDataAnswerTheData() throws Exception {
        openWebView();
        String[][] cases = {{"GET", null, "GET null"}, {"GET", "{\"crop\":\"wheat\"}", "GET crop=wheat"},
                {"POST", null, "POST null"}, {"POST", "{\"crop\":\"rice\"}", "POST crop=rice"}};
        for (String[] c : cases) {
            JSONObject answer = request(c[0], base + "/crops", c[1]);
            assertEquals(200, answer.getIntValue("code"));
            assertEquals("小麦", answer.getJSONObject("data").getString("name"));
            // GET with no data sends no query, seen as "GET null". POST data also arrives as a
            // query, seen as "POST crop=rice".
            assertEquals(c[2], seen);
        }
    }

    @Test
    public void failuresAnswerTheirCodes() throws Exception {
        openWebView();
        assertEquals(1005, request("GET", base + "/empty", null).getIntValue("code"));
        JSONObject busy = request("GET", base + "/busy", null);
        assertEquals(501, busy.getIntValue("code"));
        assertEquals("服务繁忙", busy.getString("message"));
        assertEquals(1003, request("GET", base + "/broken", null).getIntValue("code"));
        assertEquals(1001, request("GET", base + "/garbled", null).getIntValue("code"));
        int port = server.getAddress().getPort();
        // With the server stopped the next request cannot connect, and it is answered with 1002.
        server.stop(0);
        assertEquals(1002, request("POST", "http://localhost:" + port + "/crops", null).getIntValue("code"));
        // PUT on a path that would otherwise succeed answers 1004.
        JSONObject put = request("PUT", base + "/crops", null);
        assertEquals(1004, put.getIntValue("code"));
    }

    @Test
    public void aDownloadOfUnknownLengthIsWrittenWhole() throws Exception {
        // HttpServer routes a request to the longest matching context, so this path wins over "/".
        server.createContext("/agriculture-1.0.1.apk", exchange -> {
            // A length of 0 makes HttpServer send a chunked body, so the client gets no
            // Content-Length and the total is unknown.
            exchange.sendResponseHeaders(200, 0); // chunked, with no length
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(IMAGE);
            }
        });
        File apk = new File(Files.createTempDirectory("download").toFile(), "agriculture-1.0.1.apk");
        Object[] outcome = {null};
        // FileDownloader is called directly, without the WebView. Its callbacks arrive on another
        // thread, so the result is collected through waitUntil.
        FileDownloader.download(base + "/agriculture-1.0.1.apk", apk.getPath(), new ProgressCallback<File>() {
            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onSuccess(File file) {
                outcome[0] = file;
            }

            @Override
            public void onError(Throwable e) {
                outcome[0] = e;
            }
        });
        waitUntil(() -> outcome[0] != null);
        // On success the callback passes the target file itself, and the file holds the whole
        // body.
        assertEquals(apk, outcome[0]);
        assertArrayEquals(IMAGE, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void albumSavesARemoteImageIntoDcim() throws Exception {
        openWebView();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A remote path is downloaded, and it is saved in DCIM under the URL's last segment,
        // farm.png.
        post("Album", "save", "{\"callbackId\":\"s1\",\"imgPath\":\"" + base + "/img/farm.png\"}");
        waitUntil(() -> received() != null);
        assertEquals(200, received().getIntValue("code"));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "farm.png");
        assertArrayEquals(IMAGE, Files.readAllBytes(saved.toPath()));

        post("Album", "save", "{\"callbackId\":\"s2\",\"imgPath\":\"" + base + "/img/gone.png\"}");
        // gone.png gets a 404, which is answered as -1 with a download-failure message.
        waitUntil(() -> "s2".equals(received().getString("callbackId")));
        assertEquals(-1, received().getIntValue("code"));
        assertEquals("图片下载失败", received().getString("message"));
    }
}
