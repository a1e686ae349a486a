/*
 * Stand-in for the app's server, which is not here: answers the app's four calls on loopback.
 */
package stubs.server;

import com.brameria.certificationsystem.constant.UrlConstant;
import com.brameria.certificationsystem.network.ApiUrl;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用服务端的替身：真正的服务端不在这里。
 * 在本机回环地址的空闲端口上应答应用的四个接口（ApiUrl：配置表、APP版本、VerifyToken、认证结果），
 * 读表单字段info（JSON），校验app_id与sign，返回BaseResponse格式的JSON。配置表与版本取自同目录的server-data.json。
 */
public class StandInServer {
    /** 基础路径，与应用的BaseUrl路径一致 */
    private static final String BASE_PATH = "/android/apiauthapp/";
    private static final String SUCCESSFUL = "000000";

    private final HttpServer server;
    private final Gson gson = new Gson();
    private JsonObject data;
    /** 已发放的bizId -> verifyToken */
    private final Map<String, String> issuedTokens = new ConcurrentHashMap<String, String>();
    /** 每个接口最近一次收到的查询参数与表单字段 */
    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<String, Map<String, String>>();
    /** 每个接口最近一次收到的请求头 */
    private final Map<String, Headers> lastHeaders = new ConcurrentHashMap<String, Headers>();
    /** 每个接口下一次要返回的错误（errorCode, msg） */
    private final Map<String, String[]> failNext = new ConcurrentHashMap<String, String[]>();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        };
        for (String path : new String[]{ApiUrl.CONFIG, ApiUrl.APP_VERSION, ApiUrl.VERIFY_TOKEN, ApiUrl.VERIFY_RESULT}) {
            server.createContext(BASE_PATH + path, handler);
        }
    }

    /**
     * 在空闲端口启动
     */
    public static StandInServer start() throws IOException {
        StandInServer standInServer = new StandInServer();
        // 数据文件里的{server}换成本服务的地址
        String text = read(StandInServer.class.getResourceAsStream("server-data.json"))
                .replace("{server}", "http://127.0.0.1:" + standInServer.server.getAddress().getPort() + "/");
        standInServer.data = JsonParser.parseString(text).getAsJsonObject();
        standInServer.server.start();
        return standInServer;
    }

    /**
     * 应用的BaseUrl，以"/"结尾
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * 该接口（ApiUrl中的路径）最近一次收到的查询参数与表单字段，未收到时为null
     */
    public Map<String, String> lastParams(String path) {
        return lastParams.get(path);
    }

    /**
     * 该接口最近一次收到的请求头，未收到时为null
     */
    public String lastHeader(String path, String name) {
        Headers headers = lastHeaders.get(path);
        return headers == null ? null : headers.getFirst(name);
    }

    /**
     * 该接口的下一次应答返回此errorCode与msg
     */
    public void failNext(String path, String errorCode, String msg) {
        failNext.put(path, new String[]{errorCode, msg});
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(read(exchange.getRequestBody())));
        lastParams.put(path, params);
        lastHeaders.put(path, exchange.getRequestHeaders());
        byte[] bytes = gson.toJson(respond(path, params)).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonObject respond(String path, Map<String, String> params) {
        String[] failure = failNext.remove(path);
        if (failure != null) {
            return response(failure[0], failure[1], null);
        }
        String sign = md5("timestamp=" + params.get("timestamp") + "&" + UrlConstant.getAppKey());
        if (!UrlConstant.getAppId().equals(params.get("app_id")) || !sign.equals(params.get("sign"))) {
            return response("E10001", "签名校验失败", null);
        }
        JsonObject info = params.get("info") == null ? new JsonObject() : JsonParser.parseString(params.get("info")).getAsJsonObject();
        if (path.equals(ApiUrl.CONFIG)) {
            return response(SUCCESSFUL, "成功", data.get("config"));
        } else if (path.equals(ApiUrl.APP_VERSION)) {
            return response(SUCCESSFUL, "成功", data.get("appVersion"));
        } else if (path.equals(ApiUrl.VERIFY_TOKEN)) {
            if (!info.has("name") || !info.has("idCardNo")) {
                return response("E20001", "姓名或身份证号不能为空", null);
            }
            String bizId = UUID.randomUUID().toString().replace("-", "");
            String verifyToken = UUID.randomUUID().toString().replace("-", "");
            issuedTokens.put(bizId, verifyToken);
            JsonObject verifyTokenBean = new JsonObject();
            verifyTokenBean.addProperty("verifyToken", verifyToken);
            verifyTokenBean.addProperty("bizId", bizId);
            return response(SUCCESSFUL, "成功", verifyTokenBean);
        } else {
            if (!info.has("bizId") || !issuedTokens.containsKey(info.get("bizId").getAsString())) {
                return response("E20002", "认证记录不存在", null);
            }
            JsonObject result = new JsonObject();
            result.addProperty("bizId", info.get("bizId").getAsString());
            return response(SUCCESSFUL, "成功", result);
        }
    }

    private static JsonObject response(String errorCode, String msg, JsonElement data) {
        JsonObject response = new JsonObject();
        response.addProperty("errorCode", errorCode);
        response.addProperty("msg", msg);
        response.add("data", data);
        return response;
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                params.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = inputStream.read(buffer)) != -1; ) {
            outputStream.write(buffer, 0, count);
        }
        inputStream.close();
        return outputStream.toString("UTF-8");
    }

    private static String md5(String text) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
