/*
 * Replacement of the plugin's cloud service (not part of the plugin): the HTTP endpoints the plugin
 * calls under <base>/plugin/..., served on 127.0.0.1 with the JDK's HttpServer, state in memory.
 * Sign-in is a plain stand-in: an unknown email registers an account, a known one checks its password.
 * Start: java standin.cloud.CloudServer [port]; the printed base URL is the private-deployment server
 * URL of the plugin's Authentication settings.
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

public class CloudServer {

    /** Envelope codes (guesses shared with UploadResponse/Result): success and token error. */
    public static final int SUCCESS_CODE = 10000;
    public static final int TOKEN_ERROR_CODE = 401;
    /** ResponseStrategyEnum.COVER code (guess). */
    public static final int COVER_CODE = 1;
    /** TargetTypeEnum.FOLDER name. */
    public static final String FOLDER = "folder";
    public static final int DEFAULT_PORT = 18080;
    private static final long LOGIN_CODE_TTL = 15 * 60 * 1000L;
    private static final String SCHEMA_REF = "#/components/schemas/";
    private static final String LOGIN = "/plugin/login/v1/";

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> usersByEmail = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, PendingLogin> pendingLogins = new HashMap<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final Map<String, CloudProject> projects = new LinkedHashMap<>();
    private final Map<String, CloudProject> shares = new HashMap<>();
    private final Map<String, Function<Call, Object>> getApis = new HashMap<>();
    private final Map<String, Function<Call, Object>> postApis = new HashMap<>();

    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        getApis.put(LOGIN + "pre_login", this::preLogin);
        getApis.put(LOGIN + "login_check", this::loginCheck);
        getApis.put(LOGIN + "logout", this::logout);
        postApis.put(LOGIN + "idea/email_login", this::emailLogin);
        getApis.put("/plugin/user/v1/to_api_token", this::toApiToken);
        getApis.put("/plugin/user/v1/user_info", this::userInfo);
        getApis.put("/plugin/project/v1/tp_tree_list", this::tpTreeList);
        getApis.put("/plugin/api/v1/list", this::apiList);
        postApis.put("/plugin/api/v1/detail", this::apiDetail);
        postApis.put("/plugin/api/v1/upload", this::manualPush);
        postApis.put("/plugin/idea/v1/create_env", this::createEnv);
        postApis.put("/plugin/model/v1/create", this::createModels);
        postApis.put("/plugin/idea/v1/api_upload", this::apiUpload);
        getApis.put("/plugin/idea/v1/share", this::share);
    }

    public static void main(String[] args) throws IOException {
        CloudServer cloud = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println("Cloud service stand-in running at " + cloud.getBaseUrl());
        System.out.println("Server URL for the plugin's Authentication settings: " + cloud.getBaseUrl());
        System.out.println("Sign-up page (shows the API token): " + cloud.getBaseUrl() + LOGIN + "sign_up");
    }

    public CloudServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---- state ----

    private static final class User {
        String uid, email, passwordMd5, nickName, apiToken;
    }

    private static final class PendingLogin {
        final long createdAt = System.currentTimeMillis();
        String token;
    }

    private static final class Team {
        String teamId, name;
        final Set<String> members = new LinkedHashSet<>();
        final List<CloudProject> projects = new ArrayList<>();
    }

    private static final class CloudProject {
        String projectId, name, shareId;
        Team team;
        final Map<String, JsonObject> items = new LinkedHashMap<>();
        final Map<String, JsonObject> models = new LinkedHashMap<>();
        final Map<String, String> modelIdByName = new HashMap<>();
        /** Every source model id ever sent, to its target id. */
        final Map<String, String> modelAliases = new HashMap<>();
        final Map<String, String> serverIdByName = new LinkedHashMap<>();
        final Map<String, Env> envs = new LinkedHashMap<>();
    }

    private static final class Env {
        String envId;
        final Map<String, String> preUrlByServerId = new LinkedHashMap<>();
    }

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private record Call(HttpExchange ex, Map<String, String> query, JsonObject body, String base) {
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host);
            String body = "POST".equals(method) ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
            synchronized (this) {
                Function<Call, Object> api = ("GET".equals(method) ? getApis : "POST".equals(method) ? postApis : Map.<String, Function<Call, Object>>of()).get(path);
                if (api != null) {
                    sendJson(ex, () -> api.apply(new Call(ex, query, "POST".equals(method) ? parseBody(body) : new JsonObject(), base)));
                } else if ("GET".equals(method) && (path.equals(LOGIN + "web_login") || path.equals(LOGIN + "sign_up"))) {
                    send(ex, 200, "text/html", loginPage(query.get("code"), null));
                } else if ("POST".equals(method) && path.equals(LOGIN + "web_login")) {
                    send(ex, 200, "text/html", webLogin(parseForm(body)));
                } else if ("GET".equals(method) && path.equals("/plugin/idea/v1/uc")) {
                    send(ex, 200, "text/html", debugPage(query));
                } else if ("GET".equals(method) && path.equals("/plugin/idea/v1/share_page")) {
                    CloudProject p = shares.get(query.get("share_id"));
                    send(ex, p == null ? 404 : 200, "text/html", p == null ? page("Not found", "<p>Unknown share link.</p>") : projectPage(p, "Shared project"));
                } else {
                    send(ex, 404, "text/plain", "Not found: " + method + " " + path);
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void sendJson(HttpExchange ex, Supplier<Object> api) throws IOException {
        JsonObject envelope = new JsonObject();
        try {
            Object data = api.get();
            envelope.addProperty("code", SUCCESS_CODE);
            envelope.addProperty("msg", "success");
            envelope.addProperty("success", true);
            envelope.add("data", data instanceof JsonElement json ? json : gson.toJsonTree(data));
        } catch (Fail f) {
            // Application errors, token errors included, go out as HTTP 200.
            envelope.addProperty("code", f.code);
            envelope.addProperty("msg", f.getMessage());
            envelope.addProperty("success", false);
        }
        send(ex, 200, "application/json", gson.toJson(envelope));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject parseBody(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "The request body must be a JSON object");
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                map.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private String newId() {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private String newToken(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        tokens.put(token, user);
        return token;
    }

    private User user(Call c) {
        String token = c.ex().getRequestHeaders().getFirst("Apipost-Token");
        User user = token == null ? null : tokens.get(token.trim());
        if (user == null) {
            throw new Fail(TOKEN_ERROR_CODE, "Token missing, invalid or expired; please sign in again");
        }
        return user;
    }

    private CloudProject project(Call c, String projectId) {
        User user = user(c);
        CloudProject project = projects.get(projectId);
        if (project == null) {
            throw new Fail(404, "Unknown project: " + projectId);
        }
        if (!project.team.members.contains(user.uid)) {
            throw new Fail(403, "You are not a member of the team of project " + project.name);
        }
        return project;
    }

    // ---- sign-in ----

    private User signIn(String email, String passwordMd5, String nickName) {
        String key = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            throw new Fail(400, "The email cannot be empty");
        }
        if (passwordMd5 == null || !passwordMd5.matches("[0-9a-fA-F]{32}")) {
            throw new Fail(400, "The password must be sent as an MD5 hex digest");
        }
        User user = usersByEmail.get(key);
        if (user != null) {
            if (!user.passwordMd5.equalsIgnoreCase(passwordMd5)) {
                throw new Fail(400, "Wrong email or password");
            }
            return user;
        }
        user = new User();
        user.uid = newId();
        user.email = email.trim();
        user.passwordMd5 = passwordMd5.toLowerCase(Locale.ROOT);
        String nick = nickName == null || nickName.isBlank() ? key.split("@")[0] : nickName.trim();
        user.nickName = nick.isEmpty() ? key : nick;
        usersByEmail.put(key, user);
        // Every account gets a personal team with one project; names avoid '/' (the plugin splits on it).
        Team team = new Team();
        team.teamId = newId();
        team.name = (user.nickName + "'s team").replace('/', '-');
        team.members.add(user.uid);
        teams.put(team.teamId, team);
        CloudProject project = new CloudProject();
        project.projectId = newId();
        project.name = "Default project";
        project.team = team;
        team.projects.add(project);
        projects.put(project.projectId, project);
        return user;
    }

    private Object emailLogin(Call c) {
        User user = signIn(str(c.body(), "email"), str(c.body(), "password"), null);
        return Map.of("token", newToken(user));
    }

    private Object preLogin(Call c) {
        String code = newId();
        pendingLogins.put(code, new PendingLogin());
        return Map.of("login_check_url", LOGIN + "login_check?code=" + code,
                "login_url", c.base() + LOGIN + "web_login?code=" + code);
    }

    private PendingLogin pending(String code) {
        PendingLogin pending = code == null ? null : pendingLogins.get(code);
        if (pending != null && System.currentTimeMillis() - pending.createdAt > LOGIN_CODE_TTL) {
            pendingLogins.remove(code);
            pending = null;
        }
        return pending;
    }

    private Object loginCheck(Call c) {
        String code = c.query().get("code");
        PendingLogin pending = pending(code);
        if (pending == null) {
            throw new Fail(404, "The login request expired or is unknown");
        }
        if (pending.token == null) {
            return Map.of("token", "");
        }
        pendingLogins.remove(code);
        return Map.of("token", pending.token);
    }

    private Object toApiToken(Call c) {
        User user = user(c);
        if (user.apiToken == null || tokens.get(user.apiToken) != user) {
            user.apiToken = newToken(user);
        }
        return Map.of("api_token", user.apiToken);
    }

    private Object userInfo(Call c) {
        User user = user(c);
        return Map.of("uid", user.uid, "nick_name", user.nickName, "email", user.email, "avatar", "");
    }

    private Object logout(Call c) {
        String token = c.ex().getRequestHeaders().getFirst("Apipost-Token");
        if (token != null) {
            tokens.remove(token.trim());
        }
        return new JsonObject();
    }

    private String webLogin(Map<String, String> form) {
        String code = form.get("code");
        boolean withCode = code != null && !code.isEmpty();
        PendingLogin pending = withCode ? pending(code) : null;
        if (withCode && pending == null) {
            return page("Sign-in expired", "<p>This sign-in request expired or is unknown; start the web login in the IDE again.</p>");
        }
        String password = form.getOrDefault("password", "");
        User user;
        try {
            if (password.isEmpty()) {
                throw new Fail(400, "The password cannot be empty");
            }
            user = signIn(form.get("email"), md5(password), form.get("nick_name"));
        } catch (Fail f) {
            return loginPage(code, f.getMessage());
        }
        if (user.apiToken == null || tokens.get(user.apiToken) != user) {
            user.apiToken = newToken(user);
        }
        if (pending != null) {
            pending.token = newToken(user);
        }
        return page("Signed in", "<p>Signed in as <b>" + esc(user.nickName) + "</b> (" + esc(user.email) + ").</p>"
                + (pending != null ? "<p>The IDE is now signing in; you can return to it.</p>" : "")
                + "<p>API token (for the Token tab of the plugin's sign-in dialog): <code>" + user.apiToken + "</code></p>");
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- teams, projects, APIs ----

    private Object tpTreeList(Call c) {
        User user = user(c);
        JsonArray list = new JsonArray();
        for (Team team : teams.values()) {
            if (team.members.contains(user.uid)) {
                JsonObject t = new JsonObject();
                t.addProperty("team_id", team.teamId);
                t.addProperty("name", team.name);
                JsonArray ps = new JsonArray();
                for (CloudProject p : team.projects) {
                    JsonObject po = new JsonObject();
                    po.addProperty("project_id", p.projectId);
                    po.addProperty("name", p.name);
                    ps.add(po);
                }
                t.add("project", ps);
                list.add(t);
            }
        }
        return list;
    }

    private Object apiList(Call c) {
        CloudProject p = project(c, c.query().get("project_id"));
        return listOf(p.items.values());
    }

    private Object apiDetail(Call c) {
        CloudProject p = project(c, str(c.body(), "project_id"));
        Set<String> ids = new HashSet<>();
        for (JsonElement id : arr(c.body(), "target_ids")) {
            ids.add(id.getAsString());
        }
        return listOf(p.items.values().stream().filter(i -> ids.contains(str(i, "target_id"))).toList());
    }

    private static JsonObject listOf(Iterable<? extends JsonElement> items) {
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** Manual push: upsert by target id, parents before children; stale versions are not rejected (the plugin resolves conflicts). */
    private Object manualPush(Call c) {
        CloudProject p = project(c, str(c.body(), "project_id"));
        Map<String, String> remap = new HashMap<>();
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(c.body(), "apis")) {
            JsonObject item = canon(e.getAsJsonObject());
            String sent = str(item, "target_id");
            String parent = resolveParent(p, str(item, "parent_id"), remap);
            String id = sent == null || sent.isEmpty() || "0".equals(sent) ? newId() : sent;
            JsonObject old = p.items.get(id);
            Integer sort = intOf(item, "sort");
            if (sort == null) {
                sort = old != null ? intOf(old, "sort") : nextSort(p, parent);
            }
            int version = store(p, item, id, parent, sort);
            if (sent != null && !sent.equals(id)) {
                remap.put(sent, id);
            }
            out.add(pushResult(id, sent, version));
        }
        return listOf(out);
    }

    /** Upload from code: folders match on (parent, name), APIs on (parent, method, path); a match is updated. */
    private Object apiUpload(Call c) {
        user(c);
        Integer strategy = intOf(c.body(), "response_strategy");
        Map<String, String> idMap = new HashMap<>();
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(c.body(), "apis")) {
            JsonObject item = canon(e.getAsJsonObject());
            String projectId = str(item, "project_id");
            if (projectId == null) {
                throw new Fail(400, "Every API needs a project_id");
            }
            CloudProject p = project(c, projectId);
            rewriteRefs(item, p.modelAliases);
            String local = str(item, "target_id");
            String parent = resolveParent(p, str(item, "parent_id"), idMap);
            JsonObject match = findMatch(p, parent, item);
            String id;
            Integer sort;
            JsonObject stored;
            if (match != null) {
                // Uploaded keys overwrite stored ones; the stored response stays unless the strategy is COVER.
                stored = match.deepCopy();
                boolean keepResponse = !Objects.equals(strategy, COVER_CODE) && match.has("response") && !match.get("response").isJsonNull();
                for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
                    if (!(keepResponse && entry.getKey().equals("response"))) {
                        stored.add(entry.getKey(), entry.getValue());
                    }
                }
                id = str(match, "target_id");
                sort = intOf(match, "sort");
            } else {
                stored = item;
                id = local != null && !local.isEmpty() && !"0".equals(local) && !p.items.containsKey(local) ? local : newId();
                sort = intOf(item, "sort");
                if (sort == null) {
                    sort = nextSort(p, parent);
                }
            }
            int version = store(p, stored, id, parent, sort);
            if (local != null) {
                idMap.put(local, id);
            }
            out.add(pushResult(id, local, version));
        }
        return listOf(out);
    }

    private JsonObject findMatch(CloudProject p, String parent, JsonObject item) {
        String type = str(item, "target_type");
        for (JsonObject o : p.items.values()) {
            if (!Objects.equals(type, str(o, "target_type")) || !parent.equals(str(o, "parent_id"))) {
                continue;
            }
            boolean same = FOLDER.equals(type)
                    ? Objects.equals(str(item, "name"), str(o, "name"))
                    : Objects.equals(str(item, "method"), str(o, "method")) && Objects.equals(path(str(item, "url")), path(str(o, "url")));
            if (same) {
                return o;
            }
        }
        return null;
    }

    private static String path(String url) {
        return url == null || url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?'));
    }

    private static String resolveParent(CloudProject p, String parent, Map<String, String> remap) {
        if (parent != null && remap.containsKey(parent)) {
            return remap.get(parent);
        }
        return parent != null && p.items.containsKey(parent) ? parent : "0";
    }

    private static int nextSort(CloudProject p, String parent) {
        return p.items.values().stream().filter(i -> parent.equals(str(i, "parent_id")))
                .mapToInt(i -> intOf(i, "sort")).max().orElse(0) + 1;
    }

    /** Stores the item as sent with the server-owned keys set; a stored item that changed gets version + 1. */
    private static int store(CloudProject p, JsonObject item, String id, String parent, int sort) {
        JsonObject old = p.items.get(id);
        int version = old == null ? 1 : intOf(old, "version");
        item.remove("version_map");
        item.addProperty("target_id", id);
        item.addProperty("parent_id", parent);
        item.addProperty("project_id", p.projectId);
        item.addProperty("version", version);
        item.addProperty("sort", sort);
        item.addProperty("is_local", -1);
        ensureRequest(item);
        if (old != null && !item.equals(old)) {
            item.addProperty("version", ++version);
        }
        p.items.put(id, item);
        return version;
    }

    /** The plugin dereferences request and its parts on cloud copies, so missing parts get empty ones. */
    private static void ensureRequest(JsonObject item) {
        if (!item.has("request") || !item.get("request").isJsonObject()) {
            item.add("request", new JsonObject());
        }
        JsonObject request = item.getAsJsonObject("request");
        if (!request.has("auth") || request.get("auth").isJsonNull()) {
            JsonObject auth = new JsonObject();
            auth.addProperty("type", "inherit");
            request.add("auth", auth);
        }
        if (!request.has("body") || !request.get("body").isJsonObject()) {
            JsonObject body = new JsonObject();
            body.add("parameter", new JsonArray());
            body.addProperty("raw", "");
            request.add("body", body);
        }
        for (String part : List.of("header", "query", "cookie", "restful")) {
            if (!request.has(part) || !request.get(part).isJsonObject()) {
                JsonObject wrapper = new JsonObject();
                wrapper.add("parameter", new JsonArray());
                request.add(part, wrapper);
            }
        }
    }

    private static JsonObject pushResult(String id, String oldId, int version) {
        JsonObject r = new JsonObject();
        r.addProperty("target_id", id);
        r.addProperty("old_target_id", oldId);
        r.addProperty("version", version);
        return r;
    }

    // ---- environments, models, sharing ----

    private Object createEnv(Call c) {
        CloudProject p = project(c, str(c.body(), "project_id"));
        for (JsonElement e : arr(c.body(), "env_list")) {
            JsonObject envJson = e.getAsJsonObject();
            String name = str(envJson, "name");
            if (name == null || name.isEmpty()) {
                throw new Fail(400, "An environment needs a name");
            }
            Env env = p.envs.computeIfAbsent(name, k -> new Env());
            if (env.envId == null) {
                env.envId = newId();
            }
            for (JsonElement s : arr(envJson, "server_list")) {
                JsonObject server = s.getAsJsonObject();
                String serverId = p.serverIdByName.computeIfAbsent(String.valueOf(str(server, "name")), k -> newId());
                env.preUrlByServerId.put(serverId, str(server, "pre_url"));
            }
        }
        JsonArray servers = new JsonArray();
        p.serverIdByName.forEach((name, id) -> {
            JsonObject s = new JsonObject();
            s.addProperty("name", name);
            s.addProperty("server_id", id);
            servers.add(s);
        });
        JsonObject data = new JsonObject();
        data.add("server_list", servers);
        return data;
    }

    /** Models are upserted by class name; refs to source ids in stored schemas point to target ids. */
    private Object createModels(Call c) {
        CloudProject p = project(c, str(c.body(), "project_id"));
        Map<String, String> batch = new LinkedHashMap<>();
        for (JsonElement e : arr(c.body(), "models")) {
            JsonObject model = canon(e.getAsJsonObject());
            String name = str(model, "name");
            if (name == null || name.isEmpty()) {
                throw new Fail(400, "A model needs a name");
            }
            String targetId = p.modelIdByName.computeIfAbsent(name, k -> newId());
            String sourceId = str(model, "model_id");
            model.addProperty("model_id", targetId);
            model.addProperty("project_id", p.projectId);
            p.models.put(targetId, model);
            if (sourceId != null) {
                p.modelAliases.put(sourceId, targetId);
                batch.put(sourceId, targetId);
            }
        }
        p.models.values().forEach(m -> rewriteRefs(m, p.modelAliases));
        JsonArray data = new JsonArray();
        batch.forEach((source, target) -> {
            JsonObject r = new JsonObject();
            r.addProperty("source_model_id", source);
            r.addProperty("target_model_id", target);
            data.add(r);
        });
        return data;
    }

    private static void rewriteRefs(JsonElement element, Map<String, String> aliases) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(e -> rewriteRefs(e, aliases));
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (entry.getKey().equals("$ref") && v.isJsonPrimitive() && v.getAsString().startsWith(SCHEMA_REF)) {
                    String target = aliases.get(v.getAsString().substring(SCHEMA_REF.length()));
                    if (target != null) {
                        entry.setValue(new JsonPrimitive(SCHEMA_REF + target));
                    }
                } else {
                    rewriteRefs(v, aliases);
                }
            }
        }
    }

    private Object share(Call c) {
        CloudProject p = project(c, c.query().get("project_id"));
        if (p.shareId == null) {
            p.shareId = newId();
            shares.put(p.shareId, p);
        }
        return Map.of("url", c.base() + "/plugin/idea/v1/share_page?share_id=" + p.shareId);
    }

    // ---- pages ----

    private static String page(String title, String body) {
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + "<h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    /** Web login and sign-up: one form, one button; an unknown email creates the account. */
    private static String loginPage(String code, String error) {
        return page("Cloud service stand-in: sign in or sign up",
                (error == null ? "" : "<p style=\"color:red\">" + esc(error) + "</p>")
                        + "<form method=\"post\" action=\"web_login\">"
                        + "<input type=\"hidden\" name=\"code\" value=\"" + esc(code == null ? "" : code) + "\">"
                        + "<p>Email <input name=\"email\"></p><p>Password <input type=\"password\" name=\"password\"></p>"
                        + "<p>Nickname (new accounts, optional) <input name=\"nick_name\"></p>"
                        + "<p><button type=\"submit\">Sign in</button></p></form>"
                        + "<p>An unknown email creates the account; a known email must give its password.</p>");
    }

    private String debugPage(Map<String, String> query) {
        User user = tokens.get(query.getOrDefault("api_token", ""));
        CloudProject p = projects.get(query.get("project_id"));
        if (user == null) {
            return page("Not signed in", "<p>The API token is invalid or expired.</p>");
        }
        if (p == null || !p.team.members.contains(user.uid)) {
            return page("Unknown project", "<p>No project " + esc(query.get("project_id")) + " for this account.</p>");
        }
        return projectPage(p, "Project");
    }

    private String projectPage(CloudProject p, String title) {
        StringBuilder sb = new StringBuilder("<p>Team " + esc(p.team.name) + "</p><h3>APIs</h3>");
        tree(sb, p, "0", new HashSet<>());
        sb.append("<h3>Environments</h3><ul>");
        Map<String, String> serverNames = new HashMap<>();
        p.serverIdByName.forEach((name, id) -> serverNames.put(id, name));
        p.envs.forEach((name, env) -> {
            sb.append("<li>").append(esc(name)).append("<ul>");
            env.preUrlByServerId.forEach((id, url) -> sb.append("<li>").append(esc(serverNames.get(id))).append(": ").append(esc(url)).append("</li>"));
            sb.append("</ul></li>");
        });
        sb.append("</ul><h3>Models</h3>");
        Gson pretty = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        for (JsonObject m : p.models.values()) {
            sb.append("<h4>").append(esc(str(m, "display_name"))).append(" (").append(esc(str(m, "name"))).append(")</h4><pre>")
                    .append(esc(pretty.toJson(m.get("schema")))).append("</pre>");
        }
        return page(title + " " + p.name, sb.toString());
    }

    private static void tree(StringBuilder sb, CloudProject p, String parent, Set<String> seen) {
        List<JsonObject> children = p.items.values().stream().filter(i -> parent.equals(str(i, "parent_id")))
                .sorted(Comparator.comparing(i -> intOf(i, "sort"))).toList();
        if (children.isEmpty()) {
            return;
        }
        sb.append("<ul>");
        for (JsonObject i : children) {
            String id = str(i, "target_id");
            if (!seen.add(id)) {
                continue;
            }
            if (FOLDER.equals(str(i, "target_type"))) {
                sb.append("<li><b>").append(esc(str(i, "name"))).append("</b>");
                tree(sb, p, id, seen);
            } else {
                sb.append("<li><code>").append(esc(str(i, "method"))).append("</code> ").append(esc(str(i, "name")))
                        .append(" <code>").append(esc(str(i, "url"))).append("</code> (v").append(intOf(i, "version")).append(")");
            }
            sb.append("</li>");
        }
        sb.append("</ul>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- JSON helpers: keys are read as snake_case or camelCase ----

    private static String camel(String snake) {
        StringBuilder sb = new StringBuilder();
        for (String part : snake.split("_")) {
            sb.append(sb.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return sb.toString();
    }

    private static String snake(String key) {
        StringBuilder sb = new StringBuilder();
        for (char ch : key.toCharArray()) {
            sb.append(Character.isUpperCase(ch) ? "_" + Character.toLowerCase(ch) : String.valueOf(ch));
        }
        return sb.toString();
    }

    private static JsonElement get(JsonObject o, String key) {
        JsonElement e = o.has(key) ? o.get(key) : o.get(camel(key));
        return e == null || e.isJsonNull() ? null : e;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Integer intOf(JsonObject o, String key) {
        JsonElement e = get(o, key);
        try {
            return e == null ? null : e.getAsInt();
        } catch (RuntimeException ex) {
            throw new Fail(400, "'" + key + "' must be a number");
        }
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e != null && !e.isJsonArray()) {
            throw new Fail(400, "'" + key + "' must be an array");
        }
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    /** Top-level keys in snake_case; a camelCase key next to its snake_case twin is dropped. */
    private static JsonObject canon(JsonObject o) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            String key = snake(e.getKey());
            if (key.equals(e.getKey()) || !o.has(key)) {
                out.add(key, e.getValue());
            }
        }
        return out;
    }
}
