/*
 * A dialog that shows a text and lets the user send a customer's claim code by email or by text
 * message. newInstance stores the customer id and text in the arguments, getDataFromIntent reads
 * them back, and setupLayout shows the text. Each send button opens a SingleFieldDialog. The
 * entered value goes into a JSON object under "email" or "phone_number" and is passed with
 * customerId to DisplayClaimCodePresenter.sendCode, which reports success through codeSent.
 */
package com.lorlerel.manager.sections.multirate;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;
import com.lorlerel.manager.views.multiusedialogs.SingleFieldDialog;

public class DisplayClaimCodeDialog extends BaseDialogFragment implements DisplayClaimCodeMvpView {

	private DisplayClaimCodePresenter presenter;

	@BindView(R.id.close_button) protected WRButton closeButton;
	@BindView(R.id.dialog_text) protected WRTextView textView;

	private String text;
	private long customerId;

	@OnClick(R.id.email_code)
	public void emailClicked() {
		// The child dialog is shown through getChildFragmentManager, so it is owned by this
		// dialog. textClicked below differs only in its labels, its JSON key and the first integer
		// argument.
		SingleFieldDialog dialog = SingleFieldDialog.newInstance(null, getString(R.string.email), getString(R.string.email), "", 2, 1, new SingleFieldDialog.SinleFieldDialogListener() {
			@Override
			public void fieldCompleted(String value, Parcelable data) {
				JsonObject object = new JsonObject();
				object.addProperty("email", value);
				presenter.sendCode(customerId, object);
			}
		});
		dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
	}

	@OnClick(R.id.text_code)
	public void textClicked() {
		SingleFieldDialog dialog = SingleFieldDialog.newInstance(null, getString(R.string.phone_number), getString(R.string.phone_number), "", 4, 1, new SingleFieldDialog.SinleFieldDialogListener() {
			@Override
			public void fieldCompleted(String value, Parcelable data) {
				JsonObject object = new JsonObject();
				object.addProperty("phone_number", value);
				presenter.sendCode(customerId, object);
			}
		});
		dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
	}

	public static DisplayClaimCodeDialog newInstance(long customerId, String text) {
		DisplayClaimCodeDialog dialog = new DisplayClaimCodeDialog();
		Bundle args = new Bundle();
		args.putString("text", text);
		args.putLong("customerId", customerId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_display_claim_code, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A new presenter is created with each view and detached in onDestroyView. presenter stays
		// null until the first view has been created.
		presenter = new DisplayClaimCodePresenter(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		presenter.detachView();
	}

	@Override
	public void getDataFromIntent() {
		super.getDataFromIntent();
		text = getArguments().getString("text");
		customerId = getArguments().getLong("customerId");
	}

	@Override
	public void setupLayout() {
		super.setupLayout();
		textView.setText(text);
		closeButton.setOnClickListener(view -> dismiss());
	}

	@Override
	public void codeSent() {
		// Success callback from the presenter; the message goes through a showSnackBar overload of
		// the base class.
		showSnackBar(getString(R.string.message_sent));
	}

	@Override
	public void showSnackBar(String message, boolean positiveFeedback) {
		// Anchors the snackbar on this dialog's root view, which getView returns as null once the
		// view is destroyed.
		Tools.showSnackBar(getView(), message, positiveFeedback);
	}
}
