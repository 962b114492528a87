/*
 * Holds an immutable snapshot of beauty settings: an on/off switch, the skin-only whitening flag,
 * the chosen filter, one progress per `Parameter` and one strength per `Filter`, all kept in
 * 0..100. The arrays are indexed by enum ordinal. Every with- and reset method builds a new
 * instance from copied arrays, so an instance never changes after construction. `defaults` builds
 * device-level presets and `resetCategory` restores one group from a reference. `Parameter` turns
 * a stored progress into a slider display value or a scaled value from `sdkValue`.
 */
package com.CyriNix.common.beauty;

import java.util.Arrays;

/** Неизменяемое состояние параметров красоты. */
public final class BeautyValues {
    public final boolean enabled;
    public final boolean skinOnlyWhitening;
    public final Filter filter;
    /**
     * Indexed by `Parameter` ordinal; its length must equal `Parameter.values().length`, because
     * `progress` indexes it without a check.
     */
    private final int[] parameters;
    /**
     * Indexed by `Filter` ordinal, one strength per filter, so switching filters and back restores
     * that filter's own strength.
     */
    private final int[] filterStrengths;

    public BeautyValues(boolean enabled, boolean skinOnlyWhitening, Filter filter, int[] parameters, int[] filterStrengths) {
        this.enabled = enabled;
        this.skinOnlyWhitening = skinOnlyWhitening;
        this.filter = filter;
        // Cloning detaches the instance from the caller's arrays. Clamping keeps every stored
        // value in 0..100, so -5 becomes 0 and 130 becomes 100.
        this.parameters = parameters.clone();
        this.filterStrengths = filterStrengths.clone();
        for (int index = 0; index < this.parameters.length; index++)
            this.parameters[index] = clamp(this.parameters[index]);
        for (int index = 0; index < this.filterStrengths.length; index++)
            this.filterStrengths[index] = clamp(this.filterStrengths[index]);
    }

    /**
     * Uses level 2, the richest branch of `defaults(int)`; `resetCategory(int)` relies on this
     * rather than on the device's own level.
     */
    public static BeautyValues defaults() { return defaults(2); }

    public static BeautyValues defaults(int deviceLevel) {
        int[] parameters = new int[Parameter.values().length];
        // Centered parameters rest at 50, the midpoint that `displayValue` shows as 0; all others
        // start at 0.
        for (Parameter parameter : Parameter.values())
            parameters[parameter.ordinal()] = parameter.centered ? 50 : 0;
        Filter filter = Filter.ORIGIN;
        // Below level 1, for example 0 or a negative level, only `BLUR` is raised (to 60) and the
        // filter stays `ORIGIN`.
        parameters[Parameter.BLUR.ordinal()] = 60;
        if (deviceLevel >= 1) {
            filter = Filter.ZIRAN_1;
            parameters[Parameter.BLUR.ordinal()] = 55;
            parameters[Parameter.WHITE.ordinal()] = 40;
            parameters[Parameter.RED.ordinal()] = 30;
            parameters[Parameter.SHARPEN.ordinal()] = 60;
            parameters[Parameter.FACE_THREE.ordinal()] = 40;
            parameters[Parameter.BRIGHT_EYE.ordinal()] = 40;
            // Level 1 gets 40 for `POUCH` and `NASOLABIAL`, level 2 and above get 80; the other
            // values in this branch are the same for both.
            int darkCircles = deviceLevel >= 2 ? 80 : 40;
            parameters[Parameter.POUCH.ordinal()] = darkCircles;
            parameters[Parameter.NASOLABIAL.ordinal()] = darkCircles;
            parameters[Parameter.V_FACE.ordinal()] = 50;
            parameters[Parameter.BIG_EYE.ordinal()] = 40;
            parameters[Parameter.NOSE.ordinal()] = 50;
            parameters[Parameter.SMILE.ordinal()] = 35;
            parameters[Parameter.JAW.ordinal()] = 10;
        }
        return new BeautyValues(true, false, filter, parameters, defaultFilterStrengths());
    }

    private static int[] defaultFilterStrengths() {
        int[] strengths = new int[Filter.values().length];
        // Every filter starts at 40 except `ORIGIN`, which is pinned to 0 here, in
        // `withFilterStrength` and in `BeautyStore`'s loader.
        Arrays.fill(strengths, 40);
        strengths[Filter.ORIGIN.ordinal()] = 0;
        return strengths;
    }

    public int progress(Parameter parameter) { return parameters[parameter.ordinal()]; }
    public int strength(Filter filter) { return filterStrengths[filter.ordinal()]; }
    /**
     * These builders pass the current arrays on unchanged; the constructor clones them, so the new
     * instance still owns separate copies.
     */
    public BeautyValues withEnabled(boolean enabled) { return new BeautyValues(enabled, skinOnlyWhitening, filter, parameters, filterStrengths); }
    public BeautyValues withSkinOnlyWhitening(boolean skinOnlyWhitening) { return new BeautyValues(enabled, skinOnlyWhitening, filter, parameters, filterStrengths); }
    public BeautyValues withFilter(Filter filter) { return new BeautyValues(enabled, skinOnlyWhitening, filter, parameters, filterStrengths); }

    public BeautyValues withProgress(Parameter parameter, int progress) {
        int[] copy = parameters.clone();
        // Clamped here and again by the constructor, so a progress of 120 on `BLUR` stores 100.
        copy[parameter.ordinal()] = clamp(progress);
        return new BeautyValues(enabled, skinOnlyWhitening, filter, copy, filterStrengths);
    }

    public BeautyValues withFilterStrength(int strength) {
        int[] copy = filterStrengths.clone();
        // Only the selected filter's strength changes. `ORIGIN` stays 0 whatever is passed, while
        // any other filter set to 150 stores 100.
        copy[filter.ordinal()] = filter == Filter.ORIGIN ? 0 : clamp(strength);
        return new BeautyValues(enabled, skinOnlyWhitening, filter, parameters, copy);
    }

    public BeautyValues resetCategory(int category) {
        // Resets against the level-2 defaults, not the device-specific recommended values held by
        // `BeautyStore`; pass those to the two-argument form to use them instead.
        return resetCategory(category, defaults());
    }

    /**
     * Parameters whose category matches take the reference's progress; all others keep their
     * current values.
     */
    public BeautyValues resetCategory(int category, BeautyValues reference) {
        int[] copy = parameters.clone();
        for (Parameter parameter : Parameter.values()) {
            if (parameter.category == category)
                copy[parameter.ordinal()] = reference.progress(parameter);
        }
        // Category 0 also restores the skin-only flag. Category 2 restores the filter and every
        // filter strength, and since no `Parameter` is declared with category 2, it leaves all
        // progress values as they are. Any category other than 0, 1 or 2 returns an equal copy.
        return new BeautyValues(enabled,
            category == 0 ? reference.skinOnlyWhitening : skinOnlyWhitening,
            category == 2 ? reference.filter : filter, copy,
            category == 2 ? reference.filterStrengths : filterStrengths);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }

    /**
     * Constant names are persisted by `BeautyStore` and ordinals index `filterStrengths`, so
     * reordering shifts array positions and renaming loses stored values; `label` is the display
     * text.
     */
    public enum Filter {
        ORIGIN("原图"), ROUGUANG("柔光冷紫"), WEIBAO("微曝滤镜"),
        LENGBAIPI("冷白皮"), QINGTONG("清透光感"), ZIRAN_1("自然 1"),
        ZIRAN_2("自然 2"), ZIRAN_3("自然 3"), ZIRAN_4("自然 4"),
        ZIRAN_5("自然 5"), ZIRAN_6("自然 6"), ZIRAN_7("自然 7"),
        ZIRAN_8("自然 8"), ZHIGANHUI_1("质感灰 1"),
        ZHIGANHUI_2("质感灰 2"), ZHIGANHUI_3("质感灰 3"),
        ZHIGANHUI_4("质感灰 4"), ZHIGANHUI_5("质感灰 5"),
        ZHIGANHUI_6("质感灰 6"), ZHIGANHUI_7("质感灰 7"),
        ZHIGANHUI_8("质感灰 8"), MITAO_1("蜜桃 1"), MITAO_2("蜜桃 2"),
        MITAO_3("蜜桃 3"), MITAO_4("蜜桃 4"), MITAO_5("蜜桃 5"),
        MITAO_6("蜜桃 6"), MITAO_7("蜜桃 7"), MITAO_8("蜜桃 8"),
        BAILIANG_1("白亮 1"), BAILIANG_2("白亮 2"),
        BAILIANG_3("白亮 3"), BAILIANG_4("白亮 4"),
        BAILIANG_5("白亮 5"), BAILIANG_6("白亮 6"),
        BAILIANG_7("白亮 7"), FENNEN_1("粉嫩 1"), FENNEN_2("粉嫩 2"),
        FENNEN_3("粉嫩 3"), FENNEN_5("粉嫩 5"), FENNEN_6("粉嫩 6"),
        FENNEN_7("粉嫩 7"), FENNEN_8("粉嫩 8"),
        LENGSEDIAO_1("冷色调 1"), LENGSEDIAO_2("冷色调 2"),
        LENGSEDIAO_3("冷色调 3"), LENGSEDIAO_4("冷色调 4"),
        LENGSEDIAO_7("冷色调 7"), LENGSEDIAO_8("冷色调 8"),
        LENGSEDIAO_11("冷色调 11"), NUANSEDIAO_1("暖色调 1"),
        NUANSEDIAO_2("暖色调 2"), GEXING_1("个性 1"),
        GEXING_2("个性 2"), GEXING_3("个性 3"), GEXING_4("个性 4"),
        GEXING_5("个性 5"), GEXING_7("个性 7"), GEXING_10("个性 10"),
        GEXING_11("个性 11"), XIAOQINGXIN_1("小清新 1"),
        XIAOQINGXIN_3("小清新 3"), XIAOQINGXIN_4("小清新 4"),
        XIAOQINGXIN_6("小清新 6"), HEIBAI_1("黑白 1"),
        HEIBAI_2("黑白 2"), HEIBAI_3("黑白 3"), HEIBAI_4("黑白 4");
        public final String label;
        Filter(String label) { this.label = label; }
    }

    /**
     * `category` groups parameters for `resetCategory`, and `legacyProgress` is the value
     * `BeautyStore` treats as untouched during its one-time migration. `centered` marks sliders
     * whose midpoint is neutral, and `scale` is the upper bound of `sdkValue`.
     */
    public enum Parameter {
        BLUR("磨皮", 0, 55, false, 6.0),
        BODY_BLUR("全身磨皮", 0, 0, false, 6.0),
        DELSPOT("祛斑痘", 0, 0), FACIAL_PLUMPING("面部丰盈", 0, 0),
        WHITE("美白", 0, 30), RED("红润", 0, 20),
        CLARITY("清晰", 0, 0), SHARPEN("锐化", 0, 20),
        FACE_THREE("五官立体", 0, 0), BRIGHT_EYE("亮眼", 0, 0),
        WHITE_TEETH("美牙", 0, 0), POUCH("祛黑眼圈", 0, 0),
        NASOLABIAL("祛法令纹", 0, 0), THIN_FACE("瘦脸", 1, 0),
        V_FACE("V 脸", 1, 20), NARROW_FACE("窄脸", 1, 0),
        SHORT_FACE("短脸", 1, 0), SMALL_FACE("小脸", 1, 0),
        SMALL_HEAD("小头", 1, 0), CHEEKBONES("瘦颧骨", 1, 0),
        JAW("瘦下颌骨", 1, 0), BIG_EYE("大眼", 1, 20),
        ROUND_EYE("圆眼", 1, 0), EYE_PUPIL("瞳孔大小", 1, 50, true, 1.0),
        CHIN("下巴", 1, 50, true, 1.0), FOREHEAD("额头", 1, 50, true, 1.0),
        NOSE("瘦鼻", 1, 0), NOSE_ALAR("鼻翼", 1, 50, true, 1.0),
        MOUTH("嘴型", 1, 50, true, 1.0), LIP_THICK("嘴唇厚度", 1, 50, true, 1.0),
        EYE_HEIGHT("眼睛位置", 1, 50, true, 1.0), EYE_CORNER("开眼角", 1, 0),
        EYE_OUTER("外眼角", 1, 50, true, 1.0), EYE_LID("眼睑下至", 1, 0),
        EYE_DISTANCE("眼距", 1, 50, true, 1.0), EYE_ANGLE("眼睛角度", 1, 50, true, 1.0),
        NOSE_LENGTH("鼻子长度", 1, 50, true, 1.0), PHILTRUM("人中", 1, 50, true, 1.0),
        SMILE("微笑嘴角", 1, 0), BROW_HEIGHT("眉毛上下", 1, 50, true, 1.0),
        BROW_SPACE("眉间距", 1, 50, true, 1.0), BROW_THICK("眉毛粗细", 1, 50, true, 1.0);
        public final String label;
        /** 0 = кожа, 1 = форма лица, 2 = color grading. */
        public final int category;
        final int legacyProgress;
        public final boolean centered;
        private final double scale;

        /**
         * Short form for parameters that are not centered and have scale 1.0.
         */
        Parameter(String label, int category, int legacyProgress) {
            this(label, category, legacyProgress, false, 1.0);
        }

        Parameter(String label, int category, int legacyProgress, boolean centered, double scale) {
            this.label = label;
            this.category = category;
            this.legacyProgress = legacyProgress;
            this.centered = centered;
            this.scale = scale;
        }

        /**
         * Maps 0..100 linearly onto 0..scale: `BLUR` at 50 gives 50 * 6.0 / 100 = 3.0, and `CHIN`
         * at 75 gives 0.75.
         */
        public double sdkValue(int progress) { return clamp(progress) * scale / 100.0; }
        public int displayValue(int progress) {
            progress = clamp(progress);
            // Centered parameters show -100..100 around the midpoint: 0 shows -100, 50 shows 0 and
            // 75 shows 50. Others show the clamped progress unchanged.
            return centered ? (progress - 50) * 2 : progress;
        }
    }
}
