package server;

import org.json.JSONArray;
import static server.StubServer.reply;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game helper's own server at the manifest's base_url (business/assistant/…),
 * which can't be had here: published auto-click plans (publish, review, list a page at a time,
 * all or those of the asker's screen ratio), the publish state of a device's plans (AES cipher
 * text under the key the app decrypts with), the reviewers' code (a valid one allow-lists the
 * device for 24 hours), use and votes, and the cover upload (multipart), each uploaded file then
 * served at the URL handed out. Reviewing a plan is a test's own call (reject).
 */
public final class HelperServer {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final int PAGE = 10;
    private final String dataKey;
    private final String reviewCode;
    private final AtomicInteger ids = new AtomicInteger();
    /** Published plans in publish order; status 0 in review, 1 published, 2 rejected. */
    public final CopyOnWriteArrayList<JSONObject> plans = new CopyOnWriteArrayList<>();
    /** Allow-listed devices: uuid → until when. */
    private final Map<String, Long> reviewers = new ConcurrentHashMap<>();
    /** "uuid/planId" → 1 used, 2 voted good, 3 voted bad. */
    private final Map<String, Integer> uses = new ConcurrentHashMap<>();
    private String baseUrl = "";

    public HelperServer(String dataKey, String reviewCode) {
        this.dataKey = dataKey;
        this.reviewCode = reviewCode;
    }

    /** A plan as published by another device, already reviewed when status is 1. */
    public JSONObject add(String title, String resolution, String content, int status) throws Exception {
        JSONObject plan = new JSONObject().put("id", String.valueOf(ids.incrementAndGet())).put("title", title)
                .put("author", "玩家").put("described", title + "的说明").put("cover", "").put("resolution", resolution)
                .put("content", content).put("status", status).put("uuid", "other").put("recordId", "")
                .put("good", 0).put("bad", 0);
        plans.add(plan);
        return plan;
    }

    public void reject(String id, String reason) throws Exception {
        plan(id).put("status", 2).put("reason", reason);
    }

    public JSONObject plan(String id) {
        return plans.stream().filter(p -> p.optString("id").equals(id)).findFirst().orElse(null);
    }

    public StubServer register(StubServer server) {
        baseUrl = server.baseUrl();
        String at = "/business/assistant/";
        return server
                .on(at + "plan/publish-state", request -> {
                    String uuid = body(request).optString("uuid");
                    JSONArray states = new JSONArray();
                    for (JSONObject plan : plans) {
                        if (plan.optString("uuid").equals(uuid)) {
                            states.put(new JSONObject().put("recordId", plan.optString("recordId"))
                                    .put("status", plan.optInt("status")).put("reason", plan.optString("reason")));
                        }
                    }
                    return reply(0, "success", encrypt(states.toString()));
                })
                .on(at + "plan/review-code", request -> {
                    JSONObject body = body(request);
                    if (!reviewCode.equals(body.optString("code"))) {
                        return reply(1, "审核码无效", null);
                    }
                    reviewers.put(body.optString("uuid"), System.currentTimeMillis() + DAY);
                    return reply(0, "success", null);
                })
                .on(at + "plan/operate", request -> {
                    JSONObject body = body(request);
                    JSONObject plan = plan(body.optString("id"));
                    String key = body.optString("uuid") + "/" + body.optString("id");
                    int type = body.optInt("type");
                    int used = uses.getOrDefault(key, 0);
                    if (plan == null || type < 1 || type > 3 || (type == 1 ? used != 0 : used != 1)) {
                        return reply(1, type == 1 ? "已使用" : "使用过该方案后才可评价", null);
                    }
                    uses.put(key, type);
                    if (type > 1) {
                        String count = type == 2 ? "good" : "bad";
                        plan.put(count, plan.optInt(count) + 1);
                    }
                    return reply(0, "success", null);
                })
                .on(at + "plan/publish", request -> {
                    JSONObject body = body(request);
                    for (String field : new String[] {"title", "author", "described", "cover", "content"}) {
                        if (body.optString(field).trim().isEmpty()) {
                            return reply(1, "缺少" + field, null);
                        }
                    }
                    JSONObject plan = new JSONObject().put("id", String.valueOf(ids.incrementAndGet())).put("status", 0)
                            .put("good", 0).put("bad", 0);
                    for (String field : new String[] {"title", "author", "described", "cover", "content", "resolution", "uuid", "recordId"}) {
                        plan.put(field, body.optString(field));
                    }
                    plans.add(plan);
                    return reply(0, "success", new JSONObject().put("id", plan.getString("id")));
                })
                .on(at + "plan/list", request -> {
                    JSONObject body = body(request);
                    String uuid = body.optString("uuid");
                    boolean reviewer = reviewers.getOrDefault(uuid, 0L) > System.currentTimeMillis();
                    boolean review = body.optBoolean("review");
                    if (review && !reviewer) {
                        return reply(403, "审核权限已过期，请重新输入审核码", null);
                    }
                    JSONArray list = new JSONArray();
                    int page = Math.max(1, body.optInt("page", 1));
                    int skip = (page - 1) * PAGE;
                    int matched = 0;
                    for (JSONObject plan : plans) {
                        if (plan.optInt("status") != (review ? 0 : 1)
                                || (body.optInt("fit") == 1 && !sameRatio(plan.optString("resolution"), body.optString("resolution")))) {
                            continue;
                        }
                        if (matched++ >= skip && list.length() < PAGE) {
                            JSONObject item = new JSONObject(plan.toString());
                            list.put(item.put("useStatus", uses.getOrDefault(uuid + "/" + plan.optString("id"), 0)));
                        }
                    }
                    return reply(0, "success", new JSONObject().put("list", list).put("reviewer", reviewer)
                            .put("hasMore", matched > skip + list.length()));
                })
                .on(at + "upload", request -> {
                    String type = String.valueOf(request.header("Content-Type"));
                    String boundary = type.substring(type.indexOf("boundary=") + 9);
                    String name = null;
                    byte[] file = null;
                    boolean token = false;
                    // One char a byte, so the file's bytes come out whole.
                    String raw = new String(request.bytes, StandardCharsets.ISO_8859_1);
                    for (String part : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
                        int at2 = part.indexOf("filename=\"");
                        if (part.contains("name=\"file\"") && at2 >= 0 && part.indexOf("\r\n\r\n") + 4 < part.length() - 2) {
                            name = new String(part.substring(at2 + 10, part.indexOf('"', at2 + 10)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                            file = part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                        }
                        token |= part.contains("name=\"token\"") && !part.endsWith("\r\n\r\n\r\n");
                    }
                    if (name == null || !token) {
                        return reply(1, "上传失败", null);
                    }
                    String path = "business/assistant/files/" + ids.incrementAndGet() + "-" + name;
                    byte[] cover = file;
                    server.on("/" + path, get -> new StubServer.Response(200, "application/octet-stream", cover));
                    return reply(0, "success", baseUrl + path);
                });
    }

    /** Whether "W*H" and "W*H" have one ratio. */
    private static boolean sameRatio(String a, String b) {
        String[] x = a.split("\\*");
        String[] y = b.split("\\*");
        return x.length == 2 && y.length == 2
                && Long.parseLong(x[0]) * Long.parseLong(y[1]) == Long.parseLong(x[1]) * Long.parseLong(y[0]);
    }

    private String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(dataKey.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static JSONObject body(StubServer.Request request) throws Exception {
        return new JSONObject(request.body.isEmpty() ? "{}" : request.body);
    }
}
