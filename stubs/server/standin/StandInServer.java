/*
 * Stand-in for the servers that the app talks to and that cannot be had here: the login, account
 * and logic HTTP servers and the socket dispatch server that commands the taxis. It is not the real
 * server: it answers from the state that a run or a test gives it, on 127.0.0.1. The app reaches its
 * HTTP side through the proxy setting (http.proxyHost/http.proxyPort), and its socket side through
 * the "socketServer" of the driver that logs in.
 */
package standin;

import com.alrerel.android.utils.DESUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StandInServer {

    // The state a run or a test gives: who may log in, and what the servers answer.
    public volatile String phone = "";
    public volatile String code = "";
    public volatile JSONObject driver = new JSONObject();
    public volatile JSONArray stands = new JSONArray();
    public volatile String standVersion = "1";
    public volatile JSONObject payment = new JSONObject();
    public volatile JSONArray paymentDetails = new JSONArray();
    public volatile JSONArray messages = new JSONArray();
    public volatile String supportPhone = "";
    /** The driver status that the heartbeat answer (key 10) reports, and key 20 repairs to. */
    public volatile int driverStatus = 1;
    public volatile JSONObject businessHours = new JSONObject().put("if_business_time", true);
    /** With false the heartbeats go unanswered, as with a server that has stopped answering. */
    public volatile boolean answerHeartbeats = true;
    /** What the key 20 answer carries beside current_status, such as the users of a boarding. */
    public volatile JSONObject repair = new JSONObject();

    /** What the app sent over the socket, decoded, in order. */
    public final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();
    /** Each HTTP request: its path and its decoded DES parameter. */
    public final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    public volatile int connections;

    private final HttpServer http;
    private final ServerSocket socketServer;
    private volatile OutputStream client;

    private static StandInServer shared;

    /**
     * One server for the whole process, with the proxy setting pointed at it.
     */
    public static synchronized StandInServer shared() throws Exception {
        if (shared == null) {
            shared = new StandInServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(shared.getHttpPort()));
        }
        return shared;
    }

    public StandInServer() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    byte[] body = ("{\"datas\":\"" + DESUtils.encode(answer(exchange).toString()) + "\"}").getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
        socketServer = new ServerSocket(0, 5, loopback);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptClients();
            }
        }, "stand-in socket server");
        accept.setDaemon(true);
        accept.start();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    /** The "socketServer" value that a driver needs to reach this server. */
    public String getSocketServer() {
        return "127.0.0.1:" + socketServer.getLocalPort();
    }

    // ----- HTTP -----

    private JSONObject answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        for (int b; (b = in.read()) != -1; ) {
            body.write(b);
        }
        params.putAll(params(body.toString("UTF-8")));
        JSONObject info = new JSONObject();
        for (String key : new String[]{"phoneInfo", "userInfo", "idInfo"}) {
            if (params.containsKey(key)) {
                info = new JSONObject(DESUtils.decode(params.get(key)));
            }
        }
        requests.add(path + " " + info);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("getcode.json")) {
            return info.optString("phone").equals(phone) ? status(1, "") : status(0, "Unknown phone number");
        }
        if (name.equals("login.json")) {
            if (!info.optString("phone").equals(phone) || !info.optString("code").equals(code)) {
                return status(0, "Wrong code");
            }
            return status(1, "").put("driver", driver);
        }
        if (name.equals("get_taxi_stand_list.json")) {
            return status(1, "").put("version", standVersion).put("list", stands);
        }
        if (name.equals("getPhone.json")) {
            return status(1, "").put("phone", supportPhone);
        }
        // The account server answers only the logged-in driver.
        if (!info.optString("token").equals(driver.optString("token"))
                || !info.optString("username").equals(driver.optString("username"))) {
            return status(0, "Invalid token");
        }
        if (name.equals("payment.json")) {
            return status(1, "").put("payment", payment);
        }
        if (name.equals("paymentdetail.json")) {
            return status(1, "").put("paymentDetails", paymentDetails);
        }
        if (name.equals("getMessage.json")) {
            JSONArray newer = new JSONArray();
            for (int i = 0; i < messages.length(); i++) {
                if (messages.getJSONObject(i).getLong("id") > info.optLong("id")) {
                    newer.put(messages.getJSONObject(i));
                }
            }
            return status(1, "").put("messages", newer);
        }
        if (name.equals("modifyAddress.json")) {
            driver.put("address", info.getString("address"));
            return status(1, "").put("userBaseInfo", driver.toString());
        }
        return status(0, "Not found: " + path);
    }

    private static JSONObject status(int code, String message) throws Exception {
        return new JSONObject().put("result", new JSONObject().put("status", new JSONObject().put("code", code).put("message", message)));
    }

    private static Map<String, String> params(String text) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    // ----- socket -----

    private void acceptClients() {
        while (!socketServer.isClosed()) {
            try {
                Socket socket = socketServer.accept();
                connections++;
                client = socket.getOutputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.isEmpty()) {
                        onMessage(new JSONObject(DESUtils.decode(line)));
                    }
                }
            } catch (Exception e) {
                // the app closed its connection; wait for the next one
            }
        }
    }

    private void onMessage(JSONObject message) throws Exception {
        received.add(message);
        int key = message.optInt("key");
        if (key == 10 && answerHeartbeats) {
            JSONObject value = new JSONObject(businessHours.toString());
            send(200, 10, value.put("time", System.currentTimeMillis()).put("status", driverStatus));
        } else if (key == 20) {
            send(200, 20, new JSONObject(repair.toString()).put("current_status", driverStatus));
        }
    }

    /** Sends the app a message {"status", "key", "value"}. */
    public synchronized void send(int status, int key, JSONObject value) throws Exception {
        String line = DESUtils.encode(new JSONObject().put("status", status).put("key", key).put("value", value).toString()) + "\r\n";
        client.write(line.getBytes("UTF-8"));
        client.flush();
    }

    /**
     * The next message of this key that the app sent, or null after about the timeout. It counts
     * polls rather than reading the clock, which a test may hold still.
     */
    public JSONObject next(int key, long timeoutMillis) throws Exception {
        for (long polls = timeoutMillis / 50; polls > 0; polls--) {
            JSONObject message = received.poll(50, TimeUnit.MILLISECONDS);
            if (message != null && message.optInt("key") == key) {
                return message;
            }
        }
        return null;
    }
}
