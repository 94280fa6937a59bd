/*
 * Static helpers for an Android app: screen size and density math, array and list copying, typed
 * view lookup, layout inflation, fragment transactions, package version lookup, intents for email,
 * the market and the browser, duration formatting and parsing, keyboard hiding, language and
 * country codes, a three-hour ad throttle, and media-scanner requests. The class keeps no fields.
 * The throttle methods share the "AD_LAST_SHOWN" key in the default shared preferences:
 * setLastAdShown writes a time, and showAdEnabled later compares that time with the clock.
 * getCountryBasedLanguage combines the results of language and country.
 */
package com.tallalio.audio.generic.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.tallalio.audio.generic.enums.NavigationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * Casts to float before dividing so the division is not integer division; e.g. 1080x1920 gives
     * 0.5625, and a landscape screen gives a value above 1.
     */
    public static float ratio (Context context) {
        return (float) context.getResources().getDisplayMetrics().widthPixels /
                context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Transform an Array to List
     */
    public static <T> List<T> toList (T [] array){

        // Copies the elements one by one into a new ArrayList, so the result can grow and changes
        // to it do not touch the array; a null array throws NullPointerException when the loop
        // starts.
        List<T> data = new ArrayList<>();

        for (T item : array) {
            data.add(item);
        }

        return data;
    }

    /**
     * Convert a List to Array
     */
    public static <T> T [] toArray(List<T> list, T [] array) {

        // Fills the caller's array from index 0 and returns that same array. It must have at least
        // list.size() slots, or ArrayIndexOutOfBoundsException is thrown, and any slots past the
        // list size keep their old values.
        for (int i = 0; i < list.size(); i++ ) {
            array[i] = list.get(i);
        }

        return array;
    }

    /**
     * Class.cast returns null when no view has the id and throws ClassCastException when the view
     * found is not of the given type.
     */
    public static <T extends View> T getView (View v, int id, Class<T> type) {
        return (type.cast(v.findViewById(id)));
    }

    public static <T extends View> T getView (Activity c, int id, Class<T> type) {
        return (type.cast(c.findViewById(id)));
    }

    /**
     * Multiplies by the display density and truncates toward zero; e.g. 10 dp at density 2.625
     * gives 26 pixels, not 26.25.
     */
    public static int dp (Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The Context overloads take their LayoutInflater from the context, and the overloads without
     * attach always attach to root.
     */
    public static View inflate (Context context, int resId, ViewGroup root) {
        return inflate(LayoutInflater.from(context), resId, root, true);
    }

    public static View inflate (Context context, int resId, ViewGroup root, boolean attach) {
        return inflate(LayoutInflater.from(context), resId, root, attach);
    }

    public static View inflate(LayoutInflater layoutInflater, int resId, ViewGroup root) {
        return layoutInflater.inflate(resId, root, true);
    }

    /**
     * With attach true and a non-null root, LayoutInflater returns root itself; with attach false
     * it returns the inflated view.
     */
    public static View inflate(LayoutInflater layoutInflater, int resId, ViewGroup root, boolean attach) {
        return layoutInflater.inflate(resId, root, attach);
    }

    /**
     * Same transaction as the full overload, with 0 for both animations.
     */
    public static void navigate(FragmentManager fm, NavigationType type, @IdRes int to, Fragment fragment) {
        Utils.navigate(fm, type, to, 0, 0, fragment);
    }

    /**
     * The enter and exit animations are set on the transaction; 0 means none.
     */
    public static void navigate(FragmentManager fm, NavigationType type, @IdRes int to, int enter, int exit, Fragment fragment) {

        FragmentTransaction t = fm.beginTransaction();
        // Animations are set before add or replace because they apply only to operations added
        // after this call.
        t.setCustomAnimations(enter, exit);

        // ADD puts the fragment over whatever the container holds, and REPLACE removes the
        // existing fragments first. ADD_TO_BACKSTACK records the add under the fragment's class
        // string so Back undoes it. A type matched by no case commits an empty transaction.
        switch (type) {
            case ADD:
                t.add(to, fragment);
                break;
            case  ADD_TO_BACKSTACK:
                t.add(to, fragment);
                t.addToBackStack(fragment.getClass().toString());
                break;
            case REPLACE:
                t.replace(to, fragment);
                break;
        }
        // commit runs asynchronously and throws IllegalStateException if it is called after the
        // host activity has saved its state.
        t.commit();
    }

    public static int version (Context context) {
        // Stays 1 when the package manager cannot find this app's own package.
        int version = 1;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return version;
    }

    public static String versionName (Context context) {
        // Stays "1.0" when the package lookup fails.
        String version = "1.0";

        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return version;
    }

    public static String language (Context context) {
        // Reads the JVM default locale rather than the context, e.g. "en".
        return Locale.getDefault().getLanguage();
    }

    public static void openEmailIntent(Context context, String Email,
                                       String Subject, String Message,
                                       String CC) {

        // The message/rfc822 type asks for apps that handle email. startActivity throws
        // ActivityNotFoundException if no app matches, and this method does not catch it.
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{Email});
        mail.putExtra(Intent.EXTRA_TEXT, Message);
        mail.putExtra(Intent.EXTRA_SUBJECT, Subject);
        // CC is sent as a String array, as EXTRA_EMAIL is.
        mail.putExtra(Intent.EXTRA_CC, new String[]{CC});
        mail.setType("message/rfc822");
        context.startActivity(mail);

    }

    public static void openAppIntent(Context context, String appId) {

        // The market scheme opens the store details page for appId. If no app handles it,
        // startActivity throws here, unlike browse below, which falls back to the web.
        Uri uri = Uri.parse("market://details?id=" + appId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(goToMarket);
    }


    /**
     * Get a duration of milliseconds and return it as formated time.
     *   if(duration less than 60 minutes) >>> 00:00
     *   if(duration more than 60 minutes) >>> 0:00:00
     */
    public static String getDuration(long milliseconds) {
        // Integer division splits the value into parts; e.g. 3725000 ms is 3725 s, giving hours 1,
        // minutes 2, seconds 5 and "1:02:05", while 65000 ms gives "01:05". Hours are neither
        // padded nor wrapped, so 36000000 ms gives "10:00:00".
        long seconds = ((milliseconds / 1000) % 60);
        long minutes = (milliseconds / (1000 * 60)) % 60;
        long hours = (milliseconds / (1000 * 60 * 60));
        String time;
        String cSeconds = seconds < 10 ? "0" + seconds : "" + seconds;
        String cMinutes = minutes < 10 ? "0" + minutes : "" + minutes;
        String cHours = "" + hours;
        if (hours > 0) {
            time = cHours + ":" + cMinutes + ":" + cSeconds;
        } else {
            time = cMinutes + ":" + cSeconds;
        }
        return time;
    }

    /**
     * Get a duration string and return it as number (milliseconds)
     *   if(duration has "00:00") >>> parse as it minutes + seconds
     *   if(duration has "0:00:00") >>> parse as it hours + minutes + seconds
     */
    public static long parseDuration(String _duration) {
        long result = 0;
        try {
            // Two fields are read as minutes:seconds, and three as hours:minutes:seconds; e.g.
            // "1:02:05" gives 3600000 + 120000 + 5000 = 3725000. A null string, a single field or
            // a non-number throws inside the try, so 0 is returned.
            String[] split = _duration.split(":");
            int sHours = split.length == 3 ? Integer.parseInt(split[0]) : 0;
            int sMinutes = split.length == 3 ? Integer.parseInt(split[1]) : Integer.parseInt(split[0]);
            int sSeconds = split.length == 3 ? Integer.parseInt(split[2]) : Integer.parseInt(split[1]);
            result = (sHours * 60 * 60 * 1000) + (sMinutes * 60 * 1000) + (sSeconds * 1000);
        } catch (Exception ignored) { }
        return result;
    }

    /**
     * Any failure, such as a null view, is printed and swallowed, so the caller gets no signal
     * that the keyboard is still open.
     */
    public static void hideKeyboard(Context c, View v) {
        try {
            InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void browse(Context c, String url) {
        try {
            Intent browser = new Intent(Intent.ACTION_VIEW);
            browser.setData(Uri.parse(url));
            c.startActivity(browser);
        } catch (ActivityNotFoundException e) {
            // no app handles a market link: fall back to the Play Store web page
            if ("market".equals(Uri.parse(url).getScheme())) {
                Uri uri = Uri.parse(url);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery()));
                c.startActivity(marketIntent);
            }
        }
    }

    @NonNull
    private static String country (Context context) {

        String country;

        try {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Tries the two-letter SIM country first, then the network country on phones that are
            // not CDMA, and otherwise uses "us". Codes are lowercased with Locale.US so the device
            // locale does not change the result.
            String countryCodeValue = tm.getSimCountryIso();
            if (countryCodeValue != null && countryCodeValue.length() == 2) {
                country = countryCodeValue.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countryCodeValue = tm.getNetworkCountryIso();
                if (countryCodeValue != null && countryCodeValue.length() == 2) {
                    country = countryCodeValue.toLowerCase(Locale.US);
                } else {
                    country = "us";
                }
            } else {
                country = "us";
            }
        } catch (Exception e) {
            // Any exception, such as a missing telephony service, falls back to the default
            // locale's country, which comes back in upper case.
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    public static String getCountryBasedLanguage (Context context) {
        // Lowercases the whole string so the upper-case fallback country matches the other paths;
        // e.g. language "en" and country "GB" give "en_gb".
        return String.format("%s_%s", language(context), country(context)).toLowerCase(Locale.ENGLISH);
    }

    public static boolean showAdEnabled(Context context) {

        boolean showAdEnabled = false;
        // Three hours in milliseconds, 10800000.
        long PERIOD = 1000 * 60 * 60 * 3;

        long saved = Utils.getLastAdShown(context);
        long current = saved + PERIOD;

        // True once three hours have passed since the stored time. Nothing stored reads as 0, so
        // the first call returns true.
        if (current <= System.currentTimeMillis()) {
            showAdEnabled = true;
        }

        return showAdEnabled;
    }

    public static long getLastAdShown(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return preferences.getLong("AD_LAST_SHOWN", 0L);
    }

    public static void setLastAdShown(Context context, long time) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // commit writes at once and waits for the save, so the next showAdEnabled call sees the
        // new time.
        preferences.edit().putLong("AD_LAST_SHOWN", time).commit();
    }


    /**
     * @param files is a {@link String} array. Must be absolute path.
     */
    public static void refreshMediaStore(Context context, String[] files) {
        // Each path gets its own scan request, and MediaScannerConnection runs the scans
        // asynchronously.
        for (String filePath: files) {
            scanMediaStoreFile(context, filePath);
        }
    }

    private static void scanMediaStoreFile(Context context, String path) {

        MediaScannerConnection.OnScanCompletedListener callback;
        // Both callback methods are empty, so callers are never told when a scan finishes.
        callback = new MediaScannerConnection.MediaScannerConnectionClient() {

            @Override
            public void onMediaScannerConnected() {

            }

            @Override
            public void onScanCompleted(String s, Uri uri) {

            }
        };

        // Every file is scanned with MIME type audio/mp4, whatever its extension.
        MediaScannerConnection.scanFile(context, new String[] { path }, new String[] {"audio/mp4"}, callback);
    }
}
