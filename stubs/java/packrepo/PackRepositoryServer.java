/*
 * Stand-in for the public pack repository, which cannot be reached here. It serves a repository
 * folder over HTTP on 127.0.0.1: index.idx gzip-compressed as /index.idx.gz, and each pack
 * sub-folder Vendor.Name.Version zipped as /Vendor.Name.Version.atpack. Every answer carries its
 * exact Content-Length and an ETag computed from the bytes sent.
 */
package packrepo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PackRepositoryServer {

    private static final String INDEX_ARCHIVE = "/index.idx.gz";
    private static final String PACK_SUFFIX = ".atpack";

    private PackRepositoryServer() {
    }

    /**
     * Usage: PackRepositoryServer REPOSITORY_FOLDER [PORT]; port 0, the default, takes a free one.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        HttpServer server = start(Paths.get(args[0]), port);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(Path repository, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                byte[] body = "GET".equals(exchange.getRequestMethod())
                        ? answer(repository, exchange.getRequestURI().getPath()) : null;
                send(exchange, body);
            }
        });
        server.start();
        return server;
    }

    private static byte[] answer(Path repository, String path) throws IOException {
        if (path.equals("/")) {
            return listing(repository).getBytes();
        }
        if (path.equals(INDEX_ARCHIVE) && Files.isRegularFile(repository.resolve("index.idx"))) {
            return gzip(Files.readAllBytes(repository.resolve("index.idx")));
        }
        if (path.endsWith(PACK_SUFFIX) && path.indexOf('/', 1) < 0) {
            Path pack = repository.resolve(path.substring(1, path.length() - PACK_SUFFIX.length()));
            if (pack.getParent().equals(repository) && Files.isDirectory(pack)) {
                return zip(pack);
            }
        }
        return null;
    }

    /** One line for each pack archive served. */
    private static String listing(Path repository) throws IOException {
        try (Stream<Path> folders = Files.list(repository)) {
            return folders.filter(Files::isDirectory)
                    .map(folder -> folder.getFileName() + PACK_SUFFIX + "\n")
                    .sorted()
                    .collect(Collectors.joining());
        }
    }

    private static byte[] gzip(byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(content);
        }
        return bytes.toByteArray();
    }

    /** The folder's files, with paths relative to it, so the .pdsc sits at the archive's root. */
    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                ZipEntry entry = new ZipEntry(folder.relativize(file).toString().replace('\\', '/'));
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("ETag", "\"" + digest(body) + "\"");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String digest(byte[] body) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(body));
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
