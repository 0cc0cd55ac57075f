/*
 * Channel is a list row that shows an image, a name and the distance of its nearest venue, and is
 * filtered by words typed against its name and its collections. It can be built from JSON strings
 * parsed by Gson, rebuilt from a Parcel, or refreshed from another instance. The nearest venue is
 * cached in closestVenue, which is cleared whenever the venue list changes. writeToParcel and the
 * Parcel constructor must keep the same field order. ChannelComparator orders channels by that
 * cached nearest distance and then by name.
 */
package com.lorlerel.manager.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Channel extends BaseRecyclerViewItem implements Parcelable, IFilterable
{
	private long id;
	private String name;
	private int order;
	private ArrayList<Collection> collections;
	private ArrayList<Trait> traits;
	private ArrayList<Trait> available_collection_traits;
	private ArrayList<Venue> venues;
	private String default_timezone;
	private String default_currency;
	private String default_badge_method;
	private boolean default_display_price;
	private boolean default_display_quantity;
	private boolean default_display_bin;
	private boolean has_download_pdf;
	private boolean has_download_xlsx;
	private boolean has_download_csv;
	private int max_number_of_venues;
	private long account_id;

	private boolean published;
	private ArrayList<Media> images;
	private String created_at;
	private String updated_at;
	private Media primary_image;
	/**
	 * transient keeps this cache out of Gson and Java serialization, and writeToParcel skips it
	 * too, so every copy recomputes it lazily in getClosestVenue.
	 */
	transient private Venue closestVenue;
	private Account account;

	/**
	 * Sorts the given list in place and returns that same list, not a copy.
	 */
	public static ArrayList<Channel> sortChannels(ArrayList<Channel> channels)
	{
		Collections.sort(channels, new ChannelComparator());
		return channels;
	}

	/**
	 * Order: null channels last, channels with no venue after those with one, then ascending
	 * nearest distance, with name ties broken by Tools.alphaSortIgnoreThe. Example: C at 1 mi, A
	 * and B at 3 mi, D with no venues sorts as C, then A and B by name, then D.
	 */
	public static class ChannelComparator implements Comparator<Channel>
	{
		@Override
		public int compare(Channel left, Channel right)
		{
			if ((left == null) && (right == null))
			{
				return 0;
			}
			if (left == null)
			{
				return +1;
			}
			if (right == null)
			{
				return -1;
			}
			if ((left.getClosestVenue() == null) && (right.getClosestVenue() == null))
			{
				return Tools.alphaSortIgnoreThe(left.getName(), right.getName());
			}
			if (left.getClosestVenue() == null)
			{
				return +1;
			}
			if (right.getClosestVenue() == null)
			{
				return -1;
			}

			// Distances are ints, so == is an exact comparison here.
			if (left.getClosestVenue().getDistanceInMiles() == right
					.getClosestVenue().getDistanceInMiles())
			{
				return Tools.alphaSortIgnoreThe(left.getName(), right.getName());
			}

			// Integer.compare avoids the overflow that subtracting two ints could cause.
			return Integer.compare(left.getClosestVenue().getDistanceInMiles(), right
					.getClosestVenue().getDistanceInMiles());
		}
	}

	/**
	 * Replaces the fields from another channel, but collections, account and account_id are left
	 * as they are. The lists are assigned by reference, so both channels share the same list
	 * objects afterwards.
	 */
	public void updateWith(Channel updated)
	{
		id = updated.getId();
		name = updated.getName();
		order = updated.getOrder();
		traits = updated.getTraits();
		published = updated.isPublished();
		images = updated.getImages();
		created_at = updated.getCreatedAt();
		updated_at = updated.getUpdatedAt();
		primary_image = updated.getPrimaryImage();
		// getAvailableCollectionTraits filters by the current user, so for a user outside the team
		// this stores the already reduced list.
		available_collection_traits = updated.getAvailableCollectionTraits();
		// getVenues never returns null, so venues becomes an empty list if the other channel had
		// none.
		venues = updated.getVenues();
		default_timezone = updated.getDefaultTimezone();
		default_currency = updated.getDefaultCurrency();
		default_badge_method = updated.getDefaultBadgeMethod();
		default_display_price = updated.isDefaultDisplayPrice();
		default_display_quantity = updated.isDefaultDisplayQuantity();
		default_display_bin = updated.isDefaultDisplayBin();
		has_download_csv = updated.isHasDownloadCSV();
		has_download_xlsx = updated.isHasDownloadXLSX();
		has_download_pdf = updated.isHasDownloadPDF();
		max_number_of_venues = updated.getMaxNumberOfVenues();
		// The venue list was just replaced, so the cached nearest venue is dropped.
		closestVenue = null;
	}

	/**
	 * Traits, available collection traits and venues arrive as JSON array strings that are parsed
	 * here. The primary image arrives as a path string and is passed through addImage, which also
	 * creates the images list.
	 */
	public Channel(long id, String name, int order, String primary_image, String traits, String available_collection_traits, String default_timezone, String default_currency, String default_badge_method, boolean default_display_price, boolean default_display_quantity, boolean default_display_bin, boolean has_download_csv, boolean has_download_xlsx, boolean has_download_pdf, String venues, int max_number_of_venues, long account_id)
	{
		this.id = id;
		this.name = name;
		this.order = order;
		this.traits = Tools.getGson().fromJson(traits, new TypeToken<ArrayList<Trait>>()
		{
		}.getType());
		this.available_collection_traits = Tools.getGson().fromJson(available_collection_traits, new TypeToken<ArrayList<Trait>>()
		{
		}.getType());
		this.default_timezone = default_timezone;
		this.default_currency = default_currency;
		this.default_badge_method = default_badge_method;
		this.default_display_price = default_display_price;
		this.default_display_quantity = default_display_quantity;
		this.default_display_bin = default_display_bin;
		this.has_download_pdf = has_download_pdf;
		this.has_download_xlsx = has_download_xlsx;
		this.has_download_csv = has_download_csv;
		this.venues = Tools.getGson().fromJson(venues, new TypeToken<ArrayList<Venue>>()
		{
		}.getType());
		this.max_number_of_venues = max_number_of_venues;
		this.account_id = account_id;
		addImage(primary_image);
	}

	/**
	 * Accepts a Media, a String path, a Uri or a File and turns it into a Media. That Media is
	 * appended to images and becomes the primary image. The images list is created even when image
	 * is null or of another type, and in both of those cases nothing else changes.
	 */
	public void addImage(Object image)
	{
		if (images == null)
		{
			images = new ArrayList<Media>();
		}

		if (image != null)
		{
			Media media = null;
			if (image instanceof Media)
			{
				media = (Media) image;
			}
			else if (image instanceof String)
			{
				media = new Media((String) image);
			}
			else if (image instanceof Uri)
			{
				media = new Media(image.toString());
			}
			else if (image instanceof File)
			{
				media = new Media(((File) image).getAbsolutePath());
			}
			else
			{
				return;
			}

			images.add(media);
			// The most recently added image always becomes the primary one.
			this.primary_image = media;
		}
	}

	public Account getAccount()
	{
		return account;
	}

	public void setAccount(Account account)
	{
		this.account = account;
	}

	public void setAccount_id(long account_id)
	{
		this.account_id = account_id;
	}

	/**
	 * Will find Collection in Channel and update it in place. If passed in
	 * Collection is new, it adds in correct location and reorganises collections
	 * with correct headers etc.
	 */
	public void updateCollection(Collection collection)
	{
		// getCollections creates the list when it is null, so this never works on null.
		ArrayList<Collection> collections = getCollections();
		// indexOf matches through Collection.equals.
		int location = collections.indexOf(collection);
		if (location != -1)
		{
			// The existing entry is replaced at the same index, so a collection that is already
			// present keeps its position without a re-sort.
			collections.remove(location);
			collections.add(location, collection);
		}
		else
		{
			collections.add(collection);
			// Only new collections trigger the date sort, so the appended item moves into its
			// dated place.
			Collection.sortCollectionsByDate(collections);
		}
		// Headers are rebuilt on both paths, because a replaced or added item can change the
		// grouping.
		Collection.addHeadersToCollections(collections);
	}

	public int getMaxNumberOfVenues()
	{
		return max_number_of_venues;
	}

	/**
	 * Get the available traits for collections, if user is not team lorlerel we
	 * restrict to non-lorlerel APPLICABLE attributes
	 */
	public ArrayList<Trait> getAvailableCollectionTraits()
	{
		// A team user gets the field itself, which may be null. Any other user gets a new list
		// that is never null.
		if (Tools.getUser().isTeamLorleRel())
		{
			return available_collection_traits;
		}
		else
		{
			ArrayList<Trait> reducedTraits = new ArrayList<>();
			if (available_collection_traits == null)
			{
				return reducedTraits;
			}
			for (Trait trait : available_collection_traits)
			{
				if (trait.isRestrictToLorleRel())
				{
					continue;
				}
				reducedTraits.add(trait);
			}
			return reducedTraits;
		}
	}

	public String getDefaultTimezone()
	{
		return default_timezone;
	}

	public String getDefaultCurrency()
	{
		return default_currency;
	}

	public String getDefaultBadgeMethod()
	{
		return default_badge_method;
	}

	public boolean isDefaultDisplayPrice()
	{
		return default_display_price;
	}

	public boolean isDefaultDisplayQuantity()
	{
		return default_display_quantity;
	}

	public boolean isDefaultDisplayBin()
	{
		return default_display_bin;
	}

	public void addCollection(Collection collection)
	{
		if (collections == null)
		{
			collections = new ArrayList<>();
		}

		collections.add(collection);
	}

	/**
	 * Throws NullPointerException if the argument is null, since ArrayList.addAll does not accept
	 * null.
	 */
	public void addCollections(ArrayList<Collection> collections)
	{
		if (this.collections == null)
		{
			this.collections = new ArrayList<>();
		}

		this.collections.addAll(collections);
	}

	public long getAccount_id()
	{
		return account_id;
	}

	public void addVenue(Venue venue)
	{
		getVenues().add(venue);
		// Clearing the cache forces the next getClosestVenue call to rescan the new venue list.
		closestVenue = null;
	}

	public void removeVenue(Venue venue)
	{
		// Relies on Venue.equals to find the entry to remove.
		getVenues().remove(venue);
		closestVenue = null;
	}

	public boolean isHasDownloadCSV()
	{
		return has_download_csv;
	}

	public boolean isHasDownloadPDF()
	{
		return has_download_pdf;
	}

	public boolean isHasDownloadXLSX()
	{
		return has_download_xlsx;
	}

	public long getId()
	{
		return id;
	}

	public String getImage()
	{
		if (primary_image != null)
		{
			return primary_image.getPath();
		}
		else
		{
			return null;
		}
	}

	public Media getPrimaryImage()
	{
		return primary_image;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setPublished(boolean published)
	{
		this.published = published;
	}

	public void setDefaultTimezone(String default_timezone)
	{
		this.default_timezone = default_timezone;
	}

	public void setDefaultCurrency(String default_currency)
	{
		this.default_currency = default_currency;
	}

	public void setDefaultBadgeMethod(String default_badge_method)
	{
		this.default_badge_method = default_badge_method;
	}

	public void setDefaultDisplayPrice(boolean default_display_price)
	{
		this.default_display_price = default_display_price;
	}

	public void setDefaultDisplayQuantity(boolean default_display_quantity)
	{
		this.default_display_quantity = default_display_quantity;
	}

	public void setDefaultDisplayBin(boolean default_display_bin)
	{
		this.default_display_bin = default_display_bin;
	}

	public String getName()
	{
		return name;
	}

	public ArrayList<Trait> getTraits()
	{
		return traits;
	}

	/**
	 * Lazily creating the list means venues is never null after this call, so callers can add to
	 * it directly.
	 */
	public ArrayList<Venue> getVenues()
	{
		if (venues == null)
		{
			venues = new ArrayList<>();
		}
		return venues;
	}

	public ArrayList<Collection> getCollections()
	{
		if (this.collections == null)
		{
			this.collections = new ArrayList<>();
		}
		return collections;
	}

	/**
	 * Only a non-null result is cached. With no venues this returns null and rescans on every
	 * call.
	 */
	public Venue getClosestVenue()
	{
		if (closestVenue == null)
		{
			int closestDistance = -1;
			Venue selectedVenue = null;
			for (Venue venue : getVenues())
			{
				int distance = venue.getDistanceInMiles();
				// The first venue is always taken, and later ones replace it only when strictly
				// closer, so ties keep the earlier venue. Example: distances 5, 2, 2 select the
				// second venue.
				if ((selectedVenue == null) || (distance < closestDistance))
				{
					closestDistance = distance;
					selectedVenue = venue;
				}
			}
			closestVenue = selectedVenue;
		}
		return closestVenue;
	}

	/**
	 * Returns -1 when there is no venue, and bindViewHolder uses that to hide the distance row.
	 */
	public int getDistanceInMiles()
	{
		if (getClosestVenue() != null)
		{
			return getClosestVenue().getDistanceInMiles();
		}
		return -1;
	}

	public int getOrder()
	{
		return order;
	}

	public boolean isPublished()
	{
		return published;
	}

	public ArrayList<Media> getImages()
	{
		return images;
	}

	public String getCreatedAt()
	{
		return created_at;
	}

	public String getUpdatedAt()
	{
		return updated_at;
	}

	/**
	 * Every whitespace-separated word must match, either inside the name or through some
	 * collection's filter. Example: for "wine red", "wine" may match the name while "red" matches
	 * a collection. Matching against the name ignores case because both sides are lowercased, and
	 * collections receive the lowercased word.
	 */
	@Override
	public boolean filter(Serializable constraint)
	{
		// The constraint must be a String, otherwise this cast throws ClassCastException.
		String filter = (String) constraint;
		String[] filters = filter.toLowerCase().split("\\s+");
		for (String aFilter : filters)
		{
			boolean displayResult = false;
			if ((getName() != null) && getName().toLowerCase()
					.contains(aFilter))
			{
				displayResult = true;
			}
			else if (collections != null)
			{
				for (Collection collection : collections)
				{
					if (collection.filter(aFilter))
					{
						displayResult = true;
						break;
					}
				}
			}
			if (!displayResult)
			{
				return false;
			}
		}

		return true;
	}

	public Channel()
	{
	}

	/**
	 * Equality depends on id alone, so list lookups such as indexOf and remove treat two channels
	 * with the same id as the same item.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if ((o == null) || (getClass() != o.getClass()))
		{
			return false;
		}

		Channel channel = (Channel) o;

		return (id == channel.id);

	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit id into 32 bits in the same way as Long.hashCode, which keeps it
		// consistent with equals.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public int getLayoutRes()
	{
		return R.layout.row_channel;
	}

	@Override
	public ItemViewHolder createViewHolder(View view,
										   final FlexibleAdapter adapter)
	{
		return new ViewHolder(view, adapter);
	}

	static class ViewHolder extends ItemViewHolder
	{
		@BindView(R.id.image)
		public SimpleDraweeView channelImageView;
		@BindView(R.id.displayName)
		public WRTextView displayName;
		@BindView(R.id.distance)
		public WRTextView distance;
		@BindView(R.id.distanceRL)
		public RelativeLayout distanceRL;

		public ViewHolder(View view,
						  final FlexibleAdapter adapter)
		{
			super(view, adapter);
		}
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter,
							   ItemViewHolder holder,
							   int position,
							   List payloads)
	{

		final BaseAdapter mAdapter = (BaseAdapter) adapter;

		Channel.ViewHolder mHolder = (Channel.ViewHolder) holder;

		// The image is requested at the screen width minus 20dp, with a height of 115dp.
		Tools.showImage(mHolder.channelImageView, getImage(), Tools.getScreenWidth() - Tools
						.convertDpToPixel(20),
				Tools
						.convertDpToPixel(115));

		mHolder.displayName.setText(getName());

		if (getDistanceInMiles() < 0)
		{
			mHolder.distanceRL.setVisibility(View.GONE);
		}
		else
		{
			mHolder.distanceRL.setVisibility(View.VISIBLE);
			// For example, a distance of 12 is shown as "12 mi".
			mHolder.distance
					.setText(Integer.toString(getDistanceInMiles()) + " mi");
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Parent state goes first, and each write here must line up with the reads in
		// Channel(Parcel), in the same order.
		super.writeToParcel(dest, flags);
		dest.writeLong(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.order);
		dest.writeTypedList(this.collections);
		dest.writeTypedList(this.traits);
		dest.writeByte(this.published ? (byte) 1 : (byte) 0);
		dest.writeTypedList(this.images);
		dest.writeString(this.created_at);
		dest.writeString(this.updated_at);
		dest.writeParcelable(this.primary_image, flags);
		dest.writeTypedList(this.available_collection_traits);
		dest.writeString(this.default_timezone);
		dest.writeString(this.default_currency);
		dest.writeString(this.default_badge_method);
		dest.writeByte(this.default_display_price ? (byte) 1 : (byte) 0);
		dest.writeByte(this.default_display_quantity ? (byte) 1 : (byte) 0);
		dest.writeByte(this.default_display_bin ? (byte) 1 : (byte) 0);
		dest.writeByte(this.has_download_csv ? (byte) 1 : (byte) 0);
		dest.writeByte(this.has_download_xlsx ? (byte) 1 : (byte) 0);
		dest.writeByte(this.has_download_pdf ? (byte) 1 : (byte) 0);
		dest.writeTypedList(this.venues);
		dest.writeInt(this.max_number_of_venues);
	}

	/**
	 * Reads must follow writeToParcel exactly, or every field after the first mismatch gets
	 * misread.
	 */
	protected Channel(Parcel in)
	{
		super(in);
		this.id = in.readLong();
		this.name = in.readString();
		this.order = in.readInt();
		this.collections = in.createTypedArrayList(Collection.CREATOR);
		this.traits = in.createTypedArrayList(Trait.CREATOR);
		this.published = in.readByte() != 0;
		this.images = in.createTypedArrayList(Media.CREATOR);
		this.created_at = in.readString();
		this.updated_at = in.readString();
		// Media's class loader is passed so the nested Parcelable can be rebuilt.
		this.primary_image = in.readParcelable(Media.class.getClassLoader());
		this.available_collection_traits = in
				.createTypedArrayList(Trait.CREATOR);
		this.default_timezone = in.readString();
		this.default_currency = in.readString();
		this.default_badge_method = in.readString();
		this.default_display_price = in.readByte() != 0;
		this.default_display_quantity = in.readByte() != 0;
		this.default_display_bin = in.readByte() != 0;
		this.has_download_csv = in.readByte() != 0;
		this.has_download_xlsx = in.readByte() != 0;
		this.has_download_pdf = in.readByte() != 0;
		this.venues = in.createTypedArrayList(Venue.CREATOR);
		this.max_number_of_venues = in.readInt();
	}

	/**
	 * Parcelable needs this CREATOR to rebuild a Channel, through the Parcel constructor, and to
	 * create arrays of Channel.
	 */
	public static final Creator<Channel> CREATOR = new Creator<Channel>()
	{
		@Override
		public Channel createFromParcel(Parcel source)
		{
			return new Channel(source);
		}

		@Override
		public Channel[] newArray(int size)
		{
			return new Channel[size];
		}
	};
}
