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
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final String SEED = "stubs/server/seed.json";

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Route> routes = new ArrayList<>();
    private final ObjectNode state;
    private HttpServer http;
    private long lastProcess;

    public StubServer() throws IOException {
        state = (ObjectNode) mapper.readTree(new File(SEED));
        get("/contracts/([^/]+)", m -> state.path("contracts").get(m.group(1)));
        get("/contracts/([^/]+)/news", m -> state.path("news").get(m.group(1)));
        get("/sessions/([^/]+)/account", m -> account(state.path("sessions").path(m.group(1)).asText(null)));
        get("/accounts/([^/]+)", m -> account(m.group(1)));
        get("/accounts/([^/]+)/trips", m -> state.path("trips").get(m.group(1)));
        get("/defects/([^/]+)", m -> state.path("defects").get(m.group(1)));
        post("/accounts/([^/]+)/defects", this::reportDefect);
        post("/identities/([^/]+)/(reset|registration|redefineMail)", this::spendToken);
        post("/accounts/([^/]+)/processes/([^/]+)", (m, body) -> runProcess(m.group(1), m.group(2)));
        post("/accounts/([^/]+)/devices", (m, device) -> {
            JsonNode account = account(m.group(1));
            if (account == null) return null;
            ((ObjectNode) account).withArray("devices").add(device);
            return device;
        });
        post("/sessions", (m, credentials) -> login(credentials));
        post("/resets", (m, request) -> {
            ObjectNode account = accountOf(request.path("email").asText());
            if (account == null || !state.path("contracts").has(request.path("contract").asText())) return null;
            state.with("tokens").putObject("reset-" + UUID.randomUUID()).put("email", account.path("email").asText()).put("kind", "reset");
            return mapper.createObjectNode().put("email", account.path("email").asText());
        });
        post("/identities/([^/]+)/password", (m, body) -> {
            ObjectNode account = accountOf(m.group(1));
            if (account == null || !account.path("id").equals(state.path("sessions").path(body.path("session").asText()))) {
                throw new Refused(401, "NOT_SIGNED_IN");
            }
            account.put("password", body.path("password").asText());
            return mapper.createObjectNode().put("status", "DONE");
        });
        post("/accounts/([^/]+)/selfcare", (m, selfCareCase) -> {
            if (account(m.group(1)) == null) return null;
            state.withArray("selfCareCases").addObject().put("accountId", m.group(1)).setAll((ObjectNode) selfCareCase);
            return mapper.createObjectNode().put("status", "RECORDED");
        });
    }

    /**
     * The right password of an account, for a known contract, opens a new session on it; anything
     * else is refused (401).
     */
    private JsonNode login(JsonNode credentials) {
        ObjectNode account = accountOf(credentials.path("email").asText());
        if (account == null || !account.path("password").equals(credentials.path("password"))
                || !state.path("contracts").has(credentials.path("contract").asText())) {
            throw new Refused(401, "INVALID_CREDENTIALS");
        }
        String token = UUID.randomUUID().toString();
        state.with("sessions").put(token, account.path("id").asText());
        return mapper.createObjectNode().put("email", account.path("email").asText()).put("token", token);
    }

    private ObjectNode accountOf(String email) {
        for (JsonNode account : state.with("accounts")) {
            if (email.equals(account.path("email").asText())) return (ObjectNode) account;
        }
        return null;
    }

    /**
     * A pending token of that kind for that e-mail is spent: reset and registration open a session
     * on the e-mail's account; redefineMail starts the process that gives the account this e-mail.
     */
    private JsonNode spendToken(Matcher m, JsonNode body) {
        String email = m.group(1), kind = m.group(2);
        JsonNode pending = state.with("tokens").path(body.path("token").asText());
        if (!email.equals(pending.path("email").asText()) || !kind.equals(pending.path("kind").asText())) return null;
        state.with("tokens").remove(body.path("token").asText());
        String id = kind.equals("redefineMail") ? String.valueOf(++lastProcess) : UUID.randomUUID().toString();
        if (kind.equals("redefineMail")) {
            state.with("processes").putObject(id).put("email", email);
            return mapper.createObjectNode().put("processId", id);
        }
        for (JsonNode account : state.with("accounts")) {
            if (email.equals(account.path("email").asText())) {
                state.with("sessions").put(id, account.path("id").asText());
                return mapper.createObjectNode().put("email", email).put("token", id);
            }
        }
        return null;
    }

    /** A pending process on an account: it sets the e-mail it holds, and is done. */
    private JsonNode runProcess(String accountId, String processId) {
        JsonNode process = state.with("processes").remove(processId);
        JsonNode account = account(accountId);
        if (process == null || account == null) return null;
        ((ObjectNode) account).put("email", process.path("email").asText());
        return mapper.createObjectNode().put("processId", processId).put("status", "DONE");
    }

    /**
     * The in-memory state: contracts, their news, sessions (id to account id), accounts, their
     * trips, the defects listed per defect id and the defect reports received, pending e-mail link
     * tokens (token to e-mail and kind), pending processes (id to new e-mail), the customer-care
     * cases received.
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

    private JsonNode account(String id) {
        return id == null ? null : state.path("accounts").get(id);
    }

    /**
     * Stores a report of a known account whose defect is one of those listed for its defect id;
     * refuses any other (404).
     */
    private JsonNode reportDefect(Matcher m, JsonNode report) {
        JsonNode listed = state.path("defects").path(report.path("defectId").asText());
        long defect = report.path("defect").path("id").asLong();
        boolean known = false;
        for (JsonNode item : listed) known |= item.path("id").asLong() == defect;
        if (account(m.group(1)) == null || !known) return null;
        return state.withArray("defectReports").addObject().setAll((ObjectNode) report);
    }

    private void get(String path, Function<Matcher, JsonNode> answer) {
        route("GET", path, (m, body) -> answer.apply(m));
    }

    private void post(String path, BiFunction<Matcher, JsonNode, JsonNode> answer) {
        route("POST", path, answer);
    }

    private void route(String method, String path, BiFunction<Matcher, JsonNode, JsonNode> answer) {
        routes.add(new Route(method, Pattern.compile(path), answer));
    }

    /**
     * A route answers null for what the state doesn't hold: 404. A method and path that no route
     * knows: 404 too. A route that refuses the request gives the status and an error code.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonNode body = null;
        int status = 404;
        ObjectNode error = mapper.createObjectNode();
        JsonNode request = "POST".equals(exchange.getRequestMethod()) ? mapper.readTree(exchange.getRequestBody()) : null;
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                try {
                    synchronized (state) {
                        body = route.answer.apply(matcher, request);
                    }
                } catch (Refused refused) {
                    status = refused.status;
                    error.put("code", refused.getMessage());
                }
                if (body != null) status = 200;
                break;
            }
        }
        byte[] bytes = (body != null ? body : error.put("error", status)).toString()
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A request that the back end refuses: its status and error code. */
    private static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String code) {
            super(code);
            this.status = status;
        }
    }

    private static class Route {
        final String method;
        final Pattern path;
        final BiFunction<Matcher, JsonNode, JsonNode> answer;

        Route(String method, Pattern path, BiFunction<Matcher, JsonNode, JsonNode> answer) {
            this.method = method;
            this.path = path;
            this.answer = answer;
        }
    }
}
