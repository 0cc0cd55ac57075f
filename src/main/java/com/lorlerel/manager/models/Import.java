/*
 * Represents one import record as a selectable list row and puts its name, local update date,
 * processing label and trash icon into that row. Archived imports have their trash icon hidden and
 * their text greyed. Static helpers sort a list of imports by the updated_at string, newest first,
 * then attach a month-and-year header to each item, and filter keeps an import only when its name
 * holds every word of the query. Parcel writing and reading walk the fields in one fixed order.
 * Nested column and mapping-option types compare by id and sort by their number or order.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewHeader;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Import extends BaseRecyclerViewItem implements IFilterable {

    private String channel_name;
    private String collection_name;

    private boolean all_rows_digitalized;
    private String status;
    private String updated_at;
    private String created_at;

    private long channel_id;
    private long collection_id;
    private long id;

    private boolean headers_digitalized;
    private String name;
    private int row_count;
    private boolean replace_collection;
    private boolean ignore_first_row;
    private boolean all_rows_match_attempted;
    private boolean headers_mapped;

    /**
     * this() runs first, so the row flags are set and generateId runs on the default id of 0, and
     * only then is the passed id assigned over that generated value.
     */
    public Import(String channel_name, String collection_name, boolean all_rows_digitalized, String status, String updated_at, String created_at, long channel_id, long collection_id, long id, boolean headers_digitalized, String name, int row_count, boolean replace_collection, boolean ignore_first_row, boolean all_rows_match_attempted, boolean headers_mapped) {
        this();
        this.channel_name = channel_name;
        this.collection_name = collection_name;
        this.all_rows_digitalized = all_rows_digitalized;
        this.status = status;
        this.updated_at = updated_at;
        this.created_at = created_at;
        this.channel_id = channel_id;
        this.collection_id = collection_id;
        this.id = id;
        this.headers_digitalized = headers_digitalized;
        this.name = name;
        this.row_count = row_count;
        this.replace_collection = replace_collection;
        this.ignore_first_row = ignore_first_row;
        this.all_rows_match_attempted = all_rows_match_attempted;
        this.headers_mapped = headers_mapped;
    }

    /**
     * A new item has id 0 here, so generateId makes it the negative of the current clock in
     * milliseconds; at 5000 ms the id becomes -5000.
     */
    public Import() {
        setSelectable(true);
        setEnabled(true);
        setDraggable(true);
        generateId();
    }

    /**
     * Subtracts rather than assigns, so the result depends on the current id and each call lowers
     * it further; from id 0 at 5000 ms the id becomes -5000, and a second call at 6000 ms makes it
     * -11000.
     */
    public void generateId() {
        id = id - System.currentTimeMillis();
    }

    public boolean isAll_rows_match_attempted() {
        return all_rows_match_attempted;
    }

    public boolean isHeaders_mapped() {
        return headers_mapped;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getCollection_name() {
        return collection_name;
    }

    public boolean isAll_rows_digitalized() {
        return all_rows_digitalized;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public long getChannel_id() {
        return channel_id;
    }

    public long getCollection_id() {
        return collection_id;
    }

    public long getId() {
        return id;
    }

    public boolean isHeaders_digitalized() {
        return headers_digitalized;
    }

    public String getName() {
        return name;
    }

    public int getRow_count() {
        return row_count;
    }

    public boolean isReplace_collection() {
        return replace_collection;
    }

    public boolean isIgnore_first_row() {
        return ignore_first_row;
    }

    @Override
    public ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ItemViewHolder item, int position, List payloads) {
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        ViewHolder viewHolder = (ViewHolder) item;

        viewHolder.name.setText(name);

        // CONVERT THE API TIMESTAMP INTO A LOCAL DATE STRING
        Date date = Tools.convertAPITimeStampToDate(getUpdatedAt());
        // The row shows updated_at, not created_at, formatted for the device's default time zone
        // id.
        String dateString = Tools.getMonthYearTime(date, TimeZone.getDefault().getID());
        viewHolder.date.setText(dateString);

        // SHOW THE STATUS
        if (isAll_rows_match_attempted()) {
            viewHolder.status.setVisibility(View.GONE);
        } else {
            viewHolder.status.setVisibility(View.VISIBLE);
            viewHolder.status.setText(WineRing.getAppContext().getString(R.string.still_processing));
        }

        // IF THE IMPORT IS ARCHIVED
        if (status.equalsIgnoreCase("archived")) {
            viewHolder.trash.setVisibility(View.GONE);
            viewHolder.name.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.disabled));
            viewHolder.date.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.disabled));
        } else {
            viewHolder.trash.setVisibility(View.VISIBLE);
            viewHolder.name.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
            viewHolder.date.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
        }
    }

    // SORT
    public static ArrayList<Import> sortImportsByDate(ArrayList<Import> imports) {
        Collections.sort(imports, new ImportDateComparator());
        return imports;
    }

    // ADD HEADERS
    public static ArrayList<Import> addHeadersToImports(ArrayList<Import> imports) {
        BaseRecyclerViewHeader header = new BaseRecyclerViewHeader();
        for (Import anImport : imports) {
            Date date = Tools.convertAPITimeStampToDate(anImport.getUpdatedAt());
            BaseRecyclerViewHeader newHearder = new BaseRecyclerViewHeader(R.drawable.ic_calendar_black, Tools.getMonthAndYear(date, null));
            if (!header.equals(newHearder)) {
                header = newHearder;
            }
            // Every import gets a header, whether or not a new one was just created.
            anImport.setHeader(header);
        }
        return imports;
    }

    @Override
    public boolean filter(Serializable constraint) {
        // SPLIT THE QUERY INTO SMALLER PIECES TO ALLOW FOR SEARCHING OF MULTIPLE WORDS
        String[] searchStrings = ((String) constraint).toLowerCase().split("\\s+");
        for (String searchString : searchStrings) {
            if (getName() == null || !getName().toLowerCase().contains(searchString)) {
                return false;
            }
        }
        return true;
    }

    //region >>> Serialization <<<

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base-class state is written first, and the fields follow in the exact order
        // Import(Parcel) reads them. Booleans go as one byte each, 1 or 0, so adding or moving a
        // field means changing both methods together.
        super.writeToParcel(dest, flags);
        dest.writeString(this.channel_name);
        dest.writeString(this.collection_name);
        dest.writeByte(this.all_rows_digitalized ? (byte) 1 : (byte) 0);
        dest.writeString(this.status);
        dest.writeString(this.updated_at);
        dest.writeString(this.created_at);
        dest.writeLong(this.channel_id);
        dest.writeLong(this.collection_id);
        dest.writeLong(this.id);
        dest.writeByte(this.headers_digitalized ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeInt(this.row_count);
        dest.writeByte(this.replace_collection ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ignore_first_row ? (byte) 1 : (byte) 0);
        dest.writeByte(this.all_rows_match_attempted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.headers_mapped ? (byte) 1 : (byte) 0);
    }

    protected Import(Parcel in) {
        // Reads in the same order writeToParcel wrote, and any non-zero byte becomes true.
        super(in);
        this.channel_name = in.readString();
        this.collection_name = in.readString();
        this.all_rows_digitalized = in.readByte() != 0;
        this.status = in.readString();
        this.updated_at = in.readString();
        this.created_at = in.readString();
        this.channel_id = in.readLong();
        this.collection_id = in.readLong();
        this.id = in.readLong();
        this.headers_digitalized = in.readByte() != 0;
        this.name = in.readString();
        this.row_count = in.readInt();
        this.replace_collection = in.readByte() != 0;
        this.ignore_first_row = in.readByte() != 0;
        this.all_rows_match_attempted = in.readByte() != 0;
        this.headers_mapped = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild Import objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Import> CREATOR = new Parcelable.Creator<Import>() {
        @Override
        public Import createFromParcel(Parcel source) {
            return new Import(source);
        }

        @Override
        public Import[] newArray(int size) {
            return new Import[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    //endregion

    //region >>> LAYOUT <<<

    @Override
    public int getLayoutRes() {
        return R.layout.row_import;
    }

    /**
     * Its view fields are filled by Import$ViewHolder_ViewBinding.
     */
    static class ViewHolder extends ItemViewHolder {

        //region >>> VIEWS <<<

        @BindView(R.id.name) public WRTextView name;
        @BindView(R.id.date) public WRTextView date;
        @BindView(R.id.trash) public ImageView trash;
        @BindView(R.id.status) public WRTextView status;

        //endregion

        public ViewHolder(View view, FlexibleAdapter adapter) {
            // The views must already be bound when this returns, because trash is used on the next
            // line.
            super(view, adapter);

            // CLICK LISTENERS
            trash.setOnClickListener(view1 -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(0, getFlexibleAdapterPosition()));
        }
    }

    //endregion

    //region >>> SORTING <<<

    public static class ImportDateComparator implements Comparator<Import> {
        @Override
        public int compare(Import o1, Import o2) {
            // HANDLE THE NULL CASE
            if (o1 == null && o2 == null) return 0;
            if (o1 == null) return 1;
            if (o2 == null) return -1;

            // COMPARE DATES
            if (o2.getUpdatedAt().compareTo(o1.getUpdatedAt()) == 0) {
                return Tools.alphaSortIgnoreThe(o1.getName(), o2.getName());
            } else {
                return o2.getUpdatedAt().compareTo(o1.getUpdatedAt());
            }
        }
    }

    //endregion

    //region >>> IMPORT COLUMN MAPPING INNER CLASS <<<

    public static class ImportColumnMappingOption {

        private String name;
        private String description;
        private String created_at;
        private int order;
        private long id;
        private boolean visible;
        private boolean map_year;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public boolean isVisible() {
            return visible;
        }

        public int getOrder() {
            return order;
        }

        public long getId() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ImportColumnMappingOption that = (ImportColumnMappingOption) o;
            return id == that.id;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int in line with equals: for id 2^32+5 the high word 1
            // is XORed into the low word 5, giving a hash of 4.
            return (int) (id ^ (id >>> 32));
        }

        //region >>> SORTING <<<

        public static ArrayList<ImportColumnMappingOption> sortImportColumnMappingOptions(ArrayList<ImportColumnMappingOption> importColumnMappingOptions) {
            Collections.sort(importColumnMappingOptions, new ImportColumnMappingOptionsComparator());
            return importColumnMappingOptions;
        }

        public static class ImportColumnMappingOptionsComparator implements Comparator<ImportColumnMappingOption> {
            @Override
            public int compare(ImportColumnMappingOption o1, ImportColumnMappingOption o2) {
                // HANDLE NULL CASES
                if (o1 == null && o2 == null) return 0;
                if (o1 == null) return 1;
                if (o2 == null) return -1;

                // COMPARE ORDER
                return Integer.valueOf(o1.getOrder()).compareTo(o2.getOrder());
            }
        }

        //endregion
    }

    //endregion

    //region >>> IMPORT COLUMN INNER CLASS <<<

    public static class ImportColumn {

        private String name;
        private String created_at;
        private int number;
        private long id;
        private ImportColumnMappingOption mapping;

        public String getName() {
            return name;
        }

        public int getNumber() {
            return number;
        }

        public long getId() {
            return id;
        }

        public ImportColumnMappingOption getMapping() {
            return mapping;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ImportColumn that = (ImportColumn) o;
            return id == that.id;
        }

        @Override
        public int hashCode() {
            return (int) (id ^ (id >>> 32));
        }

        //region >>> SORTING <<<

        public static ArrayList<ImportColumn> sortImportColumns(ArrayList<ImportColumn> importColumns) {
            Collections.sort(importColumns, new ImportColumnComparator());
            return importColumns;
        }

        public static class ImportColumnComparator implements Comparator<ImportColumn> {
            @Override
            public int compare(ImportColumn o1, ImportColumn o2) {
                // HANDLE NULL CASES
                if (o1 == null && o2 == null) return 0;
                if (o1 == null) return 1;
                if (o2 == null) return -1;

                // COMPARE NUMBERS
                return Integer.valueOf(o1.getNumber()).compareTo(o2.getNumber());
            }
        }

        //endregion
    }

    //endregion
}
