package com.obvalin.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces of the app, taken from the system font families and cached. The style numbers
 * passed to bind are: 0 regular, 1 medium, 2 bold, 3 light, 5 thin (large titles),
 * 6 condensed (task headers); any other number gives regular.
 */
public class Font {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    public static void bind(Context context, int style, View... views) {
        Typeface typeface = getTypeface(style);
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            }
        }
    }

    public static Typeface getRegular(Context context) {
        return getTypeface(0);
    }

    public static Typeface getMedium(Context context) {
        return getTypeface(1);
    }

    public static Typeface getBold(Context context) {
        return getTypeface(2);
    }

    public static Typeface getLight(Context context) {
        return getTypeface(3);
    }

    /**
     * The icon glyphs (such as the priority star) are drawn from the default family.
     */
    public static Typeface iconsFont(Context context) {
        return Typeface.DEFAULT;
    }

    private static Typeface getTypeface(int style) {
        switch (style) {
            case 1:
                return get("sans-serif-medium", Typeface.NORMAL);
            case 2:
                return get("sans-serif", Typeface.BOLD);
            case 3:
                return get("sans-serif-light", Typeface.NORMAL);
            case 5:
                return get("sans-serif-thin", Typeface.NORMAL);
            case 6:
                return get("sans-serif-condensed", Typeface.NORMAL);
            default:
                return get("sans-serif", Typeface.NORMAL);
        }
    }

    private static synchronized Typeface get(String family, int style) {
        String key = family + "/" + style;
        Typeface typeface = CACHE.get(key);
        if (typeface == null) {
            typeface = Typeface.create(family, style);
            CACHE.put(key, typeface);
        }
        return typeface;
    }
}
