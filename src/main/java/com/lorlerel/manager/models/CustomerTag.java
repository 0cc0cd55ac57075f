/*
 * A customer tag with id, name and description, shown as a list row whose usage count is fetched
 * lazily. bindViewHolder checks static maps on CustomerTagsPresenter. If a finished count exists,
 * it is shown. If a request is already marked pending, a spinner is shown. Otherwise the id is
 * marked pending and the presenter is asked for the count, so rebinding the row later picks up the
 * result. The trash and edit icons report codes 0 and 1 with the row position.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.sections.customers.tags.CustomerTagsPresenter;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerTag extends BaseRecyclerViewItem implements IFilterable {

    private long id;
    private String name;
    private String description;

    public CustomerTag(long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Every whitespace-separated word of the query must occur, ignoring case, in the name or the
     * description. For example, "vip list" matches name "VIP" with description "Mailing list". An
     * empty query matches any tag with a non-null field.
     */
    @Override
    public boolean filter(Serializable constraint) {
        String text = (String) constraint;

        String lowercaseSearch = text.toLowerCase();
        String[] words = lowercaseSearch.split("\\s+");

        for (String word : words) {

            boolean result =
                    (getName() != null && getName().toLowerCase().contains(word)) ||
                            (getDescription() != null && getDescription().toLowerCase().contains(word));

            if (!result)
                return false;
        }
        return true;
    }

    /**
     * Sorts the caller's list in place and returns the same instance.
     */
    public static ArrayList<CustomerTag> sortCustomerTags(ArrayList<CustomerTag> customerTags) {
        Collections.sort(customerTags, new CustomerTagComparator());
        return customerTags;
    }

    public static class CustomerTagComparator implements Comparator<CustomerTag> {
        @Override
        public int compare(CustomerTag ct1, CustomerTag ct2) {
            if (ct1 == null && ct2 == null) return 0;
            else if (ct1 == null) return 1;
            else if (ct2 == null) return -1;
            else {
                // Reversed arguments order larger ids first; null tags were already placed last
                // above.
                return Long.valueOf(ct2.getId()).compareTo(ct1.getId());
            }
        }
    }

    @Override
    public BaseRecyclerViewItem.ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BaseRecyclerViewItem.ItemViewHolder holder, int position, List payloads) {
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        ViewHolder viewHolder = (ViewHolder) holder;

        Tools.showOrHideTextView(getName(), viewHolder.name);
        Tools.showOrHideTextView(getDescription(), viewHolder.description);

        // The finished map is keyed by tag id. For id 12 with a finished count of 4, the spinner
        // is hidden and the count text becomes the used label followed by ": 4".
        if (CustomerTagsPresenter.getFinishedCallMap().get(getId()) != null) {
            viewHolder.progress.setVisibility(View.GONE);
            viewHolder.count.setText(WineRing.getAppContext().getString(R.string.used) + ": " + String.valueOf(CustomerTagsPresenter.getFinishedCallMap().get(getId())));
        } else if (CustomerTagsPresenter.getCalledCountMap().containsKey(getId()) && CustomerTagsPresenter.getCalledCountMap().get(getId())) {
            viewHolder.progress.setVisibility(View.VISIBLE);
            viewHolder.count.setText(WineRing.getAppContext().getString(R.string.used) + ":");

        } else {

            // The id is marked pending before the call, so later binds of the same id show the
            // spinner instead of sending a second request. With no presenter instance nothing is
            // requested, and a later bind tries again.
            if (CustomerTagsPresenter.getCustomerTagsPresenter() != null) {
                CustomerTagsPresenter.getCalledCountMap().put(getId(), true);
                CustomerTagsPresenter.getCustomerTagsPresenter().getCustomerTagCount(this);
            }
            viewHolder.progress.setVisibility(View.VISIBLE);
            viewHolder.count.setText(WineRing.getAppContext().getString(R.string.used) + ":");
        }

    }

    static class ViewHolder extends BaseRecyclerViewItem.ItemViewHolder {
        @BindView(R.id.name)
        WRTextView name;
        @BindView(R.id.description)
        WRTextView description;
        @BindView(R.id.count)
        WRTextView count;
        @BindView(R.id.progress)
        ProgressBar progress;
        @BindView(R.id.trash)
        ImageView trash;
        @BindView(R.id.edit)
        ImageView edit;

        ViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);

            // Codes 0 and 1 tell the listener trash from edit; the position is read when the click
            // happens.
            trash.setOnClickListener(v -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(0, getFlexibleAdapterPosition()));
            edit.setOnClickListener(v -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(1, getFlexibleAdapterPosition()));

        }

    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_customer_tag;
    }

    /**
     * Base class state, then id, name and description, in the order the Parcel constructor reads
     * them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
    }

    /**
     * Leaves id 0 and name and description null.
     */
    public CustomerTag() {
    }

    protected CustomerTag(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.name = in.readString();
        this.description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomerTag> CREATOR = new Creator<CustomerTag>() {
        @Override
        public CustomerTag createFromParcel(Parcel source) {
            return new CustomerTag(source);
        }

        @Override
        public CustomerTag[] newArray(int size) {
            return new CustomerTag[size];
        }
    };
}
