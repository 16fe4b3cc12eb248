// Stands in for the app's backend (networkapi/ApiClient, https://backend.example/): keeps registered devices and
// hands out their tokens (api/devices/), answers /api/settings/application from the JSON it is given, checks donors
// it is given (/api/donors/check) and records donors' e-mails (/api/donors/intl).
// Run: java -cp <gson.jar> stubs/server/BackendServer.java [port] [settings.json]; point the app at it with
// -Dquran.backend.url=http://127.0.0.1:<port>/
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
    private final HttpServer server;
    private final Gson gson = new Gson();
    /** device_id -> the device's record (id, device_id, push_id, token). */
    public final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    /** google_id -> donor record (donor_exists, payment_phone, payment_medium, amount). */
    public final Map<String, Map<String, Object>> donors = new HashMap<>();
    public final List<String> mails = new ArrayList<>();
    /** Every push_id sent to api/devices/, in the order the requests came in. */
    public final List<String> pushIds = new ArrayList<>();
    public volatile String settings = "{\"status\":\"not found\",\"status_code\":404}";

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void addDonor(String googleId, String phone, String medium, Object amount) {
        Map<String, Object> d = new HashMap<>();
        d.put("donor_exists", true);
        d.put("payment_phone", phone);
        d.put("payment_medium", medium);
        d.put("amount", amount);
        donors.put(googleId, d);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String p : raw.split("&")) {
            String[] kv = p.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        Object body;
        if (path.equals("/api/settings/application") && method.equals("GET")) {
            body = gson.fromJson(settings, Object.class);
        } else if (path.equals("/api/devices/") && method.equals("POST")) {
            pushIds.add(q.get("push_id"));
            Map<String, Object> d = devices.computeIfAbsent(q.get("device_id"), id -> {
                Map<String, Object> n = new LinkedHashMap<>();
                n.put("id", devices.size() + 1);
                n.put("device_id", id);
                n.put("token", UUID.randomUUID().toString());
                return n;
            });
            d.put("push_id", q.get("push_id"));
            body = reply(d, 200);
        } else if (path.equals("/api/devices/") && method.equals("PUT")) {
            pushIds.add(q.get("push_id"));
            Map<String, Object> d = devices.get(q.get("device_id"));
            if (d != null) d.put("push_id", q.get("push_id"));
            body = d == null ? reply(new HashMap<>(), 404) : reply(d, 200);
        } else if (path.equals("/api/donors/check") && method.equals("POST")) {
            Map<String, Object> d = donors.get(q.get("google_id"));
            body = d != null ? d : java.util.Collections.singletonMap("donor_exists", false);
        } else if (path.equals("/api/donors/intl") && method.equals("POST")) {
            String mail = q.getOrDefault("email", "");
            if (mail.contains("@")) mails.add(mail);
            body = reply(new HashMap<>(), mail.contains("@") ? 200 : 422);
        } else {
            body = reply(new HashMap<>(), 404);
        }
        byte[] out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, Object> reply(Map<String, Object> fields, int code) {
        Map<String, Object> r = new LinkedHashMap<>(fields);
        r.put("status", code == 200 ? "success" : "failed");
        r.put("status_code", code);
        return r;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) s.settings = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        System.out.println(s.url());
    }
}
