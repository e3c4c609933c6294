// Stand-in for the app's server, which can't be had here. It listens on this machine, reads the form
// body "request=" + the encrypted request, and answers each command the screens send, encrypted the
// same way (RijndaelCrypt with PublicString.PASS_WORD). Accounts, terms texts and the version come from
// server-data.json beside this file; band addresses, released steps and CCL change in memory only.
// It uses android.util.Base64 through RijndaelCrypt, so it runs where the app runs: under Robolectric.
package server;

import com.braronex.cyclean.Util.PublicString;
import com.braronex.cyclean.Util.RijndaelCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * start must run before stop, because stop uses the server that start creates.
 */
public class StandInServer {

    /**
     * The path is relative, so readData resolves it against the working directory of the run.
     */
    public static final File DATA_FILE = new File("stubs/server/server-data.json");
    /** The rate: one CCL for each this many steps released. */
    public static final int STEPS_PER_CCL = 100;

    private final RijndaelCrypt crypt = new RijndaelCrypt(PublicString.PASS_WORD);
    /**
     * This is the object that was passed in. setBand and releaseSteps write into its account
     * entries, so a caller holding it sees those changes.
     */
    private final JSONObject data;
    private HttpServer http;

    public StandInServer(JSONObject data) {
        this.data = data;
    }

    public static JSONObject readData() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8));
    }

    public void start(int port) throws IOException {
        // Binds to loopback only. A backlog of 0 leaves the queue length to the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/Server", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] reply;
        int status = 200;
        try {
            // Everything after the first '=' is taken as the URL-encoded request. A body with no
            // '=' gives indexOf -1, so the whole body is used.
            String request = URLDecoder.decode(body.substring(body.indexOf('=') + 1), "UTF-8");
            // Decrypts and parses the request, builds the answer, then encrypts the answer's UTF-8
            // bytes; the ciphertext text is what goes back.
            reply = crypt.encrypt(answer(new JSONObject(crypt.decrypt(request))).getBytes(StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            status = 400;
            reply = new byte[0];
        }
        // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked body of
        // unknown length.
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * The request is an object whose first key is the command and whose value holds its arguments.
     * The reply wraps the result under that same key, so {"Login":{...}} gets back
     * {"Login":{"pid":...}}. The method is synchronized so requests don't interleave their reads
     * and writes of the accounts.
     */
    private synchronized String answer(JSONObject request) throws JSONException {
        String command = request.keys().next();
        JSONObject args = request.getJSONObject(command);
        JSONObject result;
        switch (command) {
            case "GetVersionCode":
                result = new JSONObject().put("VersionCode", data.getString("VersionCode"));
                break;
            case "TermsPrivacy":
            case "TermsLocation":
            case "TermsUse":
                result = new JSONObject().put("content", data.getString(command));
                break;
            case "Login":
                result = login(args.optString("User_ID"), args.optString("User_PW"));
                break;
            case "BandMacAddrSet":
                result = setBand(account(args.optString("PID")), args.optString("MacAddr"));
                break;
            case "BandLastStep":
                JSONObject account = account(args.optString("PID"));
                result = account == null ? error(1000005)
                        : new JSONObject().put("Steps", String.valueOf(account.optInt("released")));
                break;
            case "BandStepSet":
                result = releaseSteps(account(args.optString("PID")), args.optInt("Steps"), args.optString("MacAddr"));
                break;
            default:
                // An unknown command still gets a 200 reply, carrying error 1000004.
                result = error(1000004);
        }
        return new JSONObject().put(command, result).toString();
    }

    private JSONObject login(String id, String pw) throws JSONException {
        // Missing arguments read as "" through optString. The checks run in order: empty ID gives
        // 1000001, empty password gives 1000002, and an unknown ID or wrong password gives
        // 1000003.
        if (id.isEmpty()) {
            return error(1000001);
        }
        if (pw.isEmpty()) {
            return error(1000002);
        }
        JSONObject account = account("ID", id);
        if (account == null || !account.getString("PW").equals(pw)) {
            return error(1000003);
        }
        JSONObject result = new JSONObject();
        // getString throws if an account lacks any of these fields, which handle turns into a 400.
        for (String key : new String[]{"pid", "email", "Health_Status", "Band_Status", "ccl", "MacAddr"}) {
            result.put(key, account.getString(key));
        }
        return result;
    }

    private JSONObject setBand(JSONObject account, String macAddr) throws JSONException {
        if (account == null) {
            return error(1000005);
        }
        // A band can be set only once. An account that already has a non-empty MacAddr gets
        // 1000021 and keeps its address.
        if (!account.getString("MacAddr").isEmpty()) {
            return error(1000021);
        }
        account.put("MacAddr", macAddr);
        return new JSONObject().put("Result", "OK");
    }

    private JSONObject releaseSteps(JSONObject account, int steps, String macAddr) throws JSONException {
        if (account == null) {
            return error(1000005);
        }
        // The checks run in order: band approval, a band being set, then the sender's address
        // matching it.
        if (!account.getString("Band_Status").equals("approved")) {
            return error(1000006);
        }
        if (account.getString("MacAddr").isEmpty()) {
            return error(1000022);
        }
        if (!account.getString("MacAddr").equals(macAddr)) {
            return error(1000019);
        }
        int released = account.optInt("released");
        // Steps must exceed what was already released. An equal or smaller count gives 1000026 and
        // changes nothing.
        if (steps <= released) {
            return error(1000026);
        }
        // CCL counts only the whole hundreds crossed. For example, released 250 and steps 430 give
        // 4 - 2 = 2 added, even though 180 steps are new.
        int added = steps / STEPS_PER_CCL - released / STEPS_PER_CCL;
        // ccl is stored as a decimal string, so it is parsed, added to and written back as text.
        int ccl = Integer.parseInt(account.getString("ccl")) + added;
        account.put("released", steps);
        account.put("ccl", String.valueOf(ccl));
        return new JSONObject().put("Result", "OK").put("ccl", String.valueOf(ccl)).put("ccl_added", String.valueOf(added));
    }

    private JSONObject account(String pid) throws JSONException {
        return account("pid", pid);
    }

    /**
     * A linear search in which the first match wins, with null when nothing matches. Every account
     * must hold the key as a string, or getString throws.
     */
    private JSONObject account(String key, String value) throws JSONException {
        JSONArray accounts = data.getJSONArray("Accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString(key).equals(value)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject error(int code) throws JSONException {
        // The code is stored as a number, not a string.
        return new JSONObject().put("Error", code);
    }
}
