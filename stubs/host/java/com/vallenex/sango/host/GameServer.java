/*
 * Stand-in for the game's HTTP server (the http://*.example URLs the game calls). A game's server is
 * not rebuilt here: this plain one on loopback lets the code run. It keeps players (by imei), their
 * points and stones, archives, sign-ons, red packets, referrals and online pk entries in memory and
 * answers each path from the request's own parameters. The JVM reaches it as its HTTP proxy
 * (http.proxyHost/http.proxyPort), so no URL in the code changes. HTTPS URLs get no stand-in.
 */
package com.vallenex.sango.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vallenex.sango.gson.DateSerializer;
import com.vallenex.sango.server.domain.CoinInfo;
import com.vallenex.sango.server.domain.PkListInfo;
import com.vallenex.sango.server.domain.PkSetVo;
import com.vallenex.sango.server.domain.PlayerRoleBase;
import com.vallenex.sango.server.domain.RoleInst;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class GameServer implements HttpHandler {
    public static final int SIGN_ON_AWARD = 10, REF_AWARD = 500, RED_PACKET_AMOUNT = 1000, RED_PACKET_PERSONS = 10;
    static final int POINTS_PER_STONE = 1000, DAY = 24 * 3600 * 1000;
    private static GameServer running;

    public final Map<String, Player> players = new HashMap<>();
    /** Role bios by role code; the server knows none until they are put here. */
    public final Map<String, PlayerRoleBase> bios = new HashMap<>();
    /** imei + "/" + type -> file name -> zip bytes */
    final Map<String, TreeMap<String, byte[]>> archives = new HashMap<>();
    final Map<String, String> signOns = new LinkedHashMap<>();
    final List<RedPacket> redPackets = new ArrayList<>();
    final Map<String, PkListInfo> pkEntries = new LinkedHashMap<>();
    public final Map<String, PkSetVo> pkSets = new HashMap<>();
    final List<String> payIds = new ArrayList<>();
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer()).create();
    private final Random random = new Random();
    public int port;

    public static final class Player {
        public final String imei;
        public int points, stones, adPoints, adLevels, paidUnclaimed, refTimes;
        String referrer, lastSignOn;
        Date refDate;

        Player(String imei) {
            this.imei = imei;
        }
    }

    static final class RedPacket {
        final String day, created;
        int restAmount = RED_PACKET_AMOUNT, restPersons = RED_PACKET_PERSONS;
        final Map<String, String> records = new LinkedHashMap<>();

        RedPacket(String day, String created) {
            this.day = day;
            this.created = created;
        }
    }

    /** Starts the server once and makes it the JVM's HTTP proxy. */
    public static synchronized GameServer start() throws IOException {
        if (running == null) {
            GameServer server = new GameServer();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", server);
            http.start();
            server.port = http.getAddress().getPort();
            running = server;
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.port));
        return running;
    }

    public synchronized Player player(String imei) {
        return players.computeIfAbsent(imei, Player::new);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        if (!path.endsWith("/archive/upload")) {
            p.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        Object answer;
        try {
            answer = answer(path, p, body);
        } catch (RuntimeException e) {
            answer = e;
        }
        int status = answer == null ? 404 : answer instanceof Exception ? 400 : 200;
        byte[] out = answer instanceof byte[] ? (byte[]) answer
                : (status == 200 ? gson.toJson(answer) : String.valueOf(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object answer(String path, Map<String, String> p, byte[] body) {
        String imei = p.get("imei");
        Player me = imei == null || imei.isEmpty() ? null : player(imei);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        switch (path.substring(path.indexOf("/", 1))) {
            case "/points/query":
                return result(me.points);
            case "/stones/query":
                return result(me.stones);
            case "/points/consume":
                return result(spend(me, Integer.parseInt(p.get("points")), false));
            case "/stones/consume":
                return result(spend(me, Integer.parseInt(p.get("stones")), true));
            case "/points/ad/query":
                return result(me.adPoints);
            case "/points/ad/award": {
                // each full 1000 ad points earns once: 100 at 1000, 200 at 2000, ...
                boolean due = me.adPoints / 1000 > me.adLevels;
                while (me.adPoints / 1000 > me.adLevels) {
                    me.points += 100 * ++me.adLevels;
                }
                return result(due ? "success" : "none");
            }
            case "/stones/pay/award": {
                int stones = me.paidUnclaimed / POINTS_PER_STONE;
                me.stones += stones;
                me.paidUnclaimed -= stones * POINTS_PER_STONE;
                return result(stones);
            }
            case "/notify": {
                // the payment platform's callback: points of the order, once per pay id
                if (me == null || payIds.contains(p.get("payId"))) {
                    return result("fail");
                }
                payIds.add(p.get("payId"));
                int points = Integer.parseInt(p.get("points"));
                me.points += points;
                me.paidUnclaimed += points;
                return result("success");
            }
            case "/signon/award":
                if (!now.substring(0, 10).equals(me.lastSignOn)) {
                    me.lastSignOn = now.substring(0, 10);
                    me.points += SIGN_ON_AWARD;
                    signOns.put(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()), imei);
                }
                return signOns;
            case "/redpaper/award":
                return redPacket(me, p.get("batch"), now);
            case "/role/bio":
                return bios.get(p.get("roleCode"));
            case "/archive/list": {
                TreeMap<String, byte[]> files = archives.get(imei + "/" + p.get("type"));
                JsonObject list = new JsonObject();
                list.add("files", gson.toJsonTree(files == null ? new ArrayList<>() : new ArrayList<>(files.keySet())));
                return list;
            }
            case "/archive/upload":
                archives.computeIfAbsent(imei + "/" + p.get("type"), k -> new TreeMap<>()).put(p.get("name"), body);
                return result("success");
            case "/archive/restore": {
                TreeMap<String, byte[]> files = archives.get(imei + "/1");
                return files == null ? null : files.get(p.get("file"));
            }
            case "/ref/award": {
                Player referrer = players.get(decode(p.get("refCode")));
                if (referrer == null || referrer == me || me.referrer != null) {
                    return result("invalid");
                }
                me.referrer = p.get("refCode");
                me.refDate = new Date();
                me.points += REF_AWARD;
                referrer.refTimes++;
                return result("success");
            }
            case "/ref/name":
                return result(me.referrer == null ? "" : me.referrer);
            case "/ref/list": {
                List<CoinInfo> list = new ArrayList<>();
                for (Player player : players.values()) {
                    if (player.referrer != null && decode(player.referrer).equals(p.get("refCode"))) {
                        list.add(coinInfo(player));
                    }
                }
                return list;
            }
            default:
                return path.startsWith("/online/v1/pk/") ? pk(path.substring(14), p, me) : null;
        }
    }

    private Object pk(String action, Map<String, String> p, Player me) {
        PkListInfo entry = pkEntries.get(p.get("imei"));
        switch (action) {
            case "list": {
                List<PkListInfo> list = new ArrayList<>(pkEntries.values());
                list.sort((a, b) -> b.getCoins() - a.getCoins());
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setListNo(i);
                    list.get(i).setMainCoinInfo(coinInfo(player(list.get(i).getImei())));
                }
                return list;
            }
            case "check": {
                // 1: the challenger has set no generals; 2: the keeper refuses user-defined ones
                PkSetVo mine = pkSets.get(p.get("imeiChallenger"));
                PkListInfo keeper = pkEntries.get(p.get("imeiKeeper"));
                if (mine == null) {
                    return result("1");
                }
                for (RoleInst role : mine.getRoles()) {
                    if (keeper != null && !keeper.isAllowUserDefined() && role.getPictureCode() != null
                            && !role.getPictureCode().isEmpty()) {
                        return result("2");
                    }
                }
                return result("0");
            }
            case "set": {
                PkSetVo set = gson.fromJson(decrypt(p.get("data")), PkSetVo.class);
                pkSets.put(set.getImei(), set);
                pkEntry(set.getImei());
                return result("success");
            }
            case "view": {
                JsonArray list = new JsonArray();
                PkSetVo set = pkSets.get(p.get("imei"));
                for (int i = 0; set != null && i < set.getRoles().size(); i++) {
                    JsonObject general = new JsonObject();
                    general.add("roleInst", gson.toJsonTree(set.getRoles().get(i)));
                    StringBuilder sequence = new StringBuilder();
                    for (int step : set.getAttackSequence()[i]) {
                        sequence.append(sequence.length() > 0 ? "," : "").append(step);
                    }
                    general.addProperty("attackSequence", sequence.toString());
                    list.add(general);
                }
                return list;
            }
            case "update/allow":
                if (entry == null) {
                    return result("fail");
                }
                entry.setAllowUserDefined(Boolean.parseBoolean(p.get("allowUserDefined")));
                return result("success");
            case "update/coin/save": {
                // the first stake opens the player's entry
                int coins = Integer.parseInt(p.get("coins"));
                if (me.points < coins) {
                    return result("fail");
                }
                entry = pkEntry(me.imei);
                me.points -= coins;
                entry.setCoins(entry.getCoins() + coins);
                entry.setUpdateTime(new Date());
                return result("success");
            }
            case "update/coin/draw": {
                // a stake stays 24 hours and keeps at least 100
                int coins = Integer.parseInt(p.get("coins"));
                if (entry == null || System.currentTimeMillis() - entry.getUpdateTime().getTime() < DAY
                        || coins > entry.getCoins() - 100) {
                    return result("fail");
                }
                me.points += coins;
                entry.setCoins(entry.getCoins() - coins);
                return result("success");
            }
            case "challenge":
                return result(challenge(p.get("imeiChallenger"), p.get("imeiKeeper")));
            default:
                return action.startsWith("read/") ? pkEntries.get(action.substring(5)) : null;
        }
    }

    public synchronized PkListInfo pkEntry(String imei) {
        return pkEntries.computeIfAbsent(imei, key -> {
            PkListInfo info = new PkListInfo();
            info.setImei(key);
            info.setCoins(0);
            info.setWin(0);
            info.setLose(0);
            info.setUpdateTime(new Date());
            return info;
        });
    }

    /** The challenger has paid the keeper's stake; the stronger set of generals wins it. */
    private String challenge(String challenger, String keeperImei) {
        PkListInfo keeper = pkEntries.get(keeperImei);
        if (keeper == null || !pkSets.containsKey(challenger)) {
            return "-1";
        }
        int stake = keeper.getCoins();
        keeper.setLastCoinInfo(coinInfo(player(challenger)));
        if (strength(pkSets.get(challenger)) <= strength(pkSets.get(keeperImei))) {
            keeper.setWin(keeper.getWin() + 1);
            keeper.setCoins(stake * 2);
            return "-1";
        }
        keeper.setLose(keeper.getLose() + 1);
        keeper.setCoins(0);
        Player winner = player(challenger);
        winner.points += stake * 2;
        if (random.nextFloat() < stake / 1000 * 0.1f) {
            winner.points -= 1000;
            winner.stones++;
            return "1";
        }
        return "0";
    }

    private static int strength(PkSetVo set) {
        int total = 0;
        for (RoleInst role : set.getRoles()) {
            total += value(role.getDamage()) + value(role.getWise()) + value(role.getLead());
        }
        return total;
    }

    private static int value(Integer v) {
        return v == null ? 0 : v;
    }

    private Map<String, String> redPacket(Player me, String batch, String now) {
        int index = "-1".equals(batch) ? redPackets.size() - 1 : Integer.parseInt(batch);
        if ("-1".equals(batch) && (index < 0 || !redPackets.get(index).day.equals(now.substring(0, 10)))) {
            redPackets.add(new RedPacket(now.substring(0, 10), now));
            index++;
        }
        Map<String, String> data = new LinkedHashMap<>();
        if (index < 0 || index >= redPackets.size()) {
            return data;
        }
        RedPacket packet = redPackets.get(index);
        if (!packet.records.containsKey(me.imei) && packet.restPersons > 0) {
            int share = packet.restPersons == 1 ? packet.restAmount : packet.restAmount / packet.restPersons;
            packet.restAmount -= share;
            packet.restPersons--;
            me.points += share;
            packet.records.put(me.imei, share + "_" + now.substring(11));
        }
        data.put("__$$mode", "1");
        data.put("__$$total_amount", String.valueOf(RED_PACKET_AMOUNT));
        data.put("__$$total_persons", String.valueOf(RED_PACKET_PERSONS));
        data.put("__$$create_time", packet.created);
        data.put("__$$rest_persons", String.valueOf(packet.restPersons));
        data.put("__$$rest_amount", String.valueOf(packet.restAmount));
        for (Map.Entry<String, String> record : packet.records.entrySet()) {
            data.put(record.getKey(), record.getValue() + "_" + (record.getKey().equals(me.imei) ? 1 : 0));
        }
        return data;
    }

    private static String spend(Player me, int amount, boolean stones) {
        if (amount < 0 || (stones ? me.stones : me.points) < amount) {
            return "insufficient";
        }
        if (stones) {
            me.stones -= amount;
        } else {
            me.points -= amount;
        }
        return "success";
    }

    private CoinInfo coinInfo(Player player) {
        CoinInfo info = new CoinInfo();
        info.setImei(player.imei);
        info.setPoints(player.points);
        info.setRefCode(player.referrer);
        info.setRefDate(player.refDate);
        info.setRefTimes(player.refTimes);
        return info;
    }

    /** The referral code is the imei with each character's octal value followed by "9". */
    private static String decode(String refCode) {
        StringBuilder imei = new StringBuilder();
        for (String octal : refCode.split("9")) {
            imei.append((char) Integer.parseInt(octal, 8));
        }
        return imei.toString();
    }

    /** pk/set's data: hex of DES/CBC over the URL-encoded JSON, key and IV as the client's. */
    private static String decrypt(String hex) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            byte[] key = "<DESKEY>".getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                    new IvParameterSpec(key));
            return URLDecoder.decode(new String(cipher.doFinal(bytes), StandardCharsets.UTF_8), "UTF-8");
        } catch (Exception e) {
            throw new IllegalArgumentException("bad data", e);
        }
    }

    private static JsonObject result(Object value) {
        JsonObject result = new JsonObject();
        result.addProperty("result", String.valueOf(value));
        return result;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
