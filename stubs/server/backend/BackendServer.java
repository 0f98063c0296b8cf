/*
 * Keeps every user, account, device, waiver and sign-in grant in memory: the constructor loads
 * seed.json into one JsonObject, registers each endpoint as a "METHOD /path" key in a map kept in
 * registration order, then adds the seeded waivers' picture bytes and the seeded devices. For each
 * request, serve collapses repeated slashes in the path and hands it to dispatch, which tries the
 * routes in that order; the first route whose method, segment count and literal segments all match
 * handles the request, and its {name} segments fill pathParams. Handlers read and change the
 * shared state and the maps directly and report errors by throwing Fail, which serve turns into
 * the error envelope; any other exception becomes a 500 with SERVER_ERROR. The identity-provider
 * routes sit in the same table, so the http server also answers /idp/ paths, while the https
 * server answers only those.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend, the service behind app.api.service.WaiverApi: an HTTP server on
 * 127.0.0.1 that keeps users, organisations (accounts) with their plans and templates, and the
 * devices signed in with the tokens issued to them, and the waivers uploaded with their pictures.
 * It starts from seed.json beside this file and answers each endpoint from that state.
 *
 * A 2xx body is the payload itself, with "result": true added to an object. Any other answer is
 * the envelope BaseCallback reads: {result: false, action, success, code, failed, message}, where
 * failed is the text of {code, desc, data}. The envelope's code is empty, so BusinessException
 * takes code, desc and data from failed; only the device sign-ins (addDevice, get_token) name the
 * code in the envelope too, as their callers read the whole of failed as the error's data and
 * know their codes' texts.
 *
 * The identity providers' addresses (/idp/<name>) are served over https on a second free port of
 * 127.0.0.1, as the sign-in library takes no other, with the key and self-signed certificate for
 * 127.0.0.1 in idp.p12 beside this file (made once by the JDK's keytool, valid for a hundred years);
 * a device trusts that certificate as an installed CA (certificate()).
 *
 * Standalone: main [port] (8801 when none) prints the base URL. In-process: start(0), baseUrl(), stop().
 */
public class BackendServer {

    interface Handler {
        Answer handle(Request request) throws Exception;
    }

    static class Answer {
        final int status;
        final String body;
        /** A file's bytes, sent as they are instead of body. */
        byte[] file;
        String type = "application/json; charset=utf-8";
        /** Where a redirect leads. */
        String location;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** An error answer; thrown by a handler. */
    static class Fail extends RuntimeException {
        final int status;
        final String code;
        final JsonElement data;

        Fail(int status, String code, String desc, JsonElement data) {
            super(desc);
            this.status = status;
            this.code = code;
            this.data = data;
        }

        Fail(int status, String code, String desc) {
            this(status, code, desc, null);
        }
    }

    static class Request {
        final String method;
        final String path;
        final HttpExchange exchange;
        final byte[] body;
        final Map<String, String> query;
        final Map<String, String> pathParams = new HashMap<>();

        Request(HttpExchange exchange, String path, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.body = body;
            this.query = decode(exchange.getRequestURI().getRawQuery());
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        Map<String, String> form() {
            return decode(new String(body, StandardCharsets.UTF_8));
        }

        JsonObject json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        /** The parts of a multipart/form-data body, by name. */
        Map<String, byte[]> multipart() {
            String type = header("Content-Type");
            byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
            Map<String, byte[]> parts = new LinkedHashMap<>();
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int next = indexOf(body, boundary, start + boundary.length);
                if (next < 0) break;
                int headersEnd = indexOf(body, blank, start);
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + blank.length, next - 2));
                start = next;
            }
            return parts;
        }

        static int indexOf(byte[] data, byte[] pattern, int from) {
            for (int i = from; i <= data.length - pattern.length; i++) {
                if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length)) return i;
            }
            return -1;
        }

        /** The bearer token, or the form's token field. */
        String token() {
            String auth = header("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) return auth.substring(7);
            return form().get("token");
        }

        static Map<String, String> decode(String text) {
            Map<String, String> values = new LinkedHashMap<>();
            if (text == null || text.isEmpty()) return values;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return values;
        }
    }

    public static class Device {
        String token, userId, accountId, identifier, name, model;
        /** The push messaging token the device registered, and its platform. */
        public String pushToken, pushPlatform;
    }

    private final HttpServer http;
    private final HttpsServer https;
    private final KeyStore tlsKeys;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    final JsonObject state;
    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** The events the app reported, oldest first. */
    public final List<JsonObject> events = new ArrayList<>();
    /** Pictures sent ahead of their waiver, by the key the answer gave: account, template_id, bytes. */
    final Map<String, JsonObject> tempPictures = new LinkedHashMap<>();
    /** The PDF previews asked for, by task id. */
    final Map<String, JsonObject> previews = new LinkedHashMap<>();
    /** The attached pictures' bytes, by the attachment's id. */
    final Map<String, byte[]> files = new HashMap<>();
    /** The signed waivers: the seeded ones, then the uploaded ones (id, account, template_id, filled_form, pictures). */
    public final JsonArray waivers = new JsonArray();
    /** The mails the backend sent, oldest first: to and kind (reset_password, verify_email). */
    public final List<JsonObject> mails = new ArrayList<>();
    /** The second-factor code last sent to each user with methods in "mfa", by username. */
    public final Map<String, String> mfaCodes = new HashMap<>();
    /** The short links made, by code: each leads to its target. */
    final Map<String, String> shortLinks = new LinkedHashMap<>();
    /** The purchase receipts already exchanged for sheets, as platform:receipt. */
    final List<String> receipts = new ArrayList<>();
    /** The identity providers' codes not yet exchanged, and their access tokens: idp, email, name (codes also the request's client_id, redirect_uri, nonce, code_challenge). */
    final Map<String, JsonObject> idpCodes = new HashMap<>(), idpTokens = new HashMap<>();
    /** The codes sent to confirm that an existing user signs in through SSO, by the IdP's access token. */
    public final Map<String, String> ssoCodes = new HashMap<>();
    /** The key the identity providers sign their ID tokens with. */
    final KeyPair idpKey;

    private BackendServer(int port) throws IOException {
        try (InputStreamReader seed = new InputStreamReader(
                BackendServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(seed).getAsJsonObject();
        }
        try {
            idpKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.createContext("/idp/", this::serve);
        try (InputStream keys = BackendServer.class.getResourceAsStream("idp.p12")) {
            tlsKeys = KeyStore.getInstance("PKCS12");
            tlsKeys.load(keys, "stand-in".toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(tlsKeys, "stand-in".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }

        on("POST /api/v3/devices/addDevice", r -> signIn(r.form()));
        // Names no account: the one the device (its identifier) is signed in to by the user, if any.
        on("POST /api/v1/get_token", r -> {
            Map<String, String> form = r.form();
            for (Device device : devices.values()) {
                if (device.identifier != null && device.identifier.equals(form.get("identifier"))
                        && user(device).get("username").getAsString().equalsIgnoreCase(form.get("username"))) {
                    form.put("account_id", device.accountId);
                }
            }
            return signIn(form);
        });
        on("POST /api/v1/delete_device", r -> {
            devices.remove(device(r).token);
            return ok(new JsonObject());
        });
        on("POST /api/v1/get_account_info", this::accountInfo);
        on("GET /api/v3/accountSettings/getAccountProfile", r -> ok(account(device(r)).get("profile")));
        on("GET /api/v3/accountSettings/getSettings", r -> ok(account(device(r)).get("settings")));
        on("GET /api/v3/auth/getUser", this::user);
        on("GET /api/v3/accountSettings/getSplashPages", r -> {
            JsonArray pages = new JsonArray();
            for (JsonElement page : splashPages(device(r))) {
                JsonObject listed = new JsonObject();
                for (String key : new String[]{"id", "title", "s3_uri"}) listed.add(key, page.getAsJsonObject().get(key));
                pages.add(listed);
            }
            JsonObject answer = new JsonObject();
            answer.add("splashPages", pages);
            return ok(answer);
        });
        on("GET /api/v3/accountSettings/splashPage/{id}", r -> {
            JsonObject page = find(splashPages(device(r)), "id", r.pathParams.get("id"));
            if (page == null) throw new Fail(404, "NOT_FOUND", "no such splash page");
            JsonObject answer = new JsonObject();
            for (String key : new String[]{"templates", "html", "imageUrl"}) answer.add(key, page.get(key));
            return ok(answer);
        });
        on("GET /api/v3/app_version", r -> {
            JsonObject answer = new JsonObject();
            answer.add("version", state.getAsJsonObject("app_version").get(r.query.get("platform")));
            return ok(answer);
        });
        on("POST /api/v1/report_event", this::reportEvent);
        on("GET /api/v3/waiverTemplate/getTemplates", this::templates);
        on("GET /api/v3/waiverTemplate/getTemplate", this::template);
        on("POST /api/v3/waiver/uploadTempPicture", this::uploadTempPicture);
        on("POST /api/v3/waiver/uploadWaiver", this::uploadWaiver);
        on("POST /api/v2/upload_picture", this::uploadPictureLegacy);
        on("POST /api/v3/waiver/accept", r -> moveState(r, "pending", "accepted"));
        on("POST /api/v3/requestWaiver/revoke", r -> moveState(r, "pending", "revoked"));
        on("POST /api/v3/requestWaiver/reinstate", r -> moveState(r, "revoked", "pending"));
        on("POST /api/v3/waiver/bulkArchive", r -> setFlag(r, "archived", true));
        on("POST /api/v3/waiver/bulkRestore", r -> setFlag(r, "archived", false));
        on("POST /api/v3/waiver/bulkDelete", r -> setFlag(r, "deleted", true));
        on("POST /api/v3/waiver/note", r -> {
            JsonObject body = r.json();
            ownWaiver(r, body.get("waiverId").getAsString()).add("note", body.get("note"));
            return ok(new JsonObject());
        });
        on("POST /api/v3/waiver/tag", this::tag);
        on("POST /api/v3/waiver/removeTag", this::removeTag);
        on("POST /api/v3/waiver/{waiverId}/renew", this::renew);
        on("GET /api/v3/waiver/downloadPDF/{waiverId}", this::pdf);
        on("POST /api/v3/auth/requestResetPassword", this::requestResetPassword);
        on("POST /api/v3/utilities/checkRegistered", r -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("registered", find(state.getAsJsonArray("users"), "username", r.json().get("email").getAsString()) != null);
            return ok(answer);
        });
        on("POST /api/v3/auth/freeTrialRegister", this::freeTrialRegister);
        on("POST /api/v3/auth/resendFreeTrialVerifyEmail", r -> {
            mail(user(device(r)).get("username").getAsString(), "verify_email");
            return ok(new JsonObject());
        });
        on("GET /api/v3/dashboard/getStatus", this::dashboardStatus);
        on("GET /api/v3/dashboard/getAnnouncements", r -> {
            device(r);
            return ok(state.get("announcements"));
        });
        // The products by key, as they are (no "result" among them).
        on("GET /api/v3/products/products", r -> {
            device(r);
            return new Answer(200, state.get("products").toString());
        });
        on("POST /api/v3/products/IAPReceiptReceived", this::iapReceipt);
        // A disabled template's settings too: the app refuses to collect with it itself.
        on("GET /api/v3/waiverSettings/getSettings", r -> {
            JsonObject template = find(account(device(r)).getAsJsonArray("templates"), "id", String.valueOf(r.header("X-Template-ID")));
            if (template == null) throw new Fail(400, "INVALID_TEMPLATE", "The template is invalid");
            return ok(template.get("settings"));
        });
        on("POST /api/v3/waiver/preview", this::preview);
        on("GET /api/v3/checkTaskStatus/{id}", this::taskStatus);
        on("GET /previews/{file}", this::previewPdf);
        state.getAsJsonArray("signed_waivers").forEach(waivers::add);
        // A seeded picture's bytes come as base64 in its "data"; a seeded form was signed at its waiver's datetime.
        for (JsonElement waiver : waivers) {
            waiver.getAsJsonObject().getAsJsonObject("filled_form").add("doc_timestamp", waiver.getAsJsonObject().get("datetime"));
            for (JsonElement picture : waiver.getAsJsonObject().getAsJsonArray("pictures")) {
                JsonElement data = picture.getAsJsonObject().remove("data");
                if (data != null) files.put(picture.getAsJsonObject().get("key").getAsString(), Base64.getDecoder().decode(data.getAsString()));
            }
        }
        on("POST /api/v3/waiverSettings/toggleRemoteSignEnabled", this::toggleRemoteSign);
        on("POST /api/v3/waiver/list", r -> listWaivers(r, signedWaivers(device(r))));
        on("GET /api/v3/waiver/content/{waiverId}", this::waiverContent);
        on("POST /api/v3/waiver/checkin", this::checkIn);
        on("POST /api/v3/waiver/setExpiration", r -> setExpiration(r, r.json().get("expire_datetime").getAsLong()));
        on("POST /api/v3/waiver/cancelExpiration", r -> setExpiration(r, 0));
        on("GET /api/v3/waiver/attachments/{waiverId}", this::attachments);
        on("POST /api/v3/waiver/attachNote/{waiverId}", this::attachNote);
        on("POST /api/v3/waiver/uploadPicture/{waiverId}", this::uploadPicture);
        on("POST /api/v3/waiver/deleteAttachment/{waiverId}", this::deleteAttachment);
        on("GET /files/{key}", this::file);
        on("POST /api/v2/list_review_awards", r -> ok(state.getAsJsonArray("review_awards")));
        on("GET /api/v3/dashboard/surveys", this::surveys);
        on("POST /api/v3/dashboard/survey/dismiss", r -> markSurvey(r, "dismissed"));
        on("POST /api/v3/dashboard/survey/never", r -> markSurvey(r, "never"));
        on("GET /api/v3/planAndBilling/referralId", r -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("referralId", "ref-" + device(r).accountId);
            return ok(answer);
        });
        on("POST /api/v3/waiver/count", this::countWaivers);
        on("GET /api/v3/accountSettings/getVerifiedEmails", r -> {
            JsonObject answer = new JsonObject();
            answer.add("verifiedEmails", account(device(r)).get("verified_emails"));
            return ok(answer);
        });
        on("POST /api/v3/requestWaiver/search", this::searchGroups);
        on("POST /api/v3/requestWaiver/searchWaiver", this::searchGroupWaivers);
        on("POST /api/v3/requestWaiver/pauseGroup", r -> setGroupStatus(r, "accepted"));
        on("POST /api/v3/requestWaiver/resumeGroup", r -> setGroupStatus(r, "open"));
        on("POST /api/v3/requestWaiver/deleteGroup", this::deleteGroup);
        on("POST /api/v3/requestWaiver/editGroup", this::editGroup);
        on("POST /api/v3/requestWaiver/createGroup", this::createGroup);
        on("POST /api/v3/requestWaiver/sendGroupEmail", this::sendGroupEmail);
        on("GET /api/v3/requestWaiver/group/{groupId}/trackings", this::trackings);
        on("GET /r", this::shorten);
        on("GET /r/{code}", r -> {
            String target = shortLinks.get(r.pathParams.get("code"));
            if (target == null) throw new Fail(404, "NOT_FOUND", "No such link");
            Answer answer = new Answer(302, "");
            answer.location = target;
            return answer;
        });
        on("GET /api/v3/pendingWaiver/get/{templateId}", r -> {
            JsonObject answer = new JsonObject();
            answer.add("content", remoteSignTemplate("id", r.pathParams.get("templateId")).get("raw_content"));
            return ok(answer);
        });
        on("POST /api/v3/pendingWaiver/upload", this::uploadPendingWaiver);
        on("POST /api/v1/set_push_token", r -> {
            Device device = device(r);
            device.pushToken = r.form().get("push_token");
            device.pushPlatform = r.form().get("push_platform");
            return ok(new JsonObject());
        });
        on("POST /api/v3/sso/oidc/getIdpByName", this::idpByName);
        on("POST /api/v3/sso/oidc/{accountId}/addDevice", this::addSsoDevice);
        on("POST /api/v3/sso/oidc/verify", this::verifySso);
        on("GET /idp/{name}/.well-known/openid-configuration", this::idpDiscovery);
        on("GET /idp/{name}/authorize", this::idpAuthorize);
        on("POST /idp/{name}/token", this::idpToken);
        // OpenID Connect serves userinfo to both; the sign-in library posts.
        on("GET /idp/{name}/userinfo", this::idpUserInfo);
        on("POST /idp/{name}/userinfo", this::idpUserInfo);
        on("GET /idp/{name}/keys", this::idpKeys);
        // Unlike OpenID Connect RP-initiated logout, this neither ends a session nor checks
        // post_logout_redirect_uri against the client's registered addresses. It only redirects to
        // that address with the request's state appended.
        on("GET /idp/{name}/logout", r -> {
            Answer answer = new Answer(302, "");
            answer.location = r.query.get("post_logout_redirect_uri") + "?state=" + r.query.get("state");
            return answer;
        });
        // Devices signed in before this start.
        for (JsonElement seeded : state.getAsJsonArray("devices")) {
            Device device = new Device();
            device.token = seeded.getAsJsonObject().get("token").getAsString();
            device.userId = seeded.getAsJsonObject().get("user").getAsString();
            device.accountId = seeded.getAsJsonObject().get("account").getAsString();
            device.identifier = seeded.getAsJsonObject().get("identifier").getAsString();
            device.name = seeded.getAsJsonObject().get("name").getAsString();
            devices.put(device.token, device);
        }
        String offered = System.getenv("BACKEND_APP_VERSION");
        if (offered != null && !offered.isEmpty()) offerAppVersion(offered);
    }

    /** Offers this version of the app (BACKEND_APP_VERSION at the start) as the latest. */
    public void offerAppVersion(String version) {
        state.getAsJsonObject("app_version").getAsJsonObject("android").addProperty("version", version);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        server.https.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** The certificate the https side shows, self-signed: what a device installs as a CA to trust it. */
    public X509Certificate certificate() throws GeneralSecurityException {
        return (X509Certificate) tlsKeys.getCertificate("idp");
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8801);
        System.out.println("Stand-in backend at " + server.baseUrl());
    }

    /** Routes "METHOD /path"; a {name} segment matches any one segment. */
    void on(String route, Handler handler) {
        routes.put(route, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            Request request = new Request(exchange, path, exchange.getRequestBody().readAllBytes());
            answer = dispatch(request);
        } catch (Fail fail) {
            answer = error(fail, exchange.getRequestURI().getPath().matches(".*/(devices/addDevice|get_token)"));
        } catch (Exception e) {
            answer = error(new Fail(500, "SERVER_ERROR", String.valueOf(e)), false);
        }
        byte[] bytes = answer.file != null ? answer.file : answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.file != null ? "application/octet-stream" : answer.type);
        if (answer.location != null) exchange.getResponseHeaders().set("Location", answer.location);
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer dispatch(Request request) throws Exception {
        String[] segments = request.path.split("/");
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String[] methodAndPath = route.getKey().split(" ");
            String[] pattern = methodAndPath[1].split("/");
            if (!methodAndPath[0].equals(request.method) || pattern.length != segments.length) continue;
            request.pathParams.clear();
            boolean matches = true;
            for (int i = 0; i < pattern.length && matches; i++) {
                if (pattern[i].startsWith("{")) {
                    request.pathParams.put(pattern[i].substring(1, pattern[i].length() - 1), segments[i]);
                } else {
                    matches = pattern[i].equals(segments[i]);
                }
            }
            if (matches) return route.getValue().handle(request);
        }
        throw new Fail(404, "NOT_FOUND", "no such endpoint: " + request.method + " " + request.path);
    }

    static Answer ok(JsonElement payload) {
        if (payload.isJsonObject() && !payload.getAsJsonObject().has("result")) {
            payload = payload.deepCopy();
            payload.getAsJsonObject().addProperty("result", true);
        }
        return new Answer(200, payload.toString());
    }

    static Answer error(Fail fail, boolean codeInEnvelope) {
        JsonObject failed = new JsonObject();
        failed.addProperty("code", fail.code);
        failed.addProperty("desc", fail.getMessage());
        if (fail.data != null) failed.add("data", fail.data);
        else failed.addProperty("data", "");
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", false);
        envelope.addProperty("action", "");
        envelope.addProperty("success", "");
        envelope.addProperty("code", codeInEnvelope ? fail.code : "");
        envelope.addProperty("failed", failed.toString());
        envelope.addProperty("message", fail.getMessage());
        return new Answer(fail.status, envelope.toString());
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            JsonElement field = item.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equalsIgnoreCase(value)) return item.getAsJsonObject();
        }
        return null;
    }

    /** The device the request's token was issued to; any other token is unauthorized. */
    Device device(Request request) {
        Device device = devices.get(request.token());
        if (device == null) throw new Fail(401, "unauthorized", "unauthorized");
        return device;
    }

    JsonObject account(Device device) {
        return find(state.getAsJsonArray("accounts"), "id", device.accountId);
    }

    /** The account's splash pages; an account without any has none. */
    JsonArray splashPages(Device device) {
        JsonObject account = account(device);
        if (!account.has("splash_pages")) account.add("splash_pages", new JsonArray());
        return account.getAsJsonArray("splash_pages");
    }

    JsonObject user(Device device) {
        return find(state.getAsJsonArray("users"), "id", device.userId);
    }

    /** The user's organisations as Organization reads them. */
    JsonArray organizations(JsonObject user) {
        JsonArray organizations = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("accounts")) {
            JsonObject organization = new JsonObject();
            organization.add("id", id);
            organization.add("organization_name", find(state.getAsJsonArray("accounts"), "id", id.getAsString()).get("organization_name"));
            organizations.add(organization);
        }
        return organizations;
    }

    /**
     * Signs a device in with the MD5 of the user's password and issues its token. Asked without a
     * password, it tells whether the email is verified; an unverified user signs in all the same.
     */
    private Answer signIn(Map<String, String> form) throws Exception {
        JsonObject user = find(state.getAsJsonArray("users"), "username", String.valueOf(form.get("username")));
        if (user == null) throw new Fail(400, "INCORRECT_PASSWORD", "Incorrect email or password");
        if (!user.get("verified").getAsBoolean() && form.get("password") == null) {
            throw new Fail(400, "USER_NOT_VERIFIED", "Email not verified");
        }
        if (!md5(user.get("password").getAsString()).equalsIgnoreCase(form.get("password"))) {
            throw new Fail(400, "INCORRECT_PASSWORD", "Incorrect email or password");
        }
        if (user.has("mfa")) secondFactor(user, form);
        JsonArray accountIds = user.getAsJsonArray("accounts");
        String accountId = form.get("account_id");
        if (accountId == null && accountIds.size() == 1) accountId = accountIds.get(0).getAsString();
        if (accountId == null || !accountIds.contains(new JsonPrimitive(accountId))) {
            throw new Fail(400, "NEED_SELECT_ACCOUNT", "Select an organization", organizations(user));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token", addDevice(user, accountId, form).token);
        return ok(answer);
    }

    /** Signs a device of the form (identifier, device_name, device_model) in for the user, within the plan's device count. */
    private Device addDevice(JsonObject user, String accountId, Map<String, String> form) {
        String identifier = form.get("identifier");
        int inUse = 0;
        for (Device other : new ArrayList<>(devices.values())) {
            if (!other.accountId.equals(accountId)) continue;
            if (other.identifier != null && other.identifier.equals(identifier)) devices.remove(other.token);
            else inUse++;
        }
        Device device = new Device();
        device.accountId = accountId;
        JsonObject account = account(device);
        String plan = account.get("current_plan").getAsString();
        int limit = state.getAsJsonObject("pricing").getAsJsonObject(plan).get("device_count").getAsInt();
        if (inUse >= limit) {
            JsonObject data = new JsonObject();
            data.addProperty("device_limit", String.valueOf(limit));
            throw new Fail(400, "DEVICE_LIMIT_REACHED", "Device limit reached", data);
        }
        device.token = UUID.randomUUID().toString().replace("-", "");
        device.userId = user.get("id").getAsString();
        device.identifier = identifier;
        device.name = form.get("device_name");
        device.model = form.get("device_model");
        devices.put(device.token, device);
        return device;
    }

    /** The plan table and the account's plans and sheet figures. */
    private Answer accountInfo(Request request) {
        JsonObject account = account(device(request));
        JsonObject answer = new JsonObject();
        answer.add("pricing", state.get("pricing"));
        for (String key : new String[]{"current_plan", "upcoming_plan", "usage", "bonus"}) {
            answer.add(key, account.get(key));
        }
        return ok(answer);
    }

    /**
     * The signed-in user as UserConfig reads it; "other" has the account's state: suspended (with
     * the date its data is kept until) or about to be, after a failed payment, its ID scanning
     * feature (scan_id), and whether it is subscribed.
     */
    private Answer user(Request request) {
        return ok(userAnswer(device(request)));
    }

    private JsonObject userAnswer(Device device) {
        JsonObject user = user(device);
        JsonObject answer = new JsonObject();
        answer.add("id", user.get("id"));
        answer.addProperty("account", device.accountId);
        answer.add("username", user.get("username"));
        answer.addProperty("api_key", device.token);
        for (String key : new String[]{"permission_map", "last_web_login", "is_main_admin", "register_time", "verified"}) {
            answer.add(key, user.get(key));
        }
        answer.add("available_accounts", organizations(user));
        JsonObject account = account(device);
        JsonObject other = new JsonObject();
        other.addProperty("account_suspended", account.has("suspended"));
        other.addProperty("account_will_be_suspended", account.has("payment_failed"));
        other.addProperty("scan_id", account.has("scan_id"));
        other.addProperty("subscribed", account.has("subscribed"));
        if (account.has("data_kept_until")) other.add("account_estimate_cancel_timestamp", account.get("data_kept_until"));
        answer.add("other", other);
        return answer;
    }

    /** Keeps an event whose token was issued here and whose checksum matches. */
    private Answer reportEvent(Request request) throws Exception {
        JsonObject event = request.json();
        String token = event.get("token").getAsString();
        if (!devices.containsKey(token)) throw new Fail(401, "unauthorized", "unauthorized");
        String checksum = md5(event.get("identifier").getAsString() + token + event.get("timestamp").getAsString() + "YOUR_CHECKSUM_SALT");
        if (!checksum.equalsIgnoreCase(event.get("checksum").getAsString())) {
            throw new Fail(400, "INVALID_CHECKSUM", "checksum does not match");
        }
        events.add(event);
        return ok(new JsonObject());
    }

    /** The account's templates as Template reads them; filter recently_updated or recently_used orders them. */
    private Answer templates(Request request) {
        JsonObject account = account(device(request));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement template : account.getAsJsonArray("templates")) {
            JsonObject item = template.getAsJsonObject().deepCopy();
            item.remove("raw_content");
            item.remove("settings");
            list.add(item);
        }
        String filter = request.query.get("filter");
        if ("recently_updated".equals(filter)) {
            list.sort(Comparator.comparingLong((JsonObject t) -> t.get("updatedTimestamp").getAsLong()).reversed());
        } else if ("recently_used".equals(filter)) {
            list.sort(Comparator.comparingInt((JsonObject t) -> lastUse(t.get("id").getAsString())).reversed());
        }
        JsonArray answer = new JsonArray();
        list.forEach(answer::add);
        return ok(answer);
    }

    /** The position of the template's newest waiver among all waivers, -1 when it has none. */
    private int lastUse(String templateId) {
        int last = -1;
        for (int i = 0; i < waivers.size(); i++) {
            if (templateId.equals(waivers.get(i).getAsJsonObject().get("template_id").getAsString())) last = i;
        }
        return last;
    }

    JsonObject template(Device device, String key, String value) {
        JsonObject template = find(account(device).getAsJsonArray("templates"), key, String.valueOf(value));
        if (template == null || template.get("isDisabled").getAsBoolean()) {
            throw new Fail(400, "INVALID_TEMPLATE", "The template is invalid");
        }
        return template;
    }

    /** The content of the template named by X-Template-ID. */
    private Answer template(Request request) {
        JsonObject answer = new JsonObject();
        answer.add("raw_content", template(device(request), "id", request.header("X-Template-ID")).get("raw_content"));
        return ok(answer);
    }

    /** Starts rendering a filled form of one of the account's templates as a PDF; answers the task. */
    private Answer preview(Request request) {
        Device device = device(request);
        JsonObject body = request.json();
        JsonObject template = template(device, "docKey", body.get("document_id").getAsString());
        JsonObject form = JsonParser.parseString(body.get("filled_form").getAsString()).getAsJsonObject();
        JsonObject task = new JsonObject();
        task.add("title", template.get("title"));
        task.add("doc_content", form.get("doc_content"));
        String id = UUID.randomUUID().toString().replace("-", "");
        previews.put(id, task);
        JsonObject answer = new JsonObject();
        answer.addProperty("task", id);
        return ok(answer);
    }

    /** A preview task's state; a known task is rendered at once, so it is completed. */
    private Answer taskStatus(Request request) {
        device(request);
        String id = request.pathParams.get("id");
        if (!previews.containsKey(id)) throw new Fail(404, "TASK_NOT_FOUND", "No such task");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "completed");
        answer.addProperty("download_url", baseUrl() + "/previews/" + id + ".pdf");
        return ok(answer);
    }

    /** The preview as a one-page PDF: the template's title and each filled field's title. */
    private Answer previewPdf(Request request) {
        JsonObject task = previews.get(request.pathParams.get("file").replace(".pdf", ""));
        if (task == null) throw new Fail(404, "NOT_FOUND", "No such preview");
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 72 740 Td (" + pdfText(task.get("title").getAsString()) + ") Tj /F1 11 Tf");
        for (JsonElement field : task.getAsJsonArray("doc_content")) {
            JsonElement title = field.getAsJsonObject().get("title_text");
            if (title != null) text.append(" 0 -18 Td (").append(pdfText(title.getAsString())).append(") Tj");
        }
        text.append(" ET");
        String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>endobj\n"
                + "4 0 obj<</Length " + text.length() + ">>stream\n" + text + "\nendstream endobj\n"
                + "5 0 obj<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
        return new Answer(200, pdf);
    }

    private static String pdfText(String text) {
        return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** Keeps a picture of a waiver not uploaded yet and answers the key the waiver will name it by. */
    private Answer uploadTempPicture(Request request) {
        Device device = device(request);
        Map<String, byte[]> parts = request.multipart();
        String templateId = new String(parts.get("template_id"), StandardCharsets.UTF_8);
        template(device, "id", templateId);
        byte[] picture = parts.get("picture");
        if (picture == null || picture.length == 0) throw new Fail(400, "INVALID_PICTURE", "The picture is empty");
        JsonObject kept = new JsonObject();
        kept.addProperty("account", device.accountId);
        kept.addProperty("template_id", templateId);
        kept.addProperty("size", picture.length);
        String key = UUID.randomUUID().toString();
        tempPictures.put(key, kept);
        files.put(key, picture);
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        return ok(answer);
    }

    /**
     * Stores a signed waiver of an active template of the device's account, with the pictures its
     * picture_list names, and counts one sheet against the plan's sheets plus the bonus sheets.
     */
    private Answer uploadWaiver(Request request) {
        Device device = device(request);
        JsonObject body = request.json();
        JsonObject form = JsonParser.parseString(body.get("filled_form").getAsString()).getAsJsonObject();
        JsonObject template = template(device, "docKey", form.get("doc_key").getAsString());
        JsonObject account = account(device);
        checkSheets(account);
        JsonArray pictures = body.has("picture_list") ? body.getAsJsonArray("picture_list") : new JsonArray();
        JsonArray missing = new JsonArray();
        for (JsonElement picture : pictures) {
            JsonObject kept = tempPictures.get(picture.getAsJsonObject().get("key").getAsString());
            if (kept == null || !device.accountId.equals(kept.get("account").getAsString())) {
                missing.add(picture.getAsJsonObject().get("key"));
            }
        }
        if (missing.size() > 0) {
            JsonObject data = new JsonObject();
            data.add("keys_not_exist", missing);
            throw new Fail(400, "WAIVER_PICTURE_NOT_EXIST", "Some pictures are not uploaded", data);
        }
        for (JsonElement picture : pictures) {
            tempPictures.remove(picture.getAsJsonObject().get("key").getAsString());
        }
        JsonObject answer = new JsonObject();
        answer.add("waiver_id", store(account, template, form, pictures).get("id"));
        return ok(answer);
    }

    /** Refuses when the account has used the plan's sheets plus its bonus sheets, naming that limit. */
    void checkSheets(JsonObject account) {
        int sheets = state.getAsJsonObject("pricing").getAsJsonObject(account.get("current_plan").getAsString())
                .get("sheet_count").getAsInt() + account.get("bonus").getAsInt();
        if (account.get("usage").getAsInt() >= sheets) {
            JsonObject data = new JsonObject();
            data.addProperty("sheet_limit", String.valueOf(sheets));
            throw new Fail(400, "WAIVER_SHEET_LIMIT", "Plan limit reached", data);
        }
    }

    /** Keeps a signed waiver of the account's template and counts its sheet. */
    JsonObject store(JsonObject account, JsonObject template, JsonObject form, JsonArray pictures) {
        JsonObject waiver = new JsonObject();
        waiver.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        waiver.add("account", account.get("id"));
        waiver.add("template_id", template.get("id"));
        waiver.add("filled_form", form);
        waiver.add("pictures", pictures);
        waiver.addProperty("uploaded_at", System.currentTimeMillis() / 1000);
        account.addProperty("usage", account.get("usage").getAsInt() + 1);
        waivers.add(waiver);
        return waiver;
    }

    /** A template open to remote signing, of any account, by its id or docKey. */
    JsonObject remoteSignTemplate(String key, String value) {
        for (JsonElement account : state.getAsJsonArray("accounts")) {
            JsonObject template = find(account.getAsJsonObject().getAsJsonArray("templates"), key, value);
            if (template != null && !template.get("isDisabled").getAsBoolean()
                    && template.getAsJsonObject("settings").get("remoteSignEnabled").getAsBoolean()) {
                return template;
            }
        }
        throw new Fail(400, "INVALID_TEMPLATE", "This waiver is not open for signing");
    }

    /** A waiver signed through a template's signing link, kept in the template's account. */
    private Answer uploadPendingWaiver(Request request) {
        JsonObject form = JsonParser.parseString(request.json().get("filled_form").getAsString()).getAsJsonObject();
        JsonObject template = remoteSignTemplate("docKey", form.get("doc_key").getAsString());
        JsonObject account = null;
        for (JsonElement owner : state.getAsJsonArray("accounts")) {
            if (owner.getAsJsonObject().getAsJsonArray("templates").contains(template)) account = owner.getAsJsonObject();
        }
        checkSheets(account);
        JsonObject waiver = store(account, template, form, new JsonArray());
        waiver.addProperty("source", "WF_REMOTE_SIGN");
        JsonObject answer = new JsonObject();
        answer.add("waiver_id", waiver.get("id"));
        return ok(answer);
    }

    /**
     * An uploaded waiver of the device's account that is not deleted. Its state (accepted unless
     * set), archived flag, note and tags are kept on it.
     */
    JsonObject ownWaiver(Request request, String id) {
        Device device = device(request);
        JsonObject waiver = find(waivers, "id", id);
        if (waiver == null || !device.accountId.equals(waiver.get("account").getAsString())
                || (waiver.has("deleted") && waiver.get("deleted").getAsBoolean())) {
            throw new Fail(400, "INVALID_WAIVER", "No such waiver");
        }
        return waiver;
    }

    static String state(JsonObject waiver) {
        return waiver.has("state") ? waiver.get("state").getAsString() : "accepted";
    }

    /** Accept, revoke or reinstate: only from the state the action applies to. */
    private Answer moveState(Request request, String from, String to) {
        JsonObject waiver = ownWaiver(request, request.json().get("waiverId").getAsString());
        if (!from.equals(state(waiver))) {
            throw new Fail(400, "INVALID_WAIVER_STATE", "The waiver is " + state(waiver));
        }
        waiver.addProperty("state", to);
        return ok(new JsonObject());
    }

    /** Archive, restore or delete every waiver of waiverIds. */
    private Answer setFlag(Request request, String flag, boolean value) {
        List<JsonObject> targets = new ArrayList<>();
        for (JsonElement id : request.json().getAsJsonArray("waiverIds")) {
            targets.add(ownWaiver(request, id.getAsString()));
        }
        targets.forEach(waiver -> waiver.addProperty(flag, value));
        return ok(new JsonObject());
    }

    static JsonArray tags(JsonObject waiver) {
        if (!waiver.has("tags")) waiver.add("tags", new JsonArray());
        return waiver.getAsJsonArray("tags");
    }

    /** Adds a tag by name (once) and answers the waiver's tags. */
    private Answer tag(Request request) {
        JsonObject body = request.json();
        JsonObject waiver = ownWaiver(request, body.get("waiverId").getAsString());
        String name = body.get("tagName").getAsString().trim();
        if (name.isEmpty()) throw new Fail(400, "INVALID_TAG", "The tag is empty");
        if (find(tags(waiver), "name", name) == null) {
            JsonObject tag = new JsonObject();
            tag.addProperty("id", UUID.randomUUID().toString());
            tag.addProperty("name", name);
            tags(waiver).add(tag);
        }
        JsonObject answer = new JsonObject();
        answer.add("tags", tags(waiver));
        return ok(answer);
    }

    private Answer removeTag(Request request) {
        JsonObject body = request.json();
        JsonObject waiver = ownWaiver(request, body.get("waiverId").getAsString());
        JsonObject tag = find(tags(waiver), "name", body.get("tagName").getAsString());
        if (tag == null) throw new Fail(400, "INVALID_TAG", "No such tag");
        tags(waiver).remove(tag);
        return ok(new JsonObject());
    }

    /** Opens a renewal of the waiver: the tracking id its template is then fetched with. */
    private Answer renew(Request request) {
        JsonObject waiver = ownWaiver(request, request.pathParams.get("waiverId"));
        String trackingId = UUID.randomUUID().toString().replace("-", "");
        if (!waiver.has("renewals")) waiver.add("renewals", new JsonArray());
        waiver.getAsJsonArray("renewals").add(trackingId);
        JsonObject answer = new JsonObject();
        answer.addProperty("tracking_id", trackingId);
        return ok(answer);
    }

    /** The waiver as a one-page PDF whose title names it. */
    private Answer pdf(Request request) {
        JsonObject waiver = ownWaiver(request, request.pathParams.get("waiverId"));
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>",
                "<< /Title (Waiver " + waiver.get("id").getAsString() + ") >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Info 4 0 R >>\n")
                .append("startxref\n").append(xref).append("\n%%EOF\n");
        return new Answer(200, pdf.toString());
    }

    /** Adds a picture to an uploaded waiver of the account, named by doc_key; the token is a part. */
    private Answer uploadPictureLegacy(Request request) {
        Map<String, byte[]> parts = request.multipart();
        Device device = devices.get(new String(parts.get("token"), StandardCharsets.UTF_8));
        if (device == null) throw new Fail(401, "unauthorized", "unauthorized");
        JsonObject waiver = find(waivers, "id", new String(parts.get("doc_key"), StandardCharsets.UTF_8));
        if (waiver == null || !device.accountId.equals(waiver.get("account").getAsString())) {
            throw new Fail(400, "INVALID_WAIVER", "No such waiver");
        }
        JsonObject picture = new JsonObject();
        picture.addProperty("key", UUID.randomUUID().toString());
        picture.addProperty("title", new String(parts.get("title"), StandardCharsets.UTF_8));
        picture.addProperty("timestamp", new String(parts.get("timestamp"), StandardCharsets.UTF_8));
        picture.addProperty("size", parts.get("picture").length);
        files.put(picture.get("key").getAsString(), parts.get("picture"));
        waiver.getAsJsonArray("pictures").add(picture);
        return ok(new JsonObject());
    }

    /** Mails a password-reset link to a registered user. */
    private Answer requestResetPassword(Request request) {
        String username = request.json().get("username").getAsString();
        if (find(state.getAsJsonArray("users"), "username", username) == null) {
            throw new Fail(400, "USER_NOT_FOUND", "No account uses this email");
        }
        mail(username, "reset_password");
        return ok(new JsonObject());
    }

    void mail(String to, String kind) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("kind", kind);
        mails.add(mail);
    }

    /**
     * Opens a free-trial organization for a new email, with its owner (to verify the email, which
     * the backend mails) and this device signed in; answers the device's token as api_key.
     */
    private Answer freeTrialRegister(Request request) {
        JsonObject form = request.json();
        String email = form.get("email").getAsString();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "INVALID_EMAIL", "Invalid email");
        if (find(state.getAsJsonArray("users"), "username", email) != null) {
            throw new Fail(400, "EMAIL_ALREADY_REGISTERED", "This email is already registered");
        }
        String company = form.has("company_name") && !form.get("company_name").getAsString().isEmpty()
                ? form.get("company_name").getAsString() : email;
        JsonObject profile = new JsonObject();
        profile.addProperty("company_name", company);
        profile.add("human_name", form.get("human_name"));
        profile.add("phone_number", form.get("phone_number"));
        JsonObject settings = new JsonObject();
        settings.addProperty("marketplace", form.get("marketplace").getAsString().isEmpty() ? "global" : form.get("marketplace").getAsString());
        settings.addProperty("whiteLabelEnabled", false);
        JsonObject account = new JsonObject();
        account.addProperty("id", "acc-" + UUID.randomUUID());
        account.addProperty("organization_name", company);
        account.add("profile", profile);
        account.add("settings", settings);
        account.addProperty("current_plan", "trial");
        account.addProperty("upcoming_plan", "trial");
        account.addProperty("usage", 0);
        account.addProperty("bonus", 0);
        account.add("templates", new JsonArray());
        state.getAsJsonArray("accounts").add(account);
        JsonObject user = new JsonObject();
        user.addProperty("id", "u-" + UUID.randomUUID());
        user.addProperty("username", email);
        user.addProperty("password", UUID.randomUUID().toString());
        user.addProperty("verified", false);
        user.addProperty("register_time", String.valueOf(System.currentTimeMillis() / 1000));
        user.addProperty("last_web_login", 0);
        user.addProperty("is_main_admin", true);
        JsonArray accounts = new JsonArray();
        accounts.add(account.get("id"));
        user.add("accounts", accounts);
        user.add("permission_map", new JsonObject());
        state.getAsJsonArray("users").add(user);
        Device device = new Device();
        device.token = UUID.randomUUID().toString().replace("-", "");
        device.userId = user.get("id").getAsString();
        device.accountId = account.get("id").getAsString();
        device.identifier = form.get("identifier").getAsString();
        devices.put(device.token, device);
        mail(email, "verify_email");
        JsonObject answer = new JsonObject();
        answer.addProperty("api_key", device.token);
        return ok(answer);
    }

    /**
     * The account's sheets used, templates and signed-in devices, and its waivers of the last seven
     * days counted by the hour they were uploaded in (a seeded one by its datetime).
     */
    private Answer dashboardStatus(Request request) {
        Device device = device(request);
        JsonObject account = account(device);
        int deviceCount = 0;
        for (Device other : devices.values()) {
            if (other.accountId.equals(device.accountId)) deviceCount++;
        }
        long since = System.currentTimeMillis() / 1000 - 7 * 24 * 3600;
        Map<Long, Integer> byHour = new LinkedHashMap<>();
        for (JsonElement item : waivers) {
            JsonObject waiver = item.getAsJsonObject();
            long uploadedAt = waiver.get(waiver.has("uploaded_at") ? "uploaded_at" : "datetime").getAsLong();
            if (!device.accountId.equals(waiver.get("account").getAsString()) || uploadedAt < since) continue;
            byHour.merge(uploadedAt - uploadedAt % 3600, 1, Integer::sum);
        }
        JsonArray usage = new JsonArray();
        byHour.forEach((hour, count) -> {
            JsonObject id = new JsonObject();
            id.addProperty("full_hour_timestamp", hour);
            JsonObject entry = new JsonObject();
            entry.add("_id", id);
            entry.addProperty("count", count);
            usage.add(entry);
        });
        JsonObject answer = new JsonObject();
        answer.add("usage", account.get("usage"));
        answer.addProperty("doc_count", account.getAsJsonArray("templates").size());
        answer.addProperty("device_count", deviceCount);
        answer.add("last7DaysUsage", usage);
        return ok(answer);
    }

    /** Switches remote signing of the template in X-Template-ID and answers the new value. */
    private Answer toggleRemoteSign(Request request) {
        JsonObject settings = template(device(request), "id", request.header("X-Template-ID")).getAsJsonObject("settings");
        settings.addProperty("remoteSignEnabled", !settings.get("remoteSignEnabled").getAsBoolean());
        JsonObject answer = new JsonObject();
        answer.add("remoteSignEnabled", settings.get("remoteSignEnabled"));
        return ok(answer);
    }

    /**
     * The account's signed waivers, not deleted, as OnlineDoc reads them. An uploaded one is
     * accepted unless changed, signed when first listed, with the name, email and phone fields of
     * its form. Each is expired once its expired_timestamp (seconds) has passed.
     */
    List<JsonObject> signedWaivers(Device device) {
        List<JsonObject> docs = new ArrayList<>();
        for (JsonElement element : waivers) {
            JsonObject waiver = element.getAsJsonObject();
            if (!device.accountId.equals(waiver.get("account").getAsString()) || !waiver.has("template_id")
                    || waiver.has("deleted") && waiver.get("deleted").getAsBoolean()) continue;
            if (!waiver.has("data")) {
                if (!waiver.has("state")) waiver.addProperty("state", "accepted");
                if (!waiver.has("archived")) waiver.addProperty("archived", false);
                if (!waiver.has("note")) waiver.addProperty("note", "");
                waiver.addProperty("datetime", System.currentTimeMillis() / 1000);
                if (!waiver.has("source")) waiver.addProperty("source", "WF_ANDROID_APP");
                if (!waiver.has("tags")) waiver.add("tags", new JsonArray());
                JsonArray fields = new JsonArray();
                for (JsonElement field : waiver.getAsJsonObject("filled_form").getAsJsonArray("doc_content")) {
                    String type = field.getAsJsonObject().get("type").getAsString();
                    if (type.equals("name_field") || type.equals("email_field") || type.equals("phone_field")) fields.add(field);
                }
                waiver.add("data", fields);
            }
            long expiry = waiver.has("expired_timestamp") ? waiver.get("expired_timestamp").getAsLong() : 0;
            waiver.addProperty("expired", expiry > 0 && expiry <= System.currentTimeMillis() / 1000);
            docs.add(waiver);
        }
        return docs;
    }

    /** The tab a waiver counts under: archived, expired, or its state. */
    static String tab(JsonObject doc) {
        if (doc.get("archived").getAsBoolean()) return "archived";
        return doc.get("expired").getAsBoolean() ? "expired" : doc.get("state").getAsString();
    }

    static List<String> strings(JsonObject body, String key) {
        List<String> values = new ArrayList<>();
        if (body.has(key)) body.getAsJsonArray(key).forEach(value -> values.add(value.getAsString()));
        return values;
    }

    /** The first name of a waiver's first name field, as the first-name sort orders by. */
    static String firstName(JsonObject doc) {
        for (JsonElement field : doc.getAsJsonArray("data")) {
            if ("name_field".equals(field.getAsJsonObject().get("type").getAsString())) {
                return field.getAsJsonObject().get("first_name").getAsString();
            }
        }
        return "";
    }

    /**
     * Whether a waiver passes the list filters of the body: templates, sources, sign time in
     * seconds, each word of a search term in the name, email or phone fields.
     */
    static boolean matches(JsonObject body, JsonObject doc) {
        List<String> templates = strings(body, "template_ids");
        List<String> sources = strings(body, "sources");
        String term = body.has("search_term") ? body.get("search_term").getAsString().toLowerCase() : null;
        long time = doc.get("datetime").getAsLong();
        return (templates.isEmpty() || templates.contains(doc.get("template_id").getAsString()))
                && (sources.isEmpty() || sources.contains(doc.get("source").getAsString()))
                && !(body.has("start_ts") && time < body.get("start_ts").getAsLong())
                && !(body.has("end_ts") && time > body.get("end_ts").getAsLong())
                && (term == null || Arrays.stream(term.split("\\s+"))
                        .allMatch(doc.get("data").toString().toLowerCase()::contains));
    }

    /**
     * One page of the given waivers of the tab (archived, expired, or the states) that pass the
     * list filters, in the sort's order ("field:asc|desc").
     */
    private Answer listWaivers(Request request, List<JsonObject> docs) {
        JsonObject body = request.json();
        List<String> states = strings(body, "states");
        String tab = body.has("archived") ? "archived" : body.has("expired") ? "expired" : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject doc : docs) {
            String docTab = tab(doc);
            if (tab != null ? !tab.equals(docTab) : (docTab.equals("archived") || docTab.equals("expired")
                    || !states.isEmpty() && !states.contains(docTab))) continue;
            if (matches(body, doc)) found.add(doc);
        }
        List<String> sort = strings(body, "sort");
        Comparator<JsonObject> order = null;
        for (String key : sort.isEmpty() ? List.of("datetime:desc") : sort) {
            Comparator<JsonObject> next = key.startsWith("datetime")
                    ? Comparator.comparingLong((JsonObject doc) -> doc.get("datetime").getAsLong())
                    : Comparator.comparing(BackendServer::firstName, String.CASE_INSENSITIVE_ORDER);
            if (key.endsWith(":desc")) next = next.reversed();
            order = order == null ? next : order.thenComparing(next);
        }
        found.sort(order);
        int page = body.get("page").getAsInt();
        int perPage = body.get("perPage").getAsInt();
        JsonArray pageDocs = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) pageDocs.add(found.get(i));
        JsonObject answer = new JsonObject();
        answer.addProperty("page", page);
        answer.addProperty("total", found.size());
        answer.add("waivers", pageDocs);
        return ok(answer);
    }

    /** How many of the account's waivers that pass the list filters each tab holds. */
    private Answer countWaivers(Request request) {
        JsonObject body = request.json();
        JsonObject counts = new JsonObject();
        for (String tab : new String[]{"accepted", "pending", "revoked", "expired", "archived"}) counts.addProperty(tab, 0);
        for (JsonObject doc : signedWaivers(device(request))) {
            if (matches(body, doc)) counts.addProperty(tab(doc), counts.get(tab(doc)).getAsInt() + 1);
        }
        return new Answer(200, counts.toString());
    }

    /** The request groups of the template in X-Template-ID, of the device's account. */
    List<JsonObject> groups(Request request) {
        Device device = device(request);
        String templateId = template(device, "id", request.header("X-Template-ID")).get("id").getAsString();
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement group : account(device).getAsJsonArray("request_groups")) {
            if (templateId.equals(group.getAsJsonObject().get("template_id").getAsString())) groups.add(group.getAsJsonObject());
        }
        return groups;
    }

    /** The group named by groupId in the JSON body (or the path), among the template's groups. */
    JsonObject group(Request request, String groupId) {
        for (JsonObject group : groups(request)) {
            if (group.get("id").getAsString().equals(groupId)) return group;
        }
        throw new Fail(400, "INVALID_GROUP", "No such request");
    }

    /** A group as SearchRequestWaiverResultGroup reads it, with its counts from its trackings. */
    static JsonObject groupAnswer(JsonObject group) {
        JsonObject answer = group.deepCopy();
        answer.remove("trackings");
        int pending = 0, accepted = 0, revoked = 0;
        for (JsonElement tracking : group.getAsJsonArray("trackings")) {
            String status = tracking.getAsJsonObject().get("status").getAsString();
            if (status.equals("fulfilled")) accepted++;
            else if (status.equals("revoked")) revoked++;
            else if (status.equals("sent")) pending++;
        }
        answer.addProperty("count", group.getAsJsonArray("trackings").size());
        answer.addProperty("accepted_count", accepted);
        answer.addProperty("pending_count", pending);
        answer.addProperty("revoked_count", revoked);
        answer.add("waivers", new JsonArray());
        return answer;
    }

    /** The template's groups, newest first, by status (none: all), name and creation time (seconds). */
    private Answer searchGroups(Request request) {
        JsonObject body = request.json();
        List<String> statuses = strings(body, "status");
        String name = body.has("group_name") ? body.get("group_name").getAsString().toLowerCase() : null;
        long start = body.get("start_ts").getAsLong();
        long end = body.get("end_ts").getAsLong();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject group : groups(request)) {
            long time = group.get("datetime").getAsLong();
            if (!statuses.isEmpty() && !statuses.contains(group.get("status").getAsString())) continue;
            if (name != null && !group.get("name").getAsString().toLowerCase().contains(name)) continue;
            if (start > 0 && time < start || end > 0 && time > end) continue;
            found.add(group);
        }
        found.sort(Comparator.comparingLong((JsonObject group) -> group.get("datetime").getAsLong()).reversed());
        int page = body.get("page").getAsInt();
        int perPage = body.get("perPage").getAsInt();
        JsonArray groups = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) groups.add(groupAnswer(found.get(i)));
        JsonObject answer = new JsonObject();
        answer.addProperty("total", found.size());
        answer.add("groups", groups);
        return ok(answer);
    }

    /** The signed waivers of one group of the template, with the list's filters. */
    private Answer searchGroupWaivers(Request request) {
        JsonObject group = group(request, request.json().get("group_id").getAsString());
        List<JsonObject> docs = new ArrayList<>();
        for (JsonObject doc : signedWaivers(device(request))) {
            if (doc.has("group_id") && doc.get("group_id").equals(group.get("id"))) docs.add(doc);
        }
        return listWaivers(request, docs);
    }

    private Answer setGroupStatus(Request request, String status) {
        group(request, request.json().get("groupId").getAsString()).addProperty("status", status);
        return ok(new JsonObject());
    }

    /** Deletes a group while none of its requests has been answered. */
    private Answer deleteGroup(Request request) {
        JsonObject group = group(request, request.json().get("groupId").getAsString());
        for (JsonElement tracking : group.getAsJsonArray("trackings")) {
            if (!"sent".equals(tracking.getAsJsonObject().get("status").getAsString())) {
                throw new Fail(400, "GROUP_NOT_DELETABLE", "Requests of this group were answered");
            }
        }
        account(device(request)).getAsJsonArray("request_groups").remove(group);
        return ok(new JsonObject());
    }

    private Answer editGroup(Request request) {
        JsonObject body = request.json();
        JsonObject group = group(request, body.get("groupId").getAsString());
        int size = body.get("groupSize").getAsInt();
        if (size < 1 || size > 1000) throw new Fail(400, "INVALID_GROUP_SIZE", "The group size must be 1 to 1000");
        group.add("name", body.get("groupName"));
        group.add("contact_info", body.get("contactInfo"));
        group.add("group_note", body.get("groupNote"));
        group.addProperty("group_size", size);
        return ok(group.get("id"));
    }

    /** Adds a request waiting for its signer ("sent") per "name<email>" recipient to the group and answers the emails sent. */
    private JsonObject send(JsonObject group, JsonObject body) {
        if (body.get("replyTo").getAsString().isEmpty()) throw new Fail(400, "INVALID_REPLY_TO", "A reply email is needed");
        JsonObject answer = new JsonObject();
        JsonArray sent = new JsonArray();
        for (String recipient : body.get("recipientList").getAsString().split(";")) {
            if (recipient.isEmpty()) continue;
            String email = recipient.substring(recipient.indexOf('<') + 1, recipient.length() - 1);
            JsonObject tracking = new JsonObject();
            tracking.addProperty("id", UUID.randomUUID().toString());
            tracking.addProperty("email", email);
            tracking.addProperty("human_name", recipient.substring(0, recipient.indexOf('<')));
            tracking.addProperty("status", "sent");
            tracking.addProperty("datetime", System.currentTimeMillis() / 1000);
            tracking.addProperty("fulfilled_datetime", 0);
            tracking.addProperty("signed_datetime", 0);
            group.getAsJsonArray("trackings").add(tracking);
            sent.add(email);
        }
        answer.add("send", sent);
        return answer;
    }

    private Answer sendGroupEmail(Request request) {
        JsonObject body = request.json();
        JsonObject group = group(request, body.get("groupId").getAsString());
        if (!"open".equals(group.get("status").getAsString()) && !"partly_accepted".equals(group.get("status").getAsString())) {
            throw new Fail(400, "GROUP_PAUSED", "This request is paused");
        }
        return ok(send(group, body));
    }

    /** A new open group of the template in X-Template-ID, with its first requests sent. */
    private Answer createGroup(Request request) {
        JsonObject body = request.json();
        Device device = device(request);
        JsonObject group = new JsonObject();
        group.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        group.add("template_id", template(device, "id", request.header("X-Template-ID")).get("id"));
        group.addProperty("status", "open");
        group.add("group_size", body.get("groupSize"));
        group.add("name", body.get("groupName"));
        group.addProperty("datetime", System.currentTimeMillis() / 1000);
        group.addProperty("contact_info", "");
        group.addProperty("group_note", "");
        group.add("trackings", new JsonArray());
        JsonObject answer = new JsonObject();
        answer.add("send_emails", send(group, body));
        account(device).getAsJsonArray("request_groups").add(group);
        answer.add("group_id", group.get("id"));
        return ok(answer);
    }

    /** One page of a group's requests with the group's totals. */
    private Answer trackings(Request request) {
        JsonArray all = group(request, request.pathParams.get("groupId")).getAsJsonArray("trackings");
        int page = Integer.parseInt(request.query.get("page"));
        int perPage = Integer.parseInt(request.query.get("perPage"));
        JsonArray trackings = new JsonArray();
        int pending = 0, fulfilled = 0;
        for (int i = 0; i < all.size(); i++) {
            String status = all.get(i).getAsJsonObject().get("status").getAsString();
            if (status.equals("pending")) pending++;
            if (status.equals("fulfilled")) fulfilled++;
            if (i >= (page - 1) * perPage && i < page * perPage) trackings.add(all.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("trackings", trackings);
        answer.addProperty("total", all.size());
        answer.addProperty("pending", pending);
        answer.addProperty("fulfilled", fulfilled);
        return ok(answer);
    }

    /**
     * A user with second-factor methods ("mfa", the first the default) signs in only with the
     * code last sent by the method named in verify_type; without a code a new one is sent.
     */
    private void secondFactor(JsonObject user, Map<String, String> form) {
        String username = user.get("username").getAsString();
        String type = form.getOrDefault("verify_type", user.getAsJsonArray("mfa").get(0).getAsString());
        String code = form.get("verify_code");
        if (code == null || code.isEmpty()) {
            mfaCodes.put(username, String.format("%06d", new java.util.Random().nextInt(1000000)));
            System.out.println("backend: " + type + " code for " + username + ": " + mfaCodes.get(username));
            JsonObject challenge = new JsonObject();
            challenge.addProperty("mfaType", type);
            challenge.addProperty("credential", username.charAt(0) + "***" + username.substring(username.indexOf('@')));
            JsonArray others = new JsonArray();
            for (JsonElement method : user.getAsJsonArray("mfa")) {
                if (!method.getAsString().equals(type)) others.add(method);
            }
            challenge.add("otherMfaTypes", others);
            throw new Fail(400, "VERIFY_CODE_SENT", "Verification code sent", challenge);
        }
        if (!code.equals(mfaCodes.get(username))) {
            throw new Fail(400, "VERIFY_CODE_INCORRECT", "The verification code is wrong");
        }
        mfaCodes.remove(username);
    }

    /**
     * A waiver as the detail screen reads it: the signed form as text, its state, flags, note,
     * tags, check-ins and expiry, and the check-in limit of its template.
     */
    private Answer waiverContent(Request request) {
        JsonObject waiver = ownWaiver(request, request.pathParams.get("waiverId"));
        JsonObject template = find(account(device(request)).getAsJsonArray("templates"), "id", waiver.get("template_id").getAsString());
        JsonObject doc = new JsonObject();
        doc.addProperty("signed_doc", waiver.get("filled_form").toString());
        doc.add("signed_doc_key", waiver.get("id"));
        doc.addProperty("state", state(waiver));
        doc.addProperty("archived", waiver.has("archived") && waiver.get("archived").getAsBoolean());
        doc.addProperty("deleted", false);
        doc.addProperty("note", waiver.has("note") ? waiver.get("note").getAsString() : "");
        doc.addProperty("source", waiver.has("source") ? waiver.get("source").getAsString() : "WF_ANDROID_APP");
        doc.add("tags", tags(waiver));
        doc.addProperty("has_pdf", true);
        doc.add("check_in_limit", template.getAsJsonObject("settings").get("checkInLimit"));
        doc.add("checked_in_timestamps", checkIns(waiver));
        doc.addProperty("checked_in", checkIns(waiver).size() > 0);
        doc.addProperty("expired_timestamp", waiver.has("expired_timestamp") ? waiver.get("expired_timestamp").getAsLong() : 0);
        doc.add("picture_list", waiver.getAsJsonArray("pictures"));
        return ok(doc);
    }

    static JsonArray checkIns(JsonObject waiver) {
        if (!waiver.has("checked_in_timestamps")) waiver.add("checked_in_timestamps", new JsonArray());
        return waiver.getAsJsonArray("checked_in_timestamps");
    }

    /** Checks a waiver in now (seconds), as often as its template's check-in limit allows; a negative limit has none. */
    private Answer checkIn(Request request) {
        JsonObject waiver = ownWaiver(request, request.json().get("waiverId").getAsString());
        JsonObject template = find(account(device(request)).getAsJsonArray("templates"), "id", waiver.get("template_id").getAsString());
        int limit = template.getAsJsonObject("settings").get("checkInLimit").getAsInt();
        if (limit >= 0 && checkIns(waiver).size() >= limit) {
            throw new Fail(400, "CHECKIN_REACH_LIMIT", "The check-in limit is reached");
        }
        checkIns(waiver).add(String.valueOf(System.currentTimeMillis() / 1000));
        return ok(new JsonObject());
    }

    /** Sets the waiver's expiry (seconds); 0 clears it. */
    private Answer setExpiration(Request request, long seconds) {
        ownWaiver(request, request.json().get("waiverId").getAsString()).addProperty("expired_timestamp", seconds);
        return ok(new JsonObject());
    }

    static JsonArray notes(JsonObject waiver) {
        if (!waiver.has("notes")) waiver.add("notes", new JsonArray());
        return waiver.getAsJsonArray("notes");
    }

    /** One picture or note of a waiver as the attachment list reads it. */
    private JsonObject attachment(JsonObject item, boolean picture) {
        JsonObject attachment = new JsonObject();
        attachment.add("id", item.get("key"));
        attachment.addProperty("type", picture ? "picture" : "note");
        attachment.add("title", item.get("title"));
        attachment.addProperty("timestamp", item.has("timestamp") ? item.get("timestamp").getAsLong() : 0);
        attachment.addProperty("display_name", item.has("by") ? item.get("by").getAsString() : "signer");
        if (picture) {
            attachment.addProperty("s3_file_prefix", baseUrl() + "/files/");
            attachment.add("s3_file_uri", item.get("key"));
        } else {
            attachment.add("content", item.get("content"));
        }
        return attachment;
    }

    /** The waiver's pictures and notes, newest first. */
    private Answer attachments(Request request) {
        JsonObject waiver = ownWaiver(request, request.pathParams.get("waiverId"));
        List<JsonObject> list = new ArrayList<>();
        waiver.getAsJsonArray("pictures").forEach(item -> list.add(attachment(item.getAsJsonObject(), true)));
        notes(waiver).forEach(item -> list.add(attachment(item.getAsJsonObject(), false)));
        list.sort(Comparator.comparingLong((JsonObject a) -> a.get("timestamp").getAsLong()).reversed());
        JsonArray items = new JsonArray();
        list.forEach(items::add);
        JsonObject answer = new JsonObject();
        answer.add("attachments", items);
        return ok(answer);
    }

    /** Adds a text note by the signed-in user and answers it as an attachment. */
    private Answer attachNote(Request request) {
        JsonObject waiver = ownWaiver(request, request.pathParams.get("waiverId"));
        JsonObject body = request.json();
        JsonObject note = new JsonObject();
        note.addProperty("key", UUID.randomUUID().toString());
        note.add("title", body.get("title"));
        note.add("content", body.get("content"));
        note.add("timestamp", body.get("timestamp"));
        note.add("by", user(device(request)).get("username"));
        notes(waiver).add(note);
        return ok(attachment(note, false));
    }

    /** Adds a picture (parts title, timestamp in seconds, image) by the signed-in user. */
    private Answer uploadPicture(Request request) {
        JsonObject waiver = ownWaiver(request, request.pathParams.get("waiverId"));
        Map<String, byte[]> parts = request.multipart();
        byte[] image = parts.get("image");
        if (image == null || image.length == 0) throw new Fail(400, "INVALID_PICTURE", "The picture is empty");
        JsonObject picture = new JsonObject();
        picture.addProperty("key", UUID.randomUUID().toString());
        picture.addProperty("title", new String(parts.get("title"), StandardCharsets.UTF_8));
        picture.addProperty("timestamp", new String(parts.get("timestamp"), StandardCharsets.UTF_8));
        picture.addProperty("size", image.length);
        picture.add("by", user(device(request)).get("username"));
        files.put(picture.get("key").getAsString(), image);
        waiver.getAsJsonArray("pictures").add(picture);
        return ok(new JsonObject());
    }

    /** Removes the picture or note of the given type and id. */
    private Answer deleteAttachment(Request request) {
        JsonObject waiver = ownWaiver(request, request.pathParams.get("waiverId"));
        JsonObject body = request.json();
        JsonArray items = "picture".equals(body.get("type").getAsString()) ? waiver.getAsJsonArray("pictures") : notes(waiver);
        JsonObject item = find(items, "key", body.get("id").getAsString());
        if (item == null) throw new Fail(400, "INVALID_ATTACHMENT", "No such attachment");
        items.remove(item);
        files.remove(body.get("id").getAsString());
        return ok(new JsonObject());
    }

    /** An attached picture's bytes. */
    private Answer file(Request request) {
        byte[] bytes = files.get(request.pathParams.get("key"));
        if (bytes == null) throw new Fail(404, "NOT_FOUND", "No such file");
        Answer answer = new Answer(200, "");
        answer.file = bytes;
        return answer;
    }

    /**
     * Exchanges a store receipt (Amazon: user_id, receipt_id, product_id; Google: the purchase's
     * original_json and signature) for the bonus sheets of its product, once per receipt.
     */
    private Answer iapReceipt(Request request) {
        JsonObject account = account(device(request));
        JsonObject body = request.json();
        JsonObject receipt = body.getAsJsonObject("receipt");
        String platform = body.get("platform").getAsString();
        String productId, receiptId;
        if ("Google".equals(platform)) {
            JsonObject purchase = JsonParser.parseString(receipt.get("original_json").getAsString()).getAsJsonObject();
            productId = purchase.has("productId") ? purchase.get("productId").getAsString()
                    : purchase.getAsJsonArray("productIds").get(0).getAsString();
            receiptId = purchase.get("purchaseToken").getAsString();
        } else {
            productId = receipt.get("product_id").getAsString();
            receiptId = receipt.get("receipt_id").getAsString();
        }
        JsonObject product = null;
        for (Map.Entry<String, JsonElement> entry : state.getAsJsonObject("products").entrySet()) {
            if (entry.getValue().getAsJsonObject().get("google_id").getAsString().equals(productId)) product = entry.getValue().getAsJsonObject();
        }
        if (product == null) throw new Fail(400, "INVALID_PRODUCT", "No such product: " + productId);
        if (receipts.contains(platform + ":" + receiptId)) {
            throw new Fail(400, "RECEIPT_ALREADY_USED", "This purchase was already exchanged for sheets");
        }
        receipts.add(platform + ":" + receiptId);
        account.addProperty("bonus", account.get("bonus").getAsInt() + product.get("sheets").getAsInt());
        return ok(new JsonObject());
    }

    /** The surveys with the user's answer to each: one put off is "dismissed", one refused is left out. */
    private Answer surveys(Request request) {
        JsonObject user = user(device(request));
        JsonObject marks = user.has("surveys") ? user.getAsJsonObject("surveys") : new JsonObject();
        JsonArray surveys = new JsonArray();
        for (JsonElement item : state.getAsJsonArray("surveys")) {
            JsonObject survey = item.getAsJsonObject().deepCopy();
            JsonElement mark = marks.get(survey.get("id").getAsString());
            if (mark != null && mark.getAsString().equals("never")) continue;
            if (mark != null) survey.add("status", mark);
            surveys.add(survey);
        }
        JsonObject answer = new JsonObject();
        answer.add("surveys", surveys);
        return ok(answer);
    }

    /** Keeps the user's answer to a survey: put off (dismissed) or refused (never). */
    private Answer markSurvey(Request request, String mark) {
        JsonObject user = user(device(request));
        String id = request.json().get("survey_id").getAsString();
        if (find(state.getAsJsonArray("surveys"), "id", id) == null) throw new Fail(400, "INVALID_SURVEY", "No such survey");
        if (!user.has("surveys")) user.add("surveys", new JsonObject());
        user.getAsJsonObject("surveys").addProperty(id, mark);
        return ok(new JsonObject());
    }

    /** The link shortener: answers, as text, the short link that leads to target_url (one per target). */
    private Answer shorten(Request request) {
        String target = request.query.get("target_url");
        if (target == null || !target.matches("https?://\\S+")) throw new Fail(400, "INVALID_URL", "target_url is not a web address");
        String code = null;
        for (Map.Entry<String, String> link : shortLinks.entrySet()) {
            if (link.getValue().equals(target)) code = link.getKey();
        }
        if (code == null) {
            code = Integer.toString(1296 + shortLinks.size(), 36);
            shortLinks.put(code, target);
        }
        Answer answer = new Answer(200, baseUrl() + "/r/" + code);
        answer.type = "text/plain; charset=utf-8";
        return answer;
    }

    JsonObject idp(String name) {
        JsonObject idp = find(state.getAsJsonArray("identity_providers"), "name", name);
        if (idp == null) throw new Fail(400, "IDP_NOT_FOUND", "No single sign-on is set up under this name");
        return idp;
    }

    String idpAddress(JsonObject idp) {
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/idp/" + idp.get("name").getAsString();
    }

    /** The organization's identity provider by its name, as IdpInfo reads it. */
    private Answer idpByName(Request request) {
        JsonObject idp = idp(request.json().get("idp_name").getAsString());
        JsonObject answer = new JsonObject();
        answer.add("idp_name", idp.get("name"));
        answer.add("account_id", idp.get("account"));
        answer.addProperty("idp_domain", idpAddress(idp));
        answer.add("client_id", idp.get("client_id"));
        answer.add("default_admin_role", idp.get("default_admin_role"));
        return ok(answer);
    }

    /** The person an access token of the account's identity provider was issued to. */
    JsonObject idpPerson(String accountId, String accessToken) {
        JsonObject person = idpTokens.get(accessToken);
        if (person == null || !idp(person.get("idp").getAsString()).get("account").getAsString().equals(accountId)) {
            throw new Fail(400, "SSO_INVALID_TOKEN", "The sign-in service did not vouch for this person");
        }
        return person;
    }

    /**
     * Signs a device in for the person the IdP's access token names: a user linked to the IdP, or a
     * new user of the account. A user who signs in with a password must first confirm with the code
     * this sends (printed on the console and mailed).
     */
    private Answer addSsoDevice(Request request) {
        String accountId = request.pathParams.get("accountId");
        JsonObject body = request.json();
        JsonObject person = idpPerson(accountId, body.get("access_token").getAsString());
        JsonObject user = find(state.getAsJsonArray("users"), "username", person.get("email").getAsString());
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", "u-" + UUID.randomUUID());
            user.add("username", person.get("email"));
            user.addProperty("password", UUID.randomUUID().toString());
            user.addProperty("verified", true);
            user.addProperty("register_time", String.valueOf(System.currentTimeMillis() / 1000));
            user.addProperty("last_web_login", 0);
            user.addProperty("is_main_admin", false);
            JsonArray accounts = new JsonArray();
            accounts.add(accountId);
            user.add("accounts", accounts);
            user.add("permission_map", new JsonObject());
            user.add("sso", person.get("idp"));
            state.getAsJsonArray("users").add(user);
        } else if (!person.get("idp").equals(user.get("sso"))) {
            String code = String.format("%06d", new java.util.Random().nextInt(1000000));
            ssoCodes.put(body.get("access_token").getAsString(), code);
            System.out.println("backend: single sign-on code for " + person.get("email").getAsString() + ": " + code);
            mail(person.get("email").getAsString(), "sso_verify");
            throw new Fail(400, "SSO_USER_ALREADY_EXISTS", "This email already has an account; enter the code we sent to it");
        }
        Map<String, String> form = new HashMap<>();
        body.entrySet().forEach(entry -> form.put(entry.getKey(), entry.getValue().getAsString()));
        JsonObject answer = new JsonObject();
        answer.addProperty("token", addDevice(user, accountId, form).token);
        return ok(answer);
    }

    /** Links an existing user to the IdP with the code addSsoDevice sent, and signs a device in: the user with api_key. */
    private Answer verifySso(Request request) {
        JsonObject body = request.json();
        String accessToken = body.get("access_token").getAsString();
        JsonObject person = idpPerson(body.get("account_id").getAsString(), accessToken);
        if (!body.get("code").getAsString().equals(ssoCodes.get(accessToken))) {
            throw new Fail(400, "VERIFY_CODE_INCORRECT", "The verification code is wrong");
        }
        ssoCodes.remove(accessToken);
        JsonObject user = find(state.getAsJsonArray("users"), "username", person.get("email").getAsString());
        user.add("sso", person.get("idp"));
        if (!user.getAsJsonArray("accounts").contains(body.get("account_id"))) user.getAsJsonArray("accounts").add(body.get("account_id"));
        return ok(userAnswer(addDevice(user, body.get("account_id").getAsString(), new HashMap<>())));
    }

    /**
     * The identity provider's discovery document. The flow calls
     * authorize, token, userinfo, keys and logout; the other addresses are listed as the client
     * requires and not served.
     */
    private Answer idpDiscovery(Request request) {
        // The discovery document leaves out subject_types_supported, which the OpenID Connect
        // Discovery specification marks as required.
        String address = idpAddress(idp(request.pathParams.get("name")));
        JsonObject answer = new JsonObject();
        answer.addProperty("issuer", address);
        for (String[] endpoint : new String[][]{{"authorization_endpoint", "authorize"}, {"token_endpoint", "token"},
                {"userinfo_endpoint", "userinfo"}, {"jwks_uri", "keys"}, {"end_session_endpoint", "logout"},
                {"introspection_endpoint", "introspect"}, {"revocation_endpoint", "revoke"}, {"registration_endpoint", "clients"}}) {
            answer.addProperty(endpoint[0], address + "/" + endpoint[1]);
        }
        JsonArray types = new JsonArray();
        types.add("code");
        answer.add("response_types_supported", types);
        JsonArray algorithms = new JsonArray();
        algorithms.add("RS256");
        answer.add("id_token_signing_alg_values_supported", algorithms);
        return new Answer(200, answer.toString());
    }

    /**
     * The sign-in page's outcome: the IdP's signed-in person ("user") is sent back to the client's
     * redirect_uri with a code for the token exchange and the request's state.
     */
    private Answer idpAuthorize(Request request) {
        // Unlike an OpenID Connect authorization endpoint, this one shows no sign-in page and does
        // not read response_type or scope. It redirects at once for the person configured as the
        // provider's "user", after checking only client_id and that a redirect_uri is present.
        JsonObject idp = idp(request.pathParams.get("name"));
        Map<String, String> query = request.query;
        if (!idp.get("client_id").getAsString().equals(query.get("client_id")) || query.get("redirect_uri") == null) {
            throw new Fail(400, "unauthorized_client", "Unknown client or redirect_uri");
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        JsonObject grant = idp.getAsJsonObject("user").deepCopy();
        grant.add("idp", idp.get("name"));
        for (String key : new String[]{"client_id", "redirect_uri", "nonce", "code_challenge"}) grant.addProperty(key, query.get(key));
        idpCodes.put(code, grant);
        Answer answer = new Answer(302, "");
        answer.location = query.get("redirect_uri") + "?code=" + code + "&state=" + query.get("state");
        return answer;
    }

    /** An OAuth error answer of the token and userinfo endpoints. */
    static Answer oauthError(int status, String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        return new Answer(status, answer.toString());
    }

    /** Exchanges an authorization code (with its PKCE verifier) for an access token and a signed ID token. */
    private Answer idpToken(Request request) throws Exception {
        Map<String, String> form = request.form();
        JsonObject grant = idpCodes.remove(String.valueOf(form.get("code")));
        if (grant == null || !grant.get("client_id").getAsString().equals(form.get("client_id"))
                || !grant.get("redirect_uri").getAsString().equals(form.get("redirect_uri"))) {
            return oauthError(400, "invalid_grant");
        }
        // Only the S256 transform is applied, because code_challenge_method is never read. RFC
        // 7636 treats a request without that method as plain, which compares the verifier itself
        // with the challenge.
        String challenge = base64Url(MessageDigest.getInstance("SHA-256").digest(String.valueOf(form.get("code_verifier")).getBytes(StandardCharsets.US_ASCII)));
        if (!challenge.equals(grant.get("code_challenge").getAsString())) return oauthError(400, "invalid_grant");
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        // The access token stays usable at userinfo for as long as the server runs, even though
        // the answer gives expires_in 3600. An OAuth provider refuses an expired token with
        // invalid_token.
        idpTokens.put(accessToken, grant);
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", idpAddress(idp(grant.get("idp").getAsString())));
        claims.add("sub", grant.get("email"));
        claims.add("aud", grant.get("client_id"));
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        claims.add("nonce", grant.get("nonce"));
        claims.add("email", grant.get("email"));
        claims.add("name", grant.get("name"));
        String unsigned = base64Url("{\"alg\":\"RS256\",\"kid\":\"idp-key\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64Url(claims.toString().getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(idpKey.getPrivate());
        signature.update(unsigned.getBytes(StandardCharsets.US_ASCII));
        JsonObject answer = new JsonObject();
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", 3600);
        answer.addProperty("scope", "openid profile email");
        answer.addProperty("access_token", accessToken);
        answer.addProperty("id_token", unsigned + "." + base64Url(signature.sign()));
        return new Answer(200, answer.toString());
    }

    /** The person an access token of this IdP was issued to. */
    private Answer idpUserInfo(Request request) {
        // The token is taken from after the first space of Authorization, and the scheme is not
        // checked. A 401 from oauthError carries no WWW-Authenticate header, which RFC 6750
        // requires on such answers.
        String auth = String.valueOf(request.header("Authorization"));
        // This lookup succeeds only for tokens that idpToken issued, because idpTokens holds
        // nothing else.
        JsonObject grant = idpTokens.get(auth.substring(auth.indexOf(' ') + 1));
        if (grant == null || !grant.get("idp").getAsString().equals(request.pathParams.get("name"))) return oauthError(401, "invalid_token");
        JsonObject answer = new JsonObject();
        answer.add("sub", grant.get("email"));
        answer.add("email", grant.get("email"));
        answer.add("name", grant.get("name"));
        return new Answer(200, answer.toString());
    }

    /** The public key the ID tokens are signed with, as a JSON Web Key set. */
    private Answer idpKeys(Request request) {
        idp(request.pathParams.get("name"));
        RSAPublicKey publicKey = (RSAPublicKey) idpKey.getPublic();
        JsonObject key = new JsonObject();
        key.addProperty("kty", "RSA");
        key.addProperty("alg", "RS256");
        key.addProperty("use", "sig");
        key.addProperty("kid", "idp-key");
        key.addProperty("n", base64Url(unsigned(publicKey.getModulus())));
        key.addProperty("e", base64Url(unsigned(publicKey.getPublicExponent())));
        JsonArray keys = new JsonArray();
        keys.add(key);
        JsonObject answer = new JsonObject();
        answer.add("keys", keys);
        return new Answer(200, answer.toString());
    }

    static byte[] unsigned(BigInteger number) {
        byte[] bytes = number.toByteArray();
        return bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
