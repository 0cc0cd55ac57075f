/*
 * Screen where the user types a new password twice and saves it. The save button passes both input
 * texts to the presenter, which checks them and then calls back into addFieldErrorBox or finish.
 * The presenter is created in onCreate and detached in onDestroy.
 */
package com.lorlerel.manager.sections.settings.changepassword;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRInputView;

public class ChangePasswordActivity extends BaseActivity implements ChangePasswordMvpView {

	private ChangePasswordPresenter changePasswordPresenter;

	@BindView(R.id.new_password_input_view) public WRInputView newPasswordInputView;
	@BindView(R.id.confirm_password_input_view) public WRInputView confirmPasswordInputView;
	@BindView(R.id.save_button) public WRButton saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Passing this activity as the view lets the presenter call showSnackBar, addFieldErrorBox
		// and finish on it.
		changePasswordPresenter = new ChangePasswordPresenter(this);
	}

	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_change_password);
	}

	@Override
	public void setupLayout() {
		super.setupLayout();

		// Any touch on the root layout hides the soft keyboard. Returning false leaves the event
		// unconsumed, so the inputs and button underneath still receive it.
		findViewById(android.R.id.content).getRootView().findViewById(R.id.rootview).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Tools.hideKeyboard(ChangePasswordActivity.this);
				return false;
			}
		});

		title.setText(getString(R.string.change_password));
	}

	@OnClick(R.id.save_button)
	public void save() {
		changePasswordPresenter.updatePassword(newPasswordInputView.getText(), confirmPasswordInputView.getText());
	}

	@Override
	public void addFieldErrorBox(String field) {
		// The field is identified by its text: a value exactly equal to the new-password text
		// marks that input, and anything else marks the confirm input.
		if (field.equals(newPasswordInputView.getText()))
			newPasswordInputView.addErrorBox();
		else
			confirmPasswordInputView.addErrorBox();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Guarded so onDestroy does not fail when the presenter was never assigned.
		if (changePasswordPresenter != null)
			changePasswordPresenter.detachView();
	}
}
