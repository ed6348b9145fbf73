/*
 * Stand-in for the shop's web API, which can't be had here. A small HTTP server on a loopback
 * port answers every LinkManager URL that the app calls, from the catalogue in
 * shop-catalogue.json and from the customers, carts, wish lists, addresses and orders it keeps in
 * memory. The app reaches it unchanged through the JVM's proxy setting (useAsProxy), so it reads
 * the route from the query of the absolute URL it is sent. Image URLs are answered with small
 * solid-colour PNGs.
 */
package stub.shop;

import com.eltarix.utility.ContentDownloader;
import com.eltarix.utility.CountryList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {

    private static final String ROUTE_PREFIX = "feed/web_api/";
    private static final Pattern IMAGE_PATH = Pattern.compile("/image/(\\d+)/(\\w+)\\.png");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /** Image kinds of a product; the last five are the face-shape covers, in the app's order. */
    private static final String[] IMAGE_KINDS = {"thumb", "image", "pattern", "round", "oval", "long", "heart", "square"};
    private static final int MALAYSIA = 129;
    private static final double FREE_SHIPPING_FROM = 300;

    private final HttpServer server;
    private final JSONObject catalogue;
    private final Map<Integer, JSONObject> products = new LinkedHashMap<>();
    private final Map<Integer, Integer> stock = new HashMap<>();
    private final Map<String, JSONObject> customers = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private int lastOrderId = 1000;

    /** What the shop keeps for one session cookie. */
    private static class Session {
        String customer;
        final Map<Integer, Integer> cart = new LinkedHashMap<>();
        JSONObject address;
        String shippingMethod;
        String paymentMethod;
        Order order;
    }

    private static class Order {
        final int id;
        final String paymentMethod;
        Order(int id, String paymentMethod) {
            this.id = id;
            this.paymentMethod = paymentMethod;
        }
    }

    public ShopServer() throws IOException, JSONException {
        try (InputStream in = ShopServer.class.getResourceAsStream("/shop-catalogue.json")) {
            catalogue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        JSONArray list = catalogue.getJSONArray("products");
        for (int i = 0; i < list.length(); i++) {
            JSONObject product = list.getJSONObject(i);
            products.put(product.getInt("id"), product);
            stock.put(product.getInt("id"), product.getInt("stock"));
        }
        JSONArray seeded = catalogue.getJSONArray("customers");
        for (int i = 0; i < seeded.length(); i++) {
            customers.put(seeded.getJSONObject(i).getString("email"), seeded.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points the JVM's HTTP proxy setting at this server, so the app's URLs reach it. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        try {
            Matcher image = IMAGE_PATH.matcher(uri.getPath() == null ? "" : uri.getPath());
            if (image.matches() && products.containsKey(Integer.parseInt(image.group(1)))) {
                send(exchange, 200, "image/png", png(Integer.parseInt(image.group(1)), image.group(2)));
                return;
            }
            Map<String, String> query = form(uri.getRawQuery());
            String route = query.getOrDefault("route", "");
            Map<String, String> params = "POST".equals(exchange.getRequestMethod())
                    ? form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    : new HashMap<String, String>();
            String base = uri.getScheme() != null ? uri.getScheme() + "://" + uri.getAuthority()
                    : "http://" + exchange.getRequestHeaders().getFirst("Host");
            String answer = route.startsWith(ROUTE_PREFIX)
                    ? answer(route.substring(ROUTE_PREFIX.length()), exchange.getRequestMethod(),
                            cookie(exchange), params, base)
                    : null;
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String name, String method, String cookie, Map<String, String> p, String base)
            throws JSONException {
        boolean post = "POST".equals(method);
        if (name.equals("is_logged")) {
            // An unknown cookie gets a session of its own.
            String id = sessions.containsKey(cookie) ? cookie : UUID.randomUUID().toString();
            Session session = session(id);
            return new JSONObject().put("session", id).put("status", session.customer != null ? 1 : 0).toString();
        }
        Session s = session(cookie);
        switch (name) {
            case "products": {
                JSONArray list = new JSONArray();
                for (JSONObject product : products.values()) {
                    if (post && !matches(product, p)) continue;
                    list.put(product(product, s, base));
                }
                return list.toString();
            }
            case "categories":
                return catalogue.getJSONArray("categories").toString();
            case "brands":
                return catalogue.getJSONArray("brands").toString();
            case "login": {
                JSONObject customer = customers.get(p.getOrDefault("email", ""));
                if (customer == null || !customer.getString("password").equals(p.get("password"))) {
                    return status(false).put("session", cookie).toString();
                }
                s.customer = customer.getString("email");
                return status(true).put("session", cookie).put("profile", new JSONObject()
                        .put("email", customer.getString("email"))
                        .put("firstname", customer.getString("firstname"))
                        .put("lastname", customer.getString("lastname"))
                        .put("telephone", customer.getString("telephone"))).toString();
            }
            case "register": {
                String email = p.getOrDefault("email", "");
                if (!EMAIL.matcher(email).matches()) {
                    return status(false).put("error_email", "E-mail address is not valid").toString();
                }
                if (customers.containsKey(email)) {
                    return status(false).put("error_exists", "E-mail address is already registered").toString();
                }
                String password = p.getOrDefault("password", "");
                if (blank(p.get("firstname")) || blank(p.get("lastname")) || password.length() < 6
                        || !password.equals(p.get("confirm"))) {
                    return status(false).put("error_form", "Please check the form").toString();
                }
                customers.put(email, new JSONObject().put("email", email).put("password", password)
                        .put("firstname", p.get("firstname")).put("lastname", p.get("lastname")).put("telephone", ""));
                s.customer = email;
                return status(true).put("session", cookie).toString();
            }
            case "forgot_password":
                return status(customers.containsKey(p.getOrDefault("email", ""))).toString();
            case "cart_items":
                return status(true).put("quantity", s.cart.size()).put("total", items(s)).toString();
            case "add_cart": {
                int id = number(p.get("product_id"));
                int quantity = Math.max(1, number(p.get("quantity")));
                boolean added = products.containsKey(id) && s.cart.getOrDefault(id, 0) + quantity <= stock.get(id);
                if (added) s.cart.merge(id, quantity, Integer::sum);
                return status(added).put("total", items(s)).toString();
            }
            case "remove_cart":
                return status(s.cart.remove(number(p.get("product_id"))) != null).put("total", items(s)).toString();
            case "update_cart": {
                boolean ok = true;
                for (Map.Entry<String, String> entry : p.entrySet()) {
                    Matcher m = Pattern.compile("quantity\\[(\\d+)\\]").matcher(entry.getKey());
                    if (!m.matches()) continue;
                    int id = Integer.parseInt(m.group(1));
                    int quantity = number(entry.getValue());
                    if (!s.cart.containsKey(id) || quantity > stock.get(id)) {
                        ok = false;
                    } else if (quantity <= 0) {
                        s.cart.remove(id);
                    } else {
                        s.cart.put(id, quantity);
                    }
                }
                return status(ok).toString();
            }
            case "shopping_cart": {
                JSONArray list = new JSONArray();
                for (Map.Entry<Integer, Integer> line : s.cart.entrySet()) {
                    JSONObject product = products.get(line.getKey());
                    int left = stock.get(line.getKey());
                    list.put(new JSONObject().put("id", line.getKey()).put("name", product.getString("name"))
                            .put("price", money(product.getDouble("price"))).put("quantity", line.getValue())
                            .put("maxQuantity", left).put("stock", line.getValue() <= left)
                            .put("thumb", image(base, line.getKey(), "thumb"))
                            .put("image", image(base, line.getKey(), "image"))
                            .put("total", money(product.getDouble("price") * line.getValue())));
                }
                return new JSONObject().put("products", list).toString();
            }
            case "wishlist": {
                JSONArray list = new JSONArray();
                for (int id : wishes(s)) {
                    JSONObject product = products.get(id);
                    list.put(new JSONObject().put("product_id", id).put("name", product.getString("name"))
                            .put("price", money(product.getDouble("price"))).put("stock", stock.get(id)));
                }
                return list.toString();
            }
            case "add_wish":
            case "remove_wish": {
                int id = number(p.get("product_id"));
                if (s.customer == null || !products.containsKey(id)) return status(false).toString();
                Set<Integer> set = wishes(s);
                if (name.equals("add_wish")) set.add(id); else set.remove(id);
                customers.get(s.customer).put("wishlist", new JSONArray(set));
                return status(true).toString();
            }
            case "states": {
                int countryId = number(p.get("country_id"));
                if (countryId < 1 || countryId > CountryList.countries.length) return "{}";
                JSONObject country = catalogue.getJSONObject("countries").optJSONObject("" + countryId);
                JSONObject answer = new JSONObject().put("country_id", "" + countryId)
                        .put("name", CountryList.countries[countryId - 1])
                        .put("iso_code_2", country == null ? "" : country.getString("iso_code_2"))
                        .put("iso_code_3", country == null ? "" : country.getString("iso_code_3"))
                        .put("postcode_required", country == null ? 0 : country.getInt("postcode_required"));
                JSONArray zones = new JSONArray();
                JSONArray known = country == null ? new JSONArray() : country.getJSONArray("zones");
                for (int i = 0; i < known.length(); i++) {
                    zones.put(new JSONObject(known.getJSONObject(i).toString()).put("country_id", "" + countryId));
                }
                return answer.put("zones", zones).toString();
            }
            case "shipping_address":
                if (!post) {
                    JSONObject saved = s.customer == null ? null : customers.get(s.customer).optJSONObject("address");
                    if (saved == null) return "{}"; // nothing saved: an empty answer, as the app expects
                    JSONObject zone = zone(number(saved.getString("country_id")), saved.getString("zone_id"));
                    JSONObject customer = customers.get(s.customer);
                    return status(true).put("address", new JSONObject(saved.toString())
                            .put("country", CountryList.countries[number(saved.getString("country_id")) - 1])
                            .put("zone", zone == null ? "" : zone.getString("name"))
                            .put("zone_code", zone == null ? "" : zone.getString("code"))
                            .put("email", customer.getString("email"))
                            .put("telephone", customer.getString("telephone"))).toString();
                }
                // fall through: a posted shipping address is kept as the billing one is
            case "billing_address":
                if (s.customer == null || !address(s, p)) return status(false).toString();
                customers.get(s.customer).put("address", s.address);
                return status(true).toString();
            case "guest_address":
                return status(address(s, p) && EMAIL.matcher(p.getOrDefault("email", "")).matches()).toString();
            case "shipping_method": {
                JSONObject quote = shippingQuote(s);
                if (post) {
                    boolean ok = quote != null && quote.getString("code").equals(p.get("shipping_method"));
                    if (ok) s.shippingMethod = quote.getString("code");
                    return status(ok).toString();
                }
                if (quote == null) return status(false).toString();
                String carrier = quote.getString("code").split("\\.")[0];
                return new JSONObject().put("shipping_methods", new JSONObject().put(carrier,
                        new JSONObject().put("quote", new JSONObject().put(carrier, quote)))).toString();
            }
            case "payment_method": {
                Set<String> offered = paymentMethods(s);
                if (!post) return new JSONObject().put("payment_methods", new JSONArray(offered)).toString();
                boolean ok = offered.contains(p.get("payment_method"));
                if (ok) s.paymentMethod = p.get("payment_method");
                return status(ok).toString();
            }
            case "confirm_order":
                return confirmOrder(s);
            case "confirm_bank_transfer":
                return status(placeOrder(s, "bank_transfer")).toString();
            case "confirm_cod":
                return status(placeOrder(s, "cod")).toString();
            case "confirm_paypal": {
                boolean approved;
                try {
                    approved = "approved".equals(new JSONObject(p.getOrDefault("paypal_message", ""))
                            .getJSONObject("response").getString("state"));
                } catch (JSONException e) {
                    approved = false;
                }
                boolean sameOrder = s.order != null && s.order.id == number(p.get("order_id"));
                return status(approved && sameOrder && placeOrder(s, "pp_standard")).toString();
            }
            default:
                return null;
        }
    }

    private boolean matches(JSONObject product, Map<String, String> p) throws JSONException {
        double price = product.getDouble("price");
        if (p.containsKey("price_from") && price < Double.parseDouble(p.get("price_from"))) return false;
        if (p.containsKey("price_to") && price > Double.parseDouble(p.get("price_to"))) return false;
        if (p.containsKey("category") && !product.getString("category").equals(p.get("category"))) return false;
        return !p.containsKey("brand") || product.getString("brand").equals(p.get("brand"));
    }

    private JSONObject product(JSONObject product, Session s, String base) throws JSONException {
        int id = product.getInt("id");
        JSONArray covers = new JSONArray();
        for (int i = 3; i < IMAGE_KINDS.length; i++) covers.put(image(base, id, IMAGE_KINDS[i]));
        JSONArray linked = new JSONArray();
        for (JSONObject other : products.values()) {
            if (other.getInt("id") != id && other.getString("category").equals(product.getString("category"))) {
                linked.put(new JSONObject().put("productId", other.getInt("id"))
                        .put("imagePattern", image(base, other.getInt("id"), "pattern")));
            }
        }
        return new JSONObject().put("id", id).put("name", product.getString("name"))
                .put("description", escapeHtml(product.getString("description")))
                .put("price", money(product.getDouble("price"))).put("isWishlisted", wishes(s).contains(id) ? 1 : 0)
                .put("material", product.getString("material")).put("madeBy", product.getString("madeBy"))
                .put("size", product.getString("size")).put("quantity", stock.get(id))
                .put("thumb", image(base, id, "thumb")).put("image", image(base, id, "image"))
                .put("pattern", image(base, id, "pattern")).put("images", covers).put("linkedProducts", linked);
    }

    /** Keeps the posted address in the session when its fields and country/zone pair are sound. */
    private boolean address(Session s, Map<String, String> p) throws JSONException {
        int countryId = number(p.get("country_id"));
        JSONObject country = catalogue.getJSONObject("countries").optJSONObject("" + countryId);
        boolean zoneOk = country == null ? countryId >= 1 && countryId <= CountryList.countries.length
                : zone(countryId, p.get("zone_id")) != null;
        if (s.cart.isEmpty() || !zoneOk || blank(p.get("firstname")) || blank(p.get("lastname"))
                || blank(p.get("address_1")) || blank(p.get("city"))) {
            return false;
        }
        JSONObject address = new JSONObject();
        for (String key : new String[] {"firstname", "lastname", "company", "address_1", "address_2", "city",
                "postcode", "country_id", "zone_id"}) {
            address.put(key, p.getOrDefault(key, ""));
        }
        s.address = address;
        s.shippingMethod = null;
        return true;
    }

    private JSONObject zone(int countryId, String zoneId) throws JSONException {
        JSONObject country = catalogue.getJSONObject("countries").optJSONObject("" + countryId);
        JSONArray zones = country == null ? new JSONArray() : country.getJSONArray("zones");
        for (int i = 0; i < zones.length(); i++) {
            if (zones.getJSONObject(i).getString("zone_id").equals(zoneId)) return zones.getJSONObject(i);
        }
        return null;
    }

    /** Free from RM300; otherwise Pos Laju, dearer outside Malaysia. Null without an address. */
    private JSONObject shippingQuote(Session s) throws JSONException {
        if (s.address == null || s.cart.isEmpty()) return null;
        if (subTotal(s) >= FREE_SHIPPING_FROM) {
            return new JSONObject().put("code", "free.free").put("title", "Free shipping").put("cost", "0.00")
                    .put("tax_class_id", "0").put("text", money(0));
        }
        double cost = number(s.address.getString("country_id")) == MALAYSIA ? 10 : 30;
        return new JSONObject().put("code", "poslaju.poslaju").put("title", "Pos Laju")
                .put("cost", String.format(Locale.US, "%.2f", cost)).put("tax_class_id", "0").put("text", money(cost));
    }

    private Set<String> paymentMethods(Session s) throws JSONException {
        Set<String> methods = new LinkedHashSet<>();
        if (s.address != null && number(s.address.getString("country_id")) == MALAYSIA) methods.add("cod");
        methods.add("bank_transfer");
        methods.add("pp_standard");
        return methods;
    }

    /** Prices the session's checkout as an order that waits for its payment's confirmation. */
    private String confirmOrder(Session s) throws JSONException {
        JSONObject quote = shippingQuote(s);
        if (quote == null || !quote.getString("code").equals(s.shippingMethod) || s.paymentMethod == null) {
            return status(false).toString();
        }
        s.order = new Order(s.order != null ? s.order.id : ++lastOrderId, s.paymentMethod);
        JSONArray lines = new JSONArray();
        for (Map.Entry<Integer, Integer> line : s.cart.entrySet()) {
            JSONObject product = products.get(line.getKey());
            lines.put(new JSONObject().put("name", product.getString("name")).put("quantity", line.getValue())
                    .put("price", money(product.getDouble("price"))));
        }
        double subTotal = subTotal(s);
        double shipping = Double.parseDouble(quote.getString("cost"));
        JSONArray totals = new JSONArray()
                .put(total("sub_total", "Sub-Total", subTotal))
                .put(total("shipping", quote.getString("title"), shipping))
                .put(total("total", "Total", subTotal + shipping));
        return new JSONObject().put("order_id", s.order.id).put("products", lines).put("totals", totals).toString();
    }

    /** Confirms the waiting order when it is to be paid this way: stock is taken, the cart emptied. */
    private boolean placeOrder(Session s, String paymentMethod) {
        if (s.order == null || !s.order.paymentMethod.equals(paymentMethod) || s.cart.isEmpty()) return false;
        for (Map.Entry<Integer, Integer> line : s.cart.entrySet()) {
            stock.merge(line.getKey(), -line.getValue(), Integer::sum);
        }
        s.cart.clear();
        s.order = null;
        return true;
    }

    private JSONObject total(String code, String title, double value) throws JSONException {
        return new JSONObject().put("code", code).put("title", title).put("value", value).put("text", money(value));
    }

    private double subTotal(Session s) {
        double sum = 0;
        for (Map.Entry<Integer, Integer> line : s.cart.entrySet()) {
            sum += products.get(line.getKey()).optDouble("price") * line.getValue();
        }
        return sum;
    }

    private Set<Integer> wishes(Session s) throws JSONException {
        Set<Integer> set = new LinkedHashSet<>();
        JSONArray list = s.customer == null ? null : customers.get(s.customer).optJSONArray("wishlist");
        for (int i = 0; list != null && i < list.length(); i++) set.add(list.getInt(i));
        return set;
    }

    private int items(Session s) {
        int sum = 0;
        for (int quantity : s.cart.values()) sum += quantity;
        return sum;
    }

    private Session session(String id) {
        return sessions.computeIfAbsent(id == null ? "" : id, key -> new Session());
    }

    private static String cookie(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(ContentDownloader.SESSION_COOKIE)) return pair[1];
        }
        return null;
    }

    private static JSONObject status(boolean ok) throws JSONException {
        return new JSONObject().put("status", ok ? 1 : 0);
    }

    private static String money(double value) {
        return String.format(Locale.US, "RM%,.2f", value);
    }

    private static String image(String base, int id, String kind) {
        return base + "/image/" + id + "/" + kind + ".png";
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String escapeHtml(String html) {
        return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    /** A solid square in the product's colour, darker for each kind of image. */
    private byte[] png(int id, String kind) throws IOException {
        Color colour = Color.decode("#" + products.get(id).optString("colour", "9E9E9E"));
        int kindIndex = Math.max(0, java.util.Arrays.asList(IMAGE_KINDS).indexOf(kind));
        for (int i = 0; i < kindIndex; i++) colour = colour.darker();
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(colour);
        graphics.fillRect(0, 0, 60, 80);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
