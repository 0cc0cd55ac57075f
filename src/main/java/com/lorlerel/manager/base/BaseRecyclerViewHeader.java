/*
 * Section header item for a FlexibleAdapter list, showing an optional icon and text, and sticky
 * unless the three-argument constructor says otherwise. The adapter calls getLayoutRes and
 * createViewHolder to build a HeaderViewHolder, then bindViewHolder to fill it. Headers compare
 * equal by icon and text alone, which lets items that share a header match. The item can travel
 * through a Parcel and never passes a filter.
 */
package com.lorlerel.manager.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.Serializable;
import java.util.List;

public class BaseRecyclerViewHeader extends AbstractHeaderItem<BaseRecyclerViewHeader.HeaderViewHolder> implements IFilterable, Parcelable {

    /**
     * Drawable resource id; 0 means no icon and hides the icon view.
     */
    private int icon;
    private String text;
    private boolean isSticky;

    public BaseRecyclerViewHeader() {
        isSticky = true;
    }

    public BaseRecyclerViewHeader(int icon, String text) {
        this.icon = icon;
        this.text = text;
        isSticky = true;
    }

    public BaseRecyclerViewHeader(int icon, String text, boolean isSticky) {
        this.icon = icon;
        this.text = text;
        this.isSticky = isSticky;
    }

    public String getText() {
        return this.text;
    }

    public int getIcon() {
        return this.icon;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_header;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        BaseRecyclerViewHeader that = (BaseRecyclerViewHeader) o;
        if (icon != that.icon)
            return false;
        return text != null ? text.equals(that.text) : that.text == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; for example icon 5 with null text gives 31 * 5 + 0 =
        // 155.
        int result = icon;
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return result;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderViewHolder(view, adapter, isSticky);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        // Null or whitespace-only text is shown as an empty string rather than as the raw value.
        if (Tools.isNullOrWhitespace(this.getText())) {
            holder.headerText.setText("");
        } else {
            holder.headerText.setText(this.getText());
        }
        if (this.getIcon() == 0) {
            // headerIcon is dereferenced unconditionally, so the row layout must contain it even
            // though its binding is optional.
            holder.headerIcon.setVisibility(View.GONE);
        } else {
            holder.headerIcon.setVisibility(View.VISIBLE);
            holder.headerIcon.setImageResource(this.getIcon());
        }
    }

    /** PARCELABLE **/

    public static final Creator<BaseRecyclerViewHeader> CREATOR = new Creator<BaseRecyclerViewHeader>() {
        @Override
        public BaseRecyclerViewHeader createFromParcel(Parcel in) {
            return new BaseRecyclerViewHeader(in);
        }

        @Override
        public BaseRecyclerViewHeader[] newArray(int size) {
            return new BaseRecyclerViewHeader[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (icon, text, then isSticky) must match the Parcel constructor.
        dest.writeInt(this.icon);
        dest.writeString(this.text);
        dest.writeByte((byte) (this.isSticky ? 1 : 0));
    }

    /**
     * Reads fields in the order writeToParcel wrote them; changing one side alone misaligns every
     * later field.
     */
    protected BaseRecyclerViewHeader(Parcel in) {
        this.icon = in.readInt();
        this.text = in.readString();
        this.isSticky = in.readByte() != 0;
    }

    /**
     * Returns a localized placeholder string when the text is null or blank, otherwise the text
     * unchanged.
     */
    public String getBubbleText() {
        if (Tools.isNullOrWhitespace(this.text)) {
            return WineRing.getAppContext().getString(R.string.empty);
        }
        return this.text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean filter(Serializable constraint) {
        // Returning false means the header never matches a filter constraint.
        return false;
    }

    public static class HeaderViewHolder extends FlexibleViewHolder {

        @BindView(R.id.headerIcon)
        public ImageView headerIcon;
        @BindView(R.id.headerText)
        public WRTextView headerText;

        public HeaderViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
            super(view, adapter, stickyHeader);
            // Fills headerIcon and headerText through the binding class found for this holder.
            ButterKnife.bind(this, view);
        }
    }

}
