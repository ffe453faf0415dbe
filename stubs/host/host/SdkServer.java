// Stand-in for the ad SDK's server (host side, not app code): a JDK HttpServer that answers init with
// the app's ad config from a JSON file keyed by appId (an unknown appId gets an error answer), and
// takes ad reports and crash-log uploads. Each request is printed and kept.
// Run by itself: java ... host.SdkServer examples/sdk-config.json [port]. In-process (start command,
// tests): SdkServer.startInProcess(file) listens on a free port and points the JVM's HTTP proxy
// (http.proxyHost/http.proxyPort) at it, so the SDK's http://logs.upload.example:7000 reaches it.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkServer {
    public final HttpServer server;
    public final JsonObject apps;
    /** Every request: "path body" (uploads: the file names and their text). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public SdkServer(File config, int port) throws IOException {
        apps = JsonParser.parseString(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sdk/init", this::init);
        server.createContext("/sdk_log/report", ex -> {
            record(ex, read(ex));
            answer(ex, "{\"code\":0,\"msg\":\"ok\"}");
        });
        server.createContext("/sdk_log/uploads", this::upload);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers {"code":0,"msg":"ok"} plus the appId's entry (data, adInfos), or an error code. */
    private void init(HttpExchange ex) throws IOException {
        String body = record(ex, read(ex));
        String appId = JsonParser.parseString(body).getAsJsonObject().get("appId").getAsString();
        JsonObject answer = new JsonObject();
        if (apps.has(appId)) {
            answer.addProperty("code", 0);
            answer.addProperty("msg", "ok");
            apps.getAsJsonObject(appId).entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
        } else {
            answer.addProperty("code", 404);
            answer.addProperty("msg", "unknown appId: " + appId);
        }
        answer(ex, answer.toString());
    }

    /** Multipart upload: keeps each part's file name with its text. */
    private void upload(HttpExchange ex) throws IOException {
        String body = read(ex);
        Matcher m = Pattern.compile("filename=\"([^\"]*)\"\r\n[^\r]*\r\n\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(body);
        List<String> files = new ArrayList<>();
        while (m.find()) {
            files.add(m.group(1) + " (" + m.group(2).length() + " chars): " + m.group(2).split("\r\n")[0]);
        }
        record(ex, "files " + files);
        answer(ex, "{\"code\":0,\"msg\":\"ok\",\"count\":" + files.size() + "}");
    }

    private String record(HttpExchange ex, String text) {
        String line = ex.getRequestURI().getPath() + " " + text;
        requests.add(line);
        System.out.println("  sdk server: " + line);
        return text;
    }

    private static String read(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Starts on a free port and sends the JVM's plain HTTP through it. */
    public static SdkServer startInProcess(File config) throws IOException {
        SdkServer server = new SdkServer(config, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 7000);
        System.out.println("SDK server on 127.0.0.1:" + server.port() + " serving " + server.apps.keySet());
    }
}
