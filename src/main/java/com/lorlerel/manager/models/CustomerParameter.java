/*
 * A key/value parameter with a numeric id that appears as one row of a FlexibleAdapter list, can
 * be matched against a text query, sorted by descending id, and passed through a Parcel.
 * createViewHolder builds a ViewHolder for row_customer_parameter, and bindViewHolder fills its
 * name and value text views. The trash and edit icons report action codes 0 and 1, with the row
 * position, to the adapter's supplementary click listener.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerParameter extends BaseRecyclerViewItem implements Parcelable, IFilterable {

    private String key_name;
    private String value;
    private long id;

    public CustomerParameter(long id, String key_name, String value) {
        this.id = id;
        this.key_name = key_name;
        this.value = value;
    }

    public String getKey_name() {
        return key_name;
    }

    public void setKey_name(String key_name) {
        this.key_name = key_name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key_name);
        dest.writeString(this.value);
        dest.writeLong(this.id);
    }

    /**
     * Leaves key name and value null and id 0.
     */
    public CustomerParameter() {
    }

    /**
     * Splits the query on whitespace and matches only when every word occurs, ignoring case, in
     * the key name or the value. Example: "red wine" matches key "Wine" with value "Red", but "red
     * beer" fails on "beer". A null field never matches, and an empty query becomes one empty
     * word, which matches any item with a non-null field. The constraint must be a String or the
     * cast throws.
     */
    @Override
    public boolean filter(Serializable constraint) {
        String text = (String) constraint;

        String lowercaseSearch = text.toLowerCase();
        String[] words = lowercaseSearch.split("\\s+");

        for (String word : words) {

            boolean result =
                    (getKey_name() != null && getKey_name().toLowerCase().contains(word)) ||
                            (getValue() != null && getValue().toLowerCase().contains(word));

            if (!result)
                return false;
        }
        return true;
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    public static ArrayList<CustomerParameter> sortCustomerParameters(ArrayList<CustomerParameter> customerParameters) {
        Collections.sort(customerParameters, new CustomerParameterComparator());
        return customerParameters;
    }

    public static class CustomerParameterComparator implements Comparator<CustomerParameter> {
        @Override
        public int compare(CustomerParameter p1, CustomerParameter p2) {
            // Null items sort after all non-null ones.
            if (p1 == null && p2 == null) return 0;
            else if (p1 == null) return 1;
            else if (p2 == null) return -1;
            else {
                // The arguments are swapped so that larger ids come first. For example, p1 with id
                // 3 and p2 with id 7 give a positive result, which puts 7 before 3.
                return Long.valueOf(p2.getId()).compareTo(p1.getId());
            }
        }
    }

    @Override
    public BaseRecyclerViewItem.ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * The click listeners are not set here; the ViewHolder constructor sets them once per holder.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BaseRecyclerViewItem.ItemViewHolder holder, int position, List payloads) {
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        ViewHolder viewHolder = (ViewHolder) holder;

        Tools.showOrHideTextView(getKey_name(), viewHolder.name);
        Tools.showOrHideTextView(getValue(), viewHolder.value);

    }

    /**
     * The constructor uses trash and edit right after super returns, so the views must already be
     * bound by then.
     */
    static class ViewHolder extends BaseRecyclerViewItem.ItemViewHolder {
        @BindView(R.id.name)
        WRTextView name;
        @BindView(R.id.value)
        WRTextView value;
        @BindView(R.id.trash)
        ImageView trash;
        @BindView(R.id.edit)
        ImageView edit;

        ViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);

            // The position is read when the click happens, not when the row is bound, so it
            // follows moves of the row.
            trash.setOnClickListener(v -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(0, getFlexibleAdapterPosition()));
            edit.setOnClickListener(v -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(1, getFlexibleAdapterPosition()));

        }

    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_customer_parameter;
    }

    /**
     * Reads in the same order writeToParcel writes: key name, value, id.
     */
    protected CustomerParameter(Parcel in) {
        this.key_name = in.readString();
        this.value = in.readString();
        this.id = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this creator to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<CustomerParameter> CREATOR = new Creator<CustomerParameter>() {
        @Override
        public CustomerParameter createFromParcel(Parcel source) {
            return new CustomerParameter(source);
        }

        @Override
        public CustomerParameter[] newArray(int size) {
            return new CustomerParameter[size];
        }
    };
}
