/*
 * A titled text field built from an inflated layout: an EditText in the app's regular font, a
 * title, an icon on the right and an underline whose color shows the state, green when focused,
 * black otherwise and sienna for errors. In init, XML attributes set the title, hint, keyboard
 * type, capitalization, suggestions, line mode and IME action. Each edit clears the error color,
 * shows or hides the icon according to Tools.isNullOrWhitespace, and forwards the text to the
 * listener. The icon clears the text or, once setHelpButton has been called, stays visible as a
 * help icon and only notifies the listener.
 */
package com.lorlerel.manager.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.Fonts;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.lang.reflect.Field;

public class WRInputView extends LinearLayout {

    private String titleString, placeHolderString;

    private WRInputViewListener listener;

    /**
     * When true, the icon is a help icon: typing no longer shows or hides it, and tapping it
     * leaves the text alone.
     */
    private boolean helpButton;

    public WRInputView(Context context) {
        super(context);
        this.helpButton = false;
        init(context, null, 0);
    }

    public WRInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.helpButton = false;
        init(context, attrs, 0);
    }

    public WRInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.helpButton = false;
        init(context, attrs, defStyle);
    }

    public interface WRInputViewListener {
        void buttonWasCleared();

        void afterTextChanged(String text);
    }

    public void setListener(WRInputViewListener listener) {
        this.listener = listener;
    }

    public void setHelpButton(boolean isHelpButton) {
        this.helpButton = isHelpButton;
        cancelButton.setImageResource(R.drawable.ic_help_colored);
        cancelButton.setVisibility(View.VISIBLE);
    }

    public boolean isHelpButton() {
        return helpButton;
    }

    /**
     * init assigns these with findViewById, so they are null before it runs.
     */
    private WRTextView titleTextView;
    private EditText wrEditText;
    private ImageView cancelButton;
    private View underline;

    public EditText getWrEditText() {
        return wrEditText;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // Inflation has to come before every findViewById below, because those calls search the
        // children it adds.
        LayoutInflater.from(context).inflate(R.layout.custom_wr_input_view, this);

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WRInputView, defStyle, 0);

        titleString = a.getString(R.styleable.WRInputView_wrInputTitle);
        placeHolderString = a.getString(R.styleable.WRInputView_wrInputPlaceholder);
        // isText comes from wrInputSingleLine and isSearch from wrInputNextIme; both default to
        // false, and further down they also pick the IME action.
        boolean isText = a.getBoolean(R.styleable.WRInputView_wrInputSingleLine, false);
        boolean isSearch = a.getBoolean(R.styleable.WRInputView_wrInputNextIme, false);

        titleTextView = findViewById(R.id.textView);
        titleTextView.setText(titleString);
        underline = findViewById(R.id.underline);

        cancelButton = findViewById(R.id.cancel_button);
        wrEditText = findViewById(R.id.button);
        wrEditText.setHint(placeHolderString);
        if (!isInEditMode()) {
            wrEditText.setTypeface(Fonts.getInstance().wrFontReg);

        }
        // Sets TextView's private mCursorDrawableRes field by reflection to apply the custom
        // cursor; any failure, such as the field not existing, is swallowed and the default cursor
        // stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(wrEditText, R.drawable.background_cursor); //custom cursor drawable via reflection
        } catch (Exception ignored) {
        }

        wrEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every change, including setText called from code, so changes made
                // by code also clear the error color and move the icon.
                removeErrorBox();

                if (!helpButton) {
                    if (Tools.isNullOrWhitespace(s.toString())) {
                        cancelButton.setVisibility(View.INVISIBLE);
                    } else {
                        cancelButton.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.afterTextChanged(s.toString());
                }
            }
        });

        wrEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes set the underline to green or black, which overwrites a sienna
                // error color.
                if (hasFocus) {
                    underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.green));
                } else {
                    underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.black));
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In help mode the tap only reaches the listener, as buttonWasCleared, and the
                // text is kept.
                if (!helpButton) {
                    // setText("") fires the TextWatcher, so the listener gets an empty
                    // afterTextChanged before buttonWasCleared.
                    wrEditText.setText("");
                    cancelButton.setVisibility(View.INVISIBLE);
                }

                if (listener != null) {
                    listener.buttonWasCleared();
                }
            }
        });

        // The order matters: setKeyboardType replaces the whole input type, so capitalization and
        // the no-suggestions flag have to be ORed on afterwards or they would be lost.
        setKeyboardType(a.getInteger(R.styleable.WRInputView_wrInputKeyboardType, 1));
        // A missing attribute defaults to 1 for both calls, which means plain text with no
        // capitalization flag.
        setInputType(a.getInteger(R.styleable.WRInputView_wrInputCapitalization, 1));

        boolean noSuggestions = a.getBoolean(R.styleable.WRInputView_wrInputNoSuggestions, true);

        //turn off keyboard suggestions
        if (noSuggestions) {
            wrEditText.setInputType(wrEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        // Example: with wrInputSingleLine false the field becomes multi-line and gets IME option 0
        // unless wrInputNextIme is set; with it true the line mode stays as the input type set it
        // and the action is Done, unless wrInputNextIme picks Next first.
        if (!isText) {
            wrEditText.setSingleLine(false);
        }

        if (isSearch) {
            wrEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if (isText) {
            wrEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            wrEditText.setImeOptions(0);
        }

        // A password input type sets a monospace typeface, so the app's font is set again.
        if (!isInEditMode()) {
            wrEditText.setTypeface(Fonts.getInstance().wrFontReg);
        }

        a.recycle();
    }

    public void setKeyboardType(int type) {
        // Any other code leaves the input type unchanged, and each handled code replaces the whole
        // input type, which drops flags that were ORed on earlier.
        switch (type) {
            //text
            case 1:
                wrEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                // Clearing the transformation undoes case 3's password masking when switching back
                // to text; the email and number cases do not clear it.
                wrEditText.setTransformationMethod(null);
                break;
            //email
            case 2:
                wrEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            //password
            case 3:
                wrEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                wrEditText.setTransformationMethod(new PasswordTransformationMethod());
                break;
            //number
            case 4:
                wrEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
        // A password type switches the typeface to monospace, and leaving it resets the default.
        if (!isInEditMode()) {
            wrEditText.setTypeface(Fonts.getInstance().wrFontReg);
        }
    }

    public void setInputType(int type) {
        // Values outside 2 to 4, including the default 1, add no flag; flags are ORed onto the
        // current type, so this call belongs after setKeyboardType.
        switch (type) {
            //all capitals
            case 2:
                wrEditText.setInputType(wrEditText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                break;
            //capitalized sentences
            case 3:
                wrEditText.setInputType(wrEditText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            //capitalized words
            case 4:
                wrEditText.setInputType(wrEditText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
        }
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setText(String text) {
        wrEditText.setText(text);
    }

    public String getText() {
        return wrEditText.getText().toString();
    }

    public void setHint(String text) {
        wrEditText.setHint(text);
    }

    public EditText editText() {
        return wrEditText;
    }

    public void addErrorBox() {
        // No error flag is kept, so the next edit or focus change sets the underline back to green
        // or black.
        underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.sienna));
    }

    public void removeErrorBox() {
        // hasFocus on this layout is also true while the EditText child holds focus, so a focused
        // field goes back to green.
        if (hasFocus()) {
            underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.green));
        } else {
            underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.black));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The EditText and the icon are disabled too, since disabling a LinearLayout does not
        // disable its children.
        super.setEnabled(enabled);
        wrEditText.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
    }
}
