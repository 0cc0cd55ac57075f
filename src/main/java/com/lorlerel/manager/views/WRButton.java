/*
 * A button that applies the app's bold font when created and can switch between blue outline and
 * blue solid looks, each swapping the background selector and the text color.
 */
package com.lorlerel.manager.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.Fonts;
import com.lorlerel.manager.tools.WineRing;

public class WRButton extends AppCompatButton {

    public WRButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public WRButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WRButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WRButton);

        try {
            a.getInt(R.styleable.WRButton_wrButtonFont, 1);
        } finally {
            // The finally block hands the TypedArray back for reuse even if reading an attribute
            // throws.
            a.recycle();
        }

        // isInEditMode is true in layout-editor previews, so the Fonts singleton is reached only
        // in a running app.
        if (!isInEditMode()) {
            setTypeface(Fonts.getInstance().wrFontBold);
        }
    }

    public void switchToBlueOutline() {
        setBackgroundResource(R.drawable.background_blue_outline_selector);
        // The color is resolved through the application context from WineRing rather than this
        // view's own context.
        setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.action));
    }

    public void switchToBlueSolid() {
        setBackgroundResource(R.drawable.background_blue_solid_selector);
        setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.actionText));
    }
}
