/*
 * View contract through which ImportsPresenter hands each new import list to the screen.
 */
package com.lorlerel.manager.sections.imports.imports;

import com.lorlerel.manager.base.BaseMvpView;
import com.lorlerel.manager.models.Import;

import java.util.ArrayList;

public interface ImportsMvpView extends BaseMvpView {

	void swapData(ArrayList<Import> imports);

}
