/*
 * Shared constants: error codes, page-size limits, wine type strings, and request codes for
 * permissions, photos and location.
 */
package com.lorlerel.manager.tools;

public class Statics {

    public static final int GENERAL_ERROR = 1;
    public static final int API_ERROR = 0;
    public static final int IMAGE_ERROR = 2;

    public static final int defaultLimit = 50;
    public static final int defaultLimitNoPagination = 9999;

    public static final String RED = "red";
    public static final String ROSE = "rosé";
    public static final String WHITE = "white";
    public static final String SPARKLING = "sparkling";
    public static final String FORTIFIED = "fortified";
    public static final int MAIN_PERMISSIONS = 200;

    /**
     * The request codes differ from one another and from MAIN_PERMISSIONS, so results can be told
     * apart.
     */
    public static final int REQUEST_TAKE_PHOTO = 500;
    public static final int SELECT_PHOTO = 501;
    public static final int REQUEST_LOCATION = 502;
}
