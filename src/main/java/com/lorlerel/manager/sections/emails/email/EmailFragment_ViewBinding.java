/*
 * Binds the email fragment's layout views to its fields and wires three clickable layouts to its
 * click methods. The constructor finds each view by id in the source view, keeps the three
 * clickable views, and gives them debounced listeners. unbind undoes this: it nulls every field,
 * removes those listeners, then runs the base unbind. A second call to unbind throws.
 */
package com.lorlerel.manager.sections.emails.email;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment_ViewBinding;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRInputViewAuto;
import com.lorlerel.manager.views.WRTextView;

import io.apptik.widget.MultiSlider;

public class EmailFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * This is null once unbind has run, which is how a repeated unbind is detected.
   */
  private EmailFragment target;

  /**
   * This is kept only so unbind can remove the click listener that the constructor set on it.
   */
  private View basicButtonView;

  private View listsButtonView;

  private View customersButtonView;

  public EmailFragment_ViewBinding(final EmailFragment target, View source) {
    // The base binding is set up first here, and its unbind runs last, so it wraps this class's
    // bindings on both ends.
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is not found under source, and the quoted description names the
    // field in that error. The AsType variants also fail if the view is not of the requested
    // class.
    target.ll1 = Utils.findRequiredView(source, R.id.ll1, "field 'll1'");
    target.conditionsLL = Utils.findRequiredView(source, R.id.conditionsLL, "field 'conditionsLL'");
    target.conditionCheckbox = Utils.findRequiredViewAsType(source, R.id.conditionCheckbox, "field 'conditionCheckbox'", WRCheckBox.class);
    target.condition_value = Utils.findRequiredViewAsType(source, R.id.condition_value, "field 'condition_value'", WRInputView.class);
    target.comparison = Utils.findRequiredViewAsType(source, R.id.comparison, "field 'comparison'", WRButtonView.class);
    target.parameterKey = Utils.findRequiredViewAsType(source, R.id.parameterKey, "field 'parameterKey'", WRButtonView.class);
    target.selectedCount = Utils.findRequiredViewAsType(source, R.id.selectedCount, "field 'selectedCount'", WRTextView.class);
    target.selectAllCheckbox = Utils.findRequiredViewAsType(source, R.id.selectAllCheckbox, "field 'selectAllCheckbox'", WRCheckBox.class);
    target.selectAll2Checkbox = Utils.findRequiredViewAsType(source, R.id.selectAll2Checkbox, "field 'selectAll2Checkbox'", WRCheckBox.class);
    target.min_label = Utils.findRequiredViewAsType(source, R.id.min_label, "field 'min_label'", WRTextView.class);
    target.max_label = Utils.findRequiredViewAsType(source, R.id.max_label, "field 'max_label'", WRTextView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.emailRV, "field 'recyclerView'", RecyclerView.class);
    target.from_name = Utils.findRequiredViewAsType(source, R.id.from_name, "field 'from_name'", WRInputView.class);
    target.from_email = Utils.findRequiredViewAsType(source, R.id.from_email, "field 'from_email'", WRInputView.class);
    target.email_subject = Utils.findRequiredViewAsType(source, R.id.email_subject, "field 'email_subject'", WRInputView.class);
    target.template = Utils.findRequiredViewAsType(source, R.id.template, "field 'template'", WRButtonView.class);
    target.collection = Utils.findRequiredViewAsType(source, R.id.collection, "field 'collection'", WRInputViewAuto.class);
    target.exclude_previous_recs = Utils.findRequiredViewAsType(source, R.id.exclude_previous_recs, "field 'exclude_previous_recs'", WRButtonView.class);
    target.exclude_previous_purchases = Utils.findRequiredViewAsType(source, R.id.exclude_previous_purchases, "field 'exclude_previous_purchases'", WRCheckBox.class);
    target.price_range = Utils.findRequiredViewAsType(source, R.id.price_range, "field 'price_range'", MultiSlider.class);
    View view;
    // The view is looked up once and then used three ways: it is cast into the field, stored for
    // unbind, and given the listener. Its description names both the field and the method, so a
    // missing view reports both.
    view = Utils.findRequiredView(source, R.id.basic_button, "field 'basicButton' and method 'basicClicked'");
    target.basicButton = Utils.castView(view, R.id.basic_button, "field 'basicButton'", RelativeLayout.class);
    basicButtonView = view;
    // DebouncingOnClickListener ignores further clicks on debounced views until a reset posted to
    // the main thread has run. As a result, a quick double tap calls basicClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // target here is the final constructor parameter, not the field. The listener therefore
        // keeps reaching the fragment after the field is cleared, which is why unbind must remove
        // the listener.
        target.basicClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.lists_button, "field 'listsButton' and method 'listsClicked'");
    target.listsButton = Utils.castView(view, R.id.lists_button, "field 'listsButton'", RelativeLayout.class);
    listsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.listsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.customers_button, "field 'customersButton' and method 'customersClicked'");
    target.customersButton = Utils.castView(view, R.id.customers_button, "field 'customersButton'", RelativeLayout.class);
    customersButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.customersClicked();
      }
    });
    target.basic_text = Utils.findRequiredViewAsType(source, R.id.basic_text, "field 'basic_text'", WRTextView.class);
    target.lists_text = Utils.findRequiredViewAsType(source, R.id.lists_text, "field 'lists_text'", WRTextView.class);
    target.customers_text = Utils.findRequiredViewAsType(source, R.id.customers_text, "field 'customers_text'", WRTextView.class);
  }

  @Override
  public void unbind() {
    EmailFragment target = this.target;
    // Unbinding twice throws instead of silently passing a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, fragment code that reads any of these view fields gets null.
    target.ll1 = null;
    target.conditionsLL = null;
    target.conditionCheckbox = null;
    target.condition_value = null;
    target.comparison = null;
    target.parameterKey = null;
    target.selectedCount = null;
    target.selectAllCheckbox = null;
    target.selectAll2Checkbox = null;
    target.min_label = null;
    target.max_label = null;
    target.searchView = null;
    target.recyclerView = null;
    target.from_name = null;
    target.from_email = null;
    target.email_subject = null;
    target.template = null;
    target.collection = null;
    target.exclude_previous_recs = null;
    target.exclude_previous_purchases = null;
    target.price_range = null;
    target.basicButton = null;
    target.listsButton = null;
    target.customersButton = null;
    target.basic_text = null;
    target.lists_text = null;
    target.customers_text = null;

    // The listeners capture the fragment. They are detached before the stored views are dropped so
    // the views no longer hold the fragment through them.
    basicButtonView.setOnClickListener(null);
    basicButtonView = null;
    listsButtonView.setOnClickListener(null);
    listsButtonView = null;
    customersButtonView.setOnClickListener(null);
    customersButtonView = null;

    // The base unbind runs only after this class's own fields and listeners are cleared.
    super.unbind();
  }
}
