/*
 * Models one user's access to an account, channel or collection, and shows it as a filterable
 * FlexibleAdapter row with avatar, name, email and a summary of access levels. A new permission
 * gets a temporary negative id and takes its scope id from the selection saved in shared
 * preferences. Admin outranks editor, which outranks viewer, when building the access text. The
 * row hides trash and edit for the signed-in user. Its ViewHolder sends trash and edit taps to the
 * adapter's supplementary listener with codes 0 and 1.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;

import java.io.Serializable;
import java.util.List;

public class Permission extends BaseRecyclerViewItem implements IFilterable {

    /**
     * The type constructor sets only one of these three scope ids; the other two stay 0.
     */
    private long account_id;
    private long channel_id;
    private long collection_id;
    private String avatar_url;
    private String email;
    private long id;
    private boolean is_admin;
    private boolean is_editor;
    private boolean is_viewer;
    private String name;
    private long user_id;
    /**
     * Not set by either value constructor, so it stays false until setSend_invite_notification is
     * called; it is still parceled.
     */
    private boolean send_invite_notification;

    // 0 = account, 1 = channel, otherwise collection
    public Permission(int type) {
        // id starts at 0, so this gives the negative of the current time in milliseconds. For
        // example, at 1,000 ms the id becomes -1000.
        generateId();
        if (type == 0) {
            // If no selection was saved, the id falls back to 0.
            this.account_id = Tools.getSharedPreferences().getLong("selectedAccountId", 0);
        } else if (type == 1) {
            this.channel_id = Tools.getSharedPreferences().getLong("selectedChannelId", 0);
        } else {
            this.collection_id = Tools.getSharedPreferences().getLong("selectedCollectionId", 0);
        }
    }

    public void generateId() {
        // This subtracts instead of assigning, so calling it again on a non-zero id moves the id
        // further below zero.
        this.id -= System.currentTimeMillis();
    }

    public Permission(long account_id, long channel_id, long collection_id, String avatar_url, String email,
                      long id, boolean is_admin, boolean is_editor, boolean is_viewer, String name, long user_id) {
        this.account_id = account_id;
        this.channel_id = channel_id;
        this.collection_id = collection_id;
        this.avatar_url = avatar_url;
        this.email = email;
        this.id = id;
        this.is_admin = is_admin;
        this.is_editor = is_editor;
        this.is_viewer = is_viewer;
        this.name = name;
        this.user_id = user_id;
    }

    /**
     * Returns only the highest level: admin gives the manage, edit and view strings joined by
     * commas, editor gives edit and view, and viewer gives view alone. With no flag set, it
     * returns the no-permissions string.
     */
    public String getPermissionsAsString() {
        String p = WineRing.getAppContext().getString(R.string.no_permissions);
        if (is_admin) {
            p = WineRing.getAppContext().getString(R.string.manage) + ", "
                    + WineRing.getAppContext().getString(R.string.edit) + ", "
                    + WineRing.getAppContext().getString(R.string.view);
        } else if (is_editor) {
            p = WineRing.getAppContext().getString(R.string.edit) + ", "
                    + WineRing.getAppContext().getString(R.string.view);
        } else if (is_viewer) {
            p = WineRing.getAppContext().getString(R.string.view);
        }
        return p;
    }

    public long getAccount_id() {
        return account_id;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public long getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(long channel_id) {
        this.channel_id = channel_id;
    }

    public long getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(long collection_id) {
        this.collection_id = collection_id;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isIs_admin() {
        return is_admin;
    }

    public void setIs_admin(boolean is_admin) {
        this.is_admin = is_admin;
    }

    public boolean isIs_editor() {
        return is_editor;
    }

    public void setIs_editor(boolean is_editor) {
        this.is_editor = is_editor;
    }

    public boolean isIs_viewer() {
        return is_viewer;
    }

    public void setIs_viewer(boolean is_viewer) {
        this.is_viewer = is_viewer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSend_invite_notification() {
        return send_invite_notification;
    }

    public void setSend_invite_notification(boolean send_invite_notification) {
        this.send_invite_notification = send_invite_notification;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    /**
     * Falls back to the email when the name is null or blank. The result is passed to
     * showAvatarImage along with the avatar URL.
     */
    public String getAvatarDisplayName() {
        if (Tools.isNullOrWhitespace(getName())) {
            return getEmail();
        }
        return getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public boolean filter(Serializable constraint) {
        String query = ((String) constraint).toLowerCase();
        String[] tokens = query.split("\\s+");

        // Each whitespace-separated token must appear in the lowercased name or the lowercased
        // email. For example, "ann gmail" matches the name "Ann" with a gmail address. A null
        // field is treated as no match for that field.
        for (String token: tokens) {
            if (getName() == null || !getName().toLowerCase().contains(token)) {
                if (getEmail() == null || !getEmail().toLowerCase().contains(token)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter,
                               ItemViewHolder holder, int position,
                               List payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Tools.showOrHideTextView(getName(), viewHolder.name);
        Tools.showOrHideTextView(getEmail(), viewHolder.email);
        Tools.showOrHideTextView(getPermissionsAsString(), viewHolder.permissions);
        // The avatar is requested as a 60 dp square, converted to pixels.
        Tools.showAvatarImage(viewHolder.avatar, getAvatar_url(), getAvatarDisplayName(), Tools.convertDpToPixel(60.0F), Tools.convertDpToPixel(60.0F));
        // Trash and edit are hidden on the row whose user_id equals the signed-in user's id.
        if (getUser_id() != Tools.getUserId()) {
            viewHolder.trash.setVisibility(View.VISIBLE);
            viewHolder.edit.setVisibility(View.VISIBLE);
        } else {
            viewHolder.trash.setVisibility(View.GONE);
            viewHolder.edit.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_permission;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state goes first, and the write order must match the Parcel constructor.
        // Note that send_invite_notification is written before user_id, which is not the order the
        // fields are declared in.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.account_id);
        dest.writeLong(this.channel_id);
        dest.writeLong(this.collection_id);
        dest.writeString(this.avatar_url);
        dest.writeString(this.email);
        dest.writeLong(this.id);
        // Each boolean is written as one byte, 1 or 0, and read back as true for any non-zero
        // byte.
        dest.writeByte(this.is_admin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_editor ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_viewer ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeByte(this.send_invite_notification ? (byte) 1 : (byte) 0);
        dest.writeLong(this.user_id);
    }

    protected Permission(Parcel in) {
        super(in);
        this.account_id = in.readLong();
        this.channel_id = in.readLong();
        this.collection_id = in.readLong();
        this.avatar_url = in.readString();
        this.email = in.readString();
        this.id = in.readLong();
        this.is_admin = in.readByte() != 0;
        this.is_editor = in.readByte() != 0;
        this.is_viewer = in.readByte() != 0;
        this.name = in.readString();
        this.send_invite_notification = in.readByte() != 0;
        this.user_id = in.readLong();
    }

    public static final Parcelable.Creator<Permission> CREATOR = new Parcelable.Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel source) {
            return new Permission(source);
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };

    static class ViewHolder extends ItemViewHolder {
        @BindView(R.id.avatar)
        public SimpleDraweeView avatar;
        @BindView(R.id.name)
        public WRTextView name;
        @BindView(R.id.email)
        public WRTextView email;
        @BindView(R.id.permissions)
        public WRTextView permissions;
        @BindView(R.id.edit)
        public ImageView edit;
        @BindView(R.id.trash)
        public ImageView trash;
        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Trash sends code 0 and edit sends code 1 to the adapter's supplementary listener,
            // along with the row's position at tap time. super must already have bound both views.
            trash.setOnClickListener(view1 -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(0, getFlexibleAdapterPosition()));
            edit.setOnClickListener(view1 -> ((BaseAdapter) adapter).getSupplementaryOnItemClickListener().onSupplementaryItemClick(1, getFlexibleAdapterPosition()));
        }
    }

}
