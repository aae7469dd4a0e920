/*
 * Keeps the MAC address of the last connected printer in the private "config" shared preferences.
 * Saving a null or empty address removes the key instead of storing it, and reading returns an
 * empty string when nothing is stored.
 */
package printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferencesStore {

    public static final String PREFS_NAME = "config";
    public static final String KEY_LAST_MAC = "last_printer_mac";


    /**
     * Returns null only when no preferences object comes back; connect treats null and empty the
     * same and fails at once.
     */
    public static String getLastPrinterMac(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if(pref == null){
            return null;
        }

        return pref.getString(KEY_LAST_MAC, "");
    }


    public static void saveLastPrinterMac(Context context, String mac) {
        if (context == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        if (pref == null) {
            return;
        }

        SharedPreferences.Editor edit = pref.edit();
        if (TextUtils.isEmpty(mac)) {
            edit.remove(KEY_LAST_MAC);
        } else {
            edit.putString(KEY_LAST_MAC, mac);
        }

        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // read right after sees the new address.
        edit.apply();
    }


}
