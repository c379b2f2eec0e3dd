// Stand-in for the tour portal backend (APIConstants.BASE_URL) and the S3 bucket of chat attachments: no registry serves them.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * An HTTP server on 127.0.0.1 that serves the paths of the app's APIService on in-memory state
 * loaded from /backend/seed.json, plus path-style object PUT/GET (S3 uploads and the pictures).
 * {@link #start()} points the app at it through the settings {@link #BASE_URL_SETTING} and
 * {@link #S3_ENDPOINT_SETTING}; {@link #main} runs it standalone.
 */
public class StandInBackend {
    public static final String BASE_URL_SETTING = "agentnotifier.base_url";
    public static final String S3_ENDPOINT_SETTING = "agentnotifier.s3_endpoint";
    public static final String SESSION_COOKIE = "_tourportal_session";

    private static final String GMT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String[] TIMESTAMP_FORMATS = {GMT_FORMAT, "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss '+'Z"};
    private static final String REMARK_TIME_FORMAT = "MMM dd, yyyy 'at' hh:mm a";
    private static final String RUN_AT_FORMAT = "dd MMMM, yyyy HH:mm";
    /** the fields of a posted comment the server keeps (the rest is the poster's local state) */
    private static final String[] COMMENT_KEYS = {"u_id", "title", "comment", "created_at", "notification_sub_category"};

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private String url;

    // in-memory state
    private JsonObject agent;
    private final Set<String> sessions = new HashSet<>();
    private final Map<Integer, JsonObject> travellers = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> trips = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> itineraries = new LinkedHashMap<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    /** comments with their server receipt time (ms) in "_received" */
    private final List<JsonObject> comments = new ArrayList<>();
    private final Map<Integer, JsonObject> remarks = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> invoices = new LinkedHashMap<>();
    private JsonArray deliverablesAgent, deliverablesTraveler, currencies;
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    private final Map<String, String> objectTypes = new LinkedHashMap<>();
    private final Map<String, String> objectAcls = new LinkedHashMap<>();
    private int nextId = 10000;
    private long lastTick;

    /**
     * Starts a backend on 127.0.0.1 (any free port) and sets the base url and S3 endpoint settings to it
     */
    public static StandInBackend start() throws IOException {
        return start(0);
    }

    public static StandInBackend start(int port) throws IOException {
        final StandInBackend backend = new StandInBackend();
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return backend.dispatch(request);
            }
        });
        backend.server.start(InetAddress.getByName("127.0.0.1"), port);
        backend.url = "http://127.0.0.1:" + backend.server.getPort() + "/";
        backend.load();
        System.setProperty(BASE_URL_SETTING, backend.url);
        System.setProperty(S3_ENDPOINT_SETTING, backend.url);
        return backend;
    }

    /**
     * Runs the backend standalone: optional argument the port (default 8080)
     */
    public static void main(String[] args) throws Exception {
        StandInBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend at " + backend.url() + " (agent@example.com / secret123)");
        Thread.currentThread().join();
    }

    public String url() {
        return url;
    }

    public void shutdown() throws IOException {
        System.clearProperty(BASE_URL_SETTING);
        System.clearProperty(S3_ENDPOINT_SETTING);
        server.shutdown();
    }

    // ---- read-only views of the server state, for tests ----

    /** The number of requests served so far */
    public int requestCount() {
        return server.getRequestCount();
    }

    /** The canned ACL (x-amz-acl) an object was last put with, null when none */
    public synchronized String objectAcl(String path) {
        return objectAcls.get(path);
    }

    /** The comments of a quote, oldest first */
    public synchronized List<JsonObject> comments(int quoteId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject comment : comments) {
            if (comment.get("commentable_id").getAsInt() == quoteId) {
                result.add(comment.deepCopy());
            }
        }
        return result;
    }

    /** The remarks of a quote as getAllRemarks answers them */
    public synchronized JsonObject remarks(int quoteId) {
        JsonObject remark = remarks.get(quoteId);
        return remark == null ? null : remark.deepCopy();
    }

    /** A stored invoice (form fields plus "sent", "ttcommission", "agent_earning") */
    public synchronized JsonObject invoice(int invoiceId) {
        JsonObject invoice = invoices.get(invoiceId);
        return invoice == null ? null : invoice.deepCopy();
    }

    /** Adds a notification to the feed, as the server does when something happens on a trip */
    public synchronized void addNotification(JsonObject notification) {
        notifications.add(notification);
    }

    // ---- seed ----

    private void load() throws IOException {
        String text;
        try (InputStream in = StandInBackend.class.getResourceAsStream("/backend/seed.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject seed = JsonParser.parseString(text.replace("{base_url}", url)).getAsJsonObject();
        agent = seed.getAsJsonObject("agent");
        for (JsonElement traveller : seed.getAsJsonArray("travellers")) {
            travellers.put(traveller.getAsJsonObject().get("user_id").getAsInt(), traveller.getAsJsonObject());
        }
        for (JsonElement trip : seed.getAsJsonArray("requested_trips")) {
            trips.put(trip.getAsJsonObject().get("id").getAsInt(), trip.getAsJsonObject());
        }
        for (JsonElement days : seed.getAsJsonArray("itineraries")) {
            itineraries.put(days.getAsJsonObject().get("id").getAsInt(), days.getAsJsonObject());
        }
        for (JsonElement notification : seed.getAsJsonArray("notifications")) {
            notifications.add(notification.getAsJsonObject());
        }
        for (JsonElement comment : seed.getAsJsonArray("comments")) {
            JsonObject c = comment.getAsJsonObject();
            c.addProperty("_received", parseTime(c.get("updated_at").getAsString()));
            comments.add(c);
        }
        for (JsonElement remark : seed.getAsJsonArray("remarks")) {
            JsonObject r = remark.getAsJsonObject();
            remarks.put(r.remove("quote_id").getAsInt(), r);
        }
        deliverablesAgent = seed.getAsJsonArray("deliverables_agent");
        deliverablesTraveler = seed.getAsJsonArray("deliverables_traveler");
        currencies = seed.getAsJsonArray("currencies");
        for (JsonElement invoice : seed.getAsJsonArray("invoices")) {
            JsonObject i = invoice.getAsJsonObject();
            invoices.put(i.get("id").getAsInt(), i);
            computeInvoice(i);
        }
        for (Map.Entry<String, JsonElement> file : seed.getAsJsonObject("files").entrySet()) {
            JsonObject f = file.getValue().getAsJsonObject();
            objects.put("/" + file.getKey(), Base64.getDecoder().decode(f.get("base64").getAsString()));
            objectTypes.put("/" + file.getKey(), f.get("content_type").getAsString());
        }
    }

    // ---- dispatch ----

    private synchronized MockResponse dispatch(RecordedRequest request) {
        try {
            return handle(request);
        } catch (RuntimeException e) {
            return error(400, "Bad request: " + e);
        }
    }

    private MockResponse handle(RecordedRequest request) {
        String method = request.getMethod();
        HttpUrl requestUrl = request.getRequestUrl();
        String path = requestUrl.encodedPath();
        Matcher m;

        if (method.equals("POST") && path.equals("/users/sign_in")) {
            return signIn(body(request));
        }
        if (!isApiPath(path)) {
            return object(method, path, request);
        }
        if (!hasSession(request)) {
            return error(401, "You need to sign in or sign up before continuing.");
        }
        if (method.equals("GET") && path.equals("/notifications")) {
            return notifications(intParam(requestUrl, "offset", 1), intParam(requestUrl, "limit", 50));
        }
        if (method.equals("GET") && (m = match("/requested_trips/(\\d+)", path)) != null) {
            return requestedTrip(Integer.parseInt(m.group(1)));
        }
        if (method.equals("GET") && (m = match("/quotes/(\\d+)/itinerary", path)) != null) {
            JsonObject days = itineraries.get(Integer.parseInt(m.group(1)));
            return days == null ? error(404, "Quote not found") : json(days);
        }
        if ((m = match("/requested_trips/(\\d+)/quotes/(\\d+)/comments", path)) != null) {
            int tripId = Integer.parseInt(m.group(1));
            int quoteId = Integer.parseInt(m.group(2));
            if (quote(tripId, quoteId) == null) {
                return error(404, "Quote not found");
            }
            return method.equals("GET") ? getComments(quoteId, requestUrl.queryParameter("timestamp"))
                    : postComments(tripId, quoteId, JsonParser.parseString(body(request)).getAsJsonArray());
        }
        if (method.equals("GET") && (m = match("/quotes/(\\d+)/remarks", path)) != null) {
            return getRemarks(Integer.parseInt(m.group(1)));
        }
        if (method.equals("POST") && (m = match("/requested_trips/(\\d+)/quotes/(\\d+)/remarks", path)) != null) {
            return postRemark(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), bodyObject(request));
        }
        if (method.equals("GET") && (m = match("/quotes/(\\d+)/invoice_info", path)) != null) {
            return invoiceInfo(Integer.parseInt(m.group(1)), requestUrl.queryParameter("invoice_id"));
        }
        if (method.equals("POST") && path.equals("/invoices/calculate")) {
            return json(calculate(bodyObject(request)));
        }
        if (method.equals("POST") && path.equals("/invoices")) {
            return saveInvoice(bodyObject(request).getAsJsonObject("invoice"), false);
        }
        if (method.equals("PUT") && path.equals("/invoices")) {
            return saveInvoice(bodyObject(request).getAsJsonObject("invoice"), true);
        }
        if (method.equals("GET") && (m = match("/invoices/(\\d+)", path)) != null) {
            JsonObject invoice = invoices.get(Integer.parseInt(m.group(1)));
            return invoice == null ? error(404, "Invoice not found") : json(invoiceDetail(invoice));
        }
        if (method.equals("POST") && (m = match("/invoices/(\\d+)/send", path)) != null) {
            JsonObject invoice = invoices.get(Integer.parseInt(m.group(1)));
            if (invoice == null) {
                return error(404, "Invoice not found");
            }
            invoice.addProperty("sent", true);
            return success();
        }
        if (method.equals("GET") && path.equals("/currencies")) {
            return json(currencies);
        }
        return error(404, "No route for " + method + " " + path);
    }

    private static boolean isApiPath(String path) {
        return path.equals("/notifications") || path.equals("/currencies") || path.startsWith("/requested_trips/")
                || path.startsWith("/quotes/") || path.equals("/invoices") || path.startsWith("/invoices/");
    }

    private boolean hasSession(RecordedRequest request) {
        String cookie = request.getHeader("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.contains(pair[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- sign-in ----

    private MockResponse signIn(String body) {
        JsonObject user = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("user");
        if (user == null || !agent.get("email").getAsString().equalsIgnoreCase(string(user, "email"))
                || !agent.get("password").getAsString().equals(string(user, "password"))) {
            return error(401, "Invalid email or password.");
        }
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        JsonObject loggedIn = agent.deepCopy();
        loggedIn.remove("password");
        loggedIn.remove("agent_commision");
        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        response.add("user", loggedIn);
        return json(response).addHeader("Set-Cookie", SESSION_COOKIE + "=" + session + "; path=/; HttpOnly");
    }

    // ---- notifications: offset is 1-based, as HomeActivity pages them (1, 51, 101, ...) ----

    private MockResponse notifications(int offset, int limit) {
        JsonArray data = new JsonArray();
        for (int i = Math.max(offset, 1) - 1; i < notifications.size() && data.size() < limit; i++) {
            data.add(notifications.get(i));
        }
        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        response.add("data", data);
        return json(response);
    }

    // ---- trips ----

    private MockResponse requestedTrip(int tripId) {
        JsonObject trip = trips.get(tripId);
        if (trip == null) {
            return error(404, "Trip not found");
        }
        JsonObject response = trip.deepCopy();
        JsonObject traveller = travellers.get(trip.get("user_id").getAsInt());
        for (JsonElement element : response.getAsJsonArray("quotes")) {
            JsonObject quote = element.getAsJsonObject();
            if (traveller != null) {
                quote.add("user", userJson(traveller));
            }
            JsonObject invoice = invoiceOfQuote(quote.get("id").getAsInt());
            if (invoice != null) {
                quote.add("invoice", invoiceDetail(invoice).get("invoice"));
            }
        }
        return json(response);
    }

    private JsonObject quote(int tripId, int quoteId) {
        JsonObject trip = trips.get(tripId);
        if (trip != null) {
            for (JsonElement quote : trip.getAsJsonArray("quotes")) {
                if (quote.getAsJsonObject().get("id").getAsInt() == quoteId) {
                    return quote.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject tripOfQuote(int quoteId) {
        for (JsonObject trip : trips.values()) {
            if (quote(trip.get("id").getAsInt(), quoteId) != null) {
                return trip;
            }
        }
        return null;
    }

    /** A traveller record (push user_info keys) in the keys of the app's model.User */
    private static JsonObject userJson(JsonObject traveller) {
        JsonObject user = new JsonObject();
        user.add("id", traveller.get("user_id"));
        user.add("email", traveller.get("email_id"));
        user.add("first_name", traveller.get("first_name"));
        user.add("last_name", traveller.get("last_name"));
        user.add("phone_no", traveller.get("phone_no"));
        user.add("pic", traveller.get("pic"));
        return user;
    }

    // ---- comments: a GET answers those received after its timestamp, plus the new timestamp ----

    private MockResponse getComments(int quoteId, String timestamp) {
        long since = timestamp == null || timestamp.isEmpty() ? 0 : parseTime(timestamp);
        long now = tick();
        JsonArray result = new JsonArray();
        for (JsonObject comment : comments) {
            if (comment.get("commentable_id").getAsInt() == quoteId && comment.get("_received").getAsLong() > since) {
                JsonObject c = comment.deepCopy();
                c.remove("_received");
                result.add(c);
            }
        }
        JsonObject response = new JsonObject();
        response.add("comments", result);
        response.addProperty("timestamp", formatTime(now));
        return json(response);
    }

    private MockResponse postComments(int tripId, int quoteId, JsonArray posted) {
        JsonArray result = new JsonArray();
        for (JsonElement element : posted) {
            JsonObject sent = element.getAsJsonObject();
            JsonObject comment = new JsonObject();
            for (String key : COMMENT_KEYS) {
                if (sent.has(key)) {
                    comment.add(key, sent.get(key));
                }
            }
            JsonArray attachments = new JsonArray();
            if (sent.has("attachments_attributes")) {
                for (JsonElement attachment : sent.getAsJsonArray("attachments_attributes")) {
                    JsonObject a = attachment.getAsJsonObject().deepCopy();
                    a.remove("local_url");
                    attachments.add(a);
                }
            }
            long received = tick();
            int agentId = agent.get("id").getAsInt();
            comment.addProperty("id", String.valueOf(nextId++));
            comment.addProperty("trip_id", tripId);
            comment.addProperty("commentable_id", quoteId);
            comment.addProperty("commentable_type", "Quote");
            comment.addProperty("userId", agentId);
            comment.addProperty("user_id", agentId);
            comment.add("email", agent.get("email"));
            comment.addProperty("userName", agent.get("first_name").getAsString() + " " + agent.get("last_name").getAsString());
            comment.add("user_image_path", agent.get("pic"));
            comment.addProperty("role", "agent");
            if (string(comment, "created_at") == null || string(comment, "created_at").isEmpty()) {
                comment.addProperty("created_at", formatTime(received));
            }
            comment.addProperty("updated_at", formatTime(received));
            comment.add("attachments_attributes", attachments);
            comment.addProperty("_received", received);
            comments.add(comment);
            JsonObject answer = comment.deepCopy();
            answer.remove("_received");
            result.add(answer);
        }
        return json(result);
    }

    // ---- remarks ----

    private MockResponse getRemarks(int quoteId) {
        if (tripOfQuote(quoteId) == null) {
            return error(404, "Quote not found");
        }
        JsonObject remark = remarks.get(quoteId);
        return json(remark != null ? remark : emptyRemarks());
    }

    private static JsonObject emptyRemarks() {
        JsonObject remark = new JsonObject();
        remark.add("admin_remarks", new JsonArray());
        remark.add("agent_remarks", new JsonArray());
        return remark;
    }

    private MockResponse postRemark(int tripId, int quoteId, JsonObject data) {
        if (quote(tripId, quoteId) == null) {
            return error(404, "Quote not found");
        }
        JsonObject remark = remarks.get(quoteId);
        if (remark == null) {
            remark = emptyRemarks();
            remarks.put(quoteId, remark);
        }
        String text = string(data, "agent_remark");
        if (text != null && !text.isEmpty()) {
            JsonObject agentRemark = new JsonObject();
            agentRemark.addProperty("id", nextId++);
            agentRemark.addProperty("remark", text);
            agentRemark.addProperty("time_stamp", format(REMARK_TIME_FORMAT, TimeZone.getDefault(), tick()));
            // newest first, as the screen shows them
            JsonArray agentRemarks = new JsonArray();
            agentRemarks.add(agentRemark);
            agentRemarks.addAll(remark.getAsJsonArray("agent_remarks"));
            remark.add("agent_remarks", agentRemarks);
        }
        if (data.has("remark") && data.get("remark").isJsonObject()) {
            String status = string(data.getAsJsonObject("remark"), "followup_status");
            if (status != null) {
                remark.addProperty("agent_complete_status", status);
            }
        }
        if ("on".equals(string(data, "created_reminder")) && data.has("task_scheduler")) {
            String runAt = string(data.getAsJsonObject("task_scheduler"), "run_at");
            try {
                SimpleDateFormat in = new SimpleDateFormat(RUN_AT_FORMAT, Locale.ENGLISH);
                remark.addProperty("agent_reminder_date",
                        format(REMARK_TIME_FORMAT, TimeZone.getDefault(), in.parse(runAt).getTime()));
            } catch (ParseException | NullPointerException e) {
                return error(422, "Invalid reminder time " + runAt);
            }
        }
        return success();
    }

    // ---- invoices ----

    private JsonObject invoiceOfQuote(int quoteId) {
        for (JsonObject invoice : invoices.values()) {
            if (invoice.get("quote_id").getAsString().equals(String.valueOf(quoteId))) {
                return invoice;
            }
        }
        return null;
    }

    private MockResponse invoiceInfo(int quoteId, String invoiceId) {
        JsonObject trip = tripOfQuote(quoteId);
        if (trip == null) {
            return error(404, "Quote not found");
        }
        JsonObject info;
        if (invoiceId != null && !invoiceId.isEmpty()) {
            JsonObject stored = invoices.get(Integer.parseInt(invoiceId));
            if (stored == null) {
                return error(404, "Invoice not found");
            }
            info = stored.deepCopy();
            info.remove("sent");
            info.remove("invoice_number");
        } else {
            JsonObject traveller = travellers.get(trip.get("user_id").getAsInt());
            info = new JsonObject();
            info.addProperty("quote_id", String.valueOf(quoteId));
            info.add("agent_id", agent.get("id"));
            info.add("requested_trip_id", trip.get("id"));
            info.addProperty("traveller_fullname", traveller.get("first_name").getAsString() + " "
                    + traveller.get("last_name").getAsString());
            info.add("traveller_phone_no", traveller.get("phone_no"));
            info.add("email", traveller.get("email_id"));
            info.add("phone_no", agent.get("phone_no"));
            info.addProperty("address", "");
            info.addProperty("trip_details", trip.get("to_loc").getAsString() + ", " + trip.get("trip_days").getAsInt() + " days");
            info.add("payments_attributes", new JsonArray());
            info.add("invoices_deliverables_attributes", new JsonArray());
        }
        JsonObject response = new JsonObject();
        response.add("invoice", info);
        response.addProperty("agent_commision", info.has("agent_commision")
                ? info.get("agent_commision").getAsFloat() : agent.get("agent_commision").getAsFloat());
        response.addProperty("selectPayment", info.getAsJsonArray("payments_attributes").size());
        response.add("deliverables_agent", deliverablesAgent);
        response.add("deliverables_traveler", deliverablesTraveler);
        return json(response);
    }

    /**
     * The amounts of an invoice: the traveller pays the sum of the installments less discount_traveller; the
     * land package is that sum less flights and visa; the portal's commission is agent_commission_charged
     * percent of the land package (less discount_traveller) reduced by discount; the agent gets the rest.
     */
    private JsonObject calculate(JsonObject inputs) {
        float total = 0;
        String currency = "Rupee";
        JsonArray payments = inputs.has("payments_attributes") ? inputs.getAsJsonArray("payments_attributes") : new JsonArray();
        for (JsonElement element : payments) {
            JsonObject payment = element.getAsJsonObject();
            if (!(payment.has("_destroy") && payment.get("_destroy").getAsBoolean())) {
                total += number(payment, "from_traveler");
                if (string(payment, "traveler_currency") != null) {
                    currency = string(payment, "traveler_currency");
                }
            }
        }
        float rate = number(inputs, "agent_commission_charged");
        if (rate <= 0) {
            rate = agent.get("agent_commision").getAsFloat();
        }
        float discountTraveller = number(inputs, "discount_traveller");
        float landPackage = total - number(inputs, "flight_amount") - number(inputs, "visa_cost");
        float net = landPackage - discountTraveller;
        float commission = Math.max(0, round2(net * rate / 100) - number(inputs, "discount"));
        JsonObject response = new JsonObject();
        response.addProperty("agent_commission_charged", rate);
        response.addProperty("currency", currency);
        response.addProperty("commision_amount", round2(commission));
        response.addProperty("amount_payable_to_you", round2(total - discountTraveller - commission));
        response.addProperty("net_amount", Math.round(net));
        response.addProperty("land_package_cost", Math.round(landPackage));
        return response;
    }

    /** Stores the computed ttcommission and agent_earning on an invoice */
    private void computeInvoice(JsonObject invoice) {
        JsonObject inputs = invoice.deepCopy();
        inputs.add("agent_commission_charged", invoice.get("agent_commision"));
        JsonObject amounts = calculate(inputs);
        invoice.add("agent_commision", amounts.get("agent_commission_charged"));
        invoice.add("ttcommission", amounts.get("commision_amount"));
        invoice.add("agent_earning", amounts.get("amount_payable_to_you"));
    }

    private MockResponse saveInvoice(JsonObject info, boolean edit) {
        if (info == null || string(info, "quote_id") == null || tripOfQuote(Integer.parseInt(string(info, "quote_id"))) == null) {
            return error(422, "Unknown quote");
        }
        JsonObject invoice;
        if (edit) {
            invoice = string(info, "id") == null ? null : invoices.get(Integer.parseInt(string(info, "id")));
            if (invoice == null) {
                return error(404, "Invoice not found");
            }
        } else {
            if (invoiceOfQuote(Integer.parseInt(string(info, "quote_id"))) != null) {
                return error(422, "The quote already has an invoice");
            }
            invoice = new JsonObject();
            int id = nextId++;
            invoice.addProperty("id", String.valueOf(id));
            invoice.addProperty("invoice_number", "INV-" + id);
            invoice.addProperty("sent", false);
            invoices.put(id, invoice);
        }
        for (Map.Entry<String, JsonElement> field : info.entrySet()) {
            if (!field.getKey().equals("id") && !field.getKey().equals("payments_attributes")
                    && !field.getKey().equals("invoices_deliverables_attributes")) {
                invoice.add(field.getKey(), field.getValue());
            }
        }
        invoice.add("payments_attributes", merge(invoice.getAsJsonArray("payments_attributes"), info.getAsJsonArray("payments_attributes")));
        invoice.add("invoices_deliverables_attributes", merge(invoice.getAsJsonArray("invoices_deliverables_attributes"),
                info.getAsJsonArray("invoices_deliverables_attributes")));
        if (!invoice.has("agent_commision")) {
            invoice.add("agent_commision", agent.get("agent_commision"));
        }
        invoice.addProperty("updated_at", formatTime(tick()));
        computeInvoice(invoice);
        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        response.add("invoice_id", invoice.get("id"));
        return json(response);
    }

    /** Rails nested attributes: rows with an id update, rows with _destroy go, rows without an id are added */
    private JsonArray merge(JsonArray stored, JsonArray changes) {
        JsonArray result = stored == null ? new JsonArray() : stored.deepCopy();
        if (changes == null) {
            return result;
        }
        for (JsonElement element : changes) {
            JsonObject change = element.getAsJsonObject();
            String id = string(change, "id");
            boolean destroy = change.has("_destroy") && change.get("_destroy").getAsBoolean();
            JsonObject existing = null;
            for (JsonElement row : result) {
                if (id != null && id.equals(string(row.getAsJsonObject(), "id"))) {
                    existing = row.getAsJsonObject();
                }
            }
            if (existing != null && destroy) {
                result.remove(existing);
            } else if (existing != null) {
                for (Map.Entry<String, JsonElement> field : change.entrySet()) {
                    existing.add(field.getKey(), field.getValue());
                }
            } else if (!destroy) {
                JsonObject row = change.deepCopy();
                row.addProperty("id", String.valueOf(nextId++));
                row.remove("_destroy");
                result.add(row);
            }
        }
        return result;
    }

    /** A stored invoice in the shape of the app's InvoiceDetail */
    private JsonObject invoiceDetail(JsonObject stored) {
        int id = stored.get("id").getAsInt();
        JsonObject trip = trips.get(stored.get("requested_trip_id").getAsInt());
        JsonObject invoice = new JsonObject();
        invoice.addProperty("id", id);
        invoice.addProperty("invoice_id", stored.has("invoice_number") ? stored.get("invoice_number").getAsString() : "INV-" + id);
        invoice.addProperty("quote_id", Integer.parseInt(stored.get("quote_id").getAsString()));
        invoice.add("requested_trip_id", stored.get("requested_trip_id"));
        invoice.add("updated_at", stored.get("updated_at"));
        for (String key : new String[]{"address", "email", "phone_no", "toc", "traveller_fullname", "traveller_phone_no",
                "discount_traveller", "flight_amount", "visa_cost", "ttcommission", "voucher_days"}) {
            if (stored.has(key)) {
                invoice.add(key, stored.get(key));
            }
        }
        if (trip != null) {
            invoice.add("child_count", trip.get("child"));
            invoice.add("adult_count", trip.get("adult"));
            invoice.add("destination_name", trip.get("to_loc"));
            invoice.add("currency", trip.get("currency"));
        }
        float total = 0;
        for (JsonElement element : stored.getAsJsonArray("payments_attributes")) {
            total += number(element.getAsJsonObject(), "from_traveler");
        }
        float agentShare = total == 0 ? 0 : stored.get("agent_earning").getAsFloat() / total;
        JsonArray payments = new JsonArray();
        JsonObject next = null;
        for (JsonElement element : stored.getAsJsonArray("payments_attributes")) {
            JsonObject attribute = element.getAsJsonObject();
            boolean received = "Received".equalsIgnoreCase(string(attribute, "status"));
            float fromTraveler = number(attribute, "from_traveler");
            JsonObject payment = new JsonObject();
            payment.addProperty("id", Integer.parseInt(attribute.get("id").getAsString()));
            payment.addProperty("invoice_id", id);
            payment.add("traveler_currency", attribute.get("traveler_currency"));
            payment.add("agent_currency", attribute.get("traveler_currency"));
            payment.addProperty("from_traveler", fromTraveler);
            payment.addProperty("from_traveler_actual", received ? fromTraveler : 0);
            payment.addProperty("to_agent", round2(fromTraveler * agentShare));
            payment.addProperty("to_agent_actual", received ? round2(fromTraveler * agentShare) : 0);
            payment.add("method", attribute.get("method"));
            payment.add("scheduled_date", attribute.get("scheduled_date"));
            payment.add("status", attribute.get("status"));
            payment.add("user_id", attribute.get("user_id"));
            payments.add(payment);
            if (next == null && !received) {
                next = new JsonObject();
                next.add("id", payment.get("id"));
            }
        }
        invoice.add("payments", payments);
        invoice.addProperty("total_payment_from_traveler", total);
        JsonArray agentDeliverables = new JsonArray();
        JsonArray travelerDeliverables = new JsonArray();
        for (JsonElement element : stored.getAsJsonArray("invoices_deliverables_attributes")) {
            int deliverableId = element.getAsJsonObject().get("deliverable_id").getAsInt();
            (contains(deliverablesAgent, deliverableId) ? agentDeliverables : travelerDeliverables).add(element);
        }
        invoice.add("agent_deliverables", agentDeliverables);
        invoice.add("traveler_deliverables", travelerDeliverables);
        JsonObject detail = new JsonObject();
        detail.add("invoice", invoice);
        if (next != null) {
            detail.add("payment_next", next);
        }
        return detail;
    }

    private static boolean contains(JsonArray deliverables, int deliverableId) {
        for (JsonElement deliverable : deliverables) {
            if (deliverable.getAsJsonObject().get("deliverable_id").getAsInt() == deliverableId) {
                return true;
            }
        }
        return false;
    }

    // ---- path-style objects (S3 PUT/GET, pictures) ----

    private MockResponse object(String method, String path, RecordedRequest request) {
        // A PUT is stored without checking the Authorization header, and the x-amz-content-sha256
        // value is never compared with the body. S3 instead verifies the SigV4 signature and that
        // payload hash of a signed request, and rejects a mismatch.
        if (method.equals("PUT")) {
            byte[] data = request.getBody().readByteArray();
            String sha = request.getHeader("x-amz-content-sha256");
            if (sha != null && sha.startsWith("STREAMING-")) {
                data = decodeAwsChunked(data);
            }
            objects.put(path, data);
            String type = request.getHeader("Content-Type");
            objectTypes.put(path, type == null ? "application/octet-stream" : type);
            // The canned ACL is only recorded, for objectAcl(). The GET branch below serves an
            // object whatever ACL it was put with, whereas S3 refuses an unauthenticated read of a
            // private object.
            objectAcls.put(path, request.getHeader("x-amz-acl"));
            return new MockResponse().setResponseCode(200).addHeader("ETag", "\"" + okio.ByteString.of(data).md5().hex() + "\"");
        }
        if (method.equals("GET")) {
            byte[] data = objects.get(path);
            if (data == null) {
                // A missing key answers 404 with the JSON error body of error(). S3 answers with
                // an XML error body whose code is NoSuchKey.
                return error(404, "No such object " + path);
            }
            return new MockResponse().setResponseCode(200).addHeader("Content-Type", objectTypes.get(path))
                    .setBody(new Buffer().write(data));
        }
        // HEAD, DELETE and every other method end here with 405, although S3 supports HEAD and
        // DELETE on objects.
        return error(405, "Method not allowed");
    }

    /** Strips the chunk headers ("size;chunk-signature=..\r\n" .. "\r\n") of an aws-chunked body */
    private static byte[] decodeAwsChunked(byte[] data) {
        Buffer out = new Buffer();
        int pos = 0;
        while (pos < data.length) {
            int lineEnd = pos;
            while (lineEnd + 1 < data.length && !(data[lineEnd] == '\r' && data[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(data, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            // Only the hex size before ';' is used. The chunk-signature after it is discarded
            // unverified, whereas S3 checks each chunk's signature, chained from the previous one,
            // and fails the upload on a mismatch.
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(data, lineEnd + 2, size);
            pos = lineEnd + 2 + size + 2;
        }
        return out.readByteArray();
    }

    // ---- helpers ----

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static int intParam(HttpUrl url, String name, int fallback) {
        String value = url.queryParameter(name);
        return value == null ? fallback : Integer.parseInt(value);
    }

    private static String body(RecordedRequest request) {
        return request.getBody().readUtf8();
    }

    private static JsonObject bodyObject(RecordedRequest request) {
        return JsonParser.parseString(body(request)).getAsJsonObject();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static float number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsFloat();
    }

    private static float round2(float value) {
        return Math.round(value * 100) / 100f;
    }

    /** A strictly increasing clock, so a timestamp handed out never equals a later receipt time */
    private long tick() {
        lastTick = Math.max(System.currentTimeMillis(), lastTick + 1);
        return lastTick;
    }

    private static String formatTime(long millis) {
        return format(GMT_FORMAT, TimeZone.getTimeZone("UTC"), millis);
    }

    private static String format(String pattern, TimeZone zone, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(zone);
        return format.format(new Date(millis));
    }

    private static long parseTime(String text) {
        for (String pattern : TIMESTAMP_FORMATS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(text).getTime();
            } catch (ParseException ignored) {
            }
        }
        throw new IllegalArgumentException("Unparseable timestamp " + text);
    }

    private MockResponse json(JsonElement body) {
        return new MockResponse().setResponseCode(200).addHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(body));
    }

    private MockResponse success() {
        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        return json(response);
    }

    private MockResponse error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("error", message);
        body.addProperty("statusCode", code);
        return json(body).setResponseCode(code);
    }
}
