// Stand-in for the sign-in service, the game's map server and the app's version host, which no
// machine here reaches. Run: java standin.StandInServer PORT ACCOUNTS SIGHTINGS VERSION_JSON
package standin;

import POGOProtos.Map.Pokemon.WildPokemonOuterClass.PokemonData;
import POGOProtos.Map.Pokemon.WildPokemonOuterClass.PokemonId;
import POGOProtos.Map.Pokemon.WildPokemonOuterClass.WildPokemon;
import POGOProtos.Networking.Envelopes.RequestEnvelopeOuterClass.RequestEnvelope;
import POGOProtos.Networking.Responses.GetMapObjectsResponseOuterClass.GetMapObjectsResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /login (form username, password) answers a fresh token for a listed account and 401
 * otherwise. POST /map (a RequestEnvelope) answers, for a token it gave, the sightings still
 * visible within 100 m of the position, and 401 for any other token. GET /pokemon/version.php
 * answers the version file.
 */
public class StandInServer {
    private static final double RADIUS_METERS = 100;

    private final HttpServer server;
    private final Map<String, String> accounts = new HashMap<>();
    private final List<String[]> sightings = new ArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final byte[] version;
    private final long started = System.currentTimeMillis();

    /**
     * Accounts: "username password" a line. Sightings: "encounterId SPECIES latitude longitude
     * seconds" a line, seconds being how long it stays visible from the server's start.
     */
    public StandInServer(int port, Path accounts, Path sightings, Path version) throws IOException {
        for (String[] account : read(accounts)) {
            this.accounts.put(account[0], account[1]);
        }
        this.sightings.addAll(read(sightings));
        this.version = Files.readAllBytes(version);
        // The server binds to the loopback address only, so just this machine can reach it, unlike
        // the public services it stands in for.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", this::login);
        server.createContext("/map", this::map);
        server.createContext("/pokemon/version.php", exchange -> answer(exchange, 200, this.version));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static List<String[]> read(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.trim().split("\\s+"));
            }
        }
        return rows;
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String password = accounts.get(form.get("username"));
        if (password == null || !password.equals(form.get("password"))) {
            answer(exchange, 401, new byte[0]);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        answer(exchange, 200, token.getBytes(StandardCharsets.UTF_8));
    }

    private void map(HttpExchange exchange) throws IOException {
        RequestEnvelope request;
        try {
            request = RequestEnvelope.parseFrom(exchange.getRequestBody().readAllBytes());
        } catch (IOException e) {
            answer(exchange, 400, new byte[0]);
            return;
        }
        if (!tokens.contains(request.getAuthInfo().getToken())) {
            answer(exchange, 401, new byte[0]);
            return;
        }
        GetMapObjectsResponse.Builder response = GetMapObjectsResponse.newBuilder();
        long now = System.currentTimeMillis();
        for (String[] s : sightings) {
            double latitude = Double.parseDouble(s[2]);
            double longitude = Double.parseDouble(s[3]);
            long timeLeft = started + Long.parseLong(s[4]) * 1000 - now;
            if (timeLeft > 0 && meters(request.getLatitude(), request.getLongitude(), latitude, longitude) <= RADIUS_METERS) {
                response.addWildPokemons(WildPokemon.newBuilder()
                        .setEncounterId(Long.parseLong(s[0]))
                        .setPokemonData(PokemonData.newBuilder().setPokemonId(PokemonId.valueOf(s[1])))
                        .setLatitude(latitude)
                        .setLongitude(longitude)
                        .setTimeTillHiddenMs((int) timeLeft));
            }
        }
        answer(exchange, 200, response.build().toByteArray());
    }

    /** Great-circle distance in meters. */
    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]));
        System.out.println("Stand-in server on 127.0.0.1:" + server.getPort());
    }
}
