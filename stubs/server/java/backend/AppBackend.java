// Stand-in for the app's backend (see BackendServer): the endpoints the app calls, answered from this state
// (users and their tokens, SMS codes sent, bank cards, messages, settlement orders, agreements, FAQ,
// customer-service config, ID cards, uploaded files, message setting, version), seeded from
// stubs/server/backend-seed.json. Replies use the app's envelope {code, msg, data}: 0 ok, 401 when an endpoint
// that needs a signed-in user gets no known token.
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AppBackend {

    private static final String P = "/api/user-server/app-api";
    private static final String O = "/api/outapi-server/app-api";
    private static final String R = "/api/risk-server/app-api";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private interface Endpoint {
        Reply call(Request request, JsonObject user) throws Exception;
    }

    private static final class SmsCode {
        final String code;
        final long sentAt;

        SmsCode(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    private static final class StoredFile {
        final String contentType;
        final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final String seedText;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Endpoint> open = new HashMap<>();
    private final Map<String, Endpoint> signed = new HashMap<>();

    // The state, guarded by this.
    private JsonObject config;
    private List<JsonObject> users;
    private Map<String, String> tokens;          // token value -> userId
    private Map<String, SmsCode> codes;          // type:phone -> last code sent
    private List<String> sent;                   // "phone: code" of each code sent, oldest first
    private Map<String, Long> verified;          // userId:type:phone -> when the code was verified
    private Map<String, StoredFile> web;         // URL path -> file (the file store lives under /oss/)
    private List<JsonObject> events;
    private int nextUserId;

    AppBackend(String seedText) {
        this.seedText = seedText;
        routes();
        reset();
    }

    synchronized void reset() {
        config = JsonParser.parseString(seedText).getAsJsonObject();
        users = new ArrayList<>();
        for (JsonElement u : config.remove("users").getAsJsonArray()) users.add(u.getAsJsonObject());
        tokens = new HashMap<>();
        codes = new HashMap<>();
        sent = new ArrayList<>();
        verified = new HashMap<>();
        web = new HashMap<>();
        events = new ArrayList<>();
        nextUserId = 10001;
        for (JsonObject u : users) nextUserId = Math.max(nextUserId, Integer.parseInt(str(u, "userId")) + 1);
        for (Map.Entry<String, JsonElement> e : config.getAsJsonObject("images").entrySet()) {
            web.put("/oss/" + e.getKey(), new StoredFile("image/png", Documents.png(e.getValue().getAsString(), 64, 40)));
        }
        List<JsonObject> docs = new ArrayList<>();
        for (JsonElement a : config.getAsJsonArray("agreements")) docs.add(a.getAsJsonObject());
        for (JsonElement a : config.getAsJsonArray("thirdAgreements")) docs.add(a.getAsJsonObject());
        for (JsonObject doc : docs) {
            String link = str(doc, "viewLink");
            List<String> content = strings(doc.getAsJsonArray("content"));
            String title = str(doc, "agreementName");
            if (link.endsWith(".pdf")) {
                web.put(urlPath(link), new StoredFile("application/pdf", Documents.pdf(title, content)));
            } else {
                web.put(urlPath(link), new StoredFile("text/html;charset=UTF-8", Documents.html(title, content)));
            }
        }
        LocalDate today = LocalDate.now();
        for (JsonObject u : users) {
            JsonObject card = obj(u, "idCard");
            if (card != null && card.has("expireInDays")) {
                card.addProperty("expireDate", today.plusDays(card.remove("expireInDays").getAsLong()).toString());
            }
            for (JsonElement o : u.getAsJsonArray("settledOrders")) certificate(u, o.getAsJsonObject());
        }
    }

    /** A settled order whose certificate is made gets it in the file store, and its pdfUrl. */
    private void certificate(JsonObject user, JsonObject order) {
        if (!"success".equals(str(order, "createResult"))) return;
        String path = "certificate/" + str(order, "orderNo") + ".pdf";
        List<String> lines = new ArrayList<>();
        lines.add("借款人：" + nz(str(user, "name")));
        lines.add("身份证号：" + mask(str(user, "idCardNumber"), 3, 4));
        lines.add("订单编号：" + str(order, "orderNo"));
        lines.add("借款产品：" + str(order, "productName"));
        lines.add("借款金额：" + str(order, "loanAmt") + "元");
        lines.add("借款用途：" + str(order, "useFundsDic"));
        lines.add("结清时间：" + str(order, "finishTime"));
        lines.add("");
        lines.add("兹证明上述借款本息已全部结清，双方之间就该笔借款不再存在债权债务关系。");
        web.put("/oss/" + path, new StoredFile("application/pdf", Documents.pdf("结清证明", lines)));
        order.addProperty("pdfUrl", ossUrl(path));
    }

    /** The reply to a request for the app's endpoints, its documents and files, or null when none fits. */
    synchronized Reply handle(Request request) throws Exception {
        Endpoint endpoint = open.get(request.path);
        if (endpoint != null) return endpoint.call(request, userOf(request));
        endpoint = signed.get(request.path);
        if (endpoint != null) {
            JsonObject user = userOf(request);
            return user == null ? Reply.envelope(401, "登录已失效，请重新登录", null) : endpoint.call(request, user);
        }
        StoredFile file = web.get(request.path);
        if (file != null) return Reply.bytes(file.contentType, file.data);
        if (request.path.matches("/jjy[A-Za-z0-9]*\\.apk")) return Reply.bytes("application/vnd.android.package-archive", apk());
        return null;
    }

    private void routes() {
        // ---- sign-in ----
        open.put(P + "/app/send/verify/code", (q, u) -> sendCode("login", q.param("phoneNumber"), q));
        open.put(P + "/app/login", (q, u) -> {
            String phone = q.param("phoneNumber");
            if (!isMobile(phone)) return fail(1001, "请输入正确的手机号码");
            if (!useCode("login", phone, q.param("verifyCode"))) return fail(1002, "验证码错误或已过期");
            return login(phone, q);
        });
        open.put(P + "/app/oneClickLogin", (q, u) -> {
            // The sign-in service's token is "jv-" and the line number; a number may carry the country code.
            String token = nz(q.param("loginToken"));
            String phone = token.startsWith("jv-") ? token.substring(3).replaceAll("[^0-9]", "") : "";
            if (phone.length() == 13 && phone.startsWith("86")) phone = phone.substring(2);
            if (!isMobile(phone)) return fail(1004, "一键登录认证失败，请使用验证码登录");
            return login(phone, q);
        });
        signed.put(P + "/app/getLoginUserInfo", (q, u) -> {
            JsonObject data = new JsonObject();
            for (String key : new String[]{"userId", "phoneNumber", "registerTime", "channelNo"}) data.add(key, u.get(key));
            return ok(data);
        });
        signed.put(P + "/app/logout", (q, u) -> {
            tokens.remove(q.header(tokenName()));
            return ok(null);
        });

        // ---- agreements ----
        open.put(P + "/app/getAgreement", (q, u) -> ok(agreements(q.param("showPage"))));
        open.put(P + "/agreement/getAgreementByShowPage", (q, u) -> ok(agreements(q.param("showPage"))));
        signed.put(P + "/agreement/getThirdAgreement", (q, u) -> {
            if (nz(q.param("productNo")).isEmpty()) return fail(1005, "产品编号不能为空");
            JsonArray list = new JsonArray();
            for (JsonElement e : config.getAsJsonArray("thirdAgreements")) {
                JsonObject a = e.getAsJsonObject();
                if (str(a, "productNo").equals(q.param("productNo")) && str(a, "scene").equals(q.param("scene"))) {
                    list.add(pick(a, "agreementName", "viewLinkType", "viewLink"));
                }
            }
            return ok(list);
        });
        open.put(O + "/file/getOssUrl", (q, u) -> {
            String path = nz(q.param("path"));
            return web.containsKey("/oss/" + path) ? ok(new com.google.gson.JsonPrimitive(ossUrl(path))) : fail(1006, "文件不存在");
        });

        // ---- account ----
        signed.put(P + "/app/checkCancel", (q, u) ->
                u.get("outstandingLoans").getAsInt() > 0 ? fail(1007, "您有未结清的借款，暂不能注销账号") : ok(null));
        signed.put(P + "/sms/send/code", (q, u) -> {
            String type = nz(q.param("type"));
            String phone = q.param("phoneNumber");
            if (type.equals("logout") && !str(u, "phoneNumber").equals(phone)) return fail(1008, "手机号与当前账号不一致");
            if (type.equals("updatePhone") && !str(u, "phoneNumber").equals(phone) && userByPhone(phone) != null) {
                return fail(1009, "该手机号已注册");
            }
            if (!type.equals("logout") && !type.equals("updatePhone")) return fail(1010, "不支持的验证码类型");
            return sendCode(type, phone, q);
        });
        signed.put(P + "/sms/verify", (q, u) -> {
            String type = nz(q.param("type"));
            String phone = nz(q.param("phoneNumber"));
            if (!str(u, "phoneNumber").equals(phone)) return fail(1008, "手机号与当前账号不一致");
            if (!useCode(type, phone, q.param("verifyCode"))) return fail(1002, "验证码错误或已过期");
            verified.put(str(u, "userId") + ":" + type + ":" + phone, System.currentTimeMillis());
            return ok(null);
        });
        signed.put(P + "/app/cancel", (q, u) -> {
            if (verified.remove(str(u, "userId") + ":logout:" + str(u, "phoneNumber")) == null) return fail(1011, "请先完成短信验证");
            if (u.get("outstandingLoans").getAsInt() > 0) return fail(1007, "您有未结清的借款，暂不能注销账号");
            users.remove(u);
            tokens.values().removeIf(id -> id.equals(str(u, "userId")));
            return ok(null);
        });
        signed.put(P + "/user/info/checkUpdatePhoneTimes", (q, u) ->
                u.get("phoneChanges").getAsInt() >= config.get("phoneChangeLimit").getAsInt()
                        ? fail(1012, "本年度修改手机号次数已达上限") : ok(null));
        signed.put(P + "/user/info/checkPhoneIsExist", (q, u) -> {
            String phone = q.param("phone");
            if (!isMobile(phone)) return fail(1001, "请输入正确的手机号码");
            return userByPhone(phone) != null ? fail(1009, "该手机号已注册") : ok(null);
        });
        signed.put(P + "/user/info/updatePhone", (q, u) -> {
            String phone = q.param("phone");
            if (!isMobile(phone)) return fail(1001, "请输入正确的手机号码");
            if (userByPhone(phone) != null) return fail(1009, "该手机号已注册");
            if (u.get("phoneChanges").getAsInt() >= config.get("phoneChangeLimit").getAsInt()) {
                return fail(1012, "本年度修改手机号次数已达上限");
            }
            String step1 = str(u, "userId") + ":updatePhone:" + str(u, "phoneNumber");
            if (!verified.containsKey(step1)) return fail(1011, "请先完成原手机号验证");
            if (!useCode("updatePhone", phone, q.param("code"))) return fail(1002, "验证码错误或已过期");
            verified.remove(step1);
            u.addProperty("phoneNumber", phone);
            u.addProperty("phoneChanges", u.get("phoneChanges").getAsInt() + 1);
            return ok(null);
        });

        // ---- the user's data ----
        signed.put(P + "/bankcard/queryMyBanks", (q, u) -> ok(u.getAsJsonArray("bankCards")));
        signed.put(P + "/bankcard/delete", (q, u) -> {
            JsonArray cards = u.getAsJsonArray("bankCards");
            for (int i = 0; i < cards.size(); i++) {
                if (str(cards.get(i).getAsJsonObject(), "bankCardNumber").equals(q.param("bankCardNumber"))) {
                    cards.remove(i);
                    return ok(null);
                }
            }
            return fail(1013, "银行卡不存在");
        });
        signed.put(P + "/certificate/settledOrderList", (q, u) -> ok(u.getAsJsonArray("settledOrders")));
        signed.put(P + "/user/info/check", (q, u) -> {
            JsonObject data = new JsonObject();
            JsonObject card = obj(u, "idCard");
            data.addProperty("formState", obj(u, "baseInfo") == null ? "waitBaseInfo" : card == null ? "waitIdCard" : "finish");
            if (card != null) {
                long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(str(card, "expireDate")));
                data.addProperty("idCardExpireStates", days < 0 ? "expired"
                        : days <= config.get("idCardApproachingDays").getAsLong() ? "approachingExpire" : "unexpired");
                data.addProperty("approachingDay", Math.max(0, days));
            }
            return ok(data);
        });
        signed.put(P + "/user/info/dynamicData/query", (q, u) -> ok(u.get("dynamicData")));
        signed.put(P + "/user/info/idCard/detail", (q, u) -> {
            JsonObject card = obj(u, "idCard");
            if (card == null) return fail(1014, "暂无身份证信息");
            JsonObject data = new JsonObject();
            data.addProperty("cardFrontUrl", ossUrl(str(card, "cardFrontPath")));
            data.addProperty("cardBackUrl", ossUrl(str(card, "cardBackPath")));
            return ok(data);
        });
        signed.put(P + "/user/info/base/detail", (q, u) ->
                obj(u, "baseInfo") == null ? fail(1015, "暂无基础信息") : ok(u.get("baseInfo")));
        signed.put(P + "/user/info/downloadUserInfoToPdf", (q, u) -> Reply.bytes("application/pdf", userPdf(u)));
        signed.put(O + "/file/uploadOss", (q, u) -> {
            BackendServer.Part file = q.files.get("file");
            if (file == null || file.data.length == 0) return fail(1016, "请选择要上传的文件");
            String dir = nz(q.param("dir")).replaceAll("[^A-Za-z0-9_-]", "");
            String name = file.fileName;
            String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')).toLowerCase().replaceAll("[^a-z0-9.]", "");
            String path = (dir.isEmpty() ? "file" : dir) + "/" + LocalDate.now().toString().replace("-", "")
                    + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
            String type = file.contentType.startsWith("application/octet-stream") && ext.matches("\\.(png|jpe?g)")
                    ? (ext.equals(".png") ? "image/png" : "image/jpeg") : file.contentType;
            web.put("/oss/" + path, new StoredFile(type, file.data));
            JsonObject data = new JsonObject();
            data.addProperty("succeed", true);
            data.addProperty("path", path);
            data.addProperty("url", ossUrl(path));
            return ok(data);
        });
        signed.put(P + "/user/info/idCard/save", (q, u) -> {
            String front = nz(q.param("cardFrontUrl"));
            String back = nz(q.param("cardBackUrl"));
            if (!web.containsKey("/oss/" + front) || !web.containsKey("/oss/" + back)) return fail(1017, "身份证照片不存在，请重新上传");
            JsonObject card = new JsonObject();
            card.addProperty("cardFrontPath", front);
            card.addProperty("cardBackPath", back);
            // A card uploaded anew counts as a newly issued one.
            card.addProperty("expireDate", LocalDate.now().plusYears(config.get("idCardValidityYears").getAsLong()).toString());
            u.add("idCard", card);
            return ok(null);
        });

        // ---- service ----
        open.put(O + "/wechat/getCustomerServiceConfig", (q, u) -> ok(config.get("customerService")));
        open.put(P + "/user/info/faq", (q, u) -> ok(config.get("faq")));
        open.put(P + "/version/updating/check", (q, u) -> {
            String latest = str(config.getAsJsonObject("version"), "latest");
            JsonObject data = new JsonObject();
            data.addProperty("needUpdate", compareVersions(nz(q.param("version")), latest) < 0);
            data.addProperty("newVision", latest);
            return ok(data);
        });

        // ---- messages ----
        signed.put(P + "/msg/queryPage", (q, u) -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement m : u.getAsJsonArray("messages")) all.add(m.getAsJsonObject());
            all.sort(Comparator.comparing((JsonObject m) -> str(m, "createTime")).reversed());
            int pageNo = Math.max(1, intParam(q, "pageNo", 1));
            int pageSize = Math.max(1, intParam(q, "pageSize", 10));
            JsonArray list = new JsonArray();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) list.add(all.get(i));
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("total", all.size());
            data.addProperty("pageNo", pageNo);
            data.addProperty("pageSize", pageSize);
            return ok(data);
        });
        signed.put(P + "/msg/queryMsgById", (q, u) -> {
            for (JsonElement m : u.getAsJsonArray("messages")) {
                if (str(m.getAsJsonObject(), "id").equals(q.param("id"))) {
                    m.getAsJsonObject().addProperty("readFlag", 1);
                    return ok(m);
                }
            }
            return fail(1018, "消息不存在");
        });
        signed.put(P + "/msg/oneKeyRead", (q, u) -> {
            for (JsonElement m : u.getAsJsonArray("messages")) m.getAsJsonObject().addProperty("readFlag", 1);
            return ok(null);
        });
        signed.put(P + "/msg/getMsgSetting", (q, u) -> {
            JsonObject data = new JsonObject();
            data.add("personalMsg", u.get("personalMsg"));
            return ok(data);
        });
        signed.put(P + "/msg/editMsgSetting", (q, u) -> {
            String value = nz(q.param("personalMsg"));
            if (!value.equals("0") && !value.equals("1")) return fail(1019, "参数错误");
            u.addProperty("personalMsg", Integer.parseInt(value));
            return ok(null);
        });

        // ---- tracking: recorded, with the user when a token comes along ----
        Endpoint track = (q, u) -> {
            JsonObject event = new JsonObject();
            event.addProperty("path", q.path);
            event.add("userId", u == null ? JsonNull.INSTANCE : u.get("userId"));
            event.add("body", q.json != null ? q.json : JsonParser.parseString(new com.google.gson.Gson().toJson(q.params)));
            events.add(event);
            return ok(null);
        };
        open.put(R + "/burialpoint/report/xyz", track);
        open.put(R + "/burialpoint/report", track);
    }

    // ---- endpoint helpers ----

    private Reply sendCode(String type, String phone, Request q) throws Exception {
        if (!isMobile(phone)) return fail(1001, "请输入正确的手机号码");
        String r = nz(q.header("r"));
        String t = nz(q.header("t"));
        String fs = nz(q.header("fs"));
        boolean signedOk = false;
        for (JsonElement salt : config.getAsJsonArray("signSalts")) {
            signedOk |= !r.isEmpty() && !t.isEmpty() && fs.equalsIgnoreCase(md5(r + t + phone + salt.getAsString()));
        }
        if (!signedOk) return fail(1003, "签名校验失败");
        SmsCode code = new SmsCode(String.format("%06d", random.nextInt(1_000_000)), System.currentTimeMillis());
        codes.put(type + ":" + phone, code);
        sent.add(phone + ": " + code.code);
        return ok(null);
    }

    /** True when the code is the last one sent for type and phone and still fresh; it is then used up. */
    private boolean useCode(String type, String phone, String code) {
        SmsCode sent = codes.get(type + ":" + phone);
        if (sent == null || code == null || !sent.code.equals(code)) return false;
        if (System.currentTimeMillis() - sent.sentAt > config.get("smsCodeTtlSeconds").getAsLong() * 1000) return false;
        codes.remove(type + ":" + phone);
        return true;
    }

    /** Signs the phone's user in, registering one on the first sign-in, and replies its new token. */
    private Reply login(String phone, Request q) {
        JsonObject user = userByPhone(phone);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("userId", String.valueOf(nextUserId++));
            user.addProperty("phoneNumber", phone);
            user.add("name", JsonNull.INSTANCE);
            user.add("idCardNumber", JsonNull.INSTANCE);
            user.addProperty("registerTime", LocalDateTime.now().format(TIME));
            user.addProperty("channelNo", nz(q.param("channelNo")));
            user.addProperty("outstandingLoans", 0);
            user.addProperty("personalMsg", 1);
            user.addProperty("phoneChanges", 0);
            for (String key : new String[]{"idCard", "baseInfo", "dynamicData"}) user.add(key, JsonNull.INSTANCE);
            for (String key : new String[]{"bankCards", "settledOrders", "messages"}) user.add(key, new JsonArray());
            users.add(user);
        }
        JsonObject last = new JsonObject();
        for (String key : new String[]{"loginSource", "loginOaid", "loginAgreement", "loginEquipment", "phoneSystemVersion"}) {
            last.addProperty(key, q.param(key));
        }
        user.add("lastLogin", last);
        JsonObject data = new JsonObject();
        data.addProperty("tokenName", tokenName());
        data.addProperty("tokenValue", newToken(user));
        return ok(data);
    }

    private String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(user, "userId"));
        return token;
    }

    private JsonArray agreements(String showPage) {
        JsonArray list = new JsonArray();
        for (JsonElement e : config.getAsJsonArray("agreements")) {
            JsonObject a = e.getAsJsonObject();
            if (strings(a.getAsJsonArray("showPages")).contains(showPage)) {
                list.add(pick(a, "id", "agreementVersion", "agreementName", "viewLink", "agreementNumber", "readSecond"));
            }
        }
        return list;
    }

    private byte[] userPdf(JsonObject u) {
        List<String> lines = new ArrayList<>();
        lines.add("导出时间：" + LocalDateTime.now().format(TIME));
        lines.add("手机号：" + str(u, "phoneNumber"));
        lines.add("姓名：" + nz(str(u, "name")));
        lines.add("身份证号：" + mask(str(u, "idCardNumber"), 3, 4));
        JsonObject card = obj(u, "idCard");
        if (card != null) lines.add("身份证有效期至：" + str(card, "expireDate"));
        lines.add("注册时间：" + str(u, "registerTime"));
        JsonObject base = obj(u, "baseInfo");
        if (base != null) {
            lines.add("");
            lines.add("【基础信息】");
            lines.add("学历：" + nz(str(base, "educationDic")));
            lines.add("婚姻状况：" + nz(str(base, "marriageDic")));
            lines.add("职业：" + nz(str(base, "jobDic")));
            lines.add("月收入：" + nz(str(base, "monthIncomeDic")));
            lines.add("居住地址：" + nz(str(base, "addressProvinceName")) + nz(str(base, "addressCityName"))
                    + nz(str(base, "addressDistrictName")) + nz(str(base, "address")));
        }
        JsonObject dynamic = obj(u, "dynamicData");
        if (dynamic != null) {
            lines.add("");
            lines.add("【补充信息】");
            lines.add("单位名称：" + nz(str(dynamic, "companyName")));
            lines.add("单位电话：" + nz(str(dynamic, "companyPhone")));
            lines.add("单位地址：" + nz(str(dynamic, "companyAddressProvinceName")) + nz(str(dynamic, "companyAddressCityName"))
                    + nz(str(dynamic, "companyAddressDistrictName")) + nz(str(dynamic, "companyAddressDetails")));
            lines.add("联系人一：" + nz(str(dynamic, "contactNameOne")) + "（" + nz(str(dynamic, "contactTypeOneDic")) + "）"
                    + nz(str(dynamic, "contactPhoneOne")));
            lines.add("联系人二：" + nz(str(dynamic, "contactNameTwo")) + "（" + nz(str(dynamic, "contactTypeTwoDic")) + "）"
                    + nz(str(dynamic, "contactPhoneTwo")));
        }
        JsonArray cards = u.getAsJsonArray("bankCards");
        if (cards.size() > 0) {
            lines.add("");
            lines.add("【银行卡】");
            for (JsonElement c : cards) {
                lines.add(str(c.getAsJsonObject(), "bankName") + " " + mask(str(c.getAsJsonObject(), "bankCardNumber"), 4, 4));
            }
        }
        return Documents.pdf("个人资料", lines);
    }

    /** The update package: the seed's version.apkFile when it exists, else an archive naming the version. */
    private byte[] apk() throws IOException {
        JsonObject version = config.getAsJsonObject("version");
        String file = str(version, "apkFile");
        if (file != null && Files.exists(Paths.get(file))) return Files.readAllBytes(Paths.get(file));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(str(version, "latest").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- state accessors (BackendServer's) ----

    synchronized String tokenName() {
        return str(config, "tokenName");
    }

    synchronized String lastSmsCode(String type, String phone) {
        SmsCode last = null;
        for (Map.Entry<String, SmsCode> e : codes.entrySet()) {
            boolean match = type == null ? e.getKey().endsWith(":" + phone) : e.getKey().equals(type + ":" + phone);
            if (match && (last == null || e.getValue().sentAt >= last.sentAt)) last = e.getValue();
        }
        return last == null ? null : last.code;
    }

    synchronized List<String> smsSent() {
        return new ArrayList<>(sent);
    }

    synchronized String signIn(String phone) {
        JsonObject user = userByPhone(phone);
        return user == null ? null : newToken(user);
    }

    synchronized String tokenOf(String phone) {
        JsonObject user = userByPhone(phone);
        String found = null;
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (user != null && e.getValue().equals(str(user, "userId"))) found = e.getKey();
        }
        return found;
    }

    synchronized boolean isTokenValid(String token) {
        return tokens.containsKey(token);
    }

    synchronized JsonObject user(String phone) {
        return userByPhone(phone);
    }

    synchronized JsonObject config() {
        return config;
    }

    synchronized boolean isMessageRead(String phone, String messageId) {
        JsonObject user = userByPhone(phone);
        if (user == null) return false;
        for (JsonElement m : user.getAsJsonArray("messages")) {
            if (str(m.getAsJsonObject(), "id").equals(messageId)) return m.getAsJsonObject().get("readFlag").getAsInt() == 1;
        }
        return false;
    }

    synchronized byte[] file(String path) {
        StoredFile file = web.get(path.startsWith("/") ? path : "/oss/" + path);
        return file == null ? null : file.data;
    }

    synchronized List<JsonObject> trackedEvents() {
        return new ArrayList<>(events);
    }

    // ---- small helpers ----

    private JsonObject userOf(Request q) {
        String token = q.header(tokenName());
        String userId = token == null ? null : tokens.get(token);
        for (JsonObject u : users) {
            if (str(u, "userId").equals(userId)) return u;
        }
        return null;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users) {
            if (str(u, "phoneNumber").equals(phone)) return u;
        }
        return null;
    }

    private String ossUrl(String path) {
        return str(config, "filesBase") + "/oss/" + path;
    }

    private static String urlPath(String link) {
        return link.startsWith("http") ? java.net.URI.create(link).getRawPath() : "/oss/" + link;
    }

    private static Reply ok(JsonElement data) {
        return Reply.envelope(0, "成功", data);
    }

    private static Reply fail(int code, String msg) {
        return Reply.envelope(code, msg, null);
    }

    private static boolean isMobile(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    private static int intParam(Request q, String name, int fallback) {
        try {
            return Integer.parseInt(q.param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing or odd part counts 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(number(x, i), number(y, i));
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String mask(String value, int head, int tail) {
        if (value == null) return "";
        if (value.length() <= head + tail) return value;
        return value.substring(0, head) + "*".repeat(value.length() - head - tail) + value.substring(value.length() - tail);
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) to.add(key, from.get(key));
        }
        return to;
    }

    private static JsonObject obj(JsonObject from, String key) {
        JsonElement e = from.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsJsonObject();
    }

    private static String str(JsonObject from, String key) {
        JsonElement e = from.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) for (JsonElement e : array) list.add(e.getAsString());
        return list;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
