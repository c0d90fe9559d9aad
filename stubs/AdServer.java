// Stand-in for the hovr ad server: a small JavaSE HTTP server on this machine that answers
// Activation's request with a start package (the wrapper's menu options and the ads made
// from the PNG files in stubs/ads), /help with a help text and /community with a page.
// Usage: java -cp target/classes AdServer PORT [STATUS]; a STATUS other than 200 makes
// /start answer with that status instead.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class AdServer {

    // The marker that starts a start package and each cached ad (Activation.cacheHeader).
    private static final byte[] CACHE_HEADER = {'H', 'O', 'V', 'R', 1};
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    public static void main(String[] args) throws IOException {
        int status = args.length > 1 ? Integer.parseInt(args[1]) : 200;
        HttpServer server = serve(Integer.parseInt(args[0]), status, new File("stubs/ads"));
        System.out.println("hovr ad server stand-in on http://localhost:" + server.getAddress().getPort() + "/start");
    }

    public static HttpServer serve(int port, int status, File ads) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/start", exchange -> {
            if (status != 200) {
                answer(exchange, status, "text/plain", ("status " + status).getBytes("UTF-8"));
            } else {
                answer(exchange, 200, "application/vnd.hovr.package", startPackage(base, ads));
            }
        });
        server.createContext("/help", exchange -> answer(exchange, 200, "text/plain",
                ("Play PingPong with the hovr community: log in to be greeted by name, "
                        + "and visit the community page for news.").getBytes("UTF-8")));
        server.createContext("/community", exchange -> answer(exchange, 200, "text/html",
                "<html><body><h1>hovr community</h1></body></html>".getBytes("UTF-8")));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] startPackage(String base, File ads) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(CACHE_HEADER);

        ByteArrayOutputStream menu = new ByteArrayOutputStream();
        DataOutputStream items = new DataOutputStream(menu);
        String[][] entries = {
                {"Start", "cmd:start", ""},
                {"Login", "cmd:login", ""},
                {"Help", "cmd:help", base + "/help"},
                {"Community", "cmd:community", base + "/community"},
                {"Exit", "cmd:exit", ""}};
        items.writeInt(entries.length);
        for (int i = 0; i < entries.length; i++) {
            items.writeUTF("item" + i);
            items.writeInt(1);
            items.writeInt(i + 1);
            items.writeUTF(entries[i][1]);
            items.writeUTF(entries[i][2]);
            items.writeUTF(entries[i][0]);
        }
        part(out, new String[]{"Interval", "60", "ConcurrentAds", "2", "MaxReports", "10",
                "ShowAdsImmediately", "true"}, "application/vnd.hovr.menu+options", menu.toByteArray());

        String expiry = Long.toString(System.currentTimeMillis() + WEEK);
        String[] placements = {"st", "en", "mx"};
        for (int i = 0; i < placements.length; i++) {
            String p = placements[i];
            part(out, new String[]{"Count", "2", "TransactionIDs", p + "-1," + p + "-2",
                    "GamePlacement", p, "ExpiryDate", expiry}, "image/png",
                    Files.readAllBytes(new File(ads, p + ".png").toPath()));
        }
        return bytes.toByteArray();
    }

    private static void part(DataOutputStream out, String[] headers, String type, byte[] body) throws IOException {
        for (int i = 0; i < headers.length; i += 2) {
            out.writeUTF(headers[i]);
            out.writeUTF(headers[i + 1]);
        }
        out.writeUTF("");
        out.writeUTF(type);
        out.writeLong(body.length);
        out.write(body);
    }
}
