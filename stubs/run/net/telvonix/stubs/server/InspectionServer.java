/*
 * Stand-in for the inspection server (the "SOA" REST service the app calls at <Url>/rest), which cannot
 * be had here. Runs and tests only. It serves every action the app sends (see the action classes beside
 * it) from a fresh copy of stubs/run/inspection-data.json, changing that copy as the calls ask, and serves
 * the update packages of stubs/run/app at <Url>/app/<file name>. It listens on 127.0.0.1 only. Dates in
 * the data file may be written {today}, {today-1}, {today+1}: they are resolved when the data is loaded.
 *
 * Start it alone (prints the Url to give the app's server setup):
 *   mvn -q -Dbuild.dir=/tmp/b-server test-compile exec:java -Dexec.classpathScope=test \
 *       -Dexec.mainClass=net.telvonix.stubs.server.InspectionServer -Dserver.port=37006
 */
package net.telvonix.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InspectionServer implements HttpHandler {

    public static final String DATA_FILE = "stubs/run/inspection-data.json";
    /** the update packages, served at <Url>/app/<file name> */
    public static final String APP_DIR = "stubs/run/app";
    /** what the app takes for an expired session: "errorToken" in the body and code "21" */
    static final String TOKEN_ERROR = "{\"code\":\"21\",\"message\":\"errorToken\"}";
    /** actions answered without a session: the logins and the update service, asked before a login */
    private static final List<String> OPEN = Arrays.asList("SOADJ10023.testConfig", "SOADJ10023.login",
            "SOADJ10023.cardLogin", "SOADJ10023.imageLogin", "SOADJ10023.orgList",
            "SOADJ10029.findAppByVersion", "SOADJ10029.updateAppCount");
    private static final Pattern TODAY = Pattern.compile("\\{today([+-]\\d+)?\\}");

    /** answers the actions of one group; null when the action is not one of its own */
    interface Actions {
        Object answer(String action, Request req) throws Exception;
    }

    private final JSONObject data;
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final List<Actions> groups = new ArrayList<Actions>();
    private HttpServer server;
    private ExecutorService executor;

    private InspectionServer(JSONObject data) {
        this.data = data;
        groups.add(new LoginActions(this));
        groups.add(new SettingActions(this));
        groups.add(new AppActions(this));
        groups.add(new TaskActions(this));
        groups.add(new UploadActions(this));
        groups.add(new QueryActions(this));
        groups.add(new DefectActions(this));
        TaskActions.addResultRows(this);
    }

    /** Starts on a free loopback port with a fresh copy of the data file. */
    public static InspectionServer start() throws IOException {
        return start(0);
    }

    public static InspectionServer start(int port) throws IOException {
        String text = new String(Files.readAllBytes(new File(DATA_FILE).toPath()), "UTF-8");
        InspectionServer s = new InspectionServer(JSON.parseObject(resolveDates(text), Feature.OrderedField));
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/service/rest", s);
        s.server.createContext("/service/app/", s);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        InspectionServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 0));
        System.out.println("Inspection server stand-in at " + s.url() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    /** the base address the app stores as Url; it appends "/rest" */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/service";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** the live data, changed by the calls */
    public synchronized JSONObject data() {
        return data;
    }

    /** forgets every session key: later calls with them get the token error */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Object body;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/service/app/")) {
                File file = new File(APP_DIR, new File(path).getName());
                body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            } else {
                Request req = new Request(exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody());
                body = answer(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", body instanceof byte[]
                ? "application/octet-stream" : "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized Object answer(Request req) throws Exception {
        String action = req.get("method");
        if (!OPEN.contains(action) && userOf(req) == null) {
            return TOKEN_ERROR;
        }
        for (Actions group : groups) {
            Object body = group.answer(action, req);
            if (body != null) {
                return body;
            }
        }
        return null;
    }

    // ---- shared helpers of the action classes ----

    String newSession(String userName) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, userName);
        return key;
    }

    /** the user whose session key the call carries, or null */
    JSONObject userOf(Request req) {
        String name = sessions.get(req.get("sessionKey"));
        return name == null ? null : find("users", "userName", name);
    }

    JSONArray list(String key) {
        JSONArray list = data.getJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            data.put(key, list);
        }
        return list;
    }

    JSONObject find(String key, String field, String value) {
        for (Object o : list(key)) {
            JSONObject row = (JSONObject) o;
            if (value != null && value.equals(row.getString(field))) {
                return row;
            }
        }
        return null;
    }

    /** the next free number above the highest numeric value of field in list key */
    String nextNo(String key, String field) {
        long max = 0;
        for (Object o : list(key)) {
            try {
                max = Math.max(max, Long.parseLong(((JSONObject) o).getString(field)));
            } catch (NumberFormatException e) {
                // not a number: not counted
            }
        }
        return String.valueOf(max + 1);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    static String succeed(boolean ok) {
        return "{\"isSucceed\":\"" + ok + "\"}";
    }

    /** {"rowLength": all, "rows": rows start..end (1-based, inclusive)} */
    static JSONObject page(List<JSONObject> rows, Request req) {
        int start = Integer.parseInt(req.get("start"));
        int end = Integer.parseInt(req.get("end"));
        JSONObject result = new JSONObject(true);
        result.put("rowLength", rows.size());
        result.put("rows", new JSONArray(new ArrayList<Object>(
                rows.subList(Math.min(start - 1, rows.size()), Math.min(end, rows.size())))));
        return result;
    }

    /** list answer {"rowLength": n, "rows": [...]} */
    static JSONObject rows(List<JSONObject> rows) {
        JSONObject result = new JSONObject(true);
        result.put("rowLength", rows.size());
        result.put("rows", new JSONArray(new ArrayList<Object>(rows)));
        return result;
    }

    /** whether value (a date or date-time text) lies within begin..end, compared on their length */
    static boolean within(String value, String begin, String end) {
        if (value == null) {
            return begin == null && end == null;
        }
        if (begin != null && value.compareTo(begin) < 0) {
            return false;
        }
        return end == null || value.substring(0, Math.min(value.length(), end.length())).compareTo(end) <= 0;
    }

    private static String resolveDates(String text) {
        Matcher m = TODAY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Calendar day = Calendar.getInstance();
            if (m.group(1) != null) {
                day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
            }
            m.appendReplacement(sb, new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
