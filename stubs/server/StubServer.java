/*
 * Stand-in for the bike-sharing back end, which can't be had here. A JDK HttpServer on a free
 * local port; its state is held in memory, seeded from stubs/server/seed.json, and every answer
 * is computed from the request and that state. Tests and the start command run it and point the
 * app's API address (system property vls.api.url) at it.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
    /** The paths asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The statuses of a transaction that the account still has to pay. */
    private static final List<String> UNPAID = Arrays.asList("TO_DO", "TO_INVOICE", "DOING", "REJECTED");
    private final ObjectNode state;
    private HttpServer http;
    private long lastProcess;

    public StubServer() throws IOException {
        state = (ObjectNode) mapper.readTree(new File(SEED));
        get("/contracts/([^/]+)", m -> state.path("contracts").get(m.group(1)));
        get("/contracts/([^/]+)/news", m -> state.path("news").get(m.group(1)));
        get("/sessions/([^/]+)/account", m -> account(state.path("sessions").path(m.group(1)).asText(null)));
        get("/accounts/([^/]+)", m -> account(m.group(1)));
        get("/contracts/([^/]+)/(stations|parks|shops)", m -> state.path(m.group(2)).get(m.group(1)));
        get("/accounts/([^/]+)/alerts", m -> ofAccount(m.group(1), "alerts"));
        get("/accounts/([^/]+)/trips/ongoing", m -> account(m.group(1)) == null ? null : state.path("ongoingTrips").get(m.group(1)));
        get("/accounts/([^/]+)/balance", m -> balance(state.path("payments").get(m.group(1))));
        get("/accounts/([^/]+)/transactions", m -> transactions(m.group(1)));
        get("/accounts/([^/]+)/transactions/([^/]+)", m -> transaction(m.group(1), m.group(2)));
        get("/accounts/([^/]+)/transactions/([^/]+)/proof", m -> proof(transaction(m.group(1), m.group(2))));
        get("/accounts/([^/]+)/trips", m -> state.path("trips").get(m.group(1)));
        get("/defects/([^/]+)", m -> state.path("defects").get(m.group(1)));
        post("/accounts/([^/]+)/defects", this::reportDefect);
        get("/identities/([^/]+)", m -> {
            ObjectNode account = accountOf(m.group(1));
            return account == null ? null : mapper.createObjectNode()
                    .put("email", account.path("email").asText()).put("contractId", account.path("contract").asText(null));
        });
        post("/identities/([^/]+)/(reset|registration|redefineMail)", this::spendToken);
        post("/accounts/([^/]+)/processes/([^/]+)", (m, body) -> runProcess(m.group(1), m.group(2)));
        post("/accounts/([^/]+)/devices", (m, device) -> {
            JsonNode account = account(m.group(1));
            if (account == null) return null;
            ((ObjectNode) account).withArray("devices").add(device);
            return device;
        });
        get("/contracts/([^/]+)/offers", m -> state.path("offers").get(m.group(1)));
        get("/accounts/([^/]+)/subscriptions/(CURRENT|FUTURE|PAST)", m -> subscriptions(m.group(1), m.group(2)));
        get("/accounts/([^/]+)/subscriptions/([^/]+)/periods/([^/]+)", m -> details(m.group(1), m.group(2), m.group(3)));
        put("/accounts/([^/]+)/subscriptions/([^/]+)/periods/([^/]+)/autoRenewal", (m, body) -> {
            ObjectNode subscription = subscription(m.group(1), m.group(2));
            if (subscription == null) return null;
            subscription.put("autoRenewal", body.path("enabled").asBoolean());
            return details(m.group(1), m.group(2), m.group(3));
        });
        get("/accounts/([^/]+)/subscriptions/([^/]+)/periods/([^/]+)/receipt", m -> receipt(m.group(1), m.group(2), m.group(3)));
        get("/accounts/([^/]+)/subscriptions/([^/]+)", m -> subscription(m.group(1), m.group(2)));
        get("/contracts/([^/]+)/offers/([^/]+)", m -> offer(state.path("offers").path(m.group(1)), m.group(2)));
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
     * The in-memory state: contracts, their news, offers, stations, parks
     * and shops, sessions (id to account id), accounts,
     * their trips, ongoing trip, alerts, subscriptions and badges, the defects listed per defect id and the defect reports
     * received, pending e-mail link tokens (token to e-mail and kind), pending processes (id to new
     * e-mail), the customer-care cases received, "today" (an instant; now when absent), against
     * which periods are typed, and each account's payments (credit, transactions with their sales).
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

    /** An account's list, empty when the state holds none; null without the account. */
    private JsonNode ofAccount(String id, String list) {
        if (account(id) == null) return null;
        JsonNode items = state.path(list).get(id);
        return items != null ? items : mapper.createArrayNode();
    }

    private JsonNode account(String id) {
        return id == null ? null : state.path("accounts").get(id);
    }

    /** Credit as held; due: the sum of the unpaid transactions. */
    private JsonNode balance(JsonNode payments) {
        if (payments == null) return null;
        double due = 0;
        for (JsonNode transaction : payments.path("transactions")) {
            if (UNPAID.contains(transaction.path("status").asText())) due += transaction.path("amount").asDouble();
        }
        return mapper.createObjectNode().put("credit", payments.path("credit").asDouble()).put("due", due);
    }

    /** The account's transactions, each with its offer. */
    private JsonNode transactions(String account) {
        JsonNode held = state.path("payments").path(account).get("transactions");
        if (held == null) return null;
        ArrayNode list = mapper.createArrayNode();
        for (JsonNode transaction : held) list.add(withOffer(transaction));
        return list;
    }

    private JsonNode transaction(String account, String id) {
        for (JsonNode transaction : state.path("payments").path(account).path("transactions")) {
            if (id.equals(transaction.path("id").asText())) return withOffer(transaction);
        }
        return null;
    }

    private ObjectNode subscription(String account, String id) {
        for (JsonNode subscription : state.path("subscriptions").path(account)) {
            if (id.equals(subscription.path("id").asText())) return (ObjectNode) subscription;
        }
        return null;
    }

    /** A transaction with the offer of that id among the contracts' offers. */
    private JsonNode withOffer(JsonNode transaction) {
        ObjectNode copy = transaction.deepCopy();
        for (JsonNode offers : state.path("offers")) {
            JsonNode offer = offer(offers, transaction.path("offerId").asText());
            if (offer != null) copy.set("offer", offer);
        }
        return copy;
    }

    private JsonNode offer(JsonNode offers, String id) {
        for (JsonNode offer : offers) {
            if (id.equals(offer.path("id").asText())) return offer;
        }
        return null;
    }

    /** A one-page PDF that states the transaction. */
    private byte[] proof(JsonNode transaction) {
        if (transaction == null) return null;
        String text = ("Transaction " + transaction.path("id").asText() + " of " + transaction.path("date").asText()
                + ": " + transaction.path("amount").asText() + " EUR, " + transaction.path("status").asText())
                .replaceAll("[()\\\\]", "");
        String content = "BT /F1 12 Tf 50 780 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** CURRENT, FUTURE or PAST against today. */
    private String type(JsonNode period) {
        Instant today = state.has("today") ? Instant.parse(state.get("today").asText()) : Instant.now();
        if (Instant.parse(period.path("endDate").asText()).isBefore(today)) return "PAST";
        return Instant.parse(period.path("startDate").asText()).isAfter(today) ? "FUTURE" : "CURRENT";
    }

    private ObjectNode period(ObjectNode subscription, JsonNode period) {
        return ((ObjectNode) period.deepCopy()).put("subscriptionId", subscription.path("id").asText());
    }

    /** The account's subscriptions, each with only its periods of that type. */
    private JsonNode subscriptions(String account, String type) {
        JsonNode all = state.path("subscriptions").get(account);
        if (all == null) return null;
        ArrayNode answer = mapper.createArrayNode();
        for (JsonNode subscription : all) {
            ObjectNode copy = ((ObjectNode) subscription).deepCopy();
            ArrayNode periods = copy.putArray("periods");
            for (JsonNode period : subscription.path("periods")) {
                if (type.equals(type(period))) periods.add(period(copy, period));
            }
            answer.add(copy);
        }
        return answer;
    }

    /** A period with its type, its subscription, the account's badge and the subscription's statuses. */
    private JsonNode details(String account, String id, String periodId) {
        ObjectNode subscription = subscription(account, id);
        if (subscription == null) return null;
        for (JsonNode period : subscription.path("periods")) {
            if (!periodId.equals(period.path("periodId").asText())) continue;
            ObjectNode answer = mapper.createObjectNode();
            answer.set("subscription", subscription);
            answer.set("period", period(subscription, period));
            answer.put("type", type(period));
            answer.set("badge", state.path("badges").get(account));
            ArrayNode statuses = answer.putArray("statuses");
            boolean active = false;
            for (JsonNode other : subscription.path("periods")) active |= "CURRENT".equals(type(other));
            if (active) statuses.addObject().put("status", "ACTIVE");
            statuses.addObject().put("status", subscription.path("autoRenewal").asBoolean() ? "AUTO_RENEWAL" : "CLOSED");
            return answer;
        }
        return null;
    }

    /** A plain-text receipt built from the period and its subscription. */
    private JsonNode receipt(String account, String id, String periodId) {
        JsonNode details = details(account, id, periodId);
        if (details == null) return null;
        JsonNode period = details.get("period");
        return mapper.createObjectNode()
                .put("fileName", "receipt-" + periodId + ".txt")
                .put("mimeType", "text/plain")
                .put("content", "Receipt\nSubscription No. " + details.path("subscription").path("number").asText()
                        + "\nOffer " + period.path("offerId").asText()
                        + "\nFrom " + period.path("startDate").asText() + " to " + period.path("endDate").asText() + "\n");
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

    private void get(String path, Function<Matcher, Object> answer) {
        route("GET", path, (m, body) -> answer.apply(m));
    }

    private void post(String path, BiFunction<Matcher, JsonNode, Object> answer) {
        route("POST", path, answer);
    }

    private void put(String path, BiFunction<Matcher, JsonNode, Object> answer) {
        route("PUT", path, answer);
    }

    private void route(String method, String path, BiFunction<Matcher, JsonNode, Object> answer) {
        routes.add(new Route(method, Pattern.compile(path), answer));
    }

    /**
     * A route answers null for what the state doesn't hold: 404. A method and path that no route
     * knows: 404 too. A route that refuses the request gives the status and an error code.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Object body = null;
        int status = 404;
        ObjectNode error = mapper.createObjectNode();
        JsonNode request = !"GET".equals(exchange.getRequestMethod()) ? mapper.readTree(exchange.getRequestBody()) : null;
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
        byte[] bytes = body instanceof byte[] ? (byte[]) body
                : (body != null ? body : error.put("error", status)).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", body instanceof byte[] ? "application/pdf" : "application/json");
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
        final BiFunction<Matcher, JsonNode, Object> answer;

        Route(String method, Pattern path, BiFunction<Matcher, JsonNode, Object> answer) {
            this.method = method;
            this.path = path;
            this.answer = answer;
        }
    }
}
