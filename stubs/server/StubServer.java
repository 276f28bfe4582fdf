/*
 * Stand-in for the bike-sharing back end, which can't be had here. A JDK HttpServer on a free
 * local port; its state is held in memory, seeded from stubs/server/seed.json, and every answer
 * is computed from the request and that state. Tests and the start command run it and point the
 * app's API address (system property vls.api.url) at it.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final String SEED = "stubs/server/seed.json";

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final ObjectNode state;
    private HttpServer http;

    public StubServer() throws IOException {
        state = (ObjectNode) mapper.readTree(new File(SEED));
        get("/contracts/([^/]+)", m -> state.path("contracts").get(m.group(1)));
        get("/contracts/([^/]+)/news", m -> state.path("news").get(m.group(1)));
        get("/sessions/([^/]+)/account", m -> account(state.path("sessions").path(m.group(1)).asText(null)));
        get("/accounts/([^/]+)", m -> account(m.group(1)));
        get("/contracts/([^/]+)/(stations|parks|shops)", m -> state.path(m.group(2)).get(m.group(1)));
        get("/accounts/([^/]+)/(alerts|trips)", m -> ofAccount(m.group(1), m.group(2)));
        get("/accounts/([^/]+)/trips/ongoing", m -> account(m.group(1)) == null ? null : state.path("ongoingTrips").get(m.group(1)));
    }

    /**
     * The in-memory state: contracts, their news, stations, parks and shops, sessions (id to
     * account id), accounts, and by account id their alerts, trips and ongoing trip.
     */
    public ObjectNode state() {
        return state;
    }

    public StubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The paths asked so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** An account's list (alerts or trips), empty when the state holds none; null without the account. */
    private JsonNode ofAccount(String id, String list) {
        if (account(id) == null) return null;
        JsonNode items = state.path(list).get(id);
        return items != null ? items : mapper.createArrayNode();
    }

    private JsonNode account(String id) {
        return id == null ? null : state.path("accounts").get(id);
    }

    private void get(String path, Function<Matcher, JsonNode> answer) {
        routes.add(new Route(Pattern.compile(path), answer));
    }

    /** A route answers null for what the state doesn't hold: 404. A path that no route knows: 404 too. */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requests.add(path);
        }
        JsonNode body = null;
        int status = 404;
        if ("GET".equals(exchange.getRequestMethod())) {
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(path);
                if (matcher.matches()) {
                    synchronized (state) {
                        body = route.answer.apply(matcher);
                    }
                    if (body != null) status = 200;
                    break;
                }
            }
        } else {
            status = 405;
        }
        byte[] bytes = (body != null ? mapper.writeValueAsString(body) : "{\"error\":" + status + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class Route {
        final Pattern path;
        final Function<Matcher, JsonNode> answer;

        Route(Pattern path, Function<Matcher, JsonNode> answer) {
            this.path = path;
            this.answer = answer;
        }
    }
}
