/*
 * Keeps string settings in an in-memory map loaded from one private SharedPreferences file. put,
 * get, remove and clear change only the map, and commit writes the whole map back, replacing what
 * the file held. init must run before commit, because prefs is null until then.
 */
package com.qualavel.app.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingsManager {

    private static SettingsManager instance = new SettingsManager();

    private Map<String, String> cache = new HashMap();

    private SharedPreferences prefs;

    private SettingsManager() {
    }


    public static SettingsManager getInstance() {
        return instance;
    }


    public void init(Context context) {
        prefs = context.getSharedPreferences("@settings_manager", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        Map all = prefs.getAll();
        if (all != null)
            cache.putAll((Map<? extends String, ? extends String>) all);
    }

    public void remove(String key){
        cache.remove(key);
    }

    public void put(String key, String value) {
        cache.put(key, value);
    }

    public String get(String key) {
        return cache.get(key);
    }

    public void clear() {
        cache.clear();
    }

    public void commit() {
        SharedPreferences.Editor edit = prefs.edit();
        // Clearing first makes the file an exact copy of the map, so keys removed from the map
        // disappear on disk too; the write is synchronous.
        edit.clear();
        for (Map.Entry<String, String> entry : cache.entrySet())
            edit.putString(entry.getKey(), entry.getValue());
        edit.commit();
    }

    /**
     * True only when a non-empty value is stored under "User_info".
     */
    public boolean hasUserInfo() {
        return !TextUtils.isEmpty(get("User_info"));
    }
}
