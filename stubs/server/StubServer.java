/*
 * Runs a loopback HttpServer that reads each request body in full, then routes the request by its
 * exact path to the Endpoint registered with on. A path with no endpoint gives a JSON 404. Any
 * exception from reading or handling gives a JSON 500 naming the exception's class.
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's servers (they can't be had here): a small HTTP server on loopback.
 * Each server part registers the endpoints its client calls and answers from what it is sent.
 */
public class StubServer {
    /** One request as the endpoint sees it. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Headers headers;
        public final String body;
        /** The body as sent, byte for byte (a file in a multipart body). */
        public final byte[] bytes;

        Request(HttpExchange exchange, byte[] bytes) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            this.body = new String(bytes, StandardCharsets.UTF_8);
            this.bytes = bytes;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }
    }

    /** One answer: status, content type and body. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The servers' answer {"code", "msg", "data"}; a null data is left out. */
    public static Response reply(int code, String msg, Object data) throws Exception {
        return Response.json(200, new JSONObject().put("code", code).put("msg", msg).put("data", data).toString());
    }

    /** URL-encoded "k=v&..." (a query or a form body) as a map; null gives an empty one. */
    public static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    public interface Endpoint {
        Response handle(Request request) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    /** Binds loopback on the given port; 0 takes a free one. */
    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::dispatch);
    }

    /** Registers an endpoint for an exact path, e.g. "/openapi/joint/pay/precheck". */
    public StubServer on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        return this;
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** "http://127.0.0.1:port/" */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
            response = endpoint == null ? Response.json(404, "{\"code\":404,\"msg\":\"not found\"}")
                    : endpoint.handle(new Request(exchange, body.toByteArray()));
        } catch (Exception e) {
            response = Response.json(500, "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }
}
