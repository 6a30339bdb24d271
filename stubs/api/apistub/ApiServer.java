/*
 * Stand-in for the app's shop API server, which can't be reached here.
 *
 * A small in-memory server written from the app's own calls (contract: shared/API.md). It runs on the
 * JDK's com.sun.net.httpserver with Gson, binds 127.0.0.1 and serves the API under /api/, one placeholder
 * PNG for every GET under /images/ (uploaded profile photos under /images/u/ are served back as sent) and a
 * few bytes for every GET under /videos/. State (users, device tokens, likes, carts, orders, reviews,
 * comments, viewed videos) lives in memory, seeded from seed.json next to this class; reset() reseeds it.
 *
 * Conventions: every reply is HTTP 200 with a JSON object {"status":bool,"message":str[,"data":...]};
 * calls that need a user answer status false when the Authorization token has no user. Stored image and
 * video paths are relative; replies make them absolute from the request's Host header. Missing images are
 * left out of the reply (never ""). Pages hold 10 items; next_page_url is absolute, keeps the other query
 * parameters and is null on the last page.
 *
 * Price rule (one rule everywhere): an item's effective price is price_after when it is non-zero, else
 * price. Cart rows show it as product.price, GET carts total = sum of that price x quantity, GET
 * courses/carts total = sum of course effective prices, and orders are totalled the same way.
 */
package apistub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Predicate;

public final class ApiServer {
    private static final int PER_PAGE = 10;

    /** One account and everything the server remembers for it. */
    private static final class User {
        int id;
        String name, email, password, image;
        final Set<Integer> likedProducts = new LinkedHashSet<>(), likedCourses = new LinkedHashSet<>(), likedPosts = new LinkedHashSet<>();
        final Map<Integer, int[]> cart = new LinkedHashMap<>(); // cart id -> {product id, quantity}
        final Set<Integer> courseCart = new LinkedHashSet<>(), bought = new LinkedHashSet<>(), viewed = new HashSet<>();
    }

    /** Thrown to answer {"status":false,"message":...}. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String message) { super(message, null, false, false); }
    }

    /** One request, already parsed. */
    private static final class Req {
        String method, rawPath, host;
        String[] parts;                 // path segments after /api/
        Map<String, String> query;      // decoded query parameters, in order
        JsonObject body;
        String token;
        User user;
    }

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final byte[] placeholderPng = placeholderPng();
    private final JsonObject seed;

    // catalogue: read-only, from the seed
    private final Map<Integer, JsonObject> departments = new LinkedHashMap<>(), sections = new LinkedHashMap<>(),
            products = new LinkedHashMap<>(), categories = new LinkedHashMap<>(), courses = new LinkedHashMap<>(),
            posts = new LinkedHashMap<>(), videos = new HashMap<>();
    private final Map<Integer, Integer> videoCourse = new HashMap<>();
    private final Map<String, JsonObject> promos = new HashMap<>();

    // mutable state, back to the seed on reset()
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>(); // token -> user id, 0 = guest
    private final List<JsonObject> reviews = new ArrayList<>(), comments = new ArrayList<>(), orders = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextUserId, nextCartId, nextOrderId, nextUpload;

    private ApiServer(HttpServer http) {
        this.http = http;
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not found next to apistub.ApiServer on the classpath");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        index(seed, "departments", departments);
        index(seed, "sections", sections);
        index(seed, "products", products);
        index(seed, "categories", categories);
        index(seed, "courses", courses);
        index(seed, "posts", posts);
        for (JsonObject c : courses.values())
            for (JsonElement v : c.getAsJsonArray("videos")) {
                videos.put(v.getAsJsonObject().get("id").getAsInt(), v.getAsJsonObject());
                videoCourse.put(v.getAsJsonObject().get("id").getAsInt(), c.get("id").getAsInt());
            }
        for (JsonElement p : seed.getAsJsonArray("promo_codes"))
            promos.put(p.getAsJsonObject().get("code").getAsString().toUpperCase(Locale.ROOT), p.getAsJsonObject());
        reset();
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ApiServer server = new ApiServer(http);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:PORT/api/" */
    public String base() { return "http://127.0.0.1:" + port() + "/api/"; }

    public void stop() { http.stop(0); }

    /** Puts users, tokens, likes, carts, orders, reviews, comments, views and uploads back to the seed. */
    public synchronized void reset() {
        users.clear(); tokens.clear(); reviews.clear(); comments.clear(); orders.clear(); uploads.clear();
        nextUserId = nextCartId = nextOrderId = nextUpload = 1;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.name = o.get("name").getAsString();
            u.email = o.get("email").getAsString();
            u.password = o.get("password").getAsString();
            u.image = o.has("image") ? o.get("image").getAsString() : null;
            JsonObject likes = o.getAsJsonObject("likes");
            ints(likes.getAsJsonArray("products"), u.likedProducts);
            ints(likes.getAsJsonArray("courses"), u.likedCourses);
            ints(likes.getAsJsonArray("posts"), u.likedPosts);
            for (JsonElement c : o.getAsJsonArray("cart")) {
                JsonObject row = c.getAsJsonObject();
                int cartId = row.get("id").getAsInt();
                u.cart.put(cartId, new int[]{row.get("product_id").getAsInt(), row.get("quantity").getAsInt()});
                nextCartId = Math.max(nextCartId, cartId + 1);
            }
            ints(o.getAsJsonArray("course_cart"), u.courseCart);
            ints(o.getAsJsonArray("courses"), u.bought);
            ints(o.getAsJsonArray("viewed"), u.viewed);
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (Map.Entry<String, JsonElement> t : seed.getAsJsonObject("tokens").entrySet())
            tokens.put(t.getKey(), t.getValue().getAsInt());
        for (JsonElement e : seed.getAsJsonArray("reviews")) reviews.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("comments")) comments.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            orders.add(e.getAsJsonObject().deepCopy());
            nextOrderId = Math.max(nextOrderId, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.base());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/images/") || path.startsWith("/videos/")) {
                byte[] bytes;
                String type;
                synchronized (this) {
                    String name = path.startsWith("/images/u/") ? path.substring("/images/u/".length()) : null;
                    byte[] upload = name == null ? null : uploads.get(name);
                    if (path.startsWith("/videos/")) { bytes = "stand-in video bytes\n".getBytes(StandardCharsets.US_ASCII); type = "video/mp4"; }
                    else if (upload != null) { bytes = upload; type = upload.length > 1 && (upload[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg"; }
                    else { bytes = placeholderPng; type = "image/png"; }
                }
                send(ex, HttpURLConnection.HTTP_OK, type, ex.getRequestMethod().equals("HEAD") ? null : bytes, bytes.length);
                return;
            }
            JsonObject reply;
            try {
                Req r = parse(ex);
                synchronized (this) {
                    r.user = userOf(r.token);
                    reply = route(r);
                }
            } catch (Fail f) {
                reply = fail(f.getMessage());
            } catch (RuntimeException e) {
                reply = fail("Server error: " + e);
            }
            byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", out, out.length);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes, int length) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes == null ? -1 : length);
        if (bytes != null) ex.getResponseBody().write(bytes);
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.rawPath = ex.getRequestURI().getRawPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null || host.isBlank() ? "127.0.0.1:" + port() : host.trim();
        r.query = new LinkedHashMap<>();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                r.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        if (!r.rawPath.startsWith("/api/")) throw new Fail("Unknown path " + r.rawPath + " (the API lives under /api/)");
        r.parts = Arrays.stream(r.rawPath.substring(5).split("/")).filter(s -> !s.isEmpty()).map(ApiServer::decode).toArray(String[]::new);
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        r.body = new JsonObject();
        if (!text.isBlank()) {
            JsonElement e;
            try { e = JsonParser.parseString(text); } catch (JsonParseException bad) { throw new Fail("The request body is not valid JSON"); }
            if (!e.isJsonObject()) throw new Fail("The request body must be a JSON object");
            r.body = e.getAsJsonObject();
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        r.token = auth == null ? "" : auth.trim().replaceFirst("^(?i)bearer\\s+", "");
        return r;
    }

    private User userOf(String token) {
        Integer id = token.isEmpty() ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    // ---------------------------------------------------------------- routing

    private JsonObject route(Req r) {
        String[] p = r.parts;
        if (p.length == 0 || p.length > 2) throw new Fail("Unknown endpoint " + r.method + " " + r.rawPath);
        Integer id = p.length == 2 && p[1].matches("\\d{1,9}") ? Integer.valueOf(p[1]) : null;
        String key = r.method + " " + p[0] + (p.length == 2 ? "/" + (id != null ? "{id}" : p[1]) : "");
        switch (key) {
            case "POST token": return token();
            case "GET setting": return ok("", obj("setting", seed.getAsJsonObject("setting").deepCopy()));
            case "POST login": return login(r);
            case "POST register": return register(r);
            case "POST logout": return logout(r);
            case "POST users": return updateUser(r);
            case "PUT users/{id}": return changePassword(r);
            case "GET banners": return banners(r);
            case "GET departments": return ok("", obj("departments", names(departments)));
            case "GET categories": return ok("", obj("categories", names(categories)));
            case "GET products": return productLists(r);
            case "POST products": return addReview(r);
            case "GET products/section": return sectionList(r);
            case "GET products/{id}": return productDetail(r, id);
            case "PUT products/{id}": return toggleLike(r, products, need(r).likedProducts, id, "Product");
            case "DELETE products/{id}": return removeProductFromCart(r, id);
            case "GET carts": return cart(r);
            case "POST carts": return addToCart(r);
            case "PUT carts/{id}": return changeQuantity(r, id);
            case "DELETE carts/{id}": return removeCartRow(r, id);
            case "POST promoCode": return promoCode(r);
            case "GET orders": return myCourses(r);
            case "POST orders": return placeOrder(r);
            case "GET courses": return courseList(r);
            case "POST courses": return toggleCourseCart(r);
            case "GET courses/carts": return courseCart(r);
            case "GET courses/{id}": return courseDetail(r, id);
            case "PUT courses/{id}": return toggleLike(r, courses, need(r).likedCourses, id, "Course");
            case "GET video/{id}": return watchVideo(r, id);
            case "GET plogs": return postList(r);
            case "POST plogs": return addComment(r);
            case "GET plogs/{id}": return postDetail(r, id);
            case "PUT plogs/{id}": return toggleLike(r, posts, need(r).likedPosts, id, "Post");
            case "POST search": case "GET search": return search(r);
            case "GET favorites/{id}": return favorites(r, id);
            default: throw new Fail("Unknown endpoint " + r.method + " " + r.rawPath);
        }
    }

    // ---------------------------------------------------------------- account

    private JsonObject token() {
        String t = newToken();
        tokens.put(t, 0);
        return ok("", obj("api_token", t));
    }

    private JsonObject login(Req r) {
        String email = str(r.body, "email"), password = str(r.body, "password");
        if (blank(email) || blank(password)) throw new Fail("Enter your e-mail and password");
        User u = byEmail(email);
        if (u == null || !u.password.equals(password)) throw new Fail("Wrong e-mail or password");
        bind(r, u);
        return ok("Welcome back, " + u.name, obj("user", userJson(r, u)));
    }

    private JsonObject register(Req r) {
        String name = str(r.body, "name"), email = str(r.body, "email"), password = str(r.body, "password");
        if (blank(name) || blank(email) || blank(password)) throw new Fail("Name, e-mail and password are required");
        if (!email.contains("@")) throw new Fail("Enter a valid e-mail address");
        if (byEmail(email) != null) throw new Fail("This e-mail is already registered");
        String image = blank(str(r.body, "image")) ? null : upload(str(r.body, "image"));
        if (blank(r.token)) throw new Fail("No device token; call token first");
        User u = new User();
        u.id = nextUserId++;
        u.name = name.trim();
        u.email = email.trim();
        u.password = password;
        u.image = image;
        users.put(u.id, u);
        bind(r, u);
        return ok("Your account has been created", userJson(r, u));
    }

    private void bind(Req r, User u) {
        if (blank(r.token)) throw new Fail("No device token; call token first");
        tokens.put(r.token, u.id); // an unknown but non-empty token is accepted and bound as well
    }

    private JsonObject logout(Req r) {
        User u = need(r);
        tokens.remove(r.token);
        String sent = str(r.body, "api_token");
        if (!blank(sent) && Objects.equals(tokens.get(sent), u.id)) tokens.remove(sent);
        String fresh = newToken();
        tokens.put(fresh, 0);
        return ok("You have logged out", obj("api_token", fresh));
    }

    private JsonObject updateUser(Req r) {
        User u = need(r);
        String name = str(r.body, "name"), email = str(r.body, "email"), image = str(r.body, "image");
        if (name != null && name.isBlank()) throw new Fail("Name can't be empty");
        if (email != null) {
            if (!email.contains("@")) throw new Fail("Enter a valid e-mail address");
            User other = byEmail(email);
            if (other != null && other != u) throw new Fail("This e-mail is already registered");
        }
        String stored = blank(image) ? null : upload(image);
        if (name != null) u.name = name.trim();
        if (email != null) u.email = email.trim();
        if (stored != null) u.image = stored;
        return ok("Your profile has been updated", obj("user", userJson(r, u)));
    }

    private JsonObject changePassword(Req r) {
        User u = need(r);
        String password = str(r.body, "password"), old = str(r.body, "old_password");
        if (blank(password)) throw new Fail("Enter a new password");
        if (old == null || !old.equals(u.password)) throw new Fail("The old password is wrong");
        u.password = password;
        return ok("Your password has been changed", null);
    }

    // ---------------------------------------------------------------- shop

    private JsonObject banners(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject(), o = new JsonObject();
            img(o, "image", url(r, str(b, "image")));
            o.addProperty("link", str(b, "link"));
            a.add(o);
        }
        return ok("", obj("banners", a));
    }

    private JsonObject productLists(Req r) {
        if (r.query.containsKey("department_id")) {
            int dep = qint(r, "department_id", 0);
            if (dep != 0 && !departments.containsKey(dep)) throw new Fail("Department not found");
            return ok("", obj("products", page(r, productItems(r, p -> dep == 0 || p.get("department_id").getAsInt() == dep), Map.of())));
        }
        if (r.query.containsKey("all") || r.query.containsKey("page"))
            return ok("", obj("products", page(r, productItems(r, p -> true), Map.of())));
        JsonArray out = new JsonArray();
        for (JsonObject s : sections.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.get("id").getAsInt());
            o.addProperty("name", str(s, "name"));
            JsonArray items = new JsonArray();
            for (JsonElement pid : s.getAsJsonArray("products")) items.add(productItem(r, products.get(pid.getAsInt())));
            o.add("products", items);
            out.add(o);
        }
        return ok("", obj("sections", out));
    }

    private JsonObject sectionList(Req r) {
        JsonObject s = sections.get(qint(r, "section", -1));
        if (s == null) throw new Fail("Section not found");
        List<JsonElement> items = new ArrayList<>();
        for (JsonElement pid : s.getAsJsonArray("products")) items.add(productItem(r, products.get(pid.getAsInt())));
        return ok("", obj("products", page(r, items, Map.of())));
    }

    private JsonObject productDetail(Req r, int id) {
        JsonObject p = find(products, id, "Product"), o = productItem(r, p);
        o.addProperty("description", str(p, "description"));
        o.add("images", urls(r, p.getAsJsonArray("images")));
        JsonArray rs = new JsonArray();
        for (JsonObject rv : reviews)
            if (rv.get("product_id").getAsInt() == id) {
                JsonObject x = new JsonObject();
                x.add("user", author(r, rv));
                x.addProperty("comment", str(rv, "comment"));
                x.addProperty("rate", rv.get("rate").getAsDouble());
                x.addProperty("date", rv.get("date").getAsInt());
                rs.add(x);
            }
        o.add("reviews", rs);
        return ok("", obj("product", o));
    }

    private JsonObject addReview(Req r) {
        User u = need(r);
        int id = bint(r.body, "id", -1);
        find(products, id, "Product");
        double rate = bdouble(r.body, "rate", -1);
        if (rate < 0 || rate > 5) throw new Fail("Choose a rating from 0 to 5");
        String comment = str(r.body, "comment");
        JsonObject rv = new JsonObject();
        rv.addProperty("product_id", id);
        rv.addProperty("user_id", u.id);
        rv.addProperty("comment", comment == null ? "" : comment.trim());
        rv.addProperty("rate", rate);
        rv.addProperty("date", now());
        reviews.add(rv);
        return ok("Thank you for your review", null);
    }

    private JsonObject toggleLike(Req r, Map<Integer, JsonObject> items, Set<Integer> likes, int id, String what) {
        find(items, id, what);
        boolean liked = likes.add(id) || !likes.remove(id);
        return ok(liked ? what + " added to your favourites" : what + " removed from your favourites", obj("is_like", liked));
    }

    // ---------------------------------------------------------------- product cart

    private JsonObject cart(Req r) {
        User u = need(r);
        List<JsonElement> rows = new ArrayList<>();
        int total = 0;
        for (Map.Entry<Integer, int[]> e : u.cart.entrySet()) {
            JsonObject p = products.get(e.getValue()[0]), product = new JsonObject(), row = new JsonObject();
            product.addProperty("id", p.get("id").getAsInt());
            product.addProperty("name", str(p, "name"));
            product.addProperty("price", price(p));
            img(product, "image", url(r, firstImage(p)));
            row.addProperty("id", e.getKey());
            row.addProperty("quantity", e.getValue()[1]);
            row.add("product", product);
            rows.add(row);
            total += price(p) * e.getValue()[1];
        }
        JsonObject data = obj("total", total);
        data.add("carts", page(r, rows, Map.of()));
        return ok("", data);
    }

    private JsonObject addToCart(Req r) {
        User u = need(r);
        int id = bint(r.body, "id", -1);
        JsonObject p = find(products, id, "Product");
        int quantity = bint(r.body, "quantity", 1);
        if (quantity < 1) throw new Fail("Quantity must be at least 1");
        Map.Entry<Integer, int[]> row = cartRow(u, id);
        if (row != null) row.getValue()[1] += quantity;
        else u.cart.put(nextCartId++, new int[]{id, quantity});
        return ok(str(p, "name") + " added to your cart", null);
    }

    private JsonObject changeQuantity(Req r, int cartId) {
        User u = need(r);
        int[] row = u.cart.get(cartId);
        if (row == null) throw new Fail("This item is not in your cart");
        int op = bint(r.body, "operation", 0);
        if (op != 1 && op != 2) throw new Fail("operation must be 1 (+1) or 2 (-1)");
        row[1] += op == 1 ? 1 : -1;
        if (row[1] < 1) { u.cart.remove(cartId); return ok("Removed from your cart", obj("quantity", 0)); }
        return ok("Quantity updated", obj("quantity", row[1]));
    }

    private JsonObject removeCartRow(Req r, int cartId) {
        if (need(r).cart.remove(cartId) == null) throw new Fail("This item is not in your cart");
        return ok("Removed from your cart", null);
    }

    private JsonObject removeProductFromCart(Req r, int productId) {
        User u = need(r);
        find(products, productId, "Product");
        Map.Entry<Integer, int[]> row = cartRow(u, productId);
        if (row == null) throw new Fail("This product is not in your cart");
        u.cart.remove(row.getKey());
        return ok("Removed from your cart", null);
    }

    private static Map.Entry<Integer, int[]> cartRow(User u, int productId) {
        for (Map.Entry<Integer, int[]> e : u.cart.entrySet()) if (e.getValue()[0] == productId) return e;
        return null;
    }

    // ---------------------------------------------------------------- promo codes and orders

    private JsonObject promoCode(Req r) {
        need(r);
        return ok("The code has been applied", obj("discount", promo(str(r.body, "code"), bint(r.body, "type", 0))));
    }

    private int promo(String code, int type) {
        if (type != 1 && type != 2) throw new Fail("type must be 1 (shop cart) or 2 (course cart)");
        JsonObject p = blank(code) ? null : promos.get(code.trim().toUpperCase(Locale.ROOT));
        if (p == null) throw new Fail("This promo code is not valid");
        if (p.get("type").getAsInt() != type) throw new Fail("This promo code is not valid for this cart");
        return p.get("discount").getAsInt();
    }

    private JsonObject placeOrder(Req r) {
        User u = need(r);
        int type = bint(r.body, "type", 0);
        if (type != 1 && type != 2) throw new Fail("type must be 1 (shop cart) or 2 (course cart)");
        String code = str(r.body, "code");
        int discount = blank(code) ? 0 : promo(code, type), total = 0;
        JsonObject order = new JsonObject();
        JsonArray items = new JsonArray();
        if (type == 1) {
            String address = str(r.body, "address"), phone = str(r.body, "phone");
            if (blank(address) || blank(phone)) throw new Fail("Address and phone are required");
            int payment = bint(r.body, "payment", 1);
            if (payment != 1 && payment != 2) throw new Fail("payment must be 1 or 2");
            if (u.cart.isEmpty()) throw new Fail("Your cart is empty");
            for (int[] row : u.cart.values()) {
                int price = price(products.get(row[0]));
                JsonObject item = obj("product_id", row[0]);
                item.addProperty("quantity", row[1]);
                item.addProperty("price", price);
                items.add(item);
                total += price * row[1];
            }
            order.addProperty("address", address.trim());
            order.addProperty("phone", phone.trim());
            order.addProperty("payment", payment);
            u.cart.clear();
        } else {
            if (u.courseCart.isEmpty()) throw new Fail("Your course cart is empty");
            for (int cid : u.courseCart) {
                int price = price(courses.get(cid));
                JsonObject item = obj("course_id", cid);
                item.addProperty("price", price);
                items.add(item);
                total += price;
            }
            u.bought.addAll(u.courseCart);
            u.courseCart.clear();
        }
        order.addProperty("id", nextOrderId++);
        order.addProperty("user_id", u.id);
        order.addProperty("type", type);
        order.add("items", items);
        order.addProperty("total", total);
        order.addProperty("discount", discount);
        order.addProperty("paid", Math.max(0, total - discount));
        order.addProperty("code", blank(code) ? null : code.trim());
        order.addProperty("date", now());
        orders.add(order);
        JsonObject summary = new JsonObject();
        for (String k : new String[]{"id", "type", "total", "discount", "paid"}) summary.add(k, order.get(k));
        return ok("Your order has been placed", obj("order", summary));
    }

    private JsonObject myCourses(Req r) {
        User u = need(r);
        JsonArray a = new JsonArray();
        for (int cid : u.bought) a.add(courseItem(r, courses.get(cid)));
        return ok("", obj("courses", a));
    }

    // ---------------------------------------------------------------- education

    private JsonObject courseList(Req r) {
        int cat = qint(r, "category_id", 0);
        if (cat != 0 && !categories.containsKey(cat)) throw new Fail("Category not found");
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject c : courses.values())
            if (cat == 0 || c.get("category_id").getAsInt() == cat) items.add(courseItem(r, c));
        return ok("", obj("courses", page(r, items, Map.of())));
    }

    private JsonObject toggleCourseCart(Req r) {
        User u = need(r);
        int id = bint(r.body, "id", -1);
        JsonObject c = find(courses, id, "Course");
        if (u.bought.contains(id)) throw new Fail("You already own this course");
        boolean added = u.courseCart.add(id) || !u.courseCart.remove(id);
        return ok(str(c, "title") + (added ? " added to your cart" : " removed from your cart"), obj("has_cart", added));
    }

    private JsonObject courseCart(Req r) {
        User u = need(r);
        JsonArray a = new JsonArray();
        int total = 0;
        for (int cid : u.courseCart) {
            JsonObject c = courses.get(cid), o = obj("id", cid);
            o.addProperty("title", str(c, "title"));
            o.addProperty("price", price(c));
            img(o, "image", url(r, str(c, "image")));
            a.add(o);
            total += price(c);
        }
        JsonObject data = obj("total", total);
        data.add("carts", a);
        return ok("", data);
    }

    private JsonObject courseDetail(Req r, int id) {
        JsonObject c = find(courses, id, "Course"), o = courseItem(r, c);
        o.addProperty("description", str(c, "description"));
        o.addProperty("video", url(r, str(c, "video")));
        JsonArray vs = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject(), x = obj("id", v.get("id").getAsInt());
            x.addProperty("title", str(v, "title"));
            x.addProperty("duration", str(v, "duration"));
            x.addProperty("video", url(r, str(v, "video")));
            img(x, "image", url(r, str(v, "image")));
            x.addProperty("is_view", r.user != null && r.user.viewed.contains(v.get("id").getAsInt()));
            vs.add(x);
        }
        o.add("videos", vs);
        return ok("", obj("course", o));
    }

    private JsonObject watchVideo(Req r, int id) {
        User u = need(r);
        JsonObject v = find(videos, id, "Video");
        int cid = videoCourse.get(id);
        boolean first = courses.get(cid).getAsJsonArray("videos").get(0).getAsJsonObject().get("id").getAsInt() == id;
        if (!first && !u.bought.contains(cid)) throw new Fail("Buy the course to watch this video");
        u.viewed.add(id);
        JsonObject data = obj("video", url(r, str(v, "video")));
        data.addProperty("is_view", true);
        return ok("", data);
    }

    // ---------------------------------------------------------------- blog

    private List<JsonObject> postsNewestFirst() {
        List<JsonObject> list = new ArrayList<>(posts.values());
        list.sort(Comparator.comparingInt((JsonObject p) -> p.get("date").getAsInt()).reversed());
        return list;
    }

    private JsonObject postList(Req r) {
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject p : postsNewestFirst()) items.add(postItem(r, p));
        return ok("", obj("plogs", page(r, items, Map.of())));
    }

    private JsonObject postDetail(Req r, int id) {
        JsonObject p = find(posts, id, "Post"), o = postItem(r, p);
        o.addProperty("description", str(p, "description"));
        o.addProperty("is_like", r.user != null && r.user.likedPosts.contains(id));
        o.add("images", urls(r, p.getAsJsonArray("images")));
        JsonArray cs = new JsonArray();
        for (JsonObject c : comments)
            if (c.get("post_id").getAsInt() == id) {
                JsonObject x = obj("comment", str(c, "comment"));
                x.add("user", author(r, c));
                x.addProperty("date", c.get("date").getAsInt());
                cs.add(x);
            }
        o.add("comments", cs);
        return ok("", obj("plog", o));
    }

    private JsonObject addComment(Req r) {
        User u = need(r);
        int id = bint(r.body, "id", -1);
        find(posts, id, "Post");
        String comment = str(r.body, "comment");
        if (blank(comment)) throw new Fail("Write a comment first");
        JsonObject c = obj("post_id", id);
        c.addProperty("user_id", u.id);
        c.addProperty("comment", comment.trim());
        c.addProperty("date", now());
        comments.add(c);
        return ok("Your comment has been added", null);
    }

    // ---------------------------------------------------------------- search and favourites

    private JsonObject search(Req r) {
        boolean get = r.method.equals("GET");
        int type = get ? qint(r, "type", 3) : bint(r.body, "type", 3);
        String text = get ? r.query.get("text") : str(r.body, "text");
        if (blank(text)) throw new Fail("Type something to search for");
        String needle = text.trim().toLowerCase(Locale.ROOT);
        Predicate<String> match = s -> s.toLowerCase(Locale.ROOT).contains(needle);
        List<JsonElement> items = new ArrayList<>();
        if (type == 1) items = productItems(r, p -> match.test(str(p, "name")));
        else if (type == 2) { for (JsonObject c : courses.values()) if (match.test(str(c, "title"))) items.add(courseItem(r, c)); }
        else for (JsonObject p : postsNewestFirst()) if (match.test(str(p, "title"))) items.add(postItem(r, p));
        Map<String, String> keep = new LinkedHashMap<>();
        keep.put("type", String.valueOf(type == 1 || type == 2 ? type : 3));
        keep.put("text", text);
        JsonObject page = page(r, items, keep);
        // next pages (GET) of a product search are read as {"data":{"products":Page}}; everything else as {"data":Page}
        return ok("", get && type == 1 ? obj("products", page) : page);
    }

    private JsonObject favorites(Req r, int type) {
        User u = need(r);
        JsonArray a = new JsonArray();
        switch (type) {
            case 1: for (int id : u.likedProducts) a.add(productItem(r, products.get(id))); break;
            case 2: for (int id : u.likedCourses) a.add(courseItem(r, courses.get(id))); break;
            case 3: for (int id : u.likedPosts) a.add(postItem(r, posts.get(id))); break;
            default: throw new Fail("Favourites type must be 1, 2 or 3");
        }
        return ok("", obj("favorites", a));
    }

    // ---------------------------------------------------------------- item shapes

    private List<JsonElement> productItems(Req r, Predicate<JsonObject> filter) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject p : products.values()) if (filter.test(p)) out.add(productItem(r, p));
        return out;
    }

    private JsonObject productItem(Req r, JsonObject p) {
        int id = p.get("id").getAsInt();
        JsonObject o = obj("id", id);
        o.addProperty("name", str(p, "name"));
        o.addProperty("rate", rate(id));
        o.addProperty("price", p.get("price").getAsInt());
        o.addProperty("price_after", p.get("price_after").getAsInt());
        img(o, "image", url(r, firstImage(p)));
        o.addProperty("is_like", r.user != null && r.user.likedProducts.contains(id));
        o.addProperty("has_cart", r.user != null && cartRow(r.user, id) != null);
        return o;
    }

    private JsonObject courseItem(Req r, JsonObject c) {
        int id = c.get("id").getAsInt();
        JsonObject o = obj("id", id);
        o.addProperty("title", str(c, "title"));
        o.addProperty("category", str(categories.get(c.get("category_id").getAsInt()), "name"));
        o.addProperty("duration", str(c, "duration"));
        o.addProperty("price", c.get("price").getAsInt());
        o.addProperty("price_after", c.get("price_after").getAsInt());
        img(o, "image", url(r, str(c, "image")));
        o.addProperty("is_buy", r.user != null && r.user.bought.contains(id));
        o.addProperty("is_like", r.user != null && r.user.likedCourses.contains(id));
        o.addProperty("has_cart", r.user != null && r.user.courseCart.contains(id));
        return o;
    }

    private JsonObject postItem(Req r, JsonObject p) {
        JsonObject o = obj("id", p.get("id").getAsInt());
        o.addProperty("title", str(p, "title"));
        o.addProperty("date", p.get("date").getAsInt());
        img(o, "image", url(r, firstImage(p)));
        return o;
    }

    private JsonObject userJson(Req r, User u) {
        JsonObject o = obj("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        img(o, "image", url(r, u.image));
        return o;
    }

    /** {"name","image"} of the author of a review or comment. */
    private JsonObject author(Req r, JsonObject entry) {
        User u = users.get(entry.get("user_id").getAsInt());
        JsonObject o = obj("name", u == null ? "Former user" : u.name);
        if (u != null) img(o, "image", url(r, u.image));
        return o;
    }

    /** Average review rate, one decimal; 0 without reviews. */
    private double rate(int productId) {
        double sum = 0;
        int n = 0;
        for (JsonObject rv : reviews) if (rv.get("product_id").getAsInt() == productId) { sum += rv.get("rate").getAsDouble(); n++; }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    /** Effective price: price_after when non-zero, else price. */
    private static int price(JsonObject item) {
        int after = item.get("price_after").getAsInt();
        return after != 0 ? after : item.get("price").getAsInt();
    }

    private static String firstImage(JsonObject item) {
        JsonArray a = item.getAsJsonArray("images");
        return a == null || a.size() == 0 ? null : a.get(0).getAsString();
    }

    // ---------------------------------------------------------------- pages and URLs

    /** {"data":[page items],"next_page_url":absolute URL or null,"current_page","total"}. */
    private JsonObject page(Req r, List<JsonElement> items, Map<String, String> extraQuery) {
        int page = Math.max(1, qint(r, "page", 1)), from = (page - 1) * PER_PAGE, to = Math.min(items.size(), from + PER_PAGE);
        JsonArray data = new JsonArray();
        for (int i = from; i < to; i++) data.add(items.get(i));
        String next = null;
        if (to < items.size()) {
            Map<String, String> q = new LinkedHashMap<>(r.query);
            extraQuery.forEach(q::putIfAbsent);
            q.remove("page");
            q.put("page", String.valueOf(page + 1));
            StringJoiner qs = new StringJoiner("&");
            q.forEach((k, v) -> qs.add(encode(k) + "=" + encode(v)));
            next = "http://" + r.host + r.rawPath + "?" + qs;
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("next_page_url", next);
        o.addProperty("current_page", page);
        o.addProperty("total", items.size());
        return o;
    }

    /** Absolute URL on this server for a stored relative path; null stays null. */
    private static String url(Req r, String path) {
        if (path == null) return null;
        return path.startsWith("http://") || path.startsWith("https://") ? path : "http://" + r.host + "/" + path;
    }

    private static JsonArray urls(Req r, JsonArray paths) {
        JsonArray a = new JsonArray();
        for (JsonElement e : paths) a.add(url(r, e.getAsString()));
        return a;
    }

    /** Stores a Base64 image (line breaks and a data: prefix allowed) and returns its relative path. */
    private String upload(String base64) {
        String b = base64.trim();
        if (b.startsWith("data:") && b.contains(",")) b = b.substring(b.indexOf(',') + 1);
        byte[] bytes;
        try { bytes = Base64.getMimeDecoder().decode(b); } catch (IllegalArgumentException e) { throw new Fail("The image is not valid Base64"); }
        if (bytes.length == 0) throw new Fail("The image is empty");
        String name = (nextUpload++) + ((bytes[0] & 0xff) == 0x89 ? ".png" : ".jpg");
        uploads.put(name, bytes);
        return "images/u/" + name;
    }

    // ---------------------------------------------------------------- small helpers

    private User need(Req r) {
        if (r.user == null) throw new Fail("Please log in first");
        return r.user;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private static <T> T find(Map<Integer, T> map, Integer id, String what) {
        T t = id == null ? null : map.get(id);
        if (t == null) throw new Fail(what + " not found");
        return t;
    }

    private String newToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else o.addProperty(key, (String) value);
        return o;
    }

    private static void img(JsonObject o, String key, String url) {
        if (url != null) o.addProperty(key, url); // a missing image is left out, never ""
    }

    private static JsonArray names(Map<Integer, JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject i : items.values()) {
            JsonObject o = obj("id", i.get("id").getAsInt());
            o.addProperty("name", str(i, "name"));
            a.add(o);
        }
        return a;
    }

    private static void index(JsonObject seed, String key, Map<Integer, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) into.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
    }

    private static void ints(JsonArray a, Collection<Integer> into) {
        if (a != null) for (JsonElement e : a) into.add(e.getAsInt());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static int bint(JsonObject o, String key, int def) {
        String s = str(o, key);
        try { return s == null ? def : (int) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    private static double bdouble(JsonObject o, String key, double def) {
        String s = str(o, key);
        try { return s == null ? def : Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    private static int qint(Req r, String key, int def) {
        String s = r.query.get(key);
        try { return s == null ? def : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static int now() { return (int) (System.currentTimeMillis() / 1000); }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String encode(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    /** A 64x64 grey PNG with a lighter diagonal, built once. */
    private static byte[] placeholderPng() {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++) img.setRGB(x, y, Math.abs(x - y) < 3 || Math.abs(x + y - 63) < 3 ? 0xE0E0E0 : 0x9E9E9E);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }
}
