/*
 * Models one row of an import as a selectable, draggable list item. Raw cell values arrive as
 * ImportRowData entries, each keyed by a numeric mapping id, and key/value Tag.Parameter entries
 * can be added on top of them. Getters look values up by mapping id or by parameter key. For
 * prices, quantities and bins, parameters take precedence, and data entries are used only when no
 * parameter matched. bindViewHolder shows the name and number and picks the trash icon and text
 * colour from the imported, archived and confirmed flags. Rows sort by number and then name,
 * filter by name tokens, and pass through Parcels whose write and read order must match.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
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
import java.util.LinkedHashMap;
import java.util.List;

public class ImportRow extends BaseRecyclerViewItem implements IFilterable {
    private boolean confirmed;
    private String status;
    private String updated_at;
    private String created_at;
    private long wine_id;
    private long tag_id;
    private long id;
    private boolean imported;
    private int number;
    private String year;
    private boolean queried_for_suggestions;
    private boolean archived;

    private Wine wine;

    /**
     * Raw cell values of the row; left null by the ImportRow(long) constructor and by a null JSON
     * string, then replaced with an empty list on first access through getData.
     */
    private ArrayList<ImportRowData> data;
    /**
     * Key/value entries that override the data for prices, quantities and bins; keys are compared
     * ignoring case everywhere in this class.
     */
    private ArrayList<Tag.Parameter> parameters;



    public ImportRow() {
        super();
        setSelectable(true);
        setEnabled(true);
        setDraggable(true);
        // The id starts at 0, so this sets it to the negative current time, e.g. 0 - 1,000,000 ms
        // gives -1,000,000; the other two constructors overwrite it afterwards.
        generateId();
    }

    public ImportRow(long id){
        this();
        this.id = id;
    }

    public ImportRow(boolean confirmed, boolean archived, boolean queried_for_suggestions, String updated_at, String created_at, long wine_id, long tag_id, long id, boolean imported, int number, String year, String parameters, String data) {
        this();
        this.confirmed = confirmed;
        this.archived = archived;
        this.queried_for_suggestions = queried_for_suggestions;
        this.updated_at = updated_at;
        this.created_at = created_at;
        this.wine_id = wine_id;
        this.tag_id = tag_id;
        this.id = id;
        this.imported = imported;
        this.number = number;
        this.year = year;
        // Both lists arrive as JSON array strings parsed with the shared Gson instance; a null
        // string leaves the list null until its getter replaces it with an empty one.
        this.parameters = Tools.getGson().fromJson(parameters, new TypeToken<ArrayList<Tag.Parameter>>(){}.getType());
        this.data = Tools.getGson().fromJson(data, new TypeToken<ArrayList<ImportRowData>>(){}.getType());
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isQueried_for_suggestions() {
        return queried_for_suggestions;
    }

    public void setWine(Wine wine) {
        this.wine = wine;
    }

    public void setTagId(long tag_id) {
        this.tag_id = tag_id;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }

    public Wine getWine() {
        return wine;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public long getWine_id() {
        return wine_id;
    }

    public long getTagId() {
        return tag_id;
    }

    public long getId() {
        return id;
    }

    public boolean isImported() {
        return imported;
    }

    public ArrayList<Tag.Parameter> getParameters(){
        // The list is created lazily and kept, so entries a caller adds to the returned list stay
        // on this row.
        if (parameters == null)
            parameters = new ArrayList<>();
        return parameters;
    }

    public void addParameters(JsonArray params){
        for(JsonElement object : params){
            // Each element is cast to a JSON object and read for its key and value members as
            // strings.
            JsonObject json = (JsonObject) object;
            Tag.Parameter parameter = new Tag.Parameter(json.get("key").getAsString(), json.get("value").getAsString());
            // Removing first lets the incoming value replace an existing entry whose key differs
            // only in case; within one array a later duplicate key wins.
            removeParameter(parameter.getKey());
            getParameters().add(parameter);
        }
    }

    /**
     * Maps localized size labels to prices, each price re-rendered by Double.toString, e.g. a
     * value "12" becomes "12.0".
     */
    public LinkedHashMap<String, String> getPrices(){
        LinkedHashMap<String, String> prices = new LinkedHashMap<>();
        for(Tag.Parameter p : getParameters()){
            if (!Tools.isNullOrWhitespace(p.getValue())) {
                // -1 marks an unparseable value, so a value that itself parses to -1 is skipped as
                // well.
                double value = -1;
                try {
                    value = Double.parseDouble(p.getValue());
                } catch (NumberFormatException nfe) {/* do nothing */}
                if (value != -1) {
                    String price = Double.toString(value);
                    // Re-putting a label overwrites its price but keeps the label's first position
                    // in the LinkedHashMap.
                    if (p.getKey().equalsIgnoreCase("price_taste"))
                        prices.put(WineRing.getAppContext().getString(R.string.taste), price);
                    else if (p.getKey().equalsIgnoreCase("price_glass"))
                        prices.put(WineRing.getAppContext().getString(R.string.glass), price);
                    else if (p.getKey().equalsIgnoreCase("price_half_bottle"))
                        prices.put(WineRing.getAppContext().getString(R.string.half_bottle), price);
                    else if (p.getKey().equalsIgnoreCase("price_bottle"))
                        prices.put(WineRing.getAppContext().getString(R.string.bottle), price);
                    else if (p.getKey().equalsIgnoreCase("price_carafe"))
                        prices.put(WineRing.getAppContext().getString(R.string.carafe), price);
                    else if (p.getKey().equalsIgnoreCase("price_large_format"))
                        prices.put(WineRing.getAppContext().getString(R.string.large_format), price);
                }
            }
        }
        // The data is consulted only when no parameter produced a price, so one price parameter
        // hides every price in the data; mapping ids 100 to 105 fill the same six labels as the
        // price_ keys.
        if (prices.size() == 0){
            for (ImportRowData d : getData()){
                if (!Tools.isNullOrWhitespace(d.getValue())) {
                    double value = -1;
                    try {
                        value = Double.parseDouble(d.getValue());
                    } catch (NumberFormatException nfe) {/* do nothing */}
                    if (value != -1) {
                        String price = Double.toString(value);
                        if (d.getMapping_id() == 100)
                            prices.put(WineRing.getAppContext().getString(R.string.taste), price);
                        else if (d.getMapping_id() == 101)
                            prices.put(WineRing.getAppContext().getString(R.string.glass), price);
                        else if (d.getMapping_id() == 104)
                            prices.put(WineRing.getAppContext().getString(R.string.half_bottle), price);
                        else if (d.getMapping_id() == 102)
                            prices.put(WineRing.getAppContext().getString(R.string.bottle), price);
                        else if (d.getMapping_id() == 103)
                            prices.put(WineRing.getAppContext().getString(R.string.carafe), price);
                        else if (d.getMapping_id() == 105)
                            prices.put(WineRing.getAppContext().getString(R.string.large_format), price);
                    }
                }
            }
        }
        return prices;
    }

    /**
     * Quantities keep the raw string, unparsed, so a value such as "6 btl" passes through as is.
     */
    public LinkedHashMap<String, String> getQuantities(){
        LinkedHashMap<String, String> quantities = new LinkedHashMap<>();
        for (Tag.Parameter p : getParameters()){
            if (!Tools.isNullOrWhitespace(p.getValue())){
                if (p.getKey().equalsIgnoreCase("count_half_bottle"))
                    quantities.put(WineRing.getAppContext().getString(R.string.half_bottle), p.getValue());
                else if (p.getKey().equalsIgnoreCase("count_bottle"))
                    quantities.put(WineRing.getAppContext().getString(R.string.bottle), p.getValue());
                else if (p.getKey().equalsIgnoreCase("count_large_format"))
                    quantities.put(WineRing.getAppContext().getString(R.string.large_format), p.getValue());
            }
        }
        // Fallback to the data only when no count_ parameter had a value, using mapping ids 24, 22
        // and 25 for the same three labels.
        if (quantities.size() == 0){
            for (ImportRowData d : getData()){
                if (!Tools.isNullOrWhitespace(d.getValue())) {
                    if (d.getMapping_id() == 24)
                        quantities.put(WineRing.getAppContext().getString(R.string.half_bottle), d.getValue());
                    else if (d.getMapping_id() == 22)
                        quantities.put(WineRing.getAppContext().getString(R.string.bottle), d.getValue());
                    else if (d.getMapping_id() == 25)
                        quantities.put(WineRing.getAppContext().getString(R.string.large_format), d.getValue());
                }
            }
        }
        return quantities;
    }

    /**
     * Same scheme as getQuantities, with bin_ keys and, as fallback, mapping ids 26, 23 and 27.
     */
    public LinkedHashMap<String, String> getBins(){
        LinkedHashMap<String, String> bins = new LinkedHashMap<>();
        for (Tag.Parameter p : getParameters()){
            if (!Tools.isNullOrWhitespace(p.getValue())) {
                if (p.getKey().equalsIgnoreCase("bin_half_bottle"))
                    bins.put(WineRing.getAppContext().getString(R.string.half_bottle), p.getValue());
                else if (p.getKey().equalsIgnoreCase("bin_bottle"))
                    bins.put(WineRing.getAppContext().getString(R.string.bottle), p.getValue());
                else if (p.getKey().equalsIgnoreCase("bin_large_format"))
                    bins.put(WineRing.getAppContext().getString(R.string.large_format), p.getValue());
            }
        }
        if (bins.size() == 0){
            for (ImportRowData d : getData()){
                if (!Tools.isNullOrWhitespace(d.getValue())) {
                    if (d.getMapping_id() == 26)
                        bins.put(WineRing.getAppContext().getString(R.string.half_bottle), d.getValue());
                    else if (d.getMapping_id() == 23)
                        bins.put(WineRing.getAppContext().getString(R.string.bottle), d.getValue());
                    else if (d.getMapping_id() == 27)
                        bins.put(WineRing.getAppContext().getString(R.string.large_format), d.getValue());
                }
            }
        }
        return bins;
    }

    /**
     * Collects, in data order, the values of entries whose mapping id is 0, null values included.
     */
    public ArrayList<String> getUnmappedDataValues(){
        ArrayList<String> values = new ArrayList<>();
        for (ImportRowData data : getData()){
            if (data.getMapping_id() == 0)
                values.add(data.getValue());
        }
        return values;
    }

    /**
     * Only the first key match, ignoring case, is removed; nothing happens when none matches, and
     * getParameters ensures the list exists.
     */
    public void removeParameter(String key){
        int index = -1;
        for (int i = 0; i < getParameters().size(); i++){
            if (getParameters().get(i).getKey().equalsIgnoreCase(key))
            {
                index = i;
                break;
            }
        }
        if (index != -1)
            getParameters().remove(index);
    }

    public int getNumber() {
        return number;
    }

    /**
     * Tries mapping id 11, then 12, then 106, each pass returning the first matching entry's
     * value, which can be null; the result is empty when none of the three exists.
     */
    public String getName(){
        for (ImportRowData d : getData()){
            if (d.getMapping_id() == 11)
                return d.getValue();
        }
        for (ImportRowData d : getData()){
            if (d.getMapping_id() == 12)
                return d.getValue();
        }
        for (ImportRowData d : getData()){
            if (d.getMapping_id() == 106)
                return d.getValue();
        }
        return "";
    }

    /**
     * A stored year wins. Otherwise the first mapping 41 entry whose value is an optionally signed
     * integer is returned, e.g. "2015" or "-3" but not "NV" or "2015a". The result is null when
     * none qualifies.
     */
    public String getYear(){
        if (year != null)
            return year;
        for (ImportRowData d : getData()){
            if (d.getMapping_id() == 41 && d.getValue() != null && d.getValue().matches("-?\\d+"))
                return d.getValue();
        }
        return null;
    }

    /**
     * This and the following getters return the first data entry with one mapping id, even if its
     * value is null, or an empty string when there is none.
     */
    public String getGrape(){
        for (ImportRowData d : getData()){
            if (d.getMapping_id() == 42)
                return d.getValue();
        }
        return "";
    }

    public String getRegion(){
        for (ImportRowData d : getData()){
            if (d.getMapping_id() == 14)
                return d.getValue();
        }
        return "";
    }

    public String getCountry(){
        for (ImportRowData d : getData()){
            if (d.getMapping_id() == 16)
                return d.getValue();
        }
        return "";
    }

    public String getBrand(){
        for (ImportRowData d : getData()){
            if (d.getMapping_id() == 15)
                return d.getValue();
        }
        return "";
    }

    public String getUPC(){
        for (ImportRowData d : getData()){
            if (d.getMapping_id() == 21)
                return d.getValue();
        }
        return "";
    }

    public String getImportedId(){
        for (ImportRowData d : getData()){
            if (d.getMapping_id() == 20)
                return d.getValue();
        }
        return "";
    }

    public String getOrderLineItemId(){
        for (ImportRowData d : getData()){
            if (d.getMapping_id() == 200)
                return d.getValue();
        }
        return "";
    }

    public String getCategory(){
        for (ImportRowData d : getData()){
            if (d.getMapping_id() == 17)
                return d.getValue();
        }
        return "";
    }

    public String getFormat(){
        for (ImportRowData d : getData()){
            if (d.getMapping_id() == 18)
                return d.getValue();
        }
        return "";
    }

    public String getSubregion(){
        for (ImportRowData d : getData()){
            if (d.getMapping_id() == 19)
                return d.getValue();
        }
        return "";
    }

    public String getWineType(){
        for (ImportRowData d : getData()){
            if (d.getMapping_id() == 13)
                return d.getValue();
        }
        return "";
    }

    /**
     * Returns the first parameter keyed group_name in any letter case, or an empty string.
     */
    public String getGroupAssignment(){
        for (Tag.Parameter parameter : getParameters()){
            if (parameter.getKey().equalsIgnoreCase("group_name")){
                return parameter.getValue();
            }
        }
        return "";
    }

    public ArrayList<ImportRowData> getData(){
        if (data == null)
            data = new ArrayList<>();
        return data;
    }

    @Override
    public boolean filter(Serializable constraint) {
        // The constraint must be a String. It is lowercased and split on runs of whitespace, and
        // every token must occur in the lowercased name, e.g. "red cab" matches "Cabernet Red". A
        // leading space yields an empty first token, which every name contains.
        for (String part : ((String) constraint).toLowerCase().split("\\s+")){
            // A null name rejects the row whatever the constraint, since the split always yields
            // at least one token.
            if (getName() == null || !getName().toLowerCase().contains(part)) return false;
        }
        return true;
    }

    public void generateId(){
        // Subtracts rather than assigns, so the result depends on the id already held.
        id -= System.currentTimeMillis();
    }

    static class ViewHolder extends ItemViewHolder {

        @BindView(R.id.name)
        public WRTextView name;


        @BindView(R.id.number)
        public WRTextView number;

        @BindView(R.id.trash)
        public ImageView trash;


        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // A tap on the trash view goes to the adapter's supplementary listener with a first
            // argument of 0 and this holder's current adapter position; the adapter must be a
            // BaseAdapter for the cast to hold.
            trash.setOnClickListener(v -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(0, getFlexibleAdapterPosition()));
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_import_row;
    }

    @Override
    public ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ItemViewHolder viewHolder, int position, List payloads) {
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        ViewHolder holder = (ViewHolder) viewHolder;

        holder.name.setText(getName());
        holder.number.setText(Integer.toString(getNumber()));
        // The checks run in the order imported, archived, confirmed, so a row that is both
        // imported and archived is drawn as imported: the trash view is hidden and the text uses
        // the normal colour.
        if (imported){
            holder.trash.setVisibility(View.GONE);
            holder.name.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), (R.color.text)));
            holder.number.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), (R.color.text)));
        }
        else if (archived){
            holder.trash.setVisibility(View.GONE);
            holder.name.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), (R.color.disabled)));
            holder.number.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), (R.color.disabled)));
        }
        else if (confirmed){
            // Every branch sets visibility and colours again, because a recycled holder still
            // carries what the previous row left.
            holder.trash.setVisibility(View.VISIBLE);
            holder.trash.setImageResource(R.drawable.ic_x_colored);
            holder.name.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), (R.color.text)));
            holder.number.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), (R.color.text)));
        }
        else{
            // Rows that are neither imported, archived nor confirmed show the trash icon rather
            // than the x icon.
            holder.trash.setVisibility(View.VISIBLE);
            holder.trash.setImageResource(R.drawable.ic_trash_colored);
            holder.name.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), (R.color.text)));
            holder.number.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), (R.color.text)));
        }
    }


    /**
     * Fields are filled by Gson in the full ImportRow constructor or restored from a Parcel; there
     * are no setters.
     */
    public static class ImportRowData implements Parcelable{
        private long column_id;
        private String created_at;
        private long id;
        private long mapping_id;
        private String updated_at;
        private String value;

        public long getColumn_id() {
            return column_id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public long getId() {
            return id;
        }

        public long getMapping_id() {
            return mapping_id;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public String getValue() {
            return value;
        }

        public ImportRowData(){

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // ImportRowData(Parcel) must read the fields back in exactly this order and with the
            // same types.
            dest.writeLong(this.column_id);
            dest.writeString(this.created_at);
            dest.writeLong(this.id);
            dest.writeLong(this.mapping_id);
            dest.writeString(this.updated_at);
            dest.writeString(this.value);
        }

        protected ImportRowData(Parcel in) {
            this.column_id = in.readLong();
            this.created_at = in.readString();
            this.id = in.readLong();
            this.mapping_id = in.readLong();
            this.updated_at = in.readString();
            this.value = in.readString();
        }

        public static final Creator<ImportRowData> CREATOR = new Creator<ImportRowData>() {
            @Override
            public ImportRowData createFromParcel(Parcel source) {
                return new ImportRowData(source);
            }

            @Override
            public ImportRowData[] newArray(int size) {
                return new ImportRowData[size];
            }
        };
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    public static ArrayList<ImportRow> sortImportRows(ArrayList<ImportRow> rows){
        Collections.sort(rows, new ImportRowComparator());
        return rows;
    }

    public static class ImportRowComparator implements Comparator<ImportRow> {

        @Override
        public int compare(ImportRow lhs, ImportRow rhs) {

            // Null rows sort after all others, and two nulls compare equal.
            if (lhs == null && rhs == null)
                return 0;
            if (lhs == null)
                return 1;
            if (rhs == null)
                return -1;
            else {
                // Lower numbers come first, e.g. rows numbered 3 and 1 come out as 1 then 3; equal
                // numbers fall back to Tools.alphaSortIgnoreThe on the names.
                if (rhs.getNumber() == lhs.getNumber()) {
                    return Tools.alphaSortIgnoreThe(lhs.getName(), rhs.getName());
                } else {
                    return Integer.valueOf(lhs.getNumber()).compareTo(rhs.getNumber());
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first, and ImportRow(Parcel) reads it first through super(in). The
        // fields after it must keep this order. Booleans travel as bytes 1 or 0, data as a list of
        // its Parcelable entries, and parameters as a Gson JSON string.
        super.writeToParcel(dest, flags);
        dest.writeByte(this.confirmed ? (byte) 1 : (byte) 0);
        dest.writeString(this.status);
        dest.writeString(this.updated_at);
        dest.writeString(this.created_at);
        dest.writeLong(this.wine_id);
        dest.writeLong(this.tag_id);
        dest.writeLong(this.id);
        dest.writeByte(this.imported ? (byte) 1 : (byte) 0);
        dest.writeInt(this.number);
        dest.writeString(this.year);
        dest.writeList(this.data);
        dest.writeByte(this.archived ? (byte) 1 : (byte) 0);
        dest.writeByte(this.queried_for_suggestions ? (byte) 1 : (byte) 0);
        dest.writeString(Tools.getGson().toJson(this.parameters));
    }

    protected ImportRow(Parcel in) {
        super(in);
        this.confirmed = in.readByte() != 0;
        this.status = in.readString();
        this.updated_at = in.readString();
        this.created_at = in.readString();
        this.wine_id = in.readLong();
        this.tag_id = in.readLong();
        this.id = in.readLong();
        this.imported = in.readByte() != 0;
        this.number = in.readInt();
        this.year = in.readString();
        // The list must exist before readList fills it, and ImportRowData's class loader lets the
        // entries be rebuilt through its CREATOR.
        this.data = new ArrayList<>();
        in.readList(this.data, ImportRowData.class.getClassLoader());
        this.archived = in.readByte() != 0;
        this.queried_for_suggestions = in.readByte() != 0;
        // Parameters come back from the JSON string, so a list written as null reads back as null
        // until getParameters replaces it.
        this.parameters = Tools.getGson().fromJson(in.readString(), new TypeToken<ArrayList<Tag.Parameter>>(){}.getType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the platform rebuild ImportRow objects from a Parcel through ImportRow(Parcel), and
     * create typed arrays of them.
     */
    public static final Parcelable.Creator<ImportRow> CREATOR = new Parcelable.Creator<ImportRow>() {
        @Override
        public ImportRow createFromParcel(Parcel source) {
            return new ImportRow(source);
        }

        @Override
        public ImportRow[] newArray(int size) {
            return new ImportRow[size];
        }
    };
}
