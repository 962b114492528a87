/*
 * Keeps one process-wide beauty state in a private preferences file. The constructor loads it once
 * and `set` writes it back on every change. Construction derives recommended values from the
 * device level, reads each parameter and filter strength under its enum name, and runs a one-time
 * migration guarded by a stored flag. It also turns skin-only whitening off on devices without
 * support. Callers read the current immutable `BeautyValues` with `get` and replace it through
 * `set`, which applies the same device rule before persisting.
 */
package com.CyriNix.common.beauty;

import android.content.Context;
import android.content.SharedPreferences;

/** Сохраняет состояние панели красоты и значения используемых параметров. */
public final class BeautyStore {
    /**
     * Volatile so that the double-checked lock in `getInstance` only hands out a fully constructed
     * store.
     */
    private static volatile BeautyStore instance;

    private static final String OFFICIAL_DEFAULTS_MIGRATED = "official_defaults_migrated";

    private static final String SKIN_ONLY_WHITENING = "skinOnlyWhitening";
    private final SharedPreferences preferences;

    /**
     * Replaced as a whole by `set`; because `BeautyValues` is immutable, a reader on another
     * thread sees either the old or the new state, never a mix.
     */
    private volatile BeautyValues values;

    private final int deviceLevel;

    private final boolean supportsSkinOnlyWhitening;

    private final BeautyValues recommended;

    public static BeautyStore getInstance(Context context) {
        if (instance == null) {
            synchronized (BeautyStore.class) {
                if (instance == null) instance = new BeautyStore(context.getApplicationContext());
            }
        }
        return instance;
    }

    public BeautyStore(Context context) {
        preferences = context.getSharedPreferences("faceunity_beauty_v1", Context.MODE_PRIVATE);
        deviceLevel = FaceUnityDeviceProfile.level(context);
        supportsSkinOnlyWhitening = FaceUnityDeviceProfile.supportsSkinOnlyWhitening(context);
        recommended = BeautyValues.defaults(deviceLevel);
        // True until the first save, and the constructor saves whenever this is true, so the
        // migration below runs at most once per preferences file.
        boolean migrateOfficialDefaults = !preferences.getBoolean(OFFICIAL_DEFAULTS_MIGRATED, false);
        int[] parameters = new int[BeautyValues.Parameter.values().length];
        int[] strengths = new int[BeautyValues.Filter.values().length];
        for (BeautyValues.Parameter parameter : BeautyValues.Parameter.values()) {
            // While migrating, a stored value equal to the parameter's `legacyProgress`, or a
            // missing one, counts as untouched and becomes the recommended value; other values are
            // kept. At device level 2, `WHITE` stored as 30 becomes 40, while 70 stays 70. When
            // not migrating, `legacy` equals the recommended value, so every value stays as read.
            int legacy = migrateOfficialDefaults
                ? parameter.legacyProgress : recommended.progress(parameter);
            int saved = preferences.getInt("parameter_" + parameter.name(), legacy);
            parameters[parameter.ordinal()] = saved == legacy ? recommended.progress(parameter)
                : saved;
        }
        for (BeautyValues.Filter filter : BeautyValues.Filter.values()) {
            strengths[filter.ordinal()] = preferences.getInt("filter_" + filter.name(),
                recommended.strength(filter));
        }
        // У оригинала сила фильтра всегда 0%.
        strengths[BeautyValues.Filter.ORIGIN.ordinal()] = 0;
        BeautyValues.Filter filter;
        try {
            // The filter is stored by enum name. A missing key yields the recommended filter, and
            // during migration a stored `ORIGIN` is replaced by it too.
            filter = BeautyValues.Filter.valueOf(preferences.getString("filter",
                recommended.filter.name()));
            if (migrateOfficialDefaults && filter == BeautyValues.Filter.ORIGIN) {
                filter = recommended.filter;
            }
        } catch (IllegalArgumentException | ClassCastException | NullPointerException error) {
            filter = BeautyValues.Filter.ORIGIN;
        }
        boolean skinOnly = preferences.getBoolean(SKIN_ONLY_WHITENING, false);
        // A stored skin-only flag of true is forced off when the device profile does not support
        // it.
        values = new BeautyValues(preferences.getBoolean("enabled", true),
            skinOnly && supportsSkinOnlyWhitening, filter, parameters, strengths);
        // Saving here records the migration flag and rewrites a skin-only flag that was forced
        // off, so storage matches `values`.
        if (migrateOfficialDefaults || skinOnly != values.skinOnlyWhitening) save(values);
    }

    public BeautyValues get() { return values; }

    public int getDeviceLevel() { return deviceLevel; }

    public BeautyValues recommendedValues() { return recommended; }

    public void set(BeautyValues values) {
        this.values = allowedValues(values);
        save(this.values);
    }

    /**
     * Same device rule as in the constructor: unsupported devices never keep skin-only whitening
     * on.
     */
    private BeautyValues allowedValues(BeautyValues values) {
        return supportsSkinOnlyWhitening || !values.skinOnlyWhitening ? values
            : values.withSkinOnlyWhitening(false);
    }

    /**
     * Every key is rewritten on each save, keyed by enum names, so renaming a `Parameter` or
     * `Filter` constant leaves its old value unread and the constructor falls back to defaults.
     * `apply` writes to disk asynchronously.
     */
    private void save(BeautyValues values) {
        SharedPreferences.Editor editor = preferences.edit()
            .putBoolean(OFFICIAL_DEFAULTS_MIGRATED, true)
            .putBoolean("enabled", values.enabled)
            .putBoolean(SKIN_ONLY_WHITENING, values.skinOnlyWhitening)
            .putString("filter", values.filter.name());
        for (BeautyValues.Parameter parameter : BeautyValues.Parameter.values())
            editor.putInt("parameter_" + parameter.name(), values.progress(parameter));
        for (BeautyValues.Filter filter : BeautyValues.Filter.values())
            editor.putInt("filter_" + filter.name(), values.strength(filter));
        editor.apply();
    }
}
