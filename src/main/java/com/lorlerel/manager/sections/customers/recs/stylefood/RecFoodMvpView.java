/*
 * Callback through which the food presenter hands the loaded, sorted foods to its view.
 */
package com.lorlerel.manager.sections.customers.recs.stylefood;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.Food;

import java.util.ArrayList;

public interface RecFoodMvpView extends BaseMvpView {

    void getFoodsSuccess(ArrayList<Food> foods);

}
