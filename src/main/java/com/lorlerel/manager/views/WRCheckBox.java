/*
 * A check box that reads the WRTextView styleable attributes to choose a regular or bold font and
 * to size its left compound drawable, either as a 45 by 23 dp box or as a 25 dp square;
 * setDrawable swaps in another drawable at the square size.
 */
package com.lorlerel.manager.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.Fonts;
import com.lorlerel.manager.tools.Tools;

public class WRCheckBox extends AppCompatCheckBox {

    public WRCheckBox(Context context) {
        super(context);
        init(null, 0);
    }

    public WRCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public WRCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    protected void init(AttributeSet attrs, int defStyle) {

        //pull in attributes from xml
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WRTextView);

        // These defaults apply when the attributes are absent; style 1 picks the regular font and
        // any other value picks bold.
        int font = 1;
        boolean largeBox = false;
        try {
            font = a.getInt(R.styleable.WRTextView_wrTextStyle, 1);
            largeBox = a.getBoolean(R.styleable.WRTextView_wrUseLargeBox, false);
        } finally {
            a.recycle();
        }

        if (!isInEditMode()) {
            if (font == 1) {
                setTypeface(Fonts.getInstance().wrFontReg);
            } else {
                setTypeface(Fonts.getInstance().wrFontBold);
            }
        }

        int size, width;

        if (largeBox) {
            size = Tools.convertDpToPixel(23f);
            width = Tools.convertDpToPixel(45f);
            // Index 0 is the left compound drawable, which XML or a style must already have set,
            // because it is used here directly.
            Drawable drawable = getCompoundDrawables()[0];
            drawable.setBounds(0, 0, width, size);
            // setCompoundDrawables keeps the bounds just set, unlike the WithIntrinsicBounds
            // variant, which would reset them.
            setCompoundDrawables(drawable, null, null, null);
        } else {
            size = Tools.convertDpToPixel(25f);
            Drawable drawable = getCompoundDrawables()[0];
            drawable.setBounds(0, 0, size, size);
            setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void setDrawable(Drawable drawable) {
        // Always uses the 25 dp square, whatever the wrUseLargeBox attribute said.
        int size = Tools.convertDpToPixel(25f);
        drawable.setBounds(0, 0, size, size);
        setCompoundDrawables(drawable, null, null, null);
    }
}
