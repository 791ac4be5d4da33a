// Stand-in for the app's JSON backend, which can't be had: a small HTTP server on 127.0.0.1
// (port 18080, or the system property backend.port) answering every call the app makes at
// "/<path-string-name>" from its own state (BackendState, seeded from backend-data.json), always
// with HTTP 200 and the envelope the app parses: HasError, Msg, EntityDictionary of {"Value"}.
// Files it names in replies (profile pictures, invoices) are served by GET. POST /markOrderPaid
// {"orderId":n} stands in for the customer's payment on the coin network.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import backend.BackendState.Account;
import backend.BackendState.Country;
import backend.BackendState.Currency;
import backend.BackendState.Language;
import backend.BackendState.Merchant;
import backend.BackendState.Named;
import backend.BackendState.Order;
import backend.BackendState.Transfer;

public class BackendServer {
    static final String TOKEN_INVALID = "Token is invalid or expired";
    static final String TOKEN_MISSING = "Token doesn't exist or expired";
    static final String PASSWORD_RULE = "^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[@#$%^&*()_]).{8,}$";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static volatile BackendServer current;

    final BackendState state;
    final HttpServer server;
    final ExecutorService executor = Executors.newCachedThreadPool();

    BackendServer(int port) throws IOException {
        state = new BackendState(openData());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a stand-in with fresh state (seeded from the data file) on 127.0.0.1:port. */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            current = s;
            System.out.println("[backend] listening on 127.0.0.1:" + s.port());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (current == this) current = null;
    }

    public int port() { return server.getAddress().getPort(); }

    public static void main(String[] args) throws InterruptedException {
        start(Integer.getInteger("backend.port", 18080));
        new CountDownLatch(1).await();
    }

    /** The last verification code sent to the account with this token or user name, or null. */
    public static String lastCode(String tokenOrUser) {
        BackendState s = current.state;
        synchronized (s) {
            Account a = s.byToken(tokenOrUser) != null ? s.byToken(tokenOrUser) : s.byUser(tokenOrUser);
            return a == null ? null : s.lastCodes.get(a.userName);
        }
    }

    /** Same as POST /markOrderPaid: the order becomes Completed and its LEOcoin is credited. */
    public static boolean markOrderPaid(long orderId) {
        BackendState s = current.state;
        synchronized (s) { return s.markPaid(orderId, System.currentTimeMillis()) == null; }
    }

    /** Invoices mailed so far, one line each: "orderId -> address". */
    public static List<String> mails() {
        BackendState s = current.state;
        synchronized (s) { return new ArrayList<>(s.mails); }
    }

    static InputStream openData() {
        return BackendServer.class.getResourceAsStream("/backend/backend-data.json");
    }

    // ---- transport ----

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] file;
                synchronized (state) { file = state.files.get(path); }
                System.out.println("[backend] GET " + path + (file == null ? " (not found)" : ""));
                send(ex, file == null ? 404 : 200, path.endsWith(".pdf") ? "application/pdf" : "image/jpeg",
                        file == null ? new byte[0] : file);
                return;
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            JsonObject body = new JsonObject();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) body = e.getAsJsonObject();
            }
            JsonObject reply;
            synchronized (state) { reply = route(path.substring(1), ex.getRequestHeaders(), body); }
            System.out.println("[backend] POST " + path + " -> HasError " + reply.get("HasError") + ", Msg " + reply.get("Msg"));
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println("[backend] " + path + " failed: " + e);
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(err("Bad request: " + e.getMessage())).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    static JsonObject reply(boolean error, String msg, String... values) {
        JsonObject o = new JsonObject();
        o.addProperty("HasError", error);
        o.addProperty("Msg", msg);
        JsonArray ed = new JsonArray();
        for (String v : values) {
            JsonObject e = new JsonObject();
            e.addProperty("Value", v);
            ed.add(e);
        }
        o.add("EntityDictionary", ed);
        return o;
    }

    static JsonObject ok(String msg, String... values) { return reply(false, msg, values); }

    static JsonObject err(String msg) { return reply(true, msg); }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String nz(String s) { return s == null ? "" : s; }

    static BigDecimal dec(JsonObject o, String key) {
        try { return new BigDecimal(str(o, key).trim()); } catch (Exception e) { return null; }
    }

    static int num(JsonObject o, String key, int def) {
        BigDecimal d = dec(o, key);
        return d == null ? def : d.intValue();
    }

    static long id(JsonObject o, String key) {
        BigDecimal d = dec(o, key);
        return d == null ? 0 : d.longValue();
    }

    /** A JSON number without needless fraction digits, e.g. 12 rather than 12.000000. */
    static JsonPrimitive n(BigDecimal d) {
        BigDecimal s = d.stripTrailingZeros();
        return new JsonPrimitive(s.scale() < 0 ? s.setScale(0) : s);
    }

    static String plain(BigDecimal d) { return n(d).getAsBigDecimal().toPlainString(); }

    static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    /** AppUtils.computeHash/buildAuthHash: lower-case hex SHA-256 of the UTF-8 text. */
    static boolean hashOk(Headers h, String text) throws Exception {
        String sent = h.getFirst("authenticationHash");
        return sent != null && text != null && sent.equalsIgnoreCase(sha256(text.getBytes(StandardCharsets.UTF_8)));
    }

    String base(Headers h) {
        String host = h.getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + port());
    }

    // ---- calls ----

    JsonObject route(String name, Headers h, JsonObject body) throws Exception {
        switch (name) {
            case "base_settings_service": case "API_TABLE_MERCHANTS2": return merchants(body);
            case "load_translation_service": return translations(languageByIso(str(body, "ISOCode")), str(body, "ISOCode"));
            case "API_TABKE_TRANSLATION": return translations(state.language(num(body, "langId", 0)), str(body, "langId"));
            case "API_TABKE_LANGUAGES": return languages();
            case "apiroute": return login(h, body);
            case "logoutURL": return logout(h);
            case "getAllBusinessCategories": case "getBusinessCategoriesByLang": case "appkey": return categories(body);
            case "getAllStateByCountry": case "getStatesByCountry": return states(body);
            case "getAllCurrencies": return currencies();
            case "registerMerchant": return register(h, body);
            case "userProfileUrl": return customer(h, body);
            case "markOrderPaid": {
                String error = state.markPaid(id(body, "orderId"), System.currentTimeMillis());
                return error == null ? ok("Order " + id(body, "orderId") + " paid") : err(error);
            }
            case "invoice_api_url": {
                Order o = state.orders.get(id(body, "OrderId"));
                return o == null ? err("Order not found") : ok("Invoice of order " + o.id, orderJson(o, true).toString());
            }
            case "order_download_api_url": return download(h, body);
        }
        boolean missingMsg = name.startsWith("api_") || name.startsWith("url_") && !name.equals("url_ledger") && !name.equals("url_transferqueue");
        Account a = state.byToken(h.getFirst("AuthenticationToken"));
        if (name.equals("url_get_enity_dictionary_value")) return backOffice(h, body, a);
        if (a == null) {
            boolean known = name.matches("getMerchantProfile|updateMerchantProfile|uploadProfileImage|changePassword|getPasswordCode"
                    + "|getMerchantCommission|convert_amount_service|proceed_order_service|order_notification_api_url"
                    + "|token_check_service_path|order_list_service_path|api_info|api_wallet|url_get_balance"
                    + "|url_send_verification_code_transaction_account|url_transfer_lc_to_owner|url_ledger|url_transferqueue|url_balance");
            return err(known ? (missingMsg ? TOKEN_MISSING : TOKEN_INVALID) : "Unknown service: " + name);
        }
        Merchant m = state.merchant(a.merchantId);
        switch (name) {
            case "getMerchantProfile": return ok("Profile of " + a.userName, profileJson(m).toString());
            case "updateMerchantProfile": return updateProfile(m, body);
            case "uploadProfileImage": return uploadImage(h, m, body);
            case "getPasswordCode": state.newCode(a, "password"); return ok("Verification code sent");
            case "changePassword": return changePassword(a, body);
            case "token_check_service_path": return ok("Token is valid");
            case "getMerchantCommission": {
                String pct = plain(BigDecimal.valueOf(a.commissionPercent));
                return ok("Commission " + pct + "%", pct);
            }
            case "convert_amount_service": return convert(a, body);
            case "proceed_order_service": return placeOrder(a, m, body);
            case "order_notification_api_url": return mail(a, body);
            case "order_list_service_path": return orderList(a, body);
            case "api_info": return ok("Wallet of " + a.userName, nz(a.wallet), String.valueOf(state.walletVerified(a)));
            case "api_wallet": return attachWallet(a, body);
            case "url_get_balance": return ok("Balance", state.walletVerified(a) ? plain(state.balance(a)) : "");
            case "url_balance": return ok("Balance", plain(state.balance(a)));
            case "url_send_verification_code_transaction_account":
                if (!state.walletVerified(a)) return err("Wallet is not attached or verified");
                state.newCode(a, "transfer");
                return ok("Verification code sent", m.email);
            case "url_transfer_lc_to_owner": return transfer(a, body);
            case "url_ledger": return ledger(a);
            case "url_transferqueue": return queue(a);
        }
        return err("Unknown service: " + name);
    }

    JsonObject merchants(JsonObject body) {
        int version = num(body, "versionNumber", 0);
        List<Merchant> list = new ArrayList<>();
        for (Merchant m : state.d.merchants) if (m.version > version) list.add(m);
        list.sort((x, y) -> Integer.compare(x.version, y.version));
        JsonArray arr = new JsonArray();
        for (Merchant m : list) {
            JsonObject o = new JsonObject();
            o.addProperty("Merchant_ID", m.id);
            o.addProperty("Business_Name", nz(m.name));
            Named c = state.category(m.categoryId, 1);
            o.addProperty("BusinessCategory_Name", c == null ? "" : c.name);
            o.addProperty("Business_Description", nz(m.description));
            o.addProperty("Picture_URL", nz(m.pictureUrl));
            o.addProperty("MobileNo", nz(m.mobile));
            o.addProperty("EmailAddress", nz(m.email));
            o.addProperty("CountryName", nz(m.countryName));
            o.addProperty("Location", nz(m.location));
            o.addProperty("Latitude", m.lat);
            o.addProperty("Longitude", m.lon);
            o.addProperty("CityName", nz(m.cityName));
            o.addProperty("AddressLine", nz(m.addressLine));
            o.addProperty("FacebookURL", nz(m.facebook));
            o.addProperty("TwitterURL", nz(m.twitter));
            o.addProperty("LinkedInURL", nz(m.linkedin));
            o.addProperty("VersionNumber", m.version);
            arr.add(o);
        }
        return ok(arr.size() + " merchants newer than version " + version, arr.toString());
    }

    Language languageByIso(String iso) {
        if (iso == null || iso.length() < 2) return null;
        for (Language l : state.d.languages) if (l.iso.equalsIgnoreCase(iso.substring(0, 2))) return l;
        return null;
    }

    /** A language's pairs per page; a language with none of its own (English) gets the English texts unchanged. */
    JsonObject translations(Language l, String asked) {
        if (l == null) return err("No translations for language " + asked);
        java.util.Map<String, java.util.Map<String, String>> own = state.d.translations.get(l.iso);
        JsonArray arr = new JsonArray();
        for (java.util.Map<String, java.util.Map<String, String>> pages : own != null ? Collections.singletonList(own) : state.d.translations.values()) {
            for (java.util.Map.Entry<String, java.util.Map<String, String>> page : pages.entrySet()) {
                for (java.util.Map.Entry<String, String> t : page.getValue().entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("PageId", Integer.parseInt(page.getKey()));
                    o.addProperty("EnglishValue", t.getKey());
                    o.addProperty("TranslateValue", own != null ? t.getValue() : t.getKey());
                    if (!arr.contains(o)) arr.add(o);
                }
            }
        }
        return ok(arr.size() + " translations for " + l.name, arr.toString());
    }

    JsonObject languages() {
        List<Language> list = new ArrayList<>(state.d.languages);
        list.sort((x, y) -> Integer.compare(x.sort, y.sort));
        JsonArray arr = new JsonArray();
        for (Language l : list) {
            JsonObject o = new JsonObject();
            o.addProperty("l_id", l.id);
            o.addProperty("l_language", l.name);
            o.addProperty("l_language2", l.label);
            o.addProperty("Country_id", l.countryId);
            o.addProperty("Active", "true");
            o.addProperty("Sort", l.sort);
            o.addProperty("ISOCode", l.iso);
            arr.add(o);
        }
        return ok(arr.size() + " languages", arr.toString());
    }

    JsonObject categories(JsonObject body) {
        JsonArray arr = new JsonArray();
        for (Named c : state.categories(num(body, "langId", 1))) {
            JsonObject o = new JsonObject();
            o.addProperty("BusinessCategory_ID", c.id);
            o.addProperty("BusinessCategory_Name", c.name);
            o.addProperty("Is_Active", "true");
            o.addProperty("Entry_Datetime", state.date(state.started));
            arr.add(o);
        }
        return ok(arr.size() + " categories", arr.toString());
    }

    /** Msg is the country's dial code; a country without data gets no states and no code. */
    JsonObject states(JsonObject body) {
        Country c = state.country(num(body, "countryId", 0));
        JsonArray arr = new JsonArray();
        if (c != null) for (Named s : c.states) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("sName", s.name);
            arr.add(o);
        }
        return ok(c == null ? "" : c.dialCode, arr.toString());
    }

    JsonObject currencies() {
        JsonArray arr = new JsonArray();
        for (Currency c : state.d.currencies) {
            JsonObject o = new JsonObject();
            o.addProperty("Currency_ID", c.id);
            o.addProperty("CurrencyName", c.name);
            o.add("LEOcoinRate", n(BigDecimal.valueOf(c.perLEOcoin)));
            arr.add(o);
        }
        return ok(arr.size() + " currencies", arr.toString());
    }

    JsonObject login(Headers h, JsonObject body) {
        Account a = state.byUser(h.getFirst("username"));
        if (a == null || !a.password.equals(nz(h.getFirst("password")).trim())) return err("Username and Password doesn't match");
        a.deviceId = str(body, "DeviceId");
        return ok(state.newToken(a));
    }

    /** Ends the token; an unknown one is already ended, which is no error. */
    JsonObject logout(Headers h) {
        String token = h.getFirst("AuthenticationToken");
        Account a = token == null ? null : state.tokens.remove(token);
        return ok(a == null ? "Token was already ended" : "Logged out " + a.userName);
    }

    JsonObject register(Headers h, JsonObject b) throws Exception {
        String user = nz(str(b, "UserName")).trim(), password = nz(str(b, "Password"));
        String countryId = str(b, "Business_Country_ID");
        String signed = countryId == null ? null : str(b, "UserName") + str(b, "Mobile_Number") + countryId + "ABCD";
        if (!hashOk(h, signed)) return err("Invalid authentication hash");
        if (user.length() < 5) return err("Username minimum length is 5 characters");
        if (state.byUser(user) != null) return err("User name " + user + " is already taken");
        if (!password.matches(PASSWORD_RULE)) return err("Password does not meet criteria");
        if (nz(str(b, "Business_Name")).trim().isEmpty()) return err("Please enter your business name.");
        if (!nz(str(b, "Email")).contains("@")) return err("Please enter your business email.");
        Named category = state.category(num(b, "BusinessType_ID", 0), 1);
        if (category == null) return err("Please select appropriate Business Category");
        if (countryId == null || num(b, "Business_Country_ID", -1) <= 0) return err("Please select country");

        Merchant m = new Merchant();
        for (Merchant x : state.d.merchants) { m.id = Math.max(m.id, x.id); m.customerId = Math.max(m.customerId, x.customerId); }
        m.id++; m.customerId++;
        m.name = str(b, "Business_Name"); m.categoryId = category.id; m.description = nz(str(b, "Business_Description"));
        m.mobile = nz(str(b, "Mobile_Number")); m.email = str(b, "Email");
        m.countryId = num(b, "Business_Country_ID", 0); m.stateId = num(b, "Business_State_ID", 0);
        Country c = state.country(m.countryId);
        m.countryName = c != null ? c.name : nz(str(b, "GEOCountryName"));
        m.cityName = nz(str(b, "GEOCityName"));
        if (c != null) for (Named s : c.states) if (s.id == m.stateId) m.cityName = s.name;
        m.location = nz(str(b, "GEOLocation")); m.addressLine = nz(str(b, "GEOAddressLine"));
        m.lat = dec(b, "Latitude") == null ? 0 : dec(b, "Latitude").doubleValue();
        m.lon = dec(b, "Longitude") == null ? 0 : dec(b, "Longitude").doubleValue();
        m.facebook = m.twitter = m.linkedin = m.pictureUrl = "";
        m.language = num(b, "PreferredLanguage", 1);
        String logo = nz(str(b, "BusinessLogo"));
        if (!logo.isEmpty()) m.pictureUrl = base(h) + state.addFile("merchant-" + m.id, "jpg", Base64.getMimeDecoder().decode(logo));
        m.version = state.nextVersion();
        state.d.merchants.add(m);

        Account a = new Account();
        a.userName = user; a.password = password; a.merchantId = m.id;
        a.sponsor = str(b, "Ref_Customer_UserName"); a.deviceId = str(b, "DeviceId");
        a.depositAddress = "L" + sha256(("deposit:" + user).getBytes(StandardCharsets.UTF_8)).substring(0, 33);
        state.d.accounts.add(a);
        System.out.println("[backend] registered " + user + " as merchant " + m.id + " (" + m.name + ")");
        return ok(state.newToken(a));
    }

    JsonObject profileJson(Merchant m) {
        JsonObject o = new JsonObject();
        o.addProperty("MerchantId", m.id);
        o.addProperty("CustomerId", m.customerId);
        o.addProperty("BusinessName", nz(m.name));
        o.addProperty("Email", nz(m.email));
        o.addProperty("BusinessCategoryId", m.categoryId);
        o.addProperty("BusinessDescription", nz(m.description));
        o.addProperty("PictureURL", nz(m.pictureUrl));
        o.addProperty("MobileNumber", nz(m.mobile));
        o.addProperty("CountryName", nz(m.countryName));
        o.addProperty("Latitude", m.lat);
        o.addProperty("Longitude", m.lon);
        o.addProperty("Location", nz(m.location));
        o.addProperty("CityName", nz(m.cityName));
        o.addProperty("GEOAddressLine", nz(m.addressLine));
        o.addProperty("Language", m.language);
        o.addProperty("CountryID", m.countryId);
        o.addProperty("StateID", m.stateId);
        o.addProperty("FacebookURL", nz(m.facebook));
        o.addProperty("TwitterURL", nz(m.twitter));
        o.addProperty("LinkedInURL", nz(m.linkedin));
        o.addProperty("CurrencyID", m.currencyId);
        o.addProperty("VersionNumber", m.version);
        return o;
    }

    JsonObject updateProfile(Merchant m, JsonObject b) {
        Named category = state.category(num(b, "BusinessCategoryId", 0), 1);
        if (category == null) return err("Please select appropriate Business Category");
        if (state.language(num(b, "Language", 0)) == null) return err("Please select appropriate Language");
        int currencyId = num(b, "CurrencyID", 0);
        if (currencyId != 0 && state.currency(currencyId) == null) return err("Unknown currency " + currencyId);
        if (nz(str(b, "BusinessName")).trim().isEmpty()) return err("Please enter your business name.");
        if (!nz(str(b, "Email")).contains("@")) return err("Please enter your business email.");
        m.name = str(b, "BusinessName"); m.categoryId = category.id; m.description = nz(str(b, "BusinessDescription"));
        m.mobile = nz(str(b, "MobileNumber")); m.email = str(b, "Email");
        if (dec(b, "Latitude") != null) m.lat = dec(b, "Latitude").doubleValue();
        if (dec(b, "Longitude") != null) m.lon = dec(b, "Longitude").doubleValue();
        m.location = nz(str(b, "Location")); m.addressLine = nz(str(b, "GEOAddressLine"));
        m.countryId = num(b, "CountryID", m.countryId); m.stateId = num(b, "StateID", 0);
        Country c = state.country(m.countryId);
        m.countryName = str(b, "CountryName") != null ? str(b, "CountryName") : c != null ? c.name : "";
        m.cityName = nz(str(b, "CityName"));
        m.language = num(b, "Language", 1); m.currencyId = currencyId;
        m.facebook = nz(str(b, "FacebookURL")); m.twitter = nz(str(b, "TwitterURL")); m.linkedin = nz(str(b, "LinkedInURL"));
        m.version = state.nextVersion();
        return ok("Profile of " + m.name + " updated");
    }

    JsonObject uploadImage(Headers h, Merchant m, JsonObject b) {
        byte[] image;
        try { image = Base64.getMimeDecoder().decode(nz(str(b, "imageString"))); } catch (IllegalArgumentException e) { image = new byte[0]; }
        if (image.length == 0) return err("No image received");
        m.pictureUrl = base(h) + state.addFile("merchant-" + m.id, "jpg", image);
        m.version = state.nextVersion();
        return ok(m.pictureUrl);
    }

    JsonObject changePassword(Account a, JsonObject b) {
        if (!a.password.equals(str(b, "oldPassword"))) return err("Old password is wrong");
        if (!nz(str(b, "newPassword")).matches(PASSWORD_RULE)) return err("Password does not meet criteria");
        if (!state.useCode(a, "password", str(b, "verificationCode"))) return err("Verification code is wrong");
        a.password = str(b, "newPassword");
        return ok("Password changed");
    }

    JsonObject customer(Headers h, JsonObject b) throws Exception {
        String user = str(b, "username");
        if (!hashOk(h, user)) return err("Invalid authentication hash");
        for (BackendState.Customer c : state.d.customers) {
            if (c.userName.equalsIgnoreCase(nz(user).trim())) {
                JsonObject o = new JsonObject();
                o.addProperty("UserName", c.userName);
                o.addProperty("Customer_Name", c.name);
                o.addProperty("Email_address", c.email);
                o.addProperty("Mobile_Number", c.mobile);
                return ok("Customer " + c.userName, o.toString());
            }
        }
        return err("No User Name with this Name");
    }

    JsonObject convert(Account a, JsonObject b) {
        Currency c = state.currency(num(b, "currencyId", 0));
        BigDecimal amount = dec(b, "amount");
        if (c == null) return err("Unknown currency");
        if (amount == null || amount.signum() <= 0) return err("Invalid amount");
        a.lastCurrencyId = c.id;
        JsonObject o = new JsonObject();
        o.addProperty("Walletaddress", a.depositAddress);
        o.add("ConvertedLEOCoin", n(BackendState.toLeo(amount, c)));
        o.addProperty("CurrencySymbol", c.symbol());
        o.add("Rate", n(BigDecimal.valueOf(c.perLEOcoin)));
        return ok("Converted " + plain(amount) + " " + c.symbol(), o.toString());
    }

    JsonObject placeOrder(Account a, Merchant m, JsonObject b) {
        String text = str(b, "jsonEntityListString");
        JsonElement e = text == null ? null : JsonParser.parseString(text);
        if (e == null || !e.isJsonObject()) return err("No order received");
        JsonObject in = e.getAsJsonObject();
        Order o = new Order();
        o.merchantId = m.id;
        o.grandTotal = dec(in, "GrandTotal");
        if (o.grandTotal == null || o.grandTotal.signum() <= 0) return err("Invalid amount");
        o.others = dec(in, "Others") != null ? dec(in, "Others") : o.grandTotal;
        Currency c = state.currency(a.lastCurrencyId != 0 ? a.lastCurrencyId : m.currencyId);
        if (c == null) return err("Please set your currency to proceed further.");
        o.totalLeo = dec(in, "TotalLeoCoin") != null ? dec(in, "TotalLeoCoin") : BackendState.toLeo(o.grandTotal, c);
        o.currencySymbol = c.symbol();
        o.customerId = num(in, "CustomerId", 0);
        o.customerName = str(in, "CustomerName"); o.customerUserName = str(in, "CustomerUserName");
        o.customerEmail = str(in, "CustomerEmail"); o.customerPhone = str(in, "CustomerPhone");
        o.walletAddress = str(in, "WalletAddress") != null ? str(in, "WalletAddress") : a.depositAddress;
        if (in.has("OrderItemList") && in.get("OrderItemList").isJsonArray()) o.items = in.getAsJsonArray("OrderItemList");
        state.addOrder(o, System.currentTimeMillis());
        System.out.println("[backend] order " + o.id + " for " + a.userName + ": " + plain(o.grandTotal) + " " + o.currencySymbol
                + " = " + plain(o.totalLeo) + " LEOcoin to " + o.walletAddress);
        return ok("Order " + o.id + " saved", orderJson(o, true).toString());
    }

    JsonObject orderJson(Order o, boolean full) {
        JsonObject j = new JsonObject();
        j.addProperty("CustomerId", o.customerId);
        if (full) {
            j.addProperty("CustomerName", o.customerName);
            j.addProperty("CustomerUserName", o.customerUserName);
            j.addProperty("CustomerEmail", o.customerEmail);
            j.addProperty("CustomerPhone", o.customerPhone);
        }
        j.addProperty("WalletAddress", o.walletAddress);
        j.add("GrandTotal", n(o.grandTotal));
        j.add("TotalLeoCoin", n(o.totalLeo));
        j.addProperty("OrderId", o.id);
        j.addProperty("OrderDate", state.date(o.date));
        j.addProperty("Status", o.status);
        j.add("Others", n(o.others));
        j.addProperty("CurrencySymbol", o.currencySymbol);
        if (full) j.add("OrderItemList", o.items);
        return j;
    }

    JsonObject download(Headers h, JsonObject b) {
        Order o = state.orders.get(id(b, "orderId"));
        if (o == null) return err("Order not found");
        Merchant m = state.merchant(o.merchantId);
        List<String> lines = new ArrayList<>(List.of(m.name, m.location + ", " + m.countryName, "",
                "Invoice # " + o.id, "Date: " + state.date(o.date), "Status: " + o.status, "",
                "Customer: " + nz(o.customerName), "Email: " + nz(o.customerEmail), "Phone: " + nz(o.customerPhone), ""));
        for (JsonElement e : o.items) {
            JsonObject i = e.getAsJsonObject();
            lines.add(str(i, "Qty") + " x " + str(i, "Title") + " @ " + str(i, "Price"));
        }
        lines.addAll(List.of("Total: " + o.currencySymbol + " " + plain(o.others), "Amount in LEOcoin: " + plain(o.totalLeo),
                "Pay to wallet: " + nz(o.walletAddress)));
        String path = "/files/Invoice-" + o.id + ".pdf";
        state.files.put(path, pdf(lines));
        return ok(base(h) + path);
    }

    /** A one-page PDF of text lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL\n");
        for (String l : lines) text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET");
        byte[] stream = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + stream.length + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        out.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            out.writeBytes(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int start = out.size();
        out.writeBytes((xref + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }

    JsonObject mail(Account a, JsonObject b) {
        Order o = state.orders.get(id(b, "orderId"));
        String to = nz(str(b, "emailAddress")).trim();
        if (o == null || o.merchantId != a.merchantId) return err("Order not found");
        if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err("Invalid e-mail address");
        state.mails.add(o.id + " -> " + to);
        System.out.println("[backend] mail to " + to + ": invoice #" + o.id + " of " + state.merchant(o.merchantId).name
                + ", " + o.currencySymbol + " " + plain(o.others) + " = " + plain(o.totalLeo) + " LEOcoin, " + o.status);
        return ok("Invoice " + o.id + " mailed to " + to);
    }

    JsonObject orderList(Account a, JsonObject b) {
        long orderId = id(b, "orderId");
        int page = Math.max(1, num(b, "pageNumber", 1)), size = 10;
        String status = nz(str(b, "invoiceStatus"));
        List<Order> list = new ArrayList<>();
        for (Order o : state.orders.values()) {
            if (o.merchantId != a.merchantId || orderId != 0 && o.id != orderId) continue;
            if (status.equals("Recent") || status.isEmpty() || status.equalsIgnoreCase(o.status)) list.add(o);
        }
        Collections.reverse(list);
        JsonArray arr = new JsonArray();
        for (Order o : list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size))) arr.add(orderJson(o, false));
        return ok(list.size() + " orders, page " + page, arr.toString());
    }

    JsonObject attachWallet(Account a, JsonObject b) {
        String wallet = nz(str(b, "WalletAddress")).trim();
        if (wallet.length() < 6 || !wallet.matches("[A-Za-z0-9]+")) return err("Enter Wallet Address");
        a.wallet = wallet;
        a.walletAttachedAt = System.currentTimeMillis();
        System.out.println("[backend] wallet " + wallet + " attached to " + a.userName + ", verification pending");
        return ok("Wallet attached, verification pending", wallet, String.valueOf(state.walletVerified(a)));
    }

    JsonObject transfer(Account a, JsonObject b) {
        if (!state.walletVerified(a)) return err("Wallet is not attached or verified");
        BigDecimal amount = dec(b, "LCAmount");
        if (amount == null || amount.signum() <= 0) return ok("Invalid transfer value", "false");
        if (amount.compareTo(state.balance(a)) > 0) return ok("Insufficient balance", "false");
        if (!state.useCode(a, "transfer", str(b, "verificationCode"))) return err("Verification code is wrong");
        Transfer t = new Transfer();
        t.id = state.nextTransferId++; t.merchantId = a.merchantId; t.wallet = a.wallet; t.amount = amount;
        t.at = System.currentTimeMillis();
        state.transfers.add(t);
        System.out.println("[backend] transfer " + t.id + ": " + plain(amount) + " LEOcoin of " + a.userName + " queued to " + a.wallet);
        return ok("Transfer " + t.id + " queued", "true");
    }

    JsonObject ledger(Account a) {
        List<Object[]> events = new ArrayList<>();  // {time, order or transfer}
        for (Order o : state.orders.values()) if (o.merchantId == a.merchantId && o.paidAt > 0) events.add(new Object[]{o.paidAt, o});
        for (Transfer t : state.transfers) if (t.merchantId == a.merchantId) events.add(new Object[]{t.at, t});
        events.sort((x, y) -> Long.compare((Long) x[0], (Long) y[0]));
        JsonArray rows = new JsonArray();
        BigDecimal balance = BigDecimal.ZERO;
        for (Object[] e : events) {
            JsonObject r = new JsonObject();
            r.addProperty("indx", rows.size() + 1);
            r.addProperty("TransactionDate", state.date((Long) e[0]));
            if (e[1] instanceof Order) {
                Order o = (Order) e[1];
                balance = balance.add(o.totalLeo);
                r.addProperty("TransId", "INV-" + o.id);
                r.addProperty("TransactionDetail", "Payment of invoice #" + o.id);
                r.add("Received", n(o.totalLeo));
                r.add("Park", n(BigDecimal.ZERO));
                r.add("Quantity", n(o.totalLeo));
            } else {
                Transfer t = (Transfer) e[1];
                balance = balance.subtract(t.amount);
                r.addProperty("TransId", "TR-" + t.id);
                r.addProperty("TransactionDetail", "Transfer to wallet " + t.wallet);
                r.add("Received", n(BigDecimal.ZERO));
                r.add("Park", n(state.transferPending(t) ? t.amount : BigDecimal.ZERO));
                r.add("Quantity", n(t.amount.negate()));
            }
            r.add("Balance", n(balance));
            rows.add(r);
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("LC_Balance", plain(state.balance(a)));
        summary.addProperty("ParkBalance", plain(state.park(a)));
        Currency gbp = null;
        for (Currency c : state.d.currencies) if (c.symbol().equals("GBP")) gbp = c;
        summary.addProperty("LEOGBPExchangeRate", gbp == null ? "" : plain(BigDecimal.valueOf(gbp.perLEOcoin)));
        return ok(rows.size() + " ledger rows", summary.toString(), rows.toString());
    }

    JsonObject queue(Account a) {
        JsonArray arr = new JsonArray();
        List<Transfer> list = new ArrayList<>();
        for (Transfer t : state.transfers) if (t.merchantId == a.merchantId) list.add(t);
        Collections.reverse(list);
        for (Transfer t : list) {
            long left = t.at + BackendState.transferMillis() - System.currentTimeMillis();
            JsonObject o = new JsonObject();
            o.addProperty("RowNum", arr.size() + 1);
            o.addProperty("LC_Transfer_Queue_ID", t.id);
            o.addProperty("LC_Wallet_Desc", t.wallet);
            o.add("Quantity", n(t.amount));
            o.addProperty("Entry_DateTime", state.date(t.at));
            o.addProperty("TimeLeftinMinutes", left > 0 ? (int) ((left + 59_999) / 60_000) : 0);
            o.addProperty("LC_Transfer_Queue_Type_Desc", "Transfer to Wallet");
            o.addProperty("LC_Transfer_Queue_Status_Desc", left > 0 ? "Pending" : "Completed");
            arr.add(o);
        }
        return ok(arr.size() + " transfers", arr.toString());
    }

    /** The back-office link of a page; Support is public, other pages need a valid token. */
    JsonObject backOffice(Headers h, JsonObject b, Account a) throws Exception {
        String page = str(b, "PageName");
        if (a == null && (h.getFirst("AuthenticationToken") != null || !"Support".equals(page))) return err(TOKEN_MISSING);
        String link = page == null ? null : state.d.backOffice.get(page);
        if (link == null) return err("No back-office page " + page);
        if (a != null) link += "?user=" + URLEncoder.encode(a.userName, "UTF-8");
        return ok("Back office link for " + page, link);
    }
}
