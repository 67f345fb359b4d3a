/*
 * Stand-in (not the real service): the channel server's endpoints on the stand-in server, under
 * /channel/. Requests come as HttpSender sends them: {appid, timestamp, nonce, sdkVersion, data,
 * sign}, data encrypted with the channel SDK's SERVER_PUBLIC_KEY and sign made with osdk.json's
 * appkey. Answers are {code, desc, data}, data encrypted for the SDK's CLIENT_PRIVATE_KEY; code 1
 * is success. It keeps its own small store (users, bindings, played minutes, orders) and computes
 * every answer from what it is sent.
 *
 * Channel codes: 1 the store (receipt payments, product queries), 2 WeChat, 100 visitor.
 */
package standin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChannelServer {

    /** Code 2004: the token does not match the user; the SDK reads it as 510016. */
    public static final int CODE_BAD_TOKEN = 2004;
    /** Code 2002: the channel account is bound already. */
    public static final int CODE_HAS_BIND = 2002;
    public static final int CODE_BAD_SIGN = 1001;
    public static final int CODE_NO_USER = 2001;
    public static final int CODE_NO_ORDER = 3001;
    public static final int CODE_BAD_ORDER = 3002;

    /** Order states: created, and paid (3, what the SDK reads as success). */
    public static final int STATE_CREATED = 1;
    public static final int STATE_PAID = 3;

    /** Daily play time of a minor, in minutes; the alarm comes when 5 or fewer are left. */
    public static final int MINOR_DAY_MINUTES = 90;
    /** A minor's nightly rest time; the alarm comes within 5 minutes before it begins. */
    public static final LocalTime REST_BEGIN = LocalTime.of(22, 0);
    public static final LocalTime REST_END = LocalTime.of(8, 0);

    /** A channel user of the game, with the channel accounts bound to it. */
    public static final class User {
        public final long userId;
        public final int channelId;
        public final String account;
        public String token;
        public String username;
        public String channelUsername;
        public boolean realname;
        public int age = 18;
        public int playedMinutes;
        public final Map<Integer, String> binds = new LinkedHashMap<>();

        User(long userId, int channelId, String account) {
            this.userId = userId;
            this.channelId = channelId;
            this.account = account;
            this.token = UUID.randomUUID().toString().replace("-", "");
            this.username = "player" + userId;
        }
    }

    public static final class Order {
        public final String orderId;
        public final long userId;
        public final int channelId;
        public final int money;
        public final long createtime = System.currentTimeMillis();
        public volatile int state = STATE_CREATED;

        public Order(String orderId, long userId, int channelId, int money) {
            this.orderId = orderId;
            this.userId = userId;
            this.channelId = channelId;
            this.money = money;
        }
    }

    /** The plugin list sent at init, code to class name; a test may change it after start(). */
    public static final Map<Integer, String> loginPlugins = new LinkedHashMap<>();
    public static final Map<Integer, String> payPlugins = new LinkedHashMap<>();
    public static final Map<Integer, String> sharePlugins = new LinkedHashMap<>();
    public static final List<Integer> centerPlugins = new ArrayList<>();
    /** Real-name strategy: tipPosition (1 login, 2 pay) to checkType (1 forced, 2 prompt, 3 none). */
    public static final Map<Integer, Integer> checkTypes = new TreeMap<>();

    /** The server's time of day; null is the machine's. A test may set it after start(). */
    public static volatile LocalTime timeOfDay;

    public static final Map<Long, User> users = new ConcurrentHashMap<>();
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong();

    private static String appId;
    private static String appKey;

    private interface Api {
        JSONObject answer(JSONObject request) throws Exception;
    }

    /** Refused request: answered with this code and no data. */
    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private ChannelServer() {
    }

    static void register() {
        try {
            JSONObject settings = readSettings();
            appId = settings.getString("appid");
            appKey = settings.getString("appkey");
        } catch (Exception e) {
            throw new IllegalStateException("assets/osdk.json unreadable", e);
        }
        users.clear();
        orders.clear();
        timeOfDay = null;
        ids.set(100000);
        loginPlugins.clear();
        loginPlugins.put(100, "com.xiaomi.mgp.sdk.plugins.login.VisitorLoginPlugin");
        loginPlugins.put(2, "com.xiaomi.mgp.sdk.plugins.login.WXLoginPlugin");
        payPlugins.clear();
        payPlugins.put(1, "com.xiaomi.mgp.sdk.plugins.pay.StorePayPlugin");
        payPlugins.put(2, "com.xiaomi.mgp.sdk.plugins.pay.WXPayPlugin");
        sharePlugins.clear();
        sharePlugins.put(2, "com.xiaomi.mgp.sdk.plugins.share.WXSharePlugin");
        centerPlugins.clear();
        centerPlugins.add(7001);
        centerPlugins.add(7003);
        checkTypes.clear();
        checkTypes.put(1, 3);
        checkTypes.put(2, 3);

        route("/plugin/list", ChannelServer::pluginList);
        route("/user/login", ChannelServer::login);
        route("/realname/strategy", ChannelServer::realnameStrategy);
        route("/realname/state", ChannelServer::realnameState);
        route("/account/bind", ChannelServer::bind);
        route("/account/bind/query", ChannelServer::bindQuery);
        route("/protection/update", ChannelServer::protectionUpdate);
        route("/pay/limits", ChannelServer::purchaseLimits);
        route("/pay/order/create", ChannelServer::createOrder);
        route("/pay/receipt/validate", ChannelServer::validateReceipt);
        route("/pay/order/query", ChannelServer::queryOrder);
    }

    /** A user of the channel with a fresh token, as if it had logged in once. */
    public static User addUser(int channelId, String account) {
        User user = new User(ids.incrementAndGet(), channelId, account);
        users.put(user.userId, user);
        return user;
    }

    /** What a channel's payment notice does: the order is paid. */
    public static void setOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order != null) {
            order.state = STATE_PAID;
        }
    }

    /** What WeChat's payment notice does: the order that the prepay id was made for is paid. */
    public static void setPrepayPaid(String prepayId) {
        for (Order order : orders.values()) {
            if (("prepay_" + order.orderId).equals(prepayId)) {
                order.state = STATE_PAID;
            }
        }
    }

    private static JSONObject readSettings() throws Exception {
        try (InputStream in = ChannelServer.class.getResourceAsStream("/assets/osdk.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void route(String path, Api api) {
        StandInServer.route("/channel" + path, request -> {
            JSONObject answer = new JSONObject();
            try {
                JSONObject data = api.answer(open(new JSONObject(request.body)));
                answer.put("code", 1);
                answer.put("desc", "success");
                answer.put("data", StandInCrypto.encrypt(data.toString(), StandInKeys.CHANNEL_RESPONSE_PUBLIC));
            } catch (Fail fail) {
                answer.put("code", fail.code);
                answer.put("desc", fail.getMessage());
                answer.put("data", JSONObject.NULL);
            }
            return answer.toString();
        });
    }

    /** Checks the app and the sign of the wrapper, then decrypts its data. */
    private static JSONObject open(JSONObject body) throws Exception {
        Map<String, String> fields = new TreeMap<>();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = body.get(key).toString();
            if (!"sign".equals(key) && !value.isEmpty()) {
                fields.put(key, value);
            }
        }
        if (!appId.equals(fields.get("appid")) || !StandInCrypto.sign(fields, appKey).equals(body.optString("sign"))) {
            throw new Fail(CODE_BAD_SIGN, "sign error");
        }
        return new JSONObject(StandInCrypto.decrypt(body.getString("data"), StandInKeys.CHANNEL_REQUEST_PRIVATE));
    }

    private static JSONObject pluginList(JSONObject request) throws Exception {
        JSONObject list = new JSONObject();
        list.put("loginPlugin", plugins(loginPlugins));
        list.put("payPlugin", plugins(payPlugins));
        list.put("sharePlugin", plugins(sharePlugins));
        list.put("centerPlugins", new JSONArray(centerPlugins));
        return list;
    }

    private static JSONArray plugins(Map<Integer, String> codes) throws Exception {
        JSONArray array = new JSONArray();
        for (Map.Entry<Integer, String> entry : codes.entrySet()) {
            array.put(new JSONObject().put("code", entry.getKey()).put("name", entry.getValue()));
        }
        return array;
    }

    /**
     * With a token: auto-login of a stored user, refused with 2004 when the token is not the
     * user's. Without: the channel account that the channel plugin sent (extension) logs in, as a
     * new user the first time, and gets a fresh token.
     */
    private static JSONObject login(JSONObject request) throws Exception {
        int channelId = request.getInt("channelId");
        User user;
        if (request.has("token")) {
            user = signedIn(request);
            if (user.channelId != channelId) {
                throw new Fail(CODE_BAD_TOKEN, "token invalid");
            }
        } else {
            JSONObject extension = request.optJSONObject("extension");
            if (extension == null) {
                throw new Fail(CODE_NO_USER, "no channel account");
            }
            String account = extension.toString();
            user = owner(channelId, account);
            if (user == null) {
                user = addUser(channelId, account);
                user.channelUsername = extension.optString("nickname", user.username);
            } else {
                user.token = UUID.randomUUID().toString().replace("-", "");
            }
        }
        return new JSONObject()
                .put("appid", Integer.parseInt(appId))
                .put("userId", user.userId)
                .put("token", user.token)
                .put("channelId", user.channelId)
                .put("username", user.username)
                .put("channelUsername", user.channelUsername == null ? "" : user.channelUsername)
                .put("extension", request.opt("extension") == null ? new JSONObject() : request.get("extension"));
    }

    private static JSONObject realnameStrategy(JSONObject request) throws Exception {
        JSONArray positions = new JSONArray();
        for (Map.Entry<Integer, Integer> entry : checkTypes.entrySet()) {
            positions.put(new JSONObject().put("tipPosition", entry.getKey()).put("checkType", entry.getValue()));
        }
        return new JSONObject()
                .put("bindLimit", false)
                .put("realNameType", new JSONArray().put(1))
                .put("promptPositionList", positions);
    }

    private static JSONObject realnameState(JSONObject request) throws Exception {
        User user = signedIn(request);
        JSONArray records = new JSONArray();
        if (user.realname) {
            records.put(new JSONObject()
                    .put("realname", user.username)
                    .put("type", 1)
                    .put("idNumber", "110***********" + String.format("%04d", user.userId % 10000))
                    .put("adult", user.age >= 18));
        }
        return new JSONObject()
                .put("realnameUser", user.realname)
                .put("testUser", false)
                .put("realnameList", records);
    }

    /** Binds the channel account the plugin sent to the user; an account has one owner. */
    private static JSONObject bind(JSONObject request) throws Exception {
        User user = users.get(request.optLong("userId"));
        if (user == null) {
            throw new Fail(CODE_NO_USER, "no such user");
        }
        int channelId = request.getInt("channelId");
        JSONObject extension = request.optJSONObject("extension");
        String account = extension == null ? "" : extension.toString();
        if (owner(channelId, account) != null || user.channelId == channelId || user.binds.containsKey(channelId)) {
            throw new Fail(CODE_HAS_BIND, "account has been bound");
        }
        user.binds.put(channelId, account);
        return new JSONObject()
                .put("userId", user.userId)
                .put("token", user.token)
                .put("username", user.username);
    }

    /** The user's own channel and every channel bound to it. */
    private static JSONObject bindQuery(JSONObject request) throws Exception {
        User user = signedIn(request);
        JSONArray list = new JSONArray();
        list.put(new JSONObject().put("channelId", user.channelId));
        for (Integer channelId : user.binds.keySet()) {
            list.put(new JSONObject().put("channelId", channelId));
        }
        return new JSONObject().put("bindlist", list);
    }

    /**
     * Counts the minutes played. An adult is never limited (status 1). A minor has
     * MINOR_DAY_MINUTES a day and no play in the rest time: status 3 inside the rest time, else 5
     * when no minutes are left, 2 within 5 minutes before the rest time (nearBeginTime the minutes
     * to it, rounded up), 4 when 5 or fewer minutes are left.
     */
    private static JSONObject protectionUpdate(JSONObject request) throws Exception {
        User user = signedIn(request);
        user.playedMinutes += request.optInt("playedTime");
        LocalTime now = timeOfDay != null ? timeOfDay : LocalTime.now();
        int toRest = REST_BEGIN.toSecondOfDay() - now.toSecondOfDay();
        boolean resting = toRest <= 0 || now.isBefore(REST_END);
        int status = 1;
        int all = 0;
        int remain = 0;
        int nearBegin = 0;
        if (user.age < 18) {
            all = MINOR_DAY_MINUTES;
            remain = Math.max(0, all - user.playedMinutes);
            boolean nearRest = !resting && toRest <= 300;
            nearBegin = nearRest ? (toRest + 59) / 60 : 0;
            status = resting ? 3 : remain == 0 ? 5 : nearRest ? 2 : remain <= 5 ? 4 : 1;
        }
        return new JSONObject()
                .put("fatigueRemindStatus", status)
                .put("todayAllTime", all)
                .put("todayRemainTime", remain)
                .put("restBeginTime", REST_BEGIN.toString())
                .put("restEndTime", REST_END.toString())
                .put("nearBeginTime", nearBegin);
    }

    /**
     * Under 8 no payment; 8 to 15 at most 50 yuan an order and 200 a month; 16 and 17 at most
     * 100 an order and 400 a month (amounts in cents); adults have no limit. The month counts the
     * user's paid orders.
     */
    private static JSONObject purchaseLimits(JSONObject request) throws Exception {
        User user = signedIn(request);
        int money = request.getInt("money");
        int paid = 0;
        for (Order order : orders.values()) {
            if (order.userId == user.userId && order.state == STATE_PAID) {
                paid += order.money;
            }
        }
        int single = user.age < 16 ? 5000 : 10000;
        int month = user.age < 16 ? 20000 : 40000;
        boolean singleOver = user.age < 18 && money > single;
        boolean monthOver = user.age < 18 && paid + money > month;
        return new JSONObject()
                .put("allowPay", user.age >= 18 || (user.age >= 8 && !singleOver && !monthOver))
                .put("age", user.age)
                .put("singleRechargeLimit", single)
                .put("singleRechargeOverstop", singleOver)
                .put("monthRechargeLimit", month)
                .put("monthRechargeAccumulative", paid)
                .put("monthRechargeOverstop", monthOver);
    }

    private static JSONObject createOrder(JSONObject request) throws Exception {
        User user = users.get(request.optLong("userId"));
        if (user == null) {
            throw new Fail(CODE_NO_USER, "no such user");
        }
        int money;
        try {
            money = Integer.parseInt(request.optString("money"));
        } catch (NumberFormatException e) {
            throw new Fail(CODE_BAD_ORDER, "bad money");
        }
        if (money <= 0) {
            throw new Fail(CODE_BAD_ORDER, "bad money");
        }
        Order order = new Order("MO" + ids.incrementAndGet(), user.userId, request.getInt("channelId"), money);
        orders.put(order.orderId, order);
        return new JSONObject()
                .put("orderId", order.orderId)
                .put("createtime", order.createtime)
                .put("extension", new JSONObject().put("prepayId", "prepay_" + order.orderId).toString());
    }

    /** A receipt for a known order of the same channel pays it. */
    private static JSONObject validateReceipt(JSONObject request) throws Exception {
        Order order = orders.get(request.optString("orderId"));
        if (order == null || order.channelId != request.optInt("channelId")) {
            throw new Fail(CODE_NO_ORDER, "no such order");
        }
        order.state = STATE_PAID;
        return new JSONObject().put("orderId", order.orderId).put("state", order.state);
    }

    private static JSONObject queryOrder(JSONObject request) throws Exception {
        Order order = orders.get(request.optString("orderId"));
        if (order == null) {
            throw new Fail(CODE_NO_ORDER, "no such order");
        }
        return new JSONObject()
                .put("orderId", order.orderId)
                .put("channelId", order.channelId)
                .put("state", order.state);
    }

    /** The user the request names, if its token is the user's. */
    private static User signedIn(JSONObject request) throws Fail {
        User user = users.get(request.optLong("userId"));
        if (user == null || !user.token.equals(request.optString("token"))) {
            throw new Fail(CODE_BAD_TOKEN, "token invalid");
        }
        return user;
    }

    /** The user that logs in with, or has bound, this channel account. */
    private static User owner(int channelId, String account) {
        for (User user : users.values()) {
            if ((user.channelId == channelId && user.account.equals(account))
                    || account.equals(user.binds.get(channelId))) {
                return user;
            }
        }
        return null;
    }
}
