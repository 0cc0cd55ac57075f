/*
 * A titled picker field built from an inflated layout: a title, a button that shows either a
 * placeholder or the chosen value, a clear icon, a loading spinner and an underline that turns
 * sienna on error. Callers push the chosen value in with setText, and the button tap and the clear
 * icon report back through WRButtonViewListener. A non-empty value marks the button selected and
 * colors it, while empty text brings the placeholder back, so getText reports text equal to the
 * placeholder as empty. setLoading disables the view and blanks the value while the spinner shows.
 */
package com.lorlerel.manager.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.Fonts;
import com.lorlerel.manager.tools.WineRing;

public class WRButtonView extends LinearLayout {

    private String titleString, placeHolderString;
    private boolean errorBox;
    /**
     * When false, setText keeps the clear icon hidden even after a value is set.
     */
    private boolean showClearButton = true;

    private WRButtonViewListener listener;

    public WRButtonView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public WRButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public void setShowClearButton(boolean showClearButton) {
        this.showClearButton = showClearButton;
    }

    public boolean isShowClearButton() {
        return showClearButton;
    }

    public WRButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * ButterKnife.bind in init fills these fields, so they stay null until the layout has been
     * inflated.
     */
    @BindView(R.id.wrbutton_textView)
    public WRTextView titleTextView;
    @BindView(R.id.wrbutton_button)
    public WRButton wrButton;
    @BindView(R.id.wrbutton_cancelButtonIn)
    public ImageView cancelButton;
    @BindView(R.id.wrbutton_spinner)
    public ProgressBar spinner;
    @BindView(R.id.underline)
    public View underline;

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // Passing this as the root attaches the layout's views as children of this LinearLayout,
        // and this has to happen before bind so the ids can be found.
        LayoutInflater.from(context).inflate(R.layout.custom_wr_button_view, this);
        ButterKnife.bind(this);

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WRButtonView, defStyle, 0);

        spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.MULTIPLY);

        titleString = a.getString(R.styleable.WRButtonView_wrButtonTitle);
        placeHolderString = a.getString(R.styleable.WRButtonView_wrButtonPlaceholder);
        a.recycle();

        titleTextView.setText(titleString);
        wrButton.setTextColor(ContextCompat.getColor(getContext(), R.color.granite));
        wrButton.setTypeface(Fonts.getInstance().wrFontReg);
        wrButton.setText(placeHolderString);
        wrButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the spinner is visible, and also while no listener is
                // set.
                if (!isLoading() && listener != null) {
                    listener.buttonWasSelected();
                }
            }
        });

        // Clearing restores the same placeholder state that setText gives for empty text and then
        // notifies the listener, but unlike setText it leaves the underline color alone.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wrButton.setTextColor(ContextCompat.getColor(getContext(), R.color.granite));
                wrButton.setText(placeHolderString);
                wrButton.setSelected(false);
                cancelButton.setVisibility(View.INVISIBLE);

                if (listener != null) {
                    listener.buttonWasCleared();
                }
            }
        });
    }

    public void setPlaceHolderString(String str) {
        this.placeHolderString = str;
        wrButton.setText(placeHolderString);
    }

    public void setTitleString(String str) {
        this.titleString = str;
        titleTextView.setText(titleString);
    }

    public void setText(String text) {
        wrButton.setText(text);

        // Example: setText("Merlot") shows Merlot in the action color, marks the button selected,
        // shows the clear icon if allowed and drops the error color; setText(null) or "" shows the
        // placeholder instead.
        if (text != null && text.length() > 0) {
            wrButton.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.action));
            wrButton.setSelected(true);

            if (showClearButton) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.INVISIBLE);
            }

            removeErrorBox();
        } else {
            wrButton.setTextColor(ContextCompat.getColor(getContext(), R.color.granite));
            wrButton.setText(placeHolderString);
            wrButton.setSelected(false);
            cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    public String getText() {
        // The placeholder is shown as the button's own text, so text equal to it is reported as
        // empty, including a chosen value that happens to match it.
        if (wrButton.getText().toString().equals(placeHolderString)) {
            return "";
        } else {
            return wrButton.getText().toString();
        }
    }

    public boolean isLoading() {
        return spinner.getVisibility() == View.VISIBLE;
    }

    public void setLoading(boolean isLoading) {
        // The overridden setEnabled also disables the button and the clear icon, and setText("")
        // puts back the placeholder before the spinner that isLoading checks appears.
        setEnabled(!isLoading);
        if (isLoading) {
            setText("");
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

    public void setListener(WRButtonViewListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    public void addErrorBox() {
        // The errorBox flag turns repeated calls into no-ops; removeErrorBox sets the underline
        // back to plain black.
        if (!errorBox) {
            errorBox = true;
            underline.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sienna));
            invalidate();
        }
    }

    public void removeErrorBox() {
        if (errorBox) {
            errorBox = false;
            underline.setBackgroundColor(Color.BLACK);
            this.invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        wrButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
    }

    public interface WRButtonViewListener {
        void buttonWasSelected();
        void buttonWasCleared();
    }
}
