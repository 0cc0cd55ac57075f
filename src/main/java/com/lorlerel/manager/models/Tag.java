package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lorlerel.manager.R;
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

/**
 * A tag on a vintage: a "collection" tag places the vintage in a collection (with its sizes,
 * prices and badge as parameters), a "rating" tag holds a customer's rating, and purchase tags make
 * up a customer's history, where they are shown as rows. Field names are the JSON names; the linked
 * vintage and ordering are local links only.
 */
public class Tag extends BaseRecyclerViewItem implements Parcelable, IFilterable {

    private long id;
    private long user_id;
    private long customer_id;
    private long wine_id;
    private long vintage_id;
    private long collection_id;
    private long tagged_in_collection_id;
    private long tagged_in_collection_version_id;
    private String type;
    private String value;
    private int year;
    private String comment;
    private String location;
    private String badge;
    private String created_at;
    private String updated_at;
    private JsonElement sharing;
    private ArrayList<Parameter> parameters;
    private transient boolean dirty;
    private transient Vintage vintage;
    private transient Collection.Version.Group.Ordering ordering;

    public Tag() {
    }

    public Tag(String type) {
        this.type = type;
    }

    /**
     * New local tag of a collection (year: -1 none selected, 0 non-vintage). It gets a negative
     * local id and stays dirty until uploaded.
     */
    public Tag(String type, int year, long collectionId) {
        this.id = Wine.nextLocalId();
        this.type = type;
        this.year = year;
        this.collection_id = collectionId;
        this.dirty = true;
    }

    /**
     * DB constructor. sharing and params are the JSON texts DBHelper stored and are parsed back
     * here.
     */
    public Tag(long id, long userId, long vintageId, long collectionId, long taggedInCollectionId, long taggedInCollectionVersionId, String type, String value, String comment, String location, String createdAt, String updatedAt, String sharing, boolean dirty, String badge, String params) {
        this.id = id;
        this.user_id = userId;
        this.vintage_id = vintageId;
        this.collection_id = collectionId;
        this.tagged_in_collection_id = taggedInCollectionId;
        this.tagged_in_collection_version_id = taggedInCollectionVersionId;
        this.type = type;
        this.value = value;
        this.comment = comment;
        this.location = location;
        this.created_at = createdAt;
        this.updated_at = updatedAt;
        this.sharing = Tools.getGson().fromJson(sharing, JsonElement.class);
        this.dirty = dirty;
        this.badge = badge;
        this.parameters = Tools.getGson().fromJson(params, new TypeToken<ArrayList<Parameter>>() {
        }.getType());
    }

    //region Sizes

    /**
     * Parameter key suffixes of the sizes a collection tag can hold, in display order
     * (price_bottle, count_bottle, bin_bottle ...).
     */
    private static final String[] SIZE_KEYS = {"taste", "glass", "carafe", "half_bottle", "bottle", "magnum", "large_format"};

    /**
     * Display name of a size key such as "half_bottle".
     */
    static String getSizeLabel(String sizeKey) {
        switch (sizeKey) {
            case "taste":
                return WineRing.getAppContext().getString(R.string.taste);
            case "glass":
                return WineRing.getAppContext().getString(R.string.glass);
            case "carafe":
                return WineRing.getAppContext().getString(R.string.carafe);
            case "half_bottle":
                return WineRing.getAppContext().getString(R.string.half_bottle);
            case "bottle":
                return WineRing.getAppContext().getString(R.string.bottle);
            case "large_format":
                return WineRing.getAppContext().getString(R.string.large_format);
            default:
                return "Magnum";
        }
    }

    /**
     * One WineSizePrice per size that has something to show, in the fixed size order (taste,
     * glass, carafe, half bottle, bottle, magnum, large format). On the manager screen a size
     * counts when any of its price, count or bin is set; on the consumer screen only the values
     * the collection displays count.
     */
    public ArrayList<WineSizePrice> getOrderedWineSizes(Collection collection, boolean manager) {
        ArrayList<WineSizePrice> sizes = new ArrayList<>();
        for (String sizeKey : SIZE_KEYS) {
            String price = getParameter("price_" + sizeKey);
            String quantity = getParameter("count_" + sizeKey);
            String bin = getParameter("bin_" + sizeKey);

            boolean hasPrice = !Tools.isNullOrWhitespace(price);
            boolean hasQuantity = !Tools.isNullOrWhitespace(quantity);
            boolean hasBin = !Tools.isNullOrWhitespace(bin);

            boolean shown;
            if (manager) {
                shown = hasPrice || hasQuantity || hasBin;
            } else {
                shown = (hasPrice && collection.isDisplayPrice()) || (hasQuantity && collection.isDisplayQuantity()) || (hasBin && collection.isDisplayBin());
            }
            if (shown) {
                sizes.add(new WineSizePrice(getSizeLabel(sizeKey), price, quantity, bin));
            }
        }
        return sizes;
    }

    /**
     * Value of the parameter with that key (ignoring case), or null when there is none.
     */
    public String getParameter(String key) {
        for (Parameter parameter : getParameters()) {
            if (key.equalsIgnoreCase(parameter.getKey())) {
                return parameter.getValue();
            }
        }
        return null;
    }

    //endregion

    //region Sorting and headers (purchase history)

    /**
     * Sorts in place, newest first by creation time (tags without one last), and returns the same
     * list.
     */
    public static ArrayList<Tag> sortTags(ArrayList<Tag> tags) {
        Collections.sort(tags, new Comparator<Tag>() {
            @Override
            public int compare(Tag t1, Tag t2) {
                if (t1.getCreatedAt() == null && t2.getCreatedAt() == null) {
                    return 0;
                } else if (t1.getCreatedAt() == null) {
                    return 1;
                } else if (t2.getCreatedAt() == null) {
                    return -1;
                }
                return t2.getCreatedAt().compareTo(t1.getCreatedAt());
            }
        });
        return tags;
    }

    /**
     * One calendar header per month of the creation time. The list should be sorted first;
     * adjacent rows of the same month share one header instance.
     */
    public static ArrayList<Tag> addHeadersToTags(ArrayList<Tag> tags) {
        BaseRecyclerViewHeader header = new BaseRecyclerViewHeader();
        for (Tag tag : tags) {
            Date date = Tools.convertAPITimeStampToDate(tag.getCreatedAt());
            BaseRecyclerViewHeader newHeader = new BaseRecyclerViewHeader(R.drawable.ic_calendar_black, Tools.getMonthAndYear(date, null));
            if (!header.equals(newHeader)) {
                header = newHeader;
            }
            tag.setHeader(header);
        }
        return tags;
    }

    //endregion

    //region Filter

    /**
     * The constraint is a String. Every whitespace-separated word must appear, ignoring case, in
     * the tagged wine's name, brand, region, grape or type.
     */
    @Override
    public boolean filter(Serializable constraint) {
        Wine wine = vintage != null ? vintage.getWine() : null;
        String[] words = ((String) constraint).toLowerCase().split("\\s+");
        for (String word : words) {
            if (wine == null) {
                return false;
            }
            boolean found = (wine.getName() != null && wine.getName().toLowerCase().contains(word))
                    || (wine.getBrand() != null && wine.getBrand().toLowerCase().contains(word))
                    || wine.getRegion().toLowerCase().contains(word)
                    || wine.getGrape().toLowerCase().contains(word)
                    || (wine.getType() != null && wine.getType().toLowerCase().contains(word));
            if (!found) {
                return false;
            }
        }
        return true;
    }

    //endregion

    //region Getters and setters

    public long getId() {
        return id;
    }

    public long getUserId() {
        return user_id;
    }

    public void setCustomerId(long customerId) {
        this.customer_id = customerId;
    }

    public long getWineId() {
        return wine_id;
    }

    public void setWineId(long wineId) {
        this.wine_id = wineId;
    }

    public long getVintageId() {
        return vintage_id;
    }

    public void setVintageId(long vintageId) {
        this.vintage_id = vintageId;
    }

    public long getCollectionId() {
        return collection_id;
    }

    public long getTaggedInCollectionId() {
        return tagged_in_collection_id;
    }

    public void setTagged_in_collection_id(long tagged_in_collection_id) {
        this.tagged_in_collection_id = tagged_in_collection_id;
    }

    public long getTaggedInCollectionVersionId() {
        return tagged_in_collection_version_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getComment() {
        return comment;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBadge() {
        return badge;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public JsonElement getSharing() {
        return sharing;
    }

    /**
     * Created on first access, so callers can clear and refill it.
     */
    public ArrayList<Parameter> getParameters() {
        if (parameters == null) {
            parameters = new ArrayList<>();
        }
        return parameters;
    }

    public void setParameters(ArrayList<Parameter> parameters) {
        this.parameters = parameters;
    }

    public boolean isDirty() {
        return dirty;
    }

    public Vintage getVintage() {
        return vintage;
    }

    public void setVintage(Vintage vintage) {
        this.vintage = vintage;
    }

    public Collection.Version.Group.Ordering getOrdering() {
        return ordering;
    }

    public void setOrdering(Collection.Version.Group.Ordering ordering) {
        this.ordering = ordering;
    }

    //endregion

    //region Row (purchase history)

    @Override
    public int getLayoutRes() {
        return R.layout.row_tag;
    }

    @Override
    public BaseRecyclerViewItem.ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * The tagged wine's name, then its vintage year and the day of the tag.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BaseRecyclerViewItem.ItemViewHolder holder, int position, List payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;

        Wine wine = vintage != null ? vintage.getWine() : null;
        viewHolder.title.setText(wine != null ? wine.getName() : null);

        String details = Tools.getMonthYearDay(Tools.convertAPITimeStampToDate(getCreatedAt()), null);
        if (vintage != null) {
            details = Tools.getVintageStringFromInt(vintage.getYear()) + "  /  " + details;
        }
        Tools.showOrHideTextView(details, viewHolder.subtitle);
    }

    static class ViewHolder extends BaseRecyclerViewItem.ItemViewHolder {

        WRTextView title;
        WRTextView subtitle;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            title = view.findViewById(R.id.tag_title);
            subtitle = view.findViewById(R.id.tag_subtitle);
        }
    }

    //endregion

    //region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The linked vintage and ordering are not parcelled. Sharing and parameters travel as JSON
     * text.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match Tag(Parcel), with the superclass header first.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeLong(this.user_id);
        dest.writeLong(this.customer_id);
        dest.writeLong(this.wine_id);
        dest.writeLong(this.vintage_id);
        dest.writeLong(this.collection_id);
        dest.writeLong(this.tagged_in_collection_id);
        dest.writeLong(this.tagged_in_collection_version_id);
        dest.writeString(this.type);
        dest.writeString(this.value);
        dest.writeInt(this.year);
        dest.writeString(this.comment);
        dest.writeString(this.location);
        dest.writeString(this.badge);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeString(Tools.getGson().toJson(this.sharing));
        dest.writeString(Tools.getGson().toJson(this.parameters));
        dest.writeByte(this.dirty ? (byte) 1 : (byte) 0);
    }

    protected Tag(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.user_id = in.readLong();
        this.customer_id = in.readLong();
        this.wine_id = in.readLong();
        this.vintage_id = in.readLong();
        this.collection_id = in.readLong();
        this.tagged_in_collection_id = in.readLong();
        this.tagged_in_collection_version_id = in.readLong();
        this.type = in.readString();
        this.value = in.readString();
        this.year = in.readInt();
        this.comment = in.readString();
        this.location = in.readString();
        this.badge = in.readString();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.sharing = Tools.getGson().fromJson(in.readString(), JsonElement.class);
        this.parameters = Tools.getGson().fromJson(in.readString(), new TypeToken<ArrayList<Parameter>>() {
        }.getType());
        this.dirty = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    //endregion

    /**
     * One key/value pair of a tag, such as "price_bottle" / "24".
     */
    public static class Parameter {

        private String key;
        private String value;

        public Parameter(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * One size of a wine in a collection with its price, quantity and bin, for the size table of
     * the wine detail screens. On the manager screen the size icon is hidden, so the labels name
     * the size; the consumer screen shows the icon and short labels.
     */
    public static class WineSizePrice {

        private String size;
        private String price;
        private String quantity;
        private String bin;

        WineSizePrice(String size, String price, String quantity, String bin) {
            this.size = size;
            this.price = price;
            this.quantity = quantity;
            this.bin = bin;
        }

        private String label(boolean manager, String word) {
            return manager ? size + " " + word : word;
        }

        public String getP(boolean manager) {
            return label(manager, "Price");
        }

        public String getQ(boolean manager) {
            return label(manager, "Qty");
        }

        public String getB(boolean manager) {
            return label(manager, "Bin");
        }

        /**
         * The price with the collection's currency symbol, empty when there is no price.
         */
        public String getPrice(Collection collection) {
            if (Tools.isNullOrWhitespace(price)) {
                return "";
            }
            return Tools.getSymbolForCurrencyCode(collection.getCurrency()) + price;
        }

        public String getQuantity() {
            return quantity == null ? "" : quantity;
        }

        public String getBin() {
            return bin == null ? "" : bin;
        }

        public int getDrawable() {
            return R.drawable.ic_bottle_black;
        }
    }
}
