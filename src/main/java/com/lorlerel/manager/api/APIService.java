/*
 * Declares the back-end's HTTP endpoints as a Retrofit interface, so Retrofit generates the
 * implementation and each method only describes one request: its verb, relative path, path
 * placeholders, query parameters and body. Each method returns an unexecuted Call, which the
 * caller must execute or enqueue before any network traffic happens, and a Call can be run only
 * once. Braced segments such as {channel_id} are filled from the matching @Path argument, and some
 * fixed query strings, such as limit=9999, are written into the path itself. @Body values are
 * JsonObject, JsonArray or model objects and are serialized by whatever converter the Retrofit
 * instance was built with. Methods that return ResponseBody, such as downloads, deletes and
 * exports, hand back the raw response stream for the caller to read and close. Several names are
 * overloaded on the same path, such as getWines, getOrderings, getCustomers and predictPromote,
 * and differ only in which query parameters they send.
 */
package com.lorlerel.manager.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlerel.manager.models.APIChannel;
import com.lorlerel.manager.models.APICollection;
import com.lorlerel.manager.models.APIVenue;
import com.lorlerel.manager.models.Account;
import com.lorlerel.manager.models.AutoRow;
import com.lorlerel.manager.models.Campaign;
import com.lorlerel.manager.models.Channel;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Config;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.CustomerParameter;
import com.lorlerel.manager.models.CustomerTag;
import com.lorlerel.manager.models.Food;
import com.lorlerel.manager.models.Import;
import com.lorlerel.manager.models.ImportRow;
import com.lorlerel.manager.models.Invoice;
import com.lorlerel.manager.models.LTTT;
import com.lorlerel.manager.models.Media;
import com.lorlerel.manager.models.Metrics;
import com.lorlerel.manager.models.Party;
import com.lorlerel.manager.models.Permission;
import com.lorlerel.manager.models.PotentialMatch;
import com.lorlerel.manager.models.ProductMapping;
import com.lorlerel.manager.models.Profile;
import com.lorlerel.manager.models.Recommendation;
import com.lorlerel.manager.models.Session;
import com.lorlerel.manager.models.Style;
import com.lorlerel.manager.models.Subscription;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.User;
import com.lorlerel.manager.models.Venue;
import com.lorlerel.manager.models.Vintage;
import com.lorlerel.manager.models.WillTheyResponse;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.customers.peoplerecs.PredictPromoteResponse;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Endpoints for calling the back-end
 */
public interface APIService {

    @GET("flttt")
    Call<LTTT> flttt(@QueryMap Map<String, Object> options);

    /**
     * gets channels visible to the user
     */
    @GET("channels?limit=9999")
    Call<ArrayList<Channel>> getChannels(@Query("filter_to_editable_by_user_id") long user_id);

    /**
     * gets the config for the android manager app
     */
    @GET("config?platform=android_manager_app")
    Call<Config> getConfig(@Query("version") String version);

    /**
     * Fetches one channel by id. channel_id is a primitive long, so a value is always put into the
     * path, for example 42 gives channels/42. A missing channel is therefore reported only through
     * the HTTP response, and Retrofit raises no error for it on its own.
     */
    @GET("channels/{channel_id}")
    Call<Channel> getChannel(@Path("channel_id") long channel_id);

    /**
     * Returns one page of the wines in a collection. Both limit and offset are primitive ints, so
     * both are always sent, for example collectionId 7, limit 50 and offset 100 gives
     * collections/7/wines?limit=50&offset=100. A caller paging through the collection moves offset
     * forward by limit each time (0, 50, 100) until a page comes back with fewer than limit items.
     * The overload of the same name further down takes a list of vintage ids on the wines path
     * instead. searchWines takes boxed Integers, which Retrofit leaves out of the query when they
     * are null.
     */
    @GET("collections/{id}/wines")
    Call<ArrayList<Wine>> getWines(@Path("id") long collectionId, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * get collections from channel
     */
    @GET("channels/{channel_id}/collections?hide_expired=false&hide_private=false&hide_unpublished=false")
    Call<ArrayList<Collection>> getCollections(@Path("channel_id") long channel_id);

    /**
     * get collection
     */
    @GET("collections/{collection_id}")
    Call<Collection> getCollection(@Path("collection_id") long collection_id);

    /**
     * get orderings
     */
    @GET("collections/{collection_id}/versions/{versionId}/groups/{groupId}/orderings")
    Call<ArrayList<Collection.Version.Group.Ordering>> getOrderings(@Path("collection_id") long collection_id, @Path("versionId") long versionId, @Path("groupId") long groupId, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * get orderings
     */
    @GET("collections/{collection_id}/versions/{versionId}/groups/{groupId}/orderings")
    Call<ArrayList<Collection.Version.Group.Ordering>> getOrderings(@Path("collection_id") long collection_id, @Path("versionId") long versionId, @Path("groupId") long groupId, @Query("ordering_ids[]") ArrayList<Long> ordering_ids);

    /**
     * gets parties
     */
    @GET("channels/{id}/parties?limit=1000")
    Call<ArrayList<Party>> getParties(@Path("id") long channelId);

    /**
     * gets one party
     */
    @GET("channels/{id}/parties/{partyId}")
    Call<Party> getParty(@Path("id") long channelId, @Path("partyId") long partyId);

    /**
     * add party
     */
    @POST("channels/{id}/parties")
    Call<Party> postParty(@Path("id") long id, @Body JsonObject party);

    /**
     * updates a party
     */
    @PUT("channels/{id}/parties/{partyId}")
    Call<Party> editParty(@Path("id") long id, @Path("partyId") long partyId, @Body JsonObject party);

    /**
     * get wines
     */
    @GET("wines")
    Call<ArrayList<Wine>> getWines(@Query("vintage_ids[]") ArrayList<Long> vintageIds);

    /**
     * search wines
     */
    @GET("wines")
    Call<ArrayList<Wine>> searchWines(@Query("search") String search,
                                      @Query("offset") Integer offset,
                                      @Query("limit") Integer limit);

    /**
     * more wines by the same brand
     * search wines
     */
    @GET("wines")
    Call<ArrayList<Wine>> moreByBrand(@Query("brand") String brand,
                                      @Query("offset") Integer offset,
                                      @Query("limit") Integer limit);

    /**
     * get wine
     */
    @GET("wines/{wine_id}")
    Call<Wine> getWine(@Path("wine_id") long wine_id);

    /**
     * get wines
     */
    @GET("wines?include_most_recent_vintage=true")
    Call<ArrayList<Wine>> getWinesByWineIds(@Query("wine_ids[]") ArrayList<Long> wineIds);

    /**
     * logs in and returns a session object
     */
    @POST("sessions")
    Call<Session> getSession(@Body JsonObject credentials);

    /**
     * gets the permissions for a user
     */
    @GET("users/{user_id}/accountpermissions")
    Call<ArrayList<Permission>> getPermissions(@Path("user_id") long user_id);

    /**
     * add a new collection
     */
    @POST("collections")
    Call<Collection> addCollection(@Body APICollection collection);

    /**
     * edit a collection
     */
    @PUT("collections/{collection_id}")
    Call<Collection> editCollection(@Path("collection_id") long id, @Body JsonObject collection);

    /**
     * edit a collection
     */
    @PUT("collections/{collection_id}")
    Call<Collection> editCollection(@Path("collection_id") long id, @Body APICollection collection);

    /**
     * upload new image
     */
    @Multipart
    @POST("media")
    Call<Media> uploadImage(@Part("position") RequestBody position, @Part("file\"; filename=\"file.png\" ") RequestBody file);

    /**
     * upload new media
     */
    @Multipart
    @POST("media")
    Call<Media> uploadMedia(@Part("file\"; filename=\"file\" ") RequestBody file);

    /**
     * update media
     */
    @PUT("media/{id}")
    Call<Media> updateMedia(@Path("id") long mediaId, @Body JsonObject media);


    /**
     * edit channel
     */
    @PUT("channels/{id}")
    Call<Channel> editChannel(@Path("id") long id, @Body APIChannel channel);

    /**
     * test campaign
     */
    @POST("channels/{id}/campaigns/{campaignId}/sendtestemails")
    Call<Campaign> testCampaign(@Path("id") long channelId, @Path("campaignId") long campaignId, @Body JsonObject campaign);

    /**
     * stage campaign
     */
    @POST("channels/{id}/campaigns/{campaignId}/stage")
    Call<Campaign> stageCampaign(@Path("id") long channelId, @Path("campaignId") long campaignId, @Body JsonObject campaign);

    /**
     * edit campaign
     */
    @PUT("channels/{id}/campaigns/{campaignId}")
    Call<Campaign> editCampaign(@Path("id") long channelId, @Path("campaignId") long campaignId, @Body JsonObject campaign);

    /**
     * create campaign
     */
    @POST("channels/{id}/campaigns")
    Call<Campaign> createCampaign(@Path("id") long channelId, @Body JsonObject campaign);

    /**
     * get campaigns
     */
    @GET("channels/{id}/campaigns?limit=100")
    Call<ArrayList<Campaign>> getCampaigns(@Path("id") long id);

    /**
     * get campaign
     */
    @GET("channels/{id}/campaigns/{campaignId}")
    Call<Campaign> getCampaign(@Path("id") long channelId, @Path("campaignId") long campaignId);

    /**
     * get campaign list options
     */
    @GET("channels/{id}/campaigns/{campaignId}/list_options")
    Call<ArrayList<Campaign.CampaignList>> getCampaignLists(@Path("id") long channelId, @Path("campaignId") long campaignId);

    /**
     * downloads collection data of the given type
     */
    @GET("collections/{collection_id}/{type}")
    Call<ResponseBody> downloadData(@Path("collection_id") long collection_id, @Path("type") String type);

    /**
     * get tags
     */
    @GET("collections/{id}/tags")
    Call<ArrayList<Tag>> getTags(@Path("id") long collection_id, @Query("tag_ids[]") ArrayList<Long> tagIds);

    /**
     * create tag
     */
    @POST("collections/{collection_id}/tags")
    Call<Tag> createTag(@Path("collection_id") long collection_id, @Body JsonObject body);

    /**
     * create collection tag
     */
    @POST("collections/{collection_id}/tags")
    Call<Tag> createCollectionTag(@Path("collection_id") long collection_id, @Body JsonObject body);


    /**
     * edit tag
     */
    @PUT("collections/{collection_id}/tags/{tag_id}")
    Call<Tag> editTag(@Path("collection_id") long collection_id, @Path("tag_id") long tag_id, @Body JsonObject body);


    /**
     * edit tag
     */
    @PUT("collections/{collection_id}/tags/{tag_id}")
    Call<Tag> editTag(@Path("collection_id") long collection_id, @Path("tag_id") long tag_id, @Body Tag tag);

    /**
     * add parameters
     */
    @POST("collections/{collection_id}/tags/{tag_id}/parameters")
    Call<ArrayList<Tag.Parameter>> addParameters(@Path("collection_id") long collection_id, @Path("tag_id") long tag_id, @Body JsonArray parameters);

    /**
     * get imports list
     */
    @GET("collections/{id}/imports?limit=100")
    Call<ArrayList<Import>> getCollectionImports(@Path("id") long collectionId);

    /**
     * create import
     */
    @POST("collections/{id}/imports")
    Call<Import> createImport(@Path("id") long collectionId, @Body JsonObject body);

    /**
     * get imports list
     */
    @GET("channels/{id}/imports?limit=100")
    Call<ArrayList<Import>> getImports(@Path("id") long channelId);

    /**
     * get import columns
     */
    @GET("imports/{importId}/columns")
    Call<ArrayList<Import.ImportColumn>> getImportColumns(@Path("importId") long importId);

    /**
     * get import column mapping options
     */
    @GET("imports/{importId}/columnmappingoptions")
    Call<ArrayList<Import.ImportColumnMappingOption>> getImportColumnMappingOptions(@Path("importId") long importId);

    /**
     * reorder
     */
    @PUT("collections/{collection_id}/versions/{versionId}/reorder")
    Call<ArrayList<Collection.Version.Group.Ordering>> reorder(@Path("collection_id") long collection_id, @Path("versionId") long versionId, @Body JsonArray body);


    /**
     * add group
     */
    @POST("collections/{collection_id}/versions/{version_id}/groups")
    Call<Collection.Version.Group> addGroup(@Path("collection_id") long collection_id, @Path("version_id") long versionId, @Body JsonObject body);

    /**
     * delete group
     */
    @DELETE("collections/{collection_id}/versions/{version_id}/groups/{group_id}")
    Call<ResponseBody> deleteGroup(@Path("collection_id") long collection_id, @Path("version_id") long versionId, @Path("group_id") long groupId);

    /**
     * edit group
     */
    @PUT("collections/{collection_id}/versions/{version_id}/groups/{group_id}")
    Call<Collection.Version.Group> editGroup(@Path("collection_id") long collection_id, @Path("version_id") long versionId, @Path("group_id") long groupId, @Body JsonObject body);

    /**
     * edit import
     */
    @PUT("imports/{importId}")
    Call<Import> editImport(@Path("importId") long importId, @Body JsonObject body);

    /**
     * edit import column
     */
    @PUT("imports/{importId}/columns/{columnId}")
    Call<Import.ImportColumn> editImportColumn(@Path("importId") long importId, @Path("columnId") long columnId, @Body JsonObject body);

    /**
     * reorder groups
     */
    @PUT("collections/{collection_id}/versions/{versionId}/groupsreorder")
    Call<Collection.Version> groupsReorder(@Path("collection_id") long collection_id, @Path("versionId") long version_id, @Body JsonObject body);

    /**
     * get import
     */
    @GET("imports/{importId}")
    Call<Import> getImport(@Path("importId") long importId);

    /**
     * add parameters to import row
     */
    @POST("imports/{importId}/rows/{importRowId}/parameters")
    Call<ResponseBody> importRowParameters(@Path("importId") long importId, @Path("importRowId") long importRowId, @Body JsonArray parameters);

    /**
     * create PDF
     */
    @POST("collections/{collection_id}/pdfhtmls")
    Call<JsonObject> createPDF(@Path("collection_id") long collection_id, @Body JsonObject body);

    /**
     * download PDF
     */
    @GET("collections/{collection_id}/pdfhtmls/{pdf_id}/download")
    Call<ResponseBody> downloadPDF(@Path("collection_id") long collection_id, @Path("pdf_id") long pdfId);

    /**
     * search grapes
     */
    @GET("search/grapes")
    Call<ArrayList<AutoRow>> searchGrapes(@Query("q") String query);

    /**
     * search brands
     */
    @GET("search/brands")
    Call<ArrayList<AutoRow>> searchBrands(@Query("q") String query);

    /**
     * search geographies
     */
    @GET("search/geographies")
    Call<ArrayList<AutoRow>> searchGeographies(@Query("q") String query);

    /**
     * get user
     */
    @GET("users/{user_id}")
    Call<User> getUser(@Path("user_id") long user_id);

    /**
     * update user
     */
    @PUT("users/{user_id}")
    Call<User> updateUser(@Path("user_id") long user_id, @Body User user);

    /**
     * resets the password
     */
    @GET("resetpassword")
    Call<ResponseBody> resetPassword(@Query("email") String email);

    /**
     * get campaign templates
     */
    @GET("channels/{id}/campaigntemplates")
    Call<ArrayList<Campaign.CampaignTemplate>> getCampaignTemplates(@Path("id") long id);

    /**
     * create ordering
     */
    @POST("collections/{collection_id}/versions/{versionId}/groups/{groupId}/orderings")
    Call<Collection.Version.Group.Ordering> createOrderings(@Path("collection_id") long collection_id, @Path("versionId") long versionId, @Path("groupId") long groupId, @Body JsonObject body);

    /**
     * edit ordering
     */
    @PUT("collections/{collection_id}/versions/{versionId}/groups/{groupId}/orderings/{orderingId}")
    Call<Collection.Version.Group.Ordering> editOrderings(@Path("collection_id") long collection_id, @Path("versionId") long versionId, @Path("groupId") long groupId, @Path("orderingId") long orderingIdLong, @Body JsonObject body);

    /**
     * delete ordering
     */
    @DELETE("collections/{collection_id}/versions/{versionId}/groups/{groupId}/orderings/{orderingId}")
    Call<ResponseBody> deleteOrdering(@Path("collection_id") long collection_id, @Path("versionId") long versionId, @Path("groupId") long groupId, @Path("orderingId") long orderingIdLong);

    /**
     * predict order
     */
    @GET("predictorder")
    Call<Collection.Version> predictOrder(@Query("channel_customer_ids[]") ArrayList<Long> channelCustomerIds, @Query("collection_id") long collection_id, @Query("third_person_response") int third_person_response, @Query("fast_method") int fast_method, @Query("precedence") int precedence);

    /**
     * image rec
     */
    @GET("imagerec")
    Call<ArrayList<PotentialMatch>> imageRec(@Query("media_id") long mediaId);

    /**
     * will they
     */
    @GET("wili")
    Call<WillTheyResponse> willThey(@QueryMap Map<String, Object> options);


    /**
     * lttt
     */
    @GET("lttt")
    Call<LTTT> lttt(@QueryMap Map<String, Object> options);

    /**
     * create wine
     */
    @POST("wines")
    Call<Wine> createWine(@Body JsonObject body);

    /**
     * create vintage
     */
    @POST("wines/{wine_id}/vintages")
    Call<Vintage> createVintage(@Path("wine_id") long wineId, @Body JsonObject body);

    /**
     * edit import row
     */
    @PUT("imports/{importId}/rows/{importRowId}")
    Call<ImportRow> editImportRow(@Path("importId") long importId, @Path("importRowId") long importRowId, @Body JsonObject body);

    /**
     * get import rows
     */
    @GET("imports/{importId}/rows")
    Call<ArrayList<ImportRow>> getImportRows(@Path("importId") long importId, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * get customer purchases
     */
    @GET("channels/{id}/customers/{customerId}/tags")
    Call<ArrayList<Tag>> getCustomerPurchases(@Path("id") long channelId, @Path("customerId") long customerId, @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * get customer parameters
     */
    @GET("channels/{id}/customers/{customerId}/parameters")
    Call<ArrayList<CustomerParameter>> getCustomerParameters(@Path("id") long id, @Path("customerId") long customerId, @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * get customer parameter keys
     */
    @GET("channels/{channel_id}/customerparameterkeys?limit=9999&offset=0")
    Call<ArrayList<CustomerTag>> getCustomerTags(@Path("channel_id") long channelId);

    /**
     * delete customer tag
     */
    @DELETE("channels/{channel_id}/customerparameterkeys/{tag_id}")
    Call<ResponseBody> deleteCustomerTag(@Path("channel_id") long channelId, @Path("tag_id") long tagId);

    /**
     * edit customer tag
     */
    @PUT("channels/{channel_id}/customerparameterkeys/{tag_id}")
    Call<CustomerTag> editCustomerTag(@Path("channel_id") long channelId, @Path("tag_id") long tagId, @Body JsonObject tag);

    /**
     * create customer tag
     */
    @POST("channels/{channel_id}/customerparameterkeys")
    Call<CustomerTag> postCustomerTag(@Path("channel_id") long channelId, @Body JsonObject tag);

    /**
     * get customer tag count
     */
    @GET("channels/{channel_id}/customerparameterkeys/{tag_id}/count")
    Call<JsonObject> getCustomerTagCount(@Path("channel_id") long channelId, @Path("tag_id") long tagID);

    /**
     * get suggestions for a channel customer
     */
    @GET("users/{channel_customer_id}/suggest")
    Call<ArrayList<Recommendation>> getSuggestions(@Path("channel_customer_id") long userId, @QueryMap Map<String, Object> options);

    /**
     * get available operands of a condition
     */
    @GET("conditions/{id}/availableoperands")
    Call<ArrayList<Campaign.Condition.Operand>> getAvailableOperands(@Path("id") long conditionId);


    /**
     * search customers
     */
    @GET("channels/{channel_id}/customers")
    Call<ArrayList<Customer>> searchCustomers(@Path("channel_id") long channelId, @Query("search") String query);

    /**
     * delete customer parameter
     */
    @DELETE("channels/{id}/customers/{customerId}/parameters/{parameterId}")
    Call<ResponseBody> deleteCustomerParameter(@Path("id") long id, @Path("customerId") long customerId, @Path("parameterId") long parameterId);

    /**
     * delete collection
     */
    @DELETE("channels/{channel_id}/collections/{collection_id}")
    Call<ResponseBody> deleteCollection(@Path("channel_id") long channel_id, @Path("collection_id") long collection_id);

    /**
     * delete all campaign customers
     */
    @DELETE("channels/{id}/campaigns/{campaignId}/customers/delete-all")
    Call<ResponseBody> deleteCampaignCustomers(@Path("id") long id, @Path("campaignId") long campaignId);

    /**
     * edit customer parameter
     */
    @PUT("channels/{id}/customers/{customerId}/parameters/{parameterId}")
    Call<CustomerParameter> editCustomerParameter(@Path("id") long id, @Path("customerId") long customerId, @Path("parameterId") long parameterId, @Body JsonObject body);

    /**
     * add customer
     */
    @POST("channels/{id}/customers")
    Call<Customer> postCustomer(@Path("id") long id, @Body JsonObject body);

    /**
     * edit customer
     */
    @PUT("channels/{id}/customers/{customerId}")
    Call<Customer> editCustomer(@Path("id") long id, @Path("customerId") long customerId, @Body JsonObject body);

    /**
     * export campaign customers
     */
    @GET("channels/{id}/campaigns/{campaignId}/excel")
    Call<ResponseBody> exportCampaign(@Path("id") long channelId, @Path("campaignId") long campaignId);

    /**
     * add customer param
     */
    @POST("channels/{id}/customers/{customerId}/parameters")
    Call<CustomerParameter> postCustomerParameter(@Path("id") long channelId, @Path("customerId") long customerId, @Body JsonObject body);

    /**
     * add customer rating (tag)
     */
    @POST("channels/{id}/customers/{customerId}/tags")
    Call<Tag> postCustomerRating(@Path("id") long channelId, @Path("customerId") long customerId, @Body Tag tag);

    /**
     * edit customer rating (tag)
     */
    @PUT("channels/{id}/customers/{customerId}/tags/{tagId}")
    Call<Tag> updateCustomerRating(@Path("id") long id, @Path("customerId") long customerId, @Path("tagId") long tagId, @Body Tag tag);

    /**
     * get customers
     */
    @GET("channels/{id}/customers")
    Call<ArrayList<Customer>> getCustomers(@Path("id") long channel_id, @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * get customers by ids
     */
    @GET("channels/{id}/customers")
    Call<ArrayList<Customer>> getCustomers(@Path("id") long channel_id, @Query("customer_ids[]") ArrayList<Long> ids);

    /**
     * send code
     */
    @POST("channels/{id}/customers/{customerId}/sendcodes")
    Call<ResponseBody> sendCustomerCode(@Path("id") long channelId, @Path("customerId") long customerId, @Body JsonObject parameters);

    /**
     * get accounts
     */
    @GET("accounts?limit=9999")
    Call<ArrayList<Account>> getAccounts();

    /**
     * my account permissions
     */
    @GET("accounts/{account_id}/my_permissions")
    Call<Permission> myAccountPermissions(@Path("account_id") long account_id);

    /**
     * my channel permissions
     */
    @GET("channels/{channel_id}/my_permissions")
    Call<Permission> myChannelPermission(@Path("channel_id") long channel_id);

    /**
     * my collection permissions
     */
    @GET("collections/{collection_id}/my_permissions")
    Call<Permission> myCollectionPermission(@Path("collection_id") long collection_id);

    /**
     * edit account permission
     */
    @PUT("accounts/{account_id}/permissions/{permission_id}")
    Call<Permission> accountPermission(@Path("account_id") long account_id, @Path("permission_id") long permission_id, @Body JsonObject body);

    /**
     * edit channel permission
     */
    @PUT("channels/{channel_id}/permissions/{permission_id}")
    Call<Permission> channelPermission(@Path("channel_id") long channel_id, @Path("permission_id") long permission_id, @Body JsonObject body);

    /**
     * edit collection permission
     */
    @PUT("collections/{collection_id}/permissions/{permission_id}")
    Call<Permission> collectionPermission(@Path("collection_id") long collection_id, @Path("permission_id") long permission_id, @Body JsonObject body);

    /**
     * get permissions of an account
     */
    @GET("accounts/{account_id}/permissions")
    Call<ArrayList<Permission>> accountPermissions(@Path("account_id") long account_id);

    /**
     * add account permission
     */
    @POST("accounts/{account_id}/permissions")
    Call<Permission> postAccountPermission(@Path("account_id") long account_id, @Body JsonObject body);

    /**
     * get permissions of a channel
     */
    @GET("channels/{channel_id}/permissions")
    Call<ArrayList<Permission>> channelPermissions(@Path("channel_id") long channel_id);

    /**
     * add channel permission
     */
    @POST("channels/{channel_id}/permissions")
    Call<Permission> postChannelPermission(@Path("channel_id") long channel_id, @Body JsonObject body);

    /**
     * get permissions of a collection
     */
    @GET("collections/{collection_id}/permissions")
    Call<ArrayList<Permission>> collectionPermissions(@Path("collection_id") long collection_id);

    /**
     * add collection permission
     */
    @POST("collections/{collection_id}/permissions")
    Call<Permission> postCollectionPermission(@Path("collection_id") long collection_id, @Body JsonObject body);

    /**
     * delete account permission
     */
    @DELETE("accounts/{account_id}/permissions/{permission_id}")
    Call<ResponseBody> deleteAccountPermission(@Path("account_id") long account_id, @Path("permission_id") long permission_id);

    /**
     * delete channel permission
     */
    @DELETE("channels/{channel_id}/permissions/{permission_id}")
    Call<ResponseBody> deleteChannelPermission(@Path("channel_id") long channel_id, @Path("permission_id") long permission_id);

    /**
     * delete collection permission
     */
    @DELETE("collections/{collection_id}/permissions/{permission_id}")
    Call<ResponseBody> deleteCollectionPermission(@Path("collection_id") long collection_id, @Path("permission_id") long permission_id);

    /**
     * get invoices
     */
    @GET("accounts/{account_id}/invoices")
    Call<ArrayList<Invoice>> getInvoices(@Path("account_id") long accountId);

    /**
     * get metrics
     */
    @GET("accounts/{account_id}/metrics")
    Call<Metrics> getMetrics(@Path("account_id") long accountId);

    /**
     * get subscriptions
     */
    @GET("accounts/{account_id}/subscriptions")
    Call<ArrayList<Subscription>> getSubscriptions(@Path("account_id") long accountId);

    /**
     * edit account
     */
    @PUT("accounts/{account_id}")
    Call<Account> account(@Path("account_id") long accountId, @Body JsonObject account);

    /**
     * get foods
     */
    @GET("foods?limit=9999")
    Call<ArrayList<Food>> getFoods();

    /**
     * download invoice
     */
    @GET("accounts/{account_id}/invoices/{invoice_id}/pdf")
    Call<ResponseBody> downloadInvoice(@Path("account_id") long account_id, @Path("invoice_id") long id);

    /**
     * get profile
     */
    @GET("channels/{id}/customers/{customerId}/profile")
    Call<Profile> getCustomerProfile(@Path("id") long id, @Path("customerId") long customerId);

    /**
     * search lookups
     */
    @GET("channels/{channel_id}/lookups")
    Call<ArrayList<ProductMapping>> searchLookups(@Path("channel_id") long channelId, @Query("search") String query);

    /**
     * add venue
     */
    @POST("venues")
    Call<Venue> addVenue(@Body APIVenue venue);

    /**
     * edit purchase/lookup
     */
    @PUT("channels/{channel_id}/lookups/{lookup_id}")
    Call<ProductMapping> updateLookup(@Path("channel_id") long channel_id, @Path("lookup_id") long lookup_id, @Body JsonObject lookup);

    /**
     * refresh merchant data
     */
    @GET("channels/{channel_id}/lookups/{lookup_id}/refreshmerchantdata")
    Call<ProductMapping> refreshLookup(@Path("channel_id") long channel_id, @Path("lookup_id") long lookup_id);

    /**
     * get style
     */
    @GET("styles/{style_id}")
    Call<Style> getStyle(@Path("style_id") long styleId);

    /**
     * get campaign customers
     */
    @GET("channels/{id}/campaigns/{campaignId}/customers")
    Call<ArrayList<Customer>> getCampaignCustomers(@Path("id") long id, @Path("campaignId") long campaignId);

    /**
     * add campaign customers
     */
    @POST("channels/{id}/campaigns/{campaignId}/customers")
    Call<ArrayList<Customer>> postCampaignCustomers(@Path("id") long id, @Path("campaignId") long campaignId, @Body JsonObject body);

    /**
     * add collection to channel
     */
    @POST("channels/{id}/collections")
    Call<ResponseBody> addToChannel(@Path("id") long id, @Body JsonObject body);

    /**
     * remove venue
     */
    @DELETE("channels/{channel_id}/venues/{venue_id}")
    Call<ResponseBody> removeVenue(@Path("channel_id") long id, @Path("venue_id") long venueId);

    /**
     * add venue to channel
     */
    @POST("channels/{channel_id}/venues")
    Call<Venue> addVenueToChannel(@Path("channel_id") long channel_id, @Body JsonObject venue);

    /**
     * predict promote for channel customers
     */
    @GET("predictpromote")
    Call<ArrayList<PredictPromoteResponse>> predictPromote(@Query("channel_customer_ids[]") ArrayList<Long> ids, @Query("vintage_ids[]") long vintage_id);

    /**
     * predict promote for a channel
     */
    @GET("predictpromote")
    Call<ArrayList<PredictPromoteResponse>> predictPromote(@Query("channel_id") long channelId, @Query("vintage_ids[]") long vintage_id);

    /**
     * publish import
     */
    @PUT("imports/{importId}/publish")
    Call<ResponseBody> publishImport(@Path("importId") long id);

    /**
     * get suggested wine matches
     */
    @GET("imports/{importId}/rows/{importRowId}/suggestedwinematches?limit=21")
    Call<ArrayList<Wine>> getSuggestedWineMatches(@Path("importId") long importId, @Path("importRowId") long importRowId);

    /**
     * get recommendations
     */
    @POST("recs")
    Call<JsonObject> getRecs(@Body JsonObject parties);

    /**
     * create condition
     */
    @POST("conditions")
    Call<Campaign.Condition> postCondition(@Body JsonObject condition);

    /**
     * edit a condition
     */
    @PUT("conditions/{id}")
    Call<Campaign.Condition> updateCondition(@Path("id") long conditionId, @Body JsonObject condition);
}
