package com.lorlerel.manager.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.nventfiy.imagizerandroid.ImagizerAndroidClient;
import com.lorlerel.manager.R;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.models.ManagerWineResults;
import com.lorlerel.manager.models.Media;
import com.lorlerel.manager.models.Session;
import com.lorlerel.manager.models.UpdateWineResults;
import com.lorlerel.manager.models.User;
import com.lorlerel.manager.models.WineResults;
import com.lorlerel.manager.sections.channels.ChannelsTools;
import com.lorlerel.manager.sections.collections.collection.CollectionDetailsPresenter;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsPresenter;
import com.lorlerel.manager.sections.customers.preferences.PreferencesTools;
import com.lorlerel.manager.sections.multirate.PartyTools;
import com.lorlerel.manager.views.multiusedialogs.ImageDialog;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class Tools {
    
    public static Gson gson;
    public static ImagizerAndroidClient imagizerClient;
    public static User user;
//<editor-fold defaultstate="collapsed" desc="hideKeyboard">

    public static void hideKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(WineRing.getAppContext().INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = context.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(context);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        
    }
    
    public static void showKeyboard(final EditText edit) {
        final InputMethodManager inputMethodManager = (InputMethodManager) WineRing.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        inputMethodManager.showSoftInput(edit, 0);
    }

//</editor-fold>

    public static Gson getGson() {
        // Lazily created once and shared.
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
    
    public static int calculateDistanceInMiles(double lastLat, double lastLong, double currentLat, double currentLong) {
        Location locationA = new Location("");
        locationA.setLatitude(lastLat);
        locationA.setLongitude(lastLong);
        
        Location locationB = new Location("");
        locationB.setLatitude(currentLat);
        locationB.setLongitude(currentLong);
        
        double distance = locationA.distanceTo(locationB);//in meters
        // 1609.344 metres per mile. 804.672 m is 0.5 miles, which Math.round takes up to 1.
        distance = distance / 1609.344;//in miles
        
        return (int) Math.round(distance);
    }
    
    public static void saveCollectionEtag(Response response, long collectionID) {
        if (Tools.isNullOrWhitespace(response.headers().get("collection_etag"))) {
            return; //do nothing if etag is null or empty;
        }
        // A response served from the HTTP cache has no network response, so only etags freshly
        // returned by the server are stored.
        if (response.raw().networkResponse() != null) {
            int statusCode = response.raw().networkResponse().code();
            // Only 2xx (and 1xx) codes store the etag. A 304 keeps the previously saved value.
            if (statusCode < 300) {
                // commit writes synchronously, so the etag is on disk before the caller continues.
                // Keys are per collection, for example "collection_etag_42".
                Tools.getSharedPreferences().edit().putString("collection_etag_" + collectionID, response.headers().get("collection_etag")).commit();
            }
        }
    }
    
    public static void saveImportEtag(Response response, long collectionID) {
        if (Tools.isNullOrWhitespace(response.headers().get("import_etag"))) {
            return; //do nothing if etag is null or empty;
        }
        if (response.raw().networkResponse() != null) {
            int statusCode = response.raw().networkResponse().code();
            if (statusCode < 300) {
                // Same rules as saveCollectionEtag, stored under "import_etag_" plus the
                // collection id.
                Tools.getSharedPreferences().edit().putString("import_etag_" + collectionID, response.headers().get("import_etag")).commit();
            }
        }
    }
    
    /**
     * Checks if the collectionId matches a possibly loaded collection, and if
     * matches, reloads that collection from the database and rebuilds its
     * wineresults, then posts an update wineresults event on the eventBus
     *
     * @param updatedCollectionId
     */
    public static void postUpdateToCollection(long updatedCollectionId) {
        // Each presenter's static collection is reloaded only when it is the one that changed. The
        // database is opened just for the read and closed right after.
        if (ManagerCollectionDetailsPresenter.collection != null
                && ManagerCollectionDetailsPresenter.collection.getId() == updatedCollectionId) {
            DBHelper.getInstance().openDatabase();
            ManagerCollectionDetailsPresenter.collection = DBHelper.getInstance().getCollection(updatedCollectionId);
            DBHelper.getInstance().closeDatabase();
            ManagerCollectionDetailsPresenter.wineResults = new ManagerWineResults(ManagerCollectionDetailsPresenter.collection, true);
        }
        if (CollectionDetailsPresenter.collection != null
                && CollectionDetailsPresenter.collection.getId() == updatedCollectionId) {
            DBHelper.getInstance().openDatabase();
            CollectionDetailsPresenter.collection = DBHelper.getInstance().getCollection(updatedCollectionId);
            DBHelper.getInstance().closeDatabase();
            CollectionDetailsPresenter.wineResults = new WineResults(CollectionDetailsPresenter.collection, true);
        }
        // The event is posted even when neither presenter holds the updated collection.
        EventBus.getDefault().post(new UpdateWineResults());
    }
    
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) WineRing.getAppContext().getSystemService(WineRing.getAppContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    
    /**
     * This method converts dp unit to equivalent pixels, depending on device
     * density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need
     * to convert into pixels
     * @return the rounded px value equivalent to dp depending on device density
     */
    public static int convertDpToPixel(float dp) {
        Resources resources = WineRing.getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 gives the scale. At 480 dpi, 50 dp becomes 150 px. At 240 dpi, 11 dp
        // becomes 16.5, which rounds to 17.
        int px = Math.round(dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
    
    
    
    
    /**
     * Measures the height the TextView needs when its width is at most
     * textViewWidth.
     *
     * @param txtView the view to measure
     * @param textViewWidth the maximum width in pixels
     * @return the measured height
     */
    public static int getTextViewHeight(TextView txtView, int textViewWidth) {
        WindowManager windowManager = (WindowManager) txtView.getContext().getSystemService(Context.WINDOW_SERVICE);
        // AT_MOST width with unspecified height yields the full wrapped height of the text.
        txtView.measure(View.MeasureSpec.makeMeasureSpec(textViewWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return txtView.getMeasuredHeight();
    }
    
    /**
     * This function returns to make badge_method pretty display name. This is
     * what will be shown to our users in certain places
     *
     * @param apiBadgeMethod api badge method
     * @return display badge method
     */
    public static String getDisplayBadgeMethod(String apiBadgeMethod) {
        // apiBadgeMethod must be non-null. Unknown values are treated as a custom badge.
        if (apiBadgeMethod.equalsIgnoreCase("none")) {
            return WineRing.getAppContext().getString(R.string.none);
        } else if (apiBadgeMethod.equalsIgnoreCase("smalln")) {
            return WineRing.getAppContext().getString(R.string.grouped_numbering);
        } else if (apiBadgeMethod.equalsIgnoreCase("bign")) {
            return WineRing.getAppContext().getString(R.string.overall_numbering);
        } else {
            return WineRing.getAppContext().getString(R.string.create_your_own_badge);
        }
    }
    
    /**
     * This function returns to an api badge_method string from a display badge
     * method string.
     *
     * @param displayBadgeMethod
     * @return api badge method string
     */
    public static String getAPIBadgeMethod(String displayBadgeMethod) {
        // Matching uses the current localized strings, so a display name saved under another
        // language falls through to "badge". That default round-trips with getDisplayBadgeMethod,
        // where unknown API values map to the create-your-own label.
        if (displayBadgeMethod.equalsIgnoreCase(WineRing.getAppContext().getString(R.string.none))) {
            return "none";
        } else if (displayBadgeMethod.equalsIgnoreCase(WineRing.getAppContext().getString(R.string.grouped_numbering))) {
            return "smalln";
        } else if (displayBadgeMethod.equalsIgnoreCase(WineRing.getAppContext().getString(R.string.overall_numbering))) {
            return "bign";
        } else {
            return "badge";
        }
    }
    
    /**
     * Method to return SharedPreferences
     *
     * @return
     */
    public static SharedPreferences getSharedPreferences() {
        // A single private preferences file, opened lazily and reused by every key in this class.
        if (sharedPreferences == null) {
            sharedPreferences = WineRing.getAppContext().getSharedPreferences("WRPREFS", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }
    
    /**
     * Triggers the lazy load in getUser. An id of 0 means no user has been saved.
     */
    public static long getUserId() {
        return getUser().getId();
    }
    
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="isNetworkAvailable">
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) WineRing.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="showSnackBar">
    public static Snackbar showSnackBar(View view, String message, boolean positiveFeedback) {
        // Default duration of 6000 ms. Returns null when view is null, so callers must check.
        return showSnackBar(view, message, 6000, positiveFeedback);
    }
    
    public static Snackbar showSnackBar(View view, String message, int duration, boolean success) {
        if (view != null) {
            
            Snackbar snackbar = Snackbar
                    .make(view, message, duration);
            
            TextView snackText = snackbar.getView().findViewById(R.id.snackbar_text);
            snackText.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), (success) ? R.color.promptText : R.color.highlightedViewBackgroundText));
            snackText.setTypeface(Fonts.getInstance().wrFontReg, Typeface.NORMAL);
            snackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WineRing.getAppContext().getResources().getDimension(R.dimen.font_medium));
            
            snackText.setMaxLines(5);
            ViewGroup group = (ViewGroup) snackbar.getView();
            group.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), (success) ? R.color.prompt : R.color.highlightedViewBackground));
            snackbar.show();
            return snackbar;
        } else {
            return null;
        }
    }
    
    public static Snackbar showRepeatingWorkSnackBar(View view, String message) {
        // The snackbar never times out, so the caller must keep the returned instance to dismiss
        // it.
        int duration = Snackbar.LENGTH_INDEFINITE;
        if (view != null) {
            
            Snackbar snackbar = Snackbar
                    .make(view, message, duration);
            
            //style snackbar as a fixed-size rounded box on the right
            //bold text, transparent outer background, and padding from the bottom edge
            FrameLayout group = (FrameLayout) snackbar.getView();
            TextView snackText = group.findViewById(R.id.snackbar_text);
            snackText.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.highlightedViewBackgroundText));
            snackText.setTypeface(Fonts.getInstance().wrFontBold, Typeface.NORMAL);
            snackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WineRing.getAppContext().getResources().getDimension(R.dimen.font_medium));
            
            snackText.setMaxLines(5);
            // Child 0 is the snackbar's content layout. It is resized to 160 x 50 dp and aligned
            // right, inside a transparent outer frame.
            FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) group.getChildAt(0).getLayoutParams();
            parentParams.gravity = Gravity.RIGHT;
            
            int screenWidth = getScreenWidth();
            screenWidth = convertDpToPixel(160);
            int paddingBottomRightDP = (int) view.getContext().getResources().getDimension(R.dimen.padding_bottom_right_corner_actions);
            parentParams.setMargins(0, 0, 0, paddingBottomRightDP);
            parentParams.width = screenWidth;
            parentParams.height = convertDpToPixel(50);
            group.getChildAt(0).setLayoutParams(parentParams);
            
            group.getChildAt(0).setBackgroundResource(R.drawable.background_highlighted_transparent_rounded);
            group.setBackgroundColor(Color.TRANSPARENT);
            
            snackbar.show();
            return snackbar;
        } else {
            return null;
        }
    }
    
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="vintage conversions">
    public static int getVintageIntFromString(String vintage) {
        if (isNullOrWhitespace(vintage)) {
            return -1;
        } else if (vintage.equalsIgnoreCase(WineRing.getAppContext().getString(R.string.select_vintage))) {
            return -1;
        } else if (vintage.equalsIgnoreCase("0")) {
            return 0;
        } else if (vintage.equalsIgnoreCase(WineRing.getAppContext().getString(R.string.nonvintage))) {
            return 0;
        } else if (vintage.equalsIgnoreCase("NV")) {
            return 0;
        } else {
            // Any other text reaches parseInt and throws NumberFormatException. Callers get -1 for
            // "missing or not selected" and 0 for non-vintage.
            return Integer.parseInt(vintage);
        }
    }
    
    /**
     * This method returns the vintage as it would be displayed to a user:
     * numeric strings are returned as they are, anything else (null,
     * whitespace, 0, NV or non-numeric text) is shown as non-vintage
     *
     * @param vintage
     * @return
     */
    public static String getVintageStringFromString(String vintage) {
        if (isNullOrWhitespace(vintage)) {
            return WineRing.getAppContext().getString(R.string.nonvintage).toUpperCase();
        } else if (vintage.equalsIgnoreCase("0")) {
            return WineRing.getAppContext().getString(R.string.nonvintage).toUpperCase();
        } else if (vintage.equalsIgnoreCase(WineRing.getAppContext().getString(R.string.nonvintage))) {
            return WineRing.getAppContext().getString(R.string.nonvintage).toUpperCase();
        } else if (vintage.equalsIgnoreCase("NV")) {
            return WineRing.getAppContext().getString(R.string.nonvintage).toUpperCase();
        } else if (vintage.matches("-?\\d+")) {
            return vintage;
        } else {
            return WineRing.getAppContext().getString(R.string.nonvintage).toUpperCase();
        }
        
    }
    
    public static String getVintageStringFromInt(int vintage) {
        // Inverse of getVintageIntFromString: -1 maps back to the select prompt and 0 maps back to
        // non-vintage.
        if (vintage == -1) {
            return WineRing.getAppContext().getString(R.string.select_vintage);
        } else if (vintage == 0) {
            return WineRing.getAppContext().getString(R.string.nonvintage).toUpperCase();
        } else {
            return Integer.toString(vintage);
        }
        
    }
    
//</editor-fold>
    
    public static boolean isImageNullOrPlaceholder(String imageStr) {
        if (isNullOrWhitespace(imageStr)) {
            return true;
        } else {
            return imageStr.contains("placeholder");
        }
    }
    
    public static boolean isNullOrWhitespace(String str) {
        if (str == null) {
            return true;
        } else if (str.replaceAll(" ", "").length() == 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Checks for google play services and shows the error dialog when the
     * user can resolve the problem
     */
    public static boolean isGooglePlayServicesAvailable(Activity context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        
        int resultCode = googleAPI.isGooglePlayServicesAvailable(context);
        
        // False is returned even when the resolution dialog is shown. Its outcome comes back to
        // the activity with request code 2404.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(resultCode)) {
                Dialog dialog = googleAPI.getErrorDialog(context,
                        resultCode,
                        2404);
                dialog.show();
            }
            return false;
        }
        return true;
        
    }
    
    /**
     * Converts api associated date format to java friendly date format.
     *
     * @param timestamp in the format yyyy-MM-dd'T'HH:mm:ssZ
     * @return a date object, the current date if parsing fails
     */
    public static Date convertAPITimeStampToDate(String timestamp) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ssZ");
            // The pattern expects an RFC 822 offset such as +0000. Null or malformed input returns
            // the current time, so a failed parse can't be told apart from "now".
            return sdf.parse(timestamp);
        } catch (Exception e) {
            return new Date();
        }
        
    }
    
    public static String convertDateToAPITimeStamp(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ");
        // Formats in the device's default time zone, with that zone's offset appended.
        return format.format(date);
    }
    
    /**
     * Returns a compact UTC date format (yyyyMMddHHmmss)
     *
     * @return
     */
    public static SimpleDateFormat getSimpleDateFormat() {
        // A new instance is returned each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // Make sure user timezone is using UTC
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }
    
    /**
     * Formats a date in the form: February 2015, in the given timezone or
     * the default timezone if null
     *
     * @param uTCTime
     * @return the formatted date, null if formatting fails
     */
    public static String getMonthAndYear(Date uTCTime, String timezone) {
        String returnString = null;
        try {
            SimpleDateFormat toFormat = new SimpleDateFormat("MMMM yyyy");
            // TimeZone.getTimeZone returns GMT for an unrecognized id. A null date is caught and
            // yields null.
            toFormat.setTimeZone(TimeZone.getTimeZone(timezone == null ? TimeZone.getDefault().getID() : timezone));
            
            returnString = toFormat.format(uTCTime);
            
        } catch (Exception e) {
            Log.e(Tools.class.getName(), "Error formatting date.", e);
        }
        
        return returnString;
    }
    
    /**
     * Returns the symbol for a given currency code, "$" if null or empty
     *   
     * @param currencyCode
     * @return
     */
    public static String getSymbolForCurrencyCode(String currencyCode) {
        if (isNullOrWhitespace(currencyCode)) {
            return "$";
        } else {
            // Currency.getInstance throws IllegalArgumentException for unknown codes. The symbol
            // follows the default locale.
            Currency currency = Currency.getInstance(currencyCode);
            return currency.getSymbol();
        }
    }
    
    /**
     * Formats a date in the form: February 01 2015, in the given timezone or
     * the default timezone if null
     *
     * @param uTCTime
     * @return the formatted date, null if formatting fails
     */
    public static String getMonthYearDay(Date uTCTime, String timezone) {
        String returnString = null;
        try {
            SimpleDateFormat toFormat = new SimpleDateFormat("MMMM dd yyyy");
            toFormat.setTimeZone(TimeZone.getTimeZone(timezone == null ? TimeZone.getDefault().getID() : timezone));
            
            returnString = toFormat.format(uTCTime);
            
        } catch (Exception e) {
            Log.e(Tools.class.getName(), "Error formatting date.", e);
        }
        return returnString;
    }
    
    public static String getMonthYearTime(Date uTCTime, String timezone) {
        String returnString = null;
        try {
            SimpleDateFormat toFormat = new SimpleDateFormat("MMMM dd yyyy hh:mm a zzz");
            toFormat.setTimeZone(TimeZone.getTimeZone(timezone == null ? TimeZone.getDefault().getID() : timezone));
            
            returnString = toFormat.format(uTCTime);
            
        } catch (Exception e) {
            Log.e(Tools.class.getName(), "Error formatting date.", e);
        }
        return returnString;
    }
    
    public static String getTime(Date uTCTime, String timezone) {
        String returnString = null;
        try {
            SimpleDateFormat toFormat = new SimpleDateFormat("hh:mm a");
            toFormat.setTimeZone(TimeZone.getTimeZone(timezone == null ? TimeZone.getDefault().getID() : timezone));
            
            returnString = toFormat.format(uTCTime);
            
        } catch (Exception e) {
            Log.e(Tools.class.getName(), "Error formatting date.", e);
        }
        return returnString;
    }
    
    public static String getSlashFormat(Date uTCTime) {
        String returnString = null;
        try {
            // Uses the device time zone. The month is unpadded and the day padded, as in
            // 3/05/2015.
            SimpleDateFormat toFormat = new SimpleDateFormat("M/dd/yyyy");            
            returnString = toFormat.format(uTCTime);
            
        } catch (Exception e) {
            Log.e(Tools.class.getName(), "Error formatting date.", e);
        }
        return returnString;
    }

    /**
     * Retrieves screen width from shared preferences
     *
     * @return
     */
    public static int getScreenWidth() {
        //if not saved default screen width to 1000
        return Tools.getSharedPreferences().getInt("screenWidth", 1000);
    }
    
    public static int getScreenHeight() {
        //if not saved default screen height to 2000
        return Tools.getSharedPreferences().getInt("screenHeight", 2000);
    }
    
    public static void saveSession(Session session) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("access_token", session.getAccessToken());
        editor.putString("refresh_token", session.getRefreshToken());
        editor.putString("intercom_hmac", session.getIntercomHmac());
        // apply makes the tokens visible in memory immediately and writes to disk asynchronously.
        editor.apply();
    }
    
    public static void saveUser(User user) {
        // The fetch timestamp is written first. Subscribers to the posted user get the object
        // before its fields are persisted, but Tools.user is replaced right after.
        getSharedPreferences().edit().putLong("lastGrabbedUser", System.currentTimeMillis()).apply();
        //update the instance too
        EventBus.getDefault().post(user);
        Tools.user = user;
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong("user_id", user.getId());
        editor.putString("display_name", user.getDisplayName());
        editor.putString("avatar", user.getAvatar());
        editor.putString("first_name", user.getFirstName());
        editor.putString("last_name", user.getLastName());
        editor.putString("country", user.getCountry());
        editor.putInt("birth_year", user.getBirthYear());
        editor.putString("gender", user.getGender());
        editor.putString("email", user.getEmail());
        editor.putInt("account_level", user.getAccountLevel());
        editor.putString("zip_code", user.getZipCode());
        editor.putBoolean("subscribed", user.isSubscribed());
        editor.putBoolean("merchantAccess", user.isHasMerchantAccess());
        editor.putBoolean("personalCellar", user.isHasPersonalCellar());
        editor.putBoolean("isTeamLorleRel", user.isTeamLorleRel());
        editor.putBoolean("isAdmin", user.isAdmin());
        editor.apply();
        // addSDKProperties reads the Intercom hash from preferences, so saveSession must have
        // stored it before this call for the hash to be set.
        addSDKProperties(user);
    }

    /**
     * Save FCM token to prefs
     *
     * @param token
     */
    public static void saveFCMToken(String token) {
        getSharedPreferences().edit().putString("fcm_token", token).apply();
    }
    
    public static SharedPreferences sharedPreferences;
    
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model that already starts with the manufacturer is returned alone so the name is not
        // doubled. The check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }
    
    public static void addSDKProperties(User user) {
        //set the intercom properties
        
        //set intercom HMAC
        if (!Tools.isNullOrWhitespace(getSharedPreferences().getString("intercom_hmac", ""))) {
            Intercom.client().setUserHash(getSharedPreferences().getString("intercom_hmac", ""));
        }
        
        Registration registration = Registration.create().withUserId(Long.toString(user.getId()))
                .withEmail(user.getEmail());
        
        Intercom.client().registerIdentifiedUser(registration);
        
        //set the crashlytics properties
        try {
            FirebaseCrashlytics.getInstance().setUserId(Long.toString(user.getId()));
            FirebaseCrashlytics.getInstance().setCustomKey("account_level", user.getAccountLevel());
            FirebaseCrashlytics.getInstance().setCustomKey("email", user.getEmail());
            FirebaseCrashlytics.getInstance().setCustomKey("gender", user.getGender());
            FirebaseCrashlytics.getInstance().setCustomKey("country", user.getCountry());
            FirebaseCrashlytics.getInstance().setCustomKey("birth_year", user.getBirthYear());
            FirebaseCrashlytics.getInstance().setCustomKey("first_name", user.getFirstName());
            FirebaseCrashlytics.getInstance().setCustomKey("last_name", user.getLastName());
            FirebaseCrashlytics.getInstance().setCustomKey("display_name", user.getDisplayName());
            FirebaseCrashlytics.getInstance().setCustomKey("user_id", Long.toString(user.getId()));
        } catch (IllegalStateException e) {
        }
        
    }
    
    /**
     * The window is measured from timeCheck. A timeCheck of 0 is always past it.
     */
    public static boolean has7DaysPassed(long timeCheck) {
        
        return (timeCheck + TimeUnit.DAYS.toMillis(7) < System.currentTimeMillis());//true once 7 days have passed since timeCheck
    }
    
    /**
     * Sorts a list of TimeZone objects based on the timezone's offset
     *
     * @param listToSort
     */
    public static void sortTimezonesByOffset(ArrayList<TimeZone> listToSort) {
        // Sorts the list in place.
        Collections.sort(listToSort, new TimezoneComparator());
    }
    
    public static class TimezoneComparator implements Comparator<TimeZone> {
        
        @Override
        public int compare(TimeZone t1, TimeZone t2) {
            // Sorted by raw offset, ignoring daylight saving, then by display name ignoring case
            // within the same offset.
            if (t1.getRawOffset() == t2.getRawOffset()) {
                return t1.getDisplayName().compareToIgnoreCase(t2.getDisplayName());
            } else {
                return ((Integer) t1.getRawOffset()).compareTo(t2.getRawOffset());
            }
        }
        
    }
    
    /**
     * Returns a formatted timezone with offset in GMT Format: (GMT+hh:mm)
     * TIMEZONE
     *
     * @param timezoneId
     * @return
     */
    public static String getTimezoneWithOffset(String timezoneId) {
        TimeZone tz = TimeZone.getTimeZone(timezoneId);
        int offsetInMS = tz.getRawOffset();
        
        // A zero offset counts as positive, so UTC zones print as "(GMT+00:00) ".
        boolean positiveOffset = offsetInMS >= 0;
        
        // Integer division truncates toward zero and abs drops the sign. For -12600000 ms (-3.5 h)
        // hours are -12600000 / 3600000 = -3, shown as "03", and minutes are -210 % 60 = -30,
        // shown as "30", giving "(GMT-03:30) ".
        String hoursStr = String.format("%02d", Math.abs(offsetInMS / (1000 * 60 * 60)));
        String minStr = String.format("%02d", Math.abs((offsetInMS / (1000 * 60)) % 60));
        
        String strOffset = "(GMT" + (positiveOffset ? "+" : "-") + hoursStr + ":" + minStr + ") ";
        return strOffset + tz.getDisplayName();
        
    }
    /**
     * Compares two strings, ignoring any leading The so we can better
     * ignore_case sort.
     * alpha_sort_ignoring the
     * @param s1
     * @param s2
     * @return integer like any compareTo result.
     */

	public static int alphaSortIgnoreThe(String s1, String s2) {
		// Blank strings sort after all non-blank ones. Two blanks are equal.
		if (isNullOrWhitespace(s1) && isNullOrWhitespace(s2)) {
			return 0;
		} else if (isNullOrWhitespace(s1)) {
			return 1;
		} else if (isNullOrWhitespace(s2)) {
			return -1;
		}
		
		//otherwise we can assume for the most part that there is a string in both s1 and s2.
		if (s1.startsWith("The ")) {
			s1 = s1.substring(4);
		}
		
		if (s2.startsWith("The ")) {
			s2 = s2.substring(4);
		}
		
		return s1.compareToIgnoreCase(s2);
    }
    
    /**
     * Builds a resized imagizer url for hosted images, other urls are
     * returned unchanged
     *
     * @param originUrl
     * @return
     */
    public static String getImageUrl(String originUrl, int desiredWidth, int desiredHeight) {
        if (imagizerClient == null) {
            imagizerClient = new ImagizerAndroidClient("imagizer.vinoapp.example", WineRing.getAppContext());
            imagizerClient.setAutoDpr(false);
            imagizerClient.setQuality(60);
        }
        String resolutionEfficientUrl = originUrl;
        String imageName = "";
        if (originUrl.contains("vinoapp.example")) {
            // The client is shared across calls, so its origin host is set again on every call to
            // match the url being converted.
            imagizerClient.setOriginHost("vinoapp.example");
            //keeps the leading slash of the path
            imageName = originUrl.substring(originUrl.indexOf("vinoapp.example/") + "vinoapp.example".length());
        }else if(originUrl.contains("vinoapp")){//image hosted on s3, we must access parent folder to get bucket
            imagizerClient.setOriginHost("s3.amazonaws.com/vinoapp-production");
            // Only the last path segment is kept, with its slash, so any folders between the
            // bucket and the file name are dropped from imageName.
            imageName = originUrl.substring(originUrl.lastIndexOf("/"));
            
        } else {
            return resolutionEfficientUrl;
        }
       
        resolutionEfficientUrl = imagizerClient.buildUrl(imageName)
                .addParam("height", desiredHeight)
                .addParam("width", desiredWidth)
                .addParam("crop", "fit")
                .toString();

        return resolutionEfficientUrl;
    }
    
    public static String getMimeType(String filePath) {
        // The extension is whatever follows the last dot. A path with no dot yields the whole
        // path, and "dir.v2/file" yields "v2/file".
        String[] parts = filePath.split("\\.");
        String extension = parts[parts.length - 1];
        String mimeType = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Retrieves the user from Shared Preferences if the instance is null
     *
     * @return
     */
    public static User getUser() {
        // The user is rebuilt from preferences only once and then cached. saveUser and
        // clearAllData replace or reset the cache.
        if (user == null) {
            user = new User();
            try {
                user.setId(getSharedPreferences().getLong("user_id", 0));
                user.setDisplayName(getSharedPreferences().getString("display_name", ""));
                user.setAvatar(getSharedPreferences().getString("avatar", ""));
                user.setFirst(getSharedPreferences().getString("first_name", ""));
                user.setLast(getSharedPreferences().getString("last_name", ""));
                user.setCountry(getSharedPreferences().getString("country", ""));
                user.setGender(getSharedPreferences().getString("gender", ""));
                user.setEmail(getSharedPreferences().getString("email", ""));
                user.setAccountLevel(getSharedPreferences().getInt("account_level", 0));
                user.setBirthyear(getSharedPreferences().getInt("birth_year", 0));
                user.setZipCode(getSharedPreferences().getString("zip_code", ""));
                // A missing key defaults to subscribed, unlike the access flags, which default to
                // false.
                user.setSubscribed(getSharedPreferences().getBoolean("subscribed", true));
                user.setHasMerchantAccess(getSharedPreferences().getBoolean("merchantAccess", false));
                user.setHasPersonalCellar(getSharedPreferences().getBoolean("personalCellar", false));
                user.setIsTeamLorleRel(getSharedPreferences().getBoolean("isTeamLorleRel", false));
                user.setIsAdmin(getSharedPreferences().getBoolean("isAdmin", false));
            } catch (ClassCastException castEx) {
                Log.e(Tools.class.getName(), "Fail - this should never happen.", castEx);
            }
        }
        
        return user;
    }

    /**
     * Checks if it's been a week since the last upload of dirty wines -> if
     * true, performs the upload and sets time in sharedprefs
     */
    public static void checkAndRunManagerDirtyWineUpload() {
        if (isNetworkAvailable()) {
            // A missing timestamp defaults to 0, so the first call always uploads.
            if (has7DaysPassed(getSharedPreferences().getLong("lastUploadedManagerDirty", 0))) {
                //update sharedpreferences
                getSharedPreferences().edit().putLong("lastUploadedManagerDirty", System.currentTimeMillis()).apply();
                Intent uploadIntent = new Intent(WineRing.getAppContext(), ManagerUploadDirtyWines.class);
                // enqueueWork requires the same job id every time for a given service class.
                JobIntentService.enqueueWork(WineRing.getAppContext(), ManagerUploadDirtyWines.class, 126, uploadIntent);
            }
        }
        
    }

    /**
     * Clears all of the app data, keeping only the saved version code.
     */
    public static void clearAllData() {
        // Intercom is logged out and the cached user dropped before any stored data is removed.
        Intercom.client().logout();
        Tools.user = null;
        //keep the version code and the screen size across the clear
        int versionCode = getSharedPreferences().getInt("versionCode", 0);
        int screenWidth = getScreenWidth(), screenHeight = getScreenHeight();
        
        //clear api cache
        APISingleton.clearCache();
        DBHelper.getInstance().openDatabase();
        DBHelper.getInstance().deleteDatabase();
        DBHelper.getInstance().closeDatabase();
        //clear sharedpreferences
        getSharedPreferences().edit().clear().apply();
        
        //clear the data in the singletons
        ChannelsTools.getInstance().clearData();
        PreferencesTools.getInstance().clearData();
        PartyTools.getInstance().clearData();
        
        //put the saved version code and screen size back
        getSharedPreferences().edit().putInt("versionCode", versionCode).putInt("screenWidth", screenWidth)
                .putInt("screenHeight", screenHeight).apply();
        
    }
    //<editor-fold defaultstate="collapsed" desc="Fresco Tools">

    /**
     * Shows the TextView with the text, or hides it if there is no text
     */
    public static void showOrHideTextView(String text, TextView textView) {
        // Blank text hides the view with GONE, so it takes no layout space.
        if (isNullOrWhitespace(text)) {
            
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show an image - placeholder view will be displayed until image is loaded
     *
     * @param imageView - Fresco view Holder
     * @param imageSource - Can be a URL or local path (String), file (File),
     * Uri, Media or User.Avatar
     * @param width
     * @param height
     */
    public static void showImage(SimpleDraweeView imageView, Object imageSource, int width, int height) {
        showImage(imageView, imageSource, null, null, width, height);
    }

    /**
     * Show an image - placeholder view will be displayed until image is loaded
     *
     * @param imageView - Fresco view Holder
     * @param imageSource - Can be a URL or local path (String), file (File),
     * Uri, Media or User.Avatar
     * @param placeholderRes - Resource ID of the placeholder
     * @param width
     * @param height
     */
    public static void showImage(SimpleDraweeView imageView, Object imageSource, int placeholderRes, int width, int height) {
        showImage(imageView, imageSource, null, placeholderRes, width, height);
    }

    /**
     * Displays and image with all the configurations desired.
     * Show an image - placeholder view will be displayed until image is loaded
     *
     * @param imageView - Fresco view Holder
     * @param imageSource - Can be a URL or local path (String), file (File),
     * Uri, Media or User.Avatar
     * @param postProcessor - Postprocessor to modify the bitmap
     * @param placeholderImageDrawable - Resource ID of the placeholder or a drawable
     * @param width
     * @param height
     */
    public static void showImage(SimpleDraweeView imageView, Object imageSource, Postprocessor postProcessor, @Nullable Object placeholderImageDrawable, int width, int height) {
        ImageRequestBuilder requestBuilder = null;
        ResizeOptions resizeOptions = null;
        // Resizing is requested only when both dimensions are non-zero. A 0 in either one loads
        // the image at full size.
        if (width != 0 && height != 0) {
            resizeOptions = new ResizeOptions(width, height);
        }
        
        if (imageSource == null) {
            //a way to reset an image to placeholder easily
            requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.EMPTY)
                    .setRotationOptions(RotationOptions.autoRotate())
                    .setResizeOptions(resizeOptions);
        } else if (imageSource instanceof String) {
            String urlString = (String) imageSource;
            if (isNullOrWhitespace(urlString) || urlString.contains("placeholder")) {
                requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.EMPTY)
                        .setRotationOptions(RotationOptions.autoRotate())
                        .setResizeOptions(resizeOptions);
            } else if (isImageUploaded(new Media((String) imageSource))) {
                requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(Tools.getImageUrl(urlString, width, height)))
                        .setRotationOptions(RotationOptions.autoRotate())
                        .setResizeOptions(resizeOptions);
            } else {
                requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(urlString)))
                        .setRotationOptions(RotationOptions.autoRotate())
                        .setResizeOptions(resizeOptions);
            }
        } else if (imageSource instanceof File) {
            requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile((File) imageSource))
                    .setRotationOptions(RotationOptions.autoRotate())
                    .setResizeOptions(resizeOptions);
        } else if (imageSource instanceof Uri) {
            requestBuilder = ImageRequestBuilder.newBuilderWithSource((Uri) imageSource)
                    .setRotationOptions(RotationOptions.autoRotate())
                    .setResizeOptions(resizeOptions);
        } else if (imageSource instanceof Media) {
            String mediaUrl = ((Media) imageSource).getPath();
            if (isNullOrWhitespace(mediaUrl)) {
                requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.EMPTY)
                        .setRotationOptions(RotationOptions.autoRotate())
                        .setResizeOptions(resizeOptions);
            } else {
                // Media and avatar paths are parsed as-is and do not go through getImageUrl, so
                // they are never resized server-side.
                requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mediaUrl))
                        .setRotationOptions(RotationOptions.autoRotate())
                        .setResizeOptions(resizeOptions);
            }
        } else if (imageSource instanceof User.Avatar) {
            String avatarUrl = ((User.Avatar) imageSource).getPath();
            if (isNullOrWhitespace(avatarUrl)) {
                requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.EMPTY)
                        .setRotationOptions(RotationOptions.autoRotate())
                        .setResizeOptions(resizeOptions);
            } else {
                requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl))
                        .setRotationOptions(RotationOptions.autoRotate())
                        .setResizeOptions(resizeOptions);
            }
        } else {
            //if invalid image was passed in - don't try and load
            return;
        }
        
        ImageRequest request;
        if (postProcessor == null) {
            request = requestBuilder.build();
        } else {
            request = requestBuilder.setPostprocessor(postProcessor).build();
        }
        
        AbstractDraweeController draweeController =
                Fresco.newDraweeControllerBuilder()
                        .setOldController(imageView.getController())
                        .setImageRequest(request)
                        .build();
        
        // With a null placeholder the view keeps whatever placeholder and failure images its
        // hierarchy already had.
        if (placeholderImageDrawable != null) {
            if (placeholderImageDrawable instanceof Drawable) {
                Drawable drawable = (Drawable) placeholderImageDrawable;
                imageView.getHierarchy().setPlaceholderImage(drawable);
                imageView.getHierarchy().setFailureImage(drawable);
            } else if (placeholderImageDrawable instanceof Integer) {
                int resId = (int) placeholderImageDrawable;
                imageView.getHierarchy().setPlaceholderImage(resId);
                imageView.getHierarchy().setFailureImage(resId);
            }
        }
        //set the controller after the hierarchy placeholders are configured
        imageView.setController(draweeController);
    }

    /**
     * Displays an avatar image with an background color and just initials
     * @param imageView
     * @param imageSource
     * @param displayName
     * @param width
     * @param height
     */
    public static void showAvatarImage(SimpleDraweeView imageView, @Nullable String imageSource, @Nullable String displayName, int width, int height) {

        if (isNullOrWhitespace(displayName)) {
            displayName = " ";
        } else {
            //attempt to grab first and last initials:
            int spaceIndex = displayName.indexOf(" ");
            String initials = " ";
            // The tap-to-change prompt is drawn in full instead of being reduced to initials.
            if (displayName.equalsIgnoreCase(WineRing.getAppContext().getString(R.string.tap_to_change))) {
                
                initials = displayName;
            } else {
                if (spaceIndex != -1) {
                    // Initials are the first character plus the character right after the first
                    // space, so "Red Wine" becomes "RW". Only the first space is used.
                    initials = displayName.substring(0, 1);
                    initials += displayName.substring(spaceIndex + 1, Math.min(spaceIndex + 2, displayName.length()));
                } else if (displayName.length() > 0) {
                    initials = displayName.substring(0, 1);
                }
            }
            displayName = initials;
        }

        //create a bitmap with a background color andd just the letter on it:
        Bitmap avatarBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(avatarBitmap);
        canvas.drawColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.avatarBackground));
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.avatarBackgroundText));
        textPaint.setTypeface(Fonts.getInstance().wrFontReg);

        int canvasWidth = canvas.getWidth();
        
        Rect bounds = new Rect();
        calibrateTextSize(displayName, textPaint, 0, Float.MAX_VALUE, canvasWidth/3);
        // Only the first character's bounds are measured, so the vertical centering is based on
        // that character's height while the horizontal centering uses the full text width.
        textPaint.getTextBounds(displayName, 0, 1, bounds);
        float textWidth = textPaint.measureText(displayName);
        // Both coordinates are derived from the canvas width. The baseline sits half the glyph
        // height below the centre so the glyph appears vertically centred.
        float positionY = (float) ((canvasWidth / 2.0) + (bounds.height() / 2.0));
        float positionX = (float) ((canvasWidth / 2.0) - (textWidth / 2.0));
        
        canvas.drawText(displayName, positionX, positionY, textPaint);
        
        BitmapDrawable bitmapDrawable = new BitmapDrawable(WineRing.getAppContext().getResources(), avatarBitmap);
        
        // The generated bitmap becomes both the placeholder and the failure image, so the initials
        // show until the image loads, and also when imageSource is empty or fails.
        showImage(imageView, imageSource, null, bitmapDrawable, width, height);
    }

    public static void calibrateTextSize(String text, Paint paint, final float LOWEST_SIZE, final float HIGHEST_SIZE, float targetWidth) {
        final float REFERENCE_SIZE = 10;
        paint.setTextSize(REFERENCE_SIZE);

        // scale the reference size so the text fits the target width, clamped to the given bounds
        float size = Math.max(Math.min(targetWidth / paint.measureText(text) * REFERENCE_SIZE, HIGHEST_SIZE), LOWEST_SIZE);
        paint.setTextSize(size);
    }

    /**
     * Determines if a user is logged in or not.
     * Checks if an access token is present and if user id is valid
     * @return true if user is logged in, false if user is not logged in
     */
    public static boolean isUserLoggedIn() {
        // Logged in requires both a non-blank access token and a non-zero user id.
        return !(isNullOrWhitespace(Tools.getSharedPreferences().getString("access_token", "")) 
        || Tools.getUserId() == 0
        || Tools.getUserId() == 0);
    }
    //</editor-fold>
    
    /**
     * Displays an ImageDialog if the source is valid. Otherwise will do nothing
     * @param imageSource
     * @param fragmentManager
     */
    public static void showImageDialog(@Nullable Object imageSource, FragmentManager fragmentManager) {
        if (imageSource == null) {
            return;
        } else if (imageSource instanceof String){
            String urlString = (String)imageSource;
            if (Tools.isNullOrWhitespace(urlString) || urlString.contains("placeholder")) {
                return;
            }
        }
        ImageDialog imageDialog = ImageDialog.newInstance(imageSource);
        imageDialog.show(fragmentManager, imageDialog.getClass().getSimpleName());
    }

    /**
     * Safely closes a stream
     * @param stream 
     */
    public static void closeStream(Closeable stream) {
        try {
            stream.close();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Determine if an image is uploaded to the server or whether it exists only locally on the device.
     * @param image
     * @return true if image is uploaded
     */
    public static boolean isImageUploaded(Media image) {
        //check if path is not null, not empty, and starts with http
        //otherwise we will need to return a file path and not a URL
        return (!(image == null || isNullOrWhitespace(image.getPath()) || !image.getPath().startsWith("http")));
    }
    
    /**
     * Checks if location is enabled on the device for GPS
     * @return
     */
    public static boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // From KitKat the location mode setting decides. Any mode other than off counts as
                // enabled.
                int locationMode = Settings.Secure.getInt(WineRing.getAppContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
                return !(locationMode == Settings.Secure.LOCATION_MODE_OFF);
            } catch(Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            // Before KitKat any non-blank list of allowed providers counts as enabled.
            String locationProviders = Settings.Secure.getString(WineRing.getAppContext().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !(isNullOrWhitespace(locationProviders));
        }
    }
}
