/*
 * A row of four image buttons that shows a rating from 0 to 4, where 1 to 4 map to the dislike,
 * soso, like and love buttons and 0 means none. selectedButton tracks the single button that
 * carries the selected state. Whether the row takes taps is decided once in init, from the view's
 * clickable and focusable state. A tap sets the rating, moves the selection and notifies the
 * listener, while a non-interactive row only displays a value set through setSelectedButton(int).
 */
package com.lorlerel.manager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lorlerel.manager.R;

public class WRRateButtonView extends LinearLayout {

    /**
     * 0 for none, 1 to 4 per button; set by a tap or setSelectedButton(int), and reset by
     * deselectButtons.
     */
    private int rating;
    private RateButtonViewListener mListener;
    private ImageButton loveButton;
    private ImageButton likeButton;
    private ImageButton sosoButton;
    private ImageButton dislikeButton;
    /**
     * Assigned before init because init inflates the layout with it.
     */
    private Context context;
    /**
     * The one button currently shown as selected, or null; kept so the old one can be cleared in a
     * single step.
     */
    private ImageButton selectedButton;

    public WRRateButtonView(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public WRRateButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public WRRateButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Inflate the views from the layout XML file
        LayoutInflater.from(context).inflate(R.layout.custom_rate_button_view, this);

        loveButton = findViewById(R.id.love_button);
        likeButton = findViewById(R.id.like_button);
        sosoButton = findViewById(R.id.soso_button);
        dislikeButton = findViewById(R.id.dislike_button);


        // The clickable and focusable check below is made only here, after the super constructor
        // has applied XML attributes, so later changes to either flag neither add nor remove the
        // button handlers.
        rating = 0;

        // Only an interactive view lets the user rate
        if (isClickable() && isFocusable()) {

            // Enable Buttons
            View.OnClickListener buttonListener = new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // One listener serves all four buttons, told apart by id; an unknown id leaves
                    // the rating unchanged but still selects that view.
                    switch (view.getId()) {
                        case R.id.love_button:

                            rating = 4;
                            break;

                        case R.id.like_button:

                            rating = 3;
                            break;

                        case R.id.soso_button:

                            rating = 2;
                            break;

                        case R.id.dislike_button:

                            rating = 1;
                            break;

                        default:
                            break;
                    }

                    // Set the button that was clicked to selected
                    setSelectedButton((ImageButton)view);

                    // Only taps notify; setSelectedButton(int) changes the rating silently.
                    if (mListener != null)
                        mListener.ratingWasChanged(rating);


                }
            };

            loveButton.setOnClickListener(buttonListener);
            likeButton.setOnClickListener(buttonListener);
            sosoButton.setOnClickListener(buttonListener);
            dislikeButton.setOnClickListener(buttonListener);

        } else {
            // Disable buttons, meaning we are just showing rate
            loveButton.setEnabled(false);
            likeButton.setEnabled(false);
            sosoButton.setEnabled(false);
            dislikeButton.setEnabled(false);

            // Disabled, non-clickable and non-focusable, so the buttons neither respond to taps
            // nor take focus.
            loveButton.setClickable(false);
            likeButton.setClickable(false);
            sosoButton.setClickable(false);
            dislikeButton.setClickable(false);

            loveButton.setFocusable(false);
            likeButton.setFocusable(false);
            sosoButton.setFocusable(false);
            dislikeButton.setFocusable(false);
        }

    }

    /**
     * Clears the previous selection first, so one button at most shows as selected; reselecting
     * the same button leaves it selected.
     */
    private void setSelectedButton(ImageButton buttonToSelect) {

        // Deselect the old button
        if (selectedButton != null)
            selectedButton.setSelected(false);

        // Set the new button to selected and keep track of it
        buttonToSelect.setSelected(true);
        selectedButton = buttonToSelect;
    }

    /**
     * Sets the rating without notifying the listener. For example, 3 selects like and 0 clears
     * everything, while a value such as 7 is stored as the rating but leaves the current selection
     * as it was.
     */
    public void setSelectedButton(int whatNumber) {
        // 1,2,3,4 WineRing Numbers, 1 = Dislike, 2 = Soso, 3 = Like, 4 = Love

        rating = whatNumber;

        // Select the button matching the rating
        switch (whatNumber) {
            case 1:
                // Dislike
                setSelectedButton(dislikeButton);
                break;
            case 2:
                // Soso
                setSelectedButton(sosoButton);
                break;
            case 3:
                // Like
                setSelectedButton(likeButton);
                break;
            case 4:
                // Love
                setSelectedButton(loveButton);
                break;
            case 0:
                deselectButtons();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the rating to 0 and forgets the selected button.
     */
    public void deselectButtons() {

        // Deselect the current button, if any
        if (selectedButton != null)
            selectedButton.setSelected(false);

        rating = 0;
        selectedButton = null;

    }

    public int getRating() {
        return this.rating;
    }

    public void setRateButtonViewListener(RateButtonViewListener mListener) {
        this.mListener = mListener;
    }

    public interface RateButtonViewListener {
        public void ratingWasChanged(int rating);
    }
}
