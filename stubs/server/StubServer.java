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
import java.util.Iterator;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final String SEED = "stubs/server/seed.json";

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Route> routes = new ArrayList<>();
    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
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
        route("PATCH", "/accounts/([^/]+)", (m, patch) -> {
            ObjectNode account = (ObjectNode) account(m.group(1));
            if (account == null) return null;
            if (patch.has("isOptinSystemNotification")) account.put("optInSystem", optIn(patch.get("isOptinSystemNotification")));
            if (patch.has("partnerNewsletter")) account.put("optInPartner", optIn(patch.get("partnerNewsletter")));
            return account;
        });
        post("/accounts/([^/]+)/unsubscribe", (m, body) -> {
            ObjectNode account = (ObjectNode) account(m.group(1));
            return account == null ? null : account.put("optInSystem", "DEACTIVATED").put("optInPartner", "DEACTIVATED");
        });
        route("DELETE", "/accounts/([^/]+)/devices/([^/]+)", (m, body) -> {
            JsonNode account = account(m.group(1));
            if (account == null) return null;
            ArrayNode devices = ((ObjectNode) account).withArray("devices");
            for (int i = 0; i < devices.size(); i++) {
                if (m.group(2).equals(devices.get(i).path("id").asText())) return devices.remove(i);
            }
            return null;
        });
        get("/accounts/([^/]+)/reward", m -> state.path("rewards").get(m.group(1)));
        put("/accounts/([^/]+)/reward", (m, update) -> {
            ObjectNode reward = (ObjectNode) state.path("rewards").get(m.group(1));
            return reward == null ? null : reward.put("enabled", update.path("enable").asBoolean());
        });
        get("/contracts/([^/]+)/rewards", m -> state.path("rewardRules").get(m.group(1)));
        post("/accounts/([^/]+)/invitations", this::invite);
        post("/accounts/([^/]+)/sponsorships", (m, request) -> {
            if (account(m.group(1)) == null) return null;
            ObjectNode sponsored = accountOf(request.path("email").asText());
            if (!hasCurrentPeriod(m.group(1))) return mapper.createObjectNode().put("error", "NO_VALID_SUBSCRIPTION");
            if (sponsored != null && hasCurrentPeriod(sponsored.path("id").asText())) {
                return mapper.createObjectNode().put("error", "SUBSCRIPTION_ALREADY_EXISTS");
            }
            state.withArray("sponsorships").addObject().put("sponsor", m.group(1)).put("email", request.path("email").asText());
            return mapper.createObjectNode().put("status", "RECORDED");
        });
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
        get("/stations/([0-9]+)", m -> liveStation(m.group(1)));
        put("/accounts/([^/]+)/bookmarks/([0-9]+)", (m, body) -> bookmark(m.group(1), m.group(2), true));
        route("DELETE", "/accounts/([^/]+)/bookmarks/([0-9]+)", (m, body) -> bookmark(m.group(1), m.group(2), false));
        post("/accounts/([^/]+)/bookings", (m, body) -> transaction(m.group(1), body, false));
        post("/accounts/([^/]+)/releases", (m, body) -> transaction(m.group(1), body, true));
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
        get("/accounts/([^/]+)/trips/([^/]+)/bike", m -> bike(m.group(1), m.group(2)));
        post("/accounts/([^/]+)/trips/([^/]+)/(unlock|stopMinute|overflow|forceUnlock)", (m, body) -> {
            JsonNode bike = bike(m.group(1), m.group(2));
            if (bike == null) return null;
            boolean unlock = m.group(3).endsWith("nlock");
            if (m.group(3).equals("unlock") && !"LOCKED".equals(bike.path("state").asText())) throw new Refused(409, "NOT_LOCKED");
            if (m.group(3).equals("overflow")) {
                ObjectNode docks = fullStation(body);
                if (!docks.path("overflow").asBoolean()) throw new Refused(409, "OVERFLOW_DISABLED");
                if (docks.path("overflowStands").asInt() < 1) throw new Refused(409, "NO_OVERFLOW_STANDS");
                docks.put("overflowStands", docks.path("overflowStands").asInt() - 1);
            }
            state.with("bikes").put(m.group(2), unlock ? "CAN_BE_LOCKED" : "CAN_NOT_BE_LOCKED");
            return bike(m.group(1), m.group(2));
        });
        post("/accounts/([^/]+)/via", (m, body) -> {
            fullStation(body);
            return state.with("via").put(m.group(1), state.path("via").path(m.group(1)).asInt() + 15);
        });
        get("/accounts/([^/]+)/dueMonths/([^/]+)", m -> dueMonth(m.group(1), m.group(2)));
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
        post("/accounts/([^/]+)/cab", (m, report) -> reportCab(m.group(1), (ObjectNode) report));
        get("/addresses/([-0-9.]+)/([-0-9.]+)", m -> nearestAddress(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))));
        post("/accounts/([^/]+)/selfcare", (m, selfCareCase) -> {
            if (account(m.group(1)) == null) return null;
            for (JsonNode id : selfCareCase.path("documents")) {
                if (!m.group(1).equals(state.with("documents").path(id.asText()).path("account").asText())) {
                    return mapper.createObjectNode().put("error", "UNKNOWN_DOCUMENT");
                }
            }
            state.withArray("selfCareCases").addObject().put("accountId", m.group(1)).setAll((ObjectNode) selfCareCase);
            return mapper.createObjectNode().put("status", "RECORDED");
        });
        get("/contracts/([^/]+)/documents/([^/]+)", m -> state.with("documents").get(m.group(2)));
        post("/contracts/([^/]+)/accounts/([^/]+)/documents", (m, document) -> {
            if (account(m.group(2)) == null) return null;
            String id = UUID.randomUUID().toString();
            state.with("documents").set(id, ((ObjectNode) document).put("id", id).put("account", m.group(2)));
            return mapper.createObjectNode().put("id", id);
        });
        get("/accounts/([^/]+)/sales", m -> sales(m.group(1)));
        get("/accounts/([^/]+)/sales/([^/]+)/invoice", m -> {
            JsonNode sales = sales(m.group(1));
            for (JsonNode sale : sales == null ? mapper.createArrayNode() : sales) {
                if (sale.path("id").asText().equals(m.group(2))) return proof(sale);
            }
            return null;
        });
        route("DELETE", "/contracts/([^/]+)/accounts/([^/]+)/documents", (m, body) -> {
            if (owned(m.group(2), body.path("documentIds")) < body.path("documentIds").size()) return null;
            for (JsonNode id : body.path("documentIds")) state.with("documents").remove(id.asText());
            return body;
        });
        post("/packages", (m, request) -> offerPackage(request));
        post("/orders", (m, order) -> {
            if (!state.path("cardAccepts").asBoolean()) throw new Refused(402, "Card payment declined");
            state.withArray("paidOrders").add(order.path("packageId").asText());
            return mapper.createObjectNode().put("status", "PAID");
        });
        post("/accounts/([^/]+)/subscriptions", (m, request) -> subscribe(m.group(1), request));
    }

    /** The stands of the station that the request names ({"freeStands", "overflow", "overflowStands"}); refused while some are free. */
    private ObjectNode fullStation(JsonNode request) {
        ObjectNode docks = state.with("docks").with(request.path("station").asText());
        int free = docks.path("freeStands").asInt();
        if (free > 0) throw new Refused(409, "STATION_NOT_FULL", mapper.createObjectNode().put("availableStands", free));
        return docks;
    }

    /**
     * The lock of the bike of the account's ongoing trip: {"state": LOCKED, CAN_BE_LOCKED ...}, as
     * the lock would report it (unlock opens a locked bike; a stop or a full station readies it to
     * be locked); null for another trip.
     */
    private JsonNode bike(String account, String trip) {
        JsonNode state = this.state.path("bikes").get(trip);
        if (state == null || !trip.equals(this.state.path("ongoingTrips").path(account).path("trip").path("tripId").asText())) return null;
        return mapper.createObjectNode().set("state", state);
    }

    /** The account's period that renews a due month: its details, its offer and its order. */
    private JsonNode dueMonth(String account, String month) {
        for (JsonNode subscription : state.path("subscriptions").path(account)) {
            for (JsonNode period : subscription.path("periods")) {
                if (!month.equals(period.path("dueMonth").asText())) continue;
                JsonNode offer = null;
                for (JsonNode offers : state.path("offers")) if (offer == null) offer = offer(offers, period.path("offerId").asText());
                ObjectNode answer = mapper.createObjectNode();
                answer.set("details", details(account, subscription.path("id").asText(), period.path("periodId").asText()));
                answer.set("offer", offer);
                answer.putObject("order").put("label", offer.path("name").asText()).put("amount", period.path("price").asDouble())
                        .put("currency", state.path("contracts").elements().next().path("currency").asText()).put("paymentInfosOnly", false);
                return answer;
            }
        }
        return null;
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

    private static String optIn(JsonNode on) {
        return on.asBoolean() ? "ACTIVATED" : "DEACTIVATED";
    }

    private boolean hasCurrentPeriod(String account) {
        for (JsonNode subscription : state.path("subscriptions").path(account)) {
            for (JsonNode period : subscription.path("periods")) {
                if ("CURRENT".equals(type(period))) return true;
            }
        }
        return false;
    }

    /**
     * An invitation in the rider's name spends the points of the contract's enabled PROMOCODE rule;
     * refused (403) for a locked account, one without a current period, or too few points (the
     * reward changed since it was shown).
     */
    private JsonNode invite(Matcher m, JsonNode request) {
        JsonNode account = account(m.group(1));
        ObjectNode reward = (ObjectNode) state.path("rewards").get(m.group(1));
        if (account == null || reward == null) return null;
        if (account.path("locked").asBoolean()) throw new Refused(403, "LOCKED_ACCOUNT");
        if (!hasCurrentPeriod(m.group(1))) throw new Refused(403, "NO_VALID_SUBSCRIPTION");
        for (JsonNode rules : state.path("rewardRules")) {
            for (JsonNode rule : rules) {
                if (!"PROMOCODE".equals(rule.path("name").asText()) || !rule.path("enabled").asBoolean()) continue;
                int points = reward.path("points").asInt() - rule.path("points").asInt();
                if (points < 0) throw new Refused(403, "REWARD_CHANGED");
                reward.put("points", points);
                state.withArray("invitations").addObject().put("accountId", m.group(1)).put("userName", request.path("userName").asText());
                return mapper.createObjectNode().put("status", "SENT");
            }
        }
        return null;
    }

    private ObjectNode accountOf(String email) {
        for (JsonNode account : state.with("accounts")) {
            if (email.equals(account.path("email").asText())) return (ObjectNode) account;
        }
        return null;
    }

    /** How many of those documents the account uploaded. */
    private int owned(String account, JsonNode ids) {
        int owned = 0;
        for (JsonNode id : ids) owned += account.equals(state.with("documents").path(id.asText()).path("account").asText()) ? 1 : 0;
        return owned;
    }

    private JsonNode offerByCode(String code) {
        for (JsonNode offers : state.path("offers")) {
            for (JsonNode offer : offers) if (code.equals(offer.path("code").asText())) return offer;
        }
        return null;
    }

    /** The offer priced with the promo code's share off (a known code only); its id names both. */
    private JsonNode offerPackage(JsonNode request) {
        JsonNode offer = offerByCode(request.path("offer").asText());
        if (offer == null) return null;
        String promo = request.path("promoCode").asText("");
        if (!promo.isEmpty() && !state.path("promos").has(promo)) throw new Refused(402, "Unknown promo code");
        double off = state.path("promos").path(promo).asDouble(0);
        return mapper.createObjectNode().put("id", offer.path("code").asText() + "-" + (promo.isEmpty() ? "FULL" : promo))
                .put("amount", offer.path("price").asDouble() * (1 - off)).put("cgau", offer.hasNonNull("cgau"));
    }

    /**
     * A document of the account for each proof the offer asks, and the package free, paid by card
     * (an order paid, which the subscription uses up) or by an accepted direct debit: the period
     * asked for is added to the subscription renewed, or to a new one.
     */
    private JsonNode subscribe(String accountId, JsonNode request) {
        JsonNode pkg = offerPackage(request);
        ArrayNode subscriptions = (ArrayNode) state.with("subscriptions").get(accountId);
        if (pkg == null || subscriptions == null) return null;
        JsonNode offer = offerByCode(request.path("offer").asText());
        if (owned(accountId, request.path("documents")) < offer.path("proofs").size()) throw new Refused(402, "Proofs missing");
        String mode = request.path("paymentMode").asText();
        boolean paid = pkg.path("amount").asDouble() == 0 || mode.equals("DIRECT_DEBIT") && request.path("sddAccepted").asBoolean();
        ArrayNode orders = state.withArray("paidOrders");
        int order = -1;
        for (int i = 0; i < orders.size(); i++) if (mode.equals("CARD") && orders.get(i).asText().equals(pkg.path("id").asText())) order = i;
        if (!paid && order < 0) throw new Refused(402, "Payment declined");
        if (!paid) orders.remove(order);
        ObjectNode subscription = subscription(accountId, request.path("subscriptionId").asText());
        if (subscription == null) {
            subscription = subscriptions.addObject().put("id", "s" + (subscriptions.size() + 1))
                    .put("number", String.valueOf(100000 + subscriptions.size())).put("type", "LT").put("autoRenewal", false);
        }
        ArrayNode periods = subscription.withArray("periods");
        return periods.addObject().put("periodId", subscription.path("id").asText() + "-" + (periods.size() + 1))
                .put("offerId", offer.path("id").asText())
                .put("startDate", Instant.ofEpochMilli(request.path("startDate").asLong()).toString())
                .put("endDate", Instant.ofEpochMilli(request.path("endDate").asLong()).toString());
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
     * e-mail), the customer-care cases received, alerts, rewards and reward rules, invitations and
     * sponsorships, known bikes (knownBikes), addresses with their positions and the abandoned-bike reports
     * received, "today" (an instant; now when absent), against which periods are typed, each
     * account's payments (credit, transactions with their sales), live stations by number (their
     * contract, position and docked bikes) and bookings, documents (id to document, with the
     * account that uploaded it), promo codes (code to share off), the packages paid by card and not
     * yet subscribed (paidOrders), "cardAccepts", which the card route follows, each trip's bike lock
     * (bikes), the stands of stations by number (docks) and each account's free minutes (via).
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

    /** Puts the seed's state back, as each test begins. */
    public void reset() throws IOException {
        ObjectNode seed = (ObjectNode) mapper.readTree(new File(SEED));
        synchronized (state) {
            state.removeAll().setAll(seed);
        }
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

    /** The offer of that id among the contracts' offers. */
    private JsonNode offerOf(String id) {
        for (JsonNode offers : state.path("offers")) {
            JsonNode offer = offer(offers, id);
            if (offer != null) return offer;
        }
        return null;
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
            JsonNode last = null;
            for (JsonNode period : subscription.path("periods")) {
                if (type.equals(type(period))) periods.add(period(copy, period));
                last = period;
            }
            copy.set("statuses", statuses(subscription));
            // An offer that sells nothing any more can't be renewed: only a new subscription continues it.
            JsonNode offer = last == null ? null : offerOf(last.path("offerId").asText());
            copy.putObject("renewalDetails").put("newSubscriptionRequired", offer == null || offer.path("items").size() == 0);
            answer.add(copy);
        }
        return answer;
    }

    /** One sale per period bought: the subscription's first, then its renewals. */
    private JsonNode sales(String account) {
        JsonNode all = state.path("subscriptions").get(account);
        if (all == null) return null;
        ArrayNode sales = mapper.createArrayNode();
        for (JsonNode subscription : all) {
            String nature = "SUBSCRIPTION";
            for (JsonNode period : subscription.path("periods")) {
                JsonNode offer = offerOf(period.path("offerId").asText());
                sales.addObject().put("id", UUID.nameUUIDFromBytes(period.path("periodId").asText().getBytes(StandardCharsets.UTF_8)).toString())
                        .put("nature", nature)
                        .put("date", period.path("startDate").asText()).put("amount", offer == null ? 0 : offer.path("price").asDouble())
                        .put("status", "PAID");
                nature = "RENEWAL";
            }
        }
        return sales;
    }

    /** Active when a period is current; renewed automatically, or closed. */
    private ArrayNode statuses(JsonNode subscription) {
        ArrayNode statuses = mapper.createArrayNode();
        boolean active = false;
        for (JsonNode other : subscription.path("periods")) active |= "CURRENT".equals(type(other));
        if (active) statuses.addObject().put("status", "ACTIVE");
        statuses.addObject().put("status", subscription.path("autoRenewal").asBoolean() ? "AUTO_RENEWAL" : "CLOSED");
        return statuses;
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
            answer.set("statuses", statuses(subscription));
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

    /**
     * Stores an abandoned-bike report of a known account, with the position of its address; an
     * address that no known one matches is refused (422), an unknown bike answers an error.
     */
    private JsonNode reportCab(String account, ObjectNode report) {
        if (account(account) == null) return null;
        JsonNode typed = report.path("address"), placed = null;
        for (JsonNode address : state.withArray("addresses")) {
            boolean same = true;
            for (String field : new String[] {"street", "zipCode", "city"}) {
                same &= address.path(field).asText().trim().equalsIgnoreCase(typed.path(field).asText().trim());
            }
            if (same) placed = address;
        }
        if (placed == null) throw new Refused(422, "GEOCODE_ADDRESS");
        boolean known = false;
        for (JsonNode bike : state.withArray("knownBikes")) known |= bike.asLong() == report.path("bikeNumber").asLong();
        if (!known) return mapper.createObjectNode().put("error", "UNKNOWN_BIKE");
        report.set("position", placed.path("position"));
        state.withArray("cabReports").add(report);
        return mapper.createObjectNode().put("status", "RECORDED");
    }

    /** The known address nearest to a position, within 200 m. */
    private JsonNode nearestAddress(double latitude, double longitude) {
        JsonNode nearest = null;
        double best = 200;
        for (JsonNode address : state.withArray("addresses")) {
            JsonNode position = address.path("position");
            double north = Math.toRadians(latitude - position.path("latitude").asDouble());
            double east = Math.toRadians(longitude - position.path("longitude").asDouble()) * Math.cos(Math.toRadians(latitude));
            double distance = 6_371_000 * Math.hypot(north, east);
            if (distance <= best) {
                best = distance;
                nearest = address;
            }
        }
        return nearest;
    }

    /** The station with its docked bikes and their unexpired bookings. */
    private JsonNode liveStation(String number) {
        JsonNode station = state.path("liveStations").get(number);
        if (station == null) return null;
        ObjectNode answer = ((ObjectNode) station).deepCopy();
        ArrayNode bookings = answer.putArray("bookings");
        for (JsonNode booking : state.withArray("bookings")) {
            if (booking.path("stationNumber").asText().equals(number) && booking.path("endDate").asLong() > System.currentTimeMillis()) bookings.add(booking);
        }
        return answer;
    }

    private JsonNode bookmark(String id, String number, boolean add) {
        ObjectNode account = (ObjectNode) account(id);
        if (account == null) return null;
        Iterator<JsonNode> marks = account.withArray("bookmarkedStations").elements();
        while (marks.hasNext()) if (marks.next().asText().equals(number)) marks.remove();
        if (add) account.withArray("bookmarkedStations").add(Integer.parseInt(number));
        return account;
    }

    /**
     * Books a docked bike for the account (until now + the contract's booking minutes) or releases
     * it within 100 m of the station (the dock empties when its lock answers OK). Refuses (409) with
     * the reason, or with what the rider must answer first: a subscription among several with a
     * current period, the points a booking costs when the contract prices it.
     */
    private JsonNode transaction(String id, JsonNode request, boolean release) {
        ObjectNode account = (ObjectNode) account(id);
        JsonNode station = state.path("liveStations").path(request.path("stationNumber").asText());
        JsonNode position = station.path("position");
        ArrayNode subscriptions = mapper.createArrayNode();
        for (JsonNode subscription : state.path("subscriptions").path(id)) {
            boolean current = false;
            for (JsonNode period : subscription.path("periods")) current |= "CURRENT".equals(type(period));
            if (current) subscriptions.add(subscription);
        }
        JsonNode contract = state.path("contracts").path(station.path("contract").asText());
        JsonNode price = release ? null : contract.get("bookingRewards");
        long now = System.currentTimeMillis();
        int number = request.path("bikeNumber").asInt();
        double north = Math.toRadians(request.path("latitude").asDouble() - position.path("latitude").asDouble());
        double east = Math.toRadians(request.path("longitude").asDouble() - position.path("longitude").asDouble())
                * Math.cos(Math.toRadians(position.path("latitude").asDouble()));
        int dock = -1;
        for (int i = 0; i < station.path("bikes").size(); i++) if (station.path("bikes").get(i).path("number").asInt() == number) dock = i;
        boolean taken = false;
        for (JsonNode booking : state.withArray("bookings")) {
            taken |= booking.path("bikeNumber").asInt() == number && booking.path("endDate").asLong() > now && !booking.path("account").asText().equals(id);
        }
        String error = account == null ? "UNAUTHENTICATED" : account.path("locked").asBoolean() ? "LOCKED"
                : account.path("invalidPayment").asBoolean() ? "INVALID_PAYMENT" : subscriptions.size() == 0 ? "NO_SUBSCRIPTION"
                : subscriptions.size() > 1 && !request.hasNonNull("subscriptionId") ? "SUBSCRIPTION_CHOICE"
                : release && 6_371_000 * Math.hypot(north, east) > 100 ? "PROXIMITY"
                : dock < 0 || taken ? "BIKE_UNAVAILABLE"
                : price != null && !account.has("points") ? "REWARDS_NOT_CONFIGURED"
                : price != null && !request.hasNonNull("points") ? "REWARDS"
                : price != null && account.path("points").asInt() < price.path("points").asInt() ? "REWARDS_INSUFFICIENT" : null;
        if (error != null) {
            ObjectNode details = mapper.createObjectNode();
            if (error.equals("REWARDS")) details.set("configuration", price);
            if (error.equals("SUBSCRIPTION_CHOICE")) {
                details.set("subscriptions", subscriptions);
                ArrayNode offers = details.putArray("offers");
                for (JsonNode list : state.path("offers")) offers.addAll((ArrayNode) list);
            }
            throw new Refused(409, error, details);
        }
        if (release) {
            String lock = station.path("bikes").get(dock).path("lockState").asText("OK");
            if (lock.equals("OK")) {
                ((ArrayNode) station.get("bikes")).remove(dock);
                Iterator<JsonNode> bookings = state.withArray("bookings").elements();
                while (bookings.hasNext()) if (bookings.next().path("bikeNumber").asInt() == number) bookings.remove();
            }
            return mapper.createObjectNode().put("state", lock);
        }
        if (price != null) account.put("points", account.path("points").asInt() - price.path("points").asInt());
        return state.withArray("bookings").addObject().put("account", id).put("stationNumber", station.path("number").asInt())
                .put("bikeNumber", number).put("endDate", now + contract.path("bookingMinutes").asLong() * 60_000);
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
     * A route answers null for what the state doesn't hold: 404 (code NOT_FOUND). A method and path
     * that no route knows: 404 too. A route that refuses the request gives the status and an error
     * code.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Object body = null;
        int status = 404;
        ObjectNode error = mapper.createObjectNode().put("code", "NOT_FOUND");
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
                    if (refused.details != null) error.setAll(refused.details);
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
        final ObjectNode details;

        Refused(int status, String code) {
            this(status, code, null);
        }

        /** With [details]: what the rider must answer before the request is made again. */
        Refused(int status, String code, ObjectNode details) {
            super(code);
            this.status = status;
            this.details = details;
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
