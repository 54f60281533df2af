/*
 * Stand-in for the app's API server (base URL .../api/) and the sheet web app (.../sheets/),
 * runnable here. One JDK HttpServer on 127.0.0.1 serves both from state kept in memory,
 * seeded from a JSON file holding a "users" array and a "calls" array.
 * All state lives in the public fields below; requests are handled under the server's lock,
 * so synchronize on the server when reading the state while it runs.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;

public class BackendServer {

    // users by username (username, password, brotherId, brotherName, contactNo, spCode, tockenNo, firebaseToken)
    public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    public final List<Map<String, String>> calls = new ArrayList<>();   // CallModal keys + brotherId, Amount, estimatedCost, remarks
    public final List<Map<String, String>> trips = new ArrayList<>();   // conveyance posts, all fields as sent
    public final Map<String, Map<String, String>> attendance = new LinkedHashMap<>(); // by "brotherId|dd-MM-yyyy"
    public final List<Map<String, String>> leaves = new ArrayList<>();  // brotherId, day, month, year, type
    public final List<Map<String, String>> orders = new ArrayList<>();  // sheet rows; actualMoney/Time/Days on update
    public final Map<String, Map<String, String>> roster = new LinkedHashMap<>();          // sheet rows by bid
    public final Map<String, Map<String, String>> sheetAttendance = new LinkedHashMap<>(); // sheet rows by uid
    /** When not 0, every request is answered with this HTTP status and no body, as a failing server would. */
    public volatile int failWith;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer server;

    public static BackendServer start(int port, String dataFile) throws IOException {
        BackendServer b = new BackendServer();
        b.load(dataFile);
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        String file = args.length > 1 ? args[1] : "stubs/server/calls.json";
        BackendServer b = start(port, file);
        System.out.println("Backend stub at http://127.0.0.1:" + b.port() + "/ (api/ and sheets/)");
    }

    private void load(String dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            Map<String, List<Map<String, String>>> data =
                    gson.fromJson(r, new TypeToken<Map<String, List<Map<String, String>>>>() {}.getType());
            for (Map<String, String> u : data.getOrDefault("users", List.of())) users.put(u.get("username"), new LinkedHashMap<>(u));
            for (Map<String, String> c : data.getOrDefault("calls", List.of())) calls.add(new LinkedHashMap<>(c));
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (failWith != 0) { ex.sendResponseHeaders(failWith, -1); return; }
            var p = parse(ex.getRequestURI().getRawQuery());
            p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Object answer;
            switch (ex.getRequestURI().getPath()) {
                case "/api/login": answer = login(p); break;
                case "/api/openCalls": answer = openCalls(p); break;
                case "/api/userActions": answer = userActions(p); break;
                case "/api/conveyance": answer = conveyance(p); break;
                case "/api/checkAttendance": answer = checkAttendance(p); break;
                case "/api/markAttendance": answer = markAttendance(p); break;
                case "/api/markLeave": answer = markLeave(p); break;
                case "/sheets/orders": answer = orders(p); break;
                case "/sheets/attendance": answer = sheetAttendance(p); break;
                case "/sheets/roster": answer = roster(p); break;
                default: answer = null;
            }
            byte[] out = answer == null ? "Not found".getBytes(StandardCharsets.UTF_8)
                    : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- API ----

    private static String arg(Map<String, String> p, String key) { return p.getOrDefault(key, ""); }

    /** A mutable map of the given key, value pairs. */
    private static Map<String, String> m(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static class Reply {
        boolean IsSuccess = true, Status;
        String Message;
        Object Data;
        Reply(boolean s, String m, Object d) { Status = s; Message = m; Data = d; }
    }

    private static Reply wrap(boolean status, String message, Object data) { return new Reply(status, message, data); }

    private static Map<String, String> publicUser(Map<String, String> u) {
        return m("brotherId", u.get("brotherId"), "brotherName", u.get("brotherName"), "contactNo", u.get("contactNo"),
                "spCode", u.get("spCode"), "tockenNo", u.get("tockenNo"));
    }

    private Map<String, String> byId(String brotherId) {
        for (Map<String, String> u : users.values()) if (u.get("brotherId").equals(brotherId)) return u;
        return null;
    }

    /** The user with this brotherId if the token is theirs, else null. */
    private Map<String, String> authed(String brotherId, String token) {
        var u = byId(brotherId);
        return u != null && u.get("tockenNo").equals(token) ? u : null;
    }

    private Object login(Map<String, String> p) {
        String flag = arg(p, "flag"), name = arg(p, "username"), pass = arg(p, "password");
        var u = users.get(name);
        switch (flag) {
            case "1":
                if (u == null || !u.get("password").equals(pass)) return wrap(false, "Invalid username or password", null);
                if (p.containsKey("firebaseToken")) u.put("firebaseToken", p.get("firebaseToken"));
                return wrap(true, "Login successful", publicUser(u));
            case "0":
                if (name.isEmpty() || pass.isEmpty()) return wrap(false, "Username and password are required", null);
                if (u != null) return wrap(false, "Username already exists", null);
                int n = users.size() + 1;
                while (byId(String.format("B%03d", n)) != null) n++;
                u = m("username", name, "password", pass, "brotherId", String.format("B%03d", n), "brotherName", name,
                        "contactNo", "", "spCode", "", "tockenNo", UUID.randomUUID().toString(),
                        "firebaseToken", arg(p, "firebaseToken"));
                users.put(name, u);
                return wrap(true, "Registered successfully", publicUser(u));
            case "3":
                if (u == null || u.get("contactNo").isEmpty() || !u.get("contactNo").equals(p.get("mobile")))
                    return wrap(false, "Username and mobile number do not match", null);
                if (pass.isEmpty() || !pass.equals(p.get("cpassword"))) return wrap(false, "Passwords do not match", null);
                u.put("password", pass);
                return wrap(true, "Password changed successfully", publicUser(u));
            default:
                return wrap(false, "Invalid flag", null);
        }
    }

    private Object openCalls(Map<String, String> p) {
        String bid = p.get("brotherId");
        if (authed(bid, p.get("tockenNo")) == null) return wrap(false, "Invalid token", null);
        String want = Map.of("0", "Open", "1", "WIP", "2", "Done").get(arg(p, "status"));
        if (want == null) return wrap(false, "Invalid status", null);
        int count;
        try { count = Integer.parseInt(arg(p, "count").trim()); } catch (NumberFormatException e) { count = Integer.MAX_VALUE; }
        var out = new ArrayList<>();
        for (Map<String, String> c : calls) {
            if (out.size() >= count) break;
            if (!bid.equals(c.get("brotherId")) || !want.equals(c.get("Status"))) continue;
            if (want.equals("Open") && "Rejected".equals(c.get("BrotherActStatus"))) continue;
            out.add(new LinkedHashMap<>(c));
        }
        return wrap(true, out.size() + " calls found", out);
    }

    private Map<String, String> findCall(String tno, String bid) {
        for (Map<String, String> c : calls) if (c.get("TransactionNo").equals(tno) && c.get("brotherId").equals(bid)) return c;
        return null;
    }

    private Object userActions(Map<String, String> p) {
        String bid = p.get("brotherId"), state = arg(p, "callstate"), amount = arg(p, "Amount");
        if (authed(bid, p.get("tockenNo")) == null) return wrap(false, "Invalid token", null);
        var c = findCall(p.get("transactionNo"), bid);
        if (c == null) return wrap(false, "Call not found", null);
        switch (state) {
            case "1": c.put("BrotherActStatus", "Accepted"); break;
            case "2": c.put("BrotherActStatus", "Rejected"); break;
            case "3": c.put("BrotherActStatus", "Work Started"); c.put("Status", "WIP"); c.put("estimatedCost", amount); break;
            case "4": c.put("BrotherActStatus", "Completed"); c.put("Status", "Done"); break;
            default: return wrap(false, "Invalid callstate", null);
        }
        c.put("Amount", amount);
        c.put("remarks", arg(p, "remarks"));
        return wrap(true, "Call " + c.get("BrotherActStatus"), m("brotherId", bid, "callStatus", c.get("Status"),
                "callstate", state, "estimatedCost", amount, "remarks", c.get("remarks"), "tockenNo", p.get("tockenNo"),
                "transactionNo", c.get("TransactionNo")));
    }

    private Object conveyance(Map<String, String> p) {
        if (authed(p.get("brotherId"), p.get("tockenNo")) == null) return wrap(false, "Invalid token", null);
        trips.add(new LinkedHashMap<>(p));
        String kms = arg(p, "kms").trim();
        return wrap(true, "Conveyance posted", m("brotherId", p.get("brotherId"), "totalDistance", kms.isEmpty() ? "0" : kms,
                "tockenNo", p.get("tockenNo"), "transactionID", arg(p, "transactionNo")));
    }

    private static String today() { return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()); }

    private static String now() { return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date()); }

    /** Today's record for the brother as answered: the stored one, or a fresh "No" record. */
    private Map<String, String> record(Map<String, String> u, Map<String, String> p) {
        var r = attendance.get(u.get("brotherId") + "|" + today());
        var d = m("brotherId", u.get("brotherId"), "tockenNo", u.get("tockenNo"), "spCode", u.get("spCode"),
                "attandanceDate", today(), "attendanceStatus", "No");
        if (r != null) d.putAll(r);
        d.put("callstate", arg(p, "Callstate"));
        return d;
    }

    private Object checkAttendance(Map<String, String> p) {
        var u = authed(p.get("BrotherId"), p.get("TockenNo"));
        return u == null ? wrap(false, "Invalid token", null) : wrap(true, "Attendance status", record(u, p));
    }

    private Object markAttendance(Map<String, String> p) {
        var u = authed(p.get("BrotherId"), p.get("TockenNo"));
        if (u == null) return wrap(false, "Invalid token", null);
        String key = u.get("brotherId") + "|" + today(), loc = arg(p, "inLatLong");
        var r = attendance.get(key);
        switch (arg(p, "Callstate")) {
            case "0":
                if (r != null) return wrap(false, "Attendance already marked in today", null);
                attendance.put(key, m("brotherId", u.get("brotherId"), "attandanceDate", today(), "attendanceStatus", "In",
                        "inTime", now(), "inLocation", loc));
                break;
            case "1":
                if (r == null) return wrap(false, "Not marked in today", null);
                if ("Out".equals(r.get("attendanceStatus"))) return wrap(false, "Already marked out today", null);
                r.put("attendanceStatus", "Out");
                r.put("outTime", now());
                r.put("outLocation", loc);
                break;
            default:
                return wrap(false, "Invalid callstate", null);
        }
        return wrap(true, "Attendance marked", record(u, p));
    }

    private Object markLeave(Map<String, String> p) {
        var u = authed(p.get("BrotherId"), p.get("TockenNo"));
        if (u == null) return wrap(false, "Invalid token", null);
        String dates = arg(p, "leaveDate").trim(), types = arg(p, "leaveType").trim();
        String[] ds = dates.split(","), ts = types.split(",");
        if (dates.isEmpty() || types.isEmpty() || ds.length != ts.length)
            return wrap(false, "leaveDate and leaveType do not match", null);
        for (int i = 0; i < ds.length; i++)
            leaves.add(m("brotherId", u.get("brotherId"), "day", ds[i].trim(), "month", arg(p, "leaveMonth"),
                    "year", arg(p, "LeaveYear"), "type", ts[i].trim()));
        return wrap(true, "Leave applied", m("leaveCount", String.valueOf(ds.length), "leaveStatus", "Pending"));
    }

    // ---- sheets ----

    static class Sheet {
        int flag;
        String result;
        Sheet(int f, String r) { flag = f; result = r; }
    }

    private Object orders(Map<String, String> p) {
        switch (arg(p, "action")) {
            case "insert":
                orders.add(new LinkedHashMap<>(p));
                return new Sheet(1, "inserted");
            case "update":
                for (int i = orders.size() - 1; i >= 0; i--) {
                    var r = orders.get(i);
                    if (r.getOrDefault("tno", "").equals(p.get("tno"))) {
                        r.put("actualMoney", arg(p, "money"));
                        r.put("actualTime", arg(p, "time"));
                        r.put("actualDays", arg(p, "days"));
                        return new Sheet(1, "updated");
                    }
                }
                return new Sheet(0, "not found");
            default:
                return new Sheet(0, "unknown action");
        }
    }

    private Object sheetAttendance(Map<String, String> p) {
        String uid = arg(p, "uid");
        var r = sheetAttendance.get(uid);
        switch (arg(p, "action")) {
            case "insert":
                if (r != null) return new Sheet(0, "exists");
                sheetAttendance.put(uid, new LinkedHashMap<>(p));
                return new Sheet(1, "inserted");
            case "update":
                if (r == null) return new Sheet(0, "not found");
                r.put("latlng_logout", arg(p, "latlng_logout"));
                return new Sheet(1, "updated");
            case "checkid":
                if (r == null) return new Sheet(1, "not found");
                return r.containsKey("latlng_logout") ? new Sheet(3, "logged out") : new Sheet(2, "logged in");
            default:
                return new Sheet(0, "unknown action");
        }
    }

    private Object roster(Map<String, String> p) {
        String bid = arg(p, "bid");
        switch (arg(p, "action")) {
            case "insert":
                roster.put(bid, new LinkedHashMap<>(p));
                return new Sheet(1, "inserted");
            case "checkid":
                // Posted: a roster row, or leave days sent to the API for next month.
                var next = java.time.LocalDate.now().plusMonths(1);
                boolean posted = roster.containsKey(bid) || leaves.stream().anyMatch(l -> bid.equals(l.get("brotherId"))
                        && String.valueOf(next.getMonthValue()).equals(l.get("month"))
                        && String.valueOf(next.getYear()).equals(l.get("year")));
                return posted ? new Sheet(0, "exists") : new Sheet(1, "not found");
            default:
                return new Sheet(0, "unknown action");
        }
    }
}
