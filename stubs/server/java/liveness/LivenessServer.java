// Stand-in for the liveness server, a server that can't be had here: handlers on the backend stand-in's HTTPS
// server (stubs/server/java/backend/BackendServer.java, 127.0.0.1:443, host api.megvii.com mapped to loopback by
// stubs/server/hosts). It issues biz tokens (issueBizToken, as the app's own backend would), answers the SDK
// engine's config request for a token it issued with that token's liveness type and the settings the detector
// reads, and checks each upload's token and delta (the detector stand-in's plain JSON), keeping what it got.
package liveness;

import backend.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LivenessServer {
    public static final String HOST = "api.megvii.com";
    public static final String CONFIG_PATH = "/liveness/v5/config";
    public static final String UPLOAD_PATH = "/liveness/v5/upload";
    public static final String DELTA_FORMAT = "lv5-plain-delta/1";
    public static final int SUCCESS = 1000;
    public static final int INVALID_BIZ_TOKEN = 4100;
    public static final int INVALID_DELTA = 4200;
    /** The key the SDK's api-key mode (its private entry) keys the detector with, in place of the biz token. */
    public static final String API_KEY = "apiKey";

    private static LivenessServer instance;

    /** Liveness type of each token issued. */
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    /** The config reply of each token issued. */
    private final Map<String, JsonObject> replies = new ConcurrentHashMap<>();
    /** Each accepted upload: token, upload type and the delta as JSON. */
    private final List<JsonObject> uploads = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Starts the backend stand-in if needed and adds the liveness paths to it. */
    public static synchronized LivenessServer start() {
        if (instance == null) {
            instance = new LivenessServer();
        }
        BackendServer server = BackendServer.start();
        server.addHandler(HOST, CONFIG_PATH, instance::config);
        server.addHandler(HOST, UPLOAD_PATH, instance::upload);
        return instance;
    }

    /** A new biz token for a detection of the liveness type given (7 distance flash, 1 or 3 flash, 2 action, 5 action flash). */
    public String issueBizToken(int livenessType) {
        String token = "lv5" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, livenessType);
        JsonObject reply = result(SUCCESS, "SUCCESS", token);
        reply.addProperty("liveness_type", livenessType);
        reply.add("config", settings(livenessType));
        replies.put(token, reply);
        return token;
    }

    /**
     * The live config reply of a token issued, which a run or test may change before the SDK asks for it: e.g.
     * "file_key" (the detection then keeps its files under that key) or config fields such as isCheck, videoSaveType.
     */
    public JsonObject reply(String bizToken) {
        return replies.get(bizToken);
    }

    public String issueBizToken() {
        return issueBizToken(7);
    }

    /** The uploads accepted for a token, oldest first: {biz_token, upload_type, check_flag, delta}. */
    public List<JsonObject> uploads(String bizToken) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject upload : uploads) {
            if (bizToken.equals(upload.get("biz_token").getAsString())) {
                result.add(upload);
            }
        }
        return result;
    }

    public void reset() {
        tokens.clear();
        replies.clear();
        uploads.clear();
    }

    /**
     * Form fields biz_token and data (Base64 of the SDK's request, plain JSON whose bizToken must match).
     */
    private BackendServer.Reply config(BackendServer.Request request) {
        String token = request.param("biz_token");
        Integer type = token == null ? null : tokens.get(token);
        JsonObject data = decodeJson(request.param("data"), true);
        if (type == null || data == null || !data.has("bizToken") || !token.equals(data.get("bizToken").getAsString())) {
            return answer(INVALID_BIZ_TOKEN, "INVALID_BIZ_TOKEN", token).status(400);
        }
        return BackendServer.Reply.json(replies.get(token));
    }

    /** The liveness config: the screen and the detector settings of the type. */
    private static JsonObject settings(int type) {
        JsonObject config = new JsonObject();
        config.addProperty("livenessType", type);
        config.addProperty("showCloseButton", true);
        config.addProperty("showFlashColor", true);
        config.addProperty("collectPicture", true);
        config.addProperty("hdImageQuality", 90);
        config.addProperty("videoSaveType", 0);
        config.addProperty("recordingEnabled", false);
        config.addProperty("screenRecordMode", 0);
        config.addProperty("flashRecordEnabled", true);
        config.addProperty("uploadRetryTimes", 2);
        config.addProperty("verticalDetectMode", 0);
        config.addProperty("flashRepeatCount", 3);
        config.addProperty("flashExtraFrames", 2);
        JsonArray sequence = new JsonArray();
        for (String color : new String[]{"0xFF0000", "0x00FF00", "0x0000FF", "0xFFFFFF"}) {
            sequence.add(color);
        }
        JsonArray sequences = new JsonArray();
        sequences.add(sequence);
        config.add("flashSequences", sequences);
        JsonArray actions = new JsonArray();
        actions.add(1);
        actions.add(4);
        config.add("actions", actions);
        config.add("flashActions", actions.deepCopy());
        config.addProperty("flashActionCount", 1);
        return config;
    }

    /**
     * Multipart: biz_token, upload_type (1 pass, 2 failure), check_flag and the delta file meglive_data. A pass
     * packet must carry a pass: result 0, the walk ending in step 16 or 17, and this token (or, in the SDK's api-key
     * mode, the api key).
     */
    private BackendServer.Reply upload(BackendServer.Request request) {
        String token = request.param("biz_token");
        if (token == null || !tokens.containsKey(token)) {
            return answer(INVALID_BIZ_TOKEN, "INVALID_BIZ_TOKEN", token).status(400);
        }
        BackendServer.Part file = request.files.get("meglive_data");
        JsonObject delta = file == null ? null : decodeJson(new String(file.data, StandardCharsets.UTF_8), false);
        String deltaToken = delta == null || !delta.has("biz_token") ? null : delta.get("biz_token").getAsString();
        if (delta == null || !delta.has("format") || !DELTA_FORMAT.equals(delta.get("format").getAsString())
                || !(token.equals(deltaToken) || API_KEY.equals(deltaToken))) {
            return answer(INVALID_DELTA, "INVALID_DELTA", token).status(400);
        }
        String uploadType = request.param("upload_type");
        if ("1".equals(uploadType) && !isPass(delta)) {
            return answer(INVALID_DELTA, "INVALID_DELTA", token).status(400);
        }
        JsonObject upload = new JsonObject();
        upload.addProperty("biz_token", token);
        upload.addProperty("upload_type", uploadType);
        upload.addProperty("check_flag", request.param("check_flag"));
        upload.add("delta", delta);
        uploads.add(upload);
        return answer(SUCCESS, "SUCCESS", token);
    }

    private static boolean isPass(JsonObject delta) {
        JsonArray steps = delta.has("steps") ? delta.getAsJsonArray("steps") : new JsonArray();
        int last = steps.size() == 0 ? -1 : steps.get(steps.size() - 1).getAsInt();
        return delta.get("result").getAsInt() == 0 && delta.get("passed").getAsBoolean() && (last == 16 || last == 17);
    }

    /** JSON object text, or (base64) Base64 of it; null when it is neither. */
    private static JsonObject decodeJson(String text, boolean base64) {
        if (text == null) {
            return null;
        }
        try {
            String json = base64 ? new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8) : text;
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject result(int code, String message, String token) {
        JsonObject json = new JsonObject();
        json.addProperty("result_code", code);
        json.addProperty("result_message", message);
        json.addProperty("biz_token", token == null ? "" : token);
        return json;
    }

    private static BackendServer.Reply answer(int code, String message, String token) {
        return BackendServer.Reply.json(result(code, message, token));
    }
}
