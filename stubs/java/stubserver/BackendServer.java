// Stand-in for the app's backend (AppAPI.API, system property rennonor.api) and the geo-IP service (ip.sb, property rennonor.geoip).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.rennonor.vpn.utils.data.GlobalContent;
import com.rennonor.vpn.utils.security.AESUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * HTTP server on 127.0.0.1 answering the app's endpoints from the data files in stubs/backend
 * (property rennonor.backend.dir, read on each request) and recording what the app sends, by path, for tests to read.
 * Configs are encrypted as the app decrypts them: AESUtil (AES/ECB/PKCS5Padding) with
 * GlobalContent.Token, Base64.
 */
public class BackendServer {
    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Query and body fields of each request to a path such as "app/v2/feedback/add", oldest first. */
    public List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The token call is built as API + "/app/...", so repeated slashes are folded.
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").substring(1);
            boolean post = "POST".equals(ex.getRequestMethod());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            if (body.trim().startsWith("{")) JSON.parseObject(body).forEach((k, v) -> p.put(k, String.valueOf(v)));
            if (path.startsWith("geoip/")) {
                String ip = path.substring(6).isEmpty() ? ex.getRemoteAddress().getAddress().getHostAddress() : path.substring(6);
                // Only addresses listed in geoip.json get an answer here, with 404 for the rest,
                // whereas ip.sb looks up any public address.
                JSONObject info = data("geoip.json").getJSONObject(ip);
                if (info == null) { send(ex, 404, "{\"message\":\"no data for " + ip + "\"}"); return; }
                info.put("ip", ip);
                send(ex, 200, info.toJSONString());
                return;
            }
            switch (path) {
                case "app/v2/vpsNode/list":
                    send(ex, 200, ok(data("nodes.json").getJSONArray("nodes")));
                    break;
                case "app/v2/vpn/clientInfo":
                    record(path, p);
                    clientInfo(ex, p);
                    break;
                case "app/v2/ad/list":
                    send(ex, 200, ok(data("ads.json")));
                    break;
                case "app/v2/appProduct/cfg":
                    send(ex, 200, ok(data("product.json")));
                    break;
                case "app/v2/accessToken/get":
                    String token;
                    try {
                        token = new String(AESUtil.decrypt(Base64.getMimeDecoder().decode(body.trim()),
                                GlobalContent.Token2.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        send(ex, 401, "{\"status\":401,\"msg\":\"bad token request\"}");
                        return;
                    }
                    record(path, Map.of("token", token));
                    JSONObject tk = new JSONObject(true);
                    tk.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
                    tk.put("expireTime", System.currentTimeMillis() + 2 * 60 * 60 * 1000L);
                    send(ex, 200, ok(tk));
                    break;
                case "app/v2/user/connect":
                    report(ex, path, p, !post, "deviceId", "nodeId", "status");
                    break;
                case "app/v2/feedback/add":
                    report(ex, path, p, post, "deviceId", "email", "title", "content");
                    break;
                case "app/v2/user/install":
                case "app/v2/user/sub":
                case "app/v2/user/unsub":
                    report(ex, path, p, post, "deviceId");
                    break;
                default:
                    send(ex, 404, "{\"status\":404,\"msg\":\"no such endpoint\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{\"status\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            ex.close();
        }
    }

    /** Protocol 0 (auto) and 1 get OpenVPN over UDP, 3 over TCP, 4 the IKEv2 JSON. */
    private void clientInfo(HttpExchange ex, Map<String, String> p) throws Exception {
        JSONObject nodes = data("nodes.json");
        String id = p.get("nodeId");
        JSONObject node = null;
        for (Object o : nodes.getJSONArray("nodes")) {
            JSONObject n = (JSONObject) o;
            if (n.getString("id").equals(id)) node = n;
            for (Object c : n.getJSONArray("childrenNode"))
                if (((JSONObject) c).getString("id").equals(id)) node = (JSONObject) c;
        }
        int protocol = p.get("protocol") == null ? -1 : Integer.parseInt(p.get("protocol"));
        if (node == null || protocol < 0 || protocol == 2 || protocol > 4) {
            send(ex, 400, "{\"status\":\"400\",\"msg\":\"unknown node or protocol\"}");
            return;
        }
        if (nodes.getJSONArray("busyNodeIds").contains(id)) {
            send(ex, 200, "{\"status\":\"" + GlobalContent.SERVER_BUSY + "\"}");
            return;
        }
        String ip = node.getString("nodeIp"), conf;
        if (protocol == 4) {
            JSONObject ike = new JSONObject(true);
            ike.put("ip", ip);
            ike.put("userName", nodes.getString("ikeUserName"));
            ike.put("password", nodes.getString("ikePassword"));
            conf = ike.toJSONString();
        } else {
            boolean tcp = protocol == 3;
            conf = "client\ndev tun\nproto " + (tcp ? "tcp" : "udp") + "\nremote " + ip + " "
                    + nodes.getIntValue(tcp ? "tcpPort" : "udpPort")
                    + "\nresolv-retry infinite\nnobind\npersist-key\npersist-tun\nverb 3\n";
        }
        JSONObject d = new JSONObject(true);
        d.put("protocol", protocol == 0 ? 1 : protocol);
        d.put("clientInfo", AESUtil.encryptToBase64(conf, GlobalContent.Token));
        JSONObject r = new JSONObject(true);
        r.put("status", "200");
        r.put("data", d);
        send(ex, 200, r.toJSONString());
    }

    /** Records a report or post that came with the right method and its required fields. */
    private void report(HttpExchange ex, String path, Map<String, String> p, boolean method, String... required) throws IOException {
        for (String k : required) if (!method || p.get(k) == null || p.get(k).isEmpty()) {
            send(ex, 400, "{\"status\":400,\"msg\":\"" + (method ? "missing " + k : "wrong method") + "\"}");
            return;
        }
        record(path, p);
        send(ex, 200, "{\"status\":200}");
    }

    private void record(String path, Map<String, String> fields) {
        received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(fields);
    }

    private JSONObject data(String file) throws IOException {
        JSONObject o = JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("rennonor.backend.dir", "stubs/backend"), file)), StandardCharsets.UTF_8), Feature.OrderedField);
        o.remove("_comment");
        return o;
    }

    private static String ok(Object data) {
        JSONObject r = new JSONObject(true);
        r.put("status", 200);
        r.put("data", data);
        return r.toJSONString();
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
