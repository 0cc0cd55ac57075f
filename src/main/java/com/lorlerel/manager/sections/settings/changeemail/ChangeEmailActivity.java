/*
 * Screen for editing the account email and the subscription flag. setupLayout fills both controls
 * from the shared user returned by Tools.getUser(). save passes the current text and checkbox
 * state to ChangeEmailPresenter. The presenter calls back through ChangeEmailMvpView to flag the
 * field, show a snackbar or finish. The presenter is created in onCreate and detached in
 * onDestroy.
 */
package com.lorlerel.manager.sections.settings.changeemail;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRInputView;

public class ChangeEmailActivity
        extends BaseActivity
        implements ChangeEmailMvpView
{
    /**
     * Created in onCreate with this activity as its view; every save goes through it.
     */
    private ChangeEmailPresenter changeEmailPresenter;

    @BindView(R.id.email_input_view)
    public WRInputView emailInputView;
    @BindView(R.id.email_update_check_box)
    public CheckBox emailUpdateCheckBox;
    @BindView(R.id.save_button)
    public WRButton saveButton;

    @OnClick(R.id.save_button)
    public void save() {
        // Sends the raw text; the blank check and the unchanged check happen in the presenter.
        changeEmailPresenter.updateEmail(emailInputView.getText(),emailUpdateCheckBox.isChecked());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeEmailPresenter = new ChangeEmailPresenter(this);
    }

    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_change_email);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        View view = findViewById(android.R.id.content).getRootView();
        view.findViewById(R.id.rootview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Tools.hideKeyboard(ChangeEmailActivity.this);

                // Returning false leaves the touch unconsumed, so child views still receive it
                // after the keyboard is hidden.
                return false;
            }
        });

        title.setText(getString(R.string.change_email));

        // The controls start from the shared user, and the presenter compares against that same
        // user to skip a save when nothing changed.
        emailInputView.setText(Tools.getUser().getEmail());
        emailUpdateCheckBox.setChecked(Tools.getUser().isSubscribed());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (changeEmailPresenter != null) {
            changeEmailPresenter.detachView();
        }
    }

    @Override
    public void addFieldErrorBox(String field) {
        // The argument is ignored: the screen has one input, so any reported error marks the email
        // field.
        emailInputView.addErrorBox();
    }
}
