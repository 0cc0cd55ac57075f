package com.lorlerel.manager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorlerel.manager.R;
import com.lorlerel.manager.models.Trait;
import com.lorlerel.manager.tools.Tools;

/**
 * A text item with a cancel button that can carry an attached object.
 */
public class WRRemovableRL extends RelativeLayout {

    /**
     * A caller-supplied payload, returned unchanged by getObject.
     */
    private Object object;

    @BindView(R.id.wrbutton_textView)
    public WRTextView wrButton;

    @BindView(R.id.cancel_button)
    public ImageView cancelButton;


    public WRRemovableRL(Context context) {
        super(context);
        init(context, null, 0);
    }

    public WRRemovableRL(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WRRemovableRL(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * ButterKnife.bind must follow inflation because it looks up ids among the inflated children.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Inflate the views from the layout XML file
        LayoutInflater.from(context).inflate(R.layout.custom_wr_removable, this);

        // Finds the views using ButterKnife
        ButterKnife.bind(this);
    }

    public void setText(String text) {
        this.wrButton.setText(text);
    }

    public String getText() {

        return this.wrButton.getText().toString();
    }

    public Object getObject() {
        return this.object;
    }

    public void setObject(Object object) {
        this.object = object;


        // For a Trait with isRestrictToLorleRel, when the user's isTeamLorleRel is false, the item is
        // locked: green text, no cancel icon, no click handler. A later setObject with another
        // value does not undo this.
        if (object instanceof Trait && !Tools.getUser().isTeamLorleRel() && ((Trait) object).isRestrictToLorleRel()) {

            wrButton.setTextColor(ContextCompat.getColor(getContext(), R.color.green));

            cancelButton.setVisibility(GONE);

            this.setOnClickListener(null);
        }


    }
}
