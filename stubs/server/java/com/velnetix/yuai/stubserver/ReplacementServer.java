/*
 * Replacement server: a stand-in for the app's backend, which can't be had.
 * One process on 127.0.0.1: the HTTP API (POST /api, GET /files/...) and the IM TCP server,
 * sharing one in-memory Store. Run it with
 *   java -cp <test class path> com.velnetix.yuai.stubserver.ReplacementServer [httpPort [imPort]]
 * (defaults 18080 and 18081, 0 = a free port), or in tests: ReplacementServer.start(0, 0).
 */
package com.velnetix.yuai.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public final class ReplacementServer {

    private final Store store;
    private final HttpServer http;
    private final ImServer im;

    private ReplacementServer(int httpPort, int imPort) throws IOException {
        store = new Store(Files.createTempDirectory("yuai-server-files"));
        im = new ImServer(store, imPort);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        http.createContext("/", new ApiHandler(store));
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api");
            t.setDaemon(true);
            return t;
        }));
        store.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store.imPort = im.port();
        store.im = im;
        writeCatalogueImages();
    }

    /** Starts both servers on 127.0.0.1; a port of 0 takes a free one. */
    public static ReplacementServer start(int httpPort, int imPort) throws IOException {
        ReplacementServer server = new ReplacementServer(httpPort, imPort);
        server.http.start();
        server.im.start();
        return server;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int imPort() {
        return im.port();
    }

    /** The base URL the app's yuai.server setting takes, e.g. http://127.0.0.1:18080. */
    public String baseUrl() {
        return store.baseUrl;
    }

    public Store store() {
        return store;
    }

    public ImServer im() {
        return im;
    }

    public void stop() {
        http.stop(0);
        im.stop();
        try (Stream<Path> files = Files.walk(store.filesDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // a temporary folder left behind
        }
    }

    /** The gift and medal images of the catalogue: small generated PNGs, one colour per name. */
    private void writeCatalogueImages() throws IOException {
        for (String list : new String[] {"gifts", "medals"}) {
            for (JsonElement e : store.array(list)) {
                JsonObject item = e.getAsJsonObject();
                for (String key : new String[] {"image", "light"}) {
                    if (!item.has(key)) continue;
                    String name = item.get(key).getAsString();
                    BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                    int rgb = name.hashCode() & 0xffffff;
                    for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) image.setRGB(x, y, rgb);
                    ImageIO.write(image, "png", store.filesDir.resolve(name).toFile());
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int imPort = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        ReplacementServer server = start(httpPort, imPort);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[replacement-server] API " + server.baseUrl() + "/api, IM 127.0.0.1:" + server.imPort());
        new CountDownLatch(1).await();
    }
}
