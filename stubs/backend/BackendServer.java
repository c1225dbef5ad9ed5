// Stand-in for the app's backend, which can't be had here: a small working HTTPS server (JDK TLS
// sockets + Gson) that serves every endpoint the app calls, from its own data file
// (stubs/backend-data.json). Not the real service. Tests and the start command run it in-process;
// `main` runs it alone. It writes HTTP/1.1 itself because the JDK's HttpsServer re-cases header
// names ("Set-cookie"), and the app looks its session cookie up as "Set-Cookie".
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    public static final String SESSION_COOKIE = "R4ESESSION";
    private static final String KEY_STORE_PASSWORD = "changeit";
    private static final long TOKEN_LIFETIME_MS = 15 * 60 * 1000L;
    private static final long REPEAT_REQUEST_MS = 3L * 24 * 60 * 60 * 1000;
    private static final Pattern E164 = Pattern.compile("\\+[1-9]\\d{7,14}");
    private static final Pattern TENANT_PATH = Pattern.compile("/api/tenants/(\\d+)(/.*)?");

    private static BackendServer running;

    private final ServerSocket serverSocket;
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "backend");
        thread.setDaemon(true);
        return thread;
    });
    private final Path dataFile;
    private final Path outbox;
    private final Path uploads;
    private final byte[] uploadSecret = new byte[32];
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private JsonObject data;
    private final List<JsonObject> reviewRequests = new ArrayList<>();
    private final List<JsonObject> posts = new ArrayList<>();
    /** "METHOD path" of every request, in order */
    private final List<String> requestLog = new ArrayList<>();
    /** sign-in token -> {email, tenantId, expires} */
    private final Map<String, JsonObject> signInTokens = new ConcurrentHashMap<>();
    /** one-time ticket given with each account by token-login and login2 -> {userId, tenantId} */
    private final Map<String, JsonObject> tickets = new ConcurrentHashMap<>();
    /** session cookie value -> {userId, tenantId} */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();

    public BackendServer(int port, Path dataFile, Path workDir, Path keyStore) throws Exception {
        this.dataFile = dataFile;
        this.outbox = workDir.resolve("outbox.txt");
        this.uploads = workDir.resolve("uploads");
        Files.createDirectories(uploads);
        random.nextBytes(uploadSecret);
        reset();

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            store.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, KEY_STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        serverSocket = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        workers.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    workers.execute(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /**
     * Starts the server of this working directory on 127.0.0.1:443 once; later calls return it.
     */
    public static synchronized BackendServer start() throws Exception {
        if (running == null) {
            running = new BackendServer(443, Paths.get("stubs/backend-data.json"), Paths.get("target/backend"),
                    Paths.get("stubs/server.p12"));
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        BackendServer backend = new BackendServer(port, Paths.get("stubs/backend-data.json"),
                Paths.get("target/backend"), Paths.get("stubs/server.p12"));
        System.out.println("Backend listening on https://127.0.0.1:" + port);
        System.out.println("Sign-in links are written to " + backend.outbox.toAbsolutePath());
    }

    /**
     * Reloads the data file and forgets everything since: tokens, sessions, new requests, posts,
     * uploads and the outbox.
     */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        reviewRequests.clear();
        for (JsonElement element : data.getAsJsonArray("reviewRequests")) {
            JsonObject request = element.getAsJsonObject().deepCopy();
            YearMonth month = YearMonth.now().minusMonths(request.get("monthsAgo").getAsInt());
            request.addProperty("sentAt", month.atDay(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            reviewRequests.add(request);
        }
        posts.clear();
        requestLog.clear();
        signInTokens.clear();
        tickets.clear();
        sessions.clear();
        Files.write(outbox, new byte[0]);
        try (java.util.stream.Stream<Path> stored = Files.list(uploads)) {
            for (Path upload : (Iterable<Path>) stored::iterator) {
                Files.delete(upload);
            }
        }
    }

    public Path getOutbox() {
        return outbox;
    }

    public synchronized List<JsonObject> getPosts() {
        return new ArrayList<>(posts);
    }

    public synchronized List<JsonObject> getReviewRequests() {
        return new ArrayList<>(reviewRequests);
    }

    /**
     * Each request received, as its method, a space, the host it was sent to and the path.
     */
    public synchronized List<String> getRequestLog() {
        return new ArrayList<>(requestLog);
    }

    public Path getUploads() {
        return uploads;
    }

    // ---------------------------------------------------------------- dispatch

    private static class Reply {
        final int status;
        final String body;
        final String contentType;
        final String cookie;

        Reply(int status, String body, String contentType, String cookie) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
            this.cookie = cookie;
        }

        static Reply json(int status, Object body) {
            // Nulls are written: the app reads keys such as "ravg" that may be null.
            return new Reply(status, body == null ? "" : new GsonBuilder().serializeNulls().create().toJson(body),
                    "application/json", null);
        }
    }

    /**
     * One request a connection: the request line, headers and a Content-Length body in, the reply
     * out, then the connection closes.
     */
    private void serve(Socket socket) {
        try (Socket connection = socket) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Request request = new Request();
            request.method = requestLine[0];
            request.uri = URI.create(requestLine[1]);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                request.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            String length = request.headers.get("Content-Length");
            request.body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
            Reply reply;
            try {
                reply = route(request);
            } catch (RuntimeException e) {
                reply = Reply.json(400, error(400, String.valueOf(e.getMessage())));
            }
            byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status))
                    .append("\r\nContent-Type: ").append(reply.contentType)
                    .append("\r\nContent-Length: ").append(body.length)
                    .append("\r\nConnection: close\r\n");
            if (reply.cookie != null) {
                head.append("Set-Cookie: ").append(reply.cookie).append("\r\n");
            }
            OutputStream out = connection.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // The client went away or sent no HTTP; nothing to answer.
        }
    }

    private static class Request {
        String method;
        URI uri;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("Connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 500: return "Internal Server Error";
            default: return "Bad Request";
        }
    }

    private synchronized Reply route(Request request) {
        String method = request.method;
        String path = request.uri.getPath();
        byte[] body = request.body;
        Map<String, String> query = query(request.uri.getRawQuery());
        String host = request.headers.getOrDefault("Host", "").replaceFirst(":\\d+$", "");
        requestLog.add(method + " " + host + path);

        if (method.equals("POST") && path.startsWith("/upload/")) {
            return upload(request, host);
        }
        if (path.startsWith("/api/auth/")) {
            JsonObject json = parseObject(body);
            switch (method + " " + path) {
                case "PUT /api/auth/send-auth-email":
                    return sendAuthEmail(host, json);
                case "POST /api/auth/token-login":
                    return tokenLogin(json);
                case "POST /api/auth/login2":
                    return login2(json);
                case "POST /api/auth/authenticate":
                    return authenticate(json);
                default:
                    return Reply.json(404, null);
            }
        }
        Matcher matcher = TENANT_PATH.matcher(path);
        if (!matcher.matches()) {
            return Reply.json(404, null);
        }
        int tenantId = Integer.parseInt(matcher.group(1));
        JsonObject session = session(request.headers.get("Cookie"));
        if (session == null || session.get("tenantId").getAsInt() != tenantId) {
            // A plain message, without the error detail that refusals carry.
            return Reply.json(401, JsonParser.parseString("{\"message\":\"Session expired\"}"));
        }
        JsonObject tenant = tenant(tenantId);
        JsonObject user = userById(session.get("userId").getAsInt());
        String rest = matcher.group(2) == null ? "" : matcher.group(2);
        switch (method + " " + rest) {
            case "GET ":
                return Reply.json(200, publicTenant(tenant));
            case "GET /r4e-locations":
                return locations(tenant, query.get("search"));
            case "GET /request-metrics":
                return requestMetrics(tenantId, JsonParser.parseString(query.get("args")).getAsJsonObject());
            case "PUT /requests/send":
                return sendRequest(tenantId, user, parseObject(body));
            case "POST /filter-by-access-2":
                JsonObject access = new JsonObject();
                access.add("socialLocationMetaData", tenant.get("socialLocations"));
                return Reply.json(200, access);
            case "POST /core/s3meta":
                return s3meta(host);
            case "POST /scheduled-location-posts":
                return storePost(tenantId, user, parseObject(body));
            default:
                return Reply.json(404, null);
        }
    }

    // ---------------------------------------------------------------- sign-in

    private Reply sendAuthEmail(String host, JsonObject body) {
        JsonObject user = userByEmail(str(body, "email"));
        if (user == null || !host.equals(user.get("region").getAsString() + ".service.example")) {
            return Reply.json(401, null);
        }
        String token = newSecret();
        int tenantId = user.getAsJsonArray("tenants").get(0).getAsInt();
        JsonObject entry = new JsonObject();
        entry.addProperty("email", user.get("email").getAsString());
        entry.addProperty("expires", System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        signInTokens.put(token, entry);
        String link = "https://" + host + "/login?token=" + token + "&tenantId=" + tenantId;
        try {
            Files.write(outbox, (user.get("email").getAsString() + " " + link + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.APPEND);
        } catch (IOException e) {
            return Reply.json(500, null);
        }
        return Reply.json(200, null);
    }

    private Reply tokenLogin(JsonObject body) {
        JsonObject entry = signInTokens.remove(str(body, "token"));
        if (entry == null || entry.get("expires").getAsLong() < System.currentTimeMillis()) {
            return Reply.json(401, null);
        }
        return accounts(userByEmail(entry.get("email").getAsString()));
    }

    private Reply login2(JsonObject body) {
        JsonObject user = userByEmail(str(body, "email"));
        if (user == null || !user.get("password").getAsString().equals(str(body, "password"))) {
            return Reply.json(401, null);
        }
        return accounts(user);
    }

    /**
     * The user's accounts, one a tenant, each with a one-time ticket that authenticate asks for.
     */
    private Reply accounts(JsonObject user) {
        JsonArray accounts = new JsonArray();
        for (JsonElement tenantId : user.getAsJsonArray("tenants")) {
            String ticket = newSecret();
            JsonObject owner = new JsonObject();
            owner.addProperty("userId", user.get("id").getAsInt());
            owner.addProperty("tenantId", tenantId.getAsInt());
            tickets.put(ticket, owner);

            JsonObject account = new JsonObject();
            account.addProperty("id", user.get("id").getAsInt());
            account.addProperty("email", user.get("email").getAsString());
            account.addProperty("firstName", user.get("firstName").getAsString());
            account.addProperty("lastName", user.get("lastName").getAsString());
            account.addProperty("displayName", name(user));
            account.addProperty("active", true);
            account.addProperty("tenantID", tenantId.getAsInt());
            account.addProperty("persistentToken", ticket);
            account.add("tenant", publicTenant(tenant(tenantId.getAsInt())));
            accounts.add(account);
        }
        return Reply.json(200, accounts);
    }

    private Reply authenticate(JsonObject body) {
        JsonObject account = body.has("user") ? body.getAsJsonObject("user") : new JsonObject();
        JsonObject owner = tickets.remove(str(account, "persistentToken"));
        if (owner == null || owner.get("userId").getAsInt() != account.get("id").getAsInt()
                || owner.get("tenantId").getAsInt() != account.get("tenantID").getAsInt()) {
            return Reply.json(401, null);
        }
        JsonObject user = userById(owner.get("userId").getAsInt());
        String sessionId = newSecret();
        sessions.put(sessionId, owner);

        JsonObject sessionUser = new JsonObject();
        sessionUser.addProperty("id", user.get("id").getAsInt());
        sessionUser.addProperty("email", user.get("email").getAsString());
        sessionUser.addProperty("name", name(user));
        sessionUser.addProperty("tenantID", owner.get("tenantId").getAsInt());
        JsonObject response = new JsonObject();
        response.add("user", sessionUser);
        response.add("actions", user.get("actions"));
        response.add("tenant", publicTenant(tenant(owner.get("tenantId").getAsInt())));
        response.add("defaultCountry", user.get("defaultCountry"));
        return new Reply(200, gson.toJson(response), "application/json", SESSION_COOKIE + "=" + sessionId + "; Path=/");
    }

    private JsonObject session(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        for (String cookie : cookieHeader.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
                return sessions.get(pair[1].replace("\"", ""));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- tenant data

    private Reply locations(JsonObject tenant, String search) {
        JsonArray all = tenant.getAsJsonArray("locations");
        int start = 0;
        int count = all.size();
        JsonElement request = search == null ? JsonNull.INSTANCE : JsonParser.parseString(search);
        if (request.isJsonObject() && request.getAsJsonObject().has("page")) {
            JsonObject page = request.getAsJsonObject().getAsJsonObject("page");
            start = page.has("start") ? page.get("start").getAsInt() : 0;
            count = page.has("count") ? page.get("count").getAsInt() : count;
        }
        JsonArray slice = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + count); i++) {
            slice.add(all.get(i));
        }
        return Reply.json(200, slice);
    }

    /**
     * Review requests of the tenant grouped by user: how many were sent, how many reviews came back
     * and their average rating; filtered by type, period (this_month, previous_month) and user,
     * sorted and limited as asked.
     */
    private Reply requestMetrics(int tenantId, JsonObject args) {
        JsonObject aggregate = args.getAsJsonObject("aggregateRequest");
        Map<Integer, JsonObject> rows = new LinkedHashMap<>();
        Map<Integer, double[]> ratings = new HashMap<>();
        // A user asked for by id has a row even without requests in the period: all zeros.
        for (JsonElement filter : aggregate.getAsJsonArray("filters")) {
            if (filter.getAsJsonObject().get("name").getAsString().equals("__rrf_user_id__")) {
                for (JsonElement id : filter.getAsJsonObject().getAsJsonArray("values")) {
                    addRow(rows, ratings, id.getAsInt());
                }
            }
        }
        for (JsonObject request : reviewRequests) {
            if (request.get("tenantId").getAsInt() != tenantId || !matches(request, aggregate.getAsJsonArray("filters"))) {
                continue;
            }
            int userId = request.get("userId").getAsInt();
            JsonObject row = rows.containsKey(userId) ? rows.get(userId) : addRow(rows, ratings, userId);
            row.addProperty("sent", row.get("sent").getAsInt() + 1);
            int reviews = request.has("reviews") ? request.get("reviews").getAsInt() : 0;
            row.addProperty("rcount", row.get("rcount").getAsInt() + reviews);
            if (reviews > 0) {
                ratings.get(userId)[0] += request.get("rating").getAsDouble() * reviews;
                ratings.get(userId)[1] += reviews;
            }
        }
        List<JsonObject> result = new ArrayList<>(rows.values());
        for (JsonObject row : result) {
            double[] rating = ratings.get(row.get("uID").getAsInt());
            if (rating[1] > 0) {
                // Rounded to one decimal, as the app shows it.
                row.addProperty("ravg", Math.round(rating[0] / rating[1] * 10) / 10.0);
            } else {
                row.add("ravg", JsonNull.INSTANCE);
            }
        }
        if (aggregate.has("sorts")) {
            for (JsonElement sort : aggregate.getAsJsonArray("sorts")) {
                final String metric = sort.getAsJsonObject().get("name").getAsString();
                Comparator<JsonObject> order = Comparator.comparingDouble(row -> row.get(metric).isJsonNull() ? 0 : row.get(metric).getAsDouble());
                result.sort(sort.getAsJsonObject().get("sortOrder").getAsInt() == 2 ? order.reversed() : order);
            }
        }
        int limit = aggregate.has("limit") ? aggregate.get("limit").getAsInt() : 0;
        if (limit > 0 && result.size() > limit) {
            result = result.subList(0, limit);
        }
        return Reply.json(200, result);
    }

    private JsonObject addRow(Map<Integer, JsonObject> rows, Map<Integer, double[]> ratings, int userId) {
        JsonObject row = new JsonObject();
        row.addProperty("uIDName", name(userById(userId)));
        row.addProperty("uID", userId);
        row.addProperty("sent", 0);
        row.addProperty("rcount", 0);
        rows.put(userId, row);
        ratings.put(userId, new double[2]);
        return row;
    }

    private boolean matches(JsonObject request, JsonArray filters) {
        if (filters == null) {
            return true;
        }
        for (JsonElement element : filters) {
            JsonObject filter = element.getAsJsonObject();
            List<String> values = new ArrayList<>();
            for (JsonElement value : filter.getAsJsonArray("values")) {
                values.add(value.getAsString().replaceFirst("\\.0$", ""));
            }
            switch (filter.get("name").getAsString()) {
                case "__rrf_type__":
                    if (!values.contains(request.get("type").getAsString())) {
                        return false;
                    }
                    break;
                case "__rrf_user_id__":
                    if (!values.contains(request.get("userId").getAsString())) {
                        return false;
                    }
                    break;
                case "__rrf_d__":
                    YearMonth sent = YearMonth.from(java.time.Instant.ofEpochMilli(request.get("sentAt").getAsLong())
                            .atZone(ZoneId.systemDefault()));
                    if (values.contains("this_month") && !sent.equals(YearMonth.now())) {
                        return false;
                    }
                    if (values.contains("previous_month") && !sent.equals(YearMonth.now().minusMonths(1))) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Checks a review request and stores it: the template must exist, the number must be E.164 in
     * a supported country, not opted out and not asked within the last days.
     */
    private Reply sendRequest(int tenantId, JsonObject user, JsonObject body) {
        String phone = body.has("to") ? str(body.getAsJsonObject("to"), "phone") : null;
        if (!contains(data.getAsJsonArray("templates"), str(body, "template"))) {
            return Reply.json(400, error(84, "Invalid template"));
        }
        if (phone == null || !E164.matcher(phone).matches() || !supportedCountry(phone)) {
            return Reply.json(400, error(1001, "Unsupported phone number"));
        }
        if (contains(data.getAsJsonArray("optedOut"), phone)) {
            return Reply.json(400, error(1003, "Recipient opted out"));
        }
        long now = System.currentTimeMillis();
        for (JsonObject request : reviewRequests) {
            if (request.get("tenantId").getAsInt() == tenantId && phone.equals(str(request, "phone"))
                    && now - request.get("sentAt").getAsLong() < REPEAT_REQUEST_MS) {
                return Reply.json(400, error(68, "Recipient was asked recently"));
            }
        }
        JsonObject stored = body.deepCopy();
        stored.addProperty("tenantId", tenantId);
        stored.addProperty("userId", user.get("id").getAsInt());
        stored.addProperty("phone", phone);
        stored.addProperty("sentAt", now);
        stored.addProperty("reviews", 0);
        reviewRequests.add(stored);
        return Reply.json(200, null);
    }

    private boolean supportedCountry(String phone) {
        for (JsonElement code : data.getAsJsonArray("supportedCountryCodes")) {
            if (phone.startsWith("+" + code.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject error(int code, String message) {
        JsonObject item = new JsonObject();
        item.addProperty("code", String.valueOf(code));
        item.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(item);
        JsonObject detail = new JsonObject();
        detail.add("errors", errors);
        JsonObject error = new JsonObject();
        error.add("detail", detail);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    // ---------------------------------------------------------------- social posting

    /**
     * A signed upload policy for the bucket URL, which upload checks.
     */
    private Reply s3meta(String host) {
        String policy = Base64.getEncoder().encodeToString(("{\"expiration\":" + (System.currentTimeMillis() + TOKEN_LIFETIME_MS)
                + ",\"acl\":\"public-read\"}").getBytes(StandardCharsets.UTF_8));
        JsonObject meta = new JsonObject();
        meta.addProperty("path", "enterprise-assets/");
        meta.addProperty("policy", policy);
        meta.addProperty("signature", sign(policy));
        meta.addProperty("accessKey", "local-access-key");
        meta.addProperty("bucketUrl", "https://" + host + "/upload/media");
        return Reply.json(200, meta);
    }

    private Reply upload(Request request, String host) {
        byte[] body = request.body;
        String contentType = request.headers.get("Content-Type");
        Matcher boundaryMatcher = Pattern.compile("boundary=(.+)").matcher(contentType == null ? "" : contentType);
        if (!boundaryMatcher.find()) {
            return new Reply(400, "<Error>No boundary</Error>", "application/xml", null);
        }
        Map<String, byte[]> fields = multipart(body, boundaryMatcher.group(1));
        String policy = fields.containsKey("policy") ? new String(fields.get("policy"), StandardCharsets.UTF_8) : "";
        String signature = fields.containsKey("signature") ? new String(fields.get("signature"), StandardCharsets.UTF_8) : "";
        if (!sign(policy).equals(signature) || !fields.containsKey("key") || !fields.containsKey("file")) {
            return new Reply(403, "<Error>Bad upload</Error>", "application/xml", null);
        }
        String key = new String(fields.get("key"), StandardCharsets.UTF_8);
        Path target = uploads.resolve(key.replaceAll("[^A-Za-z0-9._-]", "_"));
        try {
            Files.write(target, fields.get("file"));
        } catch (IOException e) {
            return new Reply(500, "<Error>Not stored</Error>", "application/xml", null);
        }
        String location = "https://" + host + "/upload/media/" + key;
        return new Reply(201, "<PostResponse><Location>" + location + "</Location><Key>" + key + "</Key></PostResponse>",
                "application/xml", null);
    }

    private Reply storePost(int tenantId, JsonObject user, JsonObject body) {
        JsonObject stored = body.deepCopy();
        stored.addProperty("postedBy", user.get("id").getAsInt());
        stored.addProperty("receivedTenantId", tenantId);
        posts.add(stored);
        return Reply.json(200, new JsonObject());
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(headers);
            if (name.find()) {
                int contentStart = headersEnd + 4;
                int contentEnd = next - 2;
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                fields.put(name.group(1), content);
            }
            start = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(uploadSecret, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String newSecret() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private JsonObject userByEmail(String email) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(String.valueOf(email))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userById(int id) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsInt() == id) {
                return user.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No user " + id);
    }

    private JsonObject tenant(int id) {
        for (JsonElement tenant : data.getAsJsonArray("tenants")) {
            if (tenant.getAsJsonObject().get("id").getAsInt() == id) {
                return tenant.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No tenant " + id);
    }

    /**
     * The tenant without its locations, as the tenant endpoint shows it.
     */
    private static JsonObject publicTenant(JsonObject tenant) {
        JsonObject copy = tenant.deepCopy();
        copy.remove("locations");
        copy.remove("socialLocations");
        return copy;
    }

    private static String name(JsonObject user) {
        return user.get("firstName").getAsString() + " " + user.get("lastName").getAsString();
    }

    private static String str(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject parseObject(byte[] body) {
        if (body.length == 0) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
