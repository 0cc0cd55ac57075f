/*
 * View contract adding the one callback fired when loaded purchases are ready.
 */
package com.lorlerel.manager.sections.customers.purchases;

import com.lorlerel.manager.base.BaseMvpView;

public interface PurchasesMvpView extends BaseMvpView {
    void showAllCurrentCustomerData();
}
