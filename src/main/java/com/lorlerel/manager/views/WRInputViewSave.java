/*
 * Builds a titled single-line text field with an underline and a save icon that shows only while
 * the text differs, ignoring case, from the last value passed to setText. setText stores that
 * baseline in textBefore, and each edit is compared against it to show or hide the icon. Tapping
 * the icon or pressing Done calls the listener's savePressed. When focus leaves, the field is
 * reset to the baseline, so an edit is dropped unless setText is called with the new value first.
 */
package com.lorlerel.manager.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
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
import com.lorlerel.manager.tools.WineRing;

import java.lang.reflect.Field;

public class WRInputViewSave extends LinearLayout {


    private WRTextView titleTextView;
    private EditText wrEditText;
    private String titleString;
    private String placeHolderString;
    public ImageView saveButton;
    private View underline;
    private WRInputViewSaveListener listener;
    /**
     * The baseline, changed only by setText; before the first call it is null, equalsIgnoreCase
     * against null is false, and so any edit shows the save icon.
     */
    private String textBefore;


    public WRInputViewSave(Context context) {
        super(context);
        init(context, null, 0);
    }

    public WRInputViewSave(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WRInputViewSave(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);

    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.WRInputView, defStyle, 0);

        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.custom_wr_input_view_save, this);
        // indices into the WRInputView styleable
        titleString = a.getString(R.styleable.WRInputView_wrInputTitle);
        placeHolderString = a.getString(R.styleable.WRInputView_wrInputPlaceholder);
        a.getBoolean(R.styleable.WRInputView_wrInputSingleLine, false);
        a.getBoolean(R.styleable.WRInputView_wrInputNextIme, false);
        // 0 leaves the length unlimited; any other value installs a single LengthFilter, so a
        // value of 12 stops input at 12 characters.
        int maxLength = a.getInt(R.styleable.WRInputView_wrInputMaxLength, 0);

        titleTextView = findViewById(R.id.textView);
        titleTextView.setText(titleString);

        saveButton = findViewById(R.id.save_button);

        underline = findViewById(R.id.underline);

        wrEditText = findViewById(R.id.button);
        wrEditText.setHint(placeHolderString);

        if (!isInEditMode()) {
            wrEditText.setTypeface(Fonts.getInstance().wrFontReg);
        }

        if (maxLength != 0) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxLength);
            wrEditText.setFilters(filterArray);
        }

        // Always single-line with a Done key, which makes the Done action below the keyboard's way
        // of saving.
        wrEditText.setSingleLine(true);
        wrEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        wrEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done calls savePressed, and returning false lets the editor still run its
                    // default handling of the action.
                    listener.savePressed();
                }
                return false;
            }
        });

        // Uses reflection to point the private cursor-drawable field at the app's cursor drawable;
        // any failure is swallowed and the default cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(wrEditText, R.drawable.background_cursor);
        } catch (Exception ignored) {

        }

        // Value 1 keeps the input type from the layout; the other values replace it whole, so this
        // switch must come before the capitalization switch, which ORs flags onto it.
        switch (a.getInteger(R.styleable.WRInputView_wrInputKeyboardType, 1)) {
            case 1:
                // nothing
                break;
            case 2:
                wrEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 3:
                wrEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                wrEditText.setTransformationMethod(new PasswordTransformationMethod());
                break;
            case 4:
                wrEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }
        // Adds one capitalization flag on top of the keyboard type; for example, keyboard 4 with
        // value 2 yields a signed decimal number type with the cap-characters flag.
        switch (a.getInteger(R.styleable.WRInputView_wrInputCapitalization, 1)) {
            case 1:
                // nothing
                break;
            case 2:
                wrEditText.setInputType(wrEditText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                break;
            case 3:
                wrEditText.setInputType(wrEditText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            case 4:
                wrEditText.setInputType(wrEditText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
        }

        wrEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit takes the underline out of the error colour that addErrorBox sets.
                WRInputViewSave.this.removeErrorBox();

            }

            public void afterTextChanged(Editable s) {
                // Case is ignored: with the baseline "Red", typing "red" hides the icon and typing
                // "Reds" shows it.
                if (s.toString().equalsIgnoreCase(textBefore)) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }

            }
        });



        wrEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.selected));
                } else {
                    underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
                    // Writing the baseline back also runs the watcher, which then hides the save
                    // icon, so an unsaved edit and its icon disappear together.
                    wrEditText.setText(textBefore);
                }
            }

        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same callback as the Done key, so both ways of saving reach the listener alike.
                listener.savePressed();
            }
        });
        a.recycle();
    }



    /**
     * Replaces the whole input type, dropping capitalization flags from the attributes; case 1
     * also removes the masking that case 3 installs, and unknown values change nothing.
     */
    public void setInputType(int num) {
        switch (num) {
            case 1:
                wrEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                wrEditText.setTransformationMethod(null);
                break;
            case 2:
                wrEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                break;
            case 3:
                wrEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                wrEditText.setTransformationMethod(new PasswordTransformationMethod());
                break;
            case 4:
                wrEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }
    }

    public void setTitle(String titleText) {
        titleTextView.setText(titleText);
    }

    /**
     * Null becomes empty so textBefore holds a string for the watcher and focus listener; the
     * baseline is stored before the text is set so the watcher run by setText compares against the
     * new value and hides the icon.
     */
    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        textBefore = text;
        wrEditText.setText(text);
    }

    public String getText() {
        return wrEditText.getText().toString();
    }

    public void setHint(String hint) {
        wrEditText.setHint(hint);
    }

    public EditText editText() {
        return wrEditText;
    }

        public void addErrorBox() {
        underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.prompt));
    }

    public void removeErrorBox() {
        // hasFocus on the layout is true while the inner field has focus, which decides between
        // the focus colour and the idle underline colour.
        if (hasFocus()) {
            underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.selected));
        } else {
            underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
        }
    }

    /**
     * Both the Done key and the save icon call this listener directly, so it needs to be set
     * before the user can edit the field.
     */
    public void setListener(WRInputViewSaveListener listener) {
        this.listener = listener;
    }

    public interface WRInputViewSaveListener {
        void savePressed();
    }
}
