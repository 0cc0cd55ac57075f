/*
 * Enumerates the home section's states, which homeStateChanged and switchToHomeState take as their
 * argument; declaration order fixes each constant's ordinal.
 */
package com.lorlerel.manager.sections.home;

public enum HomeState {
    CHANNELS,
    SETTINGS,
    VIEW_COLLECTIONS,
    EDIT_COLLECTIONS,
    VIEW_COLLECTION,
    EDIT_COLLECTION,
    IMPORTS,
    CUSTOMERS,
    PREDICT_ORDER,
    PREDICT_PROMOTE,
    NO_ACTIVE_SUBSCRIPTION,
    COMPANY_PROFILE,
    MANAGE_USERS,
    MANAGE_CHANNEL_USERS,
    ACCOUNT_USAGE,
    PAYMENTS,
    TAGS,
    EMAILS,
    CREATE_EMAIL,
    PRODUCT_MAPPING,
    MULTIRATE,
    LTTT;
}
