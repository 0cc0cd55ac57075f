/*
 * Callbacks for home-screen state: report a change, refresh menu views, switch state.
 */
package com.lorlerel.manager.sections.home;

public interface HomeInterface {

    void homeStateChanged(HomeState state);
    void updateMenuViews();
    void switchToHomeState(HomeState state);
}
