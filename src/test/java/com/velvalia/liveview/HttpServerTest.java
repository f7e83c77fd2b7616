package com.velvalia.liveview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * VideoPlayback plays an event video through HttpServer: MediaPlayer fetches it by byte ranges.
 */
public class HttpServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static HttpURLConnection open(int port, String path, String method, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod(method);
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        return c;
    }

    private static byte[] body(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void servesRangesOfTheFolderFiles() throws Exception {
        byte[] video = new byte[1000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) i;
        }
        File root = folder.getRoot();
        Files.write(new File(root, "temp.mp4").toPath(), video);
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        HttpServer server = new HttpServer(port, root.getPath() + File.separator);
        server.start();
        try {
            HttpURLConnection c = open(port, "/temp.mp4", "GET", "bytes=100-199");
            assertEquals(206, c.getResponseCode());
            assertEquals("bytes 100-199/1000", c.getHeaderField("Content-Range"));
            assertEquals("video/mp4", c.getContentType());
            assertArrayEquals(Arrays.copyOfRange(video, 100, 200), body(c));

            // open-ended range (a seek) and a suffix range
            assertArrayEquals(Arrays.copyOfRange(video, 990, 1000), body(open(port, "/temp.mp4", "GET", "bytes=990-")));
            assertArrayEquals(Arrays.copyOfRange(video, 996, 1000), body(open(port, "/temp.mp4", "GET", "bytes=-4")));

            c = open(port, "/temp.mp4", "HEAD", null);
            assertEquals(200, c.getResponseCode());
            assertEquals(1000, c.getContentLengthLong());
            assertEquals("bytes", c.getHeaderField("Accept-Ranges"));

            assertEquals(416, open(port, "/temp.mp4", "GET", "bytes=2000-").getResponseCode());
            assertEquals(404, open(port, "/missing.mp4", "GET", null).getResponseCode());
        } finally {
            server.stop();
        }
    }
}
