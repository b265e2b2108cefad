// The sign-in part of the IM server stand-in (not shipped in the app): accounts by mobile, SMS codes, tokens.
// It serves the HTTP sign-in service that LoginClient calls (GET /user/sendSmsCode?mobile=, GET
// /user/tokenLogin?mobile=&sign=<code>) and the OAuthI calls of the SDK. An SMS code is random and only written to
// the log, where a test or a person reads it. A sign-in of an account from another device kicks out its other
// connections (/push/kickout). Access tokens are the server's (/subscribe binds the user), held in memory only.
// It also serves the UserI calls over the profiles of the accounts (a user updates only its own profile).
package stub.server;

import com.alibaba.wukong.idl.auth.client.OAuthIService;
import com.alibaba.wukong.idl.auth.models.LoginModel;
import com.alibaba.wukong.idl.auth.models.OAuthModel;
import com.alibaba.wukong.idl.auth.models.RefreshTokenModel;
import com.alibaba.wukong.idl.auth.models.SmsRequestModel;
import com.alibaba.wukong.idl.auth.models.TokenLoginModel;
import com.alibaba.wukong.idl.user.client.UserIService;
import com.alibaba.wukong.idl.user.models.ProfileModel;
import com.selrovel.idl.client.RequestHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.MessageId;
import unnamed.Request2;
import unnamed.RpcError;

public class Accounts implements OAuthIService, UserIService {
    public static final String DOMAIN = "halo";
    public static final String APP_KEY = "halo";
    private static final long EXPIRES_IN_MS = 24 * 3600 * 1000L;

    private final ImServer server;
    private final PrintStream log;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextOpenId = new AtomicLong(System.currentTimeMillis());
    private final Map<String, Long> openIdsByMobile = new ConcurrentHashMap<String, Long>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final Map<String, Long> secretTokens = new ConcurrentHashMap<String, Long>();
    private final Map<String, Long> refreshTokens = new ConcurrentHashMap<String, Long>();
    private final Map<Long, String> devices = new ConcurrentHashMap<Long, String>();
    private final Set<Long> openIds = ConcurrentHashMap.<Long>newKeySet();
    private final Map<Long, ProfileModel> profiles = new ConcurrentHashMap<Long, ProfileModel>();
    private HttpServer http;

    public Accounts(ImServer server, PrintStream log) {
        this.server = server;
        this.log = log;
    }

    /** Serves OAuthI through the dispatcher. */
    public static Accounts install(ImServer server, RpcDispatcher dispatcher, PrintStream log) {
        Accounts accounts = new Accounts(server, log);
        dispatcher.register(OAuthIService.class, accounts);
        dispatcher.register(UserIService.class, accounts);
        return accounts;
    }

    /** Starts the HTTP sign-in service and gives its port. */
    public int startHttp(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/user/sendSmsCode", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                sendCode(query(exchange).get("mobile"));
                answer(exchange, 200, "{\"success\":true}");
            }
        });
        http.createContext("/user/tokenLogin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                String mobile = query.get("mobile");
                if (!checkCode(mobile, query.get("sign"))) {
                    answer(exchange, 403, "{\"success\":false,\"message\":\"wrong code\"}");
                    return;
                }
                boolean isNew = !openIdsByMobile.containsKey(mobile);
                long openId = openIdOf(mobile);
                String secret = UUID.randomUUID().toString();
                secretTokens.put(secret, openId);
                answer(exchange, 200, String.format("{\"data\":{\"secretToken\":\"%s\",\"domain\":\"%s\","
                        + "\"openId\":%d,\"appKey\":\"%s\",\"needInit\":%b}}", secret, DOMAIN, openId, APP_KEY, isNew));
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    public void stopHttp() {
        if (http != null) {
            http.stop(0);
        }
    }

    @Override
    public void loginWithToken(TokenLoginModel request, RequestHandler<OAuthModel> handler) {
        Long openId = request.secretToken == null ? null : secretTokens.get(request.secretToken);
        if (openId == null) {
            handler.caught(new RpcError("110002", "invalid secret token"), null);
            return;
        }
        handler.onSuccess(signIn(openId, request.deviceId));
    }

    @Override
    public void sendLoginSms(SmsRequestModel request, RequestHandler<Void> handler) {
        sendCode(request.mobile);
        handler.onSuccess(null);
    }

    @Override
    public void loginBySms(SmsRequestModel request, RequestHandler<OAuthModel> handler) {
        if (!checkCode(request.mobile, request.code)) {
            handler.caught(new RpcError("110003", "wrong code"), null);
            return;
        }
        handler.onSuccess(signIn(openIdOf(request.mobile), request.deviceId));
    }

    @Override
    public void login(LoginModel request, RequestHandler<OAuthModel> handler) {
        long openId = request.openId == null ? 0 : request.openId;
        if (openId == 0 || (!openIds.contains(openId) && !Boolean.TRUE.equals(request.withRegister))) {
            handler.caught(new RpcError("110004", "no such account"), null);
            return;
        }
        openIds.add(openId);
        handler.onSuccess(signIn(openId, request.deviceId));
    }

    @Override
    public void refreshToken(RefreshTokenModel request, RequestHandler<OAuthModel> handler) {
        Long openId = request.refreshToken == null ? null : refreshTokens.remove(request.refreshToken);
        if (openId == null) {
            handler.caught(new RpcError("110001", "refresh token expired"), null);
            return;
        }
        handler.onSuccess(tokens(openId));
    }

    @Override
    public void getUserProfileByMobile(String mobile, RequestHandler<ProfileModel> handler) {
        Long openId = mobile == null ? null : openIdsByMobile.get(mobile);
        answerProfile(openId, handler);
    }

    @Override
    public void getUserProfileByOpenId(Long openId, RequestHandler<ProfileModel> handler) {
        answerProfile(openId, handler);
    }

    @Override
    public void getUserProfilesByMobiles(String countryCode, List<String> mobiles, Boolean create,
                                         RequestHandler<List<ProfileModel>> handler) {
        List<ProfileModel> list = new ArrayList<ProfileModel>();
        for (String mobile : mobiles) {
            if (openIdsByMobile.containsKey(mobile) || Boolean.TRUE.equals(create)) {
                list.add(profile(openIdOf(mobile)));
            }
        }
        handler.onSuccess(list);
    }

    @Override
    public void getUserProfilesByOpenIds(List<Long> ids, RequestHandler<List<ProfileModel>> handler) {
        List<ProfileModel> list = new ArrayList<ProfileModel>();
        for (Long openId : ids) {
            if (openIds.contains(openId)) {
                list.add(profile(openId));
            }
        }
        handler.onSuccess(list);
    }

    @Override
    public void updateUserProfile(ProfileModel changes, RequestHandler<Void> handler) {
        Object user = handler.get("user");
        if (changes.openId == null || !String.valueOf(changes.openId).equals(user)) {
            handler.caught(new RpcError("101002", "only the own profile can be changed"), null);
            return;
        }
        ProfileModel profile = profile(changes.openId);
        synchronized (profile) {
            profile.nick = changes.nick != null ? changes.nick : profile.nick;
            profile.nickPinyin = changes.nickPinyin != null ? changes.nickPinyin : profile.nickPinyin;
            profile.gender = changes.gender != null ? changes.gender : profile.gender;
            profile.avatar = changes.avatar != null ? changes.avatar : profile.avatar;
            profile.dob = changes.dob != null ? changes.dob : profile.dob;
            profile.city = changes.city != null ? changes.city : profile.city;
            profile.extension = changes.extension != null ? changes.extension : profile.extension;
            profile.ver = profile.ver + 1;
        }
        handler.onSuccess(null);
    }

    private void answerProfile(Long openId, RequestHandler<ProfileModel> handler) {
        if (openId == null || !openIds.contains(openId)) {
            handler.caught(new RpcError("101005", "no such user: " + openId), null);
        } else {
            handler.onSuccess(profile(openId));
        }
    }

    private ProfileModel profile(long openId) {
        ProfileModel profile = profiles.get(openId);
        if (profile == null) {
            profile = new ProfileModel();
            profile.openId = openId;
            profile.ver = 1L;
            profile.isActive = true;
            for (Map.Entry<String, Long> account : openIdsByMobile.entrySet()) {
                if (account.getValue() == openId) {
                    profile.mobile = account.getKey();
                }
            }
            profiles.put(openId, profile);
        }
        return profile;
    }

    /** Sends /push/kickout to every connection of the user. */
    public void kickOut(long openId) {
        for (ServerConnection connection : server.connections) {
            if (String.valueOf(openId).equals(connection.getUser())) {
                Request2 push = Request2.create("/push/kickout");
                push.setMid(MessageId.generate());
                connection.send(push);
            }
        }
    }

    private OAuthModel signIn(long openId, String deviceId) {
        String previous = deviceId == null ? null : devices.put(openId, deviceId);
        if (previous != null && !previous.equals(deviceId)) {
            kickOut(openId);
        }
        return tokens(openId);
    }

    private OAuthModel tokens(long openId) {
        OAuthModel model = new OAuthModel();
        model.openId = openId;
        model.accessToken = server.issueToken(String.valueOf(openId));
        model.refreshToken = UUID.randomUUID().toString();
        model.expertIn = EXPIRES_IN_MS;
        refreshTokens.put(model.refreshToken, openId);
        return model;
    }

    private void sendCode(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        log.println("sign-in: SMS code for " + mobile + " is " + code);
    }

    private boolean checkCode(String mobile, String code) {
        return mobile != null && code != null && smsCodes.remove(mobile, code);
    }

    /** The account of a person named by mobile (a new one for a new mobile), or by an open id it holds. */
    public long accountOf(String person) {
        return openIds.contains(Long.valueOf(person)) ? Long.parseLong(person) : openIdOf(person);
    }

    private long openIdOf(String mobile) {
        Long openId = openIdsByMobile.get(mobile);
        if (openId == null) {
            openId = nextOpenId.getAndIncrement();
            openIdsByMobile.put(mobile, openId);
            openIds.add(openId);
            log.println("sign-in: new account " + openId + " for " + mobile);
        }
        return openId;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
