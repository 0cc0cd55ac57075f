/*
 * A one-line, tappable selector field that shows placeholder text in a base color until a real
 * value is set, then switches to a selected color and can reveal a cancel icon. init inflates the
 * layout, binds the four child views and reads the placeholder and an optional image from the
 * WRButtonView attributes. Taps on the root or the text view go to the listener's
 * buttonWasSelected unless the spinner is visible, and the cancel icon runs clear, which resets
 * the text and then calls buttonWasCleared. The loading state lives only in the spinner's
 * visibility. An image marked permanent survives an empty setText; any other image is removed.
 */
package com.lorlerel.manager.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.Tools;

public class WRSingleLineButtonView extends RelativeLayout {

    @BindView(R.id.image)
    public ImageView image;
    @BindView(R.id.wrbutton_textView)
    public WRTextView wrButton;
    @BindView(R.id.wrbutton_cancel_button)
    public ImageView cancelButton;
    @BindView(R.id.wrbutton_spinner)
    public ProgressBar spinner;

    /**
     * Holds a color resource id, not a color value, so each use resolves it through
     * ContextCompat.getColor; it colors the placeholder state.
     */
    private int originalColor = R.color.disabled;

    private boolean hideClearButton;

    private String placeHolderString;

    /**
     * When true, an empty setText keeps the current image; it is set by the image attribute or by
     * setImage.
     */
    private boolean isPermanent;

    private WRButtonView.WRButtonViewListener listener;

    public WRSingleLineButtonView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public WRSingleLineButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WRSingleLineButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Inflating with this view as root puts the layout's children inside this RelativeLayout;
        // it must come before bind, which looks those children up by id.
        LayoutInflater.from(context).inflate(R.layout.custom_wr_single_line_button_view, this);

        ButterKnife.bind(this);

        //obtain attributes
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.WRButtonView, defStyle, 0);

        placeHolderString = a.getString(R.styleable.WRButtonView_wrButtonPlaceholder);

        Drawable drawable = a.getDrawable(R.styleable.WRButtonView_wrButtonImage);
        // A drawable given in XML counts as permanent, so clearing the text later does not remove
        // it.
        if(drawable != null) {
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageDrawable(drawable);
            isPermanent = true;
        }

        // All attribute reads are done above; nothing reads the array after it is recycled.
        a.recycle();

        //add the place holders
        wrButton.setText(placeHolderString);

        //set the text color
        wrButton.setTextColor(ContextCompat.getColor(getContext(), originalColor));
        wrButton.setText(placeHolderString);

        addOnClickListener();

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

    }

    /**
     * The same listener goes on both the root and the text view, because the text view takes its
     * own taps. This runs at init and again when loading ends.
     */
    public void addOnClickListener() {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the spinner is showing, taps on the text view still reach this listener,
                // and this check drops them.
                if (!isLoading() && listener != null) {
                    listener.buttonWasSelected();
                }
            }
        };
        setOnClickListener(onClickListener);
        wrButton.setOnClickListener(onClickListener);
    }

    /**
     * setText(null) takes the empty branch: placeholder, base color, hidden cancel icon, and the
     * image removed unless permanent. The listener hears about it only afterwards.
     */
    public void clear() {
        setText(null);

        if (listener != null)
            listener.buttonWasCleared();
    }

    /**
     * Expects a color resource id. It recolors the current text at once, whether it is the
     * placeholder or a real value, until the next setText.
     */
    public void setOriginalColor(int color) {
        originalColor = color;

        //set the text color
        wrButton.setTextColor(ContextCompat.getColor(getContext(), originalColor));
    }

    /**
     * Text that Tools.isNullOrWhitespace accepts shows the placeholder; anything else is shown in
     * the selected color with the view marked selected.
     */
    public void setText(String str) {
        wrButton.setText(str);

        if(!Tools.isNullOrWhitespace(str)) {
            //set the text color
            wrButton.setTextColor(ContextCompat.getColor(getContext(), R.color.selected));
            wrButton.setSelected(true);

            // setHideClearButton only affects this check, so it takes effect on the next non-empty
            // setText.
            if (!hideClearButton)
                cancelButton.setVisibility(VISIBLE);
        } else {
            //set the text color
            wrButton.setTextColor(ContextCompat.getColor(getContext(), originalColor));
            wrButton.setText(placeHolderString);
            wrButton.setSelected(false);

            // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift.
            cancelButton.setVisibility(INVISIBLE);

            if(!isPermanent)
                image.setImageDrawable(null);
        }
    }

    public void setHideClearButton(boolean hideClearButton) {
        this.hideClearButton = hideClearButton;
    }

    /**
     * Reads back "" whenever the shown text equals the placeholder. With placeholder "Select",
     * setText("Select") followed by getText() returns "".
     */
    public String getText() {
        if (wrButton.getText().toString().equals(placeHolderString)) {
            return "";
        } else {
            return wrButton.getText().toString();
        }
    }

    /**
     * No separate flag exists; the loading state is read straight from the spinner.
     */
    public boolean isLoading() {
        return spinner.getVisibility() == VISIBLE;
    }

    /**
     * Loading first runs setText(""), which shows the placeholder and hides the cancel icon, then
     * shows the spinner and removes the root's tap listener. Leaving the loading state re-attaches
     * the listener to both views and hides the spinner with GONE.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            setText("");
            spinner.setVisibility(VISIBLE);
            setOnClickListener(null);
        } else {
            addOnClickListener();
            spinner.setVisibility(GONE);
        }
    }

    public void setListener(WRButtonView.WRButtonViewListener listener) {
        this.listener = listener;
    }

    /**
     * FIT_CENTER is applied only for a permanent image; otherwise the current scale type stays.
     * The flag decides whether a later empty setText removes this image.
     */
    public void setImage(int imageResource, boolean isPermanent) {
        if(isPermanent)
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(imageResource);
        this.isPermanent = isPermanent;
    }
}
