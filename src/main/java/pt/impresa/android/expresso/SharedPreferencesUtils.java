/*
 * Reads, writes and removes typed values in one private preferences file, with each key given
 * either as a string resource id or as the key string itself. Each resource-id overload resolves
 * the id to its string and delegates to the string-key form. Writes go through an editor and
 * apply(). String sets are not stored natively but are flattened into one semicolon-separated
 * string by writeStringSet and split again by readStringSet, so the two must be used as a pair.
 */
package pt.impresa.android.expresso;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import pt.impresa.android.reader.expresso.R;

/**
 * <p/>
 * Utilitary methods for the management of shared preferences
 */
public class SharedPreferencesUtils {
    /**
     * Every helper reads and writes one preferences file, named by a string resource and opened
     * in private mode through the application context.
     */
    private static SharedPreferences get(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
    }

    /**
     * Resolves the resource id to its key string first, so removing by id and removing by the same
     * literal string affect the same entry.
     */
    public static void remove(Context context, int keyId) {
        String key = context.getString(keyId);
        remove(context, key);
    }

    public static void remove(Context context, String key) {
        SharedPreferences sharedPreferences = get(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(key);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this already sees the change.
        edit.apply();
    }

    public static void writeString(Context context, int key_res_id, String val) {
        String key = context.getString(key_res_id);
        writeString(context, key, val);
    }

    public static void writeString(Context context, String key, String val) {
        SharedPreferences sharedPreferences = get(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, val);
        edit.apply();
    }

    public static String readString(Context context, int key_res_id) {
        String key = context.getString(key_res_id);
        return readString(context, key);
    }

    public static String readString(Context context, String key) {
        // Returns null when the key is absent.
        return readString(context, key, null);
    }

    public static String readString(Context context, int key_res_id, String default_value) {
        String key = context.getString(key_res_id);
        return readString(context, key, default_value);
    }

    public static String readString(Context context, String key, String default_value) {
        SharedPreferences sharedPreferences = get(context);
        return sharedPreferences.getString(key, default_value);
    }

    /**
     * Appends every element followed by ";", so {"a","b"} is stored as "a;b;" (element order
     * follows the set's iteration order) and an empty set is stored as "". Elements must not
     * contain ";" or they come back as several elements.
     */
    public static void writeStringSet(Context context, String key, Set<String> set) {
        String value = "";
        for (String s : set) {
            value += s + ";";
        }
        writeString(context, key, value);
    }

    /**
     * A missing or blank value gives an empty set, never null. Segments that are empty or only
     * whitespace are dropped, so "a;;b;" reads as {"a","b"}; other segments are kept untrimmed, so
     * " a" keeps its leading space.
     */
    public static Set<String> readStringSet(Context context, String key) {
        Set<String> set = new HashSet<>();
        String value = readString(context, key);
        if (value != null && !value.trim().isEmpty()) {
            String[] values = value.split(";");
            for (String str : values) {
                if (str != null && !str.trim().isEmpty())
                    set.add(str);
            }
        }
        return set;
    }

    public static boolean readBoolean(Context context, int key_res_id, boolean default_value) {
        String key = context.getString(key_res_id);
        return readBoolean(context, key, default_value);
    }

    public static boolean readBoolean(Context context, String key, boolean default_value) {
        SharedPreferences sharedPreferences = get(context);
        // The default is returned only when the key is absent; a value stored under the same key
        // with another type makes getBoolean throw ClassCastException.
        return sharedPreferences.getBoolean(key, default_value);
    }

    public static void writeBoolean(Context context, int key_res_id, boolean val) {
        String key = context.getString(key_res_id);
        writeBoolean(context, key, val);
    }

    public static void writeBoolean(Context context, String key, boolean val) {
        SharedPreferences sharedPreferences = get(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, val);
        edit.apply();
    }

    public static int readInt(Context context, int key_res_id, int default_value) {
        String key = context.getString(key_res_id);
        return readInt(context, key, default_value);
    }

    public static int readInt(Context context, String key, int default_value) {
        SharedPreferences sharedPreferences = get(context);
        // Same typing rule as readBoolean: a key written as a string or boolean throws
        // ClassCastException here rather than returning the default.
        return sharedPreferences.getInt(key, default_value);
    }

    public static void writeInt(Context context, int key_res_id, int val) {
        String key = context.getString(key_res_id);
        writeInt(context, key, val);
    }

    public static void writeInt(Context context, String key, int val) {
        SharedPreferences sharedPreferences = get(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, val);
        edit.apply();
    }

    /**
     * Longs have only string-key overloads, unlike strings, booleans and ints.
     */
    public static long readLong(Context context, String key, long default_value) {
        SharedPreferences sharedPreferences = get(context);
        return sharedPreferences.getLong(key, default_value);
    }

    public static void writeLong(Context context, String key, long val) {
        SharedPreferences sharedPreferences = get(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(key, val);
        edit.apply();
    }

}
