/*
 * Read-only holder for the current user's session. It stores ids, access and refresh tokens,
 * timestamps kept as raw strings, and an intercom_hmac value. There are no setters, so nothing in
 * this class ever assigns the fields.
 */
package com.lorlerel.manager.models;

/**
 * Session of the current user
 */

public class Session {

    private String intercom_hmac;

    private long id;
    private long user_id;
    private String token_access;
    private String token_refresh;
    /**
     * These timestamps are never parsed here; callers get the raw strings back.
     */
    private String expires_at;
    private String created_at;
    private String updated_at;

    public long getId()
    {
        return id;
    }

    public long getUserId() {
        return user_id;
    }

    public String getAccessToken() {
        return token_access;
    }

    public String getRefreshToken() {
        return token_refresh;
    }

    public String getExpires_at() {
        return expires_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getIntercomHmac() {
        return intercom_hmac;
    }
}
