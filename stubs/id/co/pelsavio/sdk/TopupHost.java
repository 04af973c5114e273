/*
 * Stand-in for the bank's top-up host, a server: POST /topup on 127.0.0.1. Run: TopupHost PORT KEY
 */
package id.co.pelsavio.sdk;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TopupHost {
    /** Card number, amount, reference number. */
    public final List<String[]> topups = new ArrayList<>();
    public int requests;
    public final String url;
    private final String key;
    private final HttpServer server;

    public TopupHost(int port, String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/topup", this::topup);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void topup(HttpExchange exchange) throws IOException {
        requests++;
        Map<?, ?> request = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), "UTF-8"), Map.class);
        String cardNumber = Objects.toString(request.get("cardNumber"), ""), amount = Objects.toString(request.get("amount"));
        int status = !key.equals(request.get("account")) ? 403 : cardNumber.isEmpty() || !amount.matches("[1-9]\\d{0,8}") ? 400 : 200;
        String answer = "{\"message\": \"" + (status == 403 ? "Unknown account" : "Bad card or amount") + "\"}";
        if (status == 200) {
            topups.add(new String[]{cardNumber, amount, Objects.toString(request.get("reffNumber"))});
            answer = String.format("{\"reffNumberHost\": \"%012d\"}", topups.size());
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new TopupHost(Integer.parseInt(args[0]), args[1]).url);
    }
}
