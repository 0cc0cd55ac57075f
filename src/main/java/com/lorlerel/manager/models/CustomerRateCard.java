/*
 * A list row pairing a Customer with the rating Tag that customer holds for one vintage id.
 * Binding shows the customer's name in an editable field, shows or hides the merchant name, and
 * selects a rating button from the tag's value. User actions go to the adapter's supplementary
 * click listener: code 5 for the claim icon, 6 for saving the name, and the chosen rating value
 * itself for a rating change.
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
import com.lorlerel.manager.views.WRInputViewSaveFrameless;
import com.lorlerel.manager.views.WRRateButtonView;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class CustomerRateCard extends BaseRecyclerViewItem {

    private Customer customer;
    private Tag ratingTag;

    /**
     * The customer must not be null because it is dereferenced here. The rating tag is looked up
     * only here, and setRatingTag replaces it.
     */
    public CustomerRateCard(Customer customer, long vintage_id) {
        this.customer = customer;

        ratingTag = customer.getRatingForVintageID(vintage_id);
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Tag getRatingTag() {
        return ratingTag;
    }

    public void setRatingTag(Tag ratingTag) {
        this.ratingTag = ratingTag;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_customer_rate_card;
    }

    @Override
    public BaseRecyclerViewItem.ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BaseRecyclerViewItem.ItemViewHolder holder, int position, List payloads) {
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.displayName.setText(customer.getName());

        Tools.showOrHideTextView(customer.getMerchantName(), viewHolder.name);

        // The tag's value is parsed as an int, so a non-numeric value throws
        // NumberFormatException. Without a tag, button 0 is selected.
        if (ratingTag != null) {
            viewHolder.rate.setSelectedButton(Integer.parseInt(ratingTag.getValue()));
        } else {
            viewHolder.rate.setSelectedButton(0);
        }

        // A new listener is set on every bind and reports the holder's current position. Saving copies
        // the typed name into the customer before reporting action 6.
        viewHolder.displayName.setListener(new WRInputViewSaveFrameless.WRInputViewSaveListener() {
            @Override
            public void savePressed() {

                // The edited text is stored as the merchant user display name, while the field
                // itself was filled from getName.
                getCustomer().setMerchant_user_display_name(viewHolder.displayName.getText());

                baseAdapter.getSupplementaryOnItemClickListener().onSupplementaryItemClick(6, viewHolder.getFlexibleAdapterPosition());

            }
        });
    }


    static class ViewHolder extends BaseRecyclerViewItem.ItemViewHolder {

        @BindView(R.id.name)
        WRTextView name;
        @BindView(R.id.displayName)
        WRInputViewSaveFrameless displayName;
        @BindView(R.id.claim)
        ImageView claim;
        @BindView(R.id.rate)
        WRRateButtonView rate;

        ViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);

            // This listener is set once per holder and reads the position at click time.
            claim.setOnClickListener(v -> {
                ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(5, getFlexibleAdapterPosition());
            });

            // The new rating value is passed as the action code, so the receiver tells ratings
            // apart by that number.
            rate.setRateButtonViewListener(new WRRateButtonView.RateButtonViewListener() {
                @Override
                public void ratingWasChanged(int value) {
                    ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(value, getFlexibleAdapterPosition());
                }
            });

        }

    }

    /**
     * Writes the base class state first, then customer and tag; the Parcel constructor reads them
     * in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.customer, flags);
        dest.writeParcelable(this.ratingTag, flags);
    }

    /**
     * Each object is read with its own class's loader so that Parcel can instantiate it.
     */
    protected CustomerRateCard(Parcel in) {
        super(in);
        this.customer = in.readParcelable(Customer.class.getClassLoader());
        this.ratingTag = in.readParcelable(Tag.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomerRateCard> CREATOR = new Parcelable.Creator<CustomerRateCard>() {
        @Override
        public CustomerRateCard createFromParcel(Parcel source) {
            return new CustomerRateCard(source);
        }

        @Override
        public CustomerRateCard[] newArray(int size) {
            return new CustomerRateCard[size];
        }
    };
}
