/*
 * Models one party so it can be shown as a row in a FlexibleAdapter list, parceled between
 * components, filtered and sorted. Party data arrives as strings, with the customer list passed as
 * JSON and parsed by Gson. addHeadersToPartys gives each party a day header taken from its
 * reservation timestamp. sortParties orders parties by that same timestamp. The row ViewHolder
 * sends trash, edit and activate taps to the adapter's supplementary click listener with action
 * codes 0, 1 and 2.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewHeader;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Party extends BaseRecyclerViewItem implements IFilterable {

    private long id;
    private String reservation_at;
    private String updated_at;
    private String description;
    private String name;
    /**
     * Can be null after construction or unparceling; use getCustomers, which replaces null with an
     * empty list.
     */
    private ArrayList<Customer> customers;
    private String archived_at;
    private boolean active;

    /**
     * The customers argument is a JSON array of Customer objects rather than a list.
     */
    public Party(long id, String reservation_at, String updated_at,
                 String description, String name, String customers,
                 String archived_at, boolean active) {
        this.id = id;
        this.reservation_at = reservation_at;
        this.updated_at = updated_at;
        this.description = description;
        this.name = name;
        // Gson returns null for a null JSON string, which leaves the list unset until getCustomers
        // fills it.
        this.customers = Tools.getGson().fromJson(customers, new TypeToken<ArrayList<Customer>>(){}.getType());
        this.archived_at = archived_at;
        this.active = active;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getReservation_at() {
        return reservation_at;
    }

    public void setReservation_at(String reservation_at) {
        this.reservation_at = reservation_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Customer> getCustomers() {
        // The empty list is stored back on the party, so later calls and callers that add to it
        // share the same instance.
        if (customers == null) {
            customers = new ArrayList<>();
        }
        return customers;
    }

    public void setCustomers(ArrayList<Customer> customers) {
        this.customers = customers;
    }

    public String getArchived_at() {
        return archived_at;
    }

    public void setArchived_at(String archived_at) {
        this.archived_at = archived_at;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Changes the given list in place and returns that same list. Consecutive parties on the same
     * day share one header object. For example, two parties reserved on the same date followed by
     * one on the next date produce two header instances.
     */
    public static ArrayList<Party> addHeadersToPartys(ArrayList<Party> partys) {
        BaseRecyclerViewHeader previousHeader = new BaseRecyclerViewHeader();
        BaseRecyclerViewHeader newHeader;
        for (Party party : partys) {
            Date reservationAt = Tools.convertAPITimeStampToDate(party.getReservation_at());
            newHeader = new BaseRecyclerViewHeader(R.drawable.ic_calendar_black, Tools.getMonthYearDay(reservationAt, null));
            // The new header replaces the previous one only when they are not equal, so equal
            // neighbours keep pointing at the first instance.
            if (!previousHeader.equals(newHeader)) {
                previousHeader = newHeader;
            }
            party.setHeader(previousHeader);
        }
        return partys;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields are written first because the Parcel constructor reads them first
        // through super(in); both methods must keep the same field order.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.reservation_at);
        dest.writeString(this.updated_at);
        dest.writeString(this.description);
        dest.writeString(this.name);
        // A null list is written as a marker, and createTypedArrayList reads it back as null, so
        // getCustomers still handles that case after unparceling.
        dest.writeTypedList(this.customers);
        dest.writeString(this.archived_at);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
    }

    /**
     * All fields keep their defaults, so customers stays null until it is set or read through
     * getCustomers.
     */
    public Party() {
    }

    protected Party(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.reservation_at = in.readString();
        this.updated_at = in.readString();
        this.description = in.readString();
        this.name = in.readString();
        this.customers = in.createTypedArrayList(Customer.CREATOR);
        this.archived_at = in.readString();
        this.active = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Party> CREATOR = new Parcelable.Creator<Party>() {
        @Override
        public Party createFromParcel(Parcel source) {
            return new Party(source);
        }

        @Override
        public Party[] newArray(int size) {
            return new Party[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter,
                               ItemViewHolder holder, int position,
                               List payloads) {
        // baseAdapter is assigned but not read in this method.
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.name.setText(getName());
        Tools.showOrHideTextView(getDescription(), viewHolder.description);
        // getCustomers never returns null, so the count shows 0 when no customers were parsed.
        viewHolder.count.setText(Integer.toString(getCustomers().size()));
        Date reservationAt = Tools.convertAPITimeStampToDate(getReservation_at());
        viewHolder.time.setText(Tools.getTime(reservationAt, null));
        // The activate button appears only for inactive parties.
        if (isActive()) {
            viewHolder.activate.setVisibility(View.GONE);
        } else {
            viewHolder.activate.setVisibility(View.VISIBLE);
        }
        // Trash and edit are shown only while archived_at is null or blank, so archived parties
        // cannot be edited or deleted from the row.
        if (Tools.isNullOrWhitespace(getArchived_at())) {
            viewHolder.trash.setVisibility(View.VISIBLE);
            viewHolder.edit.setVisibility(View.VISIBLE);
        } else {
            viewHolder.trash.setVisibility(View.GONE);
            viewHolder.edit.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_party;
    }


    static class ViewHolder extends ItemViewHolder {
        @BindView(R.id.name)
        public WRTextView name;
        @BindView(R.id.time)
        public WRTextView time;
        @BindView(R.id.description)
        public WRTextView description;
        @BindView(R.id.trash)
        public ImageView trash;
        @BindView(R.id.edit)
        public ImageView edit;
        @BindView(R.id.count)
        public WRTextView count;
        @BindView(R.id.activate)
        public WRButton activate;
        /**
         * super must already have bound trash, edit and activate, because the listeners are
         * attached to them right after it returns.
         */
        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Action codes are 0 for trash, 1 for edit and 2 for activate, each sent with the
            // row's current adapter position when the tap happens.
            trash.setOnClickListener(view1 -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(0, getFlexibleAdapterPosition()));
            edit.setOnClickListener(view1 -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(1, getFlexibleAdapterPosition()));
            activate.setOnClickListener(view1 -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(2, getFlexibleAdapterPosition()));
        }
    }

    @Override
    public boolean filter(Serializable constraint) {
        // The constraint must be a String. It is lowercased and split on whitespace, and every
        // token must appear in the lowercased name. For example, "wine din" matches "Wine Dinner".
        // A party with a null name never matches.
        String query = ((String) constraint).toLowerCase();
        String[] tokens = query.split("\\s+");

        for (String token: tokens) {
            if (getName() == null || !getName().toLowerCase().contains(token)) {
                return false;
            }
        }

        return true;

    }

    /**
     * Sorts the given list in place and returns the same list.
     */
    public static ArrayList<Party> sortParties(ArrayList<Party> partys, boolean ascending) {
        Collections.sort(partys, new PartyComparator(ascending));
        return partys;
    }

    public static class PartyComparator implements Comparator<Party> {
        private boolean ascending;

        public PartyComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(Party l, Party r) {
            // Null parties sort to the end in both ascending and descending order.
            if (l == null && r == null) {
                return 0;
            }
            if (l == null) {
                return 1;
            }
            if (r == null) {
                return -1;
            }

            if (ascending) {
                // Compares the raw reservation_at strings, so the order follows their text rather
                // than any parsed date.
                return l.getReservation_at().compareTo(r.getReservation_at());
            }

            return r.getReservation_at().compareTo(l.getReservation_at());
        }
    }

}
