/*
 * Icons of the beauty panel: one placeholder per parameter group (skin, shape) and one per filter
 * family (the name before "_N"), plain solid shapes in distinct colours.
 */
package com.CyriNix.common.beauty;

import com.CyriNix.common.R;

public final class BeautyIcons {
    /**
     * Only static lookups are offered, so no instances are needed.
     */
    private BeautyIcons() {
    }

    public static int parameter(BeautyValues.Parameter parameter) {
        // Category 0 gets the skin icon. Every other category value, not just 1, gets the shape
        // icon.
        return parameter.category == 0 ? R.drawable.beauty_skin : R.drawable.beauty_shape;
    }

    /**
     * The key is the enum constant's name, not any display text.
     */
    public static int filter(BeautyValues.Filter filter) {
        String name = filter.name();
        // The family is the text before the first underscore. For example, "MITAO_2" becomes
        // "MITAO". A name with no underscore is used whole.
        int separator = name.indexOf('_');
        switch (separator < 0 ? name : name.substring(0, separator)) {
            case "ROUGUANG": return R.drawable.beauty_filter_rouguang;
            case "WEIBAO": return R.drawable.beauty_filter_weibao;
            case "LENGBAIPI": return R.drawable.beauty_filter_lengbaipi;
            case "QINGTONG": return R.drawable.beauty_filter_qingtong;
            case "ZIRAN": return R.drawable.beauty_filter_ziran;
            case "ZHIGANHUI": return R.drawable.beauty_filter_zhiganhui;
            case "MITAO": return R.drawable.beauty_filter_mitao;
            case "BAILIANG": return R.drawable.beauty_filter_bailiang;
            case "FENNEN": return R.drawable.beauty_filter_fennen;
            case "LENGSEDIAO": return R.drawable.beauty_filter_lengsediao;
            case "NUANSEDIAO": return R.drawable.beauty_filter_nuansediao;
            case "GEXING": return R.drawable.beauty_filter_gexing;
            case "XIAOQINGXIN": return R.drawable.beauty_filter_xiaoqingxin;
            case "HEIBAI": return R.drawable.beauty_filter_heibai;
            // Any family not listed above, including one that differs only in letter case, falls
            // back to the origin icon.
            default: return R.drawable.beauty_filter_origin;
        }
    }
}
