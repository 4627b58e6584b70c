/*
 * Wraps one private SharedPreferences file per name, with package names as keys and strings as
 * values. put writes through apply, which updates the in-memory copy at once and saves to disk
 * later; get returns null for a missing key.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;

/** A persistent package name -> value store over SharedPreferences. */
public final class PackageStore {
    private final SharedPreferences preferences;

    public PackageStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String packageName) {
        return preferences.contains(packageName);
    }

    public String get(String packageName) {
        return preferences.getString(packageName, null);
    }

    public void put(String packageName, String value) {
        preferences.edit().putString(packageName, value).apply();
    }
}
