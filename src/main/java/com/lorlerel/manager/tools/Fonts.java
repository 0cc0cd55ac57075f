package com.lorlerel.manager.tools;

import android.graphics.Typeface;

/**
 * The app's three typefaces, read as fields by the custom views. No font file is bundled, so the
 * system's own regular, bold and italic faces are used.
 */
public class Fonts {

    private static Fonts fonts;

    public Typeface wrFontReg;
    public Typeface wrFontBold;
    public Typeface wrFontItalic;

    private Fonts() {
        wrFontReg = Typeface.DEFAULT;
        wrFontBold = Typeface.DEFAULT_BOLD;
        wrFontItalic = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
    }

    public static Fonts getInstance() {
        if (fonts == null) fonts = new Fonts();
        return fonts;
    }
}
