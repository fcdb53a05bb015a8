/*
 * Wraps one private SharedPreferences file, shared_pref_obrevia, with typed put and get methods.
 * getInstance lazily creates a process-wide instance under the class lock. The constructor is
 * public too, and every instance opens the same file. Getters catch any exception, such as a
 * ClassCastException when a key holds another type, and return the caller's default. Writes use
 * apply, which updates memory at once and saves to disk in the background. The one exception is
 * putBooleanCommit with commit set to true, which writes synchronously.
 */
package app.obrevia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class ObreViaPrefs {

    public static final String OBREVIA_SHARED_PREF_FILE_NAME = "shared_pref_obrevia";
    public static ObreViaPrefs instance;
    public final SharedPreferences prefs;

    public ObreViaPrefs(Context context) {
        prefs = context.getSharedPreferences(OBREVIA_SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ObreViaPrefs getInstance(Context context) {
        // Only the first caller's Context is used to open the file; later calls ignore their
        // argument.
        if (instance == null)
            instance = new ObreViaPrefs(context);
        return instance;
    }

    public void putBoolean(String key, boolean val) {
        // Booleans written this way are applied asynchronously; use putBooleanCommit with true
        // when the write must reach disk before returning.
        putBooleanCommit(key, val, false);
    }

    public boolean hasKey(String key) {
        return prefs.contains(key);
    }

    public void putInt(String key, int val) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, val);
        edit.apply();
    }

    public int getInt(String key, int defaultVal) {
        try {
            return prefs.getInt(key, defaultVal);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public void putLong(String key, long val) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, val);
        edit.apply();
    }

    public long getLong(String key, long defaultVal) {
        try {
            return prefs.getLong(key, defaultVal);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public void putString(String key, String val) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, val);
        edit.apply();
    }

    @SuppressLint("ApplySharedPref")
    public void putBooleanCommit(String key, boolean val, boolean commit) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, val);

        if (commit)
            edit.commit();
        else
            edit.apply();
    }

    public String getString(String key, String defaultVal) {
        try {
            return prefs.getString(key, defaultVal);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        try {
            return prefs.getBoolean(key, defaultVal);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public void remove(String key) {
        // Removing a key that is absent leaves the file unchanged.
        prefs.edit().remove(key).apply();
    }

}
