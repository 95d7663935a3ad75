// Stands in for the app's backend, which cannot be had here: its REST API (R.string.base_url +
// the paths in utils/network/RequestCodes), its file host (Settings.resources: host + rootPath +
// prizePath / receiptPath / eula), S3-compatible uploads to that host (SendingImageService) and an
// SNTP server (resources.ntpHost, utils/SntpClient). One plain-Java server on localhost, state in
// memory, every answer built from that state and from what the requests sent. Tests start it
// in-process; main() starts it on the default ports.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {

    public static final int DEFAULT_PORT = 18089;
    /** SntpClient sends to the standard NTP port. */
    public static final int DEFAULT_NTP_PORT = 123;

    static final String ROOT_PATH = "/files", RECEIPT_PATH = "/receipts", PRIZE_PATH = "/prizes";
    static final String EULA = "eula.html", SURVEY = "survey.html";
    static final long DAY = 24L * 60 * 60 * 1000;
    /** Wheel amounts (SweepstakeDialogFragment.angleForResult); spins land on them in turn. */
    static final int[] WHEEL = {10, 20, 50, 30, 100, 40, 60, 80};
    static final String[] PROFILE_KEYS = {"firstName", "lastName", "birthDate", "zipCode", "gender",
            "email", "fullName", "householdSize", "installReferrer"};

    /** One request as it reached the server. */
    public static class Recorded {
        public final String method;
        /** Path and query as sent, e.g. "/inbox/check?level=-1". */
        public final String path;
        /** Header names compare case-insensitively. */
        public final Map<String, String> headers;
        public final byte[] bytes;

        Recorded(String method, String path, Map<String, String> headers, byte[] bytes) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.bytes = bytes;
        }

        public String header(String name) {
            return headers.get(name);
        }

        public String body() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + path;
        }
    }

    static class ApiException extends RuntimeException {
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        String accountId, phone, apiKey, inviteCode, pushToken;
        JsonObject profile = new JsonObject();
        JsonObject device;
        int coins, xp, level = 1, spins, pendingBonus, dailyStreak;
        long dailyStart;
        boolean receiptLimitReached, fraud, shareFromSW = true, referredRewarded;
        User referredBy;
        List<String> won = new ArrayList<>();
        Map<String, String> invites = new LinkedHashMap<>();   // inviteId -> referred name
        Map<String, Integer> entries = new LinkedHashMap<>();  // sweepstakeId -> entries
    }

    static class Sweep {
        String id, title, desc, image, winnerName, winnerId;
        int cost, participants;
        long endsOn;
    }

    static class Item {
        String itemId, desc, expected, barcode;
        Boolean match;
        boolean rewarded;
    }

    static class Snap {
        String id, filename, status = "PENDING", message, retailer;
        User owner;
        long uploadDate, createdOn;
        double inboxLevel;
        Integer stars;
        boolean analysed, valid, claimed;
        List<Item> items = new ArrayList<>();
    }

    private final int port, ntpPort;
    private final Gson gson = new Gson();
    private HttpServer http;
    private DatagramSocket ntp;
    private ExecutorService executor;

    private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<Recorded>());
    private final List<Object[]> failures = new ArrayList<>();  // {method, pathPrefix, code, message}
    private Map<String, User> usersByKey, usersByPhone;
    private Map<String, String> codes;
    private Map<String, Sweep> sweeps;
    private Map<String, Snap> snaps;
    private Map<String, byte[]> files;
    private List<JsonObject> waitingList, installs;
    private Random random;
    private int counter, spinCount;
    private double inboxLevel;

    public BackendServer() {
        this(DEFAULT_PORT, DEFAULT_NTP_PORT);
    }

    /** @param ntpPort UDP port of the SNTP part; 0 or less leaves it off. */
    public BackendServer(int port, int ntpPort) {
        this.port = port;
        this.ntpPort = ntpPort;
        reset();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer();
        server.start();
        System.out.println("Backend stand-in on " + server.baseUrl() + " (SNTP on UDP " + server.ntpPort + ")");
    }

    // ---------------------------------------------------------------- lifecycle and test hooks

    public void start() throws IOException {
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
        if (ntpPort > 0) {
            ntp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), ntpPort));
            executor.execute(this::serveNtp);
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (ntp != null) ntp.close();
        if (executor != null) executor.shutdownNow();
        http = null;
        ntp = null;
    }

    /** Back to the initial state: no accounts, the initial catalogue, no requests or uploads. */
    public synchronized void reset() {
        usersByKey = new LinkedHashMap<>();
        usersByPhone = new LinkedHashMap<>();
        codes = new LinkedHashMap<>();
        snaps = new LinkedHashMap<>();
        files = new LinkedHashMap<>();
        waitingList = new ArrayList<>();
        installs = new ArrayList<>();
        random = new Random(42);
        counter = 0;
        spinCount = 0;
        inboxLevel = 0;
        failures.clear();
        requests.clear();
        sweeps = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        sweep("sw-1", "Gift basket", "A basket of pantry favourites", 10, now + 3 * DAY, 120, null);
        sweep("sw-2", "Headphones", "Wireless over-ear headphones", 25, now + 5 * DAY, 80, null);
        sweep("sw-3", "Tablet", "A 10 inch tablet", 50, now + 7 * DAY, 40, null);
        sweep("sw-4", "Coffee maker", "A drip coffee maker", 10, now - DAY, 150, "Dana");
        sweep("sw-5", "Blender", "A kitchen blender", 15, now - 3 * DAY, 90, "Lee");
        sweep("sw-6", "Movie tickets", "Two movie tickets", 5, now - 6 * DAY, 200, "Sam");
    }

    public int port() {
        return port;
    }

    public String baseUrl() {
        return "http://localhost:" + port;
    }

    public List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        requests.clear();
    }

    /** The next request whose method (null: any) and path+query prefix match answers this error. */
    public synchronized void failNext(String method, String pathPrefix, int errorCode, String message) {
        failures.add(new Object[]{method, pathPrefix, errorCode, message});
    }

    /** The code 111 made for this phone number (stands in for the SMS), or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** A verified account made without the SMS round trip; returns its API key. */
    public synchronized String addAccount(String phone, String fullName, String email) {
        User u = verify(phone);
        if (fullName != null) setName(u, fullName);
        if (email != null) u.profile.addProperty("email", email);
        return u.apiKey;
    }

    /** The account JSON (as routes 100/101/112 answer it), or null for an unknown key. */
    public synchronized JsonObject account(String apiKey) {
        User u = usersByKey.get(apiKey);
        return u == null ? null : account(u);
    }

    /** The account state JSON (as route 110 answers it). */
    public synchronized JsonObject state(String apiKey) {
        User u = user(apiKey);
        int bonus = u.pendingBonus;
        JsonObject state = state(u);
        u.pendingBonus = bonus;  // still due to the app's next balance
        return state;
    }

    public synchronized JsonObject settings() {
        String host = baseUrl();
        JsonObject resources = obj("host", host, "rootPath", ROOT_PATH, "receiptPath", RECEIPT_PATH,
                "prizePath", PRIZE_PATH, "ntpHost", "localhost", "eula", EULA, "inviteFriend", host + "/invite");
        JsonObject levels = new JsonObject();
        for (int level = 1; level <= 10; level++) levels.add("" + level, obj("bonus", levelBonus(level)));
        JsonObject limits = obj("receiptUploadPeriod", "DAY", "receiptUpload", 5,
                "unvalidatedBarcodesWarningMin", 3, "unvalidatedBarcodesWarningRate", 0.5);
        JsonArray surveys = new JsonArray();
        surveys.add(obj("id", 1, "url", host + ROOT_PATH + "/" + SURVEY, "enabled", true, "counter", 0, "action", 0));
        return obj("resources", resources,
                "cashoutPrize", obj("title", "$10 gift card"),
                "coinMenu", obj("inviteFriend", 100, "referredReward", 50, "receipt", 20, "cashOut", 1000, "barcodeScan", 5),
                "levels", levels,
                "xpMenu", obj("receipt", 50, "product", 20, "sweepstake", 10, "dailyBonus", 5),
                "dailyBonusMenu", obj("1", 5, "2", 10, "3", 15, "4", 20, "5", 25),
                "ticketMenu", obj("inviteFromSweepstakes", 5),
                "limits", limits,
                "surveys", surveys);
    }

    public synchronized void setCoins(String apiKey, int coins) {
        user(apiKey).coins = coins;
    }

    public synchronized void setLevel(String apiKey, int level, int xp) {
        User u = user(apiKey);
        u.level = level;
        u.xp = xp;
    }

    public synchronized void addSpins(String apiKey, int spins) {
        user(apiKey).spins += spins;
    }

    /** Makes the account the winner of a sweepstake; it shows in the state until claimed (305). */
    public synchronized void addWonPrize(String apiKey, String sweepstakeId) {
        User u = user(apiKey);
        Sweep s = sweeps.get(sweepstakeId);
        if (s == null) throw new IllegalArgumentException("no sweepstake " + sweepstakeId);
        s.winnerName = first(u);
        s.winnerId = u.accountId;
        u.won.add(sweepstakeId);
    }

    /** A friend joined with this account's invite; returns the invite id to claim (701). */
    public synchronized String addFriendJoined(String apiKey, String referredName) {
        String inviteId = "inv-" + (++counter);
        user(apiKey).invites.put(inviteId, referredName);
        return inviteId;
    }

    public synchronized void setDailyStreak(String apiKey, int streak, long streakStartDate) {
        User u = user(apiKey);
        u.dailyStreak = streak;
        u.dailyStart = streakStartDate;
    }

    public synchronized void setReceiptLimitReached(String apiKey, boolean reached) {
        user(apiKey).receiptLimitReached = reached;
    }

    /** A frauder's state says so, and its snapshots (200) are refused with 40905. */
    public synchronized void setFraud(String apiKey, boolean fraud) {
        user(apiKey).fraud = fraud;
    }

    /** The id 200 gave the latest snapshot, or null. */
    public synchronized String lastSnapshotId() {
        String id = null;
        for (String key : snaps.keySet()) id = key;
        return id;
    }

    /**
     * Analyses a submitted snapshot as a valid receipt: 500 then returns it until it is claimed
     * (501). Each item is "description" or "description=expected barcode" (no expected barcode:
     * any scanned barcode matches).
     */
    public synchronized void analyse(String snapshotId, String retailerName, String... items) {
        Snap s = snap(snapshotId);
        s.analysed = true;
        s.valid = true;
        s.retailer = retailerName;
        s.createdOn = System.currentTimeMillis();
        s.status = "VALIDATED";
        s.items.clear();
        for (String text : items) {
            Item item = new Item();
            item.itemId = s.id + "-item-" + (s.items.size() + 1);
            int eq = text.indexOf('=');
            item.desc = eq < 0 ? text : text.substring(0, eq);
            item.expected = eq < 0 ? null : text.substring(eq + 1);
            s.items.add(item);
        }
        s.inboxLevel = ++inboxLevel;
    }

    /** Marks a submitted snapshot as not a valid receipt, with a message for the inbox. */
    public synchronized void invalidate(String snapshotId, String message) {
        Snap s = snap(snapshotId);
        s.status = "INVALID";
        s.message = message;
        s.inboxLevel = ++inboxLevel;
    }

    /** Data stored at a file-host path (e.g. "/files/receipts/x.jpg"), or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** Paths of the files uploaded with S3 PUT, in order. */
    public synchronized List<String> uploads() {
        return new ArrayList<>(files.keySet());
    }

    public synchronized List<JsonObject> waitingList() {
        return new ArrayList<>(waitingList);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) method = override.toUpperCase();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String full = path + (query == null ? "" : "?" + query);
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey(), join(h.getValue()));
            }
            byte[] body = read(ex.getRequestBody());
            requests.add(new Recorded(method, full, headers, body));

            if (path.startsWith("/mixpanel/")) {
                send(ex, 200, "text/plain", "POST".equals(method) ? "1" : "{}");
                return;
            }
            synchronized (this) {
                Object[] failure = takeFailure(method, full);
                if (failure != null) {
                    sendError(ex, (Integer) failure[2], (String) failure[3]);
                } else if (path.startsWith(ROOT_PATH + "/")) {
                    fileHost(ex, method, path, headers, body);
                } else {
                    try {
                        JsonElement result = api(method, path, query(query), headers, parse(body));
                        send(ex, 200, "application/json; charset=utf-8", gson.toJson(result));
                    } catch (ApiException e) {
                        sendError(ex, e.code, e.getMessage());
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendError(ex, 50000, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private Object[] takeFailure(String method, String full) {
        for (Object[] f : failures) {
            if ((f[0] == null || method.equalsIgnoreCase((String) f[0])) && full.startsWith((String) f[1])) {
                failures.remove(f);
                return f;
            }
        }
        return null;
    }

    /** GET/HEAD of the EULA, the survey page, prize images and uploads; PUT is an S3 upload. */
    private void fileHost(HttpExchange ex, String method, String path, Map<String, String> headers, byte[] body)
            throws IOException {
        // The upload is stored without checking the Authorization signature or the
        // x-amz-content-sha256 value, which S3 verifies and rejects on mismatch.
        if ("PUT".equals(method)) {
            String sha = headers.get("x-amz-content-sha256");
            String encoding = headers.get("Content-Encoding");
            boolean chunked = (sha != null && sha.startsWith("STREAMING-"))
                    || (encoding != null && encoding.contains("aws-chunked"));
            byte[] data = chunked ? decodeAwsChunked(body) : body;
            files.put(path, data);
            ex.getResponseHeaders().set("ETag", "\"" + hex(md5(data)) + "\"");
            ex.sendResponseHeaders(200, -1);
            return;
        }
        byte[] data;
        String type;
        if (path.equals(ROOT_PATH + "/" + EULA)) {
            data = utf8("<html><body><h1>Terms of use</h1><p>These terms stand in for the app's "
                    + "end-user license agreement.</p></body></html>");
            type = "text/html; charset=utf-8";
        } else if (path.equals(ROOT_PATH + "/" + SURVEY)) {
            data = utf8("<html><body><h1>Survey</h1><p>How do you like the app?</p></body></html>");
            type = "text/html; charset=utf-8";
        } else if (path.startsWith(ROOT_PATH + PRIZE_PATH + "/")) {
            data = png(path.hashCode() & 0xffffff);
            type = "image/png";
        } else {
            data = files.get(path);
            type = path.endsWith(".png") ? "image/png" : "image/jpeg";
        }
        if (data == null || !("GET".equals(method) || "HEAD".equals(method))) {
            sendError(ex, 40400, "No file " + path);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(method)) {
            ex.getResponseHeaders().set("Content-Length", "" + data.length);
            ex.sendResponseHeaders(200, -1);
        } else {
            send(ex, 200, type, data);
        }
    }

    private JsonElement api(String m, String path, Map<String, String> q, Map<String, String> headers, JsonObject body) {
        // Routes 100, 107, 111, 112, 116 and 1000 go without an API key. Settings (104) answer
        // without one too (the splash screen asks before there is an account) but not with an
        // unknown one.
        String key = headers.get("X-Api-Key");
        User u = key == null ? null : usersByKey.get(key);
        boolean open = (m.equals("POST") && (path.equals("/accounts") || path.equals("/accounts/JoinWaitingList")
                || path.equals("/accounts/event/install") || path.startsWith("/accounts/phoneVerification/")))
                || (m.equals("GET") && path.equals("/settings/eula"))
                || (m.equals("GET") && path.equals("/settings") && (key == null || key.isEmpty()));
        if (!open && u == null) throw new ApiException(40100, "Unknown API key");
        String arg;

        // accounts
        if (route(m, path, "POST", "/accounts/phoneVerification/getCode")) {
            String phone = str(body, "phoneNumber");
            if (phone == null || phone.isEmpty()) throw new ApiException(40000, "Phone number missing");
            // No leading 0: the app drops one from the code the user types.
            String code = String.valueOf(1000 + random.nextInt(9000));
            codes.put(phone, code);
            return obj("phoneNumber", phone);
        }
        if (route(m, path, "POST", "/accounts/phoneVerification/verifyCode")) {
            String phone = str(body, "phoneNumber");
            String code = codes.get(phone);
            if (code == null || !code.equals(str(body, "verificationCode"))) {
                throw new ApiException(40914, "Wrong verification code");
            }
            codes.remove(phone);
            // The account (with its API key) comes back only once it has signed up (route 100).
            User verified = verify(phone);
            return verified.profile.has("email") ? obj("phoneNumber", phone, "user", account(verified))
                    : obj("phoneNumber", phone);
        }
        if (route(m, path, "POST", "/accounts")) {
            User signed = usersByPhone.get(str(body, "phoneNumber"));
            if (signed == null) throw new ApiException(40100, "Phone number not verified");
            String referrer = str(body, "installReferrer");
            if (referrer != null && referrer.startsWith("invite-") && signed.referredBy == null) {
                User inviter = null;
                for (User other : usersByKey.values()) {
                    if (referrer.substring(7).equalsIgnoreCase(other.inviteCode) && other != signed) inviter = other;
                }
                if (inviter == null) throw new ApiException(40911, "Unknown invite code");
                signed.referredBy = inviter;
                String name = str(body, "fullName");
                inviter.invites.put("inv-" + (++counter), name != null ? name : signed.phone);
            }
            mergeProfile(signed, body);
            return account(signed);
        }
        if (route(m, path, "PATCH", "/accounts/mine")) {
            mergeProfile(u, body);
            return account(u);
        }
        if (route(m, path, "POST", "/accounts/mine/upgrade")) {
            u.device = body;
            return body;
        }
        if (route(m, path, "PUT", "/accounts/mine/pushToken")) {
            u.pushToken = str(body, "pushToken");
            return obj("pushToken", u.pushToken);
        }
        if (route(m, path, "POST", "/accounts/JoinWaitingList")) {
            waitingList.add(body);
            return body;
        }
        if (route(m, path, "POST", "/accounts/event/install")) {
            body.addProperty("deviceId", headers.get("X-Device-Id"));
            installs.add(body);
            return body;
        }
        if (route(m, path, "GET", "/accounts/state")) {
            return state(u);
        }
        if (route(m, path, "GET", "/settings") || route(m, path, "GET", "/settings/eula")) {
            return settings();
        }

        // sweepstakes
        if (route(m, path, "GET", "/sweepstakes/dashboard")) {
            return obj("accountState", state(u), "sweepstakes", sweepList(u, false));
        }
        if (route(m, path, "GET", "/sweepstakes/active/counts")) {
            return obj("sweepstakes", sweepList(u, false));
        }
        if ((arg = match(m, path, "POST", "/sweepstakes/*/entries")) != null) {
            Sweep s = sweeps.get(arg);
            if (s == null || s.endsOn < System.currentTimeMillis()) throw new ApiException(40400, "No active sweepstake " + arg);
            int quantity = body.has("quantity") ? body.get("quantity").getAsInt() : 1;
            String type = body.has("purchaseType") ? str(body, "purchaseType") : "REGULAR";
            if (quantity <= 0) throw new ApiException(40000, "Quantity must be positive");
            if ("SHARE_INVITE".equals(type)) {
                if (!u.shareFromSW) throw new ApiException(40908, "Share reward already used");
                u.shareFromSW = false;
            } else if (!"TWEET".equals(type)) {
                if (u.coins < quantity * s.cost) throw new ApiException(40910, "Not enough coins");
                u.coins -= quantity * s.cost;
            }
            if (!u.entries.containsKey(s.id)) s.participants++;
            u.entries.put(s.id, (u.entries.containsKey(s.id) ? u.entries.get(s.id) : 0) + quantity);
            addXp(u, xpFor("sweepstake"));
            JsonArray entered = new JsonArray();
            entered.add(sweep(s, u));
            return obj("purchaseType", type, "quantity", quantity, "sweepstakes", entered,
                    "balances", balances(u), "shareFromSW", u.shareFromSW);
        }
        if (route(m, path, "POST", "/sweepstakes/spin")) {
            if (u.spins <= 0) throw new ApiException(40909, "No spins left");
            u.spins--;
            int win = WHEEL[spinCount++ % WHEEL.length];
            u.coins += win;
            return obj("win", win, "balances", balances(u));
        }
        if ((arg = match(m, path, "POST", "/sweepstakes/*/claim")) != null) {
            if (!u.won.remove(arg)) throw new ApiException(40400, "No prize to claim in " + arg);
            u.profile.add("winner", body);
            return new JsonObject();
        }
        if (route(m, path, "GET", "/sweepstakes/ended/mine")) {
            int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 0;
            JsonArray ended = sweepList(u, true), out = new JsonArray();
            int size = 2;
            for (int i = page * size; i < ended.size() && i < (page + 1) * size; i++) out.add(ended.get(i));
            return obj("sweepstakes", out, "hasMore", (page + 1) * size < ended.size());
        }

        // cash-out
        if (route(m, path, "POST", "/cashout")) {
            int cost = settings().getAsJsonObject("coinMenu").get("cashOut").getAsInt();
            if (u.coins < cost) throw new ApiException(40904, "Not enough coins for the gift card");
            u.coins -= cost;
            u.profile.addProperty("cashOutEmail", str(body, "email"));
            return obj("balances", balances(u));
        }
        if (route(m, path, "GET", "/cashout/prize")) {
            return settings().get("cashoutPrize");
        }

        // snapshots and receipts
        if (route(m, path, "POST", "/snapshots")) {
            if (u.fraud) throw new ApiException(40905, "Fraud detected");
            Snap s = new Snap();
            s.id = "snap-" + (++counter);
            s.owner = u;
            s.filename = str(body, "filename");
            s.uploadDate = System.currentTimeMillis();
            s.inboxLevel = ++inboxLevel;
            snaps.put(s.id, s);
            addXp(u, xpFor("receipt"));
            body.addProperty("snapshotId", s.id);
            body.add("balances", balances(u));
            return body;
        }
        if (route(m, path, "POST", "/snapshots/validate")) {
            return obj("valid", body.toString().matches("(?s).*\"description\"\\s*:\\s*\"[^\"]*\\S[^\"]*\".*"));
        }
        if (route(m, path, "GET", "/inbox/check")) {
            double level = q.containsKey("level") ? Double.parseDouble(q.get("level")) : -1;
            List<Snap> changed = new ArrayList<>();
            for (Snap s : snaps.values()) if (s.owner == u && s.inboxLevel > level) changed.add(s);
            Collections.sort(changed, (a, b) -> Double.compare(a.inboxLevel, b.inboxLevel));
            JsonArray items = new JsonArray();
            for (Snap s : changed) {
                items.add(obj("snapshotId", s.id, "snapshotName", s.filename, "uploadDate", s.uploadDate,
                        "status", s.status, "inboxLevel", s.inboxLevel,
                        "metaData", obj("message", s.message, "stars", s.stars, "retailerName", s.retailer)));
            }
            return obj("items", items);
        }
        if (route(m, path, "GET", "/receipts/results")) {
            JsonObject receipts = new JsonObject();
            for (Snap s : snaps.values()) {
                if (s.owner == u && s.analysed && !s.claimed) receipts.add(s.id, receipt(s, null));
            }
            return obj("receipts", receipts);
        }
        if (route(m, path, "POST", "/receipts/scan")) {
            return scan(u, str(body, "itemId"), str(body, "barcode"));
        }
        if ((arg = match(m, path, "PUT", "/receipts/scan/*")) != null) {
            return scan(u, arg, str(body, "barcode"));
        }
        if ((arg = match(m, path, "POST", "/receipts/scan/*/done")) != null) {
            Snap s = analysedSnap(u, arg);
            int perScan = settings().getAsJsonObject("coinMenu").get("barcodeScan").getAsInt();
            for (Item item : s.items) {
                if (Boolean.TRUE.equals(item.match) && !item.rewarded) {
                    item.rewarded = true;
                    u.coins += perScan;
                    s.stars = (s.stars == null ? 0 : s.stars) + perScan;
                    addXp(u, xpFor("product"));
                }
            }
            s.status = "SCANNED";
            s.inboxLevel = ++inboxLevel;
            return obj("balances", balances(u));
        }
        if ((arg = match(m, path, "PUT", "/receipts/*")) != null) {
            Snap s = analysedSnap(u, arg);
            if (!s.claimed) {
                int coins = settings().getAsJsonObject("coinMenu").get("receipt").getAsInt();
                s.claimed = true;
                s.stars = coins;
                s.inboxLevel = ++inboxLevel;
                u.coins += coins;
            }
            return receipt(s, balances(u));
        }

        // invites
        if (route(m, path, "POST", "/inviteFriend")) {
            String inviteId = str(body, "inviteId");
            if (inviteId == null || u.invites.remove(inviteId) == null) throw new ApiException(40400, "No invite " + inviteId);
            u.coins += settings().getAsJsonObject("coinMenu").get("inviteFriend").getAsInt();
            return obj("inviteId", inviteId, "balances", balances(u));
        }
        if (route(m, path, "POST", "/inviteFriend/referred")) {
            if (u.referredBy == null || u.referredRewarded) return obj("balances", balances(u));
            int coins = settings().getAsJsonObject("coinMenu").get("referredReward").getAsInt();
            u.referredRewarded = true;
            u.coins += coins;
            return obj("balances", balances(u), "message", "You got " + coins + " coins for joining with a friend's invite");
        }
        if (route(m, path, "GET", "/inviteFriend/mine")) {
            return obj("inviteCode", u.inviteCode);
        }
        throw new ApiException(40400, "No route " + m + " " + path);
    }

    // ---------------------------------------------------------------- state to JSON

    private User verify(String phone) {
        User u = usersByPhone.get(phone);
        if (u == null) {
            u = new User();
            int n = ++counter;
            u.accountId = "acc-" + n;
            u.phone = phone;
            u.inviteCode = "code" + n;
            usersByPhone.put(phone, u);
        } else {
            usersByKey.remove(u.apiKey);
        }
        u.apiKey = "key-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        usersByKey.put(u.apiKey, u);
        return u;
    }

    private void mergeProfile(User u, JsonObject body) {
        for (String k : PROFILE_KEYS) {
            if (body.has(k) && !body.get(k).isJsonNull()) u.profile.add(k, body.get(k));
        }
        if (body.has("fullName") && !body.has("firstName")) setName(u, str(body, "fullName"));
    }

    private void setName(User u, String fullName) {
        int space = fullName.indexOf(' ');
        u.profile.addProperty("fullName", fullName);
        u.profile.addProperty("firstName", space < 0 ? fullName : fullName.substring(0, space));
        u.profile.addProperty("lastName", space < 0 ? "" : fullName.substring(space + 1));
    }

    private JsonObject account(User u) {
        JsonObject a = new JsonObject();
        for (String k : PROFILE_KEYS) if (u.profile.has(k)) a.add(k, u.profile.get(k));
        a.addProperty("accountId", u.accountId);
        a.addProperty("phoneNumber", u.phone);
        a.addProperty("inviteCode", u.inviteCode);
        a.addProperty("apiKey", u.apiKey);
        a.addProperty("verified", true);
        return a;
    }

    private JsonObject state(User u) {
        JsonArray won = new JsonArray(), invites = new JsonArray();
        for (String id : u.won) won.add(sweep(sweeps.get(id), u));
        for (Map.Entry<String, String> i : u.invites.entrySet()) {
            invites.add(obj("inviteId", i.getKey(), "referredName", i.getValue()));
        }
        int uploadsToday = 0;
        for (Snap s : snaps.values()) {
            if (s.owner == u && s.uploadDate > System.currentTimeMillis() - DAY) uploadsToday++;
        }
        int limit = settings().getAsJsonObject("limits").get("receiptUpload").getAsInt();
        return obj("balances", balances(u),
                "bonuses", obj("dailyBonus", obj("streak", u.dailyStreak, "streakStartDate", u.dailyStart)),
                "sweepstakes", obj("spins", u.spins, "wonSweepstakes", won),
                "invites", invites,
                "shareFromSW", u.shareFromSW,
                "frauder", u.fraud,
                "receiptUploadLimitReached", u.receiptLimitReached || uploadsToday >= limit);
    }

    /** Current totals; bonus is the level-up bonus earned since the last balance sent. */
    private JsonObject balances(User u) {
        JsonObject b = obj("coins", u.coins, "xp", u.xp, "bonus", u.pendingBonus, "level", u.level, "xpMax", xpMax(u.level));
        u.pendingBonus = 0;
        return b;
    }

    private void addXp(User u, int xp) {
        u.xp += xp;
        while (u.xp >= xpMax(u.level)) {
            u.xp -= xpMax(u.level);
            int bonus = levelBonus(u.level);  // LevelUpDialog shows level L's bonus as key L - 1
            u.level++;
            u.coins += bonus;
            u.pendingBonus += bonus;
        }
    }

    private static int xpMax(int level) {
        return 100 * level;
    }

    private static int levelBonus(int level) {
        return 25 * level;
    }

    private int xpFor(String action) {
        return settings().getAsJsonObject("xpMenu").get(action).getAsInt();
    }

    private void sweep(String id, String title, String desc, int cost, long endsOn, int participants, String winner) {
        Sweep s = new Sweep();
        s.id = id;
        s.title = title;
        s.desc = desc;
        s.image = "prize-" + id.substring(3) + ".png";
        s.cost = cost;
        s.endsOn = endsOn;
        s.participants = participants;
        s.winnerName = winner;
        sweeps.put(id, s);
    }

    private JsonArray sweepList(User u, boolean ended) {
        JsonArray list = new JsonArray();
        for (Sweep s : sweeps.values()) {
            if ((s.endsOn < System.currentTimeMillis()) == ended) list.add(sweep(s, u));
        }
        return list;
    }

    private JsonObject sweep(Sweep s, User u) {
        JsonObject counts = obj("participants", s.participants,
                "myEntries", u.entries.containsKey(s.id) ? u.entries.get(s.id) : 0);
        if (s.winnerName != null) {
            // The count of sweepstakes the winner entered is known only for winners with an account here.
            Integer entered = null;
            for (User w : usersByKey.values()) if (w.accountId.equals(s.winnerId)) entered = w.entries.size();
            counts.add("winner", obj("accountId", s.winnerId != null ? s.winnerId : "acc-winner-" + s.id,
                    "createdOn", String.valueOf(s.endsOn), "firstName", s.winnerName, "winnerSweepstakeCount", entered));
        }
        return obj("sweepstakeId", s.id, "cost", s.cost, "endsOn", String.valueOf(s.endsOn), "counts", counts,
                "prize", obj("image", s.image, "title", s.title, "desc", s.desc));
    }

    private JsonObject receipt(Snap s, JsonObject balances) {
        JsonArray items = new JsonArray();
        for (Item i : s.items) {
            items.add(obj("itemId", i.itemId, "desc", i.desc, "barcode", i.barcode, "bracodeMatch", i.match));
        }
        return obj("receiptId", s.id, "retailerName", s.retailer, "validReceipt", s.valid, "createdOn", s.createdOn,
                "barcodeScanExpiry", s.createdOn + 7 * DAY, "unvalidatedBarcodes", false, "balances", balances,
                "receiptItems", items);
    }

    private JsonObject scan(User u, String itemId, String barcode) {
        for (Snap s : snaps.values()) {
            for (Item item : s.items) {
                if (s.owner == u && item.itemId.equals(itemId)) {
                    item.barcode = barcode;
                    item.match = item.expected == null || item.expected.equals(barcode);
                    return obj("barcode", barcode, "itemId", itemId, "barcodeMatch", item.match);
                }
            }
        }
        throw new ApiException(40400, "No receipt item " + itemId);
    }

    private Snap analysedSnap(User u, String snapshotId) {
        Snap s = snaps.get(snapshotId);
        if (s == null || s.owner != u || !s.analysed) throw new ApiException(42000, "No analysed receipt " + snapshotId);
        return s;
    }

    private Snap snap(String snapshotId) {
        Snap s = snaps.get(snapshotId);
        if (s == null) throw new IllegalArgumentException("no snapshot " + snapshotId);
        return s;
    }

    private User user(String apiKey) {
        User u = usersByKey.get(apiKey);
        if (u == null) throw new IllegalArgumentException("no account with key " + apiKey);
        return u;
    }

    private static String first(User u) {
        return u.profile.has("firstName") ? u.profile.get("firstName").getAsString() : "Winner";
    }

    // ---------------------------------------------------------------- SNTP

    private void serveNtp() {
        byte[] buffer = new byte[48];
        while (ntp != null && !ntp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ntp.receive(packet);
                long received = System.currentTimeMillis();
                byte[] reply = new byte[48];
                reply[0] = (byte) ((buffer[0] & 0x38) | 4);  // LI 0, client's version, mode 4 (server)
                reply[1] = 1;                                 // stratum 1
                reply[2] = buffer[2];
                reply[3] = (byte) -20;
                System.arraycopy("LOCL".getBytes(StandardCharsets.US_ASCII), 0, reply, 12, 4);
                ntpTime(reply, 16, received);
                System.arraycopy(buffer, 40, reply, 24, 8);  // originate = client's transmit
                ntpTime(reply, 32, received);
                ntpTime(reply, 40, System.currentTimeMillis());
                ntp.send(new DatagramPacket(reply, 48, packet.getSocketAddress()));
            } catch (IOException e) {
                return;  // closed by stop()
            }
        }
    }

    private static void ntpTime(byte[] b, int offset, long millis) {
        long seconds = millis / 1000 + 2208988800L;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (seconds >> (24 - 8 * i));
            b[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    // ---------------------------------------------------------------- helpers

    private boolean route(String m, String path, String method, String pattern) {
        return m.equals(method) && path.equals(pattern);
    }

    /** The "*" segment of pattern when method and path match it, else null. */
    private String match(String m, String path, String method, String pattern) {
        String[] p = pattern.split("/"), s = path.split("/");
        if (!m.equals(method) || p.length != s.length) return null;
        String arg = null;
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) arg = s[i];
            else if (!p[i].equals(s[i])) return null;
        }
        return arg;
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject parse(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private void sendError(HttpExchange ex, int code, String message) throws IOException {
        int status = code / 100 >= 400 && code / 100 <= 499 ? code / 100 : code / 100 >= 500 ? 500 : 400;
        send(ex, status, "application/json; charset=utf-8", gson.toJson(obj("errorCode", code, "message", message)));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, utf8(body));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** aws-chunked: hex size ";chunk-signature=..." CRLF data CRLF, ..., ending with a 0-size chunk. */
    static byte[] decodeAwsChunked(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            String header = new String(in, i, eol - i, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            i = eol + 2;
            if (size == 0) break;
            out.write(in, i, size);
            i += size + 2;
        }
        return out.toByteArray();
    }

    /** A small solid-colour PNG (48x48, RGB). */
    static byte[] png(int rgb) {
        int w = 48, h = 48;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0;  // filter: none
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) zipped.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        pngChunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        pngChunk(out, "IDAT", zipped.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, data.length);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) sb.append(sb.length() == 0 ? "" : ",").append(v);
        return sb.toString();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
