/*
 * Stateless helpers the screens call directly. They read the connectivity and telephony system
 * services, check e-mail and password text against regular expressions, and turn text into a
 * lower-case hex SHA-256 digest for the request header. Nothing is kept between calls; each method
 * works only from its arguments and the services it looks up.
 */
package melvero.app.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static checks shared by the screens: connectivity, form input rules, the request hash and the
 * device's country.
 */
public class AppUtils {

    /**
     * The rule the registration form states: at least 8 characters, with a lower-case letter, an
     * upper-case letter, a digit and one of @#$%^&*()_ somewhere in it.
     */
    private static final Pattern PASSWORD_PATTERN =
            Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[@#$%^&*()_]).{8,}$");

    /**
     * True only when there is an active network and it is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null for a service; the device is then treated as offline
        // rather than throwing.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Null, blank or anything that is not a whole e-mail address (spaces included) is invalid.
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Null fails, and otherwise the whole text must match PASSWORD_PATTERN. For example,
     * "Abcdef1@" passes, while "abcdef1@" fails for lack of an upper-case letter and "Ab1@" fails
     * for being shorter than 8.
     */
    public static boolean isPasswordValid(String password) {
        return password != null && PASSWORD_PATTERN.matcher(password).matches();
    }

    /**
     * Lower-case hex SHA-256 of the text's UTF-8 bytes, e.g. "abc" gives "ba7816bf...". Null text
     * gives null, so HttpRequest sends no authenticationHash header.
     */
    public static String computeHash(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255, so -1 prints as "ff" rather than a
                // sign-extended value. %02x pads 5 to "05", so 32 digest bytes always give 64
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides SHA-256.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The authenticationHash header value for a request; the same hash as computeHash.
     */
    public static String buildAuthHash(String text) {
        return computeHash(text);
    }

    /**
     * English name of the country the device is in: the mobile network's country, or the
     * default locale's country when there is none (e.g. no SIM), such as "China".
     */
    public static String getCountryName(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service is handled the same way as a network with no country code.
        String countryCode = telephonyManager != null ? telephonyManager.getNetworkCountryIso() : null;
        if (countryCode == null || countryCode.length() == 0) {
            countryCode = Locale.getDefault().getCountry();
        }
        // The network country code comes in lower case and is upper-cased before the locale is
        // built, e.g. "gb" becomes "GB" and displays as "United Kingdom".
        return new Locale("", countryCode.toUpperCase(Locale.US)).getDisplayCountry(Locale.ENGLISH);
    }
}
