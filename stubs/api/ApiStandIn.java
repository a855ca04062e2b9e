/*
 * Stand-in for the kit's gamification API: a plain in-memory JSON store behind the JDK
 * HttpServer on 127.0.0.1 (a free port), started in-process. No route invents data.
 *
 * Seed: one JSON object whose keys are route paths without query string.
 *  - An array is a collection: GET "<key>/list" answers it (top-level fields equal to the query's
 *    values filter it, and "search" keeps the items whose strings hold its text), GET/PUT/DELETE
 *    "<key>/<id>" the item whose "_id" is id, POST "<key>" adds (with "date" and "createdAt" the
 *    server's time, and the session's user as "owner" where the request populates it).
 *  - Any other value is what GET of exactly that path answers, e.g. "/badge": {...}.
 *  - The key "//" is a note; no route reaches it.
 *  - Users are the collection "/user": {"_id", "email", "password", "firstName", "lastName",
 *    "username", "role", "revoked", "organization", ...}; "password" and "pinCode" never leave the
 *    server. An organization of "/organization" may have a "licenceEnd" (an ISO instant).
 *  - "/auth/token" lists sessions issued before the start: {"token", "refreshToken", "user",
 *    "expires" (an ISO instant)}.
 *
 * Every answer is the APIResult envelope {"data", "total", "time", "error"}; errors come with a
 * non-2xx status and an AppError key. Special routes: /auth/token (Basic email:password),
 * /auth/refresh/token, /auth/token/check, /auth/token/logout, /user/me, /user/me/password,
 * /user/public (adds to "/user"), /user/password/recover. A Bearer token the server did not issue,
 * or one replaced by a refresh or logged out, gets 401 ERROR_UNAUTHORIZED, one past its "expires"
 * ERROR_EXPIRED_TOKEN. Login, refresh, token check and Bearer requests of a user who is "revoked"
 * get 401 ERROR_REVOKED_TOKEN, of one whose organization's "licenceEnd" has passed
 * ERROR_LICENSE_EXPIRED, as of the request. Multipart uploads are kept as {"_id", "url"} records
 * in the collection of their path. A PUT or DELETE under an item answers that item; one that asks
 * no "populate" answers the collections' items it holds as their "_id". A DELETE of an id that no
 * collection holds removes it wherever the seed keeps it (an event inside a wall card; a card
 * left with no events goes too). Actions under an item (found in its collection or wherever the
 * seed keeps it) change it (see act): won/lost/done (a done journey step opens its journey's next
 * locked step and sets its "progress"), approved/rejected, likes, quiz answers, chat group
 * members, a completed invitation; the validation lists answer pending items only; GET
 * /jira/user/<account>?save=true saves the account as the user's "metadata.jira". The individual
 * chats list (/chat/group/list?type=individual) starts with the bot's chat.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiStandIn {

    /** The lists of scores and tasks waiting for validation; they answer the pending ones only. */
    private static final Pattern VALIDATIONS = Pattern.compile("/(game/score|journey/step)/validation");
    /** GET routes whose *APIService answer is a list. */
    private static final Pattern LIST_ROUTES = Pattern.compile(String.join("|",
            ".*/list(/.*)?", "/academy/course/(highlights|[^/]+/related)", "/user/me/hard-skill/courses",
            "/calendar/event/[^/]+", "/chat/group/([^/]+/users|users/search)", "/game/(lead/)?[^/]+/timeline",
            "/game/[^/]+/leaderboard", VALIDATIONS.pattern(), "/address/autocomplete",
            "/product/in-app-purchase/user", "/survey/[^/]+/questions", "/user/[^/]+/results",
            "/wallet/(archived|game/coins)", "/organization/services/status"));
    private static final List<String> NOT_FILTERS = Arrays.asList("index", "offset", "sort", "populate", "search", "date");
    private static final List<String> SECRETS = Arrays.asList("password", "pinCode");
    /** The times the kit's entities read on what the server creates. */
    private static final List<String> TIMES = Arrays.asList("date", "createdAt");
    private static final List<String> NONE = Arrays.asList();
    /** Requests under an item that act on it (see act). */
    private static final Pattern ACTIONS = Pattern.compile(".*/(won|lost|done|approved|rejected|like|member)|/lesson/quiz/[^/]+/answer/[^/]+");
    private static final Pattern STATES = Pattern.compile(".*/(won|lost|done|approved|rejected)");
    private static final Map<String, String> NOT_FOUND = new HashMap<>();

    static {
        NOT_FOUND.put("/user", "ERROR_USER_NOT_FOUND");
        NOT_FOUND.put("/user/invited/check", "ERROR_USER_NOT_FOUND");
        NOT_FOUND.put("/game", "ERROR_GAME_NOT_FOUND");
        NOT_FOUND.put("/survey", "ERROR_SURVEY_NOT_FOUND");
        NOT_FOUND.put("/jira/user", "ERROR_JIRA_ACCOUNT_NOT_FOUND");
    }

    private final Gson gson = new Gson();
    private final JsonObject store;
    /** Issued access token -> {user _id, refresh token, expires or null}. */
    private final Map<String, String[]> sessions = new HashMap<>();
    private HttpServer server;

    private ApiStandIn(JsonObject store) {
        this.store = store;
        JsonElement issued = store.remove("/auth/token");
        if (issued != null) for (JsonElement e : issued.getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            sessions.put(string(s, "token"), new String[]{string(s, "user"), string(s, "refreshToken"), string(s, "expires")});
        }
    }

    public static ApiStandIn start(File seed) throws IOException {
        try (InputStream in = new FileInputStream(seed)) {
            return start(in);
        }
    }

    public static ApiStandIn start(InputStream seed) throws IOException {
        ApiStandIn api = new ApiStandIn(JsonParser.parseReader(new InputStreamReader(seed, UTF_8)).getAsJsonObject());
        api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String key) {
            super(key, null, false, false);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        JsonObject envelope = new JsonObject();
        int code = 200;
        try {
            JsonElement data = shown(route(ex));
            if (data != null) envelope.add("data", data);
            envelope.addProperty("total", data == null ? 0 : data.isJsonArray() ? data.getAsJsonArray().size() : 1);
        } catch (Fail f) {
            code = f.code;
            envelope.addProperty("error", f.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            envelope.addProperty("error", "ERROR_UNKNOWN");
        }
        envelope.addProperty("time", System.currentTimeMillis());
        byte[] out = gson.toJson(envelope).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonElement route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ("/" + ex.getRequestURI().getPath()).replaceAll("/+", "/").replaceAll("(.)/$", "$1");
        Map<String, List<String>> query = query(ex.getRequestURI().getRawQuery());
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        auth = auth == null ? "" : auth;
        JsonObject body = new JsonObject();
        if (type != null && type.startsWith("multipart/")) {
            String id = newId();
            body.addProperty("_id", id);
            body.addProperty("url", url() + path + "/" + id);
        } else if (raw.length > 0) {
            JsonElement parsed = JsonParser.parseString(new String(raw, UTF_8));
            if (parsed.isJsonObject()) body = parsed.getAsJsonObject();
        }
        if (path.startsWith("/auth/")) return auth(path, auth, body);
        String[] session = null;
        if (auth.startsWith("Bearer ")) {
            session = sessions.get(auth.substring(7).trim());
            if (session == null) throw new Fail(401, "ERROR_UNAUTHORIZED");
            allowed(session[0]);
            if (session[2] != null && Instant.parse(session[2]).isBefore(Instant.now())) throw new Fail(401, "ERROR_EXPIRED_TOKEN");
        }
        if (path.equals("/user/me") || path.equals("/user/me/password")) return me(method, path, session, body);
        if (path.equals("/user/password/recover")) {
            if (find(users(), "email", string(body, "email")) == null) throw new Fail(404, "ERROR_USERLOGIN_NOT_FOUND");
            return body.get("email");
        }
        if (path.equals("/user/public")) {
            if (find(users(), "email", string(body, "email")) != null) throw new Fail(400, "ERROR_USER_EMAIL_ALREADY_EXISTS");
            path = "/user";
        }
        switch (method) {
            case "GET": return get(path, query, session);
            case "POST": return post(path, query, body, session);
            case "PUT": return references(query, put(path, body));
            case "DELETE": return references(query, delete(path, body));
            default: throw new Fail(405, "ERROR_UNKNOWN");
        }
    }

    private JsonElement auth(String path, String auth, JsonObject body) {
        switch (path) {
            case "/auth/token": {
                if (!auth.startsWith("Basic ")) throw new Fail(400, "ERROR_MISSING_PARAMETERS");
                String credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), UTF_8);
                int colon = credentials.indexOf(':');
                if (colon < 0) throw new Fail(400, "ERROR_MISSING_PARAMETERS");
                JsonObject user = find(users(), "email", credentials.substring(0, colon));
                if (user == null) throw new Fail(404, "ERROR_USERLOGIN_NOT_FOUND");
                if (!credentials.substring(colon + 1).equals(string(user, "password"))) throw new Fail(400, "ERROR_WRONG_PASSWORD");
                return issue(string(user, "_id"), UUID.randomUUID().toString());
            }
            case "/auth/refresh/token": {
                String refresh = string(body, "refreshToken");
                for (Iterator<String[]> it = sessions.values().iterator(); it.hasNext(); ) {
                    String[] session = it.next();
                    if (session[1].equals(refresh)) {
                        allowed(session[0]);
                        it.remove();
                        return issue(session[0], refresh);
                    }
                }
                throw new Fail(404, "ERROR_TOKEN_NOT_FOUND");
            }
            case "/auth/token/check": {
                String token = string(body, "token");
                String[] session = sessions.get(token);
                if (session == null) throw new Fail(404, "ERROR_TOKEN_NOT_FOUND");
                return authToken(token, session);
            }
            case "/auth/token/logout":
                sessions.remove(string(body, "token"));
                return null;
            default:
                throw new Fail(404, "ERROR_UNKNOWN");
        }
    }

    private JsonObject issue(String userId, String refresh) {
        String token = UUID.randomUUID().toString();
        String[] session = {userId, refresh, null};
        JsonObject authToken = authToken(token, session);
        sessions.put(token, session);
        return authToken;
    }

    private JsonObject authToken(String token, String[] session) {
        JsonObject authToken = new JsonObject();
        authToken.addProperty("token", token);
        authToken.addProperty("refreshToken", session[1]);
        authToken.addProperty("user", session[0]);
        JsonObject user = allowed(session[0]);
        if (user != null && user.has("role")) authToken.add("role", user.get("role"));
        return authToken;
    }

    /** The user, unless "revoked" or of an organization whose "licenceEnd" has passed by now. */
    private JsonObject allowed(String userId) {
        JsonObject user = find(users(), "_id", userId);
        if (user == null) return null;
        if (user.has("revoked") && user.get("revoked").getAsBoolean()) throw new Fail(401, "ERROR_REVOKED_TOKEN");
        JsonElement organizations = store.get("/organization");
        JsonObject organization = organizations != null && organizations.isJsonArray() ? find(organizations.getAsJsonArray(), "_id", string(user, "organization")) : null;
        String end = organization == null ? null : string(organization, "licenceEnd");
        if (end != null && !Instant.parse(end).isAfter(Instant.now())) throw new Fail(401, "ERROR_LICENSE_EXPIRED");
        return user;
    }

    private JsonElement me(String method, String path, String[] session, JsonObject body) {
        if (session == null) throw new Fail(401, "ERROR_UNAUTHORIZED");
        JsonObject user = find(users(), "_id", session[0]);
        if (user == null) throw new Fail(404, "ERROR_USER_NOT_FOUND");
        if (path.endsWith("/password")) {
            for (String field : SECRETS) {
                JsonElement next = body.get("new" + Character.toUpperCase(field.charAt(0)) + field.substring(1));
                if (next == null || next.isJsonNull()) continue;
                if (user.has(field) && !user.get(field).equals(body.get(field)))
                    throw new Fail(400, field.equals("password") ? "ERROR_WRONG_PASSWORD" : "ERROR_WRONG_PIN_CODE");
                user.add(field, next);
            }
        } else if (method.equals("PUT")) {
            merge(user, body);
        }
        return user;
    }

    private JsonElement get(String path, Map<String, List<String>> query, String[] session) {
        JsonElement found = store.get(path);
        if (found == null && path.endsWith("/list")) found = store.get(path.substring(0, path.length() - 5));
        if (found == null) found = item(path);
        if (found != null && session != null && path.startsWith("/jira/user/") && query.getOrDefault("save", NONE).contains("true")) {
            JsonObject user = find(users(), "_id", session[0]);
            if (!user.has("metadata")) user.add("metadata", new JsonObject());
            user.getAsJsonObject("metadata").add("jira", found.deepCopy());
        }
        if (!LIST_ROUTES.matcher(path).matches()) {
            if (found == null) throw notFound(path);
            return found;
        }
        JsonArray list = new JsonArray();
        if (found != null && !found.isJsonArray()) list.add(found);
        if (found != null && found.isJsonArray()) {
            boolean chats = path.equals("/chat/group/list") && query.getOrDefault("type", NONE).contains("individual");
            for (JsonElement e : found.getAsJsonArray()) if (chats && "bot".equals(string(e.getAsJsonObject(), "type"))) list.add(e);
            boolean pendingOnly = VALIDATIONS.matcher(path).matches();
            for (JsonElement e : found.getAsJsonArray()) {
                if (matches(e, query) && (!pendingOnly || "pending".equals(string(e.getAsJsonObject(), state(e.getAsJsonObject()))))) list.add(e);
            }
        }
        return list;
    }

    private JsonElement post(String path, Map<String, List<String>> query, JsonObject body, String[] session) {
        JsonObject done = act("POST", path, body);
        if (done != null) return done;
        JsonElement here = store.get(path);
        if (here != null && here.isJsonObject()) return merge(here.getAsJsonObject(), body);
        if (here == null) store.add(path, here = new JsonArray());
        if (!body.has("_id")) body.addProperty("_id", newId());
        for (String time : TIMES) if (!body.has(time)) body.addProperty(time, System.currentTimeMillis());
        if (session != null && !body.has("owner") && query.getOrDefault("populate", NONE).contains("owner")) {
            JsonObject owner = find(users(), "_id", session[0]).deepCopy();
            SECRETS.forEach(owner::remove);
            body.add("owner", owner);
        }
        here.getAsJsonArray().add(body);
        return body;
    }

    private JsonElement put(String path, JsonObject body) {
        JsonObject done = act("PUT", path, body);
        if (done != null) return done;
        JsonObject item = item(path);
        if (item != null) return merge(item, body);
        if (parentOf(path) != null) throw notFound(path);
        JsonElement here = store.get(path);
        JsonObject kept = here != null && here.isJsonObject() ? here.getAsJsonObject() : new JsonObject();
        store.add(path, merge(kept, body));
        JsonObject owner = owner(path);
        return owner != null ? owner : kept;
    }

    private JsonElement delete(String path, JsonObject body) {
        JsonObject done = act("DELETE", path, body);
        if (done != null) return done;
        JsonObject item = item(path);
        if (item != null) {
            parentOf(path).remove(item);
            return item;
        }
        if (parentOf(path) != null) throw notFound(path);
        JsonObject gone = store.has(path) ? null : anywhere(path.substring(path.lastIndexOf('/') + 1));
        if (gone != null) {
            prune(store, gone);
            return gone;
        }
        JsonElement here = store.get(path);
        if (here == null || !here.isJsonArray() || body.size() == 0) store.remove(path);
        else for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            JsonObject match = e.getValue().isJsonPrimitive() ? find(here.getAsJsonArray(), "_id", e.getValue().getAsString()) : null;
            if (match != null) here.getAsJsonArray().remove(match);
        }
        return owner(path);
    }

    /**
     * What a request under an item does to it, answering the item changed, or null where the path
     * names no such action or no such item: a ".../<id>/(won|lost|done)" sets its "status" (see
     * advance), approved/rejected its state (see state), a like counts in its "likes" and
     * "isLiked", a quiz answer sets the question's "userAnswer" and grades it, a chat group's
     * member joins or leaves its "/users" and "members", and a completed invitation is applied to
     * its user.
     */
    private JsonObject act(String method, String path, JsonObject body) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/user/invited/complete/")) {
            JsonObject invite = item("/user/invited/check/" + last);
            JsonObject user = invite == null ? null : find(users(), "email", string(invite, "email"));
            return user == null ? null : merge(user, body);
        }
        if (!ACTIONS.matcher(path).matches()) return null;
        String[] at = path.split("/");
        JsonObject item = owner(path);
        if (item == null) item = anywhere(at[at.length - 2]);
        if (item == null) return null;
        if (STATES.matcher(path).matches()) {
            item.addProperty(last.equals("approved") || last.equals("rejected") ? state(item) : "status", last);
            if (last.equals("done")) advance(item);
        } else if (last.equals("like")) {
            boolean liked = !method.equals("DELETE");
            item.addProperty("likes", (item.has("likes") ? item.get("likes").getAsInt() : 0) + (liked ? 1 : -1));
            item.addProperty("isLiked", liked);
        } else if (path.contains("/answer/")) {
            item.addProperty("userAnswer", last);
            item.addProperty("status", last.equals(string(item, "correctAnswer")) ? "correct" : "incorrect");
        } else if (last.equals("member")) {
            String users = path.replaceAll("member$", "users");
            if (!store.has(users)) store.add(users, new JsonArray());
            JsonArray members = store.getAsJsonArray(users);
            members.remove(find(members, "_id", string(body, "user")));
            JsonObject user = find(users(), "_id", string(body, "user"));
            if (user != null && !method.equals("DELETE")) {
                members.add(user = user.deepCopy());
                SECRETS.forEach(user::remove);
            }
            item.addProperty("members", members.size());
        }
        return item;
    }

    /** The field that holds an item's validation state: a journey task's "taskStatus", else "status". */
    private static String state(JsonObject item) {
        return item.has("taskStatus") ? "taskStatus" : "status";
    }

    /**
     * After a step is done, the first "locked" step of its journey goes "in_progress" and the
     * journey's "progress" becomes the percent of its steps that are done.
     */
    private void advance(JsonObject step) {
        String id = string(step, "journey");
        JsonObject journey = id == null ? null : anywhere(id);
        if (journey == null || !journey.has("steps")) return;
        JsonArray steps = journey.getAsJsonArray("steps");
        JsonObject next = null;
        int done = 0;
        for (JsonElement e : steps) {
            String status = e.isJsonObject() ? string(e.getAsJsonObject(), "status") : null;
            if ("done".equals(status)) done++;
            if ("locked".equals(status) && next == null) next = e.getAsJsonObject();
        }
        if (next != null) next.addProperty("status", "in_progress");
        journey.addProperty("progress", 100f * done / steps.size());
    }

    /**
     * Takes gone out of every array under value, and an object whose array this left empty (a
     * wall card with no events) out of its own array; answers whether value is such an array.
     */
    private static boolean prune(JsonElement value, JsonElement gone) {
        if (value.isJsonObject()) {
            boolean emptied = false;
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) emptied |= prune(e.getValue(), gone) && e.getValue().isJsonArray();
            return emptied;
        }
        if (!value.isJsonArray()) return false;
        JsonArray items = value.getAsJsonArray();
        boolean removed = items.remove(gone);
        for (Iterator<JsonElement> it = items.iterator(); it.hasNext(); ) {
            JsonElement e = it.next();
            if (e.isJsonObject() && prune(e, gone)) {
                it.remove();
                removed = true;
            }
        }
        return removed && items.size() == 0;
    }

    /** The collection that the path without its last segment names, if any. */
    private JsonArray parentOf(String path) {
        int cut = path.lastIndexOf('/');
        JsonElement parent = cut > 0 ? store.get(path.substring(0, cut)) : null;
        return parent != null && parent.isJsonArray() ? parent.getAsJsonArray() : null;
    }

    private JsonObject item(String path) {
        JsonArray parent = parentOf(path);
        return parent == null ? null : find(parent, "_id", path.substring(path.lastIndexOf('/') + 1));
    }

    /** The nearest item that a longer path hangs from, e.g. the lead of /game/lead/{id}/{status}. */
    private JsonObject owner(String path) {
        for (int cut = path.lastIndexOf('/'); cut > 0; cut = path.lastIndexOf('/', cut - 1)) {
            JsonObject item = item(path.substring(0, cut));
            if (item != null) return item;
        }
        return null;
    }

    /** The object whose "_id" is id wherever the store keeps it, nearest the top first. */
    private JsonObject anywhere(String id) {
        List<JsonElement> level = new ArrayList<>();
        store.entrySet().forEach(e -> level.add(e.getValue()));
        while (!level.isEmpty()) {
            List<JsonElement> next = new ArrayList<>();
            for (JsonElement e : level) {
                if (e.isJsonObject() && id.equals(string(e.getAsJsonObject(), "_id"))) return e.getAsJsonObject();
                if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(f -> next.add(f.getValue()));
                if (e.isJsonArray()) e.getAsJsonArray().forEach(next::add);
            }
            level.clear();
            level.addAll(next);
        }
        return null;
    }

    /** The answer with the items of collections it holds as their "_id", where the request asks no populate. */
    private JsonElement references(Map<String, List<String>> query, JsonElement data) {
        if (query.containsKey("populate") || data == null || !data.isJsonObject()) return data;
        JsonObject answer = data.deepCopy().getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : answer.entrySet()) {
            JsonArray values = e.getValue().isJsonArray() ? e.getValue().getAsJsonArray() : null;
            for (int i = 0; values != null && i < values.size(); i++) values.set(i, reference(values.get(i)));
            if (values == null) e.setValue(reference(e.getValue()));
        }
        return answer;
    }

    private JsonElement reference(JsonElement value) {
        String id = value.isJsonObject() ? string(value.getAsJsonObject(), "_id") : null;
        if (id == null) return value;
        for (Map.Entry<String, JsonElement> items : store.entrySet()) {
            if (items.getValue().isJsonArray() && find(items.getValue().getAsJsonArray(), "_id", id) != null) return value.getAsJsonObject().get("_id");
        }
        return value;
    }

    private Fail notFound(String path) {
        return new Fail(404, NOT_FOUND.getOrDefault(path.substring(0, Math.max(path.lastIndexOf('/'), 0)), "ERROR_UNKNOWN"));
    }

    private JsonArray users() {
        JsonElement users = store.get("/user");
        if (users == null) store.add("/user", users = new JsonArray());
        return users.getAsJsonArray();
    }

    private static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement e : items) {
            if (e.isJsonObject() && value != null && value.equals(string(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String string(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static JsonObject merge(JsonObject target, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("_id") && !e.getValue().isJsonNull()) target.add(e.getKey(), e.getValue().deepCopy());
        }
        return target;
    }

    private static boolean matches(JsonElement item, Map<String, List<String>> query) {
        if (!item.isJsonObject()) return true;
        for (String text : query.getOrDefault("search", NONE)) if (!mentions(item, text.toLowerCase())) return false;
        for (Map.Entry<String, List<String>> q : query.entrySet()) {
            JsonElement value = item.getAsJsonObject().get(q.getKey());
            if (value != null && value.isJsonObject()) value = value.getAsJsonObject().get("_id");
            if (NOT_FILTERS.contains(q.getKey()) || value == null || !value.isJsonPrimitive()) continue;
            if (!q.getValue().contains(value.getAsString())) return false;
        }
        return true;
    }

    /** Whether a value the item shows (a string of it or of what it holds, secrets aside) holds text. */
    private static boolean mentions(JsonElement value, String text) {
        if (value.isJsonPrimitive()) return value.getAsString().toLowerCase().contains(text);
        List<JsonElement> inner = new ArrayList<>();
        if (value.isJsonArray()) value.getAsJsonArray().forEach(inner::add);
        if (value.isJsonObject()) value.getAsJsonObject().entrySet().stream().filter(e -> !SECRETS.contains(e.getKey())).forEach(e -> inner.add(e.getValue()));
        return inner.stream().anyMatch(e -> mentions(e, text));
    }

    private static JsonElement shown(JsonElement data) {
        if (data == null) return null;
        JsonElement copy = data.deepCopy();
        List<JsonElement> items = new ArrayList<>();
        if (copy.isJsonArray()) copy.getAsJsonArray().forEach(items::add); else items.add(copy);
        for (JsonElement e : items) if (e.isJsonObject()) SECRETS.forEach(e.getAsJsonObject()::remove);
        return copy;
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return query;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }
}
