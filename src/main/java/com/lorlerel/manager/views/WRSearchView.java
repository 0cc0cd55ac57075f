/*
 * An EditText that shows a clear icon in its left or right compound-drawable slot while focused
 * with non-blank text, and empties itself when that icon is tapped. The view registers itself,
 * through super, as its own touch, focus and text listener. Its setOnTouchListener and
 * setOnFocusChangeListener overrides store outside listeners, which are called after its own
 * handling. Whether the icon is shown is read straight from the drawable slot, while iconDrawable
 * holds the drawable to put back.
 */
package com.lorlerel.manager.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lorlerel.manager.tools.Tools;

public class WRSearchView extends EditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {


    /**
     * idx indexes getCompoundDrawables(), whose order is left, top, right, bottom.
     */
    public enum Location {
        LEFT(0),
        RIGHT(2)
        ;
        Location(int idx) {
            this.idx = idx;
        }
        final int idx;
    }

    // Notified when the clear icon empties the text
    public interface ClearTextListener {
        void didClearText();
    }

    /**
     * The clear icon, kept while hidden so it can be restored into its slot.
     */
    private Drawable iconDrawable;
    private Location loc = Location.RIGHT;
    /**
     * Outside listeners, called from onTouch and onFocusChange, since the listeners actually set
     * on the view are this object.
     */
    private OnTouchListener touchListener;
    private OnFocusChangeListener focusListener;
    private ClearTextListener clearTextListener;




    public WRSearchView(Context c) {
        super(c);
        init();
    }

    public WRSearchView(Context c, AttributeSet attrs) {
        super(c, attrs);
        init();
    }

    public WRSearchView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        init();
    }

    public void setClearTextListener(ClearTextListener listener) {
        this.clearTextListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener f) {
        focusListener = f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {


        if (getDisplayedDrawable() != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Example for RIGHT: width 600, paddingRight 20 and a 48-wide icon give a tap zone
            // from x 532 to 600 over the full height; for LEFT the zone runs from 0 to paddingLeft
            // plus the icon width.
            int left  = (loc == Location.LEFT) ? 0 : getWidth() - getPaddingRight() - iconDrawable.getIntrinsicWidth();
            int right = (loc == Location.LEFT) ? getPaddingLeft() + iconDrawable.getIntrinsicWidth() : getWidth();
            boolean tappedX = x >= left && x <= right && y >= 0 && y <= (getBottom() - getTop());

            // A touch in the icon zone is consumed for every action, so the field does not also
            // handle it, but the text is cleared only on ACTION_UP.
            if (tappedX) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                    if (clearTextListener != null)
                        clearTextListener.didClearText();
                }

                return true;
            }

        }

        // Touches outside the zone, or while the icon is hidden, go to the outside listener;
        // returning false lets EditText handle them.
        if (touchListener != null) {
            return touchListener.onTouch(v, event);
        }
        else {
            return false;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(!Tools.isNullOrWhitespace(getText().toString()));
        } else {
            setClearIconVisible(false);
        }

        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This method is both TextView's onTextChanged override and the TextWatcher callback
        // registered in init, so it can run twice per edit. The super call keeps TextView's own
        // handling, and a repeat call to setClearIconVisible changes nothing.
        super.onTextChanged(s, start, before, count);
        if (isFocused()) {
            setClearIconVisible(!Tools.isNullOrWhitespace(s.toString()));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable editable) {}

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Any outside change to the compound drawables re-reads the icon from its slot;
        // setClearIconVisible calls super directly so its own toggling does not re-run initIcon.
        super.setCompoundDrawables(left, top, right, bottom);
        initIcon();
    }
    private void init() {
        // The super versions are used because this class's overrides only store the listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        initIcon();
        // Hides the icon after initIcon has captured any drawable from XML, so the field starts
        // without it.
        setClearIconVisible(false);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        setCompoundDrawablePadding(Tools.convertDpToPixel(15));
    }

    private void initIcon() {
        iconDrawable = null;
        // loc is null for a call that arrives before field initializers run, such as one from the
        // superclass constructor; the fallback icon is then used, and init calls initIcon again
        // once loc is set.
        if (loc != null) iconDrawable = getCompoundDrawables()[loc.idx];
        if (iconDrawable == null) {

            // Fallback when the slot is empty: the platform presence_offline drawable.
            iconDrawable = getResources().getDrawable(android.R.drawable.presence_offline);
        }
        // setCompoundDrawables uses each drawable's existing bounds, so the icon's bounds are set
        // to its intrinsic size here.
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        // Raises the minimum height so the icon plus vertical padding fits; for example, a 48 px
        // icon with 12 px of top and bottom padding needs 72.
        int minHeight = iconDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
        if (getSuggestedMinimumHeight() < minHeight) {
            setMinimumHeight(minHeight);
        }
    }
    private Drawable getDisplayedDrawable() {
        return (loc!=null) ? getCompoundDrawables()[loc.idx] : null;
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable[] cd = getCompoundDrawables();
        Drawable displayed = getDisplayedDrawable();
        // Visibility is not stored but inferred from whether the slot holds a drawable.
        boolean wasVisible = (displayed != null);
        if (visible != wasVisible) {
            Drawable x = visible ? iconDrawable : null;
            // Only the slot at loc changes; the other three are passed back from cd.
            super.setCompoundDrawables((loc == Location.LEFT) ? x : cd[0], cd[1], (loc == Location.RIGHT) ? x : cd[2], cd[3]);
        }
    }
}
