package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the template server (not to be had here), on this machine only. It holds the
 * templates of a data file (templates.properties beside it when run alone) and answers GET /template/detail?id=N with
 * {"code":0,"data":{...}} (an unknown id: a nonzero code, no data), and POST /template/like?id=N
 * and /template/share?id=N by counting one more. Alone: java stubs/server/TemplateServer.java [port]
 */
public class TemplateServer {
    public static final String DATA = "stubs/server/templates.properties";
    private final Properties templates = new Properties();
    private final HttpServer server;

    public TemplateServer(int port, String dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            templates.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/template/", this::handle);
        server.start();
    }

    /** The base URL that ApiClient's "template.server" setting takes. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring("/template/".length());
        String query = exchange.getRequestURI().getQuery();
        String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
        String name = templates.getProperty(id + ".name");
        String body;
        int status = 200;
        if (name == null) {
            body = "{\"code\":1,\"msg\":\"no template " + id + "\"}";
        } else if (action.equals("detail")) {
            body = "{\"code\":0,\"data\":{\"id\":" + id + ",\"name\":\"" + name + "\",\"likeRecord\":"
                    + templates.getProperty(id + ".likeRecord") + ",\"shareRecord\":" + templates.getProperty(id + ".shareRecord") + "}}";
        } else if (action.equals("like") || action.equals("share")) {
            String key = id + "." + action + "Record";
            templates.setProperty(key, String.valueOf(Long.parseLong(templates.getProperty(key)) + 1));
            body = "{\"code\":0}";
        } else {
            status = 404;
            body = "{\"code\":404}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        TemplateServer server = new TemplateServer(args.length > 0 ? Integer.parseInt(args[0]) : 8459, DATA);
        System.out.println("template server at " + server.url());
    }
}
