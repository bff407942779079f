/*
 * Stand-in for the platform's backend API server, which can't be had here. It serves the menus
 * of a JSON file (an array of menu objects): to a posted form it answers, as a JSON array, the
 * menus whose appmanageIcode and menuParentCode equal the posted ones. It ignores the api code.
 * Start: java -cp <classpath> standin.MenuApiServer <port> <menu file>
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class MenuApiServer {

    public static HttpServer start(int port, String menuFile) throws IOException {
        final JsonArray menus = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(menuFile)), "UTF-8")).getAsJsonArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine();
                Map<String, String> form = new HashMap<String, String>();
                for (String pair : (null == body ? "" : body).split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    if (nameValue.length == 2) {
                        form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
                    }
                }
                JsonArray answer = new JsonArray();
                for (JsonElement menu : menus) {
                    JsonObject fields = menu.getAsJsonObject();
                    if (matches(fields, form, "appmanageIcode") && matches(fields, form, "menuParentCode")) {
                        answer.add(fields);
                    }
                }
                byte[] bytes = answer.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static boolean matches(JsonObject fields, Map<String, String> form, String name) {
        return fields.has(name) && fields.get(name).getAsString().equals(form.get(name));
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("menu api on http://localhost:" + args[0] + "/");
    }
}
