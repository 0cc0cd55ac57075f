/*
 * Builds a titled text field with an underline and a list of suggestions below it, set up from the
 * WRInputView style attributes. Typing clears the selection flag and passes the text to the
 * listener, and rows shown through setItems are read back as AutoRow items. Tapping a row writes
 * its name into the field, hides the list and reports the name through itemSelected. When focus
 * leaves, the list is hidden, and if setClearIfNoSelection(true) was called and no row was picked
 * since the last edit, the text is wiped. The shared itemSelected flag and the detachable
 * textWatcher keep text set by code from counting as typing.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.AutoRow;
import com.lorlerel.manager.tools.Fonts;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The view is the click listener of its own adapter, so taps on suggestion rows arrive in
 * onItemClick below.
 */
public class WRInputViewAuto extends LinearLayout implements FlexibleAdapter.OnItemClickListener {


    private WRTextView titleTextView;
    private EditText wrEditText;
    private View underline;
    private BaseAdapter adapter;
    private RecyclerView recyclerView;
    private String titleString;
    private String placeHolderString;
    private WRInputViewAutoListener listener;
    /**
     * When true, losing focus with no row picked since the last edit empties the field; it is
     * false until setClearIfNoSelection is called.
     */
    private boolean clearIfNoSelection;
    /**
     * Kept in a field so it can be detached around setText calls made by code; otherwise those
     * calls would reset itemSelected and fire listener.afterTextChanged.
     */
    private TextWatcher textWatcher;
    /**
     * True only from a row tap until the next text change: onItemClick sets it and
     * afterTextChanged clears it.
     */
    private boolean itemSelected;

    public WRInputViewAuto(Context context) {
        super(context);
        init(context, null, 0);
    }

    public WRInputViewAuto(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WRInputViewAuto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void setListener(WRInputViewAutoListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    /**
     * Inflates the layout into this view and then applies the attributes; the TypedArray is still
     * read in the capitalization switch, so recycle must stay last.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.WRInputView, defStyle, 0);

        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.custom_wr_input_view_auto, this);
        // indices into the WRInputView styleable
        titleString = a.getString(R.styleable.WRInputView_wrInputTitle);
        placeHolderString = a.getString(R.styleable.WRInputView_wrInputPlaceholder);
        boolean singleLineBool = a.getBoolean(R.styleable.WRInputView_wrInputSingleLine, false);
        boolean imeNext = a.getBoolean(R.styleable.WRInputView_wrInputNextIme, false);
        // 0 means no limit; a value such as 30 installs a LengthFilter that stops input at 30
        // characters and replaces any filters from the layout.
        int maxLength = a.getInt(R.styleable.WRInputView_wrInputMaxLength, 0);

        titleTextView = findViewById(R.id.textView);
        titleTextView.setText(titleString);

        underline = findViewById(R.id.underline);

        wrEditText = findViewById(R.id.button);
        wrEditText.setHint(placeHolderString);

        // The layout editor runs in edit mode, where the Fonts singleton is not touched, so the
        // preview keeps the default typeface.
        if (!isInEditMode()) {
            wrEditText.setTypeface(Fonts.getInstance().wrFontReg);
        }

        if (maxLength != 0) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxLength);
            wrEditText.setFilters(filterArray);
        }

        wrEditText.setSingleLine(singleLineBool);
        // Next takes priority over single-line: with both attributes true the key shows Next, and
        // Done is used only for single-line fields without Next.
        if (imeNext) {
            wrEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if (singleLineBool) {
            wrEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            wrEditText.setImeOptions(EditorInfo.IME_NULL);
        }

        // Uses reflection to point the private cursor-drawable field at the app's cursor drawable;
        // if the field is missing or cannot be reached, the exception is swallowed and the default
        // cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(wrEditText, R.drawable.background_cursor);
        } catch (Exception ignored) {

        }

        // Value 1, the default, keeps the input type from the layout; the other values replace it
        // whole, so this switch must run before the capitalization switch, which ORs flags onto
        // the result.
        switch (a.getInteger(R.styleable.WRInputView_wrInputKeyboardType, 1)) {
            case 1:
                // nothing
                break;
            case 2:
                wrEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 3:
                // The visible-password variation turns off suggestions, and the transformation
                // method masks the characters on screen.
                wrEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                wrEditText.setTransformationMethod(new PasswordTransformationMethod());
                break;
            case 4:
                wrEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }
        // Example: keyboard 2 with capitalization 4 gives the text class, the email variation and
        // the cap-words flag together.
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

        textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Any edit takes the underline out of the error colour that addErrorBox sets.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                WRInputViewAuto.this.removeErrorBox();

            }

            public void afterTextChanged(Editable s) {
                // A typed change cancels an earlier row pick, so losing focus can clear the text
                // again when clearIfNoSelection is set.
                itemSelected = false;
                if (listener != null) {
                    listener.afterTextChanged(s.toString());
                }

            }
        };

        wrEditText.addTextChangedListener(textWatcher);

        wrEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.selected));
                } else {
                    underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
                    recyclerView.setVisibility(View.GONE);
                }

                // The watcher is detached so that clearing the text neither notifies the listener
                // nor touches itemSelected.
                if (!itemSelected && clearIfNoSelection && !hasFocus) {
                    wrEditText.removeTextChangedListener(textWatcher);
                    setText("");
                    wrEditText.addTextChangedListener(textWatcher);
                }
            }

        });

        wrEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done only drops focus, which runs the focus listener above; returning false
                // leaves the editor's own handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    wrEditText.clearFocus();
                }
                return false;
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new BaseAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new RecyclerViewLineDivider(getContext()));

        a.recycle();
    }

    /**
     * Shows the list and replaces its rows; onItemClick casts each tapped row to AutoRow, so any
     * other item type throws ClassCastException when tapped.
     */
    public void setItems(ArrayList<BaseRecyclerViewItem> items) {
        recyclerView.setVisibility(View.VISIBLE);

        adapter.updateDataSet(items);

    }

    public void setClearIfNoSelection(boolean val) {
        this.clearIfNoSelection = val;
    }

    public void showItems() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void clearDataSet() {
        adapter.clearDataSet();
    }

    /**
     * Replaces the whole input type, so capitalization flags from the attributes are lost; case 1
     * also removes the masking that case 3 installs, and other values change nothing.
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

    public void setText(String text) {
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
        // hasFocus on the layout is true while the inner field holds focus, so the underline goes
        // back to the focus colour or the idle colour.
        if (hasFocus()) {
            underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.selected));
        } else {
            underline.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
        }
    }

    public interface WRInputViewAutoListener {
        void afterTextChanged(String text);

        void itemSelected(String text);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        AutoRow autoRow = (AutoRow) adapter.getItem(position);
        // The watcher is off while the name is written, so the pick is not reported as typing and
        // itemSelected is not reset.
        wrEditText.removeTextChangedListener(textWatcher);
        wrEditText.setText(autoRow.getName());
        recyclerView.setVisibility(View.GONE);
        wrEditText.addTextChangedListener(textWatcher);

        if (listener != null) {
            listener.itemSelected(autoRow.getName());
        }

        // Set before clearFocus because clearing focus runs the focus listener, which would wipe
        // the text if itemSelected were still false.
        itemSelected = true;
        wrEditText.clearFocus();
        Tools.hideKeyboard(wrEditText);

        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A layout's setEnabled does not reach its children, so the inner field is enabled or
        // disabled directly.
        wrEditText.setEnabled(enabled);
    }
}
