package com.cleversolutions.ads.mediation;

import org.json.JSONObject;

/** One network's settings, as the host hands them to its adapter, and the demo flag. */
public class MediationInfo {
    private final JSONObject settings;
    private final boolean demo;
    /** How the host loads this network's ads; the adapters set it. */
    public int loadingModeDefault;

    public MediationInfo(JSONObject settings, boolean demo) {
        this.settings = settings;
        this.demo = demo;
    }

    public boolean isDemo() {
        return demo;
    }

    public JSONObject readSettings() {
        return settings;
    }

    /** In demo the demo value, else the setting, else the default; a throw when none is there. */
    public String getString(String key, String demoValue, String defaultValue) {
        String value = demo && demoValue != null ? demoValue : settings.optString(key, defaultValue);
        if (value == null) throw new IllegalArgumentException(key + " not found in settings");
        return value;
    }

    public int getInt(String key, int demoValue, int defaultValue) {
        return demo ? demoValue : settings.optInt(key, defaultValue);
    }
}
