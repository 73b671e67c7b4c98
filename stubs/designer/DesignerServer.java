package designer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's designer server, which can't be had here: a small HTTP server on this
 * machine's loopback address that keeps sessions and their vents in memory.
 * <ul>
 * <li>POST designer/auth with code, or name and email: {"session_id": a new id}.</li>
 * <li>POST designer/vent: keeps the vent under its vent_number; {"added": one past the highest}.</li>
 * <li>DELETE designer/vent/N: removes vent N; an unknown vent is 404.</li>
 * <li>GET designer/finish: ends the session.</li>
 * </ul>
 * The session comes from the header Authorization: session_id="..."; an unknown one is 401.
 * Its main method serves on the port that the Java system property designer.port gives (8080).
 */
public class DesignerServer {

  private static final Pattern SESSION_HEADER = Pattern.compile("session_id=\"([^\"]*)\"");

  private final HttpServer server;
  final Map<String, Map<Integer, JSONObject>> sessions = new ConcurrentHashMap<>();

  public DesignerServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/designer/auth", this::authenticate);
    server.createContext("/designer/vent", this::vent);
    server.createContext("/designer/finish", this::finish);
    server.start();
  }

  public static void main(String[] args) throws IOException {
    DesignerServer server = new DesignerServer(Integer.getInteger("designer.port", 8080));
    System.out.println("designer.url=" + server.url());
  }

  /** The address to give the app as designer.url. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** The vents that a live session holds, or null. */
  public Map<Integer, JSONObject> vents(String sessionId) {
    return sessions.get(sessionId);
  }

  private void authenticate(HttpExchange exchange) throws IOException {
    JSONObject body = readBody(exchange);
    boolean hasCode = body != null && !body.optString("code").trim().isEmpty();
    boolean hasNameAndEmail = body != null && !body.optString("name").trim().isEmpty()
        && !body.optString("email").trim().isEmpty();
    if (!"POST".equals(exchange.getRequestMethod()) || !(hasCode || hasNameAndEmail)) {
      answer(exchange, 400, "error", "an order code, or a name and email, is needed");
      return;
    }
    String sessionId = UUID.randomUUID().toString();
    sessions.put(sessionId, new ConcurrentHashMap<>());
    answer(exchange, 200, "session_id", sessionId);
  }

  private void vent(HttpExchange exchange) throws IOException {
    Map<Integer, JSONObject> vents = session(exchange);
    if (vents == null) {
      answer(exchange, 401, "error", "no such session");
      return;
    }
    String path = exchange.getRequestURI().getPath();
    if ("POST".equals(exchange.getRequestMethod()) && path.equals("/designer/vent")) {
      JSONObject vent = readBody(exchange);
      if (vent == null || !vent.has("vent_number")) {
        answer(exchange, 400, "error", "vent_number is needed");
        return;
      }
      vents.put(vent.optInt("vent_number"), vent);
      int highest = 0;
      for (int number : vents.keySet()) {
        highest = Math.max(highest, number);
      }
      answer(exchange, 200, "added", highest + 1);
    } else if ("DELETE".equals(exchange.getRequestMethod())
        && path.matches("/designer/vent/\\d+")) {
      int number = Integer.parseInt(path.substring("/designer/vent/".length()));
      if (vents.remove(number) == null) {
        answer(exchange, 404, "error", "no such vent");
      } else {
        answer(exchange, 200, "deleted", number);
      }
    } else {
      answer(exchange, 404, "error", "no such page");
    }
  }

  private void finish(HttpExchange exchange) throws IOException {
    String sessionId = sessionId(exchange);
    if (sessionId == null || sessions.remove(sessionId) == null) {
      answer(exchange, 401, "error", "no such session");
    } else {
      answer(exchange, 200, "finished", true);
    }
  }

  private String sessionId(HttpExchange exchange) {
    String header = exchange.getRequestHeaders().getFirst("Authorization");
    Matcher matcher = SESSION_HEADER.matcher(header == null ? "" : header);
    return matcher.find() ? matcher.group(1) : null;
  }

  private Map<Integer, JSONObject> session(HttpExchange exchange) {
    String sessionId = sessionId(exchange);
    return sessionId == null ? null : sessions.get(sessionId);
  }

  private static JSONObject readBody(HttpExchange exchange) throws IOException {
    String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    try {
      return new JSONObject(text);
    } catch (JSONException e) {
      return null;
    }
  }

  private static void answer(HttpExchange exchange, int status, String key, Object value)
      throws IOException {
    byte[] body;
    try {
      body = new JSONObject().put(key, value).toString().getBytes(StandardCharsets.UTF_8);
    } catch (JSONException e) {
      throw new IOException(e);
    }
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream output = exchange.getResponseBody()) {
      output.write(body);
    }
  }
}
