/*
 * A single-line text field with an edit/check icon, whose edits are kept only when committed
 * through the icon or the keyboard Done action and are otherwise rolled back. setText stores the
 * committed baseline in textBefore. A TextWatcher compares each edit against that baseline to show
 * or hide the icon, and swaps between two focus listeners depending on whether the text is blank.
 * Gaining focus shows the underline and the check icon, and losing focus writes textBefore back
 * into the field. savePressed either commits, by notifying the listener and dropping focus without
 * the rollback, or starts editing. A listener must be set through setListener before the first
 * commit reaches listener.savePressed().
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
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.lang.reflect.Field;

public class WRInputViewSaveFrameless extends LinearLayout {


    /**
     * The inner field; its text is compared against textBefore to decide whether there is anything
     * to save.
     */
    private EditText wrEditText;

    private WRTextView titleTextView;

    /**
     * Last committed text, set only by setText. A focus loss writes it back into the field,
     * discarding unsaved edits, and afterTextChanged compares against it ignoring case.
     */
    private String textBefore;

    /**
     * Its visibility is part of the edit state: savePressed commits only when this icon and the
     * underline are both visible.
     */
    public ImageView saveButton;



    /**
     * Installed instead of onFocusChangeListener while the text is blank, so the field pulls focus
     * back whenever it loses it.
     */
    private OnFocusChangeListener refocusOnEmpty;

    private String titleString;

    private String placeHolderString;

    private OnFocusChangeListener onFocusChangeListener;
    private WRInputViewSaveListener listener;
    /**
     * Hidden while not editing, so its visibility marks edit mode; its colour shows the selected,
     * normal or error state.
     */
    private View underline;

    public WRInputViewSaveFrameless(Context context) {
        super(context);
        init(context, null, 0);
    }

    public WRInputViewSaveFrameless(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WRInputViewSaveFrameless(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Inflate the views from the layout XML file
        LayoutInflater.from(context).inflate(R.layout.custom_wr_input_view_save_frameless, this);

        // The WRInputView styleable is shared with other inputs, so some attributes below are read
        // here without effect.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WRInputView, defStyle, 0);

        titleString = a.getString(R.styleable.WRInputView_wrInputTitle);

        placeHolderString = a.getString(R.styleable.WRInputView_wrInputPlaceholder);

        // Read but not used by this view
        a.getBoolean(R.styleable.WRInputView_wrInputSingleLine, false);

        a.getBoolean(R.styleable.WRInputView_wrInputNextIme, false);

        // 0 means no length limit.
        int maxLength = a.getInt(R.styleable.WRInputView_wrInputMaxLength, 0);

        // 1 is regular, 2 is bold, and any other value gives italic.
        int font = a.getInt(R.styleable.WRInputView_wrInputTextFont, 1);

        titleTextView = findViewById(R.id.textView);

        titleTextView.setText(titleString);

        saveButton = findViewById(R.id.save_button);

        underline = findViewById(R.id.underline);
        // Starting state: underline hidden and edit icon visible, meaning not in edit mode.
        underline.setVisibility(GONE);

        saveButton.setImageResource(R.drawable.ic_edit_nocircle_colored);

        saveButton.setVisibility(VISIBLE);

        // The title is hidden in this frameless view.
        titleTextView.setVisibility(GONE);


        wrEditText = findViewById(R.id.button);

        // Placeholder
        wrEditText.setHint(placeHolderString);

        // The Fonts singleton is skipped in the layout editor preview.
        if (!isInEditMode()) {

            if (font == 1) {
                wrEditText.setTypeface(Fonts.getInstance().wrFontReg);
            } else if (font == 2) {
                wrEditText.setTypeface(Fonts.getInstance().wrFontBold);
            } else {
                wrEditText.setTypeface(Fonts.getInstance().wrFontItalic);
            }


        }



        // Set the max length
        if (maxLength != 0) {
            // setFilters replaces any existing filters; for example, maxLength 20 caps input at 20
            // characters.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxLength);
            wrEditText.setFilters(filterArray);
        }

        wrEditText.setSingleLine(true);
        wrEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        wrEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    savePressed();
                }

                // Returning false leaves the action unconsumed, so TextView's own handling of it
                // still runs.
                return false;
            }
        });

        // Sets the cursor drawable through reflection on a hidden TextView field; if the field is
        // missing or inaccessible, the exception is swallowed and the default cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(wrEditText, R.drawable.background_cursor);
        } catch (Exception ignored) {
        }

        // Order matters: setKeyboardType replaces the input type, then capitalization and the
        // no-suggestions flag are OR-ed onto it, so reversing these steps would lose those flags.
        setKeyboardType(a.getInteger(R.styleable.WRInputView_wrInputKeyboardType, 1));

        setInputType(a.getInteger(R.styleable.WRInputView_wrInputCapitalization, 1));

        // Defaults to true, so suggestions are off unless the attribute says false.
        if (a.getBoolean(R.styleable.WRInputView_wrInputNoSuggestions, true)) {
            wrEditText.setInputType(wrEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        wrEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit resets an error colour set by addErrorBox.
                removeErrorBox();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with textBefore "Merlot" and the focused field reading "merlot", the
                // icon is hidden, since only case differs; any other edit shows it. The isFocused
                // check means a change made while unfocused, such as the focus-loss rollback,
                // leaves the icon visible.
                if (s.toString().equalsIgnoreCase(textBefore) && wrEditText.isFocused()) {
                    saveButton.setVisibility(GONE);
                } else {
                    saveButton.setVisibility(VISIBLE);
                }




                // Swapping listeners on each change ties focus behaviour to the current text:
                // blank or whitespace-only text installs refocusOnEmpty, so the field cannot be
                // left until it holds other text.
                if (Tools.isNullOrWhitespace(s.toString())) {
                    wrEditText.setOnFocusChangeListener(WRInputViewSaveFrameless.this.refocusOnEmpty);
                } else {
                    wrEditText.setOnFocusChangeListener(onFocusChangeListener);
                }
            }
        });

        onFocusChangeListener = new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the icon becomes the check mark but stays hidden until the text differs
                // from textBefore.
                if (hasFocus) {
                    underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.selected));
                    underline.setVisibility(VISIBLE);
                    saveButton.setVisibility(GONE);
                    saveButton.setImageResource(R.drawable.ic_check_mark_colored);


                } else {
                    underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
                    // Rollback. This setText fires afterTextChanged, which, since the field is no
                    // longer focused, makes the edit icon visible again.
                    wrEditText.setText(textBefore);
                    underline.setVisibility(GONE);
                    saveButton.setImageResource(R.drawable.ic_edit_nocircle_colored);
                }
            }
        };

        this.refocusOnEmpty = new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                // Losing focus while the text is blank immediately requests focus back.
                if (!hasFocus) {
                    wrEditText.requestFocus();
                } else if (underline.getVisibility() != VISIBLE) {
                    onFocusChangeListener.onFocusChange(v, true);
                }
            }
        };

        // Initial listener; afterTextChanged chooses between the two from then on.
        wrEditText.setOnFocusChangeListener(onFocusChangeListener);

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                savePressed();
            }
        });



        // Recycled only after every attribute read, including those passed to setKeyboardType and
        // setInputType above.
        a.recycle();
    }

    /**
     * Sets the keyboard for the EditText.
     *
     * @param type Keyboard type: 1 normal, 2 e-mail, 3 password, 4 numeric.
     */
    public void setKeyboardType(int type) {
        // Replaces the input type rather than adding to it, so capitalization or no-suggestion
        // flags set earlier are lost. Values outside 1 to 4 leave it unchanged, and case 1 also
        // clears a password transformation left by case 3.
        switch (type) {
            case 1:
                wrEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                wrEditText.setTransformationMethod(null);
                break;
            case 2:
                wrEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 3:
                wrEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                wrEditText.setTransformationMethod(new PasswordTransformationMethod());
                break;
            case 4:
                wrEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            default:
                break;
        }

    }

    /**
     * Adds additional loose input types to the keyboard.
     *
     * @param type 2 all caps, 3 capitalized sentences, 4 capitalized words
     */
    public void setInputType(int type) {
        // ORs onto the current type, so it must run after setKeyboardType. For example, 4 applied
        // to TYPE_CLASS_TEXT gives TYPE_CLASS_TEXT plus TYPE_TEXT_FLAG_CAP_WORDS, while 1 or any
        // other value adds nothing.
        switch (type) {
            case 2:
                wrEditText.setInputType(wrEditText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                break;
            case 3:
                wrEditText.setInputType(wrEditText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            case 4:
                wrEditText.setInputType(wrEditText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the icon and the Done action. Both views are visible only when the field is
     * focused and its text differs from textBefore, so only then is this a commit; any other case,
     * such as tapping the edit icon while idle, enters edit mode instead.
     */
    public void savePressed() {

        if (saveButton.getVisibility() == VISIBLE && underline.getVisibility() == VISIBLE) {

            listener.savePressed();

            // Unselect without letting the focus listener reset the text
            wrEditText.setOnFocusChangeListener(null);
            // Without detaching the listener, clearFocus would run its focus-loss branch and
            // overwrite the saved text with textBefore. Reattaching right after keeps later focus
            // losses rolling back.
            wrEditText.clearFocus();
            wrEditText.setOnFocusChangeListener(onFocusChangeListener);

            underline.setVisibility(GONE);
            saveButton.setImageResource(R.drawable.ic_edit_nocircle_colored);
            Tools.hideKeyboard(wrEditText);

        } else {

            wrEditText.requestFocus();
            Tools.showKeyboard(wrEditText);
            // Places the cursor after the existing text.
            wrEditText.setSelection(wrEditText.getText().length());
        }
    }


    public void setTitle(String title) {
        // The title view stays hidden from init, so this only changes its text.
        titleTextView.setText(title);
    }

    public void setText(String text) {
        if (text == null)
            text = "";
        // textBefore is set first so the afterTextChanged fired by the next line compares against
        // the new baseline; null is stored as an empty string.
        textBefore = text;
        wrEditText.setText(text);
    }

    public String getText() {
        return wrEditText.getText().toString();
    }

    /**
     * Sets the hint of the EditText
     */
    public void setHint(String hint) {
        wrEditText.setHint(hint);
    }

    /**
     * Gives direct access to the underlying field.
     *
     * @return the EditText
     */
    public EditText editText() {
        return wrEditText;
    }

    public void addErrorBox() {
        // Visible only while editing, since the underline is otherwise GONE; the next text change
        // clears it.
        underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.prompt));
    }

    public void removeErrorBox() {
        // The layout's hasFocus is true when the inner field has focus.
        if (this.hasFocus()) {
            underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.selected));
        } else {
            underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
        }
    }

    public void setListener(WRInputViewSaveListener listener) {
        this.listener = listener;
    }


    public interface WRInputViewSaveListener {

        public void savePressed();

    }
}
