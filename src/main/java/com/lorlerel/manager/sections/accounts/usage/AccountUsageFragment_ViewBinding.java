/*
 * Binds each of the fragment's twenty-two text view fields to the view with its id when
 * constructed, and sets them back to null on unbind. The base class binds its own fields first in
 * the constructor and clears them last in unbind, the reverse order. A second unbind on the same
 * instance throws because target is already null.
 */
package com.lorlerel.manager.sections.accounts.usage;

import android.view.View;

import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRTextView;

public class AccountUsageFragment_ViewBinding extends BaseFragment_ViewBinding
{
	/**
	 * Kept so unbind can clear the fields; null after unbind, which marks the bindings as cleared.
	 */
	private AccountUsageFragment target;

	public AccountUsageFragment_ViewBinding(AccountUsageFragment target, View source)
	{
		// Bindings declared by the base fragment are made before this class's own.
		super(target, source);

		this.target = target;

		// findRequiredViewAsType throws if the id is absent from source or the view is not a
		// WRTextView; the quoted field name appears in that error.
		target.planName = Utils.findRequiredViewAsType(source, R.id.planName, "field 'planName'", WRTextView.class);
		target.planRenews = Utils.findRequiredViewAsType(source, R.id.planRenews, "field 'planRenews'", WRTextView.class);
		target.channelsLabel = Utils.findRequiredViewAsType(source, R.id.channelsLabel, "field 'channelsLabel'", WRTextView.class);
		target.channelsValue = Utils.findRequiredViewAsType(source, R.id.channelsValue, "field 'channelsValue'", WRTextView.class);
		target.collectionsLabel = Utils.findRequiredViewAsType(source, R.id.collectionsLabel, "field 'collectionsLabel'", WRTextView.class);
		target.collectionsValue = Utils.findRequiredViewAsType(source, R.id.collectionsValue, "field 'collectionsValue'", WRTextView.class);
		target.skusLabel = Utils.findRequiredViewAsType(source, R.id.skusLabel, "field 'skusLabel'", WRTextView.class);
		target.skusValue = Utils.findRequiredViewAsType(source, R.id.skusValue, "field 'skusValue'", WRTextView.class);
		target.usersLabel = Utils.findRequiredViewAsType(source, R.id.usersLabel, "field 'usersLabel'", WRTextView.class);
		target.usersValue = Utils.findRequiredViewAsType(source, R.id.usersValue, "field 'usersValue'", WRTextView.class);
		target.customersLabel = Utils.findRequiredViewAsType(source, R.id.customersLabel, "field 'customersLabel'", WRTextView.class);
		target.customersValue = Utils.findRequiredViewAsType(source, R.id.customersValue, "field 'customersValue'", WRTextView.class);
		target.importsLabel = Utils.findRequiredViewAsType(source, R.id.importsLabel, "field 'importsLabel'", WRTextView.class);
		target.importsValue = Utils.findRequiredViewAsType(source, R.id.importsValue, "field 'importsValue'", WRTextView.class);
		target.productLabel = Utils.findRequiredViewAsType(source, R.id.productLabel, "field 'productLabel'", WRTextView.class);
		target.productValue = Utils.findRequiredViewAsType(source, R.id.productValue, "field 'productValue'", WRTextView.class);
		target.peopleLabel = Utils.findRequiredViewAsType(source, R.id.peopleLabel, "field 'peopleLabel'", WRTextView.class);
		target.peopleValue = Utils.findRequiredViewAsType(source, R.id.peopleValue, "field 'peopleValue'", WRTextView.class);
		target.emailLabel = Utils.findRequiredViewAsType(source, R.id.emailLabel, "field 'emailLabel'", WRTextView.class);
		target.emailValue = Utils.findRequiredViewAsType(source, R.id.emailValue, "field 'emailValue'", WRTextView.class);
		// The venues ids are assigned to the singular venueLabel and venueValue fields, and the
		// error text uses the field name.
		target.venueLabel = Utils.findRequiredViewAsType(source, R.id.venuesLabel, "field 'venueLabel'", WRTextView.class);
		target.venueValue = Utils.findRequiredViewAsType(source, R.id.venuesValue, "field 'venueValue'", WRTextView.class);
	}

	@Override
	public void unbind()
	{
		// Copied to a local so the fields can still be cleared after this.target is nulled.
		AccountUsageFragment target = this.target;
		if (target == null)
		{
			// Reached when unbind is called a second time.
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// Nulling every field leaves the fragment holding no views from a layout that has been
		// torn down.
		target.planName = null;
		target.planRenews = null;
		target.channelsLabel = null;
		target.channelsValue = null;
		target.collectionsLabel = null;
		target.collectionsValue = null;
		target.skusLabel = null;
		target.skusValue = null;
		target.usersLabel = null;
		target.usersValue = null;
		target.customersLabel = null;
		target.customersValue = null;
		target.importsLabel = null;
		target.importsValue = null;
		target.productLabel = null;
		target.productValue = null;
		target.peopleLabel = null;
		target.peopleValue = null;
		target.emailLabel = null;
		target.emailValue = null;
		target.venueLabel = null;
		target.venueValue = null;

		// The base bindings are cleared last, mirroring the constructor order.
		super.unbind();
	}
}
