/*
 * Finds FirstActivity's views in a root view, assigns them to its fields and attaches click
 * listeners that call its handler methods. Each clickable view is kept in a field so unbind can
 * detach its listener. The click wrappers are DebouncingOnClickListener, which drops rapid repeat
 * clicks. unbind clears every field and listener, then runs the base class cleanup.
 */
package com.lorlerel.manager.sections.intro;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity_ViewBinding;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRInputView;

public class FirstActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Set by the constructor and cleared by unbind; null here means the bindings are already
     * cleared.
     */
    private FirstActivity target;

    /**
     * These hold the clickable views only so unbind can remove their listeners.
     */
    private View view7f0802fa;

    private View view7f0801e1;

    private View view7f080077;

    private View view7f08042d;

    private View view7f08020b;

    @UiThread
    public FirstActivity_ViewBinding(FirstActivity target) {
        // Searches the activity's decor view, which covers the whole window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FirstActivity_ViewBinding(final FirstActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // The login button gets no click listener here; setupLayout attaches one itself.
        target.loginButton = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'loginButton'", Button.class);
        // The description string is used only in the error message if the view is missing or of
        // the wrong type.
        view = Utils.findRequiredView(source, R.id.no_account_button, "field 'noAccountButton' and method 'noAcClicked'");
        target.noAccountButton = Utils.castView(view, R.id.no_account_button, "field 'noAccountButton'", WRButton.class);
        view7f0802fa = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.noAcClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.forgot_password_button, "field 'forgotPassword' and method 'pwClicked'");
        target.forgotPassword = Utils.castView(view, R.id.forgot_password_button, "field 'forgotPassword'", WRButton.class);
        view7f0801e1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pwClicked();
            }
        });
        // Bound as a plain View, so no cast is needed.
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
        view = Utils.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'backClicked'");
        target.backButton = Utils.castView(view, R.id.back_button, "field 'backButton'", Button.class);
        view7f080077 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backClicked();
            }
        });
        target.cellSomm = Utils.findRequiredViewAsType(source, R.id.cellSomm, "field 'cellSomm'", TextView.class);
        target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
        target.optionsLL = Utils.findRequiredViewAsType(source, R.id.optionsLL, "field 'optionsLL'", LinearLayout.class);
        target.optionsLL2 = Utils.findRequiredViewAsType(source, R.id.second_option_ll, "field 'optionsLL2'", LinearLayout.class);
        target.emailInputView = Utils.findRequiredViewAsType(source, R.id.email_input_view, "field 'emailInputView'", WRInputView.class);
        target.passwordInputView = Utils.findRequiredViewAsType(source, R.id.password_input_view, "field 'passwordInputView'", WRInputView.class);
        target.wrCheckBox = Utils.findRequiredViewAsType(source, R.id.show_password, "field 'wrCheckBox'", WRCheckBox.class);
        view = Utils.findRequiredView(source, R.id.start_chat_button, "field 'startChat' and method 'startChatClicked1'");
        target.startChat = Utils.castView(view, R.id.start_chat_button, "field 'startChat'", WRButton.class);
        view7f08042d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startChatClicked1();
            }
        });
        // The help button is bound only for its click and gets no field on the activity.
        view = Utils.findRequiredView(source, R.id.helpButton, "method 'startChatClicked'");
        view7f08020b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startChatClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Clearing target before anything else makes a second unbind throw instead of repeating
        // the cleanup.
        FirstActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loginButton = null;
        target.noAccountButton = null;
        target.forgotPassword = null;
        target.divider = null;
        target.backButton = null;
        target.cellSomm = null;
        target.videoView = null;
        target.optionsLL = null;
        target.optionsLL2 = null;
        target.emailInputView = null;
        target.passwordInputView = null;
        target.wrCheckBox = null;
        target.startChat = null;

        // Removing the listeners stops the detached views from calling into the activity after
        // unbind.
        view7f0802fa.setOnClickListener(null);
        view7f0802fa = null;
        view7f0801e1.setOnClickListener(null);
        view7f0801e1 = null;
        view7f080077.setOnClickListener(null);
        view7f080077 = null;
        view7f08042d.setOnClickListener(null);
        view7f08042d = null;
        view7f08020b.setOnClickListener(null);
        view7f08020b = null;

        // The base class cleanup runs last, after this class's fields are cleared.
        super.unbind();
    }
}
