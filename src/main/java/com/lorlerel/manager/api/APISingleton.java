/*
 * Lazily builds one shared Retrofit APIService over an OkHttp client with a 10 MiB disk cache in
 * the app cache directory and 40-second connect, write and read timeouts. Every request gets a
 * bearer token read from shared preferences plus client interface and version headers. A 401 on a
 * path with a "sessions" segment clears stored data and posts 401 on the EventBus; a 401 elsewhere
 * requests new tokens with the stored refresh token, saves them and retries once. The service and
 * cache are static and shared, and are built only when forced or when a user is logged in, so
 * getService() can return null before login.
 */
package com.lorlerel.manager.api;

import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.lorlerel.manager.BuildConfig;
import com.lorlerel.manager.models.Session;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APISingleton {
    private static APIService service;
    private static Cache cache;

    /**
     * Replaces both static fields; when not forced and no user is logged in it does nothing, so
     * service and cache keep their previous values.
     */
    private static void createService(boolean forceCreate) {
        if (forceCreate || Tools.isUserLoggedIn()) {
            // Stays -1 when the package info lookup fails, and "-1" is then sent as the client
            // version.
            int versionCode = -1;
            try {
                versionCode = WineRing.getAppContext().getPackageManager().getPackageInfo(WineRing.getAppContext().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // keep -1 as the reported version
            }
            // Final so the anonymous interceptor below can capture it for the
            // client_interface_version header.
            final String clientVersion = Integer.toString(versionCode);

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // Level NONE means this interceptor is in the chain but logs no request or response
            // data.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
            int cacheSize = 10 * 1024 * 1024; // 10 MiB
            // Kept in a field so clearCache can evict it later.
            cache = new Cache(WineRing.getAppContext().getCacheDir(), cacheSize);

            okHttpBuilder.cache(cache);
            okHttpBuilder.connectTimeout(40, TimeUnit.SECONDS);
            okHttpBuilder.writeTimeout(40, TimeUnit.SECONDS);
            okHttpBuilder.readTimeout(40, TimeUnit.SECONDS);

            okHttpBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // With no stored access_token the header is "Bearer " followed by an empty
                    // token.
                    Request newRequest = chain.request().newBuilder().addHeader("Authorization", "Bearer " + Tools.getSharedPreferences().getString("access_token", "")).addHeader("client_interface", "android_manager_app").addHeader("client_interface_version", clientVersion).addHeader("Accept", "application/json").build();
                    Response response = chain.proceed(newRequest);

                    if (response.code() == 401) {
                        // The check is on a whole path segment equal to "sessions"; such a 401
                        // gets no refresh attempt, only a data wipe and the integer 401 posted to
                        // subscribers of the default EventBus.
                        if (newRequest.url().pathSegments().contains("sessions")) {
                            Tools.clearAllData();
                            EventBus.getDefault().post(401);
                        } else {
                            // Refresh the session and retry the request with the new token
                            JsonObject object = new JsonObject();
                            object.addProperty("user_id", Tools.getUserId());
                            object.addProperty("token_refresh", Tools.getSharedPreferences().getString("refresh_token", ""));
                            // Runs synchronously on the interceptor's thread; when a service
                            // already exists, getService(true) returns it, so this refresh call
                            // also goes through this interceptor.
                            retrofit2.Response<Session> sessionResponse = getService(true).getSession(object).execute();
                            // When the refresh fails, the original 401 response is returned to the
                            // caller unchanged.
                            if (sessionResponse.isSuccessful()) {
                                Session session = sessionResponse.body();
                                Tools.saveSession(session);

                                // The refused response is closed before the retry; OkHttp refuses a
                                // second proceed while it is open.
                                response.close();
                                // The retry is sent once with the fresh access token and returned
                                // whatever its status code, since proceed passes it only to the
                                // interceptors after this one.
                                response = chain.proceed(newRequest.newBuilder().removeHeader("Authorization").addHeader("Authorization", "Bearer " + session.getAccessToken()).build());
                            }
                        }
                    }

                    return response;
                }
            });
            okHttpBuilder.addInterceptor(loggingInterceptor);

            // A system property named api.baseURL overrides the base URL; otherwise
            // BuildConfig.baseURL is used.
            service = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).baseUrl(System.getProperty("api.baseURL", BuildConfig.baseURL)).client(okHttpBuilder.build()).build().create(APIService.class);
        }
    }

    /**
     * Logs each header name with all of its values at error level.
     */
    public static void printHeaders(Headers headers) {
        for (Map.Entry<String, List<String>> entry : headers.toMultimap().entrySet())
            Log.e(APISingleton.class.getName(), entry.getKey() + " " + entry.getValue());
    }

    /**
     * Returns null when no service exists yet and no user is logged in.
     */
    public static APIService getService() {
        if (service == null) {
            createService(false);
        }
        return service;
    }

    /**
     * forceCreate only matters while no service exists; an existing service is returned as is, not
     * rebuilt.
     */
    public static APIService getService(boolean forceCreate) {
        if (service == null) {
            createService(forceCreate);
        }
        return service;
    }

    public static void clearCache() {
        // Called first so the cache is created if a service can be built now.
        getService();
        if (cache != null) {
            try {
                // Removes every cached response; an I/O failure is only printed.
                cache.evictAll();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
