/**
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on this machine, at
 * the port of ApiUrls.base (system property "moonpos.api"). Its state lives in memory (accounts,
 * devices, storage choice, synced tables, campaigns); its data in the JSON files beside it. Every
 * reply is JSON with a "status" and is computed from the request's form parameters and that state.
 * Sign-in is a plain stand-in: a new email gets an account, a known one must give its password.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.ApiUrls;

public class BackendServer {
    private static BackendServer running;

    /** Data files, loaded at start; a test may change them. */
    public final JSONObject version = new JSONObject(read("version.json"));
    public final JSONObject remoteConfig = new JSONObject(read("remote-config.json"));
    public final JSONArray countries = new JSONArray(read("countries.json"));
    public final JSONArray plans = new JSONArray(read("plans.json"));
    /** Online payment details per account email. */
    public final JSONObject payments = new JSONObject(read("payments.json"));
    public final Map<String, Account> accounts = new HashMap<>();
    /** Email of the account last seen on each device id. */
    public final Map<String, String> devices = new HashMap<>();
    public final List<JSONObject> campaigns = new ArrayList<>();
    private final HttpServer server;

    public static class Account {
        public final String id, email, password, name;
        public String storage = "Moon Sync";
        /** The sync setting last sent, null until the account sends one. */
        public String syncSetting;
        public JSONObject tables;
        boolean restoreAllowed;

        Account(String id, String email, String password, String name) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.name = name;
        }
    }

    private BackendServer(int port) throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the replacement at the port of ApiUrls.base, or returns the one already running. */
    public static synchronized BackendServer start() throws IOException, JSONException {
        if (running == null) {
            running = new BackendServer(URI.create(ApiUrls.base).getPort());
        }
        return running;
    }

    /** Stops the running replacement; its state is dropped. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private static String read(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] reply;
        if (path.startsWith("files/")) {
            try (InputStream in = BackendServer.class.getResourceAsStream(path.substring(6))) {
                reply = in == null ? new byte[0] : in.readAllBytes();
            }
        } else {
            Map<String, String> params = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
            JSONObject json;
            try {
                json = reply(path, params, host);
            } catch (JSONException e) {
                json = status(400, "Invalid request: " + e.getMessage());
            }
            reply = json.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private JSONObject reply(String path, Map<String, String> params, String filesUrl) throws JSONException {
        String userId = params.getOrDefault("user_id", ""), deviceId = params.getOrDefault("device_id", "");
        Account user = null;
        for (Account account : accounts.values()) {
            if (account.id.equals(userId)) {
                user = account;
            }
        }
        if (user != null && !deviceId.isEmpty()) {
            devices.put(deviceId, user.email);
        }
        switch (path) {
            case "sign-in":
                return signIn(params.getOrDefault("email", "").trim(), params.getOrDefault("password", ""),
                        params.getOrDefault("name", ""), deviceId);
            case "verify-password": {
                Account account = accounts.get(params.getOrDefault("email", "").trim().toLowerCase());
                if (account == null || !account.password.equals(params.get("password"))) {
                    return status(401, "Incorrect password.");
                }
                account.restoreAllowed = true;
                return status(200, "Password verified.");
            }
            case "countries":
                return status(200, "").put("data", countries);
            case "plans":
                return status(200, "").put("data", plans);
            case "remote-config":
                return status(200, "").put("data", remoteConfig);
            case "campaign":
                campaigns.add(new JSONObject(params.getOrDefault("campaign", "")));
                return status(200, "Campaign saved.");
            case "app-launch":
                return status(200, "");
            case "version-check":
                if (user == null && !userId.isEmpty() && !userId.equals("0")) {
                    return status(401, "Your account was not found. Please sign in again.")
                            .put("email", devices.getOrDefault(deviceId, ""));
                }
                return status(200, "").put("data", versionData(user, filesUrl));
        }
        if (user == null) {
            return status(401, "Please sign in.");
        }
        switch (path) {
            case "restore-auth":
                if (!user.restoreAllowed) {
                    return status(403, "Please verify your password first.");
                }
                user.restoreAllowed = false;
                return status(200, "Restore allowed.");
            case "sync-settings":
                user.syncSetting = params.getOrDefault("sync_status", "0");
                return status(200, "Sync setting saved.");
            case "sync-upload":
                user.tables = new JSONObject(params.getOrDefault("tables", ""));
                return status(200, "Data uploaded.");
            case "sync-download":
                return status(200, "").put("data", new JSONObject().put("tables", user.tables == null ? new JSONObject() : user.tables));
            case "sync-storage":
                user.storage = params.getOrDefault("storage", "Moon Sync");
                // Falls through: the reply is the sync status after the change.
            case "sync-status":
                return status(200, "").put("data", new JSONObject().put("status", user.syncSetting == null ? "newUser" : "existingUser")
                        .put("storage", user.storage).put("has_data", user.tables != null));
            default:
                return status(404, "Unknown request " + path + ".");
        }
    }

    private JSONObject signIn(String email, String password, String name, String deviceId) throws JSONException {
        if (email.isEmpty() || password.isEmpty()) {
            return status(400, "Please enter email and password.");
        }
        Account account = accounts.get(email.toLowerCase());
        int status = 200;
        if (account == null) {
            account = new Account(String.valueOf(1001 + accounts.size()), email, password, name.isEmpty() ? email.split("@")[0] : name);
            accounts.put(email.toLowerCase(), account);
            status = 201;
        } else if (!account.password.equals(password)) {
            return status(401, "Incorrect password.");
        }
        if (!deviceId.isEmpty()) {
            devices.put(deviceId, account.email);
        }
        return status(status, status == 201 ? "Account created." : "Signed in.").put("data", new JSONObject()
                .put("user_id", account.id).put("email", account.email).put("name", account.name));
    }

    private JSONObject versionData(Account user, String filesUrl) throws JSONException {
        JSONObject data = new JSONObject().put("version_details", version);
        if (user != null) {
            JSONArray details = new JSONArray();
            JSONArray stored = payments.optJSONArray(user.email.toLowerCase());
            for (int i = 0; stored != null && i < stored.length(); i++) {
                JSONObject detail = new JSONObject(stored.getJSONObject(i).toString());
                if (!detail.optString("custom_image").isEmpty()) {
                    detail.put("custom_image", filesUrl + detail.getString("custom_image"));
                }
                details.put(detail);
            }
            data.put("user_detail", new JSONObject().put("online_payment_details", details).put("login_email_id",
                    new JSONObject().put("email", user.email).put("name", user.name).put("is_verified", "1")));
        }
        return data;
    }

    private static JSONObject status(int status, String msg) {
        return new JSONObject(Map.of("status", status, "msg", msg));
    }
}
