/*
 * start binds a loopback server socket and runs an accept loop on its own thread, giving each
 * connection a new thread that runs serve once. serve parses the request line and headers and maps
 * the path into root. It then works out the byte range and writes the status and headers through
 * reply and the body through sendBytes, then closes the socket. stop closes the listening socket,
 * which ends the accept loop; before start, it does nothing.
 */
package com.velvalia.liveview;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * A small HTTP server on loopback that serves the files of one folder, so that MediaPlayer can
 * play a video while it is still being downloaded into that folder. GET and HEAD, with byte
 * ranges (MediaPlayer seeks with them); one request per connection.
 */
public class HttpServer {
    private static final String TAG = "Httpd";

    private final int port;
    private final File root;
    private ServerSocket serverSocket;

    public HttpServer(int port, String rootDir) {
        this.port = port;
        this.root = new File(rootDir);
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
        // The loop checks this local rather than the field, so it ends with the socket it started
        // on.
        final ServerSocket socket = serverSocket;
        new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    final Socket client = socket.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, TAG).start();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "stop: " + e);
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = s.getOutputStream();
            // A stream that closes before any line gives null, which becomes the one token "null"
            // and so a 405.
            String[] request = String.valueOf(in.readLine()).split(" ");
            String range = null;
            // Headers are read up to the blank line; the last Range header wins, and any body is
            // left unread.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            if (request.length < 2 || !(request[0].equals("GET") || request[0].equals("HEAD"))) {
                reply(out, "405 Method Not Allowed", null);
                return;
            }
            String path = URLDecoder.decode(request[1].split("\\?")[0], "UTF-8");
            File file = new File(root, path);
            // A 404 goes to any path whose canonical form does not start with root's, as with
            // "..", and to directories and missing files.
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                reply(out, "404 Not Found", null);
                return;
            }
            long length = file.length();
            long start = 0;
            long end = length - 1;
            boolean partial = range != null && range.startsWith("bytes=");
            if (partial) {
                // Only the first range counts. split with -1 keeps an empty end, so "500-" gives
                // start 500 and end length-1.
                String[] bounds = range.substring(6).split(",")[0].trim().split("-", -1);
                // In suffix form, "-500" on a 2000-byte file gives bytes 1500 to 1999, and a
                // suffix longer than the file starts at 0.
                if (bounds[0].isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(bounds[1]));
                } else {
                    start = Long.parseLong(bounds[0]);
                    if (!bounds[1].isEmpty()) {
                        // The end is clamped to the last byte, so "0-5000" on 2000 bytes ends at
                        // 1999.
                        end = Math.min(end, Long.parseLong(bounds[1]));
                    }
                }
                // For example, "3000-" on 2000 bytes gives start 3000 above end 1999, so the reply
                // is 416.
                if (start > end) {
                    reply(out, "416 Range Not Satisfiable", "Content-Range: bytes */" + length + "\r\n");
                    return;
                }
            }
            String headers = "Content-Type: " + contentType(file.getName()) + "\r\n"
                    + "Accept-Ranges: bytes\r\n"
                    + "Content-Length: " + (end - start + 1) + "\r\n"
                    + (partial ? "Content-Range: bytes " + start + "-" + end + "/" + length + "\r\n" : "");
            reply(out, partial ? "206 Partial Content" : "200 OK", headers);
            if (request[0].equals("GET")) {
                sendBytes(file, start, end - start + 1, out);
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            // Malformed range numbers also end up here, and the socket then closes with no reply.
            Log.w(TAG, "serve: " + e);
        }
    }

    private static void reply(OutputStream out, String status, String headers) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\n" + (headers == null ? "Content-Length: 0\r\n" : headers)
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void sendBytes(File file, long start, long count, OutputStream out) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            byte[] buffer = new byte[64 * 1024];
            while (count > 0) {
                // Each pass reads at most 64 KiB, and reaching the end of the file stops the loop
                // early.
                int n = raf.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                count -= n;
            }
        }
    }

    /**
     * Only names ending in .mp4, in any letter case, get video/mp4.
     */
    private static String contentType(String name) {
        return name.toLowerCase(Locale.US).endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }
}
