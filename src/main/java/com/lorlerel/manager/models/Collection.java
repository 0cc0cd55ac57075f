package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewHeader;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.sections.collections.collections.CollectionsFragment;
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
 * A wine list of a channel: settings, venue and traits, and its versions with their groups and
 * orderings. Shown as a list row, parcelable, and filterable by text and archived state.
 * Field names are the JSON names.
 */
public class Collection extends BaseRecyclerViewItem implements Parcelable, IFilterable {

    private long id;
    private long channel_id;
    private String channel_name;
    private String name;
    private String display_name;
    private String description;
    private String code;
    private String comment;
    private boolean published;
    private String start_date;
    private String end_date;
    private String created_at;
    private String updated_at;
    private ArrayList<Trait> traits;
    private Media primary_image;
    private Venue venue;
    private int order;
    private boolean auto_wili;
    private boolean saved;
    private String badge_method;
    private String currency;
    private String timezone;
    private boolean display_time;
    private boolean display_price;
    private boolean display_quantity;
    private boolean display_bin;
    private boolean display_group_headings;
    private boolean is_blind;
    /**
     * "public" is a Java keyword, so the key needs an explicit name (as in APICollection).
     */
    @SerializedName("public")
    private boolean isPublic;
    private int wine_count;
    private boolean archived;
    private boolean location_based_recs;
    private ArrayList<Version> versions;

    /**
     * Local state only: set when the wines are shown in another order than the default.
     */
    private transient boolean customSort;

    public Collection() {
    }

    /**
     * DB constructor. traits and venue are the JSON texts DBHelper stored and are parsed back
     * here; image is the stored path. Versions are attached afterwards with addVersion.
     */
    public Collection(long id, long channelId, String name, String displayName, String description, String code, boolean published, String startDate, String endDate, String comment, String createdAt, String updatedAt, String traits, String image, String venue, int order, boolean autoWili, String channelName, boolean saved, String badgeMethod, String currency, String timezone, boolean displayTime, boolean displayPrice, boolean displayQuantity, boolean displayBin, boolean blind, boolean isPublic, int wineCount, boolean displayGroupHeadings, boolean archived) {
        this.id = id;
        this.channel_id = channelId;
        this.name = name;
        this.display_name = displayName;
        this.description = description;
        this.code = code;
        this.published = published;
        this.start_date = startDate;
        this.end_date = endDate;
        this.comment = comment;
        this.created_at = createdAt;
        this.updated_at = updatedAt;
        this.traits = Tools.getGson().fromJson(traits, new TypeToken<ArrayList<Trait>>() {
        }.getType());
        // The image column holds the path only; null when the collection has none.
        if (image != null) {
            this.primary_image = new Media(image);
        }
        this.venue = Tools.getGson().fromJson(venue, Venue.class);
        this.order = order;
        this.auto_wili = autoWili;
        this.channel_name = channelName;
        this.saved = saved;
        this.badge_method = badgeMethod;
        this.currency = currency;
        this.timezone = timezone;
        this.display_time = displayTime;
        this.display_price = displayPrice;
        this.display_quantity = displayQuantity;
        this.display_bin = displayBin;
        this.is_blind = blind;
        this.isPublic = isPublic;
        this.wine_count = wineCount;
        this.display_group_headings = displayGroupHeadings;
        this.archived = archived;
    }

    //region Versions and orderings

    public void addVersion(Version version) {
        getVersions().add(version);
    }

    /**
     * The version whose groups are shown and edited. Null only when no version is loaded.
     */
    public Version getFirstVersion() {
        if (getVersions().size() > 0) {
            return getVersions().get(0);
        }
        return null;
    }

    /**
     * Removes the ordering with the same id from whichever group holds it.
     */
    public void deleteOrdering(Version.Group.Ordering ordering) {
        for (Version version : getVersions()) {
            for (Version.Group group : version.getGroups()) {
                ArrayList<Version.Group.Ordering> orderings = group.getOrderings();
                for (int i = 0; i < orderings.size(); i++) {
                    if (orderings.get(i).getId() == ordering.getId()) {
                        orderings.remove(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Replaces the ordering with the same id, in place, by the one passed in.
     */
    public void updateOrdering(Version.Group.Ordering ordering) {
        for (Version version : getVersions()) {
            for (Version.Group group : version.getGroups()) {
                ArrayList<Version.Group.Ordering> orderings = group.getOrderings();
                for (int i = 0; i < orderings.size(); i++) {
                    if (orderings.get(i).getId() == ordering.getId()) {
                        orderings.set(i, ordering);
                        return;
                    }
                }
            }
        }
    }

    //endregion

    //region Sorting and headers

    /**
     * Sorts in place, latest start date first, equal dates by name ignoring "The", and returns
     * the same list.
     */
    public static ArrayList<Collection> sortCollectionsByDate(ArrayList<Collection> collections) {
        Collections.sort(collections, new CollectionDateComparator());
        return collections;
    }

    /**
     * One calendar header per month of the start date, in the collection's time zone. The list
     * should be sorted by date first; adjacent rows of the same month share one header instance.
     */
    public static ArrayList<Collection> addHeadersToCollections(ArrayList<Collection> collections) {
        BaseRecyclerViewHeader header = new BaseRecyclerViewHeader();
        for (Collection collection : collections) {
            Date date = Tools.convertAPITimeStampToDate(collection.getStartDate());
            BaseRecyclerViewHeader newHeader = new BaseRecyclerViewHeader(R.drawable.ic_calendar_black, Tools.getMonthAndYear(date, collection.getTimezone()));
            if (!header.equals(newHeader)) {
                header = newHeader;
            }
            collection.setHeader(header);
        }
        return collections;
    }

    private static class CollectionDateComparator implements Comparator<Collection> {

        @Override
        public int compare(Collection o1, Collection o2) {
            // Null entries sort after all non-null ones.
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) {
                return 1;
            } else if (o2 == null) {
                return -1;
            }
            int byDate = o2.getStartDate().compareTo(o1.getStartDate());
            if (byDate == 0) {
                return Tools.alphaSortIgnoreThe(o1.getName(), o2.getName());
            }
            return byDate;
        }
    }

    //endregion

    //region Filter and equality

    /**
     * Takes a CollectionFilter (text plus archived flag) or a plain String. Archived collections
     * pass only when the filter asks to view them. Every whitespace-separated word of non-blank
     * text must appear, ignoring case, in the name or the venue name.
     */
    @Override
    public boolean filter(Serializable constraint) {
        String text;
        if (constraint instanceof CollectionFilter) {
            CollectionFilter collectionFilter = (CollectionFilter) constraint;
            if (isArchived() && !collectionFilter.isViewArchived()) {
                return false;
            }
            text = collectionFilter.getFilter();
        } else {
            text = (String) constraint;
        }
        // Blank text puts no condition on name or venue.
        if (Tools.isNullOrWhitespace(text)) {
            return true;
        }

        String[] words = text.toLowerCase().split("\\s+");
        for (String word : words) {
            boolean nameMatches = getName() != null && getName().toLowerCase().contains(word);
            boolean venueMatches = getVenueName() != null && getVenueName().toLowerCase().contains(word);
            if (!nameMatches && !venueMatches) {
                return false;
            }
        }
        return true;
    }

    /**
     * Identity is the server id alone, so a copy from another source equals the listed one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Collection that = (Collection) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    //endregion

    //region Getters and setters

    public long getId() {
        return id;
    }

    public long getChannelId() {
        return channel_id;
    }

    public void setChannelId(long channelId) {
        this.channel_id = channelId;
    }

    public String getChannelName() {
        return channel_name;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return display_name;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getComment() {
        return comment;
    }

    public boolean isPublished() {
        return published;
    }

    public String getStartDate() {
        return start_date;
    }

    public String getEndDate() {
        return end_date;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    /**
     * Created on first access, so callers never get null.
     */
    public ArrayList<Trait> getTraits() {
        if (traits == null) {
            traits = new ArrayList<>();
        }
        return traits;
    }

    /**
     * Path or URL of the primary image, null when there is none.
     */
    public String getImage() {
        if (primary_image != null) {
            return primary_image.getPath();
        }
        return null;
    }

    public Venue getVenue() {
        return venue;
    }

    /**
     * The venue's name, which is also what the edit screen matches venues by. Null without a
     * venue.
     */
    public String getVenueName() {
        if (venue != null) {
            return venue.getName();
        }
        return null;
    }

    public int getOrder() {
        return order;
    }

    public boolean isAutoWili() {
        return auto_wili;
    }

    public String getBadgeMethod() {
        return badge_method;
    }

    public void setBadge_method(String badge_method) {
        this.badge_method = badge_method;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTimezone() {
        return timezone;
    }

    public boolean isDisplayTime() {
        return display_time;
    }

    public boolean isDisplayPrice() {
        return display_price;
    }

    public boolean isDisplayQuantity() {
        return display_quantity;
    }

    public boolean isDisplayBin() {
        return display_bin;
    }

    public boolean isDisplayGroupHeadings() {
        return display_group_headings;
    }

    public boolean isBlind() {
        return is_blind;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public int getWineCount() {
        return wine_count;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isLocationBasedRecs() {
        return location_based_recs;
    }

    /**
     * Created on first access, so callers never get null.
     */
    public ArrayList<Version> getVersions() {
        if (versions == null) {
            versions = new ArrayList<>();
        }
        return versions;
    }

    public void setCustomSort(boolean customSort) {
        this.customSort = customSort;
    }

    //endregion

    //region Row

    @Override
    public int getLayoutRes() {
        return R.layout.row_collection;
    }

    @Override
    public BaseRecyclerViewItem.ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * Name and venue. The manager list (CollectionsFragment.MANAGER_VARIATION) also shows whether
     * the collection is archived or still a draft.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BaseRecyclerViewItem.ItemViewHolder holder, int position, List payloads) {
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.title.setText(getName());
        Tools.showOrHideTextView(getVenueName(), viewHolder.subtitle);

        String status = null;
        if (baseAdapter.getVariation() == CollectionsFragment.MANAGER_VARIATION) {
            if (isArchived()) {
                status = WineRing.getAppContext().getString(R.string.archived);
            } else if (!isPublished()) {
                status = WineRing.getAppContext().getString(R.string.draft);
            }
        }
        Tools.showOrHideTextView(status, viewHolder.status);
    }

    static class ViewHolder extends BaseRecyclerViewItem.ItemViewHolder {

        WRTextView title;
        WRTextView subtitle;
        WRTextView status;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            title = view.findViewById(R.id.collection_title);
            subtitle = view.findViewById(R.id.collection_subtitle);
            status = view.findViewById(R.id.collection_status);
        }
    }

    //endregion

    //region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Versions are not parcelled; a collection read back from a Parcel has none.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match Collection(Parcel), with the superclass header first.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeLong(this.channel_id);
        dest.writeString(this.channel_name);
        dest.writeString(this.name);
        dest.writeString(this.display_name);
        dest.writeString(this.description);
        dest.writeString(this.code);
        dest.writeString(this.comment);
        dest.writeByte(this.published ? (byte) 1 : (byte) 0);
        dest.writeString(this.start_date);
        dest.writeString(this.end_date);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeTypedList(this.traits);
        dest.writeParcelable(this.primary_image, flags);
        dest.writeParcelable(this.venue, flags);
        dest.writeInt(this.order);
        dest.writeByte(this.auto_wili ? (byte) 1 : (byte) 0);
        dest.writeByte(this.saved ? (byte) 1 : (byte) 0);
        dest.writeString(this.badge_method);
        dest.writeString(this.currency);
        dest.writeString(this.timezone);
        dest.writeByte(this.display_time ? (byte) 1 : (byte) 0);
        dest.writeByte(this.display_price ? (byte) 1 : (byte) 0);
        dest.writeByte(this.display_quantity ? (byte) 1 : (byte) 0);
        dest.writeByte(this.display_bin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.display_group_headings ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_blind ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPublic ? (byte) 1 : (byte) 0);
        dest.writeInt(this.wine_count);
        dest.writeByte(this.archived ? (byte) 1 : (byte) 0);
        dest.writeByte(this.location_based_recs ? (byte) 1 : (byte) 0);
    }

    protected Collection(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.channel_id = in.readLong();
        this.channel_name = in.readString();
        this.name = in.readString();
        this.display_name = in.readString();
        this.description = in.readString();
        this.code = in.readString();
        this.comment = in.readString();
        this.published = in.readByte() != 0;
        this.start_date = in.readString();
        this.end_date = in.readString();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.traits = in.createTypedArrayList(Trait.CREATOR);
        this.primary_image = in.readParcelable(Media.class.getClassLoader());
        this.venue = in.readParcelable(Venue.class.getClassLoader());
        this.order = in.readInt();
        this.auto_wili = in.readByte() != 0;
        this.saved = in.readByte() != 0;
        this.badge_method = in.readString();
        this.currency = in.readString();
        this.timezone = in.readString();
        this.display_time = in.readByte() != 0;
        this.display_price = in.readByte() != 0;
        this.display_quantity = in.readByte() != 0;
        this.display_bin = in.readByte() != 0;
        this.display_group_headings = in.readByte() != 0;
        this.is_blind = in.readByte() != 0;
        this.isPublic = in.readByte() != 0;
        this.wine_count = in.readInt();
        this.archived = in.readByte() != 0;
        this.location_based_recs = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Collection> CREATOR = new Parcelable.Creator<Collection>() {
        @Override
        public Collection createFromParcel(Parcel source) {
            return new Collection(source);
        }

        @Override
        public Collection[] newArray(int size) {
            return new Collection[size];
        }
    };

    //endregion

    /**
     * One version of a collection: its groups of wines, in order.
     */
    public static class Version {

        private long id;
        private ArrayList<Group> groups;

        public Version(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }

        public void addGroup(Group group) {
            getGroups().add(group);
        }

        /**
         * Created on first access, so callers never get null.
         */
        public ArrayList<Group> getGroups() {
            if (groups == null) {
                groups = new ArrayList<>();
            }
            return groups;
        }

        /**
         * The group with that id, or null.
         */
        public Group getGroupWithId(long groupId) {
            for (Group group : getGroups()) {
                if (group.getId() == groupId) {
                    return group;
                }
            }
            return null;
        }

        /**
         * A named group of a version and the orderings that place wines in it. Identity is the
         * server id alone, so a group of another copy of the collection equals the listed one.
         */
        public static class Group implements Parcelable {

            private long id;
            private String name;
            private int order;
            private int orderings_count;
            private long version_id;
            private ArrayList<Ordering> orderings;

            public Group() {
            }

            /**
             * DB constructor.
             */
            public Group(long id, String name, int orderingsCount, int order, long versionId) {
                this.id = id;
                this.name = name;
                this.orderings_count = orderingsCount;
                this.order = order;
                this.version_id = versionId;
            }

            /**
             * Sorts in place by group order.
             */
            public static void sortGroups(ArrayList<Group> groups) {
                Collections.sort(groups, new Comparator<Group>() {
                    @Override
                    public int compare(Group g1, Group g2) {
                        return Integer.compare(g1.getOrder(), g2.getOrder());
                    }
                });
            }

            public void addOrdering(Ordering ordering) {
                getOrderings().add(ordering);
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                return id == ((Group) o).id;
            }

            @Override
            public int hashCode() {
                return (int) (id ^ (id >>> 32));
            }

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getOrder() {
                return order;
            }

            /**
             * Server-side count of the group's orderings; the loaded list may hold fewer.
             */
            public int getOrderingsCount() {
                return orderings_count;
            }

            public long getVersionId() {
                return version_id;
            }

            /**
             * The loaded orderings. Created on first access, so callers never get null.
             */
            public ArrayList<Ordering> getOrderings() {
                if (orderings == null) {
                    orderings = new ArrayList<>();
                }
                return orderings;
            }

            /**
             * The order value that places a wine after every loaded ordering of this group: the
             * highest order plus one, or 0 for an empty group.
             */
            public int getOrderForNewEntry() {
                int next = 0;
                for (Ordering ordering : getOrderings()) {
                    if (ordering.getOrder() + 1 > next) {
                        next = ordering.getOrder() + 1;
                    }
                }
                return next;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Orderings are not parcelled; a group read back from a Parcel has none loaded.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(this.id);
                dest.writeString(this.name);
                dest.writeInt(this.order);
                dest.writeInt(this.orderings_count);
                dest.writeLong(this.version_id);
            }

            protected Group(Parcel in) {
                this.id = in.readLong();
                this.name = in.readString();
                this.order = in.readInt();
                this.orderings_count = in.readInt();
                this.version_id = in.readLong();
            }

            public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
                @Override
                public Group createFromParcel(Parcel source) {
                    return new Group(source);
                }

                @Override
                public Group[] newArray(int size) {
                    return new Group[size];
                }
            };

            /**
             * Places one collection tag (a vintage in the collection) at a position of a group.
             * Orderings made on the device get a negative local id and stay dirty until
             * ManagerUploadDirtyWines sends them.
             */
            public static class Ordering {

                private long id;
                private long collection_vintage_tag_id;
                private int order;
                private long group_id;
                private transient boolean dirty;
                private transient Tag tag;

                /**
                 * Empty ordering with a new local id, filled by the setters.
                 */
                public Ordering() {
                    this.id = Wine.nextLocalId();
                }

                /**
                 * Placeholder ordering of a temporary wine.
                 */
                public Ordering(long id, int order) {
                    this.id = id;
                    this.order = order;
                }

                /**
                 * New local ordering placing the tag in group groupId; dirty until uploaded.
                 */
                public Ordering(Tag tag, long groupId, int order) {
                    this.id = Wine.nextLocalId();
                    this.tag = tag;
                    this.collection_vintage_tag_id = tag.getId();
                    this.group_id = groupId;
                    this.order = order;
                    this.dirty = true;
                }

                /**
                 * DB constructor.
                 */
                public Ordering(long id, long collectionVintageTagId, int order, boolean dirty, long groupId) {
                    this.id = id;
                    this.collection_vintage_tag_id = collectionVintageTagId;
                    this.order = order;
                    this.dirty = dirty;
                    this.group_id = groupId;
                }

                /**
                 * Sorts in place by order and returns the same list.
                 */
                public static ArrayList<Ordering> sortOrders(ArrayList<Ordering> orderings) {
                    Collections.sort(orderings, new Comparator<Ordering>() {
                        @Override
                        public int compare(Ordering o1, Ordering o2) {
                            return Integer.compare(o1.getOrder(), o2.getOrder());
                        }
                    });
                    return orderings;
                }

                public long getId() {
                    return id;
                }

                public long getCollectionVintageTagId() {
                    return collection_vintage_tag_id;
                }

                public void setCollectionVintageTagId(long collectionVintageTagId) {
                    this.collection_vintage_tag_id = collectionVintageTagId;
                }

                public int getOrder() {
                    return order;
                }

                public void setOrder(int order) {
                    this.order = order;
                }

                public long getGroupId() {
                    return group_id;
                }

                public void setGroupId(long groupId) {
                    this.group_id = groupId;
                }

                public boolean isDirty() {
                    return dirty;
                }

                public void setDirty(boolean dirty) {
                    this.dirty = dirty;
                }

                public Tag getTag() {
                    return tag;
                }

                public void setTag(Tag tag) {
                    this.tag = tag;
                }
            }
        }
    }
}
