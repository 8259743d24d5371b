/*
 * Replacement of the plugin's cloud service (not part of the plugin): the HTTP endpoints the plugin
 * calls under <base>/plugin/..., served on 127.0.0.1 with the JDK's HttpServer, state in memory.
 * Sign-in is a plain stand-in: an unknown email registers an account, a known one checks its password.
 * Start: java standin.cloud.CloudServer [port]; the printed base URL is the private-deployment server
 * URL of the plugin's Authentication settings.
 */
package standin.cloud;

import cn.hutool.crypto.SecureUtil;

import com.google.gson.Gson;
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class CloudServer {

    /** Envelope codes read by UploadResponse and Result: success and token error. */
    public static final int SUCCESS_CODE = 10000;
    public static final int TOKEN_ERROR_CODE = 401;
    /** ResponseStrategyEnum.COVER code. */
    private static final int COVER_CODE = 1;
    /** TargetTypeEnum.FOLDER name. */
    private static final String FOLDER = "folder";
    private static final String LOGIN = "/plugin/login/v1/";

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    /** Web-login code to the login token, "" while pending. */
    private final Map<String, String> pendingLogins = new HashMap<>();
    private final Map<String, CloudProject> projects = new HashMap<>();
    private final Map<String, Function<Call, Object>> apis = new HashMap<>();
    private final Map<String, Function<Call, String>> pages = new HashMap<>();

    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        apis.put(LOGIN + "pre_login", this::preLogin);
        apis.put(LOGIN + "login_check", this::loginCheck);
        apis.put(LOGIN + "logout", this::logout);
        apis.put(LOGIN + "idea/email_login", c -> Map.of("token", newToken(signIn(str(c.json(), "email"), str(c.json(), "password")))));
        apis.put("/plugin/user/v1/to_api_token", c -> Map.of("api_token", apiToken(user(c))));
        apis.put("/plugin/user/v1/user_info", c -> Map.of("uid", user(c).uid, "nick_name", user(c).nickName));
        apis.put("/plugin/project/v1/tp_tree_list", this::tpTreeList);
        apis.put("/plugin/api/v1/list", c -> Map.of("list", project(c).items.values()));
        apis.put("/plugin/api/v1/detail", this::apiDetail);
        apis.put("/plugin/api/v1/upload", this::manualPush);
        apis.put("/plugin/idea/v1/create_env", this::createEnv);
        apis.put("/plugin/model/v1/create", this::createModels);
        apis.put("/plugin/idea/v1/api_upload", this::apiUpload);
        apis.put("/plugin/idea/v1/share", c -> Map.of("url", getBaseUrl() + "/plugin/idea/v1/share_page?project_id=" + project(c).projectId));
        pages.put(LOGIN + "web_login", this::webLogin);
        pages.put(LOGIN + "sign_up", this::webLogin);
        pages.put("/plugin/idea/v1/uc", c -> projectPage(own(tokens.get(c.query().get("api_token")), c.query().get("project_id"))));
        pages.put("/plugin/idea/v1/share_page", c -> projectPage(projects.get(c.query().get("project_id"))));
    }

    public static void main(String[] args) throws IOException {
        CloudServer cloud = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080).start();
        System.out.println("Cloud service stand-in running at " + cloud.getBaseUrl());
        System.out.println("Sign-up page (shows the API token): " + cloud.getBaseUrl() + LOGIN + "sign_up");
    }

    public CloudServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- state ----

    /** An account with its personal team. */
    private static final class User {
        String uid, passwordMd5, nickName, apiToken, teamId, teamName;
        final List<CloudProject> projects = new ArrayList<>();
    }

    private static final class CloudProject {
        String projectId, name;
        final Map<String, JsonObject> items = new LinkedHashMap<>();
        /** By class name; model_id is the id handed out. */
        final Map<String, JsonObject> models = new LinkedHashMap<>();
        final Map<String, String> serverIds = new LinkedHashMap<>();
        /** Environment name to server name to base URL. */
        final Map<String, Map<String, String>> envs = new LinkedHashMap<>();
    }

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private record Call(HttpExchange ex, Map<String, String> query, String body, JsonObject json) {
        String token() {
            return ex.getRequestHeaders().getFirst("Apipost-Token");
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            Call c = new Call(ex, parseForm(ex.getRequestURI().getRawQuery()), body,
                    body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject());
            if (apis.containsKey(path)) {
                send(ex, 200, "application/json", envelope(apis.get(path), c));
            } else if (pages.containsKey(path)) {
                send(ex, 200, "text/html", pages.get(path).apply(c));
            } else {
                send(ex, 404, "text/plain", "Not found: " + path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Application errors, token errors included, go out as HTTP 200 with their code. */
    private String envelope(Function<Call, Object> api, Call c) {
        JsonObject out = new JsonObject();
        try {
            JsonElement data = gson.toJsonTree(api.apply(c));
            out.addProperty("code", SUCCESS_CODE);
            out.addProperty("msg", "success");
            out.add("data", data);
        } catch (Fail f) {
            out.addProperty("code", f.code);
            out.addProperty("msg", f.getMessage());
        }
        return gson.toJson(out);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String newToken(User user) {
        String token = newId();
        tokens.put(token, user);
        return token;
    }

    private User user(Call c) {
        User user = tokens.get(c.token());
        if (user == null) {
            throw new Fail(TOKEN_ERROR_CODE, "Token missing, invalid or expired; please sign in again");
        }
        return user;
    }

    /** The user's project with this id, or null. */
    private CloudProject own(User user, String projectId) {
        CloudProject p = projects.get(projectId);
        return user != null && user.projects.contains(p) ? p : null;
    }

    private CloudProject project(Call c, String projectId) {
        CloudProject p = own(user(c), projectId);
        if (p == null) {
            throw new Fail(404, "Unknown project: " + projectId);
        }
        return p;
    }

    /** The project named by project_id in the query or the JSON body. */
    private CloudProject project(Call c) {
        return project(c, c.query().getOrDefault("project_id", str(c.json(), "project_id")));
    }

    // ---- sign-in ----

    private User signIn(String email, String passwordMd5) {
        User user = users.get(email);
        if (user == null) {
            user = new User();
            user.uid = newId();
            user.passwordMd5 = passwordMd5;
            user.nickName = email.split("@")[0];
            user.teamId = newId();
            // The plugin splits "team/project" labels on '/'.
            user.teamName = (user.nickName + "'s team").replace('/', '-');
            CloudProject project = new CloudProject();
            project.projectId = newId();
            project.name = "Default project";
            user.projects.add(project);
            projects.put(project.projectId, project);
            users.put(email, user);
        } else if (!user.passwordMd5.equals(passwordMd5)) {
            throw new Fail(400, "Wrong email or password");
        }
        return user;
    }

    private String apiToken(User user) {
        if (tokens.get(user.apiToken) != user) {
            user.apiToken = newToken(user);
        }
        return user.apiToken;
    }

    private Object logout(Call c) {
        tokens.remove(c.token());
        return Map.of();
    }

    private Object preLogin(Call c) {
        String code = newId();
        pendingLogins.put(code, "");
        return Map.of("login_check_url", LOGIN + "login_check?code=" + code, "login_url", getBaseUrl() + LOGIN + "web_login?code=" + code);
    }

    private Object loginCheck(Call c) {
        String code = c.query().get("code");
        String token = pendingLogins.get(code);
        if (token == null) {
            throw new Fail(404, "The login request is unknown or was used");
        }
        if (!token.isEmpty()) {
            pendingLogins.remove(code);
        }
        return Map.of("token", token);
    }

    /** Web login and sign-up page: one form; a submitted form signs in and approves the pending code, if any. */
    private String webLogin(Call c) {
        Map<String, String> form = parseForm(c.body());
        String code = form.getOrDefault("code", c.query().get("code"));
        String error = "";
        try {
            if (!form.isEmpty()) {
                User user = signIn(form.get("email"), SecureUtil.md5(form.get("password")));
                boolean ide = pendingLogins.containsKey(code);
                if (ide) {
                    pendingLogins.put(code, newToken(user));
                }
                return page("Signed in", "<p>Signed in as <b>" + esc(user.nickName) + "</b>.</p>"
                        + (ide ? "<p>The IDE is now signing in; you can return to it.</p>" : "")
                        + "<p>API token (for the Token tab of the plugin's sign-in dialog): <code>" + apiToken(user) + "</code></p>");
            }
        } catch (Fail f) {
            error = "<p style=\"color:red\">" + esc(f.getMessage()) + "</p>";
        }
        return page("Sign in or sign up", error + "<form method=\"post\" action=\"web_login\">"
                + "<input type=\"hidden\" name=\"code\" value=\"" + esc(code) + "\">"
                + "<p>Email <input name=\"email\" required></p><p>Password <input type=\"password\" name=\"password\" required></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form><p>An unknown email creates the account.</p>");
    }

    // ---- teams, projects, APIs ----

    private Object tpTreeList(Call c) {
        User user = user(c);
        List<Map<String, String>> list = user.projects.stream().map(p -> Map.of("project_id", p.projectId, "name", p.name)).toList();
        return List.of(Map.of("team_id", user.teamId, "name", user.teamName, "project", list));
    }

    private Object apiDetail(Call c) {
        CloudProject p = project(c);
        List<JsonElement> ids = c.json().getAsJsonArray("target_ids").asList();
        return Map.of("list", p.items.values().stream().filter(i -> ids.contains(i.get("target_id"))).toList());
    }

    /** Manual push: upsert by target id, parents before children; stale versions are not rejected (the plugin resolves conflicts). */
    private Object manualPush(Call c) {
        CloudProject p = project(c);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject item : objects(c.json(), "apis")) {
            String id = str(item, "target_id");
            int version = store(p, item, id, parent(p, str(item, "parent_id")));
            list.add(Map.of("target_id", id, "old_target_id", id, "version", version));
        }
        return Map.of("list", list);
    }

    /** Upload from code: folders match on (parent, name), APIs on (parent, method, path); a match is updated. */
    private Object apiUpload(Call c) {
        boolean cover = intOf(c.json(), "response_strategy") == COVER_CODE;
        Map<String, String> ids = new HashMap<>();
        for (JsonObject item : objects(c.json(), "apis")) {
            CloudProject p = project(c, str(item, "project_id"));
            String local = str(item, "target_id");
            String parent = parent(p, ids.getOrDefault(str(item, "parent_id"), str(item, "parent_id")));
            String key = key(item);
            JsonObject match = p.items.values().stream().filter(o -> parent.equals(str(o, "parent_id")) && key.equals(key(o)))
                    .findFirst().orElse(null);
            JsonObject stored = item;
            String id = p.items.containsKey(local) ? newId() : local;
            if (match != null) {
                // Uploaded keys overwrite stored ones, but the sort and (unless COVER) the response stay.
                stored = match.deepCopy();
                for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
                    if (!entry.getKey().equals("sort") && (cover || !entry.getKey().equals("response") || !match.has("response"))) {
                        stored.add(entry.getKey(), entry.getValue());
                    }
                }
                id = str(match, "target_id");
            }
            store(p, stored, id, parent);
            ids.put(local, id);
        }
        return Map.of();
    }

    /** Folders by name, APIs by method and path without the query. */
    private static String key(JsonObject item) {
        return FOLDER.equals(str(item, "target_type")) ? "folder " + str(item, "name") : str(item, "method") + " " + str(item, "url").split("\\?")[0];
    }

    /** The parent if it is an item of the project, else the root "0". */
    private static String parent(CloudProject p, String parentId) {
        return p.items.containsKey(parentId) ? parentId : "0";
    }

    /** Stores the item with the server-owned keys set; a stored item that changed gets version + 1. */
    private static int store(CloudProject p, JsonObject item, String id, String parent) {
        JsonObject old = p.items.get(id);
        int version = old == null ? 1 : intOf(old, "version");
        if (!item.has("sort")) {
            item.add("sort", old != null ? old.get("sort") : new JsonPrimitive(p.items.values().stream()
                    .filter(i -> parent.equals(str(i, "parent_id"))).mapToInt(i -> intOf(i, "sort")).max().orElse(0) + 1));
        }
        item.remove("version_map");
        item.addProperty("target_id", id);
        item.addProperty("parent_id", parent);
        item.addProperty("project_id", p.projectId);
        item.addProperty("version", version);
        item.addProperty("is_local", -1);
        if (old != null && !item.equals(old)) {
            item.addProperty("version", ++version);
        }
        p.items.put(id, item);
        return version;
    }

    // ---- environments, models ----

    /** Servers and environments are upserted by name; all servers of the project are returned. */
    private Object createEnv(Call c) {
        CloudProject p = project(c);
        for (JsonObject env : objects(c.json(), "env_list")) {
            Map<String, String> urls = p.envs.computeIfAbsent(str(env, "name"), k -> new LinkedHashMap<>());
            for (JsonObject server : objects(env, "server_list")) {
                p.serverIds.computeIfAbsent(str(server, "name"), k -> newId());
                urls.put(str(server, "name"), str(server, "pre_url"));
            }
        }
        List<Map<String, String>> servers = new ArrayList<>();
        p.serverIds.forEach((name, id) -> servers.add(Map.of("name", name, "server_id", id)));
        return Map.of("server_list", servers);
    }

    /** Models are upserted by class name; each sent model id is answered with the stored one. */
    private Object createModels(Call c) {
        CloudProject p = project(c);
        List<Map<String, String>> ids = new ArrayList<>();
        for (JsonObject model : objects(c.json(), "models")) {
            JsonObject old = p.models.get(str(model, "name"));
            String target = old == null ? newId() : str(old, "model_id");
            ids.add(Map.of("source_model_id", str(model, "model_id"), "target_model_id", target));
            model.addProperty("model_id", target);
            p.models.put(str(model, "name"), model);
        }
        return ids;
    }

    // ---- pages ----

    private static String page(String title, String body) {
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + "<h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    /** The debug and share page: the project's APIs, environments and models. */
    private static String projectPage(CloudProject p) {
        if (p == null) {
            return page("Not found", "<p>Unknown project, or the API token is invalid.</p>");
        }
        StringBuilder sb = new StringBuilder("<h3>APIs</h3>");
        tree(sb, p, "0");
        sb.append("<h3>Environments</h3><ul>");
        p.envs.forEach((env, urls) -> urls.forEach((server, url) -> sb.append("<li>").append(esc(env + " / " + server + ": " + url)).append("</li>")));
        sb.append("</ul><h3>Models</h3><ul>");
        p.models.keySet().forEach(name -> sb.append("<li>").append(esc(name)).append("</li>"));
        return page("Project " + p.name, sb.append("</ul>").toString());
    }

    private static void tree(StringBuilder sb, CloudProject p, String parent) {
        sb.append("<ul>");
        p.items.values().stream().filter(i -> parent.equals(str(i, "parent_id"))).sorted(Comparator.comparing(i -> intOf(i, "sort"))).forEach(i -> {
            sb.append("<li>").append(esc(str(i, "name")));
            if (FOLDER.equals(str(i, "target_type"))) {
                tree(sb, p, str(i, "target_id"));
            } else {
                sb.append(" <code>").append(esc(str(i, "method") + " " + str(i, "url"))).append("</code>");
            }
            sb.append("</li>");
        });
        sb.append("</ul>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null ? null : e.getAsString();
    }

    private static int intOf(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    private static List<JsonObject> objects(JsonObject o, String key) {
        return o.getAsJsonArray(key).asList().stream().map(JsonElement::getAsJsonObject).toList();
    }
}
