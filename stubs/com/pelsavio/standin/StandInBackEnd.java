/*
 * Stand-in back end (not the vendor's servers, which cannot be had here): one small HTTP server on
 * this machine's loopback that speaks the app's wire format, for the tests and the start command.
 * Point the app at it with the ServiceConfig setting (SharedPreferences "ServiceConfig", key
 * "BaseUrl" = baseUrl()). What it does:
 *  - UniService (licence and account services): records every call. The accounts it knows are those
 *    whose password hash, SHA-256 of password + address, was set (setPassword; startAll's back end knows
 *    user@example.com / secret) or created by ExtRegisterWithNewAccount (refused for a known address).
 *    GetClientAuthentication and ExtCheckAccountExist answer; GetAuthKeyByCredential answers for a
 *    credential it handed out, SyncPassword with a known account's hash, ChangeSuperKey a new super key.
 *    GetLicense with an auth key it handed out answers that account's licence: none (no type, no end,
 *    so expired). Every other call is refused, as the licence server never grants a licence: an error
 *    ReturnCode.
 *  - Omega (sign-in): records each call under its last path segment (access_token, account.credentials ...)
 *    with its method, query and body; hands out an access token, and a credential for a known address
 *    and its right password (POST account.credentials); refuses the rest with HTTP 403.
 *  - Push server (TMPN/TMMS): ConfirmCommand answers with the command queued for its transaction id
 *    (queueCommand); AcceptedCommand, RegisterDestinationID, UpdateLocation and DeviceUnlock are
 *    recorded (recorded(name)).
 *  - PMAC: GetPopupByDevice answers with the popup queued for its transaction id (queuePopup), the
 *    upgrade notice GET with the one queued (queueUpgradeNotice); feedback GETs are recorded.
 *  - DRS: hands out access tokens and accepts reports carrying an issued token.
 *  - Ad tracker: the install-referrer GETs under /ads/ are recorded (recorded("AdReceiver")).
 *  - Product update (/updates/product/): "version" answers with the version on offer, first that of
 *    stubs/backend/product-version.txt (offerProduct changes it), "package" with its package; each
 *    GET is recorded (ProductVersion, ProductPackage).
 *  - Support tool (SOAP under /ProductWS/): GetSupportTokenWithoutGuid hands out a new token with the
 *    sent endpoint id as log name, ProductLogToStartWithoutGuid a completion index,
 *    ProductLogToCompleteWithoutGuid "1" for an index it handed out ("0" else); each call is recorded.
 * Other parts add their back ends with route(prefix, handler); startAll mounts every stand-in server of stubs/.
 */
package com.pelsavio.standin;

import backend.WifiProbeHandler;
import backend.WrsRatingServer;

import com.pelsavio.tmmssuite.antimalware.MarsScanHelper;
import com.pelsavio.tmmssuite.core.util.HashUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBackEnd {
    /** No licence for this account (UniService licence calls). */
    public static final String NO_LICENSE = "95000515";
    /** Wrong activation code (calls that apply or look up an activation code). */
    public static final String WRONG_AK = "95000614";
    /** Invalid account or password (sign-in and account calls). */
    public static final String NO_ACCOUNT = "95000505";
    /** An account with this address exists (ExtRegisterWithNewAccount; the stand-in's own code). */
    public static final String ACCOUNT_EXISTS = "95000508";
    /** Transaction id not found (push server). */
    public static final String NO_TRANSACTION = "93000008";

    private static final Set<String> LICENSE_CALLS = new HashSet<String>(java.util.Arrays.asList(
            "GetLicense", "TransferLicenseByAK", "ExtTransferLicense", "SetLicense", "GKIAPSubscription",
            "GetProductInfoList", "ExtGetTransferLicenseList", "RegisterWithExistLicense"));
    private static final Set<String> AK_CALLS = new HashSet<String>(java.util.Arrays.asList(
            "ExtendLicenseByAC", "GetActivateCodeInfo"));

    private final HttpServer server;
    private final Map<String, String[]> commands = Collections.synchronizedMap(new HashMap<String, String[]>());
    private final Map<String, String[]> popups = Collections.synchronizedMap(new HashMap<String, String[]>());
    private final Map<String, String> upgradeNotices = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, String> passwords = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, String> credentials = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, String> authKeys = Collections.synchronizedMap(new HashMap<String, String>());
    private final Set<String> drsTokens = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> completeIndexes = Collections.synchronizedSet(new HashSet<String>());
    private volatile String productVersion;
    private final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();

    private StandInBackEnd(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/UniService/", new Envelope() {
            JSONObject answer(String name, JSONObject body) throws JSONException {
                record(name, body);
                String password = name.equals("SyncPassword") ? passwords.get(body.optString("AccountID")) : null;
                if (password != null) {
                    return ok("0", new JSONObject().put("Password", password));
                }
                if (name.equals("ChangeSuperKey") && passwords.containsKey(body.optString("AccountID"))) {
                    return ok("0", new JSONObject().put("SuperKey", UUID.randomUUID().toString()));
                }
                String email = body.optString("Email"), account = credentials.get(body.optString("CredentialID"));
                String holder = authKeys.get(body.optString("AuthKey")), authKey = UUID.randomUUID().toString();
                if (name.equals("GetLicense") && holder != null) { // its account's licence: none
                    return ok("0", new JSONObject().put("LicenseStatus", "0").put("BizType", "").put("ExpireDate", "")
                            .put("AutoRenew", "").put("Account", holder));
                }
                if (name.equals("GetClientAuthentication")) {
                    return ok("0", new JSONObject().put("ClientAuthentication", new JSONObject().put("ClientID", "stand-in")
                            .put("ClientToken", UUID.randomUUID().toString())));
                }
                if (name.equals("ExtCheckAccountExist")) {
                    return ok("0", new JSONObject().put("Account", email).put("IsAccountExist", passwords.containsKey(email) ? "Y" : "N"));
                }
                if (name.equals("ExtRegisterWithNewAccount")) {
                    String hash = HashUtil.hash(body.optString("Password") + email, "SHA-256");
                    if (passwords.putIfAbsent(email, hash) != null) {
                        return error(ACCOUNT_EXISTS, "an account with this email address exists");
                    }
                    authKeys.put(authKey, email);
                    return ok("0", new JSONObject().put("AuthKey", authKey).put("AccountID", email)
                            .put("Account", email).put("Password", hash).put("BizType", "").put("ExpireDate", "").put("AutoRenew", ""));
                }
                if (name.equals("GetAuthKeyByCredential") && account != null) {
                    authKeys.put(authKey, account);
                    return ok("0", new JSONObject().put("AuthKey", authKey).put("AccountID", account));
                }
                String code = LICENSE_CALLS.contains(name) ? NO_LICENSE : AK_CALLS.contains(name) ? WRONG_AK : NO_ACCOUNT;
                return error(code, "refused by the stand-in back end");
            }
        });
        route("/omega/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
                String body = read(exchange.getRequestBody());
                try {
                    record(name, new JSONObject().put("method", exchange.getRequestMethod())
                            .put("query", String.valueOf(exchange.getRequestURI().getRawQuery())).put("body", body));
                    if (name.equals("access_token")) {
                        reply(exchange, 200, new JSONObject().put("access_token", UUID.randomUUID().toString())
                                .put("token_secret_key", UUID.randomUUID().toString()).toString());
                        return;
                    }
                    JSONObject sent = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
                    String email = sent.optString("email"), hash = passwords.get(email);
                    if (name.equals("account.credentials") && exchange.getRequestMethod().equals("POST") && hash != null
                            && hash.equals(HashUtil.hash(sent.optString("password") + email, "SHA-256"))) {
                        String credential = UUID.randomUUID().toString();
                        credentials.put(credential, email);
                        reply(exchange, 200, new JSONObject().put("credential_id", credential).toString());
                        return;
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                reply(exchange, 403, "{\"error\":\"invalid_credentials\"}");
            }
        });
        route("/TMPN/", new Envelope() {
            JSONObject answer(String name, JSONObject body) throws JSONException {
                if (!name.equals("ConfirmCommand")) {
                    record(name, body);
                    return ok("200", new JSONObject());
                }
                String[] command = commands.get(body.optString("TransactionID"));
                if (command == null) {
                    return error(NO_TRANSACTION, "transaction id not found");
                }
                return ok("200", new JSONObject().put("Command", command[0]).put("CustContent", command[1]));
            }
        });
        route("/TMMS/", new Envelope() {
            JSONObject answer(String name, JSONObject body) throws JSONException {
                record(name, body);
                return ok("200", new JSONObject());
            }
        });
        route("/PMACService/PMAC/", new Envelope() {
            JSONObject answer(String name, JSONObject body) throws JSONException {
                record(name, body);
                String[] popup = popups.get(body.optString("TransactionID"));
                JSONObject response = new JSONObject().put("NeedPopup", popup != null ? "Y" : "N");
                if (popup != null) {
                    response.put("PopupName", popup[0]).put("PopupContent", popup[1]);
                }
                return ok("0", response);
            }
        });
        route("/PMAC/upgrade/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String notice = upgradeNotices.get(exchange.getRequestURI().getPath().substring("/PMAC/upgrade/".length()));
                reply(exchange, notice != null ? 200 : 404, notice != null ? notice : "{}");
            }
        });
        route("/PMAC/feedback", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                recordGet("PmacFeedback", exchange);
                reply(exchange, 200, "{}");
            }
        });
        route("/ads/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                recordGet("AdReceiver", exchange);
                reply(exchange, 200, "{}");
            }
        });
        route("/drs/token", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String token = UUID.randomUUID().toString();
                drsTokens.add(token);
                reply(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_secret_key\":\"" + UUID.randomUUID() + "\"}");
            }
        });
        route("/drs/report", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONObject report = new JSONObject(read(exchange.getRequestBody()));
                    boolean known = drsTokens.contains(report.optString("access_token"));
                    if (known) {
                        record("DRSReport", report);
                    }
                    reply(exchange, known ? 200 : 401, known ? "{\"expiration\":7}" : "{}");
                } catch (JSONException e) {
                    reply(exchange, 400, "{}");
                }
            }
        });
        productVersion = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/backend/product-version.txt")), "UTF-8").trim();
        route("/updates/product/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                boolean version = exchange.getRequestURI().getPath().endsWith("/version");
                recordGet(version ? "ProductVersion" : "ProductPackage", exchange);
                reply(exchange, 200, version ? productVersion : "package " + productVersion);
            }
        });
        route("/ProductWS/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    org.w3c.dom.Element call = soapCall(exchange.getRequestBody());
                    String name = call.getLocalName();
                    JSONObject sent = new JSONObject();
                    for (org.w3c.dom.Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                        sent.put(n.getLocalName(), n.getTextContent());
                    }
                    record(name, sent);
                    String result;
                    if (name.equals("GetSupportTokenWithoutGuid")) {
                        result = "<Token>" + UUID.randomUUID() + "</Token><GUID>" + sent.optString("sP_EntpointIdentification") + "</GUID>";
                    } else if (name.equals("ProductLogToStartWithoutGuid")) {
                        result = String.valueOf(completeIndexes.size() + 1);
                        completeIndexes.add(result);
                    } else {
                        result = completeIndexes.contains(sent.optString("P_CompleteIndex")) ? "1" : "0";
                    }
                    reply(exchange, 200, "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><"
                            + name + "Response><" + name + "Result>" + result + "</" + name + "Result></" + name
                            + "Response></soap:Body></soap:Envelope>");
                } catch (Exception e) {
                    reply(exchange, 400, "");
                }
            }
        });
    }

    /** The first element in the SOAP Body: the call, its children the parameters. */
    private static org.w3c.dom.Element soapCall(InputStream body) throws Exception {
        javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        org.w3c.dom.Node n = factory.newDocumentBuilder().parse(body).getDocumentElement().getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
        while (!(n instanceof org.w3c.dom.Element)) {
            n = n.getNextSibling();
        }
        return (org.w3c.dom.Element) n;
    }

    /** The product update server offers this version ("major.minor.build") from now on. */
    public void offerProduct(String version) {
        productVersion = version;
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static StandInBackEnd start(int port) throws IOException {
        StandInBackEnd backEnd = new StandInBackEnd(port);
        backEnd.server.start();
        return backEnd;
    }

    /**
     * Starts one with every stand-in server of stubs/ mounted (the start command's back end; a new stand-in
     * server is mounted here), knowing the account user@example.com / secret: patterns (stubs/backend/mars.ptn),
     * usage data (recorded as FeedbackUpload), snapshot mails, URL ratings (stubs/backend/wrs-ratings.txt), the
     * social privacy scanner's pattern and, on every other path, the Wi-Fi checker's probes.
     */
    public static StandInBackEnd startAll(int port) throws IOException {
        StandInBackEnd backEnd = start(port);
        backEnd.setPassword("user@example.com", HashUtil.hash("secret" + "user@example.com", "SHA-256")); // the README's account
        backEnd.route(MarsScanHelper.PATTERN_PATH, new PatternServer(new String(
                Files.readAllBytes(Paths.get("stubs/backend/mars.ptn")), StandardCharsets.UTF_8)));
        final FeedbackServer feedback = new FeedbackServer();
        backEnd.route(FeedbackServer.PATH, new HttpHandler() { // each kept upload also recorded as FeedbackUpload
            public void handle(HttpExchange exchange) throws IOException {
                int kept = feedback.uploads().size();
                feedback.handle(exchange);
                for (FeedbackServer.Upload upload : feedback.uploads().subList(kept, feedback.uploads().size())) {
                    try {
                        backEnd.record("FeedbackUpload", new JSONObject().put("schema", upload.schemaId).put("guid", upload.guid)
                                .put("bytes", upload.body.length));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
        backEnd.route(SnoopMailServer.PATH, new SnoopMailServer());
        backEnd.route(WrsRatingServer.PATH, new WrsRatingServer(new FileInputStream("stubs/backend/wrs-ratings.txt")));
        backEnd.route(PrivacyPatternServer.PATH, new PrivacyPatternServer(backEnd));
        backEnd.route("/", new WifiProbeHandler());
        return backEnd;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves every path under prefix with handler (the longest matching prefix wins). */
    public void route(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    /** The push server answers ConfirmCommand for transactionID with command (LOCK, LICENSE, PMAC ...). */
    public void queueCommand(String transactionID, String command, String custContent) {
        commands.put(transactionID, new String[] { command, custContent });
    }

    /** GetPopupByDevice for transactionID answers with this popup (content: Base64 of its JSON). */
    public void queuePopup(String transactionID, String popupName, String popupContent) {
        popups.put(transactionID, new String[] { popupName, popupContent });
    }

    /** The upgrade notice GET under /PMAC/upgrade/ answers with {Notification, URL} for path. */
    public void queueUpgradeNotice(String path, String notification, String url) {
        try {
            upgradeNotices.put(path, new JSONObject().put("Notification", notification).put("URL", url).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The account (its id, the address) has this password hash, SHA-256 of password + address; SyncPassword
     * hands it to the device, and the sign-in grants the password that gives it.
     */
    public void setPassword(String accountID, String hashedPassword) {
        passwords.put(accountID, hashedPassword);
    }

    /** The bodies of the recorded calls of one name (AcceptedCommand, UpdateLocation ...), oldest first. */
    public List<JSONObject> recorded(String name) {
        synchronized (records) {
            List<JSONObject> list = records.get(name);
            return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
        }
    }

    private void record(String name, JSONObject body) {
        synchronized (records) {
            if (!records.containsKey(name)) {
                records.put(name, new ArrayList<JSONObject>());
            }
            records.get(name).add(body);
        }
    }

    void recordGet(String name, HttpExchange exchange) {
        try {
            record(name, new JSONObject().put("query", String.valueOf(exchange.getRequestURI().getRawQuery())));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The envelope of the UniService, push and PMAC calls: request {"XxxRequest":{params}}, answer
     * {"XxxResponse":{"ReturnCode":code,"Response":{fields} or error text}}; the call's name is the
     * last segment of the path.
     */
    private abstract class Envelope implements HttpHandler {
        abstract JSONObject answer(String name, JSONObject body) throws JSONException;

        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            try {
                JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                String requestName = request.keys().next();
                String responseName = (requestName.endsWith("Request")
                        ? requestName.substring(0, requestName.length() - "Request".length()) : requestName) + "Response";
                JSONObject reply = new JSONObject().put(responseName, answer(name, request.getJSONObject(requestName)));
                reply(exchange, 200, reply.toString());
            } catch (Exception e) {
                reply(exchange, 400, "{}");
            }
        }

        JSONObject ok(String code, JSONObject response) throws JSONException {
            return new JSONObject().put("ReturnCode", code).put("Response", response);
        }

        JSONObject error(String code, String text) {
            try {
                return new JSONObject().put("ReturnCode", code).put("Response", text);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
