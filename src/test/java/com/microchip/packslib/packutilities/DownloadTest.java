/*
 * Runs the connection factory and the downloader against local servers that answer in ways the
 * repository stub does not. A reply with no Content-Length must still give the whole body in the
 * downloaded file. A socket that accepts a connection but never answers must make the connection
 * attempt fail with DownloadFileException instead of hanging.
 */
package com.microchip.packslib.packutilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.microchip.packslib.packelements.DownloadFileException;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * The download path of the index and pack files (jobs C12 and L6), against servers that answer
 * in ways the stand-in repository does not.
 */
class DownloadTest {

    @Test
    void aChunkedReplyDownloadsTheWholeFile() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/index.idx.gz", exchange -> {
            // No length is announced, so the body is sent chunked.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write("index".getBytes());
            }
        });
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/index.idx.gz");
            HttpURLConnection connection = new HttpConnectionFactory(url).getHttpUrlConnection().get();
            Path file = new WebDownloader(connection, "index.idx.gz").downloadFile().get();
            assertEquals("index", Files.readString(file));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aServerThatNeverAnswersTimesOut() throws Exception {
        // With a backlog of one and no accept call, the system queues the client's connection, but
        // no byte ever comes back.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            URL url = new URL("http://127.0.0.1:" + silent.getLocalPort() + "/index.idx.gz");
            // The preemptive 15-second limit turns a hang into a test failure, so the factory's
            // own timeout must trip first.
            assertTimeoutPreemptively(Duration.ofSeconds(15),
                    () -> assertThrows(DownloadFileException.class, () -> new HttpConnectionFactory(url).getHttpUrlConnection()));
        }
    }
}
