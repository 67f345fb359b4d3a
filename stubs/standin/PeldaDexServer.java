/*
 * Stand-in (not the real service): the PeldaDex server's endpoints on the stand-in server. It
 * keeps users (channel users and tourists, one tourist per device uuid), bindings, orders, roles
 * and each sub channel's ad channel, checks the sign of every request with the app's key, and
 * answers what the game SDK reads: {"state":1,"data":...} (the ads configs: {"code":1,"data":
 * encrypted}; pay complete: SUCCESS). A wrong sign gets state 0 (code 0; pay complete: FAIL).
 */
package standin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class PeldaDexServer {

    /** The key of the test app (PeldaDex_APPKEY of the shipped settings). */
    static final String APP_KEY = "5f2c9a7e41d84b3c9e0a6d1b7c3f8e21";

    /** A test may switch tourists off: tourist login answers 18, tourist bind 19. */
    public static volatile boolean touristsAllowed = true;

    private static final class User {
        long id;
        String sdkUserID;
        String username;
        String token;
        String uuid;
        boolean tourist;
        boolean bound;
        long createTime = System.currentTimeMillis();
        long lastLoginTime;
        long lastPayTime;
        long firstPayTime;
        long payMoney;
    }

    private static final Map<Long, User> users = new HashMap<>();
    private static final Map<String, Long> bySdkUser = new HashMap<>();
    private static final Map<String, Long> touristByUuid = new HashMap<>();
    private static final Map<String, Map<String, String>> orders = new HashMap<>();
    private static final Map<String, Integer> adChannels = new HashMap<>();
    private static final List<Map<String, String>> roles = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> adsConfigsRequests = new CopyOnWriteArrayList<>();
    private static long nextUserId;

    private PeldaDexServer() {
    }

    static synchronized void register() {
        touristsAllowed = true;
        users.clear();
        bySdkUser.clear();
        touristByUuid.clear();
        orders.clear();
        adChannels.clear();
        roles.clear();
        adsConfigsRequests.clear();
        nextUserId = 100001;
        StandInServer.route("/peldadex/user/getToken", PeldaDexServer::auth);
        StandInServer.route("/peldadex/pay/getOrderID", PeldaDexServer::order);
        StandInServer.route("/peldadex/pay/complete", PeldaDexServer::complete);
        StandInServer.route("/peldadex/user/addRole", PeldaDexServer::addRole);
        StandInServer.route("/peldadex/user/queryUserDetailMsg", PeldaDexServer::userDetails);
        StandInServer.route("/peldadex/ads/configs", PeldaDexServer::adsConfigs);
        StandInServer.route("/peldadex/user/touristLogin", PeldaDexServer::touristLogin);
        StandInServer.route("/peldadex/user/canTouristLogin", PeldaDexServer::canTouristLogin);
        StandInServer.route("/peldadex/user/bindTourist", PeldaDexServer::bindTourist);
    }

    /** The ad channel the ads configs name for a sub channel (none set: 0, OneTrack only). */
    public static synchronized void setAdChannel(int subChannelID, int adChannelId) {
        adChannels.put(String.valueOf(subChannelID), adChannelId);
    }

    /** The fields an order was made with (money in cents), null for an unknown order. */
    public static synchronized Map<String, String> order(String orderID) {
        return orders.get(orderID);
    }

    /** The roles recorded so far, each as the fields it was sent with. */
    public static List<Map<String, String>> roles() {
        return roles;
    }

    /** The ads configs requests received so far, each as its decrypted params. */
    public static List<JSONObject> adsConfigsRequests() {
        return adsConfigsRequests;
    }

    /** The auth: the extension (the channel login's JSON) names the channel user. */
    private static synchronized String auth(StandInServer.Request r) throws Exception {
        Map<String, String> p = r.params;
        String sign = StandInCrypto.md5("appID=" + p.get("appID") + "channelID=" + p.get("channelID")
                + "extension=" + p.get("extension") + APP_KEY);
        if (!sign.equals(p.get("sign"))) {
            return fail(0, "sign error");
        }
        JSONObject extension = new JSONObject(p.get("extension"));
        String sdkUserID = extension.optString("sdkUserID");
        if (sdkUserID.isEmpty()) {
            return fail(0, "no channel user");
        }
        Long id = bySdkUser.get(sdkUserID);
        boolean first = id == null;
        User user = first ? newUser(sdkUserID, extension.optString("sdkUserName", sdkUserID), false) : users.get(id);
        return token(user, first);
    }

    private static synchronized String touristLogin(StandInServer.Request r) throws Exception {
        if (!signOk(r.params)) {
            return fail(0, "sign error");
        }
        if (!touristsAllowed) {
            return fail(18, "tourists refused");
        }
        String uuid = r.params.get("uuid");
        Long id = touristByUuid.get(uuid);
        boolean first = id == null;
        User user;
        if (first) {
            user = newUser("tourist_" + uuid, "tourist_" + nextUserId, true);
            user.uuid = uuid;
            touristByUuid.put(uuid, user.id);
        } else {
            user = users.get(id);
        }
        return token(user, first);
    }

    private static String canTouristLogin(StandInServer.Request r) throws Exception {
        if (!signOk(r.params)) {
            return fail(0, "sign error");
        }
        return ok(new JSONObject().put("canTouristLogin", touristsAllowed));
    }

    /**
     * Binds the tourist (userID, of this device's uuid) to the channel account of the extension:
     * 19 tourists refused, 1001 no such tourist of this device, 1002 the account is bound to
     * another tourist, 1000 the account is a user already.
     */
    private static synchronized String bindTourist(StandInServer.Request r) throws Exception {
        Map<String, String> p = r.params;
        if (!signOk(p)) {
            return fail(0, "sign error");
        }
        if (!touristsAllowed) {
            return fail(19, "tourist bind refused");
        }
        User tourist = users.get(parseId(p.get("userID")));
        if (tourist == null || !tourist.tourist || !tourist.uuid.equals(p.get("uuid"))) {
            return fail(1001, "user and tourist do not match");
        }
        JSONObject account = new JSONObject(p.get("extension"));
        String sdkUserID = account.optString("sdkUserID");
        if (sdkUserID.isEmpty()) {
            return fail(1001, "no channel user");
        }
        Long taken = bySdkUser.get(sdkUserID);
        if (taken != null) {
            return users.get(taken).bound ? fail(1002, "account already bound") : fail(1000, "user exists");
        }
        bySdkUser.remove(tourist.sdkUserID);
        touristByUuid.remove(tourist.uuid);
        tourist.tourist = false;
        tourist.bound = true;
        tourist.sdkUserID = sdkUserID;
        tourist.username = account.optString("sdkUserName", sdkUserID);
        bySdkUser.put(sdkUserID, tourist.id);
        return token(tourist, false);
    }

    /** getOrder: the sign covers the order's fields (URL-encoded) and the app key. */
    private static synchronized String order(StandInServer.Request r) throws Exception {
        Map<String, String> p = r.params;
        StringBuilder text = new StringBuilder();
        for (String key : new String[] {"userID", "productID", "productName", "productDesc", "money", "roleID",
                "roleName", "roleLevel", "serverID", "serverName", "extension"}) {
            text.append(text.length() > 0 ? "&" : "").append(key).append('=').append(p.getOrDefault(key, ""));
        }
        if (p.containsKey("notifyUrl")) {
            text.append("&notifyUrl=").append(p.get("notifyUrl"));
        }
        text.append("&channelID=").append(p.get("channelID")).append(APP_KEY);
        if (!StandInCrypto.md5(java.net.URLEncoder.encode(text.toString(), "UTF-8")).equals(p.get("sign"))) {
            return fail(0, "sign error");
        }
        if (!users.containsKey(parseId(p.get("userID")))) {
            return fail(0, "no such user");
        }
        String orderID = String.valueOf(System.nanoTime());
        orders.put(orderID, new LinkedHashMap<>(p));
        return ok(new JSONObject().put("orderID", orderID).put("extension", ""));
    }

    /** Pay complete: "SUCCESS" for a known order with a good sign; the user's pay record grows. */
    private static synchronized String complete(StandInServer.Request r) throws Exception {
        Map<String, String> p = r.params;
        String sign = StandInCrypto.md5("appID=" + p.get("appID") + "channelID=" + p.get("channelID")
                + "orderID=" + p.get("orderID") + "channelOrderID=" + p.getOrDefault("channelOrderID", "")
                + "t=" + p.get("t") + APP_KEY);
        Map<String, String> order = orders.get(p.get("orderID"));
        if (!sign.equals(p.get("sign")) || order == null) {
            return "FAIL";
        }
        if (order.put("paid", "true") == null) {
            User user = users.get(parseId(order.get("userID")));
            user.lastPayTime = System.currentTimeMillis();
            user.firstPayTime = user.firstPayTime == 0 ? user.lastPayTime : user.firstPayTime;
            user.payMoney += Long.parseLong(order.get("money"));
        }
        return "SUCCESS";
    }

    private static synchronized String addRole(StandInServer.Request r) throws Exception {
        User user = signedUser(r.params);
        if (user == null) {
            return fail(0, "sign or token error");
        }
        roles.add(new LinkedHashMap<>(r.params));
        return ok(new JSONObject());
    }

    private static synchronized String userDetails(StandInServer.Request r) throws Exception {
        User user = signedUser(r.params);
        if (user == null) {
            return fail(0, "sign or token error");
        }
        return ok(new JSONObject()
                .put("createTime", String.valueOf(user.createTime))
                .put("allPayMoney", String.valueOf(user.payMoney / 100.0))
                .put("lastLoginTime", String.valueOf(user.lastLoginTime))
                .put("lastPayTime", user.lastPayTime == 0 ? "" : String.valueOf(user.lastPayTime))
                .put("firstPayTime", user.firstPayTime == 0 ? "" : String.valueOf(user.firstPayTime)));
    }

    /** postEnc: {appid, sdkVersion, timestamp, nonce, data (encrypted params), sign}. */
    private static synchronized String adsConfigs(StandInServer.Request r) throws Exception {
        JSONObject body = new JSONObject(r.body);
        Map<String, String> fields = new HashMap<>();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = body.get(key).toString();
            if (!value.isEmpty()) {
                fields.put(key, value);
            }
        }
        if (!StandInCrypto.sign(fields, APP_KEY).equals(body.optString("sign"))) {
            return new JSONObject().put("code", 0).put("data", "null").toString();
        }
        JSONObject params = new JSONObject(StandInCrypto.decrypt(body.getString("data"), StandInKeys.PELDADEX_REQUEST_PRIVATE));
        adsConfigsRequests.add(params);
        int adChannelId = adChannels.getOrDefault(params.getString("subChannelID"), 0);
        JSONObject data = new JSONObject()
                .put("adChannelId", adChannelId)
                .put("initSession", StandInCrypto.md5(params.getString("appID") + params.optString("sydid") + System.nanoTime()));
        return new JSONObject().put("code", 1)
                .put("data", StandInCrypto.encrypt(data.toString(), StandInKeys.PELDADEX_RESPONSE_PUBLIC)).toString();
    }

    private static boolean signOk(Map<String, String> params) throws Exception {
        return StandInCrypto.sign(params, APP_KEY).equals(params.get("sign"));
    }

    /** The user of a signed request whose token is that user's. */
    private static User signedUser(Map<String, String> params) throws Exception {
        User user = users.get(parseId(params.get("userID")));
        return signOk(params) && user != null && user.token.equals(params.get("token")) ? user : null;
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static User newUser(String sdkUserID, String username, boolean tourist) {
        User user = new User();
        user.id = nextUserId++;
        user.sdkUserID = sdkUserID;
        user.username = username;
        user.tourist = tourist;
        users.put(user.id, user);
        bySdkUser.put(sdkUserID, user.id);
        return user;
    }

    /** A new session token for the user, in the answer UToken.parseAuthResult reads. */
    private static String token(User user, boolean firstLogin) throws Exception {
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.lastLoginTime = System.currentTimeMillis();
        return ok(new JSONObject()
                .put("userID", user.id)
                .put("sdkUserID", user.sdkUserID)
                .put("username", user.username)
                .put("sdkUserName", user.username)
                .put("token", user.token)
                .put("extension", "")
                .put("timestamp", String.valueOf(user.lastLoginTime))
                .put("isTouristAccount", user.tourist)
                .put("isFirstLogin", firstLogin));
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("state", 1).put("data", data).toString();
    }

    private static String fail(int state, String msg) throws Exception {
        return new JSONObject().put("state", state).put("msg", msg).toString();
    }
}
