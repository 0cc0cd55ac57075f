/*
 * A list row item that shows one customer's avatar, name and claim code, or an edit icon with both
 * texts hidden when it holds no customer. createViewHolder wraps the row layout in the nested
 * holder, and bindViewHolder fills the holder's fields from the wrapped customer each time the row
 * is shown. The item can be written to and rebuilt from a Parcel, with the superclass state first
 * and the customer after it.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class CustomerAvatar extends BaseRecyclerViewItem {

    /**
     * Rebuilds items through the protected Parcel constructor, which reads fields in the same
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<CustomerAvatar> CREATOR = new Parcelable.Creator<CustomerAvatar>() {
        @Override
        public CustomerAvatar createFromParcel(Parcel source) {
            return new CustomerAvatar(source);
        }

        @Override
        public CustomerAvatar[] newArray(int size) {
            return new CustomerAvatar[size];
        }
    };
    private Customer customer;

    /**
     * An item made here holds a null customer, which bindViewHolder draws as the edit placeholder.
     */
    public CustomerAvatar() {

    }

    public CustomerAvatar(Customer customer) {
        this.customer = customer;
    }

    public Customer getCustomer() {
        return customer;
    }

    public int getLayoutRes() {
        return R.layout.row_customer_avatar;
    }

    @Override
    public ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ItemViewHolder holder, int position, List payloads) {
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        ViewHolder customerViewHolder = (ViewHolder) holder;

        ((LinearLayout.LayoutParams)customerViewHolder.avatar.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

        // Both sizes are given in dp and converted to pixels, so the 60dp image and 3dp
        // placeholder padding scale with screen density; width serves as both image width and
        // height.
        int width = Tools.convertDpToPixel(60);
        int padding = Tools.convertDpToPixel(3);

        if (getCustomer() == null) {
            customerViewHolder.avatar.setImageResource(R.drawable.ic_edit_colored);
            customerViewHolder.avatar.setPadding(padding, padding, padding, padding);
            customerViewHolder.name.setVisibility(View.GONE);
            customerViewHolder.claim_code.setVisibility(View.GONE);

            // Only a placeholder in the first position is left-aligned; a placeholder anywhere
            // else stays centered.
            if (position == 0)
                ((LinearLayout.LayoutParams)customerViewHolder.avatar.getLayoutParams()).gravity = Gravity.LEFT;

        } else {
            Tools.showAvatarImage(customerViewHolder.avatar, getCustomer().getAvatar_url(), getCustomer().getName(),
                    width, width);
            // Clears any padding a reused holder kept from showing the placeholder.
            customerViewHolder.avatar.setPadding(0, 0, 0, 0);

            Tools.showOrHideTextView(getCustomer().getClaim_code(), customerViewHolder.claim_code);
            Tools.showOrHideTextView(getCustomer().getName(), customerViewHolder.name);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state is written before the customer, and the Parcel constructor must
        // read them in that same order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.customer, flags);
    }

    protected CustomerAvatar(Parcel in) {
        super(in);
        this.customer = in.readParcelable(Customer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static class ViewHolder extends ItemViewHolder {

        @BindView(R.id.avatar)
        public SimpleDraweeView avatar;
        @BindView(R.id.name)
        public WRTextView name;
        @BindView(R.id.claim_code)
        public WRTextView claim_code;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }

}
