/*
 * Represents one invoice as a row in a flexible list and carries it between components as a
 * Parcelable. The adapter asks for the layout, builds a ViewHolder through createViewHolder and
 * then calls bindViewHolder, which formats the date, total and status into the holder's views.
 * Taps on the row's download icon go to the adapter's supplementary click listener along with the
 * row position.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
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
import java.util.List;

public class Invoice extends BaseRecyclerViewItem implements IFilterable {

    private long id;
    private String status;
    private String invoiced_at;
    private int total;

    /**
     * Accepts every constraint, so filtering the list never hides an invoice.
     */
    @Override
    public boolean filter(Serializable serializable) {
        return true;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInvoiced_at() {
        return invoiced_at;
    }

    public void setInvoiced_at(String invoiced_at) {
        this.invoiced_at = invoiced_at;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Invoice() {
    }

    static class ViewHolder extends ItemViewHolder {

        @BindView(R.id.invoiced_at)
        public WRTextView invoiced_at;
        @BindView(R.id.price)
        public WRTextView price;
        @BindView(R.id.status)
        public WRTextView status;
        @BindView(R.id.download)
        public ImageView download;

        /**
         * Relies on download being bound once super returns, since it is used right after. A tap
         * reports action 0 and the row's adapter position at the moment of the tap, and the
         * adapter must be a BaseAdapter for the cast to hold.
         */
        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            download.setOnClickListener(v -> {
                ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(0, getFlexibleAdapterPosition());
            });
        }
    }

    @Override
    public ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {

        return new ViewHolder(view, adapter);
    }


    /**
     * The total is shown as a whole number behind a dollar sign, so a total of 25 reads "$25". The
     * date string goes through the API timestamp parser and then the month-day-year formatter, and
     * the status is upper-cased.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ItemViewHolder holder, int position, List payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Tools.showOrHideTextView(Tools.getMonthYearDay(Tools.convertAPITimeStampToDate(getInvoiced_at()), null), viewHolder.invoiced_at);
        Tools.showOrHideTextView("$" + Integer.toString(getTotal()), viewHolder.price);
        Tools.showOrHideTextView(getStatus().toUpperCase(), viewHolder.status);
    }

    public static final Creator<Invoice> CREATOR = new Creator<Invoice>() {
        @Override
        public Invoice createFromParcel(Parcel in) {
            return new Invoice(in);
        }

        @Override
        public Invoice[] newArray(int size) {
            return new Invoice[size];
        }
    };

    @Override
    public int getLayoutRes() {
        return R.layout.row_invoice;
    }

    /**
     * Writes the base item's data first, then id, status, date and total. The Parcel constructor
     * reads them back in exactly this order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(status);
        dest.writeString(invoiced_at);
        dest.writeInt(total);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Invoice(Parcel in) {
        super(in);
        id = in.readLong();
        status = in.readString();
        invoiced_at = in.readString();
        total = in.readInt();
    }
}
