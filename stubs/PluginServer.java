/*
 * Stand-in for the plugin server, which can't be had here: a small working server to run the
 * library's update check, download and reports against on this machine.
 *
 *   java stubs/PluginServer.java <port> <folder>
 *
 * It offers the newest file in <folder> as the plugin archive, with an id made from the archive's
 * bytes (so it changes when the archive does) and a url on this server that serves the file with its
 * Content-Length. It answers no data when the folder holds no archive. While a file named "revoke"
 * stands in the folder it answers status "3". Each report it receives is printed on one line, with
 * the fields it carried.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PluginServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

        server.createContext("/plugin/info", exchange -> {
            readBody(exchange);
            File archive = newestArchive(folder);
            boolean revoked = new File(folder, "revoke").exists();
            String data = "null";
            if (archive != null || revoked) {
                String id = archive == null ? "" : id(archive);
                String url = archive == null ? ""
                        : "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + archive.getName();
                data = "{\"id\":\"" + id + "\",\"url\":\"" + url + "\",\"status\":\""
                        + (revoked ? "3" : "1") + "\",\"logCollect\":0}";
            }
            send(exchange, 200, ("{\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
        });

        server.createContext("/plugin/report/", exchange -> {
            String kind = exchange.getRequestURI().getPath().substring("/plugin/report/".length());
            System.out.println("report " + kind + ": " + readBody(exchange));
            send(exchange, 200, "{\"data\":true}".getBytes(StandardCharsets.UTF_8));
        });

        server.createContext("/files/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (!file.isFile()) {
                send(exchange, 404, new byte[0]);
                return;
            }
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        });

        server.start();
        System.out.println("plugin server on http://127.0.0.1:" + port + "/ serving " + folder);
    }

    private static File newestArchive(File folder) {
        File newest = null;
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile() && !file.getName().equals("revoke")
                    && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        return newest;
    }

    private static String id(File archive) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(archive.toPath()));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
