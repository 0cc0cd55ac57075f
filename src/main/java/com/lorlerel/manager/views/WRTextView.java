/*
 * A text view that chooses its typeface from custom attributes and can shrink its measured width
 * to its widest laid-out line. init reads wrTextStyle (default 1) and wrCustomFont (default 0).
 * Only when wrCustomFont is 0 does it set a typeface from the Fonts singleton: style 1 gives
 * regular, 2 gives bold and any other value gives italic. When sizeToText is on, onMeasure keeps
 * the height from the normal measure and replaces the width.
 */
package com.lorlerel.manager.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.Fonts;

public class WRTextView extends AppCompatTextView {

    private boolean sizeToText;

    public WRTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public WRTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public WRTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    protected void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.WRTextView);

        int customFont = 0;
        int style = 1;
        // The finally block recycles the array even if a read throws.
        try {
            style = a.getInt(R.styleable.WRTextView_wrTextStyle, 1);
            customFont = a.getInt(R.styleable.WRTextView_wrCustomFont, 0);
        } finally {
            a.recycle();
        }

        // A non-zero wrCustomFont leaves whatever typeface the superclass already set.
        if (customFont == 0) {
            if (style == 1) {
                this.setTypeface(Fonts.getInstance().wrFontReg);
            } else if (style == 2) {
                this.setTypeface(Fonts.getInstance().wrFontBold);
            } else {
                // Any style other than 1 or 2, for example 0 or 3, ends up italic.
                this.setTypeface(Fonts.getInstance().wrFontItalic);
            }
        }
    }

    /**
     * Read only during the next measure pass; this setter does not request one.
     */
    public void setSizeToText(boolean sizeToText) {
        this.sizeToText = sizeToText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (sizeToText) {
            Layout layout = getLayout();
            // Before a text layout exists, the width from super.onMeasure is left in place.
            if (layout != null) {
                final float textWidth = getMaxLineWidth(layout);
                final int paddingWidth = getCompoundPaddingLeft()
                        + getCompoundPaddingRight();

                setMeasuredDimension((int) Math.ceil(textWidth) + paddingWidth,
                        getMeasuredHeight());
            }
        }
    }

    /**
     * Returns the widest line width in pixels, or 0 when the layout has no lines.
     */
    private float getMaxLineWidth(Layout layout) {
        float max_width = 0.0f;
        int lines = layout.getLineCount();
        for (int i = 0; i < lines; i++) {
            if (layout.getLineWidth(i) > max_width) {
                max_width = layout.getLineWidth(i);
            }
        }
        return max_width;
    }
}
