package com.microchip.packslib;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import packrepo.PackRepositoryServer;

/**
 * The sample repository stubs/pack-repo, served by the stand-in repository, and its packs laid
 * out in a pack folder as an install lays them out.
 */
public final class SamplePacks {

    public static final Path REPOSITORY = Paths.get("stubs", "pack-repo");

    private SamplePacks() {
    }

    public static HttpServer serve() throws IOException {
        return PackRepositoryServer.start(REPOSITORY, 0);
    }

    public static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Where a release of a Microchip pack lies in a pack folder. */
    public static Path release(Path packFolder, String name, String version) {
        return packFolder.resolve(Paths.get("Microchip", name, version));
    }

    public static void install(Path packFolder, String name, String version) throws IOException {
        Path source = REPOSITORY.resolve("Microchip." + name + "." + version);
        Path target = release(packFolder, name, version);
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
    }

    /** Downloads an .atpack from the served repository into a new temporary folder. */
    public static Path download(HttpServer server, String fileName) throws IOException {
        Path file = Files.createTempDirectory("atpack").resolve(fileName);
        try (InputStream in = new URL(address(server) + fileName).openStream()) {
            Files.copy(in, file);
        }
        return file;
    }
}
