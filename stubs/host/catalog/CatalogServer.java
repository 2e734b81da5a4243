// Stand-in for the maker's app catalog server (http://catalog.example/tools1.xml), which can't be
// had here: a small HTTP server on this machine that serves the catalog's XML, four apps with
// their names, links and images, and a plain one-colour PNG for each image. The app's URL stays as
// it is: pointProxyHere() sets the JVM's http.proxyHost and http.proxyPort, which the
// HttpURLConnection under Volley and Glide honours, so requests for catalog.example come here.
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class CatalogServer {

    public static final String[] NAMES = {"Unit Converter", "Tip Calculator", "Torch", "Notes"};
    private static final int[] COLOURS = {0xE53935, 0x43A047, 0xFDD835, 0x1E88E5};

    private final HttpServer server;

    /** Starts serving on a free port of this machine's loopback address. */
    public CatalogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tools1.xml", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, "text/xml", catalog().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String file = exchange.getRequestURI().getPath().substring("/images/".length());
                int app = Integer.parseInt(file.replace(".png", ""));
                send(exchange, "image/png", image(COLOURS[app]));
            }
        });
        server.start();
    }

    /** Sends the JVM's plain HTTP through this server, as a proxy for catalog.example. */
    public void pointProxyHere() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private static String catalog() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apps>\n");
        for (int i = 0; i < NAMES.length; i++) {
            xml.append("  <app><name>").append(NAMES[i]).append("</name>")
                    .append("<url>market://details?id=com.example.app").append(i).append("</url>")
                    .append("<image>http://catalog.example/images/").append(i).append(".png</image></app>\n");
        }
        return xml.append("</apps>\n").toString();
    }

    private static byte[] image(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
