/*
 * Stand-in for the app's game server, which can't be had here. It serves the calls of the
 * search screen from a small catalogue file (stubs/games.tsv) over HTTP on loopback:
 * POST /api with the client's JSON request, whose "method" names the call (searchInfo,
 * searchAuto, recommend, gameTags, postSearch), and GET /files/<crc_sign_id> for a game's file.
 * Run from the project's folder: mvn -q compile exec:java -Dexec.mainClass=standin.GameServer
 * (port 8080, the app's default; -Dstandin.port=N for another).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public class GameServer {

    /** The file is sent in chunks of this many bytes, one each CHUNK_MS, as a network would. */
    private static final int CHUNK = 16 * 1024;
    private static final long CHUNK_MS = 10;

    private final JsonArray categories = new JsonArray();
    private final List<Game> games = new ArrayList<>();
    private final List<JsonObject> postedSearches = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();
    private HttpServer server;

    static class Game {
        int id;
        String crc;
        String name;
        int category;
        int language;
        String sizeMb;
        int pictures;
        boolean video;
        boolean recommended;
        int adPosition = -1;
        String adLabel;

        long fileSize() {
            return Math.round(Double.parseDouble(sizeMb) * 1024 * 1024);
        }
    }

    public GameServer(Path catalogue) throws IOException {
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("category")) {
                JsonObject category = new JsonObject();
                category.addProperty("id", Integer.parseInt(f[1]));
                category.addProperty("title", f[2]);
                categories.add(category);
            } else if (f[0].equals("game")) {
                Game game = new Game();
                game.id = Integer.parseInt(f[1]);
                game.name = f[2];
                CRC32 crc = new CRC32();
                crc.update(game.name.getBytes(StandardCharsets.UTF_8));
                game.crc = Long.toHexString(crc.getValue());
                game.category = Integer.parseInt(f[3]);
                game.language = Integer.parseInt(f[4]);
                game.sizeMb = f[5];
                game.pictures = Integer.parseInt(f[6]);
                game.video = f[7].equals("1");
                game.recommended = f[8].equals("1");
                if (!f[9].isEmpty()) {
                    String[] ad = f[9].split("\\|");
                    game.adPosition = Integer.parseInt(ad[0]);
                    game.adLabel = ad[1];
                }
                games.add(game);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Paths.get("stubs/games.tsv"));
        int port = server.start(Integer.getInteger("standin.port", 8080));
        System.out.println("stand-in game server on http://localhost:" + port);
    }

    /** Starts serving on loopback; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api", this::api);
        server.createContext("/files/", this::file);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The keyword reports that postSearch received, oldest first. */
    public List<JsonObject> getPostedSearches() {
        return postedSearches;
    }

    private void api(HttpExchange exchange) throws IOException {
        JsonObject request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(),
                StandardCharsets.UTF_8), JsonObject.class);
        String method = text(request, "method");
        String keyword = text(request, "keyword").toLowerCase(Locale.ROOT);
        int page = Math.max(1, number(request, "page"));
        int pageSize = number(request, "page_size");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JsonElement data;
        switch (method) {
            case "searchInfo":
            case "recommend": {
                int category = number(request, "type");
                int language = number(request, "language");
                boolean recommend = method.equals("recommend");
                List<Game> found = new ArrayList<>();
                Game ad = null;
                for (Game game : games) {
                    if (game.adPosition >= 0) {
                        ad = game;
                    } else if (recommend ? game.recommended
                            : game.name.toLowerCase(Locale.ROOT).contains(keyword)
                            && (category == 0 || game.category == category)
                            && (language == 0 || game.language == language)) {
                        found.add(game);
                    }
                }
                JsonObject result = new JsonObject();
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
                    list.add(toJson(found.get(i), base));
                }
                result.add("list", list);
                if (ad != null && page == 1 && list.size() > 0) {
                    JsonObject adInfo = new JsonObject();
                    adInfo.addProperty("position", ad.adPosition);
                    adInfo.addProperty("title", ad.adLabel);
                    adInfo.add("game_info", toJson(ad, base));
                    result.add("ad_info", adInfo);
                }
                data = result;
                break;
            }
            case "searchAuto": {
                JsonArray suggestions = new JsonArray();
                for (Game game : games) {
                    if (suggestions.size() < pageSize && game.name.toLowerCase(Locale.ROOT).contains(keyword)) {
                        JsonObject suggestion = new JsonObject();
                        suggestion.addProperty("game_name", game.name);
                        suggestion.addProperty("isHistory", false);
                        suggestions.add(suggestion);
                    }
                }
                data = suggestions;
                break;
            }
            case "gameTags": {
                JsonObject tags = new JsonObject();
                tags.add("game_type", categories);
                data = tags;
                break;
            }
            case "postSearch":
                postedSearches.add(request);
                data = null;
                break;
            default:
                send(exchange, 400, ("unknown method " + method).getBytes(StandardCharsets.UTF_8));
                return;
        }
        JsonObject messages = new JsonObject();
        messages.add("data", data);
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", 1);
        answer.add("messages", messages);
        send(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject toJson(Game game, String base) {
        JsonObject json = new JsonObject();
        json.addProperty("game_id", game.id);
        json.addProperty("crc_sign_id", game.crc);
        json.addProperty("game_name", game.name);
        JsonArray pictures = new JsonArray();
        for (int i = 1; i <= game.pictures; i++) {
            pictures.add(base + "/pics/" + game.crc + "/" + i + ".jpg");
        }
        json.add("pic_info", pictures);
        if (game.video) {
            json.addProperty("vedio_cover_pic", base + "/pics/" + game.crc + "/cover.jpg");
            json.addProperty("vedio_url", base + "/videos/" + game.crc + ".mp4");
        }
        json.addProperty("download_url", base + "/files/" + game.crc);
        json.addProperty("size", game.sizeMb);
        return json;
    }

    /** A game's file: its bytes made from its crc, from the start of a "bytes=N-" range if asked. */
    private void file(HttpExchange exchange) throws IOException {
        String crc = exchange.getRequestURI().getPath().substring("/files/".length());
        Game game = null;
        for (Game each : games) {
            if (each.crc.equals(crc)) {
                game = each;
            }
        }
        if (game == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        long size = game.fileSize();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Math.min(size, Long.parseLong(range.substring(6, range.length() - 1)));
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, size - from);
        byte[] chunk = new byte[CHUNK];
        int seed = crc.hashCode();
        try (OutputStream out = exchange.getResponseBody()) {
            for (long at = from; at < size; at += CHUNK) {
                int n = (int) Math.min(CHUNK, size - at);
                for (int i = 0; i < n; i++) {
                    chunk[i] = (byte) ((at + i) * 31 + seed);
                }
                out.write(chunk, 0, n);
                out.flush();
                Thread.sleep(CHUNK_MS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int number(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }
}
