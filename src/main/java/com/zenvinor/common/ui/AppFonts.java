/*
 * A lazily created singleton loads one Typeface per Fonts constant from the app assets and hands
 * them out by enum. LoadFonts must run before GetTypeFace returns anything; until then the map is
 * null and every lookup returns null. Each enum name maps to an asset path, so MYRIADPRO_SEMIBOLD
 * is read from fonts/myriadpro_semibold.otf.
 */
package com.zenvinor.common.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Locale;

public class AppFonts {

    public enum Fonts {
        MYRIADPRO_REGULAR,
        MYRIADPRO_SEMIBOLD,
    }

    private static AppFonts instance;
    private HashMap<String, Typeface> tfMap;

    private AppFonts() {}

    private static AppFonts getInstance() {
        if(instance == null) {
            instance = new AppFonts();
        }
        return instance;
    }

    public static void LoadFonts(AssetManager assets) { AppFonts.getInstance().loadFonts(assets); }

    public static Typeface GetTypeFace(Fonts font) {
        return AppFonts.getInstance().GetTypeface(font);
    }

    private Typeface GetTypeface(Fonts font) {
        return (tfMap != null) ? tfMap.get(font.name()) : null;
    }

    private void loadFonts(AssetManager assets) {
        String fontFile;
        Typeface tf;
        // A new map is built on each load, so calling LoadFonts again replaces every entry rather
        // than merging.
        tfMap = new HashMap<String, Typeface>();
        for(Fonts font: Fonts.values()) {
            fontFile = "fonts/" + font.name().toLowerCase(Locale.ROOT) + ".otf";
            tf = Typeface.createFromAsset(assets, fontFile);
            tfMap.put(font.name(), tf);
        }
    }
}
