/*
 * Keeps a local SQLite copy of channels, collections with their versions, groups, orderings, tags,
 * vintages and wines, plus imports, customers, styles, accounts, permissions, campaigns and
 * parties. One shared instance is set up by initializeInstance with the nested open helper, and it
 * counts openDatabase and closeDatabase calls so a single writable handle serves every query until
 * the last close. Most update methods insert a model and, when its unique id already exists,
 * update that row instead; several first recurse into child objects. The get methods run joins and
 * rebuild linked model graphs row by row through the FromCursor readers, which find columns by
 * name.
 */
package com.lorlerel.manager.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorlerel.manager.BuildConfig;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.models.Account;
import com.lorlerel.manager.models.Campaign;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.CustomerParameter;
import com.lorlerel.manager.models.CustomerTag;
import com.lorlerel.manager.models.Import;
import com.lorlerel.manager.models.ImportRow;
import com.lorlerel.manager.models.Party;
import com.lorlerel.manager.models.Permission;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.models.Style;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Vintage;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.imports.importrows.ImportRowType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One process-wide object, created by initializeInstance and fetched with getInstance.
 * openDatabase, closeDatabase, makeSureWeUpgradeDB and deleteDatabase are synchronized on it. The
 * other query and write methods are not synchronized and simply use whatever handle getOurDatabase
 * returns, so callers must have opened the database first.
 */
public class DBHelper {
    /**
     * Writable handle shared by every query and write method through getOurDatabase. It is null
     * before the first openDatabase and after makeSureWeUpgradeDB clears it. Once the open count
     * has fallen back to zero, it still refers to the closed database.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase. The handle is fetched when
     * this goes from 0 to 1 and is closed when it returns to exactly 0, so every open must be
     * paired with one close.
     */
    private int mOpenCounter;

    /**
     * Helper handed to initializeInstance; it is static because openDatabase reaches it from the
     * single instance. Only the helper passed on the first initializeInstance call is kept.
     */
    private static SQLiteOpenHelper mDatabaseHelper;
    /**
     * The single instance returned by getInstance; it stays null until initializeInstance has run.
     */
    private static DBHelper instance;

    /**
     * File name the nested open helper passes to the platform; a different name would open a
     * separate, empty database file.
     */
    public static final String DATABASE_NAME = "WineRingDB";

    /**
     * Table names are concatenated straight into every SQL string below, so each must stay a plain
     * identifier with no spaces or quotes.
     */
    public static final String TABLE_COLLECTIONS = "Collections";
    public static final String TABLE_VINTAGES = "Vintages";
    public static final String TABLE_WINES = "Wines";
    public static final String TABLE_TAGS = "Tags";
    public static final String TABLE_CHANNELS = "Channels";
    public static final String TABLE_VERSIONS = "Versions";
    public static final String TABLE_GROUPS = "Groups";
    public static final String TABLE_ORDERINGS = "Orderings";
    public static final String TABLE_IMPORTS = "Imports";
    public static final String TABLE_IMPORTROWS = "ImportRows";
    public static final String TABLE_CUSTOMERS = "Customers";
    public static final String TABLE_STYLES = "Styles";
    public static final String TABLE_PREFERENCESTYLES = "PreferenceStyles";
    public static final String TABLE_ACCOUNTS = "Accounts";
    public static final String TABLE_PERMISSIONS = "Permissions";
    public static final String TABLE_CUSTOMERTAGS = "CustomerTags";
    public static final String TABLE_CUSTOMERPARAMETERS = "CustomerParameters";
    public static final String TABLE_CAMPAIGNS = "Campaigns";
    public static final String TABLE_PARTIES = "Parties";

    /**
     * Column names carry their table's entity as a prefix. The joined queries read results with
     * SELECT * and getColumnIndex by bare name, so two tables joined in one query must not share a
     * column name, or the lookup could read the wrong column.
     */
    public static final String KEY_WINELOCALID = "WineLocalId";
    public static final String KEY_WINEID = "WineId";
    public static final String KEY_WINENAME = "WineName";
    public static final String KEY_WINEUA = "WineUA";
    public static final String KEY_WINEGRAPE = "WineGrape";
    public static final String KEY_WINETYPE = "WineType";
    public static final String KEY_WINEREGION = "WineRegion";
    public static final String KEY_WINENV = "WineNV";
    public static final String KEY_WINEBRAND = "WineBrand";
    public static final String KEY_WINEDECANT = "WineDecant";
    public static final String KEY_WINECA = "WineCA";
    public static final String KEY_WINEIMAGE = "WineImage";
    public static final String KEY_WINEBACKIMAGE = "WineBackImage";
    /**
     * Stored from Wine.isDirty as 1 or 0, and read back as true only when the stored integer is 1.
     */
    public static final String KEY_WINEDIRTY = "WineDirty";

    /**
     * Vintage columns. KEY_VINTAGEID is the unique id the upserts match on, while
     * KEY_VINTAGELOCALID is only the autoincrement row key.
     */
    public static final String KEY_VINTAGELOCALID = "VintageLocalId";
    public static final String KEY_VINTAGEID = "VintageId";
    public static final String KEY_VINTAGEUA = "VintageUA";
    public static final String KEY_VINTAGECA = "VintageCA";
    public static final String KEY_VINTAGEYEAR = "VintageYear";
    public static final String KEY_VINTAGERECOMMENDABLE = "VintageRecommendable";
    public static final String KEY_VINTAGEFRESH = "VintageFresh";
    public static final String KEY_VINTAGEPRICE = "VintagePrice";
    /**
     * Links a vintage to its wine. It is filled from the wineId argument of updateVintageTable,
     * not from the Vintage object. The tag, purchase, dirty-ordering and collection joins follow
     * it to KEY_WINEID.
     */
    public static final String KEY_VINTAGEWINEID = "VintageWineId";
    public static final String KEY_VINTAGEIMAGE = "VintageImage";
    public static final String KEY_VINTAGEDOLLARSIGNS = "VintageDollarSigns";

    /**
     * Tag columns. Three link columns tie a tag to other tables: KEY_TAGVINTAGEID to a vintage,
     * KEY_TAGORDERINGID to an ordering and KEY_TAGCUSTOMERID to a customer.
     */
    public static final String KEY_TAGLOCALID = "TagLocalId";
    public static final String KEY_TAGID = "TagId";
    public static final String KEY_TAGCA = "TagCA";
    public static final String KEY_TAGCOMMENT = "TagComment";
    public static final String KEY_TAGUA = "TagUA";
    public static final String KEY_TAGLOCATION = "TagLocation";
    public static final String KEY_TAGCOLLECTIONID = "TagCollectionId";
    /**
     * Written only when updateTagTable gets a non-null ordering. When it is omitted, an insert
     * leaves it NULL and an update keeps the value already stored. getCollection and
     * getDirtyWinesWithOrderings join orderings to tags through it.
     */
    public static final String KEY_TAGORDERINGID = "TagOrderingId";
    public static final String KEY_TAGTYPE = "TagType";
    public static final String KEY_TAGVINTAGEID = "TagVintageId";
    public static final String KEY_TAGUSERID = "TagUserId";
    public static final String KEY_TAGVALUE = "TagValue";
    /**
     * Taken from the customerId argument, not from the Tag. The one-argument updateTagTable and
     * updateOrderingTable both pass 0, and getCustomer and getPurchaseHistoryWines select tags by
     * this column.
     */
    public static final String KEY_TAGCUSTOMERID = "TagCustomerId";
    public static final String KEY_TAGWINEID = "TagWineId";
    public static final String KEY_TAGSHARING = "TagSharing";
    public static final String KEY_TAGDIRTY = "TagDirty";
    public static final String KEY_TAGBADGE = "TagBadge";
    public static final String KEY_TAGPARAMS = "TagParams";
    public static final String KEY_TAGGEDINCID = "TaggedInCID";
    public static final String KEY_TAGGEDINCVID = "TaggedInCVID";

    /**
     * Collection columns. Their boolean flags are stored as 1 or 0 and read back as true only for
     * 1.
     */
    public static final String KEY_COLLECTIONLOCALID = "CollectionLocalId";
    /**
     * Unique id that the collection upsert, deleteCollection and getCollection match on.
     * getChannel tests it against 0 to tell whether an outer-joined row carries a collection.
     */
    public static final String KEY_COLLECTIONID = "ColletionId";
    /**
     * Links a collection to its channel. getChannel and getChannelCollections select on it, and
     * clearChannelCollections sets it to 0 so collections drop out of both without their rows
     * being deleted.
     */
    public static final String KEY_COLLECTIONCID = "CollectionChannelId";
    public static final String KEY_COLLECTIONCHANNELNAME = "CollectionChannelName";
    public static final String KEY_COLLECTIONNAME = "CollectionName";
    public static final String KEY_COLLECTIONDN = "CollectionDisplayName";
    public static final String KEY_COLLECTIONDESC = "CollectionDescription";
    public static final String KEY_COLLECTIONPUBLISHED = "CollectionPublished";
    public static final String KEY_COLLECTIONSD = "CollectionSD";
    public static final String KEY_COLLECTIONED = "CollectionED";
    public static final String KEY_COLLECTIONCOMMENT = "CollectionComment";
    public static final String KEY_COLLECTIONCA = "CollectionCA";
    public static final String KEY_COLLECTIONUA = "CollectionUA";
    public static final String KEY_COLLECTIONTRAITS = "CollectionTraits";
    public static final String KEY_COLLECTIONIMAGE = "CollectionImage";
    public static final String KEY_COLLECTIONVENUE = "CollectionVenue";
    public static final String KEY_COLLECTIONCODE = "CollectionCodeActivity";
    public static final String KEY_COLLECTIONORDER = "CollectionOrder";
    public static final String KEY_COLLECTIONAUTOWILI = "CollectionAutoWili";
    public static final String KEY_COLLECTIONSAVED = "CollectionSaved";
    public static final String KEY_COLLECTIONBLIND = "CollectionBlind";
    public static final String KEY_COLLECTIONCURRENCY = "CollectionCurrency";
    public static final String KEY_COLLECTIONBADGE = "CollectionBadge";
    public static final String KEY_COLLECTIONTIMEZONE = "CollectionTimeZone";
    public static final String KEY_COLLECTIONDT = "CollectionDT";
    public static final String KEY_COLLECTIONDP = "CollectionDP";
    public static final String KEY_COLLECTIONDQ = "CollectionDQ";
    public static final String KEY_COLLECTIONDB = "CollectionDB";
    public static final String KEY_COLLECTIONDG = "CollectionDG";
    public static final String KEY_COLLECTIONPUBLIC = "CollectionPublic";
    public static final String KEY_COLLECTIONWC = "CollectionWC";
    public static final String KEY_COLLECTIONARCHIVED = "CollectionArchived";

    /**
     * Channel columns. updateChannelTable writes traits, available traits and venues as Gson JSON
     * text, and getChannelFromCursor passes that text back to the Channel constructor as strings.
     */
    public static final String KEY_CHANNELLOCALID = "ChannelLocalId";
    public static final String KEY_CHANNELID = "ChannelId";
    public static final String KEY_CHANNELNAME = "ChannelName";
    public static final String KEY_CHANNELIMAGE = "ChannelImage";
    public static final String KEY_CHANNELVENUES = "ChannelVenues";
    public static final String KEY_CHANNELMAXVENUES = "ChannelMaxVenues";
    public static final String KEY_CHANNELTRAITS = "ChannelTraits";
    public static final String KEY_CHANNELAVTRAITS = "ChannelAvTraits";
    public static final String KEY_CHANNELORDER = "ChannelOrder";
    public static final String KEY_CHANNELDBM = "ChannelDBM";
    public static final String KEY_CHANNELDC = "ChannelDC";
    public static final String KEY_CHANNELDB = "ChannelDB";
    public static final String KEY_CHANNELDT = "ChannelDT";
    public static final String KEY_CHANNELDP = "ChannelDP";
    public static final String KEY_CHANNELDQ = "ChannelDQ";
    public static final String KEY_CHANNELCSV = "ChannelCSV";
    public static final String KEY_CHANNELPDF = "ChannelPDF";
    public static final String KEY_CHANNELXLSX = "ChannelXLSX";
    /**
     * Links a channel to an account; getChannels left-joins Accounts on it.
     */
    public static final String KEY_CHANNELAID = "ChannelAID";

    /**
     * Version rows hold only their id and the owning collection's id in KEY_VERSIONCID; groups
     * point back to them through KEY_GROUPVID.
     */
    public static final String KEY_VERSIONLOCALID = "VersionLocalId";
    public static final String KEY_VERSIONID = "VersionId";
    public static final String KEY_VERSIONCID = "VersionCollectionId";

    /**
     * Group columns. KEY_GROUPVID ties a group to a version; getCollection uses it in its join,
     * and deleteCollection uses it to remove a version's groups.
     */
    public static final String KEY_GROUPLOCALID = "GroupLocalId";
    public static final String KEY_GROUPID = "GroupId";
    public static final String KEY_GROUPNAME = "GroupName";
    public static final String KEY_GROUPVID = "GroupVersionId";
    public static final String KEY_GROUPOC = "GroupOrderingsCount";
    public static final String KEY_GROUPORDER = "GroupOrder";

    /**
     * Ordering columns. KEY_ORDERINGGID ties an ordering to its group. KEY_ORDERINGCVTID is stored
     * and read back but takes part in no join here.
     */
    public static final String KEY_ORDERINGLOCALID = "OrderingLocalId";
    public static final String KEY_ORDERINGID = "OrderingId";
    public static final String KEY_ORDERINGCVTID = "OrderingCollectionVintageTagId";
    public static final String KEY_ORDERINGGID = "OrderingGroupId";
    /**
     * Dirty flag stored as 1 or 0. clearGroupOrderings deletes only rows holding 0, and
     * getDirtyWinesWithOrderings selects only rows holding 1.
     */
    public static final String KEY_ORDERINGDIRTY = "OrderingDirty";
    public static final String KEY_ORDERINGORDER = "OrderingOrder";

    /**
     * Import columns. getImports filters on KEY_IMPORTCHID or KEY_IMPORTCOID, together with
     * KEY_IMPORTHM and KEY_IMPORTST.
     */
    public static final String KEY_IMPORTLOCALID = "ImportLocalId";
    public static final String KEY_IMPORTID = "ImportId";
    public static final String KEY_IMPORTARD = "ImportAllRowsDigitalized";
    public static final String KEY_IMPORTCA = "ImportCA";
    public static final String KEY_IMPORTCHID = "ImportChannelId";
    public static final String KEY_IMPORTCOID = "ImportCollectionId";
    public static final String KEY_IMPORTCHN = "ImportChannelName";
    public static final String KEY_IMPORTCON = "ImportCollectionName";
    public static final String KEY_IMPORTHD = "ImportHeadersDigitalized";
    public static final String KEY_IMPORTARMA = "ImportAllRowsMatchAttempted";
    public static final String KEY_IMPORTHM = "ImportHeadersMapped";
    public static final String KEY_IMPORTIGNORE = "ImportIgnore";
    public static final String KEY_IMPORTNAME = "ImportName";
    public static final String KEY_IMPORTRC = "ImportRowCount";
    public static final String KEY_IMPORTREP = "ImportReplace";
    /**
     * Free-text status. getImports hides rows whose status equals the string archived unless
     * archived imports are requested.
     */
    public static final String KEY_IMPORTST = "ImportStatus";
    public static final String KEY_IMPORTUA = "ImportUA";

    /**
     * Import row columns. KEY_IMPORTROWIID ties a row to its import and KEY_IMPORTROWWID to a
     * wine. getImportRows splits rows by the confirmed, archived and imported flags.
     */
    public static final String KEY_IMPORTROWLOCALID = "ImportRowLocalId";
    public static final String KEY_IMPORTROWID = "ImportRowId";
    public static final String KEY_IMPORTROWCA = "ImportRowCA";
    /**
     * Confirmed, imported and archived are stored as 1 or 0 and compared with the strings 0 and 1
     * in getImportRows.
     */
    public static final String KEY_IMPORTROWCON = "ImportRowConfirmed";
    public static final String KEY_IMPORTROWDATA = "ImportRowData";
    public static final String KEY_IMPORTROWIMP = "ImportRowImported";
    public static final String KEY_IMPORTROWNUM = "ImportRowNumber";
    public static final String KEY_IMPORTROWPAR = "ImportRowParameters";
    public static final String KEY_IMPORTROWQFS = "ImportRowQueried";
    public static final String KEY_IMPORTROWAR = "ImportRowArchived";
    public static final String KEY_IMPORTROWTID = "ImportRowTagId";
    public static final String KEY_IMPORTROWIID = "ImportRowImportId";
    public static final String KEY_IMPORTROWUA = "ImportRowUA";
    public static final String KEY_IMPORTROWWID = "ImportRowWineId";
    /**
     * The year is kept as TEXT in the schema and read with getString, so values need not be
     * numeric.
     */
    public static final String KEY_IMPORTROWYR = "ImportRowYear";


    /**
     * Customer columns. KEY_CUSTOMERCHID is filled from the channelId argument of
     * updateCustomerTable and is the column getCustomers selects on.
     */
    public static final String KEY_CUSTOMERLOCALID = "CustomerLocalId";
    public static final String KEY_CUSTOMERID = "CustomerId";
    public static final String KEY_CUSTOMERMEMAIL = "CustomerMerchantEmail";
    public static final String KEY_CUSTOMERCC = "CustomerClaimCode";
    public static final String KEY_CUSTOMERORDER = "CustomerOrder";
    public static final String KEY_CUSTOMERMUDN = "CustomerMUDN";
    public static final String KEY_CUSTOMERMUID = "CustomerMerchantUserId";
    public static final String KEY_CUSTOMERMUN = "CustomerMerchantUsername";
    public static final String KEY_CUSTOMERROLE = "CustomerRole";
    public static final String KEY_CUSTOMERUID = "CustomerUserId";
    public static final String KEY_CUSTOMERCHID = "CustomerChannelId";
    public static final String KEY_CUSTOMERHP = "CustomerHasProfile";
    public static final String KEY_CUSTOMERAVA = "CustomerAvatar";

    /**
     * KEY_CPLOCALID holds the same string as KEY_CTLOCALID. Each names the local key of a
     * different table, and no query shown joins those two tables.
     */
    public static final String KEY_CTLOCALID = "CustomerTagLocalId";
    public static final String KEY_CPLOCALID = "CustomerTagLocalId";

    /**
     * Customer tag columns. KEY_CTCHID is filled from the selectedChannelId preference, not from
     * the CustomerTag.
     */
    public static final String KEY_CTID = "CustomerTagId";
    public static final String KEY_CTNAME = "CustomerTagName";
    public static final String KEY_CTDESC = "CustomerTagDescription";
    public static final String KEY_CTCHID = "CustomerTagChannelId";

    /**
     * Customer parameter columns. KEY_CPCID ties each parameter to a customer and is the filter
     * for getCustomerParameters and deleteCustomerParameters.
     */
    public static final String KEY_CPID = "CustomerParameterId";
    public static final String KEY_CPNAME = "CustomerParameterName";
    public static final String KEY_CPVALUE = "CustomerParameterValue";
    public static final String KEY_CPCID = "CustomerParameterCustomerIdd";

    /**
     * Style columns. getStyles filters on KEY_STYLETYPE for any type other than ALL, and foods are
     * stored as Gson JSON.
     */
    public static final String KEY_STYLEID = "StyleId";
    public static final String KEY_STYLELOCALID = "StyleLocalId";
    public static final String KEY_STYLEDESCRIPTION = "StyleDescription";
    public static final String KEY_STYLEKEYWORDS = "StyleKeywords";
    public static final String KEY_STYLENAME = "StyleName";
    public static final String KEY_STYLETYPE = "StyleType";
    public static final String KEY_STYLEFOODS = "StyleFoods";

    /**
     * Preference style columns. KEY_PSTYLESID points at KEY_STYLEID and KEY_PSTYLECID at a
     * customer id; getStyles joins and filters on them.
     */
    public static final String KEY_PSTYLEID = "PStyleId";
    public static final String KEY_PSTYLELOCALID = "PStyleLocalId";
    public static final String KEY_PSTYLESID = "PStyleSId";
    public static final String KEY_PSTYLECID = "PStyleCId";
    public static final String KEY_PSTYLECONFLICT = "PStyleConflict";
    public static final String KEY_PSTYLERATING = "PStyleRating";
    public static final String KEY_PSTYLEOP = "PStyleOP";
    public static final String KEY_PSTYLEOR = "PStyleOR";
    public static final String KEY_PSTYLEREFINE = "PStyleRefine";

    /**
     * Account columns. One account row can be joined to many channels through KEY_CHANNELAID.
     */
    public static final String KEY_ACCOUNTLOCALID = "AccountLocalId";
    public static final String KEY_ACCOUNTID = "AccountId";
    public static final String KEY_ACCOUNTAL1 = "AccountAL1";
    public static final String KEY_ACCOUNTAL2 = "AccountAL2";
    public static final String KEY_ACCOUNTTYPE = "AccountType";
    public static final String KEY_ACCOUNTNAME= "AccountName";
    public static final String KEY_ACCOUNTURL = "AccountURL";
    public static final String KEY_ACCOUNTCITY = "AccountCity";
    public static final String KEY_ACCOUNTCOUNTRY = "AccountCountry";
    public static final String KEY_ACCOUNTSTATE = "AccountState";
    public static final String KEY_ACCOUNTZIP = "AccountZip";
    public static final String KEY_ACCOUNTPHONE = "AccountPhone";

    /**
     * Permission columns. A permission row can carry an account id, a channel id and a collection
     * id at once. The lookup and delete methods each filter on one of them, and the getMy methods
     * also require KEY_PERMISSIONUID to equal Tools.getUserId().
     */
    public static final String KEY_PERMISSIONLOCALID = "PermissionLocalId";
    public static final String KEY_PERMISSIONID = "PermissionId";
    public static final String KEY_PERMISSIONAID = "PermissionAID";
    public static final String KEY_PERMISSIONCOLID = "PermissionCOLID";
    public static final String KEY_PERMISSIONNAME = "PermissionName";
    public static final String KEY_PERMISSIONEMAIL = "PermissionEmail";
    public static final String KEY_PERMISSIONCHID = "PermissionCHID";
    public static final String KEY_PERMISSIONAURL = "PermissionAURL";
    public static final String KEY_PERMISSIONISAD = "PermissionISAD";
    public static final String KEY_PERMISSIONISED = "PermissionISED";
    public static final String KEY_PERMISSIONISVI = "PermissionISVI";
    public static final String KEY_PERMISSIONUID = "PermissionUID";

    /**
     * Campaign columns. KEY_CAMPAIGNCHID comes from the channelId argument of
     * updateCampaignsTable, and condition, marketing lists and template are stored as Gson JSON.
     */
    public static final String KEY_CAMPAIGNCHID = "CampaignChannelId";
    public static final String KEY_CAMPAIGNLOCALID = "CampaignLocalId";
    public static final String KEY_CAMPAIGNID = "CampaignId";
    public static final String KEY_CAMPAIGNADDALL = "CampaignAddAllCustomers";
    /**
     * Archived flag stored as 1 or 0. getCampaigns with archived false keeps only rows holding 0.
     */
    public static final String KEY_CAMPAIGNARCHIVED = "CampaignArchived";
    public static final String KEY_CAMPAIGNCON = "CampaignCondition";
    public static final String KEY_CAMPAIGNDOWN = "CampaignDownweight";
    public static final String KEY_CAMPAIGNEGUI = "CampaignEmailGUI";
    public static final String KEY_CAMPAIGNEML = "CampaignEML";
    public static final String KEY_CAMPAIGNEPP = "CampaignExcludePrevious";
    public static final String KEY_CAMPAIGNFEMAIL = "CampaignFromEmail";
    public static final String KEY_CAMPAIGNFNAME = "CampaignFromName";
    public static final String KEY_CAMPAIGNICID = "CampaignInventoryCollectionId";
    public static final String KEY_CAMPAIGNNAME= "CampaignName";
    public static final String KEY_CAMPAIGNPMIN = "CampaignPriceMin";
    public static final String KEY_CAMPAIGNPMAX = "CampaignPriceMax";
    public static final String KEY_CAMPAIGNSENDFINISHED = "CampaignSendFinishedAt";
    public static final String KEY_CAMPAIGNSENDSTARTED = "CampaignSendStartedAt";
    public static final String KEY_CAMPAIGNSL = "CampaignSubjectLine";
    public static final String KEY_CAMPAIGNSTAGINGFA = "CampaignStagingFinishedAt";
    public static final String KEY_CAMPAIGNSTAGINGSA = "CampaignStagingStartedAt";
    public static final String KEY_CAMPAIGNTEMP = "CampaignTemplate";
    public static final String KEY_CAMPAIGNUA = "CampaignUpdatedAt";

    /**
     * Party columns. Parties belong to a channel through KEY_PARTYCHID. Their customers are kept
     * twice: as JSON in KEY_PARTYCUSTOMERS and as rows in the Customers table.
     */
    public static final String KEY_PARTYID = "PartyId";
    public static final String KEY_PARTYLOCALID = "PartyLocalId";
    public static final String KEY_PARTYCHID = "PartyChannelId";
    public static final String KEY_PARTYRA = "PartyRA";
    public static final String KEY_PARTYUA = "PartyUA";
    /**
     * getParties treats a NULL value here as not archived and any non-NULL value as archived.
     */
    public static final String KEY_PARTYAAT = "PartyAAT";
    public static final String KEY_PARTYNAME = "PartyName";
    public static final String KEY_PARTYDESC = "PartyDescription";
    /**
     * Stored as 1 or 0; getParties with active true returns only rows holding 1.
     */
    public static final String KEY_PARTYACTIVE = "PartyActive";
    public static final String KEY_PARTYCUSTOMERS = "PartyCustomers";


    /**
     * Only the first call creates the instance and stores the helper; later calls change nothing,
     * even with a different helper. synchronized keeps two threads from both seeing null and
     * building two instances.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DBHelper();
            mDatabaseHelper = helper;
        }
    }

    /**
     * Fails fast with IllegalStateException when initializeInstance has not run, rather than
     * returning null.
     */
    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DBHelper.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    /**
     * Fetches a writable handle on the first open, or whenever the handle has been cleared to
     * null; nested opens reuse it. Example: open followed by open gives a count of 2 and only one
     * getWritableDatabase call.
     */
    public synchronized void openDatabase() {
        mOpenCounter++;
        // The null test covers makeSureWeUpgradeDB, which clears mDatabase. The count test covers
        // a handle that was closed when the count last reached 0.
        if(mOpenCounter == 1 || mDatabase == null) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
    }

    /**
     * Closes the handle only when the count returns to exactly 0. Example: open, open, close
     * leaves the count at 1 and the handle open; a second close brings it to 0 and closes it.
     */
    public synchronized void closeDatabase() {
        mOpenCounter--;
        if(mOpenCounter == 0) {
            mDatabase.close();
        }
    }

    /**
     * Releases every outstanding open, then opens once and closes. The getWritableDatabase call
     * inside openDatabase is where the platform helper runs onCreate or onUpgrade when the stored
     * version differs, so the schema is current afterwards. The count ends at 0, so callers that
     * had opened the database must open it again.
     */
    public synchronized void makeSureWeUpgradeDB() {
        while (mOpenCounter > 0) {
            closeDatabase();
        }

        // Dropping the old reference makes the open below go to the helper instead of reusing a
        // stale handle.
        mDatabase = null;
        openDatabase();
        closeDatabase();
    }

    /**
     * Empties all nineteen tables row by row but keeps the schema, unlike resetDatabase in the
     * helper, which drops and recreates them. It needs an open handle. The order of the calls
     * carries no meaning, because no table declares foreign keys.
     */
    public synchronized void deleteDatabase() {
        clearCollectionTable();
        clearWineTable();
        clearVintageTable();
        clearChannelTable();
        clearVersionTable();
        clearGroupTable();
        clearOrderingTable();
        clearTagTable();
        clearImportTable();
        clearImportRowTable();
        clearCustomersTable();
        clearStylesTable();
        clearPreferenceStylesTable();
        clearAccountTable();
        clearPermissionTable();
        clearCustomerTagsTable();
        clearCustomerParametersTable();
        clearCampaignsTable();
        clearPartiesTable();
    }

    /**
     * Returns the shared handle as it stands, with no check. Callers get null before the first
     * open and a closed handle after the last close.
     */
    public SQLiteDatabase getOurDatabase() {
        return mDatabase;
    }

    /**
     * Upserts one campaign. The insert is tried first; a clash on the UNIQUE KEY_CAMPAIGNID makes
     * insertOrThrow throw SQLiteConstraintException, and the same values are then written as an
     * update of the row with that id. The result is the new row id narrowed to int on insert, the
     * count of changed rows on update, or 0 when the update also hits a constraint.
     */
    public int updateCampaignsTable(long channelId, Campaign campaign) {
        ContentValues values = new ContentValues();
        values.put(KEY_CAMPAIGNADDALL, campaign.isAdd_all_available_customers());
        values.put(KEY_CAMPAIGNARCHIVED, campaign.isArchived());
        values.put(KEY_CAMPAIGNCHID, channelId);
        // Gson turns condition, marketing lists and template into JSON text. getCampaignFromCursor
        // later passes that text back to the Campaign constructor as strings.
        values.put(KEY_CAMPAIGNCON, Tools.getGson().toJson(campaign.getCondition()));
        values.put(KEY_CAMPAIGNDOWN, campaign.getDownweight_previous_recs_duration());
        values.put(KEY_CAMPAIGNEGUI, campaign.getCampaign_email_gui_url());
        values.put(KEY_CAMPAIGNEML, Tools.getGson().toJson(campaign.getEmail_marketing_lists()));
        values.put(KEY_CAMPAIGNEPP, campaign.isExclude_previous_purchases());
        values.put(KEY_CAMPAIGNFEMAIL, campaign.getFrom_email());
        values.put(KEY_CAMPAIGNFNAME, campaign.getFrom_name());
        values.put(KEY_CAMPAIGNICID, campaign.getInventory_collection_id());
        values.put(KEY_CAMPAIGNID, campaign.getId());
        values.put(KEY_CAMPAIGNNAME, campaign.getName());
        values.put(KEY_CAMPAIGNPMAX, campaign.getPrice_max());
        values.put(KEY_CAMPAIGNPMIN, campaign.getPrice_min());
        values.put(KEY_CAMPAIGNSENDFINISHED, campaign.getSend_finished_at());
        values.put(KEY_CAMPAIGNSENDSTARTED, campaign.getSend_started_at());
        values.put(KEY_CAMPAIGNSL, campaign.getSubject_line());
        values.put(KEY_CAMPAIGNSTAGINGFA, campaign.getStaging_finished_at());
        values.put(KEY_CAMPAIGNSTAGINGSA, campaign.getStaging_started_at());
        values.put(KEY_CAMPAIGNTEMP, Tools.getGson().toJson(campaign.getTemplate()));
        values.put(KEY_CAMPAIGNUA, campaign.getUpdatedAt());
        try {
            // The returned row id is the autoincrement local key, not the campaign id.
            return (int) getOurDatabase().insertOrThrow(TABLE_CAMPAIGNS, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                // The update replaces every column in values, including the channel id, on the row
                // whose campaign id matches.
                return getOurDatabase().update(TABLE_CAMPAIGNS, values, KEY_CAMPAIGNID + " = ?", new String[]{Long.toString(campaign.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Campaign!", e);
            }
        }
        finally {
            // Runs after the return value has been computed, so clearing the map does not change
            // what is returned.
            values.clear();
        }
        // Reached only when both the insert and the update failed on a constraint, so callers see
        // 0. Any other exception from insertOrThrow or update propagates instead.
        return 0;
    }

    /**
     * Upserts a party with the same insert-then-update fallback and return values as the campaign
     * method. The channel id comes from the selectedChannelId preference, defaulting to 0 when
     * unset, rather than from the Party.
     */
    public int updatePartiesTable(Party party) {
        ContentValues values = new ContentValues();
        values.put(KEY_PARTYID, party.getId());
        values.put(KEY_PARTYNAME, party.getName());
        values.put(KEY_PARTYAAT, party.getArchived_at());
        values.put(KEY_PARTYCHID, Tools.getSharedPreferences().getLong("selectedChannelId", 0));
        values.put(KEY_PARTYACTIVE, party.isActive());
        // The customer list is stored as JSON here and also written row by row below, so getParty
        // and getParties can prefer the Customers rows over this copy.
        values.put(KEY_PARTYCUSTOMERS, Tools.getGson().toJson(party.getCustomers()));
        values.put(KEY_PARTYDESC, party.getDescription());
        values.put(KEY_PARTYRA, party.getReservation_at());
        values.put(KEY_PARTYUA, party.getUpdated_at());

        // Each customer is upserted into Customers under the same preference channel id before the
        // party row is written. party.getCustomers() must be non-null, because the for-each would
        // throw on null.
        for (Customer customer : party.getCustomers()) {
            updateCustomerTable(Tools.getSharedPreferences().getLong("selectedChannelId", 0), customer);
        }

        try {
            return (int) getOurDatabase().insertOrThrow(TABLE_PARTIES, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                return getOurDatabase().update(TABLE_PARTIES, values, KEY_PARTYID + " = ?", new String[]{Long.toString(party.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating parties!", e);
            }
        }
        finally {
            values.clear();
        }
        return 0;
    }

    /**
     * Upserts a customer tag. The channel id comes from the selectedChannelId preference, so tags
     * saved while no channel is selected are stored under 0.
     */
    public int updateCustomerTagsTable(CustomerTag customerTag) {
        ContentValues values = new ContentValues();
        values.put(KEY_CTID, customerTag.getId());
        values.put(KEY_CTNAME, customerTag.getName());
        values.put(KEY_CTDESC, customerTag.getDescription());
        values.put(KEY_CTCHID, Tools.getSharedPreferences().getLong("selectedChannelId", 0));
        try {
            return (int) getOurDatabase().insertOrThrow(TABLE_CUSTOMERTAGS, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                return getOurDatabase().update(TABLE_CUSTOMERTAGS, values, KEY_CTID + " = ?", new String[]{Long.toString(customerTag.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Customer Tags!", e);
            }
        }
        finally {
            values.clear();
        }
        return 0;
    }

    /**
     * Upserts a parameter and ties it to customer.getId(); both arguments must be non-null. On an
     * id clash, the update also moves the parameter to this customer.
     */
    public int updateCustomerParametersTable(CustomerParameter customerParameter, Customer customer) {
        ContentValues values = new ContentValues();
        values.put(KEY_CPID, customerParameter.getId());
        values.put(KEY_CPNAME, customerParameter.getKey_name());
        values.put(KEY_CPVALUE, customerParameter.getValue());
        values.put(KEY_CPCID, customer.getId());
        try {
            return (int) getOurDatabase().insertOrThrow(TABLE_CUSTOMERPARAMETERS, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                return getOurDatabase().update(TABLE_CUSTOMERPARAMETERS, values, KEY_CPID + " = ?", new String[]{Long.toString(customerParameter.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Customer Parameters!", e);
            }
        }
        finally {
            values.clear();
        }
        return 0;
    }

    /**
     * Upserts an account by KEY_ACCOUNTID, with the same insert-then-update fallback and return
     * values as the campaign method.
     */
    public int updateAccountTable(Account account) {
        ContentValues values = new ContentValues();
        values.put(KEY_ACCOUNTID, account.getId());
        values.put(KEY_ACCOUNTAL1, account.getAddress_l1());
        values.put(KEY_ACCOUNTAL2, account.getAddress_l2());
        values.put(KEY_ACCOUNTCITY, account.getCity());
        values.put(KEY_ACCOUNTCOUNTRY, account.getCountry());
        values.put(KEY_ACCOUNTNAME, account.getName());
        values.put(KEY_ACCOUNTPHONE, account.getPhone());
        values.put(KEY_ACCOUNTSTATE, account.getState());
        values.put(KEY_ACCOUNTTYPE, account.getAccount_type());
        values.put(KEY_ACCOUNTURL, account.getUrl());
        values.put(KEY_ACCOUNTZIP, account.getZip_code());
        try {
            return (int) getOurDatabase().insertOrThrow(TABLE_ACCOUNTS, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                return getOurDatabase().update(TABLE_ACCOUNTS, values, KEY_ACCOUNTID + " = ?", new String[]{Long.toString(account.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Account!", e);
            }
        }
        finally {
            values.clear();
        }
        return 0;
    }

    /**
     * Upserts a permission by KEY_PERMISSIONID. Its account, channel and collection ids are all
     * copied as they are, so the row can be found by each lookup that filters on one of them.
     */
    public int updatePermissionTable(Permission permission) {
        ContentValues values = new ContentValues();
        values.put(KEY_PERMISSIONID, permission.getId());
        values.put(KEY_PERMISSIONAID, permission.getAccount_id());
        values.put(KEY_PERMISSIONAURL, permission.getAvatar_url());
        values.put(KEY_PERMISSIONCHID, permission.getChannel_id());
        values.put(KEY_PERMISSIONCOLID, permission.getCollection_id());
        values.put(KEY_PERMISSIONEMAIL, permission.getEmail());
        values.put(KEY_PERMISSIONISAD, permission.isIs_admin());
        values.put(KEY_PERMISSIONISED, permission.isIs_editor());
        values.put(KEY_PERMISSIONISVI, permission.isIs_viewer());
        values.put(KEY_PERMISSIONNAME, permission.getName());
        values.put(KEY_PERMISSIONUID, permission.getUser_id());
        try {
            return (int) getOurDatabase().insertOrThrow(TABLE_PERMISSIONS, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                return getOurDatabase().update(TABLE_PERMISSIONS, values, KEY_PERMISSIONID + " = ?", new String[]{Long.toString(permission.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Permission!", e);
            }
        }
        finally {
            values.clear();
        }
        return 0;
    }

    /**
     * Upserts an import by KEY_IMPORTID. The headers-mapped flag must be true for the import to
     * appear in getImports, and the status feeds that method's archived filter.
     */
    public int updateImportTable(Import importObj) {
        ContentValues values = new ContentValues();
        values.put(KEY_IMPORTARD, importObj.isAll_rows_digitalized());
        values.put(KEY_IMPORTCA, importObj.getCreated_at());
        values.put(KEY_IMPORTCHID, importObj.getChannel_id());
        values.put(KEY_IMPORTCHN, importObj.getChannel_name());
        values.put(KEY_IMPORTCOID, importObj.getCollection_id());
        values.put(KEY_IMPORTCON, importObj.getCollection_name());
        values.put(KEY_IMPORTHD, importObj.isHeaders_digitalized());
        values.put(KEY_IMPORTID, importObj.getId());
        values.put(KEY_IMPORTIGNORE, importObj.isIgnore_first_row());
        values.put(KEY_IMPORTNAME, importObj.getName());
        values.put(KEY_IMPORTRC, importObj.getRow_count());
        values.put(KEY_IMPORTREP, importObj.isReplace_collection());
        values.put(KEY_IMPORTST, importObj.getStatus());
        values.put(KEY_IMPORTUA, importObj.getUpdatedAt());
        values.put(KEY_IMPORTARMA, importObj.isAll_rows_match_attempted());
        values.put(KEY_IMPORTHM, importObj.isHeaders_mapped());

        try {
            return (int) getOurDatabase().insertOrThrow(TABLE_IMPORTS, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                return getOurDatabase().update(TABLE_IMPORTS, values, KEY_IMPORTID + " = ?", new String[]{Long.toString(importObj.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Import!", e);
            }
        }
        finally {
            values.clear();
        }
        return 0;
    }

    /**
     * Upserts one import row and ties it to importObj.getId() rather than to any id on the row
     * itself. Data and parameters go in as Gson JSON and come back as strings through
     * getImportRowFromCursor.
     */
    public int updateImportRowTable(Import importObj, ImportRow importRow) {
        ContentValues values = new ContentValues();
        values.put(KEY_IMPORTROWCA, importRow.getCreated_at());
        values.put(KEY_IMPORTROWCON, importRow.isConfirmed());
        values.put(KEY_IMPORTROWDATA, Tools.getGson().toJson(importRow.getData()));
        values.put(KEY_IMPORTROWID, importRow.getId());
        values.put(KEY_IMPORTROWIMP, importRow.isImported());
        values.put(KEY_IMPORTROWNUM, importRow.getNumber());
        values.put(KEY_IMPORTROWPAR, Tools.getGson().toJson(importRow.getParameters()));
        values.put(KEY_IMPORTROWAR, importRow.isArchived());
        values.put(KEY_IMPORTROWQFS, importRow.isQueried_for_suggestions());
        values.put(KEY_IMPORTROWTID, importRow.getTagId());
        values.put(KEY_IMPORTROWUA, importRow.getUpdated_at());
        values.put(KEY_IMPORTROWWID, importRow.getWine_id());
        values.put(KEY_IMPORTROWYR, importRow.getYear());
        values.put(KEY_IMPORTROWIID, importObj.getId());
        try {
            return (int) getOurDatabase().insertOrThrow(TABLE_IMPORTROWS, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                return getOurDatabase().update(TABLE_IMPORTROWS, values, KEY_IMPORTROWID + " = ?", new String[]{Long.toString(importRow.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Import Row!", e);
            }
        }
        finally {
            values.clear();
        }
        return 0;
    }

    /**
     * Upserts a wine after first upserting each of its vintages with this wine's id, and through
     * them each vintage's tags. A null vintage list skips that step, so children already stored
     * stay as they were.
     */
    public int updateWineTable(Wine wine) {
        ContentValues values = new ContentValues();
        values.put(KEY_WINEID, wine.getId());
        values.put(KEY_WINENAME, wine.getName());
        values.put(KEY_WINEBRAND, wine.getBrand());
        values.put(KEY_WINECA, wine.getCreatedAt());
        // Grape and region come from the ForDB getters, and both images are stored as Gson JSON,
        // so the read side receives text for each.
        values.put(KEY_WINEGRAPE, wine.getGrapeForDB());
        values.put(KEY_WINEUA, wine.getUpdatedAt());
        values.put(KEY_WINENV, wine.isNonVintage());
        values.put(KEY_WINEDECANT, wine.isDecant());
        values.put(KEY_WINEIMAGE, Tools.getGson().toJson(wine.getPrimaryImage()));
        values.put(KEY_WINEBACKIMAGE, Tools.getGson().toJson(wine.getBackImage()));
        values.put(KEY_WINEREGION, wine.getRegionForDB());
        values.put(KEY_WINETYPE, wine.getType());
        values.put(KEY_WINEDIRTY, wine.isDirty());

        if (wine.getVintages() != null) {
            for (Vintage vintage : wine.getVintages()) {
                updateVintageTable(wine.getId(), vintage);
            }
        }

        try {
            return (int) getOurDatabase().insertOrThrow(TABLE_WINES, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                return getOurDatabase().update(TABLE_WINES, values, KEY_WINEID + " = ?", new String[]{Long.toString(wine.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Wine!", e);
            }
        }
        finally {
            values.clear();
        }
        return 0;
    }

    /**
     * A delete with no where clause removes every row; the table itself remains.
     */
    public void clearWineTable() {
        getOurDatabase().delete(TABLE_WINES, null, null);
    }

    public void clearAccountTable() {
        getOurDatabase().delete(TABLE_ACCOUNTS, null, null);
    }

    public void clearPermissionTable() {
        getOurDatabase().delete(TABLE_PERMISSIONS, null, null);
    }

    /**
     * Upserts a vintage with wineId as its wine link and returns nothing. Its tags are written
     * first through the one-argument updateTagTable.
     */
    public void updateVintageTable(long wineId, Vintage vintage) {
        ContentValues values = new ContentValues();
        values.put(KEY_VINTAGECA, vintage.getCreatedAt());
        values.put(KEY_VINTAGEID, vintage.getId());
        values.put(KEY_VINTAGEIMAGE, Tools.getGson().toJson(vintage.getImages()));
        values.put(KEY_VINTAGEPRICE, vintage.getPrice());
        values.put(KEY_VINTAGEUA, vintage.getUpdatedAt());
        values.put(KEY_VINTAGEWINEID, wineId);
        values.put(KEY_VINTAGEYEAR, vintage.getYear());
        values.put(KEY_VINTAGEFRESH, vintage.isFresh());
        values.put(KEY_VINTAGERECOMMENDABLE, vintage.isRecommendable());
        values.put(KEY_VINTAGEDOLLARSIGNS, vintage.getNumDollarSigns());

        if (vintage.getTags() != null) {
            for (Tag tag : vintage.getTags()) {
                // The one-argument overload passes customer 0 and no ordering. The update path
                // writes every column in values, so re-saving an existing tag here sets its stored
                // customer id to 0 while its ordering id stays unchanged.
                updateTagTable(tag);
            }
        }

        try {
            getOurDatabase().insertOrThrow(TABLE_VINTAGES, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                getOurDatabase().update(TABLE_VINTAGES, values, KEY_VINTAGEID + " = ?", new String[]{Long.toString(vintage.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Vintage!", e);
            }
        }
        finally {
            values.clear();
        }
    }

    public void clearCustomersTable() {
        getOurDatabase().delete(TABLE_CUSTOMERS, null, null);
    }

    public void clearCustomerTagsTable() {
        getOurDatabase().delete(TABLE_CUSTOMERTAGS, null, null);
    }

    public void clearStylesTable() {
        getOurDatabase().delete(TABLE_STYLES, null, null);
    }

    public void clearPreferenceStylesTable() {
        getOurDatabase().delete(TABLE_PREFERENCESTYLES, null, null);
    }

    public void clearVintageTable() {
        getOurDatabase().delete(TABLE_VINTAGES, null, null);
    }

    public void clearChannelTable() {
        getOurDatabase().delete(TABLE_CHANNELS, null, null);
    }

    public void clearVersionTable() {
        getOurDatabase().delete(TABLE_VERSIONS, null, null);
    }

    public void clearCampaignsTable() {
        getOurDatabase().delete(TABLE_CAMPAIGNS, null, null);
    }

    public void clearPartiesTable() {
        getOurDatabase().delete(TABLE_PARTIES, null, null);
    }

    public void clearGroupTable() {
        getOurDatabase().delete(TABLE_GROUPS, null, null);
    }

    public void clearOrderingTable() {
        getOurDatabase().delete(TABLE_ORDERINGS, null, null);
    }

    public void clearCustomerParametersTable() {
        getOurDatabase().delete(TABLE_CUSTOMERPARAMETERS, null, null);
    }

    /**
     * Shortcut for tags that belong to neither a customer nor an ordering: it passes customer id 0
     * and a null ordering.
     */
    public void updateTagTable(Tag tag) {
        updateTagTable(0, null, tag);
    }

    /**
     * Upserts a style by KEY_STYLEID, with foods stored as Gson JSON. It returns nothing and logs
     * when both the insert and the update hit a constraint.
     */
    public void updateStyleTable(Style style) {
        ContentValues values = new ContentValues();
        values.put(KEY_STYLEID, style.getId());
        values.put(KEY_STYLEDESCRIPTION, style.getDescription());
        values.put(KEY_STYLEKEYWORDS, style.getKeywords());
        values.put(KEY_STYLENAME, style.getName());
        values.put(KEY_STYLETYPE, style.getType());
        values.put(KEY_STYLEFOODS, Tools.getGson().toJson(style.getFoods()));

        try {
            getOurDatabase().insertOrThrow(TABLE_STYLES, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                getOurDatabase().update(TABLE_STYLES, values, KEY_STYLEID + " = ?", new String[]{Long.toString(style.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Style!", e);
            }
        }
    }

    /**
     * Upserts a customer's preference for a style. The nested style must be non-null: its id is
     * stored as the link, and it is upserted into Styles first so getStyles can join the two.
     */
    public void updatePreferenceStyleTable(long customerId, PreferenceStyle preferenceStyle) {
        ContentValues values = new ContentValues();
        values.put(KEY_PSTYLEID, preferenceStyle.getId());
        values.put(KEY_PSTYLECONFLICT, preferenceStyle.isConflict());
        values.put(KEY_PSTYLEOP, preferenceStyle.getOrderProfile());
        values.put(KEY_PSTYLERATING, preferenceStyle.getRating());
        values.put(KEY_PSTYLEOR, preferenceStyle.getOrderRecommend());
        values.put(KEY_PSTYLEREFINE, preferenceStyle.isRefine());
        values.put(KEY_PSTYLESID, preferenceStyle.getStyle().getId());
        values.put(KEY_PSTYLECID, customerId);

        updateStyleTable(preferenceStyle.getStyle());

        try {
            getOurDatabase().insertOrThrow(TABLE_PREFERENCESTYLES, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                getOurDatabase().update(TABLE_PREFERENCESTYLES, values, KEY_PSTYLEID + " = ?", new String[]{Long.toString(preferenceStyle.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Preference Style!", e);
            }
        }
    }

    /**
     * Full tag upsert. customerId fills KEY_TAGCUSTOMERID directly, and a non-null ordering
     * supplies KEY_TAGORDERINGID. Sharing and parameters are stored as Gson JSON.
     */
    public void updateTagTable(long customerId, Collection.Version.Group.Ordering ordering, Tag tag) {
        ContentValues values = new ContentValues();
        values.put(KEY_TAGCA, tag.getCreatedAt());
        values.put(KEY_TAGGEDINCID, tag.getTaggedInCollectionId());
        values.put(KEY_TAGGEDINCVID, tag.getTaggedInCollectionVersionId());
        values.put(KEY_TAGID, tag.getId());
        values.put(KEY_TAGWINEID, tag.getWineId());
        values.put(KEY_TAGCUSTOMERID, customerId);
        values.put(KEY_TAGTYPE, tag.getType());
        values.put(KEY_TAGUA, tag.getUpdatedAt());
        values.put(KEY_TAGVINTAGEID, tag.getVintageId());
        values.put(KEY_TAGCOLLECTIONID, tag.getCollectionId());
        values.put(KEY_TAGCOMMENT, tag.getComment());
        values.put(KEY_TAGLOCATION, tag.getLocation());
        values.put(KEY_TAGSHARING, Tools.getGson().toJson(tag.getSharing()));
        values.put(KEY_TAGUSERID, tag.getUserId());
        values.put(KEY_TAGVALUE, tag.getValue());
        values.put(KEY_TAGDIRTY, tag.isDirty());
        values.put(KEY_TAGBADGE, tag.getBadge());
        values.put(KEY_TAGPARAMS, Tools.getGson().toJson(tag.getParameters()));
        // The column is left out rather than written as null, so an insert stores NULL and an
        // update keeps whatever ordering id the row had.
        if (ordering != null) {
            values.put(KEY_TAGORDERINGID, ordering.getId());
        }

        try {
            getOurDatabase().insertOrThrow(TABLE_TAGS, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                getOurDatabase().update(TABLE_TAGS, values, KEY_TAGID + " = ?", new String[]{Long.toString(tag.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Tag!", e);
            }
        }
        finally {
            values.clear();
        }
    }

    /**
     * Removes the row whose tag id matches. Orderings pointing at the tag stay in place.
     */
    public void deleteTag(Tag tag) {
        getOurDatabase().delete(TABLE_TAGS, KEY_TAGID + " = ?" , new String[]{Long.toString(tag.getId())});
    }

    /**
     * Removes one ordering by its id. Its tag keeps the stored ordering id.
     */
    public void deleteOrdering(long orderingId) {
        getOurDatabase().delete(TABLE_ORDERINGS, KEY_ORDERINGID + " = ?" , new String[]{Long.toString(orderingId)});
    }

    public void clearTagTable() {
        getOurDatabase().delete(TABLE_TAGS, null, null);
    }

    public void clearImportTable() {
        getOurDatabase().delete(TABLE_IMPORTS, null, null);
    }

    public void clearImportRowTable() {
        getOurDatabase().delete(TABLE_IMPORTROWS, null, null);
    }

    /**
     * Deletes tags whose type equals the text skipped exactly. SQLite's default comparison is
     * case-sensitive, so a type of Skipped would stay.
     */
    public void clearSkippedTags() {
        getOurDatabase().delete(TABLE_TAGS, KEY_TAGTYPE + " = ?" , new String[]{"skipped"});
    }

    /**
     * Upserts a collection after cascading into its versions, whose groups, orderings and ordering
     * tags are written in turn. Traits and venue are stored as Gson JSON. It returns nothing, and
     * a null version list leaves stored children as they were.
     */
    public void updateCollectionTable(Collection collection) {
        ContentValues values = new ContentValues();
        values.put(KEY_COLLECTIONCA, collection.getCreatedAt());
        values.put(KEY_COLLECTIONCID, collection.getChannelId());
        values.put(KEY_COLLECTIONCODE, collection.getCode());
        values.put(KEY_COLLECTIONCOMMENT, collection.getComment());
        values.put(KEY_COLLECTIONDESC, collection.getDescription());
        values.put(KEY_COLLECTIONDN, collection.getDisplayName());
        values.put(KEY_COLLECTIONED, collection.getEndDate());
        values.put(KEY_COLLECTIONID, collection.getId());
        values.put(KEY_COLLECTIONIMAGE, collection.getImage());
        values.put(KEY_COLLECTIONNAME, collection.getName());
        values.put(KEY_COLLECTIONORDER, collection.getOrder());
        values.put(KEY_COLLECTIONAUTOWILI, collection.isAutoWili());
        values.put(KEY_COLLECTIONPUBLISHED, collection.isPublished());
        values.put(KEY_COLLECTIONSD, collection.getStartDate());
        values.put(KEY_COLLECTIONTRAITS, Tools.getGson().toJson(collection.getTraits()));
        values.put(KEY_COLLECTIONUA, collection.getUpdatedAt());
        values.put(KEY_COLLECTIONVENUE, Tools.getGson().toJson(collection.getVenue()));
        values.put(KEY_COLLECTIONCHANNELNAME, collection.getChannelName());
        values.put(KEY_COLLECTIONBLIND, collection.isBlind());
        values.put(KEY_COLLECTIONPUBLIC, collection.isPublic());
        values.put(KEY_COLLECTIONBADGE, collection.getBadgeMethod());
        values.put(KEY_COLLECTIONCURRENCY, collection.getCurrency());
        values.put(KEY_COLLECTIONDB, collection.isDisplayBin());
        values.put(KEY_COLLECTIONDP, collection.isDisplayPrice());
        values.put(KEY_COLLECTIONDQ, collection.isDisplayQuantity());
        values.put(KEY_COLLECTIONDT, collection.isDisplayTime());
        values.put(KEY_COLLECTIONDG, collection.isDisplayGroupHeadings());
        values.put(KEY_COLLECTIONWC, collection.getWineCount());
        values.put(KEY_COLLECTIONARCHIVED, collection.isArchived());
        values.put(KEY_COLLECTIONTIMEZONE, collection.getTimezone());

        if (collection.getVersions() != null) {
            for (Collection.Version version : collection.getVersions()) {
                updateVersionTable(collection, version);
            }
        }

        try {
            getOurDatabase().insertOrThrow(TABLE_COLLECTIONS, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                getOurDatabase().update(TABLE_COLLECTIONS, values, KEY_COLLECTIONID + " = ?", new String[]{Long.toString(collection.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Collection!", e);
            }
        }
    }

    /**
     * Upserts a version that holds only its id and the collection's id, after upserting each of
     * its groups.
     */
    public void updateVersionTable(Collection collection, Collection.Version version) {
        ContentValues values = new ContentValues();
        values.put(KEY_VERSIONID, version.getId());
        values.put(KEY_VERSIONCID, collection.getId());

        if (version.getGroups() != null) {
            for (Collection.Version.Group group : version.getGroups()) {
                updateGroupTable(version, group);
            }
        }

        try {
            getOurDatabase().insertOrThrow(TABLE_VERSIONS, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                getOurDatabase().update(TABLE_VERSIONS, values, KEY_VERSIONID + " = ?", new String[]{Long.toString(version.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Version!", e);
            }
        }
    }

    /**
     * Upserts a customer by KEY_CUSTOMERID under the given channel id. On an id clash, the update
     * moves the customer to that channel.
     */
    public void updateCustomerTable(long channelId, Customer customer) {
        ContentValues values = new ContentValues();
        values.put(KEY_CUSTOMERAVA, customer.getAvatar_url());
        values.put(KEY_CUSTOMERID, customer.getId());
        values.put(KEY_CUSTOMERMEMAIL, customer.getMerchant_user_email_address());
        values.put(KEY_CUSTOMERMUID, customer.getMerchant_user_id());
        values.put(KEY_CUSTOMERMUN, customer.getMerchant_user_name());
        values.put(KEY_CUSTOMERROLE, customer.getRole());
        values.put(KEY_CUSTOMERCHID, channelId);
        values.put(KEY_CUSTOMERHP, customer.isHas_profile());
        values.put(KEY_CUSTOMERMUDN, customer.getMerchant_user_display_name());
        values.put(KEY_CUSTOMERCC, customer.getClaim_code());
        values.put(KEY_CUSTOMERORDER, customer.getOrder());

        try {
            getOurDatabase().insertOrThrow(TABLE_CUSTOMERS, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                getOurDatabase().update(TABLE_CUSTOMERS, values, KEY_CUSTOMERID + " = ?", new String[]{Long.toString(customer.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Customer!", e);
            }
        }
    }

    /**
     * Deletes the group's orderings whose dirty flag is stored as 0. Rows stored with 1 are kept,
     * so getDirtyWinesWithOrderings can still find them.
     */
    public void clearGroupOrderings(Collection.Version.Group group) {
        getOurDatabase().delete(TABLE_ORDERINGS, KEY_ORDERINGGID + " = ? AND " + KEY_ORDERINGDIRTY + " = ?", new String[]{Long.toString(group.getId()), "0"});
    }

    /**
     * Upserts a group under the given version, after upserting each of its orderings with this
     * group's id.
     */
    public void updateGroupTable(Collection.Version version, Collection.Version.Group group) {
        ContentValues values = new ContentValues();
        values.put(KEY_GROUPID, group.getId());
        values.put(KEY_GROUPNAME, group.getName());
        values.put(KEY_GROUPOC, group.getOrderingsCount());
        values.put(KEY_GROUPVID, version.getId());
        values.put(KEY_GROUPORDER, group.getOrder());

        if (group.getOrderings() != null) {
            for (Collection.Version.Group.Ordering ordering : group.getOrderings()) {
                // Orderings are written before the group row, and a failure to write the group
                // does not undo them.
                updateOrderingTable(group.getId(), ordering);
            }
        }

        try {
            getOurDatabase().insertOrThrow(TABLE_GROUPS, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                getOurDatabase().update(TABLE_GROUPS, values, KEY_GROUPID + " = ?", new String[]{Long.toString(group.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Version!", e);
            }
        }
    }

    /**
     * Upserts an ordering under groupId. Its tag, when present, is written first through the full
     * updateTagTable with this ordering, which sets the tag's ordering id and a customer id of 0.
     */
    public void updateOrderingTable(long groupId, Collection.Version.Group.Ordering ordering) {
        ContentValues values = new ContentValues();
        values.put(KEY_ORDERINGID, ordering.getId());
        values.put(KEY_ORDERINGCVTID, ordering.getCollectionVintageTagId());
        values.put(KEY_ORDERINGGID, groupId);
        values.put(KEY_ORDERINGORDER, ordering.getOrder());
        values.put(KEY_ORDERINGDIRTY, ordering.isDirty());

        if (ordering.getTag() != null) {
            updateTagTable(0, ordering, ordering.getTag());
        }

        try {
            getOurDatabase().insertOrThrow(TABLE_ORDERINGS, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                getOurDatabase().update(TABLE_ORDERINGS, values, KEY_ORDERINGID + " = ?", new String[]{Long.toString(ordering.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Version!", e);
            }
        }
    }

    /**
     * Writes a whole list of orderings inside one transaction, taking each group id from the
     * ordering itself. Unlike the single-ordering method, it does not write tags.
     */
    public void updateOrderingTable(ArrayList<Collection.Version.Group.Ordering> orderings) {
        getOurDatabase().beginTransaction();

        for (Collection.Version.Group.Ordering ordering : orderings) {
            ContentValues values = new ContentValues();
            values.put(KEY_ORDERINGID, ordering.getId());
            values.put(KEY_ORDERINGCVTID, ordering.getCollectionVintageTagId());
            values.put(KEY_ORDERINGGID, ordering.getGroupId());
            values.put(KEY_ORDERINGORDER, ordering.getOrder());
            values.put(KEY_ORDERINGDIRTY, ordering.isDirty());

            // CONFLICT_REPLACE deletes any row that clashes on the unique ordering id and inserts
            // the new one, so the replaced row gets a new local key and a unique clash raises no
            // exception.
            getOurDatabase().insertWithOnConflict(TABLE_ORDERINGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        // Marking the transaction successful before endTransaction commits all inserts together;
        // without it, endTransaction would roll them back.
        getOurDatabase().setTransactionSuccessful();
        getOurDatabase().endTransaction();
    }

    public void clearCollectionTable() {
        getOurDatabase().delete(TABLE_COLLECTIONS, null, null);
    }

    /**
     * Detaches collections from the channel by setting their channel id to 0 instead of deleting
     * them, so getChannel and getChannelCollections stop returning them.
     */
    public void clearChannelCollections(Channel channel) {
        ContentValues values = new ContentValues();
        values.put(KEY_COLLECTIONCID, 0);

        try {
            getOurDatabase().update(TABLE_COLLECTIONS, values, KEY_COLLECTIONCID + " = ?", new String[]{Long.toString(channel.getId())});
        }
        catch (SQLiteConstraintException e) {
            Log.e(getClass().getSimpleName(), "Failed clearing channel collections!", e);
        }
    }

    /**
     * Deletes the collection row, then each version row and every group pointing at those
     * versions. Orderings and tags of those groups stay in their tables. getVersions must be
     * non-null here, unlike in updateCollectionTable.
     */
    public void deleteCollection(Collection collection) {
        getOurDatabase().delete(TABLE_COLLECTIONS, KEY_COLLECTIONID + " = ?", new String[]{Long.toString(collection.getId())});
        for (Collection.Version version : collection.getVersions()) {
            getOurDatabase().delete(TABLE_VERSIONS, KEY_VERSIONID + " = ?", new String[]{Long.toString(version.getId())});
            getOurDatabase().delete(TABLE_GROUPS, KEY_GROUPVID + " = ?", new String[]{Long.toString(version.getId())});
        }
    }

    /**
     * Removes only the group row; its orderings keep their group id.
     */
    public void deleteGroup(Collection.Version.Group group) {
        getOurDatabase().delete(TABLE_GROUPS, KEY_GROUPID + " = ?", new String[]{Long.toString(group.getId())});
    }

    /**
     * Upserts a channel after upserting each of its collections, which cascade down to versions,
     * groups, orderings and tags. Traits, available traits and venues are stored as Gson JSON.
     */
    public void updateChannelTable(Channel channel) {
        ContentValues values = new ContentValues();
        values.put(KEY_CHANNELID, channel.getId());
        values.put(KEY_CHANNELIMAGE, channel.getImage());
        values.put(KEY_CHANNELNAME, channel.getName());
        values.put(KEY_CHANNELORDER, channel.getOrder());
        values.put(KEY_CHANNELTRAITS, Tools.getGson().toJson(channel.getTraits()));
        values.put(KEY_CHANNELAVTRAITS, Tools.getGson().toJson(channel.getAvailableCollectionTraits()));
        values.put(KEY_CHANNELDB, channel.isDefaultDisplayBin());
        values.put(KEY_CHANNELDP, channel.isDefaultDisplayPrice());
        values.put(KEY_CHANNELDQ, channel.isDefaultDisplayQuantity());
        values.put(KEY_CHANNELDBM, channel.getDefaultBadgeMethod());
        values.put(KEY_CHANNELDC, channel.getDefaultCurrency());
        values.put(KEY_CHANNELDT, channel.getDefaultTimezone());
        values.put(KEY_CHANNELCSV, channel.isHasDownloadCSV());
        values.put(KEY_CHANNELXLSX, channel.isHasDownloadXLSX());
        values.put(KEY_CHANNELPDF, channel.isHasDownloadPDF());
        values.put(KEY_CHANNELVENUES, Tools.getGson().toJson(channel.getVenues()));
        values.put(KEY_CHANNELMAXVENUES, channel.getMaxNumberOfVenues());
        values.put(KEY_CHANNELAID, channel.getAccount_id());

        if (channel.getCollections() != null) {
            for (Collection collection : channel.getCollections()) {
                updateCollectionTable(collection);
            }
        }

        try {
            getOurDatabase().insertOrThrow(TABLE_CHANNELS, null, values);
        }
        catch (SQLiteConstraintException e) {
            try {
                getOurDatabase().update(TABLE_CHANNELS, values, KEY_CHANNELID + " = ?", new String[]{Long.toString(channel.getId())});
            }
            catch (SQLiteConstraintException ex) {
                Log.e(getClass().getSimpleName(), "Failed updating Channel!", e);
            }
        }
    }

    /**
     * Finds the wine, vintage and tag behind one tag id and links them both ways. The inner joins
     * mean a tag whose vintage or wine is missing yields no row, and the method then returns null.
     */
    public Wine getWineWithTagId(long id) {
        // The join names bare columns such as KEY_TAGVINTAGEID and KEY_VINTAGEID. This works only
        // because none of these three tables share those names.
        String TABLE_WINE_VINTAGE_TAGS = TABLE_TAGS + " INNER JOIN " + TABLE_VINTAGES + " ON " + KEY_TAGVINTAGEID + " = " + KEY_VINTAGEID + " INNER JOIN " + TABLE_WINES + " ON " + KEY_VINTAGEWINEID + " = " + KEY_WINEID;
        String QUERY = "SELECT * FROM " + TABLE_WINE_VINTAGE_TAGS + " WHERE " + KEY_TAGID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(id)});
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs. The read methods below share this pattern.
        cursor.moveToFirst();

        Wine wine = null;
        // Tag, vintage and wine ids are UNIQUE, so at most one row arrives; the loop keeps the
        // wine of the last row.
        while (!cursor.isAfterLast()) {
            wine = getWineFromCursor(cursor);
            Vintage vintage = getVintageFromCursor(cursor);
            Tag tag = getTagFromCursor(cursor);
            tag.setVintage(vintage);
            vintage.addTag(tag);
            vintage.setWine(wine);
            wine.addVintage(vintage);
            cursor.moveToNext();
        }

        cursor.close();
        return wine;
    }

    /**
     * Channel columns are read from the first row only. Every row with a stored collection then
     * contributes one collection through the outer join. The collections are sorted by date and
     * headers are inserted before the channel is returned.
     */
    public Channel getChannel(long channelId) {
        // The outer join keeps the channel row even when the channel has no collections. The
        // collection columns of such a row are empty, and the check against 0 below filters them
        // out.
        String QUERY = "SELECT * FROM " + TABLE_CHANNELS + " LEFT OUTER JOIN " + TABLE_COLLECTIONS + " ON " + KEY_CHANNELID + " = " + KEY_COLLECTIONCID + " WHERE " + KEY_CHANNELID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(channelId)});
        cursor.moveToFirst();

        Channel channel = null;
        while (!cursor.isAfterLast()) {
            if (channel == null) {
                channel = getChannelFromCursor(cursor);
            }
            if (cursor.getLong(cursor.getColumnIndex(KEY_COLLECTIONID)) != 0) {
                channel.addCollection(getCollectionFromCursor(cursor));
            }

            cursor.moveToNext();
        }

        cursor.close();
        if (channel != null) {
            Collection.addHeadersToCollections(Collection.sortCollectionsByDate(channel.getCollections()));
        }
        return channel;
    }

    /**
     * Returns the import with that id, or null when no row matches.
     */
    public Import getImport(long importId) {
        String QUERY = "SELECT * FROM " + TABLE_IMPORTS + " WHERE " + KEY_IMPORTID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(importId)});
        cursor.moveToFirst();

        Import importObj = null;
        while (!cursor.isAfterLast()) {
            importObj = getImportFromCursor(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return importObj;
    }

    /**
     * Despite its parameter name, this matches on the account id column. When several permissions
     * share that account, the loop keeps the last row the cursor returns.
     */
    public Permission getPermission(long id) {
        String QUERY = "SELECT * FROM " + TABLE_PERMISSIONS + " WHERE " + KEY_PERMISSIONAID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(id)});
        cursor.moveToFirst();

        Permission permission = null;
        while (!cursor.isAfterLast()) {
            permission = getPermissionFromCursor(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return permission;
    }

    /**
     * Returns the permission for the given channel that belongs to the user from
     * Tools.getUserId(), or null. When several rows match, the last one wins.
     */
    public Permission getMyChannelPermission(long id) {
        String QUERY = "SELECT * FROM " + TABLE_PERMISSIONS + " WHERE " + KEY_PERMISSIONCHID + " = ? AND " + KEY_PERMISSIONUID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(id), Long.toString(Tools.getUserId())});
        cursor.moveToFirst();

        Permission permission = null;
        while (!cursor.isAfterLast()) {
            permission = getPermissionFromCursor(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return permission;
    }

    /**
     * Same lookup as getMyChannelPermission, filtered by collection id instead of channel id.
     */
    public Permission getMyCollectionPermission(long id) {
        String QUERY = "SELECT * FROM " + TABLE_PERMISSIONS + " WHERE " + KEY_PERMISSIONCOLID + " = ? AND " + KEY_PERMISSIONUID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(id), Long.toString(Tools.getUserId())});
        cursor.moveToFirst();

        Permission permission = null;
        while (!cursor.isAfterLast()) {
            permission = getPermissionFromCursor(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return permission;
    }

    /**
     * Same lookup, filtered by account id. Unlike getPermission, it also requires the row to
     * belong to the current user.
     */
    public Permission getMyAccountPermission(long id) {
        String QUERY = "SELECT * FROM " + TABLE_PERMISSIONS + " WHERE " + KEY_PERMISSIONAID + " = ? AND " + KEY_PERMISSIONUID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(id), Long.toString(Tools.getUserId())});
        cursor.moveToFirst();

        Permission permission = null;
        while (!cursor.isAfterLast()) {
            permission = getPermissionFromCursor(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return permission;
    }

    /**
     * Returns every permission matching id on a column chosen by type: 0 means account id, 1 means
     * channel id, and any other value means collection id. Example: type 2 with id 7 selects rows
     * whose collection id is 7. The list is empty when nothing matches.
     */
    public ArrayList<Permission> getPermissionsById(long id, int type) {
        Cursor cursor;
        if (type == 0) {
            String QUERY ="SELECT * FROM " + TABLE_PERMISSIONS + " WHERE " + KEY_PERMISSIONAID + " = ?";
            cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(id)});
        }
        else if (type == 1) {
            String QUERY ="SELECT * FROM " + TABLE_PERMISSIONS + " WHERE " + KEY_PERMISSIONCHID + " = ?";
            cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(id)});
        }
        else {
            String QUERY ="SELECT * FROM " + TABLE_PERMISSIONS + " WHERE " + KEY_PERMISSIONCOLID + " = ?";
            cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(id)});
        }

        ArrayList<Permission> items = new ArrayList<Permission>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Permission permission = getPermissionFromCursor(cursor);
            items.add(permission);
            cursor.moveToNext();
        }

        cursor.close();
        return items;
    }

    /**
     * Deletes every permission whose channel id matches. The account and collection id columns are
     * not consulted here.
     */
    public void deletePermissionsByChannelId(long channelId) {
        getOurDatabase().delete(TABLE_PERMISSIONS, KEY_PERMISSIONCHID + " = ?", new String[]{Long.toString(channelId)});
    }

    /**
     * Deletes all customer tags stored under this channel id.
     */
    public void deleteCustomerTags(long channelId) {
        getOurDatabase().delete(TABLE_CUSTOMERTAGS, KEY_CTCHID + " = ?", new String[]{Long.toString(channelId)});
    }

    /**
     * Deletes every parameter tied to the customer.
     */
    public void deleteCustomerParameters(long customerId) {
        getOurDatabase().delete(TABLE_CUSTOMERPARAMETERS, KEY_CPCID + " = ?", new String[]{Long.toString(customerId)});
    }

    public void deletePermissionsByCollectionId(long collectionId) {
        getOurDatabase().delete(TABLE_PERMISSIONS, KEY_PERMISSIONCOLID + " = ?", new String[]{Long.toString(collectionId)});
    }

    public void deletePermissionsByAccountId(long accountId) {
        getOurDatabase().delete(TABLE_PERMISSIONS, KEY_PERMISSIONAID + " = ?", new String[]{Long.toString(accountId)});
    }

    public void deletePermission(long permissionId) {
        getOurDatabase().delete(TABLE_PERMISSIONS, KEY_PERMISSIONID + " = ?", new String[]{Long.toString(permissionId)});
    }

    public void deleteCustomerTag(long customerTagId) {
        getOurDatabase().delete(TABLE_CUSTOMERTAGS, KEY_CTID + " = ?", new String[]{Long.toString(customerTagId)});
    }

    public void deleteCustomerParameter(long customerParameterId) {
        getOurDatabase().delete(TABLE_CUSTOMERPARAMETERS, KEY_CPID + " = ?", new String[]{Long.toString(customerParameterId)});
    }

    /**
     * Deletes every campaign stored under the channel, archived or not.
     */
    public void deleteCampaigns(long channelId) {
        getOurDatabase().delete(TABLE_CAMPAIGNS, KEY_CAMPAIGNCHID + " = ?", new String[]{Long.toString(channelId)});
    }

    /**
     * Deletes every party stored under the channel. Their customers stay in the Customers table.
     */
    public void deleteParties(long channelId) {
        getOurDatabase().delete(TABLE_PARTIES, KEY_PARTYCHID + " = ?", new String[]{Long.toString(channelId)});
    }

    /**
     * Returns one import row, with its wine attached when the row has a non-zero wine id. Returns
     * null when no row matches.
     */
    public ImportRow getImportRow(long importRowId) {
        String QUERY = "SELECT * FROM " + TABLE_IMPORTROWS + " LEFT OUTER JOIN " + TABLE_WINES + " ON " + KEY_IMPORTROWWID + " = " + KEY_WINEID + " WHERE " + KEY_IMPORTROWID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(importRowId)});
        cursor.moveToFirst();

        ImportRow importRow = null;
        while (!cursor.isAfterLast()) {
            importRow = getImportRowFromCursor(cursor);
            // The test uses the import row's own wine id column, not the joined wine's id.
            if (cursor.getLong(cursor.getColumnIndex(KEY_IMPORTROWWID)) != 0) {
                importRow.setWine(getWineFromCursor(cursor));
            }
            cursor.moveToNext();
        }

        cursor.close();
        return importRow;
    }

    public void deleteWine(Wine wine) {
        getOurDatabase().delete(TABLE_WINES, KEY_WINEID + " = ?" , new String[]{Long.toString(wine.getId())});
    }

    /**
     * Returns the channel's collections sorted by date with headers added, the same
     * post-processing that getChannel applies.
     */
    public ArrayList<Collection> getChannelCollections(long channelId) {
        String QUERY = "SELECT * FROM " + TABLE_COLLECTIONS + " WHERE " + KEY_COLLECTIONCID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(channelId)});
        ArrayList<Collection> collections = new ArrayList<Collection>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Collection collection = getCollectionFromCursor(cursor);
            collections.add(collection);
            cursor.moveToNext();
        }

        cursor.close();
        return Collection.addHeadersToCollections(Collection.sortCollectionsByDate(collections));
    }

    /**
     * Returns all customer tags stored under the channel id, in cursor order.
     */
    public ArrayList<CustomerTag> getCustomerTags(long channelId) {
        String QUERY = "SELECT * FROM " + TABLE_CUSTOMERTAGS + " WHERE " + KEY_CTCHID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(channelId)});
        ArrayList<CustomerTag> customerTags = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CustomerTag customerTag = getCustomerTagFromCursor(cursor);
            customerTags.add(customerTag);
            cursor.moveToNext();
        }

        cursor.close();
        return customerTags;
    }

    /**
     * archived true returns every campaign of the channel, archived ones included. archived false
     * keeps only campaigns whose archived flag is 0.
     */
    public ArrayList<Campaign> getCampaigns(long channelId, boolean archived) {
        String QUERY;
        Cursor cursor;
        if (archived) {
            QUERY = "SELECT * FROM " + TABLE_CAMPAIGNS + " WHERE " + KEY_CAMPAIGNCHID + " = ?";
            cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(channelId)});
        }
        else {
            QUERY = "SELECT * FROM " + TABLE_CAMPAIGNS + " WHERE " + KEY_CAMPAIGNCHID + " = ? AND " + KEY_CAMPAIGNARCHIVED + " = ?";
            cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(channelId), "0"});
        }
        ArrayList<Campaign> campaigns = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Campaign campaign = getCampaignFromCursor(cursor);
            campaigns.add(campaign);
            cursor.moveToNext();
        }

        cursor.close();
        return campaigns;
    }

    /**
     * Loads a party and rebuilds its customer list. Each customer in party.getCustomers() is
     * replaced by the Customers row with the same id, which includes its ratings, but keeps the
     * party's order value. Customers missing from that table are kept as they were. The list is
     * then sorted by order, and the method returns null when no party matches.
     */
    public Party getParty(long partyId) {
        String QUERY = "SELECT * FROM " + TABLE_PARTIES + " WHERE " + KEY_PARTYID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(partyId)});
        cursor.moveToFirst();
        Party party = null;
        while (!cursor.isAfterLast()) {
            party = getPartyFromCursor(cursor);
            if (party != null) {
                ArrayList<Customer> customers = new ArrayList<>();
                for (Customer customer : party.getCustomers()) {
                    // One getCustomer query runs per customer, and each one joins that customer's
                    // tags.
                    Customer dbCustomer = getCustomer(customer.getId());
                    if (dbCustomer != null) {
                        dbCustomer.setOrder(customer.getOrder());
                        customers.add(dbCustomer);
                    }
                    else {
                        customers.add(customer);
                    }
                }
                party.setCustomers(customers);
                Customer.sortCustomersByOrder(party.getCustomers());
            }
            cursor.moveToNext();
        }

        cursor.close();
        return party;
    }

    /**
     * Three filters apply. active true returns parties whose active flag is 1, whatever their
     * archive date. Otherwise, archived true returns parties with a non-NULL archive date, active
     * or not, and archived false returns parties with no archive date and an active flag of 0.
     * Example: active false and archived false include a party with flag 0 and a NULL date.
     * Customers are resolved as in getParty.
     */
    public ArrayList<Party> getParties(long channelId, boolean active, boolean archived) {
        String QUERY;
        Cursor cursor;
        if (active) {
            QUERY = "SELECT * FROM " + TABLE_PARTIES + " WHERE " + KEY_PARTYCHID + " = ? AND " + KEY_PARTYACTIVE + " = ?";
            cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(channelId), "1"});
        }
        else {
            if (archived) {
                QUERY = "SELECT * FROM " + TABLE_PARTIES + " WHERE " + KEY_PARTYCHID + " = ? AND " + KEY_PARTYAAT + " IS NOT NULL";
                cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(channelId)});
            }
            else {
                QUERY = "SELECT * FROM " + TABLE_PARTIES + " WHERE " + KEY_PARTYCHID + " = ? AND " + KEY_PARTYAAT + " IS NULL AND " + KEY_PARTYACTIVE + " = ?";
                cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(channelId), "0"});
            }
        }

        ArrayList<Party> parties = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Party party = getPartyFromCursor(cursor);
            ArrayList<Customer> customers = new ArrayList<>();
            for (Customer customer : party.getCustomers()) {
                Customer dbCustomer = getCustomer(customer.getId());
                if (dbCustomer != null) {
                    dbCustomer.setOrder(customer.getOrder());
                    customers.add(dbCustomer);
                }
                else {
                    customers.add(customer);
                }
            }
            party.setCustomers(customers);
            Customer.sortCustomersByOrder(party.getCustomers());
            parties.add(party);
            cursor.moveToNext();
        }

        cursor.close();
        return parties;
    }

    /**
     * Returns the parameters tied to the customer id, in cursor order.
     */
    public ArrayList<CustomerParameter> getCustomerParameters(long customerId) {
        String QUERY = "SELECT * FROM " + TABLE_CUSTOMERPARAMETERS + " WHERE " + KEY_CPCID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(customerId)});
        ArrayList<CustomerParameter> customerParameters = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CustomerParameter customerParameter = getCustomerParameterFromCursor(cursor);
            customerParameters.add(customerParameter);
            cursor.moveToNext();
        }

        cursor.close();
        return customerParameters;
    }

    /**
     * Returns the customer rows of the channel without their ratings; getCustomer is the method
     * that joins tags.
     */
    public ArrayList<Customer> getCustomers(long channelId) {
        String QUERY = "SELECT * FROM " + TABLE_CUSTOMERS + " WHERE " + KEY_CUSTOMERCHID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(channelId)});
        ArrayList<Customer> customers = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Customer customer = getCustomerFromCursor(cursor);
            customers.add(customer);
            cursor.moveToNext();
        }

        cursor.close();
        return customers;
    }

    /**
     * Tags whose customer id matches are joined in as ratings. The customer fields come from the
     * first row; each row with a stored tag then contributes one tag.
     */
    public Customer getCustomer(long customerId) {
        String QUERY = "SELECT * FROM " + TABLE_CUSTOMERS + " LEFT OUTER JOIN " + TABLE_TAGS + " ON " + KEY_CUSTOMERID + " = " + KEY_TAGCUSTOMERID + " WHERE " + KEY_CUSTOMERID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(customerId)});
        cursor.moveToFirst();

        Customer customer = null;
        while (!cursor.isAfterLast()) {
            if (customer == null) {
                customer = getCustomerFromCursor(cursor);
            }
            // Rows where the outer join found no tag have an empty tag id and add nothing, so a
            // customer without tags comes back with no ratings.
            if (cursor.getLong(cursor.getColumnIndex(KEY_TAGID)) != 0) {
                customer.addToRatings(getTagFromCursor(cursor));
            }
            cursor.moveToNext();
        }

        cursor.close();
        return customer;
    }

    /**
     * Group fields come from the first row, and each outer-joined row with a stored ordering adds one ordering. The
     * orderings are returned unsorted, unlike in getCollection.
     */
    public Collection.Version.Group getGroup(long groupId) {
        String QUERY = "SELECT * FROM " + TABLE_GROUPS + " LEFT OUTER JOIN " + TABLE_ORDERINGS + " ON " + KEY_GROUPID + " = " + KEY_ORDERINGGID + " WHERE " + KEY_GROUPID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(groupId)});
        cursor.moveToFirst();

        Collection.Version.Group group = null;
        while (!cursor.isAfterLast()) {
            if (group == null) {
                group = getGroupFromCursor(cursor);
            }
            // Rows without an ordering are skipped by this check, so a group with no orderings
            // comes back with none.
            if (cursor.getLong(cursor.getColumnIndex(KEY_ORDERINGID)) != 0) {
                group.addOrdering(getOrderingFromCursor(cursor));
            }
            cursor.moveToNext();
        }

        cursor.close();
        return group;
    }

    /**
     * Returns every tag stored under the customer id, each linked to a freshly built vintage and
     * wine. Left joins keep a tag whose vintage or wine is missing. Each row builds its own
     * objects, so two tags of one vintage yield two separate Vintage instances.
     */
    public ArrayList<Tag> getPurchaseHistoryWines(long customerId) {
        String QUERY = "SELECT * FROM " + TABLE_TAGS + " LEFT OUTER JOIN " + TABLE_VINTAGES + " ON " + KEY_TAGVINTAGEID + " = " + KEY_VINTAGEID + " LEFT OUTER JOIN " + TABLE_WINES + " ON " + KEY_VINTAGEWINEID + " = " + KEY_WINEID + " WHERE " + KEY_TAGCUSTOMERID + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(customerId)});
        ArrayList<Tag> tags = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Wine wine = getWineFromCursor(cursor);
            Vintage vintage = getVintageFromCursor(cursor);
            Tag tag = getTagFromCursor(cursor);
            tag.setVintage(vintage);
            vintage.setWine(wine);

            vintage.addTag(tag);
            wine.addVintage(vintage);
            tags.add(tag);
            cursor.moveToNext();
        }

        cursor.close();
        return tags;
    }

    /**
     * Returns one wine per joined row of a dirty ordering (flag 1) whose tag, vintage and wine are
     * all stored; the inner joins drop any ordering missing one of them. Each wine carries its
     * vintage, tag and ordering, plus a WineGroup built with an empty Group because the query does
     * not read groups.
     */
    public ArrayList<Wine> getDirtyWinesWithOrderings() {
        String QUERY = "SELECT * FROM " + TABLE_ORDERINGS + " INNER JOIN " + TABLE_TAGS + " ON " + KEY_ORDERINGID + " = " + KEY_TAGORDERINGID + " INNER JOIN " + TABLE_VINTAGES + " ON " + KEY_TAGVINTAGEID + " = " + KEY_VINTAGEID + " INNER JOIN " + TABLE_WINES + " ON " + KEY_VINTAGEWINEID + " = " + KEY_WINEID + " WHERE " + KEY_ORDERINGDIRTY + " = ?";
        Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{"1"});

        ArrayList<Wine> wines = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Wine wine = getWineFromCursor(cursor);
            Vintage vintage = getVintageFromCursor(cursor);
            Tag tag = getTagFromCursor(cursor);
            Collection.Version.Group.Ordering ordering = getOrderingFromCursor(cursor);
            ordering.setTag(tag);

            tag.setOrdering(ordering);
            tag.setVintage(vintage);
            vintage.setWine(wine);

            vintage.addTag(tag);
            wine.addVintage(vintage);
            wine.setWineGroup(new Wine.WineGroup(new Collection.Version.Group(), ordering));

            wines.add(wine);
            cursor.moveToNext();
        }

        cursor.close();
        return wines;
    }

    /**
     * Rebuilds a collection with one version, its groups and orderings, and each ordering's tag,
     * vintage and wine, from a seven-table outer join read in pages. Returns null when no row has
     * the id.
     */
    public Collection getCollection(long id) {
        // Groups and orderings seen so far, keyed by id. Rows that repeat a group or ordering, in
        // this page or a later one, reuse the object already built.
        Map<Long, Collection.Version.Group> groups = new HashMap<>();
        Map<Long, Collection.Version.Group.Ordering> orderings = new HashMap<>();
        Collection collection = null;
        Collection.Version version = null;
        ArrayList<Vintage> vintages = new ArrayList<>();

        // Row offset of the next page; it grows by 5000 after each non-empty page.
        int offset = 0;

        // Rows are read in pages of 5000 until a page comes back empty
        while (true) {
            // Each ordering with its tag, vintage and wine yields its own row, repeating the
            // collection, version and group columns. Where a child is missing, the outer join
            // fills that side with empty columns.
            String QUERY = "SELECT * FROM " + TABLE_COLLECTIONS + " LEFT OUTER JOIN " + TABLE_VERSIONS + " ON " + KEY_COLLECTIONID + " = " + KEY_VERSIONCID + " LEFT OUTER JOIN " + TABLE_GROUPS + " ON " + KEY_VERSIONID + " = " + KEY_GROUPVID + " LEFT OUTER JOIN " + TABLE_ORDERINGS + " ON " + KEY_GROUPID + " = " + KEY_ORDERINGGID + " LEFT OUTER JOIN " + TABLE_TAGS + " ON " + KEY_ORDERINGID + " = " + KEY_TAGORDERINGID + " LEFT OUTER JOIN " + TABLE_VINTAGES + " ON " + KEY_TAGVINTAGEID + " = " + KEY_VINTAGEID + " LEFT OUTER JOIN " + TABLE_WINES + " ON " + KEY_VINTAGEWINEID + " = " + KEY_WINEID + " WHERE " + KEY_COLLECTIONID + " = ? LIMIT 5000 OFFSET ?";
            Cursor cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(id), Integer.toString(offset)});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Collection fields are taken from the first row read.
                if (collection == null) {
                    collection = getCollectionFromCursor(cursor);
                }
                // Only the first non-zero version id seen becomes the version; later rows do not
                // replace it. A collection with no stored version leaves version null.
                if (version == null && cursor.getLong(cursor.getColumnIndex(KEY_VERSIONID)) != 0) {
                    version = getVersionFromCursor(cursor);
                    collection.addVersion(version);
                }

                Collection.Version.Group group = null;
                // A known group id reuses the stored group. Group id 0 never enters the map, so a
                // row without a group leaves group null.
                if (groups.containsKey(cursor.getLong(cursor.getColumnIndex(KEY_GROUPID)))) {
                    group = groups.get(cursor.getLong(cursor.getColumnIndex(KEY_GROUPID)));
                }
                else if (cursor.getLong(cursor.getColumnIndex(KEY_GROUPID)) != 0) {
                    // A new group is added to the current version and remembered for later rows.
                    group = getGroupFromCursor(cursor);
                    version.addGroup(group);
                    groups.put(group.getId(), group);
                }

                // An ordering is built only when its ordering, tag, vintage and wine ids are all
                // non-zero. An ordering lacking any part of that chain is left out of the result.
                if (cursor.getLong(cursor.getColumnIndex(KEY_ORDERINGID)) != 0 && cursor.getLong(cursor.getColumnIndex(KEY_TAGID)) != 0 && cursor.getLong(cursor.getColumnIndex(KEY_VINTAGEID)) != 0 && cursor.getLong(cursor.getColumnIndex(KEY_WINEID)) != 0) {
                    Collection.Version.Group.Ordering ordering;
                    // A repeated ordering id reuses the existing object, and the tag built below
                    // then replaces the tag a previous row set.
                    if (orderings.containsKey(cursor.getLong(cursor.getColumnIndex(KEY_ORDERINGID)))) {
                        ordering = orderings.get(cursor.getLong(cursor.getColumnIndex(KEY_ORDERINGID)));
                    }
                    else {
                        ordering = getOrderingFromCursor(cursor);
                        group.addOrdering(ordering);
                        orderings.put(ordering.getId(), ordering);
                    }

                    Tag tag = getTagFromCursor(cursor);
                    ordering.setTag(tag);
                    Vintage vintage = getVintageFromCursor(cursor);
                    vintages.add(vintage);

                    tag.setVintage(vintage);
                    vintage.addTag(tag);
                    Wine wine = getWineFromCursor(cursor);
                    vintage.setWine(wine);
                    wine.addVintage(vintage);
                    // The WineGroup lets the wine refer back to the group and ordering it came
                    // from.
                    wine.setWineGroup(new Wine.WineGroup(group, ordering));
                }

                cursor.moveToNext();
            }

            // An empty page ends the loop. Example: 12000 rows give pages of 5000, 5000 and 2000
            // rows at offsets 0, 5000 and 10000, and the query at offset 15000 returns none, so
            // four queries run.
            if (cursor.getCount() == 0) {
                cursor.close();
                break;
            }
            else {
                cursor.close();
                offset += 5000;
            }
        }

        // The version stays null when the collection has no stored version, so it is checked
        // before version.getGroups() is used. Groups and orderings are sorted only after all
        // pages are read, because rows arrive in no guaranteed order.
        if (collection != null && version != null) {
            Collection.Version.Group.sortGroups(version.getGroups());
            for (Collection.Version.Group group : version.getGroups()) {
                Collection.Version.Group.Ordering.sortOrders(group.getOrderings());
            }
        }

        // Null when no row matched the id.
        return collection;
    }

    /**
     * channelId chooses the filter column: any non-zero value filters on channel id and ignores
     * collectionId, while 0 filters on collectionId. Only imports whose headers-mapped flag is 1
     * are returned, and archived false also drops those whose status equals archived. Example:
     * channelId 0, collectionId 9 and archived false select the mapped, non-archived imports of
     * collection 9.
     */
    public ArrayList<Import> getImports(long channelId, long collectionId, boolean archived) {
        String QUERY;
        Cursor cursor;
        if (channelId != 0) {
            if (archived) {
                QUERY = "SELECT * FROM " + TABLE_IMPORTS + " WHERE " + KEY_IMPORTCHID + " = ? AND " + KEY_IMPORTHM + " = ?";
                cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(channelId), "1"});
            }
            else {
                // In SQL, comparing a NULL status with != gives no match, so imports with no
                // stored status are also left out of this branch.
                QUERY = "SELECT * FROM " + TABLE_IMPORTS + " WHERE " + KEY_IMPORTCHID + " = ? AND " + KEY_IMPORTST + " != ? AND " + KEY_IMPORTHM + " = ?";
                cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(channelId), "archived", "1"});
            }
        }
        else {
            if (archived) {
                QUERY = "SELECT * FROM " + TABLE_IMPORTS + " WHERE " + KEY_IMPORTCOID + " = ? AND " + KEY_IMPORTHM + " = ?";
                cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(collectionId), "1"});
            }
            else {
                QUERY = "SELECT * FROM " + TABLE_IMPORTS + " WHERE " + KEY_IMPORTCOID + " = ? AND " + KEY_IMPORTST + " != ? AND " + KEY_IMPORTHM + " = ?";
                cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(collectionId), "archived", "1"});
            }
        }
        ArrayList<Import> imports = new ArrayList<Import>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Import importObj = getImportFromCursor(cursor);
            imports.add(importObj);
            cursor.moveToNext();
        }

        cursor.close();
        return imports;
    }

    /**
     * Maps the row type to flag filters on the import id. IGNORED means unconfirmed and archived;
     * UNCONFIRMED means unconfirmed and not archived; CONFIRMED means confirmed, not archived and
     * not yet imported; any other type means confirmed, not archived and imported. Each row gets
     * its wine attached when its wine id is non-zero.
     */
    public ArrayList<ImportRow> getImportRows(long id, ImportRowType type) {
        String QUERY;
        Cursor cursor;
        if (type == ImportRowType.IGNORED) {
            QUERY = "SELECT * FROM " + TABLE_IMPORTROWS + " LEFT OUTER JOIN " + TABLE_WINES + " ON " + KEY_IMPORTROWWID + " = " + KEY_WINEID + " WHERE " + KEY_IMPORTROWIID + " = ? AND " + KEY_IMPORTROWCON + " = ? AND " + KEY_IMPORTROWAR + " = ?";
            cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(id), "0", "1"});
        }
        else if (type == ImportRowType.UNCONFIRMED) {
            QUERY = "SELECT * FROM " + TABLE_IMPORTROWS + " LEFT OUTER JOIN " + TABLE_WINES + " ON " + KEY_IMPORTROWWID + " = " + KEY_WINEID + " WHERE " + KEY_IMPORTROWIID + " = ? AND " + KEY_IMPORTROWCON + " = ? AND " + KEY_IMPORTROWAR + " = ?";
            cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(id), "0", "0"});
        }
        else if (type == ImportRowType.CONFIRMED) {
            QUERY = "SELECT * FROM " + TABLE_IMPORTROWS + " LEFT OUTER JOIN " + TABLE_WINES + " ON " + KEY_IMPORTROWWID + " = " + KEY_WINEID + " WHERE " + KEY_IMPORTROWIID + " = ? AND " + KEY_IMPORTROWCON + " = ? AND " + KEY_IMPORTROWAR + " = ? AND " + KEY_IMPORTROWIMP + " = ?";
            cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(id), "1", "0", "0"});
        }
        else {
            QUERY = "SELECT * FROM " + TABLE_IMPORTROWS + " LEFT OUTER JOIN " + TABLE_WINES + " ON " + KEY_IMPORTROWWID + " = " + KEY_WINEID + " WHERE " + KEY_IMPORTROWIID + " = ? AND " + KEY_IMPORTROWCON + " = ? AND " + KEY_IMPORTROWAR + " = ? AND " + KEY_IMPORTROWIMP + " = ?";
            cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(id), "1", "0", "1"});
        }

        ArrayList<ImportRow> importRows = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ImportRow importRow = getImportRowFromCursor(cursor);
            if (cursor.getLong(cursor.getColumnIndex(KEY_IMPORTROWWID)) != 0) {
                importRow.setWine(getWineFromCursor(cursor));
            }
            importRows.add(importRow);
            cursor.moveToNext();
        }

        cursor.close();
        return importRows;
    }

    /**
     * type ALL, in any letter case, returns all of the customer's preference styles. Any other
     * value keeps only those whose joined style has exactly that type. type must be non-null, and
     * each result carries the Style built from the joined columns.
     */
    public ArrayList<PreferenceStyle> getStyles(String type, long customerId) {
        String QUERY;
        Cursor cursor;

        if (type.equalsIgnoreCase("ALL")) {
            QUERY = "SELECT * FROM " + TABLE_PREFERENCESTYLES + " LEFT OUTER JOIN " + TABLE_STYLES + " ON " + KEY_PSTYLESID + " = " + KEY_STYLEID + " WHERE " + KEY_PSTYLECID + " = ?";
            cursor = getOurDatabase().rawQuery(QUERY, new String[]{Long.toString(customerId)});
        }
        else {
            QUERY = "SELECT * FROM " + TABLE_PREFERENCESTYLES + " LEFT OUTER JOIN " + TABLE_STYLES + " ON " + KEY_PSTYLESID + " = " + KEY_STYLEID + " WHERE " + KEY_STYLETYPE + " = ? AND " + KEY_PSTYLECID + " = ?";
            cursor = getOurDatabase().rawQuery(QUERY, new String[]{type, Long.toString(customerId)});
        }

        ArrayList<PreferenceStyle> preferenceStyles = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PreferenceStyle preferenceStyle = getPreferenceStyleFromCursor(cursor);
            preferenceStyle.setStyle(getStyleFromCursor(cursor));
            preferenceStyles.add(preferenceStyle);
            cursor.moveToNext();
        }

        cursor.close();
        return preferenceStyles;
    }

    /**
     * Reads preference style columns by name, so it works on any cursor that includes them. Its
     * two flags are true only when stored as 1.
     */
    public PreferenceStyle getPreferenceStyleFromCursor(Cursor cursor) {
        int pStyleIdColumn = cursor.getColumnIndex(KEY_PSTYLEID);
        int pStyleConflictColumn = cursor.getColumnIndex(KEY_PSTYLECONFLICT);
        int pStyleOPColumn = cursor.getColumnIndex(KEY_PSTYLEOP);
        int pStyleORColumn = cursor.getColumnIndex(KEY_PSTYLEOR);
        int pStyleRefineColumn = cursor.getColumnIndex(KEY_PSTYLEREFINE);
        int pStyleRatingColumn = cursor.getColumnIndex(KEY_PSTYLERATING);

        return new PreferenceStyle(cursor.getLong(pStyleIdColumn), cursor.getInt(pStyleRefineColumn) == 1, cursor.getInt(pStyleConflictColumn) == 1, cursor.getInt(pStyleORColumn), cursor.getInt(pStyleOPColumn), cursor.getInt(pStyleRatingColumn));
    }

    /**
     * Builds a Style from the joined style columns; foods come back as the stored JSON text.
     */
    public Style getStyleFromCursor(Cursor cursor) {
        int styleIdColumn = cursor.getColumnIndex(KEY_STYLEID);
        int styleDescriptionColumn = cursor.getColumnIndex(KEY_STYLEDESCRIPTION);
        int styleKeywordsColumn = cursor.getColumnIndex(KEY_STYLEKEYWORDS);
        int styleNameColumn = cursor.getColumnIndex(KEY_STYLENAME);
        int styleTypeColumn = cursor.getColumnIndex(KEY_STYLETYPE);
        int styleFoodsColumn = cursor.getColumnIndex(KEY_STYLEFOODS);

        return new Style(cursor.getLong(styleIdColumn), cursor.getString(styleNameColumn), cursor.getString(styleTypeColumn), cursor.getString(styleDescriptionColumn), cursor.getString(styleFoodsColumn), cursor.getString(styleKeywordsColumn));
    }

    /**
     * Returns every stored channel with its account. The left join keeps channels whose account is
     * not stored, and for those the Account is built from the empty account columns.
     */
    public ArrayList<Channel> getChannels() {
        String QUERY = "SELECT * FROM " + TABLE_CHANNELS + " LEFT OUTER JOIN " + TABLE_ACCOUNTS + " ON " + KEY_CHANNELAID + " = " + KEY_ACCOUNTID;
        Cursor cursor = getOurDatabase().rawQuery(QUERY, null);
        ArrayList<Channel> channels = new ArrayList<Channel>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Channel channel = getChannelFromCursor(cursor);
            Account account = getAccountFromCursor(cursor);
            channel.setAccount(account);
            channels.add(channel);
            cursor.moveToNext();
        }

        cursor.close();
        return channels;
    }

    /**
     * Reads channel columns by name from any cursor that contains them, such as the joins in
     * getChannel and getChannels. Integer flags become true only when stored as 1, and JSON
     * columns are passed on as text.
     */
    public Channel getChannelFromCursor(Cursor cursor) {
        int channelIdColumn = cursor.getColumnIndex(KEY_CHANNELID);
        int channelImageColumn = cursor.getColumnIndex(KEY_CHANNELIMAGE);
        int channelNameColumn = cursor.getColumnIndex(KEY_CHANNELNAME);
        int channelOrderColumn = cursor.getColumnIndex(KEY_CHANNELORDER);
        int channelTraitsColumn = cursor.getColumnIndex(KEY_CHANNELTRAITS);
        int channelAvTraitsColumn = cursor.getColumnIndex(KEY_CHANNELAVTRAITS);
        int channelDBColumn = cursor.getColumnIndex(KEY_CHANNELDB);
        int channelDBMColumn = cursor.getColumnIndex(KEY_CHANNELDBM);
        int channelDCColumn = cursor.getColumnIndex(KEY_CHANNELDC);
        int channelDTColumn = cursor.getColumnIndex(KEY_CHANNELDT);
        int channelDPColumn = cursor.getColumnIndex(KEY_CHANNELDP);
        int channelDQColumn = cursor.getColumnIndex(KEY_CHANNELDQ);
        int channelCSVColumn = cursor.getColumnIndex(KEY_CHANNELCSV);
        int channelPDFColumn = cursor.getColumnIndex(KEY_CHANNELPDF);
        int channelXLSXColumn = cursor.getColumnIndex(KEY_CHANNELXLSX);
        int channelVenuesColumn = cursor.getColumnIndex(KEY_CHANNELVENUES);
        int channelMaxVenuesColumn = cursor.getColumnIndex(KEY_CHANNELMAXVENUES);
        int channelAIDColumn = cursor.getColumnIndex(KEY_CHANNELAID);

        long channelId = cursor.getLong(channelIdColumn);
        String channelName = cursor.getString(channelNameColumn);
        int channelOrder = cursor.getInt(channelOrderColumn);
        String channelImage = cursor.getString(channelImageColumn);
        String channelTraits = cursor.getString(channelTraitsColumn);
        String channelAvTraits = cursor.getString(channelAvTraitsColumn);
        String channelDT = cursor.getString(channelDTColumn);
        String channelDC = cursor.getString(channelDCColumn);
        String channelDBM = cursor.getString(channelDBMColumn);
        boolean channelDP = cursor.getInt(channelDPColumn) == 1;
        boolean channelDQ = cursor.getInt(channelDQColumn) == 1;
        boolean channelDB = cursor.getInt(channelDBColumn) == 1;
        boolean channelCSV = cursor.getInt(channelCSVColumn) == 1;
        boolean channelXLSX = cursor.getInt(channelXLSXColumn) == 1;
        boolean channelPDF = cursor.getInt(channelPDFColumn) == 1;
        String channelVenues = cursor.getString(channelVenuesColumn);
        int channelMaxVenues = cursor.getInt(channelMaxVenuesColumn);
        long channelAID = cursor.getLong(channelAIDColumn);

        return new Channel(channelId, channelName, channelOrder, channelImage, channelTraits, channelAvTraits, channelDT, channelDC, channelDBM, channelDP, channelDQ, channelDB, channelCSV, channelXLSX, channelPDF, channelVenues, channelMaxVenues, channelAID);
    }

    /**
     * Builds a Wine from the wine columns of the current row. Images come back as the stored JSON
     * text, and flags are true only for 1.
     */
    public Wine getWineFromCursor(Cursor cursor) {
        int wineIdColumn = cursor.getColumnIndex(KEY_WINEID);
        int wineNameColumn = cursor.getColumnIndex(KEY_WINENAME);
        int wineBrandColumn = cursor.getColumnIndex(KEY_WINEBRAND);
        int wineCAColumn = cursor.getColumnIndex(KEY_WINECA);
        int wineGrapeColumn = cursor.getColumnIndex(KEY_WINEGRAPE);
        int wineUAColumn = cursor.getColumnIndex(KEY_WINEUA);
        int wineNVColumn = cursor.getColumnIndex(KEY_WINENV);
        int wineDecantColumn = cursor.getColumnIndex(KEY_WINEDECANT);
        int wineRegionColumn = cursor.getColumnIndex(KEY_WINEREGION);
        int wineTypeColumn = cursor.getColumnIndex(KEY_WINETYPE);
        int wineBackImageColumn = cursor.getColumnIndex(KEY_WINEBACKIMAGE);
        int wineImageColumn = cursor.getColumnIndex(KEY_WINEIMAGE);
        int wineLocalIdColumn = cursor.getColumnIndex(KEY_WINELOCALID);
        int wineDirtyColumn = cursor.getColumnIndex(KEY_WINEDIRTY);

        return new Wine(cursor.getLong(wineIdColumn), cursor.getString(wineNameColumn), cursor.getString(wineGrapeColumn), cursor.getInt(wineDecantColumn) == 1, cursor.getInt(wineNVColumn) == 1, cursor.getString(wineTypeColumn), cursor.getString(wineImageColumn), cursor.getString(wineBackImageColumn), cursor.getString(wineBrandColumn), cursor.getString(wineRegionColumn), cursor.getString(wineCAColumn), cursor.getString(wineUAColumn), cursor.getInt(wineDirtyColumn) == 1);
    }

    /**
     * Builds a Vintage from the current row; the price is read as a double to match its DOUBLE
     * column.
     */
    public Vintage getVintageFromCursor(Cursor cursor) {
        int vintageIdColumn = cursor.getColumnIndex(KEY_VINTAGEID);
        int vintageCAColumn = cursor.getColumnIndex(KEY_VINTAGECA);
        int vintageDollarSignsColumn = cursor.getColumnIndex(KEY_VINTAGEDOLLARSIGNS);
        int vintageFreshColumn = cursor.getColumnIndex(KEY_VINTAGEFRESH);
        int vintageImageColumn = cursor.getColumnIndex(KEY_VINTAGEIMAGE);
        int vintagePriceColumn = cursor.getColumnIndex(KEY_VINTAGEPRICE);
        int vintageUAColumn = cursor.getColumnIndex(KEY_VINTAGEUA);
        int vintageRecommendableColumn = cursor.getColumnIndex(KEY_VINTAGERECOMMENDABLE);
        int vintageYearColumn = cursor.getColumnIndex(KEY_VINTAGEYEAR);
        int vintageLocalIdColumn = cursor.getColumnIndex(KEY_VINTAGELOCALID);

        return new Vintage(cursor.getLong(vintageIdColumn), cursor.getInt(vintageYearColumn),cursor.getInt(vintageFreshColumn) == 1, cursor.getInt(vintageRecommendableColumn) == 1, cursor.getDouble(vintagePriceColumn), cursor.getInt(vintageDollarSignsColumn), cursor.getString(vintageImageColumn), cursor.getString(vintageCAColumn), cursor.getString(vintageUAColumn));
    }

    /**
     * Builds a Tag from the current row. Ordering, customer and wine ids are not passed to the
     * constructor; getDirtyWinesWithOrderings links the ordering afterwards with setOrdering.
     */
    public Tag getTagFromCursor(Cursor cursor) {
        int tagCAColumn = cursor.getColumnIndex(KEY_TAGCA);
        int tagCollectionIdColumn = cursor.getColumnIndex(KEY_TAGCOLLECTIONID);
        int tagCommentColumn = cursor.getColumnIndex(KEY_TAGCOMMENT);
        int taggedInCIDColumn = cursor.getColumnIndex(KEY_TAGGEDINCID);
        int taggedInCVIDColumn = cursor.getColumnIndex(KEY_TAGGEDINCVID);
        int tagIdColumn = cursor.getColumnIndex(KEY_TAGID);
        int tagLocationColumn = cursor.getColumnIndex(KEY_TAGLOCATION);
        int tagSharingColumn = cursor.getColumnIndex(KEY_TAGSHARING);
        int tagTypeColumn = cursor.getColumnIndex(KEY_TAGTYPE);
        int tagUAColumn = cursor.getColumnIndex(KEY_TAGUA);
        int tagUserIdColumn = cursor.getColumnIndex(KEY_TAGUSERID);
        int tagValueColumn = cursor.getColumnIndex(KEY_TAGVALUE);
        int tagVintageIdColumn = cursor.getColumnIndex(KEY_TAGVINTAGEID);
        int tagDirtyColumn = cursor.getColumnIndex(KEY_TAGDIRTY);
        int tagLocalIdColumn = cursor.getColumnIndex(KEY_TAGLOCALID);
        int tagBadgeColumn = cursor.getColumnIndex(KEY_TAGBADGE);
        int tagParamsColumn = cursor.getColumnIndex(KEY_TAGPARAMS);

        return new Tag(cursor.getLong(tagIdColumn), cursor.getLong(tagUserIdColumn), cursor.getLong(tagVintageIdColumn), cursor.getLong(tagCollectionIdColumn), cursor.getLong(taggedInCIDColumn), cursor.getLong(taggedInCVIDColumn), cursor.getString(tagTypeColumn), cursor.getString(tagValueColumn), cursor.getString(tagCommentColumn), cursor.getString(tagLocationColumn), cursor.getString(tagCAColumn), cursor.getString(tagUAColumn), cursor.getString(tagSharingColumn), cursor.getInt(tagDirtyColumn) == 1, cursor.getString(tagBadgeColumn), cursor.getString(tagParamsColumn));
    }

    /**
     * Builds an Import from the current row; all six flags are true only when stored as 1.
     */
    public Import getImportFromCursor(Cursor cursor) {
        int importNameColumn = cursor.getColumnIndex(KEY_IMPORTNAME);
        int importARDColumn = cursor.getColumnIndex(KEY_IMPORTARD);
        int importCAColumn = cursor.getColumnIndex(KEY_IMPORTCA);
        int importChannelIdColumn = cursor.getColumnIndex(KEY_IMPORTCHID);
        int importChannelNameColumn = cursor.getColumnIndex(KEY_IMPORTCHN);
        int importCollectionIdColumn = cursor.getColumnIndex(KEY_IMPORTCOID);
        int importCollectionNameColumn = cursor.getColumnIndex(KEY_IMPORTCON);
        int importHeadersDigitizedColumn = cursor.getColumnIndex(KEY_IMPORTHD);
        int importIdColumn = cursor.getColumnIndex(KEY_IMPORTID);
        int importIgnoreColumn = cursor.getColumnIndex(KEY_IMPORTIGNORE);
        int importRowCountColumn = cursor.getColumnIndex(KEY_IMPORTRC);
        int importReplaceColumn = cursor.getColumnIndex(KEY_IMPORTREP);
        int importStatusColumn = cursor.getColumnIndex(KEY_IMPORTST);
        int importUAColumn = cursor.getColumnIndex(KEY_IMPORTUA);
        int importHeadersMappedColumn = cursor.getColumnIndex(KEY_IMPORTHM);
        int importAllRowsMatchAttemptedColumn = cursor.getColumnIndex(KEY_IMPORTARMA);

        String importChannelName = cursor.getString(importChannelNameColumn);
        String importCollectionName = cursor.getString(importCollectionNameColumn);
        boolean importARD = cursor.getInt(importARDColumn) == 1;
        String importStatus = cursor.getString(importStatusColumn);
        String importUA = cursor.getString(importUAColumn);
        String importCA = cursor.getString(importCAColumn);
        long importChannelId = cursor.getLong(importChannelIdColumn);
        long importCollectionId = cursor.getLong(importCollectionIdColumn);
        long importId = cursor.getLong(importIdColumn);
        boolean importHD = cursor.getInt(importHeadersDigitizedColumn) == 1;
        String importName = cursor.getString(importNameColumn);
        int importRowCount = cursor.getInt(importRowCountColumn);
        boolean importReplace = cursor.getInt(importReplaceColumn) == 1;
        boolean importIgnore = cursor.getInt(importIgnoreColumn) == 1;
        boolean importARMA = cursor.getInt(importAllRowsMatchAttemptedColumn) == 1;
        boolean importHM = cursor.getInt(importHeadersMappedColumn) == 1;

        return new Import(importChannelName, importCollectionName, importARD, importStatus, importUA, importCA, importChannelId, importCollectionId, importId, importHD, importName, importRowCount, importReplace, importIgnore, importARMA, importHM);
    }

    /**
     * Builds a Permission from the current row; the three role flags are true only when stored as
     * 1.
     */
    public Permission getPermissionFromCursor(Cursor cursor) {
        int permissionNameColumn = cursor.getColumnIndex(KEY_PERMISSIONNAME);
        int permissionAIDColumn = cursor.getColumnIndex(KEY_PERMISSIONAID);
        int permissionAURLColumn = cursor.getColumnIndex(KEY_PERMISSIONAURL);
        int permissionCHIDColumn = cursor.getColumnIndex(KEY_PERMISSIONCHID);
        int permissionCOLIDColumn = cursor.getColumnIndex(KEY_PERMISSIONCOLID);
        int permissionEmailColumn = cursor.getColumnIndex(KEY_PERMISSIONEMAIL);
        int permissionIdColumn = cursor.getColumnIndex(KEY_PERMISSIONID);
        int permissionISADColumn = cursor.getColumnIndex(KEY_PERMISSIONISAD);
        int permissionISEDColumn = cursor.getColumnIndex(KEY_PERMISSIONISED);
        int permissionISVIColumn = cursor.getColumnIndex(KEY_PERMISSIONISVI);
        int permissionUIDColumn = cursor.getColumnIndex(KEY_PERMISSIONUID);

        return new Permission(cursor.getLong(permissionAIDColumn), cursor.getLong(permissionCHIDColumn), cursor.getLong(permissionCOLIDColumn), cursor.getString(permissionAURLColumn), cursor.getString(permissionEmailColumn), cursor.getLong(permissionIdColumn), cursor.getInt(permissionISADColumn) == 1, cursor.getInt(permissionISEDColumn) == 1, cursor.getInt(permissionISVIColumn) == 1, cursor.getString(permissionNameColumn), cursor.getLong(permissionUIDColumn));
    }

    /**
     * Builds an Account from the account columns; it is used on the outer-joined rows of
     * getChannels.
     */
    public Account getAccountFromCursor(Cursor cursor) {
        int accountNameColumn = cursor.getColumnIndex(KEY_ACCOUNTNAME);
        int accountAL1Column = cursor.getColumnIndex(KEY_ACCOUNTAL1);
        int accountAL2Column = cursor.getColumnIndex(KEY_ACCOUNTAL2);
        int accountCityColumn = cursor.getColumnIndex(KEY_ACCOUNTCITY);
        int accountCountryColumn = cursor.getColumnIndex(KEY_ACCOUNTCOUNTRY);
        int accountIdColumn = cursor.getColumnIndex(KEY_ACCOUNTID);
        int accountPhoneColumn = cursor.getColumnIndex(KEY_ACCOUNTPHONE);
        int accountStateColumn = cursor.getColumnIndex(KEY_ACCOUNTSTATE);
        int accountTypeColumn = cursor.getColumnIndex(KEY_ACCOUNTTYPE);
        int accountURLColumn = cursor.getColumnIndex(KEY_ACCOUNTURL);
        int accountZipColumn = cursor.getColumnIndex(KEY_ACCOUNTZIP);

        return new Account(cursor.getLong(accountIdColumn), cursor.getString(accountNameColumn), cursor.getString(accountTypeColumn), cursor.getString(accountAL1Column), cursor.getString(accountAL2Column), cursor.getString(accountCityColumn), cursor.getString(accountStateColumn), cursor.getString(accountZipColumn), cursor.getString(accountCountryColumn), cursor.getString(accountPhoneColumn), cursor.getString(accountURLColumn));
    }

    /**
     * Builds an ImportRow from the current row. Its import id column is not passed on, and data
     * and parameters come back as the stored JSON text.
     */
    public ImportRow getImportRowFromCursor(Cursor cursor) {
        int importRowCAColumn = cursor.getColumnIndex(KEY_IMPORTROWCA);
        int importRowConfirmedColumn = cursor.getColumnIndex(KEY_IMPORTROWCON);
        int importRowDataColumn = cursor.getColumnIndex(KEY_IMPORTROWDATA);
        int importRowIdColumn = cursor.getColumnIndex(KEY_IMPORTROWID);
        int importRowImportedColumn = cursor.getColumnIndex(KEY_IMPORTROWIMP);
        int importRowNumberColumn = cursor.getColumnIndex(KEY_IMPORTROWNUM);
        int importRowParametersColumn = cursor.getColumnIndex(KEY_IMPORTROWPAR);
        int importRowArchivedColumn = cursor.getColumnIndex(KEY_IMPORTROWAR);
        int importRowQueriedColumn = cursor.getColumnIndex(KEY_IMPORTROWQFS);
        int importRowTagIdColumn = cursor.getColumnIndex(KEY_IMPORTROWTID);
        int importRowUAColumn = cursor.getColumnIndex(KEY_IMPORTROWUA);
        int importRowWineIdColumn = cursor.getColumnIndex(KEY_IMPORTROWWID);
        int importRowYearColumn = cursor.getColumnIndex(KEY_IMPORTROWYR);

        return new ImportRow(cursor.getInt(importRowConfirmedColumn) == 1, cursor.getInt(importRowArchivedColumn) == 1, cursor.getInt(importRowQueriedColumn) == 1, cursor.getString(importRowUAColumn), cursor.getString(importRowCAColumn), cursor.getLong(importRowWineIdColumn), cursor.getLong(importRowTagIdColumn), cursor.getLong(importRowIdColumn), cursor.getInt(importRowImportedColumn) == 1, cursor.getInt(importRowNumberColumn), cursor.getString(importRowYearColumn), cursor.getString(importRowParametersColumn), cursor.getString(importRowDataColumn));
    }

    /**
     * Builds a Collection from the collection columns by name, so it serves the plain,
     * channel-joined and seven-table queries alike. Every flag is true only when stored as 1.
     */
    public Collection getCollectionFromCursor(Cursor cursor) {
        int collectionCAColumn = cursor.getColumnIndex(KEY_COLLECTIONCA);
        int collectionCIDColumn = cursor.getColumnIndex(KEY_COLLECTIONCID);
        int collectionCodeColumn = cursor.getColumnIndex(KEY_COLLECTIONCODE);
        int collectionCommentColumn = cursor.getColumnIndex(KEY_COLLECTIONCOMMENT);
        int collectionDescriptionColumn = cursor.getColumnIndex(KEY_COLLECTIONDESC);
        int collectionDisplayNameColumn = cursor.getColumnIndex(KEY_COLLECTIONDN);
        int collectionEndDateColumn = cursor.getColumnIndex(KEY_COLLECTIONED);
        int collectionIdColumn = cursor.getColumnIndex(KEY_COLLECTIONID);
        int collectionImageColumn = cursor.getColumnIndex(KEY_COLLECTIONIMAGE);
        int collectionNameColumn = cursor.getColumnIndex(KEY_COLLECTIONNAME);
        int collectionOrderColumn = cursor.getColumnIndex(KEY_COLLECTIONORDER);
        int collectionPublishedColumn = cursor.getColumnIndex(KEY_COLLECTIONPUBLISHED);
        int collectionStartDateColumn = cursor.getColumnIndex(KEY_COLLECTIONSD);
        int collectionAutoWiliColumn = cursor.getColumnIndex(KEY_COLLECTIONAUTOWILI);
        int collectionTraitsColumn = cursor.getColumnIndex(KEY_COLLECTIONTRAITS);
        int collectionUAColumn = cursor.getColumnIndex(KEY_COLLECTIONUA);
        int collectionVenueColumn = cursor.getColumnIndex(KEY_COLLECTIONVENUE);
        int collectionLocalIdColumn = cursor.getColumnIndex(KEY_COLLECTIONLOCALID);
        int collectionChannelNameColumn = cursor.getColumnIndex(KEY_COLLECTIONCHANNELNAME);
        int collectionSavedColumn = cursor.getColumnIndex(KEY_COLLECTIONSAVED);
        int collectionBadgeColumn = cursor.getColumnIndex(KEY_COLLECTIONBADGE);
        int collectionBlindColumn = cursor.getColumnIndex(KEY_COLLECTIONBLIND);
        int collectionTimezoneColumn = cursor.getColumnIndex(KEY_COLLECTIONTIMEZONE);
        int collectionCurrencyColumn = cursor.getColumnIndex(KEY_COLLECTIONCURRENCY);
        int collectionDisplayPriceColumn = cursor.getColumnIndex(KEY_COLLECTIONDP);
        int collectionDisplayQuantityColumn = cursor.getColumnIndex(KEY_COLLECTIONDQ);
        int collectionDisplayBinColumn = cursor.getColumnIndex(KEY_COLLECTIONDB);
        int collectionDisplayTimeColumn = cursor.getColumnIndex(KEY_COLLECTIONDT);
        int collectionDisplayGroupHeadingsColumn = cursor.getColumnIndex(KEY_COLLECTIONDG);
        int collectionIsPublicColumn = cursor.getColumnIndex(KEY_COLLECTIONPUBLIC);
        int collectionWineCountColumn = cursor.getColumnIndex(KEY_COLLECTIONWC);
        int collectionArchivedColumn = cursor.getColumnIndex(KEY_COLLECTIONARCHIVED);

        long collectionId = cursor.getLong(collectionIdColumn);
        long collectionCID = cursor.getLong(collectionCIDColumn);
        String collectionName = cursor.getString(collectionNameColumn);
        String collectionDisplayName = cursor.getString(collectionDisplayNameColumn);
        String collectionDescription = cursor.getString(collectionDescriptionColumn);
        String collectionCode = cursor.getString(collectionCodeColumn);
        boolean collectionPublished = cursor.getInt(collectionPublishedColumn) == 1;
        String collectionSD = cursor.getString(collectionStartDateColumn);
        String collectionED = cursor.getString(collectionEndDateColumn);
        String collectionComment = cursor.getString(collectionCommentColumn);
        String collectionCA = cursor.getString(collectionCAColumn);
        String collectionUA = cursor.getString(collectionUAColumn);
        String collectionTraits = cursor.getString(collectionTraitsColumn);
        String collectionImage = cursor.getString(collectionImageColumn);
        String collectionVenue = cursor.getString(collectionVenueColumn);
        int collectionOrder = cursor.getInt(collectionOrderColumn);
        boolean collectionAutoWili = cursor.getInt(collectionAutoWiliColumn) == 1;
        String collectionChannelName = cursor.getString(collectionChannelNameColumn);
        boolean collectionSaved = cursor.getInt(collectionSavedColumn) == 1;
        String collectionBadge = cursor.getString(collectionBadgeColumn);
        String collectionCurrency = cursor.getString(collectionCurrencyColumn);
        String collectionTimezone = cursor.getString(collectionTimezoneColumn);
        boolean collectionDT = cursor.getInt(collectionDisplayTimeColumn) == 1;
        boolean collectionDP = cursor.getInt(collectionDisplayPriceColumn) == 1;
        boolean collectionDQ = cursor.getInt(collectionDisplayQuantityColumn) == 1;
        boolean collectionDB = cursor.getInt(collectionDisplayBinColumn) == 1;
        boolean collectionBlind = cursor.getInt(collectionBlindColumn) == 1;
        boolean collectionPublic = cursor.getInt(collectionIsPublicColumn) == 1;
        int collectionWineCount = cursor.getInt(collectionWineCountColumn);
        boolean collectionDG = cursor.getInt(collectionDisplayGroupHeadingsColumn) == 1;
        boolean collectionArchived = cursor.getInt(collectionArchivedColumn) == 1;

        return new Collection(collectionId, collectionCID, collectionName, collectionDisplayName, collectionDescription, collectionCode, collectionPublished, collectionSD, collectionED, collectionComment, collectionCA, collectionUA, collectionTraits, collectionImage, collectionVenue, collectionOrder, collectionAutoWili, collectionChannelName, collectionSaved, collectionBadge, collectionCurrency, collectionTimezone, collectionDT, collectionDP, collectionDQ, collectionDB, collectionBlind, collectionPublic, collectionWineCount, collectionDG, collectionArchived);
    }

    /**
     * A version is rebuilt from its id alone; the caller adds its groups.
     */
    public Collection.Version getVersionFromCursor(Cursor cursor) {
        int versionIdColumn = cursor.getColumnIndex(KEY_VERSIONID);
        return new Collection.Version(cursor.getLong(versionIdColumn));
    }

    /**
     * Builds a CustomerTag from id, name and description; the channel column is not read.
     */
    public CustomerTag getCustomerTagFromCursor(Cursor cursor) {
        int customerTagIdColumn = cursor.getColumnIndex(KEY_CTID);
        int customerTagNameColumn = cursor.getColumnIndex(KEY_CTNAME);
        int customerTagDescriptionColumn = cursor.getColumnIndex(KEY_CTDESC);

        return new CustomerTag(cursor.getLong(customerTagIdColumn), cursor.getString(customerTagNameColumn), cursor.getString(customerTagDescriptionColumn));
    }

    /**
     * Builds a CustomerParameter from id, name and value; the customer link column is not read.
     */
    public CustomerParameter getCustomerParameterFromCursor(Cursor cursor) {
        int customerParameterIdColumn = cursor.getColumnIndex(KEY_CPID);
        int customerParameterNameColumn = cursor.getColumnIndex(KEY_CPNAME);
        int customerParameterValueColumn = cursor.getColumnIndex(KEY_CPVALUE);

        return new CustomerParameter(cursor.getLong(customerParameterIdColumn), cursor.getString(customerParameterNameColumn), cursor.getString(customerParameterValueColumn));
    }

    /**
     * Builds a Party. The customers column is handed over as the stored JSON text, and getParty
     * and getParties then resolve it against the Customers table.
     */
    public Party getPartyFromCursor(Cursor cursor) {
        int partyIdColumn = cursor.getColumnIndex(KEY_PARTYID);
        int partyNameColumn = cursor.getColumnIndex(KEY_PARTYNAME);
        int partyAATColumn = cursor.getColumnIndex(KEY_PARTYAAT);
        int partyActive = cursor.getColumnIndex(KEY_PARTYACTIVE);
        int partyCustomersColumn = cursor.getColumnIndex(KEY_PARTYCUSTOMERS);
        int partyDescriptionColumn = cursor.getColumnIndex(KEY_PARTYDESC);
        int partyRAColumn = cursor.getColumnIndex(KEY_PARTYRA);
        int partyUAColumn = cursor.getColumnIndex(KEY_PARTYUA);

        return new Party(cursor.getLong(partyIdColumn), cursor.getString(partyRAColumn), cursor.getString(partyUAColumn), cursor.getString(partyDescriptionColumn), cursor.getString(partyNameColumn), cursor.getString(partyCustomersColumn), cursor.getString(partyAATColumn), cursor.getInt(partyActive) == 1);
    }

    /**
     * Builds a Group that includes its version id; the caller adds its orderings.
     */
    public Collection.Version.Group getGroupFromCursor(Cursor cursor) {
        int groupIdColumn = cursor.getColumnIndex(KEY_GROUPID);
        int groupNameColumn = cursor.getColumnIndex(KEY_GROUPNAME);
        int groupOCColumn = cursor.getColumnIndex(KEY_GROUPOC);
        int groupOrderColumn = cursor.getColumnIndex(KEY_GROUPORDER);
        int groupVIDColumn = cursor.getColumnIndex(KEY_GROUPVID);

        return new Collection.Version.Group(cursor.getLong(groupIdColumn), cursor.getString(groupNameColumn), cursor.getInt(groupOCColumn), cursor.getInt(groupOrderColumn), cursor.getLong(groupVIDColumn));
    }

    /**
     * Builds a Customer from the customer columns of the current row, with its order value read as
     * an int.
     */
    public Customer getCustomerFromCursor(Cursor cursor) {
        int customerAvatarColumn = cursor.getColumnIndex(KEY_CUSTOMERAVA);
        int customerIdColumn = cursor.getColumnIndex(KEY_CUSTOMERID);
        int customerMerchantEmailColumn = cursor.getColumnIndex(KEY_CUSTOMERMEMAIL);
        int customerMerchantUserIdColumn = cursor.getColumnIndex(KEY_CUSTOMERMUID);
        int customerMerchantUsernameColumn = cursor.getColumnIndex(KEY_CUSTOMERMUN);
        int customerRoleColumn = cursor.getColumnIndex(KEY_CUSTOMERROLE);
        int customerUserIdColumn = cursor.getColumnIndex(KEY_CUSTOMERUID);
        int customerHasProfileColumn = cursor.getColumnIndex(KEY_CUSTOMERHP);
        int customerMUDNColumn = cursor.getColumnIndex(KEY_CUSTOMERMUDN);
        int customerClaimCodeColumn = cursor.getColumnIndex(KEY_CUSTOMERCC);
        int customerOrderColumn = cursor.getColumnIndex(KEY_CUSTOMERORDER);

        return new Customer(cursor.getLong(customerIdColumn), cursor.getString(customerAvatarColumn), cursor.getString(customerMerchantEmailColumn), cursor.getString(customerMerchantUserIdColumn), cursor.getString(customerMerchantUsernameColumn), cursor.getString(customerRoleColumn), cursor.getInt(customerHasProfileColumn) == 1, cursor.getString(customerMUDNColumn), cursor.getString(customerClaimCodeColumn), cursor.getInt(customerOrderColumn));
    }

    /**
     * Builds an Ordering from the current row, including its group id and a dirty flag that is
     * true only for 1.
     */
    public Collection.Version.Group.Ordering getOrderingFromCursor(Cursor cursor) {
        int orderingIdColumn = cursor.getColumnIndex(KEY_ORDERINGID);
        int orderingCVTIdColumn = cursor.getColumnIndex(KEY_ORDERINGCVTID);
        int orderingOrderColumn = cursor.getColumnIndex(KEY_ORDERINGORDER);
        int orderingDirtyColumn = cursor.getColumnIndex(KEY_ORDERINGDIRTY);
        int orderingGroupIdColumn = cursor.getColumnIndex(KEY_ORDERINGGID);

        return new Collection.Version.Group.Ordering(cursor.getLong(orderingIdColumn), cursor.getLong(orderingCVTIdColumn), cursor.getInt(orderingOrderColumn), cursor.getInt(orderingDirtyColumn) == 1, cursor.getLong(orderingGroupIdColumn));
    }

    /**
     * Builds a Campaign. Condition, marketing lists and template come back as the JSON text
     * written by updateCampaignsTable.
     */
    public Campaign getCampaignFromCursor(Cursor cursor) {
        int campaignFromNameColumn = cursor.getColumnIndex(KEY_CAMPAIGNFNAME);
        int campaignNameColumn = cursor.getColumnIndex(KEY_CAMPAIGNNAME);
        int campaignAddALLColumn = cursor.getColumnIndex(KEY_CAMPAIGNADDALL);
        int campaignArchivedColumn = cursor.getColumnIndex(KEY_CAMPAIGNARCHIVED);
        int campaignConditionColumn = cursor.getColumnIndex(KEY_CAMPAIGNCON);
        int campaignDownweightColumn = cursor.getColumnIndex(KEY_CAMPAIGNDOWN);
        int campaignEmailColumn = cursor.getColumnIndex(KEY_CAMPAIGNEGUI);
        int campaignEmlColumn = cursor.getColumnIndex(KEY_CAMPAIGNEML);
        int campaignEPPColumn = cursor.getColumnIndex(KEY_CAMPAIGNEPP);
        int campaignFromEmailColumn = cursor.getColumnIndex(KEY_CAMPAIGNFEMAIL);
        int campaignInventoryColumn = cursor.getColumnIndex(KEY_CAMPAIGNICID);
        int campaignIdColumn = cursor.getColumnIndex(KEY_CAMPAIGNID);
        int campaignPriceMaxColumn = cursor.getColumnIndex(KEY_CAMPAIGNPMAX);
        int campaignPriceMinColumn = cursor.getColumnIndex(KEY_CAMPAIGNPMIN);
        int campaignSendFinishedColumn = cursor.getColumnIndex(KEY_CAMPAIGNSENDFINISHED);
        int campaignSendStartedColumn = cursor.getColumnIndex(KEY_CAMPAIGNSENDSTARTED);
        int campaignSubjectLineColumn = cursor.getColumnIndex(KEY_CAMPAIGNSL);
        int campaignStagingFinishedColumn = cursor.getColumnIndex(KEY_CAMPAIGNSTAGINGFA);
        int campaignStagingStartedColumn = cursor.getColumnIndex(KEY_CAMPAIGNSTAGINGSA);
        int campaignTemplateColumn = cursor.getColumnIndex(KEY_CAMPAIGNTEMP);
        int campaignUpdatedColumn = cursor.getColumnIndex(KEY_CAMPAIGNUA);

        return new Campaign(cursor.getLong(campaignIdColumn), cursor.getLong(campaignInventoryColumn), cursor.getString(campaignEmailColumn), cursor.getString(campaignNameColumn), cursor.getString(campaignSubjectLineColumn), cursor.getInt(campaignPriceMinColumn), cursor.getInt(campaignPriceMaxColumn), cursor.getInt(campaignAddALLColumn) == 1, cursor.getInt(campaignDownweightColumn), cursor.getInt(campaignArchivedColumn) == 1, cursor.getInt(campaignEPPColumn) == 1, cursor.getString(campaignStagingStartedColumn), cursor.getString(campaignStagingFinishedColumn), cursor.getString(campaignSendStartedColumn), cursor.getString(campaignSendFinishedColumn), cursor.getString(campaignFromEmailColumn), cursor.getString(campaignFromNameColumn), cursor.getString(campaignUpdatedColumn), cursor.getString(campaignEmlColumn), cursor.getString(campaignTemplateColumn), cursor.getString(campaignConditionColumn));
    }

    /**
     * Platform open helper that holds the schema. The version it passes comes from
     * BuildConfig.DBVersion; raising that value makes the platform call onUpgrade on the next
     * getWritableDatabase.
     */
    public static class SQLiteOpenHelper extends android.database.sqlite.SQLiteOpenHelper {

        /**
         * Uses the application context from a static accessor, so the helper can be built without
         * a Context argument.
         */
        public SQLiteOpenHelper() {
            super(WineRing.getAppContext(), DATABASE_NAME, null, BuildConfig.DBVersion);
        }

        /**
         * Every table gets an autoincrement local key plus a UNIQUE id column. That UNIQUE
         * constraint is what makes insertOrThrow fail on a known id and sends the upserts into
         * their update branch; without it, re-saves would add duplicate rows.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // LONG is not one of SQLite's type names. Under SQLite's affinity rules, such a column
            // gets NUMERIC affinity, which still stores whole-number ids as integers.
            db.execSQL("CREATE TABLE " + TABLE_WINES + " ("
                    + KEY_WINELOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_WINEID + " LONG UNIQUE, "
                    + KEY_WINENAME + " TEXT, "
                    + KEY_WINEDIRTY + " INTEGER, "
                    + KEY_WINEGRAPE + " TEXT, "
                    + KEY_WINEDECANT + " INTEGER, "
                    + KEY_WINENV + " INTEGER, "
                    + KEY_WINETYPE + " TEXT, "
                    + KEY_WINEBRAND + " TEXT, "
                    + KEY_WINEREGION + " TEXT, "
                    + KEY_WINEUA + " TEXT, "
                    + KEY_WINEIMAGE + " TEXT, "
                    + KEY_WINEBACKIMAGE + " TEXT, "
                    + KEY_WINECA + " TEXT"
                    + ");");

            // Vintages point at wines through KEY_VINTAGEWINEID, and DOUBLE gives the price column
            // REAL affinity.
            db.execSQL("CREATE TABLE " + TABLE_VINTAGES + " ("
                    + KEY_VINTAGELOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_VINTAGEID + " LONG UNIQUE, "
                    + KEY_VINTAGECA + " TEXT, "
                    + KEY_VINTAGEDOLLARSIGNS + " INTEGER, "
                    + KEY_VINTAGEFRESH + " INTEGER, "
                    + KEY_VINTAGEIMAGE + " TEXT, "
                    + KEY_VINTAGEPRICE + " DOUBLE, "
                    + KEY_VINTAGERECOMMENDABLE + " INTEGER, "
                    + KEY_VINTAGEUA + " TEXT, "
                    + KEY_VINTAGEWINEID + " LONG, "
                    + KEY_VINTAGEYEAR + " INTEGER"
                    + ");");

            // Tags hold the vintage, ordering and customer links used by the joins; sharing and
            // parameters are kept as JSON text.
            db.execSQL("CREATE TABLE " + TABLE_TAGS + " ("
                    + KEY_TAGLOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_TAGID + " LONG UNIQUE, "
                    + KEY_TAGCA + " TEXT, "
                    + KEY_TAGCOLLECTIONID + " LONG, "
                    + KEY_TAGORDERINGID + " LONG, "
                    + KEY_TAGWINEID + " LONG, "
                    + KEY_TAGCUSTOMERID + " LONG, "
                    + KEY_TAGCOMMENT + " TEXT, "
                    + KEY_TAGBADGE + " TEXT, "
                    + KEY_TAGPARAMS + " TEXT, "
                    + KEY_TAGGEDINCID + " LONG, "
                    + KEY_TAGDIRTY + " INTEGER, "
                    + KEY_TAGGEDINCVID + " LONG, "
                    + KEY_TAGLOCATION + " TEXT, "
                    + KEY_TAGSHARING + " TEXT, "
                    + KEY_TAGTYPE + " TEXT, "
                    + KEY_TAGUSERID + " LONG, "
                    + KEY_TAGVALUE + " TEXT, "
                    + KEY_TAGVINTAGEID + " LONG, "
                    + KEY_TAGUA + " TEXT"
                    + ");");

            // KEY_COLLECTIONCID is the channel link that getChannel's outer join and
            // clearChannelCollections work on.
            db.execSQL("CREATE TABLE " + TABLE_COLLECTIONS + " ("
                    + KEY_COLLECTIONLOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_COLLECTIONID + " LONG UNIQUE, "
                    + KEY_COLLECTIONCA + " TEXT, "
                    + KEY_COLLECTIONCID + " LONG, "
                    + KEY_COLLECTIONCODE + " TEXT, "
                    + KEY_COLLECTIONCOMMENT + " TEXT, "
                    + KEY_COLLECTIONCHANNELNAME + " TEXT, "
                    + KEY_COLLECTIONDESC + " TEXT, "
                    + KEY_COLLECTIONDN + " TEXT, "
                    + KEY_COLLECTIONED + " TEXT, "
                    + KEY_COLLECTIONIMAGE + " TEXT, "
                    + KEY_COLLECTIONNAME + " TEXT, "
                    + KEY_COLLECTIONORDER + " INTEGER, "
                    + KEY_COLLECTIONWC + " INTEGER, "
                    + KEY_COLLECTIONARCHIVED + " INTEGER, "
                    + KEY_COLLECTIONAUTOWILI + " INTEGER, "
                    + KEY_COLLECTIONPUBLISHED + " INTEGER, "
                    + KEY_COLLECTIONPUBLIC + " INTEGER, "
                    + KEY_COLLECTIONSAVED + " INTEGER, "
                    + KEY_COLLECTIONVENUE + " TEXT, "
                    + KEY_COLLECTIONCURRENCY + " TEXT, "
                    + KEY_COLLECTIONTIMEZONE + " TEXT, "
                    + KEY_COLLECTIONBADGE + " TEXT, "
                    + KEY_COLLECTIONDB + " INTEGER, "
                    + KEY_COLLECTIONDG + " INTEGER, "
                    + KEY_COLLECTIONDP + " INTEGER, "
                    + KEY_COLLECTIONDQ + " INTEGER, "
                    + KEY_COLLECTIONDT + " INTEGER, "
                    + KEY_COLLECTIONBLIND + " INTEGER, "
                    + KEY_COLLECTIONTRAITS + " TEXT, "
                    + KEY_COLLECTIONUA + " TEXT, "
                    + KEY_COLLECTIONSD + " TEXT"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_CHANNELS + " ("
                    + KEY_CHANNELLOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_CHANNELID + " LONG UNIQUE, "
                    + KEY_CHANNELNAME + " TEXT, "
                    + KEY_CHANNELIMAGE + " TEXT, "
                    + KEY_CHANNELVENUES + " TEXT, "
                    + KEY_CHANNELMAXVENUES + " INTEGER, "
                    + KEY_CHANNELTRAITS + " TEXT, "
                    + KEY_CHANNELAVTRAITS + " TEXT, "
                    + KEY_CHANNELDB + " INTEGER, "
                    + KEY_CHANNELAID + " INTEGER, "
                    + KEY_CHANNELORDER + " INTEGER, "
                    + KEY_CHANNELDBM + " TEXT, "
                    + KEY_CHANNELDC + " TEXT, "
                    + KEY_CHANNELDP + " INTEGER, "
                    + KEY_CHANNELCSV + " INTEGER, "
                    + KEY_CHANNELXLSX + " INTEGER, "
                    + KEY_CHANNELPDF + " INTEGER, "
                    + KEY_CHANNELDT + " TEXT, "
                    + KEY_CHANNELDQ + " INTEGER"
                    + ");");

            // Versions only link a version id to a collection id.
            db.execSQL("CREATE TABLE " + TABLE_VERSIONS + " ("
                    + KEY_VERSIONLOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_VERSIONID + " LONG UNIQUE, "
                    + KEY_VERSIONCID + " LONG"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_CUSTOMERTAGS + " ("
                    + KEY_CTLOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_CTID + " LONG UNIQUE, "
                    + KEY_CTNAME + " TEXT, "
                    + KEY_CTCHID + " LONG, "
                    + KEY_CTDESC + " TEXT"
                    + ");");

            // Its local key column has the same name as the customer tags table's local key, which
            // SQLite allows because they are different tables.
            db.execSQL("CREATE TABLE " + TABLE_CUSTOMERPARAMETERS + " ("
                    + KEY_CPLOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_CPID + " LONG UNIQUE, "
                    + KEY_CPNAME + " TEXT, "
                    + KEY_CPCID + " LONG, "
                    + KEY_CPVALUE + " TEXT"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_GROUPS + " ("
                    + KEY_GROUPLOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_GROUPID + " LONG UNIQUE, "
                    + KEY_GROUPNAME + " TEXT, "
                    + KEY_GROUPVID + " LONG, "
                    + KEY_GROUPOC + " INTEGER, "
                    + KEY_GROUPORDER + " INTEGER"
                    + ");");

            // Orderings link to groups and carry the dirty flag that clearGroupOrderings and
            // getDirtyWinesWithOrderings test.
            db.execSQL("CREATE TABLE " + TABLE_ORDERINGS + " ("
                    + KEY_ORDERINGLOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_ORDERINGID + " LONG UNIQUE, "
                    + KEY_ORDERINGCVTID + " LONG, "
                    + KEY_ORDERINGGID + " LONG, "
                    + KEY_ORDERINGDIRTY + " INTEGER, "
                    + KEY_ORDERINGORDER + " INTEGER"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_IMPORTS + " ("
                    + KEY_IMPORTLOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_IMPORTID + " LONG UNIQUE, "
                    + KEY_IMPORTARD + " INTEGER, "
                    + KEY_IMPORTCA + " TEXT, "
                    + KEY_IMPORTCHID + " LONG, "
                    + KEY_IMPORTCOID + " LONG, "
                    + KEY_IMPORTCHN + " TEXT, "
                    + KEY_IMPORTCON + " TEXT, "
                    + KEY_IMPORTHD + " INTEGER, "
                    + KEY_IMPORTARMA + " INTEGER, "
                    + KEY_IMPORTHM + " INTEGER, "
                    + KEY_IMPORTIGNORE + " INTEGER, "
                    + KEY_IMPORTNAME + " TEXT, "
                    + KEY_IMPORTRC + " INTEGER, "
                    + KEY_IMPORTREP + " INTEGER, "
                    + KEY_IMPORTST + " TEXT, "
                    + KEY_IMPORTUA + " TEXT"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_IMPORTROWS + " ("
                    + KEY_IMPORTROWLOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_IMPORTROWID + " LONG UNIQUE, "
                    + KEY_IMPORTROWCA + " TEXT, "
                    + KEY_IMPORTROWCON + " INTEGER, "
                    + KEY_IMPORTROWDATA + " TEXT, "
                    + KEY_IMPORTROWIMP + " INTEGER, "
                    + KEY_IMPORTROWNUM + " INTEGER, "
                    + KEY_IMPORTROWPAR + " TEXT, "
                    + KEY_IMPORTROWQFS + " INTEGER, "
                    + KEY_IMPORTROWAR + " INTEGER, "
                    + KEY_IMPORTROWTID + " LONG, "
                    + KEY_IMPORTROWIID + " LONG, "
                    + KEY_IMPORTROWUA + " TEXT, "
                    + KEY_IMPORTROWWID + " LONG, "
                    + KEY_IMPORTROWYR + " TEXT"
                    + ");");

            // Customers are linked to a channel through KEY_CUSTOMERCHID, which is set from the
            // argument of updateCustomerTable.
            db.execSQL("CREATE TABLE " + TABLE_CUSTOMERS + " ("
                    + KEY_CUSTOMERLOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_CUSTOMERID + " LONG UNIQUE, "
                    + KEY_CUSTOMERMEMAIL + " TEXT, "
                    + KEY_CUSTOMERCC + " TEXT, "
                    + KEY_CUSTOMERORDER + " INTEGER, "
                    + KEY_CUSTOMERMUDN + " TEXT, "
                    + KEY_CUSTOMERMUID + " TEXT, "
                    + KEY_CUSTOMERMUN + " TEXT, "
                    + KEY_CUSTOMERROLE + " TEXT, "
                    + KEY_CUSTOMERUID + " LONG, "
                    + KEY_CUSTOMERCHID + " LONG, "
                    + KEY_CUSTOMERHP + " INTEGER, "
                    + KEY_CUSTOMERAVA + " TEXT"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_STYLES + " ("
                    + KEY_STYLELOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_STYLEID + " LONG UNIQUE, "
                    + KEY_STYLEDESCRIPTION + " TEXT, "
                    + KEY_STYLEKEYWORDS + " TEXT, "
                    + KEY_STYLENAME + " TEXT, "
                    + KEY_STYLETYPE + " TEXT, "
                    + KEY_STYLEFOODS + " TEXT"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_PREFERENCESTYLES + " ("
                    + KEY_PSTYLELOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_PSTYLEID + " LONG UNIQUE, "
                    + KEY_PSTYLESID + " LONG, "
                    + KEY_PSTYLECID + " LONG, "
                    + KEY_PSTYLECONFLICT + " INTEGER, "
                    + KEY_PSTYLERATING + " INTEGER, "
                    + KEY_PSTYLEOP + " INTEGER, "
                    + KEY_PSTYLEOR + " INTEGER, "
                    + KEY_PSTYLEREFINE + " INTEGER"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_ACCOUNTS + " ("
                    + KEY_ACCOUNTLOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_ACCOUNTID + " LONG UNIQUE, "
                    + KEY_ACCOUNTAL1 + " TEXT, "
                    + KEY_ACCOUNTAL2 + " TEXT, "
                    + KEY_ACCOUNTCITY + " TEXT, "
                    + KEY_ACCOUNTCOUNTRY + " TEXT, "
                    + KEY_ACCOUNTNAME + " TEXT, "
                    + KEY_ACCOUNTPHONE + " TEXT, "
                    + KEY_ACCOUNTSTATE + " TEXT, "
                    + KEY_ACCOUNTTYPE + " TEXT, "
                    + KEY_ACCOUNTURL + " TEXT, "
                    + KEY_ACCOUNTZIP + " TEXT"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_PERMISSIONS + " ("
                    + KEY_PERMISSIONLOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_PERMISSIONID + " LONG UNIQUE, "
                    + KEY_PERMISSIONAID + " LONG, "
                    + KEY_PERMISSIONAURL + " TEXT, "
                    + KEY_PERMISSIONCHID + " LONG, "
                    + KEY_PERMISSIONCOLID + " LONG, "
                    + KEY_PERMISSIONEMAIL + " TEXT, "
                    + KEY_PERMISSIONISAD + " INTEGER, "
                    + KEY_PERMISSIONISED + " INTEGER, "
                    + KEY_PERMISSIONISVI + " INTEGER, "
                    + KEY_PERMISSIONNAME + " TEXT, "
                    + KEY_PERMISSIONUID + " LONG"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_CAMPAIGNS + " ("
                    + KEY_CAMPAIGNLOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_CAMPAIGNID + " LONG UNIQUE, "
                    + KEY_CAMPAIGNADDALL + " INTEGER, "
                    + KEY_CAMPAIGNARCHIVED + " INTEGER, "
                    + KEY_CAMPAIGNCHID + " LONG, "
                    + KEY_CAMPAIGNCON + " TEXT, "
                    + KEY_CAMPAIGNDOWN + " INTEGER, "
                    + KEY_CAMPAIGNEGUI + " TEXT, "
                    + KEY_CAMPAIGNEML + " TEXT, "
                    + KEY_CAMPAIGNEPP + " INTEGER, "
                    + KEY_CAMPAIGNFEMAIL + " TEXT, "
                    + KEY_CAMPAIGNFNAME + " TEXT, "
                    + KEY_CAMPAIGNICID + " LONG, "
                    + KEY_CAMPAIGNNAME + " TEXT, "
                    + KEY_CAMPAIGNPMAX + " INTEGER, "
                    + KEY_CAMPAIGNPMIN + " INTEGER, "
                    + KEY_CAMPAIGNSENDFINISHED + " TEXT, "
                    + KEY_CAMPAIGNSENDSTARTED + " TEXT, "
                    + KEY_CAMPAIGNSL + " TEXT, "
                    + KEY_CAMPAIGNSTAGINGFA + " TEXT, "
                    + KEY_CAMPAIGNSTAGINGSA + " TEXT, "
                    + KEY_CAMPAIGNTEMP + " TEXT, "
                    + KEY_CAMPAIGNUA + " TEXT"
                    + ");");

            // Parties keep their customers in one JSON text column and their archive date as
            // nullable text, which getParties tests with IS NULL.
            db.execSQL("CREATE TABLE " + TABLE_PARTIES + " ("
                    + KEY_PARTYLOCALID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_PARTYID + " LONG UNIQUE, "
                    + KEY_PARTYAAT + " TEXT, "
                    + KEY_PARTYUA + " TEXT, "
                    + KEY_PARTYCHID + " LONG, "
                    + KEY_PARTYCUSTOMERS + " TEXT, "
                    + KEY_PARTYNAME + " TEXT, "
                    + KEY_PARTYDESC + " TEXT, "
                    + KEY_PARTYRA + " TEXT, "
                    + KEY_PARTYACTIVE + " INTEGER"
                    + ");");
        }

        /**
         * Runs when the stored version is older than the helper's. No migration is attempted: all
         * tables are dropped and recreated, the API cache is cleared, and cached preference keys
         * are removed so no state refers to the deleted rows.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            resetDatabase(db);
            APISingleton.clearCache();
            for(Map.Entry<String,?> keyEntry : Tools.getSharedPreferences().getAll().entrySet()) {
                // Removes keys starting with hasLoaded, hasCalled, collection_etag_ or
                // import_etag_, keys containing lastgrabbed in any case, and keys starting with
                // selected in any case. Example: selectedChannelId is removed, so the party and
                // customer tag upserts fall back to channel 0 until it is set again.
                if ((keyEntry.getKey().startsWith("hasLoaded") || keyEntry.getKey().startsWith("hasCalled") || keyEntry.getKey().startsWith("collection_etag_") || keyEntry.getKey().startsWith("import_etag_") || keyEntry.getKey().toLowerCase().contains("lastgrabbed") || keyEntry.getKey().toLowerCase().startsWith("selected"))) {
                    // Each key is removed with its own apply call, which updates memory at once
                    // and writes to disk in the background.
                    Tools.getSharedPreferences().edit().remove(keyEntry.getKey()).apply();
                }
            }
        }

        /**
         * Drops all nineteen tables, skipping any that do not exist, then recreates them with
         * onCreate, so every row is lost. It works on whichever database handle is passed in.
         */
        public void resetDatabase(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_WINES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_VINTAGES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAGS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_COLLECTIONS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNELS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_VERSIONS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDERINGS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMPORTS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMPORTROWS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOMERS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_STYLES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PREFERENCESTYLES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNTS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PERMISSIONS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOMERTAGS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOMERPARAMETERS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAMPAIGNS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARTIES);

            onCreate(db);
        }
    }
}
