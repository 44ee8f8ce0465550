/*
 * Static helpers shared by the network and screen code. initDevice must run before getLayoutMode
 * and getDeviceId, which only return what it cached (0 and "" before then); the other getters read
 * the system on each call. The field parsers read the ";KEY=value" payloads that BlockService
 * receives. The date helpers convert between yyyymmdd ints and Calendar through toDate and
 * toCalendar, and an invalid date gives 0 or "".
 */
package app.net.task;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Base64;
import android.widget.Toast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Device data, the ";KEY=value" reply fields, text encodings, messages and the dates, which are
 * ints yyyymmdd (15 March 2024 is 20240315).
 */
public class DeviceInfo {

    private static int screenLayout = 0;
    private static String deviceId = "";

    /**
     * Caches what the no-argument getters need. Called first in every screen's onCreate.
     */
    public static void initDevice(Activity activity) {
        // The mask drops the other flags packed into screenLayout, leaving only the size class.
        screenLayout = activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null; it is stored as "" so the login data never holds the text
        // "null".
        deviceId = id == null ? "" : id;
    }

    /**
     * The screen size class: 1 small, 2 normal, 3 large, 4 xlarge (0 before initDevice).
     */
    public static int getLayoutMode() {
        return screenLayout;
    }

    public static boolean isTablet(Context context) {
        // Reads the configuration afresh, so it works before initDevice; large and xlarge both
        // count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /** A size given in hundredths of the screen's width, in pixels: 10 is a tenth of the width. */
    public static float percentOfWidth(Context context, float value) {
        // Example: a value of 10 on a screen 1080 pixels wide gives 108.
        return value * context.getResources().getDisplayMetrics().widthPixels / 100f;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * The version code of the app, at least 1 (the server refuses version 0).
     */
    public static int getVersionCode(Context context) {
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            version = 0;
        }
        // A failed lookup and a code of 0 both become 1.
        return Math.max(1, version);
    }

    /**
     * The device's ISO language code, e.g. "es".
     */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isSpanish() {
        return "es".equals(getDeviceLanguage());
    }

    /**
     * Shows the text to the user; may be called off the UI thread.
     */
    public static void showMessage(final Activity activity, final String message) {
        // A Toast must be made on the UI thread, hence the post; the text may appear after this
        // method returns.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showMessage(Activity activity, int resId) {
        showMessage(activity, activity.getString(resId));
    }

    //---------------------------------------------
    // reply fields

    /**
     * The value of key (given as ";NAME=") up to the next ';', or "" when the key is missing.
     */
    public static String getString(String data, String key) {
        if (data == null) return "";
        int i = data.indexOf(key);
        if (i < 0) return "";
        int start = i + key.length();
        // Example: in ";I=7;N=ann", the key ";N=" gives "ann" (no ';' follows, so it runs to the
        // end) and ";A=" gives "". Only the first match counts, and a value cannot contain ';'.
        // The leading ';' in a key keeps ";I=" from matching the tail of ";SI=".
        int end = data.indexOf(';', start);
        return end < 0 ? data.substring(start) : data.substring(start, end);
    }

    /**
     * The value of key as an int, 0 when missing or not a number.
     */
    public static int getInt(String data, String key) {
        try {
            // Blanks are trimmed. The "" from a missing key fails to parse and yields 0, as does a
            // number beyond int range.
            return Integer.parseInt(getString(data, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String decode(String text) {
        try {
            // A malformed escape such as a lone '%' makes URLDecoder throw, which gives "".
            return URLDecoder.decode(text == null ? "" : text, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Words travel as plain text.
     */
    public static String decodeWord(String text) {
        return text;
    }

    /**
     * Grid cells travel as Unicode code points.
     */
    public static char decodeChar(int code) {
        return (char) code;
    }

    /**
     * Decodes locally saved data, null on failure.
     */
    public static String decodeData(String data) {
        try {
            // Base64 text that cannot be decoded throws and gives null.
            return new String(Base64.decode(data, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lower-case hex SHA-1 of the UTF-8 text; only this hash is sent to the server.
     */
    public static String hashPassword(String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns a negative byte into 0 to 255, so each byte is exactly
                // two hex digits and SHA-1's 20 bytes give 40 characters. A null password throws
                // inside the try and gives "".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A hash of the text; "" gives 0.
     */
    public static int hashText(String text) {
        return text == null ? 0 : text.hashCode();
    }

    public static String removePunctuation(String text, String chars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // Every character of text that appears anywhere in chars is dropped: "a,b." with ",."
            // gives "ab".
            if (chars.indexOf(text.charAt(i)) < 0) {
                sb.append(text.charAt(i));
            }
        }
        return sb.toString();
    }

    //---------------------------------------------
    // dates

    public static class WeekRange {
        public int start;
        public int end;
    }

    private static int toDate(Calendar c) {
        // Example: 15 March 2024 gives 2024*10000 + 3*100 + 15 = 20240315; Calendar months start
        // at 0, hence the +1.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The calendar of a yyyymmdd date, or null for an invalid one.
     */
    private static Calendar toCalendar(int date) {
        int year = date / 10000, month = date / 100 % 100, day = date % 100;
        if (year <= 0 || month < 1 || month > 12 || day < 1) return null;
        // Starting at day 1 lets getActualMaximum check the real length of that month. So 20230229
        // gives null because February 2023 has 28 days, while 20240229 is kept.
        Calendar c = new GregorianCalendar(year, month - 1, 1);
        if (day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) return null;
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    public static int getToday() {
        return toDate(Calendar.getInstance());
    }

    /**
     * Steps the date by days, months and years; 0 for an invalid date.
     */
    public static int addToDate(int date, int days, int months, int years) {
        Calendar c = toCalendar(date);
        if (c == null) return 0;
        // Days are added first, then months, then years, and Calendar clamps to the month's last
        // day. So 20240131 plus one month is 20240229, and 20240229 plus one year is 20250228.
        c.add(Calendar.DAY_OF_MONTH, days);
        c.add(Calendar.MONTH, months);
        c.add(Calendar.YEAR, years);
        return toDate(c);
    }

    /**
     * A Time with year, month (0-based) and monthDay of the date.
     */
    public static Time toTime(int date) {
        Time t = new Time();
        // Time.set takes day, month and year in that order. Unlike the other helpers, an
        // out-of-range date is not refused here but passed to normalize.
        t.set(date % 100, date / 100 % 100 - 1, date / 10000);
        t.normalize(true);
        return t;
    }

    /**
     * Fills the Monday and the Sunday of the week holding date.
     */
    public static void getWeekRange(int date, WeekRange range) {
        Calendar c = toCalendar(date);
        if (c == null) {
            range.start = 0;
            range.end = 0;
            return;
        }
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (d + 5) % 7 is the number of days since
        // Monday: 0 for Monday, 6 for Sunday. Example: Friday 20240315 steps back 4 days to
        // 20240311, and the end is 20240317.
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        range.start = toDate(c);
        c.add(Calendar.DAY_OF_MONTH, 6);
        range.end = toDate(c);
    }

    private static String format(int date, DateFormat format) {
        Calendar c = toCalendar(date);
        return c == null ? "" : format.format(c.getTime());
    }

    /**
     * e.g. "15 Mar 2024", in the device's format.
     */
    public static String formatDate(int date) {
        return format(date, DateFormat.getDateInstance(DateFormat.MEDIUM));
    }

    /**
     * e.g. "March 2024".
     */
    public static String formatMonth(int date) {
        // "LLLL" is the stand-alone month name, which some languages spell differently from the
        // form used inside a full date.
        return format(date, new SimpleDateFormat("LLLL yyyy", Locale.getDefault()));
    }

    /**
     * e.g. "15/03".
     */
    public static String formatShortDate(int date) {
        return format(date, new SimpleDateFormat("dd/MM", Locale.getDefault()));
    }
}
