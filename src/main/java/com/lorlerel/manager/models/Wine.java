package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.sections.collections.collection.CollectionDetailsFragment;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsFragment;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * A wine with its vintages, shown as a list row. In a collection each row also carries the group
 * and ordering it stands at and its positions. Wines made on the device get a negative local id
 * and stay dirty until ManagerUploadDirtyWines creates them; ids of 0 or less also mark the
 * placeholder rows of a loading collection. Field names are the JSON names; the region travels as
 * "geography", as the create calls send it.
 */
public class Wine extends BaseRecyclerViewItem implements Parcelable, IFilterable {

    private long id;
    private String name;
    private String brand;
    private String grape;
    private String geography;
    private String type;
    private boolean decant;
    private boolean non_vintage;
    private Media primary_image;
    private Media back_image;
    private ArrayList<Vintage> vintages;
    private String created_at;
    private String updated_at;
    private transient boolean dirty;

    // Place of the row in a collection list; local state only.
    private transient WineGroup wineGroup;
    private transient int positionInGroup;
    private transient int totalPosition;
    private transient boolean checked;

    //region Local ids

    private static long lastLocalId;

    /**
     * A new negative id for a wine, vintage, tag or ordering made on the device. Ids start below
     * minus the current time in milliseconds and only decrease, so they stay unique across runs and
     * never meet server ids or the -1 of placeholder rows.
     */
    static synchronized long nextLocalId() {
        long candidate = -System.currentTimeMillis();
        lastLocalId = candidate < lastLocalId ? candidate : lastLocalId - 1;
        return lastLocalId;
    }

    //endregion

    //region Constructors

    public Wine() {
    }

    /**
     * New local wine whose details are filled in later; dirty as passed.
     */
    public Wine(boolean dirty) {
        this.id = nextLocalId();
        this.dirty = dirty;
    }

    public Wine(long id) {
        this.id = id;
    }

    /**
     * Temporary placeholder standing at that place of a group until the real wine is loaded.
     */
    public Wine(Collection.Version.Group group, Collection.Version.Group.Ordering ordering) {
        this.wineGroup = new WineGroup(group, ordering);
    }

    /**
     * Copies the wine's own details and images; vintages, group, header and positions are left
     * for the caller to add.
     */
    public Wine(Wine wine) {
        this.id = wine.id;
        this.name = wine.name;
        this.brand = wine.brand;
        this.grape = wine.grape;
        this.geography = wine.geography;
        this.type = wine.type;
        this.decant = wine.decant;
        this.non_vintage = wine.non_vintage;
        this.primary_image = wine.primary_image;
        this.back_image = wine.back_image;
        this.created_at = wine.created_at;
        this.updated_at = wine.updated_at;
        this.dirty = wine.dirty;
    }

    /**
     * New local wine from the create-wine form. Either label file may be null.
     */
    public Wine(String name, String brand, String region, String grape, String type, File frontImage, File backImage) {
        this.id = nextLocalId();
        this.dirty = true;
        this.name = name;
        this.brand = brand;
        this.geography = region;
        this.grape = grape;
        this.type = type;
        if (frontImage != null) {
            addImage(0L, frontImage, "front");
        }
        if (backImage != null) {
            addImage(0L, backImage, "back");
        }
    }

    /**
     * DB constructor. The image arguments are the Gson JSON of a Media ("null" for none).
     */
    public Wine(long id, String name, String grape, boolean decant, boolean nonVintage, String type, String primaryImage, String backImage, String brand, String region, String createdAt, String updatedAt, boolean dirty) {
        this.id = id;
        this.name = name;
        this.grape = grape;
        this.decant = decant;
        this.non_vintage = nonVintage;
        this.type = type;
        this.primary_image = Tools.getGson().fromJson(primaryImage, Media.class);
        this.back_image = Tools.getGson().fromJson(backImage, Media.class);
        this.brand = brand;
        this.geography = region;
        this.created_at = createdAt;
        this.updated_at = updatedAt;
        this.dirty = dirty;
    }

    //endregion

    //region Sorting

    /**
     * Sorts the dirty wines in place by the order of their orderings, so they upload in the order
     * they were placed.
     */
    public static void sortWines(ArrayList<Wine> wines) {
        Collections.sort(wines, new Comparator<Wine>() {
            @Override
            public int compare(Wine w1, Wine w2) {
                return Integer.compare(w1.getOrdering().getOrder(), w2.getOrdering().getOrder());
            }
        });
    }

    /**
     * A new list of the wines whose type is among the sort type's colours (all wines when it has
     * none; wines without a type always stay), ordered by the sort type's comparator.
     */
    public static ArrayList<Wine> sortWines(ArrayList<Wine> wines, WineSortType sortType) {
        HashSet<String> colors = sortType.getColors();
        ArrayList<Wine> sorted = new ArrayList<>();
        for (Wine wine : wines) {
            if (colors == null || Tools.isNullOrWhitespace(wine.getType()) || colors.contains(wine.getType().toLowerCase())) {
                sorted.add(wine);
            }
        }
        Collections.sort(sorted, sortType.getComparator());
        return sorted;
    }

    //endregion

    //region Vintages and tags

    public void addVintage(Vintage vintage) {
        getVintages().add(vintage);
    }

    /**
     * Created on first access, so callers can clear and refill it.
     */
    public ArrayList<Vintage> getVintages() {
        if (vintages == null) {
            vintages = new ArrayList<>();
        }
        return vintages;
    }

    /**
     * The vintage with the highest year (the first one on a tie), or null without vintages.
     */
    public Vintage getMostRecentVintage() {
        Vintage mostRecent = null;
        for (Vintage vintage : getVintages()) {
            if (mostRecent == null || vintage.getYear() > mostRecent.getYear()) {
                mostRecent = vintage;
            }
        }
        return mostRecent;
    }

    public Vintage getVintageWithId(long vintageId) {
        for (Vintage vintage : getVintages()) {
            if (vintage.getId() == vintageId) {
                return vintage;
            }
        }
        return null;
    }

    public Vintage getVintageWithYear(int year) {
        for (Vintage vintage : getVintages()) {
            if (vintage.getYear() == year) {
                return vintage;
            }
        }
        return null;
    }

    /**
     * The "collection" tag of the wine's vintages that the row's ordering points at; without such
     * a match, the first collection tag found; null when there is none.
     */
    public Tag getCollectionTag() {
        Tag firstFound = null;
        for (Vintage vintage : getVintages()) {
            if (vintage.getTags() == null) {
                continue;
            }
            for (Tag tag : vintage.getTags()) {
                if (!"collection".equalsIgnoreCase(tag.getType())) {
                    continue;
                }
                if (getOrdering() != null && getOrdering().getCollectionVintageTagId() == tag.getId()) {
                    return tag;
                }
                if (firstFound == null) {
                    firstFound = tag;
                }
            }
        }
        return firstFound;
    }

    /**
     * Swaps the local collection tag for the one the server created: the old one leaves its
     * vintage and the new one joins the vintage it names (else the most recent one).
     */
    public void updateTag(Tag tag) {
        Tag oldTag = getCollectionTag();
        if (oldTag != null) {
            for (Vintage vintage : getVintages()) {
                if (vintage.getTags() == null) {
                    continue;
                }
                Iterator<Tag> iterator = vintage.getTags().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() == oldTag) {
                        iterator.remove();
                    }
                }
            }
        }
        Vintage vintage = getVintageWithId(tag.getVintageId());
        if (vintage == null) {
            vintage = getMostRecentVintage();
        }
        vintage.addTag(tag);
    }

    /**
     * Badge text of the row in the collection, following its badge method: the position in the
     * group ("smalln"), in the whole list ("bign"), none ("none"), or the collection tag's own
     * badge for any other method.
     */
    public String getBadge(Collection collection) {
        String method = collection.getBadgeMethod();
        if ("none".equalsIgnoreCase(method)) {
            return null;
        } else if ("smalln".equalsIgnoreCase(method)) {
            return Integer.toString(positionInGroup);
        } else if ("bign".equalsIgnoreCase(method)) {
            return Integer.toString(totalPosition);
        }
        Tag tag = getCollectionTag();
        return tag != null ? tag.getBadge() : null;
    }

    //endregion

    //region Prices

    private static final String[] PRICE_SIZES = {"bottle", "glass", "carafe", "half_bottle", "magnum", "large_format", "taste"};

    /**
     * Size key and value of the collection tag's main price: the bottle price, else the first
     * other size that has one. Null without a priced size.
     */
    private String[] getTagPrice() {
        Tag tag = getCollectionTag();
        if (tag != null) {
            for (String size : PRICE_SIZES) {
                String price = tag.getParameter("price_" + size);
                if (!Tools.isNullOrWhitespace(price)) {
                    return new String[]{size, price};
                }
            }
        }
        return null;
    }

    /**
     * The vintage's own price, when it has one, as text without trailing zeros.
     */
    private String getVintagePrice() {
        Vintage vintage = getMostRecentVintage();
        if (vintage != null && vintage.getPrice() > 0) {
            return new DecimalFormat("0.##").format(vintage.getPrice());
        }
        return null;
    }

    /**
     * The main price as stored (collection tag first, then the vintage), or null.
     */
    public String getPrice() {
        String[] tagPrice = getTagPrice();
        if (tagPrice != null) {
            return tagPrice[1];
        }
        return getVintagePrice();
    }

    /**
     * The main price with the size it is for, such as "Bottle 48", or null.
     */
    public String getPriceFull() {
        String[] tagPrice = getTagPrice();
        if (tagPrice != null) {
            return Tag.getSizeLabel(tagPrice[0]) + " " + tagPrice[1];
        }
        return getVintagePrice();
    }

    public int getPriceIcon() {
        return R.drawable.ic_filter_price_black;
    }

    //endregion

    //region Images

    /**
     * Front images go to the primary image and "back" ones to the back image; null is ignored.
     */
    public void addImage(Media image) {
        if (image == null) {
            return;
        }
        if ("back".equalsIgnoreCase(image.getPosition())) {
            back_image = image;
        } else {
            primary_image = image;
        }
    }

    public void addImage(long mediaId, File file, String position) {
        addImage(new Media(mediaId, file.getAbsolutePath(), position));
    }

    public Media getPrimaryImage() {
        return primary_image;
    }

    public void setPrimaryImage(Media primaryImage) {
        this.primary_image = primaryImage;
    }

    public Media getBackImage() {
        return back_image;
    }

    public void setBackImage(Media backImage) {
        this.back_image = backImage;
    }

    /**
     * The wine's front image, else its most recent vintage's. Detail screens (full) get the Media,
     * shown at full size; list rows get its path, which Tools.showImage loads resized. Null
     * without an image.
     */
    public Object getImage(boolean full) {
        Media image = primary_image;
        if (image == null && getMostRecentVintage() != null) {
            image = getMostRecentVintage().getPrimaryImage();
        }
        if (full || image == null) {
            return image;
        }
        return image.getPath();
    }

    //endregion

    //region Getters and setters

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * Display value: empty text when the wine has no grape.
     */
    public String getGrape() {
        return grape == null ? "" : grape;
    }

    public String getGrapeForDB() {
        return grape;
    }

    public void setGrape(String grape) {
        this.grape = grape;
    }

    /**
     * Display value: empty text when the wine has no region.
     */
    public String getRegion() {
        return geography == null ? "" : geography;
    }

    public String getRegionForDB() {
        return geography;
    }

    public void setRegion(String region) {
        this.geography = region;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isDecant() {
        return decant;
    }

    public boolean isNonVintage() {
        return non_vintage;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    /**
     * The wine itself has local changes not yet on the server.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * The wine itself is dirty, i.e. it has no server record yet.
     */
    public boolean isOnlyWineDirty() {
        return dirty;
    }

    /**
     * The wine, one of its vintages (negative local id) or tags, or its ordering still waits for
     * an upload.
     */
    public boolean isWineDirtyOrChildren() {
        if (dirty) {
            return true;
        }
        for (Vintage vintage : getVintages()) {
            if (vintage.getId() < 0) {
                return true;
            }
            if (vintage.getTags() != null) {
                for (Tag tag : vintage.getTags()) {
                    if (tag.isDirty()) {
                        return true;
                    }
                }
            }
        }
        return getOrdering() != null && getOrdering().isDirty();
    }

    public WineGroup getWineGroup() {
        return wineGroup;
    }

    public void setWineGroup(WineGroup wineGroup) {
        this.wineGroup = wineGroup;
    }

    public Collection.Version.Group getGroup() {
        return wineGroup != null ? wineGroup.getGroup() : null;
    }

    public Collection.Version.Group.Ordering getOrdering() {
        return wineGroup != null ? wineGroup.getOrdering() : null;
    }

    /**
     * 1-based position within the group.
     */
    public int getPositionInGroup() {
        return positionInGroup;
    }

    public void setPositionInGroup(int positionInGroup) {
        this.positionInGroup = positionInGroup;
    }

    /**
     * 1-based position across the whole list.
     */
    public void setTotalPosition(int totalPosition) {
        this.totalPosition = totalPosition;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    //endregion

    //region Filter and equality

    /**
     * The constraint is a String. Every whitespace-separated word must appear, ignoring case, in
     * the name, brand, region, grape, type or group name.
     */
    @Override
    public boolean filter(Serializable constraint) {
        String[] words = ((String) constraint).toLowerCase().split("\\s+");
        for (String word : words) {
            boolean found = (getName() != null && getName().toLowerCase().contains(word))
                    || (getBrand() != null && getBrand().toLowerCase().contains(word))
                    || getRegion().toLowerCase().contains(word)
                    || getGrape().toLowerCase().contains(word)
                    || (getType() != null && getType().toLowerCase().contains(word))
                    || (getGroup() != null && getGroup().getName() != null && getGroup().getName().toLowerCase().contains(word));
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Equal by server id. The same wine can stand at several places of a collection, so when both
     * rows have an ordering, the orderings' ids must match too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Wine wine = (Wine) o;

        if (id != wine.id) {
            return false;
        }
        if (getOrdering() != null && wine.getOrdering() != null) {
            return getOrdering().getId() == wine.getOrdering().getId();
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    //endregion

    //region Row

    @Override
    public int getLayoutRes() {
        return R.layout.row_wine;
    }

    @Override
    public BaseRecyclerViewItem.ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * Image, name, vintage/grape/region, price and badge. The collection passed to the adapter
     * (if any) supplies the badge, the currency and whether prices show; a blind collection hides
     * the wine in the consumer view. In the manager collection list the row collapses with the
     * groups, shows a check mark while batch moving, and offers its menu button and dragging to
     * collection editors.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BaseRecyclerViewItem.ItemViewHolder holder, int position, List payloads) {
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        ViewHolder viewHolder = (ViewHolder) holder;
        int variation = baseAdapter.getVariation();
        Collection collection = baseAdapter.getPassedObject() instanceof Collection ? (Collection) baseAdapter.getPassedObject() : null;

        // Collapsed groups show their headers only.
        boolean collapsed = variation == ManagerCollectionDetailsFragment.VARIATION_COLLAPSED;
        ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
        if (params != null) {
            params.height = collapsed ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            viewHolder.itemView.setLayoutParams(params);
        }
        viewHolder.itemView.setVisibility(collapsed ? View.GONE : View.VISIBLE);

        int imageWidth = Tools.convertDpToPixel(70.0F);
        int imageHeight = Tools.convertDpToPixel(90.0F);
        if (collection != null && collection.isBlind() && variation == CollectionDetailsFragment.VARIATION_VIEW) {
            Tools.showImage(viewHolder.image, null, R.drawable.blind_label, imageWidth, imageHeight);
            viewHolder.name.setText(WineRing.getAppContext().getString(R.string.blind) + " " + WineRing.getAppContext().getString(R.string.wine));
            viewHolder.details.setVisibility(View.GONE);
            viewHolder.price.setVisibility(View.GONE);
        } else {
            Tools.showImage(viewHolder.image, getImage(false), R.drawable.wine_grid, imageWidth, imageHeight);
            viewHolder.name.setText(getName());

            ArrayList<String> details = new ArrayList<>();
            if (getMostRecentVintage() != null && getMostRecentVintage().getYear() != -1) {
                details.add(getMostRecentVintage().getYearString(false));
            }
            if (!Tools.isNullOrWhitespace(getGrape())) {
                details.add(getGrape());
            }
            if (!Tools.isNullOrWhitespace(getRegion())) {
                details.add(getRegion());
            }
            Tools.showOrHideTextView(details.size() > 0 ? TextUtils.join("  /  ", details) : null, viewHolder.details);

            String price = null;
            if (collection == null) {
                price = getPrice();
            } else if (collection.isDisplayPrice() && !Tools.isNullOrWhitespace(getPrice())) {
                price = Tools.getSymbolForCurrencyCode(collection.getCurrency()) + getPrice();
            }
            Tools.showOrHideTextView(price, viewHolder.price);
        }

        Tools.showOrHideTextView(collection != null ? getBadge(collection) : null, viewHolder.badge);

        boolean editor = Tools.getSharedPreferences().getBoolean("selectedCollectionEditor", false);
        boolean expanded = variation == ManagerCollectionDetailsFragment.VARIATION_EXPANDED && editor;
        viewHolder.more.setVisibility(expanded ? View.VISIBLE : View.GONE);
        setDraggable(expanded);

        boolean moving = variation == ManagerCollectionDetailsFragment.VARIATION_MOVE;
        viewHolder.checkmark.setVisibility(moving && isChecked() ? View.VISIBLE : View.GONE);
    }

    static class ViewHolder extends BaseRecyclerViewItem.ItemViewHolder {

        SimpleDraweeView image;
        WRTextView name;
        WRTextView details;
        WRTextView price;
        WRTextView badge;
        ImageView checkmark;
        ImageView more;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            image = view.findViewById(R.id.wine_row_image);
            name = view.findViewById(R.id.wine_row_name);
            details = view.findViewById(R.id.wine_row_details);
            price = view.findViewById(R.id.wine_row_price);
            badge = view.findViewById(R.id.wine_row_badge);
            checkmark = view.findViewById(R.id.wine_row_checkmark);
            more = view.findViewById(R.id.wine_row_more);

            // The menu button reports section 0 with the holder's position at click time.
            more.setOnClickListener(v -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(0, getFlexibleAdapterPosition()));
        }
    }

    //endregion

    //region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The row's group, ordering, positions and check mark are not parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match Wine(Parcel), with the superclass header first.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.brand);
        dest.writeString(this.grape);
        dest.writeString(this.geography);
        dest.writeString(this.type);
        dest.writeByte(this.decant ? (byte) 1 : (byte) 0);
        dest.writeByte(this.non_vintage ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.primary_image, flags);
        dest.writeParcelable(this.back_image, flags);
        dest.writeTypedList(this.vintages);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeByte(this.dirty ? (byte) 1 : (byte) 0);
    }

    protected Wine(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.name = in.readString();
        this.brand = in.readString();
        this.grape = in.readString();
        this.geography = in.readString();
        this.type = in.readString();
        this.decant = in.readByte() != 0;
        this.non_vintage = in.readByte() != 0;
        this.primary_image = in.readParcelable(Media.class.getClassLoader());
        this.back_image = in.readParcelable(Media.class.getClassLoader());
        this.vintages = in.createTypedArrayList(Vintage.CREATOR);
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.dirty = in.readByte() != 0;
        if (this.vintages != null) {
            for (Vintage vintage : this.vintages) {
                vintage.setWine(this);
            }
        }
    }

    public static final Parcelable.Creator<Wine> CREATOR = new Parcelable.Creator<Wine>() {
        @Override
        public Wine createFromParcel(Parcel source) {
            return new Wine(source);
        }

        @Override
        public Wine[] newArray(int size) {
            return new Wine[size];
        }
    };

    //endregion

    /**
     * The group a wine row stands in and the ordering that places it there.
     */
    public static class WineGroup {

        private Collection.Version.Group group;
        private Collection.Version.Group.Ordering ordering;

        public WineGroup(Collection.Version.Group group, Collection.Version.Group.Ordering ordering) {
            this.group = group;
            this.ordering = ordering;
        }

        public Collection.Version.Group getGroup() {
            return group;
        }

        public Collection.Version.Group.Ordering getOrdering() {
            return ordering;
        }
    }
}
