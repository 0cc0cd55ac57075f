package com.lorlerel.manager.sections.settings;

/**
 * Pages of the settings screen. HomeActivity resets to MAIN, the list of settings, whenever
 * Settings is opened.
 */
public enum SettingsState {
    MAIN
}
