// Stand-in for the state of the app's JSON backend (used by BackendServer): the reference data
// loaded from backend-data.json, and the merchants, logins, tokens, orders, wallet transfers,
// verification codes, mails and served files that the calls create, all kept in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Loads the reference data with Gson, then replays each account's seed orders as orders. Each
 * order gets the account's deposit address and a LEOcoin total from the merchant currency's
 * perLEOcoin rate (six decimals, half-up). The orders are dated an hour apart, counting up from a
 * day before startup, and paid seeds are marked Completed a minute after their date. A balance is
 * derived on demand from paid orders less transfers. Wallet verification and pending transfers
 * depend on elapsed time, measured against system properties that default to ten minutes. A
 * verification code is six digits, keyed by purpose and user, and is removed once it matches.
 */
class BackendState {
    static class Language { int id; String iso, name, label; int countryId, sort; }
    static class Named { int id; String name; }
    static class Country { int id; String name, dialCode; List<Named> states = new ArrayList<>(); }
    static class Currency {
        int id; String name; double perLEOcoin;
        String symbol() { return name.substring(0, name.indexOf('-')); }
    }
    static class Merchant {
        long id, customerId; int categoryId, countryId, stateId, language, currencyId, version;
        String name, description, mobile, email, countryName, cityName, location, addressLine;
        String facebook, twitter, linkedin, pictureUrl;
        double lat, lon;
    }
    static class SeedOrder { String customerName, customerUserName, customerEmail, customerPhone; double amount; boolean paid; }
    static class Account {
        String userName, password, token, depositAddress, wallet, sponsor, deviceId;
        long merchantId; boolean walletVerified; double commissionPercent = 1;
        List<SeedOrder> orders = new ArrayList<>();
        transient long walletAttachedAt; transient int lastCurrencyId;
    }
    static class Customer { String userName, name, email, mobile; }
    static class Order {
        long id, merchantId, customerId, date, paidAt;
        String customerName, customerUserName, customerEmail, customerPhone, walletAddress, currencySymbol, status;
        BigDecimal grandTotal, totalLeo, others;
        JsonArray items = new JsonArray();
    }
    static class Transfer { long id, merchantId, at; String wallet; BigDecimal amount; }
    static class Data {
        List<Language> languages; Map<String, Map<String, Map<String, String>>> translations;
        Map<String, List<Named>> categories; List<Country> countries; List<Currency> currencies;
        Map<String, String> backOffice; List<Merchant> merchants; List<Account> accounts; List<Customer> customers;
    }

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US)
            .withZone(ZoneId.systemDefault());
    final Data d;
    final Map<String, Account> tokens = new HashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final List<Transfer> transfers = new ArrayList<>();
    final Map<String, String> codes = new HashMap<>();      // purpose:user -> code
    final Map<String, String> lastCodes = new HashMap<>();  // user -> last code issued
    final List<String> mails = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();      // GET path -> content
    final SecureRandom random = new SecureRandom();
    long nextOrderId = 1001, nextTransferId = 1, nextFileId = 1;
    final long started = System.currentTimeMillis();

    BackendState(InputStream data) {
        d = new Gson().fromJson(new InputStreamReader(data, StandardCharsets.UTF_8), Data.class);
        long t = started - 3600_000L * 24;
        for (Account a : d.accounts) {
            if (a.token != null) tokens.put(a.token, a);
            if (a.wallet != null) a.walletAttachedAt = a.walletVerified ? 0 : started;
            Merchant m = merchant(a.merchantId);
            Currency c = currency(m.currencyId);
            for (SeedOrder s : a.orders) {
                Order o = new Order();
                o.merchantId = m.id; o.customerName = s.customerName; o.customerUserName = s.customerUserName;
                o.customerEmail = s.customerEmail; o.customerPhone = s.customerPhone; o.walletAddress = a.depositAddress;
                o.grandTotal = o.others = BigDecimal.valueOf(s.amount);
                o.totalLeo = c == null ? BigDecimal.ZERO : toLeo(o.grandTotal, c);
                o.currencySymbol = c == null ? "" : c.symbol();
                addOrder(o, t += 3600_000L);
                if (s.paid) markPaid(o.id, t + 60_000L);
            }
        }
    }

    Account byToken(String token) { return token == null ? null : tokens.get(token); }

    Account byUser(String user) {
        for (Account a : d.accounts) if (a.userName.equalsIgnoreCase(user == null ? "" : user.trim())) return a;
        return null;
    }

    Merchant merchant(long id) {
        for (Merchant m : d.merchants) if (m.id == id) return m;
        return null;
    }

    Currency currency(int id) {
        for (Currency c : d.currencies) if (c.id == id) return c;
        return null;
    }

    Country country(int id) {
        for (Country c : d.countries) if (c.id == id) return c;
        return null;
    }

    Language language(int id) {
        for (Language l : d.languages) if (l.id == id) return l;
        return null;
    }

    List<Named> categories(int langId) {
        List<Named> list = d.categories.get(String.valueOf(langId));
        return list != null ? list : d.categories.get("1");
    }

    Named category(int id, int langId) {
        for (Named n : categories(langId)) if (n.id == id) return n;
        return null;
    }

    String newToken(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        return token;
    }

    int nextVersion() {
        int max = 0;
        for (Merchant m : d.merchants) max = Math.max(max, m.version);
        return max + 1;
    }

    String date(long millis) { return DATE.format(Instant.ofEpochMilli(millis)); }

    static BigDecimal toLeo(BigDecimal amount, Currency c) {
        return amount.divide(BigDecimal.valueOf(c.perLEOcoin), 6, RoundingMode.HALF_UP).stripTrailingZeros();
    }

    Order addOrder(Order o, long when) {
        o.id = nextOrderId++; o.date = when; o.status = "Pending";
        orders.put(o.id, o);
        return o;
    }

    /** Marks an order paid on the coin network: Completed, and its LEOcoin credited to the merchant. */
    String markPaid(long orderId, long when) {
        Order o = orders.get(orderId);
        if (o == null) return "Order " + orderId + " not found";
        if (!"Pending".equals(o.status)) return "Order " + orderId + " is already " + o.status;
        o.status = "Completed"; o.paidAt = when;
        System.out.println("[backend] order " + orderId + " paid: " + o.totalLeo.toPlainString() + " LEOcoin credited");
        return null;
    }

    /** Verified once the delay that backend.walletVerifyMillis sets has passed since attaching. */
    boolean walletVerified(Account a) {
        return a.wallet != null
                && System.currentTimeMillis() - a.walletAttachedAt >= Long.getLong("backend.walletVerifyMillis", 600_000L);
    }

    static long transferMillis() { return Long.getLong("backend.transferMillis", 600_000L); }

    boolean transferPending(Transfer t) { return System.currentTimeMillis() - t.at < transferMillis(); }

    /** LEOcoin credited by paid orders less what was transferred out. */
    BigDecimal balance(Account a) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Order o : orders.values()) if (o.merchantId == a.merchantId && o.paidAt > 0) sum = sum.add(o.totalLeo);
        for (Transfer t : transfers) if (t.merchantId == a.merchantId) sum = sum.subtract(t.amount);
        return sum;
    }

    /** LEOcoin of transfers still waiting in the queue. */
    BigDecimal park(Account a) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Transfer t : transfers) if (t.merchantId == a.merchantId && transferPending(t)) sum = sum.add(t.amount);
        return sum;
    }

    /** A new six-digit code, logged where the real backend would send a text message and an e-mail. */
    String newCode(Account a, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + ":" + a.userName, code);
        lastCodes.put(a.userName, code);
        Merchant m = merchant(a.merchantId);
        System.out.println("[backend] " + purpose + " verification code for " + a.userName + ": " + code
                + " (text message to " + m.mobile + ", e-mail to " + m.email + ")");
        return code;
    }

    boolean useCode(Account a, String purpose, String code) {
        String key = purpose + ":" + a.userName;
        if (code == null || !code.trim().equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    String addFile(String prefix, String ext, byte[] content) {
        String path = "/files/" + prefix + "-" + (nextFileId++) + "." + ext;
        files.put(path, content);
        return path;
    }
}
