package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewHeader;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.sections.multirate.editparty.editpartycustomers.EditPartyCustomersFragment;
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

/**
 * A channel's customer (a merchant user) as a list row. Field names are the API's snake_case keys.
 * Equality and hashing use only the id. A customer made locally (a party guest) gets a negative id
 * until the server has created it.
 */
public class Customer extends BaseRecyclerViewItem implements Parcelable, IFilterable {

    /**
     * Last id handed to a local customer; ids only go down, so two guests never share one.
     */
    private static long lastLocalId = 0;

    private long id;
    private String avatar_url;
    private String merchant_user_email_address;
    private String merchant_user_id;
    private String merchant_user_name;
    private String role;
    private boolean has_profile;
    private String merchant_user_display_name;
    private String claim_code;
    private int order;

    /**
     * Rating tags attached from the Tags table or the API; not part of the customer JSON.
     */
    private transient ArrayList<Tag> ratings;
    /**
     * Selection flag of the pickable lists; neither stored nor parcelled.
     */
    private transient boolean checked;

    /**
     * A customer that exists only on this device, such as a guest added to a party. It gets a
     * negative id, which EditPartyPresenter takes as "create on the server".
     */
    public Customer() {
        synchronized (Customer.class) {
            lastLocalId = Math.min(lastLocalId - 1, -System.currentTimeMillis());
            this.id = lastLocalId;
        }
    }

    /**
     * Argument order is the one DBHelper.getCustomerFromCursor uses.
     */
    public Customer(long id, String avatar_url, String merchant_user_email_address, String merchant_user_id, String merchant_user_name, String role, boolean has_profile, String merchant_user_display_name, String claim_code, int order) {
        this.id = id;
        this.avatar_url = avatar_url;
        this.merchant_user_email_address = merchant_user_email_address;
        this.merchant_user_id = merchant_user_id;
        this.merchant_user_name = merchant_user_name;
        this.role = role;
        this.has_profile = has_profile;
        this.merchant_user_display_name = merchant_user_display_name;
        this.claim_code = claim_code;
        this.order = order;
    }

    public long getId() {
        return id;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getMerchant_user_email_address() {
        return merchant_user_email_address;
    }

    public String getMerchant_user_id() {
        return merchant_user_id;
    }

    public String getMerchant_user_name() {
        return merchant_user_name;
    }

    public String getRole() {
        return role;
    }

    public boolean isHas_profile() {
        return has_profile;
    }

    public String getMerchant_user_display_name() {
        return merchant_user_display_name;
    }

    public void setMerchant_user_display_name(String merchant_user_display_name) {
        this.merchant_user_display_name = merchant_user_display_name;
    }

    public String getClaim_code() {
        return claim_code;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The name shown for the customer: the display name given in the app (guests, renamed party
     * members), else the merchant's user name.
     */
    public String getName() {
        if (!Tools.isNullOrWhitespace(merchant_user_display_name)) {
            return merchant_user_display_name;
        }
        return merchant_user_name;
    }

    /**
     * The merchant's user name when it differs from the name shown, else null.
     */
    public String getMerchantName() {
        if (merchant_user_name != null && !merchant_user_name.equals(getName())) {
            return merchant_user_name;
        }
        return null;
    }

    /**
     * One line identifying the customer: the merchant user id and the email address, whichever are
     * known, for example "1043 | ann@example.com".
     */
    public String getIdEmailCombo() {
        if (Tools.isNullOrWhitespace(merchant_user_id)) {
            return Tools.isNullOrWhitespace(merchant_user_email_address) ? "" : merchant_user_email_address;
        }
        if (Tools.isNullOrWhitespace(merchant_user_email_address)) {
            return merchant_user_id;
        }
        return merchant_user_id + " | " + merchant_user_email_address;
    }

    public void addToRatings(Tag tag) {
        if (ratings == null) {
            ratings = new ArrayList<>();
        }
        ratings.add(tag);
    }

    /**
     * This customer's rating of the vintage, or null. With several, the one added last wins.
     */
    public Tag getRatingForVintageID(long vintageId) {
        Tag rating = null;
        if (ratings != null) {
            for (Tag tag : ratings) {
                if (tag.getVintageId() == vintageId && "rating".equalsIgnoreCase(tag.getType())) {
                    rating = tag;
                }
            }
        }
        return rating;
    }

    /**
     * Sorts the given list in place by name, ignoring case, and returns that same list.
     */
    public static ArrayList<Customer> sortCustomers(ArrayList<Customer> customers) {
        Collections.sort(customers, new CustomerComparator());
        return customers;
    }

    /**
     * Sorts a party's customers in place by their position in the party.
     */
    public static void sortCustomersByOrder(ArrayList<Customer> customers) {
        Collections.sort(customers, new Comparator<Customer>() {
            @Override
            public int compare(Customer c1, Customer c2) {
                return Integer.compare(c1.getOrder(), c2.getOrder());
            }
        });
    }

    /**
     * Gives every customer a header with the first letter of its name. Consecutive customers with
     * the same letter share one header instance, so the list should be sorted by name first.
     * Modifies and returns the given list.
     */
    public static ArrayList<Customer> addHeadersToCustomers(ArrayList<Customer> customers) {
        BaseRecyclerViewHeader header = new BaseRecyclerViewHeader();
        for (Customer customer : customers) {
            String name = customer.getName();
            String letter = Tools.isNullOrWhitespace(name) ? null : name.trim().substring(0, 1).toUpperCase();
            BaseRecyclerViewHeader newHeader = new BaseRecyclerViewHeader(0, letter);
            if (!header.equals(newHeader)) {
                header = newHeader;
            }
            customer.setHeader(header);
        }
        return customers;
    }

    /**
     * Orders by name ignoring case; null customers and customers without a name go last.
     */
    public static class CustomerComparator implements Comparator<Customer> {
        @Override
        public int compare(Customer c1, Customer c2) {
            if (c1 == null && c2 == null) return 0;
            if (c1 == null) return 1;
            if (c2 == null) return -1;
            if (c1.getName() == null && c2.getName() == null) return 0;
            if (c1.getName() == null) return 1;
            if (c2.getName() == null) return -1;
            return c1.getName().compareToIgnoreCase(c2.getName());
        }
    }

    /**
     * The constraint must be a String. Every whitespace-separated word has to appear, ignoring
     * case, in the name, the merchant user name, the email address or the claim code.
     */
    @Override
    public boolean filter(Serializable constraint) {
        String[] words = ((String) constraint).toLowerCase().split("\\s+");
        for (String word : words) {
            if (!contains(getName(), word) && !contains(merchant_user_name, word) && !contains(merchant_user_email_address, word) && !contains(claim_code, word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(String field, String word) {
        return field != null && field.toLowerCase().contains(word);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Customer customer = (Customer) o;

        return id == customer.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /** VIEW **/

    @Override
    public int getLayoutRes() {
        return R.layout.row_customer;
    }

    @Override
    public BaseRecyclerViewItem.ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * Variation 1 (the pickable lists) shows the check mark and greys out customers without a
     * profile, which cannot be picked. The party's selected table (EditPartyCustomersFragment
     * VARIATION_TOP) shows the rename and remove buttons and lets the row be dragged and swiped.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BaseRecyclerViewItem.ItemViewHolder holder, int position, List payloads) {
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        ViewHolder viewHolder = (ViewHolder) holder;

        int size = Tools.convertDpToPixel(40);
        Tools.showAvatarImage(viewHolder.avatar, getAvatar_url(), getName(), size, size);
        viewHolder.name.setText(getName());
        Tools.showOrHideTextView(getIdEmailCombo(), viewHolder.details);

        boolean pickable = baseAdapter.getVariation() == 1;
        viewHolder.checkmark.setVisibility(pickable && isChecked() ? View.VISIBLE : View.GONE);
        viewHolder.name.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), pickable && !isHas_profile() ? R.color.disabled : R.color.text));

        boolean selectedTable = baseAdapter.getVariation() == EditPartyCustomersFragment.VARIATION_TOP;
        viewHolder.edit.setVisibility(selectedTable ? View.VISIBLE : View.GONE);
        viewHolder.trash.setVisibility(selectedTable ? View.VISIBLE : View.GONE);
        setDraggable(selectedTable);
        setSwipeable(selectedTable);
    }

    static class ViewHolder extends BaseRecyclerViewItem.ItemViewHolder {

        SimpleDraweeView avatar;
        WRTextView name;
        WRTextView details;
        ImageView checkmark;
        ImageView edit;
        ImageView trash;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            avatar = view.findViewById(R.id.avatar);
            name = view.findViewById(R.id.name);
            details = view.findViewById(R.id.details);
            checkmark = view.findViewById(R.id.checkmark);
            edit = view.findViewById(R.id.edit);
            trash = view.findViewById(R.id.trash);

            // Trash reports action 0 and edit action 1, with the holder's position at click time.
            trash.setOnClickListener(v -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(0, getFlexibleAdapterPosition()));
            edit.setOnClickListener(v -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(1, getFlexibleAdapterPosition()));
        }
    }

    /** PARCELABLE **/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass header goes first; Customer(Parcel) reads in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.avatar_url);
        dest.writeString(this.merchant_user_email_address);
        dest.writeString(this.merchant_user_id);
        dest.writeString(this.merchant_user_name);
        dest.writeString(this.role);
        dest.writeByte(this.has_profile ? (byte) 1 : (byte) 0);
        dest.writeString(this.merchant_user_display_name);
        dest.writeString(this.claim_code);
        dest.writeInt(this.order);
    }

    protected Customer(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.avatar_url = in.readString();
        this.merchant_user_email_address = in.readString();
        this.merchant_user_id = in.readString();
        this.merchant_user_name = in.readString();
        this.role = in.readString();
        this.has_profile = in.readByte() != 0;
        this.merchant_user_display_name = in.readString();
        this.claim_code = in.readString();
        this.order = in.readInt();
    }

    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel source) {
            return new Customer(source);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };
}
