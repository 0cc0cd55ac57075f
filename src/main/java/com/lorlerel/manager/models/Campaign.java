/*
 * Models an email campaign as a FlexibleAdapter row item, together with the nested condition tree,
 * marketing-list and template types it holds. A Campaign is filled by the long constructor, which
 * decodes its lists, template and condition from JSON strings with Gson, or from a Parcel whose
 * read order must mirror writeToParcel field for field. Display code reads derived values:
 * getStatus turns the staging and send timestamps into a label, getPreviousRecIgnoreString names
 * the downweight duration, and bindViewHolder fills the row and grays out archived campaigns.
 * filter and the two comparators drive searching and sorting of campaign and marketing-list rows.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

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
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A campaign row: getLayoutRes, createViewHolder and bindViewHolder supply its layout and binding,
 * and filter decides whether it matches a search text.
 */
public class Campaign extends BaseRecyclerViewItem implements IFilterable {

    private long id;
    private long inventory_collection_id;
    private String campaign_email_gui_url;
    private String name;
    private String subject_line;
    private int price_min;
    private int price_max;
    private boolean add_all_available_customers;
    private int downweight_previous_recs_duration;
    private boolean archived;
    private boolean exclude_previous_purchases;
    /**
     * These four timestamps are kept as raw strings; only whether each is null matters to
     * getStatus.
     */
    private String staging_started_at;
    private String staging_finished_at;
    private String send_started_at;
    private String send_finished_at;
    private String from_email;
    private String from_name;
    /**
     * Compared as a plain string by CampaignDateComparator and parsed by
     * Tools.convertAPITimeStampToDate when the row is bound.
     */
    private String updated_at;

    private ArrayList<CampaignList> email_marketing_lists;
    private CampaignTemplate template;
    private Condition condition;

    /**
     * Transient, so Java serialization skips it and Gson skips it under its default settings;
     * writeToParcel does not write it either, so a parcelled copy comes back with a null
     * collection.
     */
    private transient Collection collection;

    /**
     * The last three parameters are JSON text rather than objects; each is decoded with
     * Tools.getGson(). A null string gives a null field, and malformed JSON makes Gson throw,
     * which aborts construction.
     */
    public Campaign(long id, long inventory_collection_id, String campaign_email_gui_url, String name, String subject_line, int price_min, int price_max, boolean add_all_available_customers, int downweight_previous_recs_duration, boolean archived, boolean exclude_previous_purchases, String staging_started_at, String staging_finished_at, String send_started_at, String send_finished_at, String from_email, String from_name, String updated_at, String email_marketing_lists, String template, String condition) {
        this.id = id;
        this.inventory_collection_id = inventory_collection_id;
        this.campaign_email_gui_url = campaign_email_gui_url;
        this.name = name;
        this.subject_line = subject_line;
        this.price_min = price_min;
        this.price_max = price_max;
        this.add_all_available_customers = add_all_available_customers;
        this.downweight_previous_recs_duration = downweight_previous_recs_duration;
        this.archived = archived;
        this.exclude_previous_purchases = exclude_previous_purchases;
        this.staging_started_at = staging_started_at;
        this.staging_finished_at = staging_finished_at;
        this.send_started_at = send_started_at;
        this.send_finished_at = send_finished_at;
        this.from_email = from_email;
        this.from_name = from_name;
        this.updated_at = updated_at;
        // The anonymous TypeToken subclass keeps the full generic type ArrayList<CampaignList>,
        // which a plain class literal cannot express, so Gson builds CampaignList elements instead
        // of untyped maps.
        this.email_marketing_lists = Tools.getGson().fromJson(email_marketing_lists, new TypeToken<ArrayList<CampaignList>>() {
        }.getType());
        this.template = Tools.getGson().fromJson(template, new TypeToken<CampaignTemplate>() {
        }.getType());
        this.condition = Tools.getGson().fromJson(condition, new TypeToken<Condition>() {
        }.getType());
    }

    public long getId() {
        return id;
    }

    /**
     * Checks in a fixed priority order: archived beats every timestamp, then a finished send, a
     * started send, finished staging and started staging, and a campaign with none of the four set
     * is a draft. For example archived false, send_finished_at null and send_started_at set gives
     * the sending label. Labels come from app resources, so they follow the device locale.
     */
    public String getStatus() {

        if (archived) {

            return WineRing.getAppContext().getString(R.string.archived);

        } else if (send_finished_at != null) {

            return WineRing.getAppContext().getString(R.string.campaign_sent);

        } else if (send_finished_at == null && send_started_at != null) {

            return WineRing.getAppContext().getString(R.string.sending_campaign);

        } else if (send_finished_at == null && send_started_at == null && staging_finished_at != null) {

            return WineRing.getAppContext().getString(R.string.ready_to_finish);

        } else if (send_finished_at == null && send_started_at == null && staging_finished_at == null && staging_started_at != null) {

            return WineRing.getAppContext().getString(R.string.processing_recs);

        } else if (send_finished_at == null && send_started_at == null && staging_finished_at == null && staging_started_at == null) {

            return WineRing.getAppContext().getString(R.string.draft);

        } else {

            return "";

        }
    }

    /**
     * Maps the day count to a label for exactly 0, 1, 3, 7, 14, 30, 90, 180 and 360. Any other
     * value, such as 45 or a negative number, gets the same none label as 0.
     */
    public String getPreviousRecIgnoreString() {

        if (downweight_previous_recs_duration == 0) {

            return WineRing.getAppContext().getString(R.string.none);

        } else if (downweight_previous_recs_duration == 1) {

            return WineRing.getAppContext().getString(R.string.one_day);

        } else if (downweight_previous_recs_duration == 3) {

            return WineRing.getAppContext().getString(R.string.three_days);

        } else if (downweight_previous_recs_duration == 7) {

            return WineRing.getAppContext().getString(R.string.one_week);

        } else if (downweight_previous_recs_duration == 14) {

            return WineRing.getAppContext().getString(R.string.two_weeks);

        } else if (downweight_previous_recs_duration == 30) {

            return WineRing.getAppContext().getString(R.string.one_month);

        } else if (downweight_previous_recs_duration == 90) {

            return WineRing.getAppContext().getString(R.string.three_months);

        } else if (downweight_previous_recs_duration == 180) {

            return WineRing.getAppContext().getString(R.string.six_months);

        } else if (downweight_previous_recs_duration == 360) {

            return WineRing.getAppContext().getString(R.string.one_year);

        } else {

            return WineRing.getAppContext().getString(R.string.none);

        }
    }

    /**
     * Attached at runtime only; this value is never decoded from JSON or restored from a Parcel.
     */
    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    public Collection getCollection() {
        return collection;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getInventory_collection_id() {
        return inventory_collection_id;
    }

    public void setInventory_collection_id(long inventory_collection_id) {
        this.inventory_collection_id = inventory_collection_id;
    }

    public String getCampaign_email_gui_url() {
        return campaign_email_gui_url;
    }

    public void setCampaign_email_gui_url(String campaign_email_gui_url) {
        this.campaign_email_gui_url = campaign_email_gui_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject_line() {
        return subject_line;
    }

    public void setSubject_line(String subject_line) {
        this.subject_line = subject_line;
    }

    public int getPrice_min() {
        return price_min;
    }

    public void setPrice_min(int price_min) {
        this.price_min = price_min;
    }

    /**
     * A stored 0 is read as unset and reported as 250; for example 0 gives 250 and 100 gives 100.
     * writeToParcel writes the raw field, so a 0 survives parcelling and is mapped again here.
     */
    public int getPrice_max() {
        return price_max == 0 ? 250 : price_max;
    }

    public void setPrice_max(int price_max) {
        this.price_max = price_max;
    }

    public boolean isAdd_all_available_customers() {
        return add_all_available_customers;
    }

    public void setAdd_all_available_customers(boolean add_all_available_customers) {
        this.add_all_available_customers = add_all_available_customers;
    }

    public int getDownweight_previous_recs_duration() {
        return downweight_previous_recs_duration;
    }

    public void setDownweight_previous_recs_duration(int downweight_previous_recs_duration) {
        this.downweight_previous_recs_duration = downweight_previous_recs_duration;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isExclude_previous_purchases() {
        return exclude_previous_purchases;
    }

    public void setExclude_previous_purchases(boolean exclude_previous_purchases) {
        this.exclude_previous_purchases = exclude_previous_purchases;
    }

    public String getStaging_started_at() {
        return staging_started_at;
    }

    public void setStaging_started_at(String staging_started_at) {
        this.staging_started_at = staging_started_at;
    }

    public String getStaging_finished_at() {
        return staging_finished_at;
    }

    public void setStaging_finished_at(String staging_finished_at) {
        this.staging_finished_at = staging_finished_at;
    }

    public String getSend_started_at() {
        return send_started_at;
    }

    public void setSend_started_at(String send_started_at) {
        this.send_started_at = send_started_at;
    }

    public String getSend_finished_at() {
        return send_finished_at;
    }

    public void setSend_finished_at(String send_finished_at) {
        this.send_finished_at = send_finished_at;
    }

    public String getFrom_email() {
        return from_email;
    }

    public void setFrom_email(String from_email) {
        this.from_email = from_email;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    /**
     * Replaces a null timestamp with an empty string and stores it, so callers and the date
     * comparator never get null. After this call the field is no longer null, and writeToParcel
     * then writes the empty string.
     */
    public String getUpdatedAt() {

        if (updated_at == null) {
            updated_at = "";
        }

        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public ArrayList<Campaign.CampaignList> getEmail_marketing_lists() {
        return email_marketing_lists;
    }

    public void setEmail_marketing_lists(ArrayList<Campaign.CampaignList> email_marketing_lists) {
        this.email_marketing_lists = email_marketing_lists;
    }

    public Campaign.CampaignTemplate getTemplate() {
        return template;
    }

    public void setTemplate(Campaign.CampaignTemplate template) {
        this.template = template;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * One node of a condition tree: children hang off condition_children and each child can point
     * back through parent_condition. Operand and category are nested parcelables written inside
     * the node.
     */
    public static class Condition implements Parcelable {

        private long id;
        private String type;
        private Operand operand;
        private String argument;
        /**
         * Back link to the enclosing node. Only setParent_condition and the Parcel constructor
         * assign it; addConditionChildren leaves it as it is.
         */
        private Condition parent_condition;
        private ArrayList<Condition> condition_children;
        private ConditionCategory condition_category;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setOperand(Operand operand) {
            this.operand = operand;
        }

        public Operand getOperand() {
            return operand;
        }

        public String getArgument() {
            return argument;
        }

        public void setArgument(String argument) {
            this.argument = argument;
        }

        public Condition getParent_condition() {
            return parent_condition;
        }

        public void setParent_condition(Condition parent_condition) {
            this.parent_condition = parent_condition;
        }

        /**
         * Creates and stores an empty list on first use, so callers never see null. The returned
         * list is the node's own field, so adding to it changes the tree.
         */
        public ArrayList<Condition> getCondition_children() {

            if (condition_children == null) {
                condition_children = new ArrayList<>();
            }

            return condition_children;
        }

        public void setCondition_children(ArrayList<Condition> condition_children) {
            this.condition_children = condition_children;
        }

        /**
         * Appends without checking for duplicates and without setting the child's
         * parent_condition.
         */
        public void addConditionChildren(Condition condition) {

            if (condition_children == null) {
                condition_children = new ArrayList<>();
            }

            condition_children.add(condition);
        }

        public ConditionCategory getCondition_category() {
            return condition_category;
        }

        public void setCondition_category(ConditionCategory condition_category) {
            this.condition_category = condition_category;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here must match the read order in the Parcel constructor exactly. The
         * parent is left out because writing it as well would recurse back up from each child
         * without end.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.type);
            dest.writeParcelable(this.operand, flags);
            dest.writeString(this.argument);
            // Each child is written through its own writeToParcel, so the whole subtree is written
            // recursively. A null list is written as a marker and comes back as null, which is why
            // the reader checks for null.
            dest.writeTypedList(this.condition_children);
            dest.writeParcelable(this.condition_category, flags);
        }

        public Condition() {
        }

        /**
         * Reads in the same order writeToParcel writes: id, type, operand, argument, children,
         * category. The parent is not parcelled; each child's parent is set to the node holding it.
         */
        protected Condition(Parcel in) {
            this.id = in.readLong();
            this.type = in.readString();
            this.operand = in.readParcelable(Operand.class.getClassLoader());
            this.argument = in.readString();
            this.condition_children = in.createTypedArrayList(Condition.CREATOR);
            if (this.condition_children != null) {
                for (Condition child : this.condition_children) {
                    // A typed list can hold null entries, and they come back as null, so they are
                    // skipped when linking parents.
                    if (child != null) {
                        child.parent_condition = this;
                    }
                }
            }
            this.condition_category = in.readParcelable(ConditionCategory.class.getClassLoader());
        }

        /**
         * Android locates this field by the name CREATOR when a Condition is read with
         * readParcelable or createTypedArrayList.
         */
        public static final Parcelable.Creator<Condition> CREATOR = new Parcelable.Creator<Condition>() {
            @Override
            public Condition createFromParcel(Parcel source) {
                return new Condition(source);
            }

            @Override
            public Condition[] newArray(int size) {
                return new Condition[size];
            }
        };

        /**
         * Flat parcelable value of id, operand text and slug; its write and read orders match.
         */
        public static class Operand implements Parcelable
        {

            private long id;
            private String operand;
            private String slug;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getOperand() {
                return operand;
            }

            public void setOperand(String operand) {
                this.operand = operand;
            }

            public String getSlug() {
                return slug;
            }

            public void setSlug(String slug) {
                this.slug = slug;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(this.id);
                dest.writeString(this.operand);
                dest.writeString(this.slug);
            }

            public Operand() {
            }

            protected Operand(Parcel in) {
                this.id = in.readLong();
                this.operand = in.readString();
                this.slug = in.readString();
            }

            public static final Parcelable.Creator<Operand> CREATOR = new Parcelable.Creator<Operand>() {
                @Override
                public Operand createFromParcel(Parcel source) {
                    return new Operand(source);
                }

                @Override
                public Operand[] newArray(int size) {
                    return new Operand[size];
                }
            };
        }

        /**
         * A category lists the operands it offers and can nest further categories, so it forms a
         * tree that is written recursively.
         */
        public static class ConditionCategory implements Parcelable {

            private long id;
            private String name;
            private String description;
            private String slug;
            private ArrayList<Operand> available_operands;
            private ArrayList<ConditionCategory> available_sub_condition_categories;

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

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getSlug() {
                return slug;
            }

            public void setSlug(String slug) {
                this.slug = slug;
            }

            public ArrayList<Operand> getAvailable_operands() {
                return available_operands;
            }

            public void setAvailable_operands(ArrayList<Operand> available_operands) {
                this.available_operands = available_operands;
            }

            public ArrayList<ConditionCategory> getAvailable_sub_condition_categories() {
                return available_sub_condition_categories;
            }

            public void setAvailable_sub_condition_categories(ArrayList<ConditionCategory> available_sub_condition_categories) {
                this.available_sub_condition_categories = available_sub_condition_categories;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Both typed lists write each element through its own writeToParcel, so nested
             * sub-categories are written all the way down. The order must match the Parcel
             * constructor below.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(this.id);
                dest.writeString(this.name);
                dest.writeString(this.description);
                dest.writeString(this.slug);
                dest.writeTypedList(this.available_operands);
                dest.writeTypedList(this.available_sub_condition_categories);
            }

            public ConditionCategory() {
            }

            protected ConditionCategory(Parcel in) {
                this.id = in.readLong();
                this.name = in.readString();
                this.description = in.readString();
                this.slug = in.readString();
                this.available_operands = in.createTypedArrayList(Operand.CREATOR);
                this.available_sub_condition_categories = in.createTypedArrayList(ConditionCategory.CREATOR);
            }

            public static final Creator<ConditionCategory> CREATOR = new Creator<ConditionCategory>() {
                @Override
                public ConditionCategory createFromParcel(Parcel source) {
                    return new ConditionCategory(source);
                }

                @Override
                public ConditionCategory[] newArray(int size) {
                    return new ConditionCategory[size];
                }
            };
        }
    }

    /**
     * A selectable marketing-list row. Its identity is the id alone, and the selection flag is
     * pure view state.
     */
    public static class CampaignList extends BaseRecyclerViewItem implements IFilterable {

        private long id;
        private String email_marketing_list_name;
        private boolean archived;

        /**
         * Transient and not parcelled, so deserialized or parcelled copies always start
         * unselected.
         */
        private transient boolean isSelected;

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        /**
         * Only id is compared: two lists with the same id but different names are equal. The
         * getClass test means a subclass instance is never equal to a plain CampaignList.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CampaignList that = (CampaignList) o;

            return id == that.id;
        }

        /**
         * Folds the high 32 bits of id into the low 32, the same as Long.hashCode, so it agrees
         * with equals. For example id 0x100000001 gives 1 XOR 1 = 0.
         */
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

        public String getEmail_marketing_list_name() {
            return email_marketing_list_name;
        }

        public void setEmail_marketing_list_name(String email_marketing_list_name) {
            this.email_marketing_list_name = email_marketing_list_name;
        }

        public boolean isArchived() {
            return archived;
        }

        public void setArchived(boolean archived) {
            this.archived = archived;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The boolean is stored as one byte, and the constructor reads any nonzero byte back as
         * true.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.email_marketing_list_name);
            dest.writeByte(this.archived ? (byte) 1 : (byte) 0);
        }

        public CampaignList() {
        }

        protected CampaignList(Parcel in) {
            this.id = in.readLong();
            this.email_marketing_list_name = in.readString();
            this.archived = in.readByte() != 0;
        }

        public static final Parcelable.Creator<CampaignList> CREATOR = new Parcelable.Creator<CampaignList>() {
            @Override
            public CampaignList createFromParcel(Parcel source) {
                return new CampaignList(source);
            }

            @Override
            public CampaignList[] newArray(int size) {
                return new CampaignList[size];
            }
        };

        @Override
        public int getLayoutRes() {
            return R.layout.row_campaign_list;
        }

        @Override
        public ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new ViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter adapter, ItemViewHolder holder, int position, List payloads) {

            BaseAdapter collectionsAdapter = (BaseAdapter) adapter;
            ViewHolder item = (ViewHolder) holder;
            item.name.setText(getEmail_marketing_list_name());
            // INVISIBLE hides the checkmark but keeps its space, so the name does not shift when
            // the selection changes.
            item.checkmark.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Sort the lists by name
         */
        public static ArrayList<CampaignList> sortCampaignLists(ArrayList<CampaignList> campaigns) {

            // Sorts the given list in place with CampaignListComparator and returns the same
            // object, not a copy.
            Collections.sort(campaigns, new CampaignListComparator());

            return campaigns;
        }

        /**
         * The constraint must be a String, or the cast throws. It is lowercased and split on runs
         * of whitespace, and every word must appear in the lowercased name. For example "club red"
         * matches "Red Wine Club", while "club blue" does not.
         */
        @Override
        public boolean filter(Serializable constraint) {

            final String[] words = ((String) constraint).toLowerCase().split("\\s+");

            for (String word : words) {

                // A null name fails every word, so a list without a name never matches a search
                // that contains a word.
                if (!(getEmail_marketing_list_name() != null && getEmail_marketing_list_name().toLowerCase().contains(word))) {
                    return false;
                }

            }
            return true;
        }

        /**
         * Its public fields are filled and cleared by
         * Campaign$CampaignList$ViewHolder_ViewBinding.
         */
        static class ViewHolder extends ItemViewHolder {

            @BindView(R.id.name)
            public WRTextView name;

            @BindView(R.id.checkmark)
            public ImageView checkmark;

            public ViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter);
            }
        }

        /**
         * Nulls are ordered after all non-null lists. Names are compared with
         * Tools.alphaSortIgnoreThe.
         */
        public static class CampaignListComparator implements Comparator<CampaignList> {

            @Override
            public int compare(CampaignList o1, CampaignList o2) {

                if (o1 == null && o2 == null) {

                    return 0;

                } else if (o1 == null) {

                    return 1;

                } else if (o2 == null) {

                    return -1;

                }

                return Tools.alphaSortIgnoreThe(o1.getEmail_marketing_list_name(), o2.getEmail_marketing_list_name());
            }
        }
    }

    /**
     * Parcelable id and name pair; it is written inside Campaign with writeParcelable.
     */
    public static class CampaignTemplate implements Parcelable {

        private long id;
        private String name;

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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.name);
        }

        public CampaignTemplate() {
        }

        protected CampaignTemplate(Parcel in) {
            this.id = in.readLong();
            this.name = in.readString();
        }

        public static final Parcelable.Creator<CampaignTemplate> CREATOR = new Parcelable.Creator<CampaignTemplate>() {
            @Override
            public CampaignTemplate createFromParcel(Parcel source) {
                return new CampaignTemplate(source);
            }

            @Override
            public CampaignTemplate[] newArray(int size) {
                return new CampaignTemplate[size];
            }
        };
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_campaign;
    }

    @Override
    public ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * The holder must be this class's ViewHolder and the adapter a BaseAdapter, or the casts
     * throw. Both branches below set the trash visibility and all three text colors, because
     * recycled holders keep whatever the previous row set.
     */
    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, ItemViewHolder holder, int position, List payloads) {

        BaseAdapter campaignsAdapter = (BaseAdapter) adapter;
        ViewHolder item = (ViewHolder) holder;
        item.name.setText(name);
        // getUpdatedAt never returns null, so the parser receives an empty string when the
        // timestamp is missing. The result is formatted in the device's default time zone.
        Date date = Tools.convertAPITimeStampToDate(getUpdatedAt());
        item.date.setText(Tools.getMonthYearTime(date, TimeZone.getDefault().getID()));
        item.status.setText(getStatus());

        // GONE removes the trash icon and its space for archived rows, and their texts switch to
        // the disabled color.
        if (isArchived()) {
            item.trash.setVisibility(View.GONE);
            item.name.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.disabled));
            item.date.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.disabled));
            item.status.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.disabled));
        } else {
            item.trash.setVisibility(View.VISIBLE);
            item.name.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
            item.date.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
            item.status.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
        }
    }

    /**
     * Sort the campaigns of a list by date (descending)
     */
    public static ArrayList<Campaign> sortCampaignsByDate(ArrayList<Campaign> campaigns) {

        // Sorts the caller's list in place and hands the same list back.
        Collections.sort(campaigns, new CampaignDateComparator());

        return campaigns;
    }

    /**
     * Its fields are bound by Campaign$ViewHolder_ViewBinding.
     */
    static class ViewHolder extends ItemViewHolder {

        @BindView(R.id.name)
        public WRTextView name;

        @BindView(R.id.date)
        public WRTextView date;

        @BindView(R.id.status)
        public WRTextView status;

        @BindView(R.id.trash)
        public ImageView trash;

        public ViewHolder(View view, FlexibleAdapter adapter) {

            super(view, adapter);

            // This line needs trash already bound when the super constructor returns; otherwise it
            // throws NullPointerException. The position is looked up at click time and sent with
            // code 0 to the adapter's supplementary listener, and the adapter must be a
            // BaseAdapter.
            trash.setOnClickListener((v) -> {

                ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(0, getFlexibleAdapterPosition());
            });
        }
    }

    /**
     * Sort the campaigns by date (descending)
     */
    public static class CampaignDateComparator implements Comparator<Campaign> {

        /**
         * Nulls sort last. Otherwise it compares updated_at strings in reverse, so the
         * lexicographically larger string comes first. Equal timestamps fall back to ascending
         * names via Tools.alphaSortIgnoreThe.
         */
        @Override
        public int compare(Campaign o1, Campaign o2) {

            if (o1 == null && o2 == null) {

                return 0;

            } else if (o1 == null) {

                return 1;

            } else if (o2 == null) {

                return -1;
            }

            // getUpdatedAt turns a null timestamp into an empty string. An empty string sorts
            // after any non-empty one in this reversed order, so campaigns without a timestamp go
            // last.
            if (o2.getUpdatedAt().compareTo(o1.getUpdatedAt()) == 0) {

                return Tools.alphaSortIgnoreThe(o1.getName(), o2.getName());

            } else {

                return o2.getUpdatedAt().compareTo(o1.getUpdatedAt());

            }
        }
    }

    /**
     * Same matching as CampaignList.filter, applied to the campaign name: the constraint must be a
     * String, and every whitespace-separated word must appear in the lowercased name.
     */
    @Override
    public boolean filter(Serializable constraint) {

        final String[] words = ((String) constraint).toLowerCase().split("\\s+");

        for (String word : words) {

            if (!(getName() != null && getName().toLowerCase().contains(word))) {
                return false;
            }

        }
        return true;
    }

    /*
    Parcelable implementation
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base-class state is written first, and the Parcel constructor reads it first through
        // super(in). Every field after it must be read back in exactly this order and with the
        // same types, or the fields that follow get the wrong values.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeLong(this.inventory_collection_id);
        dest.writeString(this.campaign_email_gui_url);
        dest.writeString(this.name);
        dest.writeString(this.subject_line);
        dest.writeInt(this.price_min);
        dest.writeInt(this.price_max);
        dest.writeByte(this.add_all_available_customers ? (byte) 1 : (byte) 0);
        dest.writeInt(this.downweight_previous_recs_duration);
        dest.writeByte(this.archived ? (byte) 1 : (byte) 0);
        dest.writeByte(this.exclude_previous_purchases ? (byte) 1 : (byte) 0);
        dest.writeString(this.staging_started_at);
        dest.writeString(this.staging_finished_at);
        dest.writeString(this.send_started_at);
        dest.writeString(this.send_finished_at);
        dest.writeString(this.from_email);
        dest.writeString(this.from_name);
        dest.writeString(this.updated_at);
        // writeList writes each element by its runtime type. Reading the lists back therefore
        // needs CampaignList's class loader, which the constructor passes at readList.
        dest.writeList(this.email_marketing_lists);
        dest.writeParcelable(this.template, flags);
        dest.writeParcelable(this.condition, flags);
    }

    public Campaign() {
    }

    /**
     * Mirrors writeToParcel one field at a time. The transient collection is not restored and
     * stays null.
     */
    protected Campaign(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.inventory_collection_id = in.readLong();
        this.campaign_email_gui_url = in.readString();
        this.name = in.readString();
        this.subject_line = in.readString();
        this.price_min = in.readInt();
        this.price_max = in.readInt();
        this.add_all_available_customers = in.readByte() != 0;
        this.downweight_previous_recs_duration = in.readInt();
        this.archived = in.readByte() != 0;
        this.exclude_previous_purchases = in.readByte() != 0;
        this.staging_started_at = in.readString();
        this.staging_finished_at = in.readString();
        this.send_started_at = in.readString();
        this.send_finished_at = in.readString();
        this.from_email = in.readString();
        this.from_name = in.readString();
        this.updated_at = in.readString();
        // readList appends into an existing list, so the list must be created first. A list
        // written as null therefore comes back empty rather than null.
        this.email_marketing_lists = new ArrayList<>();
        in.readList(this.email_marketing_lists, Campaign.CampaignList.class.getClassLoader());
        this.template = in.readParcelable(Campaign.CampaignTemplate.class.getClassLoader());
        // The Condition Parcel constructor relinks each child to its parent while the tree is
        // read.
        this.condition = in.readParcelable(Condition.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild a Campaign from a Parcel and to create typed arrays of
     * Campaign.
     */
    public static final Parcelable.Creator<Campaign> CREATOR = new Parcelable.Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel source) {
            return new Campaign(source);
        }

        @Override
        public Campaign[] newArray(int size) {
            return new Campaign[size];
        }
    };
}
