/*
 * Converts a RemoteConfig to and from one JSON object keyed by ads_places, ads_groups,
 * ads_settings, runtime, settings and game_settings. Each typed section goes through the shared
 * Gson from ServiceLocator with its own type token. game_settings is kept as raw JSON text and is
 * parsed or re-serialized as a whole. applyConfigJson is a partial update: only keys present in
 * the input replace the matching fields.
 */
package pellevan.saykit.core;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.Pair;

public abstract class ConfigJsonCodec {
    public static String serializeConfig(RemoteConfig config) {
        JsonObject jsonObject = new JsonObject();
        List<AdPlaceConfig> adsPlaces = config.getAds_places();
        Type type = new AdPlacesReadTypeToken().getType();
        Lazy lazy = ServiceLocator.gson;
        // Each section is written even when its value is null, because Gson turns null into a JSON
        // null element, so the key still appears.
        jsonObject.add("ads_places", ((Gson) lazy.getValue()).toJsonTree(adsPlaces, type));
        List<AdGroupConfig> adsGroups = config.getAds_groups();
        Type type1 = new AdGroupsReadTypeToken().getType();
        jsonObject.add("ads_groups", ((Gson) lazy.getValue()).toJsonTree(adsGroups, type1));
        AdSettings adsSettings = config.getAds_settings();
        Type type2 = new AdSettingsToken().getType();
        jsonObject.add("ads_settings", ((Gson) lazy.getValue()).toJsonTree(adsSettings, type2));
        RuntimeConfig runtime = config.getRuntime();
        Type type3 = new RuntimeConfigTypeToken().getType();
        jsonObject.add("runtime", ((Gson) lazy.getValue()).toJsonTree(runtime, type3));
        SettingsConfig settings = config.getSettings();
        Type type4 = new SettingsReadTypeToken().getType();
        jsonObject.add("settings", ((Gson) lazy.getValue()).toJsonTree(settings, type4));
        // The game settings text is parsed into a tree so that it is embedded as JSON, not as a
        // quoted string. Text that is not valid JSON makes the parser throw.
        jsonObject.add("game_settings", JsonParser.parseString(config.getGameSettingsJson()));
        return jsonObject.toString();
    }

    // Builds a JSON object from the pairs whose list is not null; returns null when none remain.
    public static String buildJsonObject(Pair... pairs) {
        ArrayList list = new ArrayList<>();
        int i = 0;
        for (Pair pair : pairs) {
            // Pairs whose list is null are dropped here, before any JSON object is built.
            if (pair.getSecond() != null) {
                list.add(pair);
            }
        }
        // For example, pairs (a, [1]) and (b, null) produce {"a":[1]}. If every list is null, the
        // result is null rather than "{}".
        if (list.isEmpty()) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        int size = list.size();
        while (i < size) {
            Object obj = list.get(i);
            i++;
            Pair pair = (Pair) obj;
            String key = (String) pair.component1();
            List values = (List) pair.component2();
            if (values != null) {
                Type type = new ListOfObjectsToken().getType();
                // A repeated key overwrites the earlier entry, because a JsonObject keeps one
                // value per key.
                jsonObject.add(key, ServiceLocator.gson.getValue().toJsonTree(values, type));
            }
        }
        return jsonObject.toString();
    }

    public static void applyConfigJson(RemoteConfig config, String json) {
        // The input must be a JSON object; any other top-level value makes getAsJsonObject throw.
        JsonObject asJsonObject = JsonParser.parseString(json).getAsJsonObject();
        if (asJsonObject.has("ads_places")) {
            config.setAds_places(JsonHelper.fromJson(asJsonObject.get("ads_places"), new AdPlacesReadTypeToken().getType()));
        }
        if (asJsonObject.has("ads_groups")) {
            config.setAds_groups(JsonHelper.fromJson(asJsonObject.get("ads_groups"), new AdGroupsReadTypeToken().getType()));
        }
        if (asJsonObject.has("ads_settings")) {
            config.setAds_settings(JsonHelper.fromJson(asJsonObject.get("ads_settings"), new AdSettingsToken().getType()));
        }
        if (asJsonObject.has("runtime")) {
            config.setRuntime(JsonHelper.fromJson(asJsonObject.get("runtime"), new RuntimeConfigTypeToken().getType()));
        }
        if (asJsonObject.has("settings")) {
            config.setSettings(JsonHelper.fromJson(asJsonObject.get("settings"), new SettingsReadTypeToken().getType()));
        }
        if (asJsonObject.has("game_settings")) {
            // game_settings is stored back as JSON text, the reverse of the parse in
            // serializeConfig.
            config.setGameSettingsJson(asJsonObject.get("game_settings").toString());
        }
    }
}
