/*
 * Models a sticky section header for a group of a collection version in a FlexibleAdapter list.
 * Its label comes from the group's name. While binding, it picks the label color from the
 * adapter's passed collection, the first button's icon from the adapter variation, and the
 * visibility of both buttons from a stored editor preference. Clicks on either button go to the
 * adapter's supplementary listener with index 0 or 1 and the header's position. A header can be
 * written to a Parcel and rebuilt from one, along with its parent's state.
 */
package com.lorlerel.manager.models;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewHeader;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsFragment;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;

import java.io.Serializable;
import java.util.List;

public class GroupHeader extends BaseRecyclerViewHeader implements IFilterable, Parcelable {
    private Collection.Version.Group group;
    private String text;
    private boolean isSticky;

    public Collection.Version.Group getGroup() {
        return group;
    }

    @Override
    public String getText() {
        return text;
    }

    public GroupHeader() {
        // Headers start sticky in both constructors; only a Parcel can bring back a false value.
        this.isSticky = true;
    }

    public GroupHeader(Collection.Version.Group group) {
        this.group = group;
        // The label is the group's name at construction time; a null group throws
        // NullPointerException here.
        this.text = group.getName();
        this.isSticky = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupHeader that = (GroupHeader) o;

        // Headers with the same text are equal whatever their group or stickiness; two null texts
        // also count as equal.
        return text != null ? text.equals(that.text) : that.text == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return result;
    }

    @Override
    public boolean filter(Serializable constraint) {
        // Returns false for every constraint, so a filter pass never matches the header itself.
        return false;
    }

    @Override
    public BaseRecyclerViewHeader.HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new GroupHeader.HeaderViewHolder(view, adapter, isSticky);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BaseRecyclerViewHeader.HeaderViewHolder viewHolder, int position, List payloads) {
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        GroupHeader.HeaderViewHolder holder = (GroupHeader.HeaderViewHolder) viewHolder;

        // Null or blank text shows the localized empty placeholder, and the text color is left as
        // the holder last had it.
        if (Tools.isNullOrWhitespace(getText())) {
            holder.headerText.setText(WineRing.getAppContext().getString(R.string.empty));
        } else {
            holder.headerText.setText(getText());
            // The passed object must be a Collection or null, or the cast throws; black is used
            // when there is no collection or it displays group headings, granite otherwise.
            Collection collection = (Collection) baseAdapter.getPassedObject();
            holder.headerText.setTextColor((collection == null || collection.isDisplayGroupHeadings()) ? Color.BLACK : ContextCompat.getColor(WineRing.getAppContext(), R.color.granite));
        }

        // In the collapsed variation the first button shows a move icon; in any other variation it
        // shows a plus icon.
        if (baseAdapter.getVariation() == ManagerCollectionDetailsFragment.VARIATION_COLLAPSED)
            holder.buttonOne.setImageResource(R.drawable.ic_move_colored);
        else
            holder.buttonOne.setImageResource(R.drawable.ic_plus_colored);

        // Both buttons show only when the selectedCollectionEditor preference is true; a missing
        // key counts as false and hides them.
        if (Tools.getSharedPreferences().getBoolean("selectedCollectionEditor", false)) {
            holder.buttonOne.setVisibility(View.VISIBLE);
            holder.buttonTwo.setVisibility(View.VISIBLE);
        } else {
            holder.buttonOne.setVisibility(View.GONE);
            holder.buttonTwo.setVisibility(View.GONE);
        }
    }

    @Override
    public String getBubbleText() {
        // Uses the same placeholder rule as the row text, so the bubble label and the header
        // agree.
        if (Tools.isNullOrWhitespace(text))
            return WineRing.getAppContext().getString(R.string.empty);

        return text;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_group_header;
    }

    static class HeaderViewHolder extends BaseRecyclerViewHeader.HeaderViewHolder {
        @BindView(R.id.headerText)
        public WRTextView headerText;
        @BindView(R.id.buttonOne)
        public ImageView buttonOne;
        @BindView(R.id.buttonTwo)
        public ImageView buttonTwo;

        public HeaderViewHolder(View view, final FlexibleAdapter adapter, boolean sticky) {
            super(view, adapter, sticky);
            // The fields must be bound here, before the listeners below are attached to buttonOne
            // and buttonTwo.
            ButterKnife.bind(this, view);

            // The position is read when the click happens, so it stays correct after items move;
            // index 0 marks the first button and 1 the second.
            buttonOne.setOnClickListener(view1 -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener()
                    .onSupplementaryItemClick(0, getFlexibleAdapterPosition()));

            buttonTwo.setOnClickListener(view12 -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener()
                    .onSupplementaryItemClick(1, getFlexibleAdapterPosition()));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data goes first, and the Parcel constructor reads it first too; group, text
        // and the sticky byte must keep the same order on both sides.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.group, flags);
        dest.writeString(this.text);
        // Stickiness is stored as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        dest.writeByte(this.isSticky ? (byte) 1 : (byte) 0);
    }

    protected GroupHeader(Parcel in) {
        super(in);
        this.group = in.readParcelable(Collection.Version.Group.class.getClassLoader());
        this.text = in.readString();
        this.isSticky = in.readByte() != 0;
    }

    public static final Parcelable.Creator<GroupHeader> CREATOR = new Parcelable.Creator<GroupHeader>() {
        @Override
        public GroupHeader createFromParcel(Parcel source) {
            return new GroupHeader(source);
        }

        @Override
        public GroupHeader[] newArray(int size) {
            return new GroupHeader[size];
        }
    };
}
